/*
 * Reuses AppTest's static helpers but not its setUp, so GetJson's statics start empty and the
 * settings server and proxy have to be set up outside the JVM run. The log lines and the final
 * screen's extras go to standard output.
 */
package com.meldator.app;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The README's example, not a test (the test run leaves it out): the phone's part only. It starts the app from its
 * launcher activity with the SIM country -Dcountry (RU by default), lets the splash delay pass and prints the screen
 * that the app ends on. The README's command starts the settings server and points the proxy setting at it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Intent next = AppTest.afterDelay(AppTest.launch(System.getProperty("country", "RU")));
        // Starting the chosen screen also runs that screen's own start-up, as a phone would after
        // the splash.
        AppTest.start(next);
        System.out.println("The app ends on " + AppTest.screen(next) + " with " + next.getExtras());
    }
}
