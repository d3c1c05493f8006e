// Stand-in for the Fabric SDK (not served): starting it with its kits starts no service.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Object... kits) {
    }
}
