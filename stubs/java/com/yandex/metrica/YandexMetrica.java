// Stand-in for Yandex Metrica, whose service can't be had here: logs each reported event.
package com.yandex.metrica;

import android.util.Log;

public final class YandexMetrica {
    public static void reportEvent(String eventName) {
        Log.i("YandexMetrica", eventName);
    }
}
