package com.meldator.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.felipecsl.gifimageview.library.GifImageView;
import com.yandex.metrica.YandexMetrica;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class SplashScreen extends AppCompatActivity {

    private AlertDialog.Builder alertDialog;
    private String simCountry;
    private ImageView imageView;
    private GifImageView gifImageView;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }


        // settings load in the background; StartActivity decides where to go once they are in
        loadSettings();

        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        simCountry = tm.getSimCountryIso().toUpperCase();
        Log.d("LOCATION", simCountry);
        sendStat(simCountry);

        RotateAnimation anim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setDuration(1000);

        gifImageView = findViewById(R.id.gifImageView);
        imageView = findViewById(R.id.imageLoading);
        imageView.startAnimation(anim);
        try {
            InputStream inputStream = getAssets().open("slot-mashine.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            inputStream.close();
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            e.printStackTrace();
        }

        alertDialog = new AlertDialog.Builder(this);
        alertDialog.setCancelable(false);
        alertDialog.setTitle(R.string.app_name);
        alertDialog.setMessage("Включите интернет");
        alertDialog.setIcon(R.mipmap.ic_launcher);
        alertDialog.setNeutralButton("ОК", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                loadSettings();
            }
        });
    }

    private void loadSettings() {
        new GetJson() {
            @Override
            protected void onPostExecute(String[] countries) {
                StartActivity();
            }
        }.execute();
    }

    private boolean isDeviceOnline() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    private void StartActivity() {

        if (!isDeviceOnline()) {
            alertDialog.show();


        } else {

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (getTrueUrl()) {
                        Intent main = new Intent(SplashScreen.this, Browser.class);
                        main.putExtra(Browser.URL_KEY, GetJson.data);
                        main.putExtra(Browser.SECURE, false);
                        main.putExtra(Browser.ORIENTATION, Browser.FULLSENSOR);
                        startActivity(main);
                    } else {
                        startActivity(new Intent(SplashScreen.this, MainActivity.class));
                        finish();
                    }
                }
            }, 3000L);
        }
    }

    private void sendStat(String name) {
        YandexMetrica.reportEvent(name);
    }

    // true when the SIM country is in the loaded list and the remote flag is on
    private boolean getTrueUrl(){
        for (int i = 0; i < GetJson.countries.length; i++) {
            if (simCountry.equals(GetJson.countries[i].toUpperCase()) && GetJson.urlEnabled) return true;
        }
        return false;
    }
}
