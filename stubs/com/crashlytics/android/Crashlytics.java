// Stand-in for the Crashlytics kit (not served): crash reporting has no service in this build.
package com.crashlytics.android;

public class Crashlytics {
}
