package com.meldator.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SilentPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // the payload is read but not used
        intent.getStringExtra(".extra.payload");
    }

}
