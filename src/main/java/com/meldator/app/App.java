/*
 * Application subclass that holds the analytics tracker other code obtains through
 * getDefaultTracker; the getter is synchronized so two threads calling it first can't create two
 * trackers.
 */
package com.meldator.app;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class App extends Application {
    private Tracker mTracker;

    // the app's one analytics tracker, made on first use
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker();
        }
        return mTracker;
    }
}
