// Stand-in for the AppsFlyer SDK (not served by any registry): the conversion listener, a string
// stored under a key in the context's shared preferences, and the hand-over of attribution data
// to the listener.
package com.appsflyer;

import android.content.Context;

import java.util.Map;

public class AppsFlyerLib {
    static AppsFlyerConversionListener ˋॱ;

    static void ˏ(Context context, String key, String value) {
        context.getSharedPreferences("appsflyer", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    static void access$47400(Map<String, String> attribution) {
        if (ˋॱ != null) {
            ˋॱ.onAppOpenAttribution(attribution);
        }
    }
}
