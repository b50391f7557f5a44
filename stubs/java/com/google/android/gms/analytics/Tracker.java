// Stand-in for Google Analytics' tracker: a hit that is sent goes to the log with the screen name set at the time.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private String screenName;

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.i("GoogleAnalytics", screenName + " " + hit);
    }
}
