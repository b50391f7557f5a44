// Stand-in for the Appodeal ad service, whose ads can't be had here: logs the ad types (bits of an int) that it
// starts and the ads it would show, and shows nothing of a type that was not started.
package com.appodeal.ads;

import android.app.Activity;
import android.util.Log;

public class Appodeal {
    private static int started;

    public static void initialize(Activity activity, String appKey, int adTypes) {
        started |= adTypes;
        Log.i("Appodeal", "initialize " + (appKey.isEmpty() ? "without" : "with") + " app key, ad types " + adTypes);
    }

    public static void show(Activity activity, int adTypes) {
        if ((started & adTypes) != 0) Log.i("Appodeal", "show ad type " + (started & adTypes));
    }
}
