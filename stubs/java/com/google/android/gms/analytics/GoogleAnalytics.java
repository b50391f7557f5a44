// Stand-in for Google Analytics, whose service can't be had here: hands out trackers that log what they send.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    public static GoogleAnalytics getInstance(Context context) {
        // A new object on every call, unlike Google Analytics, whose getInstance returns one
        // shared instance.
        return new GoogleAnalytics();
    }

    public Tracker newTracker() {
        return new Tracker();
    }
}
