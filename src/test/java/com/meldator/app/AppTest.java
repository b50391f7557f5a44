/*
 * Runs the app's screens under Robolectric and checks where they lead, using the started intents,
 * the shadows and the log lines written by the analytics and ad classes. GetJson gets its settings
 * from a local SettingsServer that the JVM proxy properties route requests to. setUp clears
 * GetJson's static results and serves the sample file again, so a test never sees settings from an
 * earlier one; tests that change the served settings call serve or setUp themselves. loaded and
 * afterDelay are the points where a test catches up: the first waits for background loads and runs
 * their main-thread results, the second also moves the fake clock past the splash delay.
 */
package com.meldator.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import settings.SettingsServer;

/** The app's jobs (shared/JOBS.md), run as a phone runs the app; the settings server is the one in stubs/. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Resolved against the working directory, so the tests must run with the project root, where
     * stubs/ sits, as that directory.
     */
    static final String SAMPLE = "stubs/settings.json";
    /**
     * Address the Browser tests open; page-start URLs append a page name to it, e.g. START +
     * "deposit".
     */
    static final String START = "https://start.example/";
    /**
     * Static so that the next serve call can stop this server; only one runs at a time.
     */
    private static HttpServer server;

    @Before
    public void setUp() throws Exception {
        // GetJson keeps its results in static fields that outlive a test, so they are cleared
        // here; tests then assert null to show that nothing has loaded yet.
        GetJson.countries = null;
        GetJson.eventsArr = null;
        serve(sample());
    }

    static String sample() throws Exception {
        return new String(Files.readAllBytes(Paths.get(SAMPLE)));
    }

    /** Serves these settings on this machine; the JVM's proxy setting points GetJson at them. */
    static void serve(String settings) throws Exception {
        // A server from an earlier call is stopped so that only these settings answer.
        if (server != null) server.stop(0);
        // Port 0 lets the system pick any free port; the port actually bound is read back for the
        // proxy setting below.
        server = SettingsServer.serve(settings.getBytes(), 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
    }

    /** Starts the activity that an intent names, as the system does. */
    static Activity start(Intent intent) throws Exception {
        // Robolectric needs the class, so it is loaded from the intent's component; an intent
        // without a component throws a NullPointerException here.
        Class<?> activity = Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so any load it begins in
        // those steps is under way on return.
        return Robolectric.buildActivity(activity.asSubclass(Activity.class), intent).setup().get();
    }

    /** Starts the app from the launcher activity that the manifest names, with this SIM country. */
    static Activity launch(String simCountry) throws Exception {
        Application phone = RuntimeEnvironment.getApplication();
        // Set before the activity is built; the launch intent comes from the manifest, and a
        // package without a launcher activity gives null, which start can't handle.
        shadowOf(phone.getSystemService(TelephonyManager.class)).setSimCountryIso(simCountry);
        return start(phone.getPackageManager().getLaunchIntentForPackage(phone.getPackageName()));
    }

    /** Waits for the settings loads that have begun; the main thread then takes their results. */
    static void loaded() throws Exception {
        // A marker task is queued behind the loads already on AsyncTask's default serial executor,
        // so once it counts down every earlier task has finished its background work.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.execute(done::countDown); // AsyncTask runs its tasks one after another
        done.await();
        // Results posted to the main thread, such as onPostExecute, run only when Robolectric's
        // paused main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the settings load and the splash delay pass; gives the screen the splash opened, if any. */
    static Intent afterDelay(Activity splash) throws Exception {
        loaded();
        // Three seconds on the fake clock runs the splash's delayed step, which the first test
        // places after 2.9 s from launch; real time spent in loaded doesn't move this clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Null when the splash started nothing, as while the offline prompt is showing.
        return shadowOf(splash).getNextStartedActivity();
    }

    static List<String> logs(String tag) {
        // ShadowLog holds the current test's lines; only the messages are compared, in the order
        // they were logged.
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    static String screen(Intent intent) {
        return intent.getComponent().getShortClassName();
    }

    @Test
    public void launchOpensTheSettingsAddressForAListedCountry() throws Exception {
        // a slow network: the splash is up before the settings come
        CompletableFuture<Void> network = new CompletableFuture<Void>().completeOnTimeout(null, 5, TimeUnit.SECONDS);
        // AsyncTask background work is chained onto the future instead of running; thenRun then
        // runs it on the thread that completes the future, here the test thread at
        // network.complete. The five-second self-completion keeps the test from hanging if
        // complete is never reached.
        ShadowPausedAsyncTask.overrideExecutor(network::thenRun);
        // Fake-clock time at launch, the base for the 2.9 s check below.
        long launched = SystemClock.uptimeMillis();
        Activity splash = launch("ru");
        // The splash is up while the settings are still pending.
        assertNull(GetJson.countries);
        network.complete(null);
        loaded();
        // The SIM country given as "ru" is reported upper-case once the settings arrive.
        assertEquals(Arrays.asList("RU"), logs("YandexMetrica"));
        // Runs the clock to 2.9 s after launch, e.g. launched at 100 with now at 150 gives
        // idleFor(2850 ms); nothing may have started 100 ms before the 3 s delay is up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(launched + 2900 - SystemClock.uptimeMillis()));
        assertNull(shadowOf(splash).getNextStartedActivity());
        Intent next = afterDelay(splash);
        // A listed country with the url flag on opens the settings' data address, not secure and
        // free to rotate.
        assertEquals(".Browser", screen(next));
        assertEquals("https://data.example/", next.getStringExtra(Browser.URL_KEY));
        assertFalse(next.getBooleanExtra(Browser.SECURE, true));
        assertEquals(Browser.FULLSENSOR, next.getStringExtra(Browser.ORIENTATION));
    }

    @Test
    public void launchOpensTheMenuForAnUnlistedCountryOrWithTheFlagOff() throws Exception {
        // "de" is not among the sample's countries.
        Activity splash = launch("de");
        assertEquals(".MainActivity", screen(afterDelay(splash)));
        // The splash closes itself after handing over.
        assertTrue(splash.isFinishing());
        // Flipping every "true" in the sample turns the url flag off, and then even a listed
        // country goes to the menu.
        serve(sample().replace("true", "false"));
        assertEquals(".MainActivity", screen(afterDelay(launch("ru"))));
    }

    @Test
    public void settingsComeFromTheServerOrFallBack() throws Exception {
        // get() blocks until the background load returns the countries; the static fields are read
        // without idling the main looper, so GetJson must set them before that return.
        assertArrayEquals(new String[]{"RU", "UA", "KZ"}, new GetJson().execute().get());
        assertTrue(GetJson.urlEnabled);
        // Each entry pairs, around "===", a page name with the event it reports; this one gives
        // the "deposit1" reports in the page-event test.
        assertEquals("deposit===deposit1", GetJson.eventsArr[0]);
        assertEquals("https://data.example/", GetJson.data);

        // Two failures that must end in the same fallback: JSON without the data field, and no
        // server at all.
        for (String settings : new String[]{"{\"url\": true, \"geo\": [\"RU\"], \"events\": []}", null}) {
            // Resets countries and eventsArr to null, so the fallback values below must come from
            // this round's load.
            setUp();
            if (settings == null) server.stop(0); // unreachable
            else serve(settings); // not of the settings' form
            new GetJson().execute().get();
            assertEquals("https://www.google.com/", GetJson.data);
            assertFalse(GetJson.urlEnabled);
            assertArrayEquals(new String[]{"XX"}, GetJson.countries);
            assertArrayEquals(new String[]{"X===X"}, GetJson.eventsArr);
        }
    }

    @Test
    public void offlinePromptLoadsTheSettingsAgainOnceTheNetworkIsBack() throws Exception {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Kept so the connection can be restored later.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // No active network and no server, so the load fails however the app checks.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        server.stop(0);
        Activity splash = launch("ru");
        loaded();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The prompt can't be dismissed except through its button.
        assertFalse(shadowOf(dialog).isCancelable());
        // While offline the splash opens nothing, even after its delay.
        assertNull(afterDelay(splash));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        serve(sample());
        // With the network and the server back, the neutral button loads the settings again, and
        // the splash's delay then leads to the browser as on a normal launch.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertEquals(".Browser", screen(afterDelay(splash)));
    }

    @Test
    public void menuButton1OpensTheSlotSecureInLandscapeAndTheAdExtraShowsAnAd() {
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Creating the menu sends one screen view under its own name.
        assertEquals(Arrays.asList("MainActivity MeldaTor {&t=screenview}"), logs("GoogleAnalytics"));
        menu.findViewById(R.id.button1).performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(".Browser", screen(next));
        assertEquals(Constants.url1, next.getStringExtra(Browser.URL_KEY));
        assertTrue(next.getBooleanExtra(Browser.SECURE, false));
        assertEquals(Browser.LANDSCAPE, next.getStringExtra(Browser.ORIENTATION));

        // A second menu, this time with the ad extra; the Appodeal log gathers lines over the
        // whole test, so it holds both menus' initialize calls.
        Robolectric.buildActivity(MainActivity.class, new Intent().putExtra(MainActivity.AD, true)).setup();
        // Only shown types that were initialized are logged, so 128 is one of the bits of 133 (133
        // = 128 + 5).
        assertEquals(Arrays.asList("initialize with app key, ad types 133", "initialize with app key, ad types 133",
                "show ad type 128"), logs("Appodeal"));
    }

    /** A Browser as the splash (not secure) or the menu (secure, the default) opens it, the settings loaded. */
    static Browser browser(boolean secure, String orientation) throws Exception {
        // The settings are loaded first so the Browser finds GetJson's static fields filled.
        new GetJson().execute().get();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Browser.class)
                .putExtra(Browser.URL_KEY, START).putExtra(Browser.ORIENTATION, orientation);
        // For a secure Browser the extra is left out, not set to true, so Browser's own default is
        // what gets tested.
        if (!secure) intent.putExtra(Browser.SECURE, false);
        return Robolectric.buildActivity(Browser.class, intent).setup().get();
    }

    static void pageStarts(Browser browser, WebView view, String url) {
        // Calls the client registered on the Browser's WebView but with any view passed in, so a
        // test can count stopLoading on a view of its own.
        shadowOf(browser.webView).getWebViewClient().onPageStarted(view, url, null);
    }

    @Test
    public void browserLoadsTheAddressInTheOrientationWithTheNavigationHidden() throws Exception {
        Browser browser = browser(true, Browser.LANDSCAPE);
        assertEquals(START, shadowOf(browser.webView).getLastLoadedUrl());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, browser.getRequestedOrientation());
        assertEquals(Arrays.asList("Browser MeldaTor {&t=screenview}"), logs("GoogleAnalytics"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, browser(false, Browser.FULLSENSOR).getRequestedOrientation());

        View decor = browser.getWindow().getDecorView();
        // Once the navigation shows again, the Browser's visibility listener on the WebView must
        // set the hide-navigation flag on the decor view again.
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        browser.webView.dispatchSystemUiVisibilityChanged(View.SYSTEM_UI_FLAG_VISIBLE);
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
    }

    @Test
    public void secureModeStopsPagesElsewhereAndOpensTheMenuWithAnAd() throws Exception {
        Browser secure = browser(true, Browser.LANDSCAPE);
        int[] stops = {0};
        // Counts stopLoading calls; everything else behaves as in WebView.
        WebView view = new WebView(secure) {
            @Override
            public void stopLoading() {
                stops[0]++;
            }
        };
        // A page at the start address is allowed: nothing stops and nothing opens.
        pageStarts(secure, view, START);
        assertNull(shadowOf(secure).getNextStartedActivity());
        // Any other address is stopped once and sends the user to the menu with the ad extra.
        pageStarts(secure, view, "https://elsewhere.example/");
        assertEquals(1, stops[0]);
        Intent menu = shadowOf(secure).getNextStartedActivity();
        assertEquals(".MainActivity", screen(menu));
        assertTrue(menu.getBooleanExtra(MainActivity.AD, false));

        // In open mode the same address neither stops nor opens anything, so the count stays at 1.
        Browser open = browser(false, Browser.FULLSENSOR);
        pageStarts(open, view, "https://elsewhere.example/");
        assertEquals(1, stops[0]);
        assertNull(shadowOf(open).getNextStartedActivity());
    }

    @Test
    public void pageStartsReportTheirEventsWithAFirstOnlyOnce() throws Exception {
        Browser browser = browser(false, Browser.FULLSENSOR);
        // Two deposits, a registration and a page with no event: the first deposit is reported as
        // "First deposit1", the repeat as plain "deposit1", and "other" reports nothing.
        for (String page : new String[]{"deposit", "deposit", "registration", "other"}) {
            pageStarts(browser, browser.webView, START + page);
        }
        List<String> events = Arrays.asList("First deposit1", "deposit1", "registration");
        assertEquals(events, logs("TOPTEST"));
        assertEquals(events, logs("YandexMetrica"));
        // Facebook gets the first deposit as an achievement whose description is that event.
        assertEquals("fb_mobile_achievement_unlocked Bundle[{fb_description=First deposit1}]", logs("AppEventsLogger").get(0));
    }

    @Test
    public void backGoesBackInThePageUnlessSecure() throws Exception {
        Browser open = browser(false, Browser.FULLSENSOR);
        // With history, back goes back inside the WebView and the activity stays open.
        shadowOf(open.webView).setCanGoBack(true);
        open.onBackPressed();
        assertEquals(1, shadowOf(open.webView).getGoBackInvocations());
        assertFalse(open.isFinishing());

        Browser secure = browser(true, Browser.LANDSCAPE);
        // The secure Browser, with no history set, finishes on back.
        secure.onBackPressed();
        assertTrue(secure.isFinishing());
    }

    @Test
    public void theManifestsReceiverTakesTheSilentPush() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent push = new Intent("com.meldator.app.action.ymp.SILENT_PUSH_RECEIVE").setPackage(app.getPackageName());
        // Resolved through the manifest, so exactly one receiver must declare this action for the
        // app's package.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(push, 0);
        assertEquals(1, receivers.size());
        // as the system does: the class that the manifest names gets the broadcast
        Class.forName(receivers.get(0).activityInfo.name).asSubclass(BroadcastReceiver.class)
                .getDeclaredConstructor().newInstance().onReceive(app, push.putExtra(".extra.payload", "{}"));
        // Getting here means the receiver, built with its no-argument constructor, handled an
        // empty "{}" payload without throwing.
        assertEquals(SilentPushReceiver.class.getName(), receivers.get(0).activityInfo.name);
    }
}
