package com.meldator.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.yandex.metrica.YandexMetrica;

public class Browser extends AppCompatActivity {
    private Tracker mTracker;
    WebView webView;
    AppEventsLogger logger;
    public static final String ORIENTATION = "orientation";
    public static final String FULLSENSOR = "sensor";
    public static final String LANDSCAPE = "land";
    public static final String URL_KEY = "url";
    public static final String SECURE = "bool";
    public static final String FIRST = "first";
    SharedPreferences sPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);


        App application = (App) getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Browser MeldaTor");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        CookieManager.getInstance().setAcceptCookie(true);
        webView = findViewById(R.id.mWebView);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);

        logger = AppEventsLogger.newLogger(this);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                // in secure mode, leaving the start page returns to the menu and shows an ad
                if (!url.equals(getIntent().getStringExtra(URL_KEY)) && getIntent().getBooleanExtra(SECURE, true)) {
                    view.stopLoading();

                    Intent ad = new Intent(Browser.this, MainActivity.class);
                    ad.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ad.putExtra(MainActivity.AD, true);
                    startActivity(ad);
                }

                // each event entry has the form "urlPart===eventName"
                for (int i = 0; i < GetJson.eventsArr.length; i++) {
                    String[] arr = GetJson.eventsArr[i].split("===");
                    if (url.contains(arr[0])) {
                        if (arr[1].contains("1") && isFirst()) {
                            saveDeposit();
                            sendStat("First " + arr[1]);
                        } else sendStat(arr[1]);
                    }
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }
        });
        webView.loadUrl(getIntent().getStringExtra(URL_KEY));

        if (getIntent().getStringExtra(ORIENTATION).equals(FULLSENSOR))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        else {
            if (getIntent().getStringExtra(ORIENTATION).equals(LANDSCAPE))
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        hideNavigation();
        webView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                hideNavigation();
            }
        });
    }

    public void onBackPressed() {

        if (!getIntent().getBooleanExtra(SECURE, true) && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    void hideNavigation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        }
    }

    private void sendStat(String name) {
            Log.d("TOPTEST", name);

            Bundle params = new Bundle();
            params.putString("fb_description", name);
            logger.logEvent("fb_mobile_achievement_unlocked",params);
            YandexMetrica.reportEvent(name);
    }

    private void saveDeposit() {
        sPref = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putBoolean(FIRST, false);
        ed.apply();
    }

    private boolean isFirst() {
        sPref = getPreferences(MODE_PRIVATE);
        return sPref.getBoolean(FIRST, true);
    }
}
