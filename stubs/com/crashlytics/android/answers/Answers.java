// Stand-in for the Answers analytics kit (not served): it writes each custom event to the log;
// nothing is sent anywhere.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final Answers instance = new Answers();

    public static Answers getInstance() {
        return instance;
    }

    public void logCustom(CustomEvent event) {
        Log.d("Answers", "event: " + event.getEventName());
    }
}
