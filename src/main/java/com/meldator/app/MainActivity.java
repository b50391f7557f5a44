package com.meldator.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.appodeal.ads.Appodeal;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class MainActivity extends AppCompatActivity implements View.OnClickListener,Constants {
    LinearLayout button1;
    LinearLayout button2;
    LinearLayout button3;
    LinearLayout button4;
    LinearLayout button5;
    LinearLayout button6;
    public static final String AD="ad";

    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        App application = (App) getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("MainActivity MeldaTor");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        String key = getResources().getString(R.string.appodeal_key);
        Appodeal.initialize(this, key, 133);
        if (getIntent().getBooleanExtra(AD,false)){Appodeal.show(this, 128);}

        button1 = findViewById(R.id.button1);
        button1.setOnClickListener(this);
        button2 = findViewById(R.id.button2);
        button2.setOnClickListener(this);
        button3 = findViewById(R.id.button3);
        button3.setOnClickListener(this);
        button4 = findViewById(R.id.button4);
        button4.setOnClickListener(this);
        button5 = findViewById(R.id.button5);
        button5.setOnClickListener(this);
        button6 = findViewById(R.id.button6);
        button6.setOnClickListener(this);

    }
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this, Browser.class);
        switch (v.getId()) {
            case R.id.button1:
                intent.putExtra(Browser.URL_KEY,url1);
                intent.putExtra(Browser.SECURE,true);
                intent.putExtra(Browser.ORIENTATION,Browser.LANDSCAPE);
                startActivity(intent);
                break;
        }
    }
}
