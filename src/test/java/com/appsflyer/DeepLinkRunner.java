package com.appsflyer;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The deep-link example (README): does the AppsFlyer SDK's part in the app. It sets a conversion
 * listener that prints what it hears, creates AppsFlyerLib$4 with the app's context and the map
 * that the SDK holds (-Dstored=key=value,...), then reports a deep link (-Ddeeplink=key=value,...)
 * or a failure (-Dfailure=message), and prints the JSON stored under deeplinkAttribution. Not a
 * test: surefire runs it only when named with -Dtest.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkRunner {

    @Test
    public void run() {
        AppsFlyerLib.ˋॱ = new AppsFlyerConversionListener() {
            @Override
            public void onAppOpenAttribution(Map<String, String> attribution) {
                System.out.println("== attribution: " + attribution);
            }

            @Override
            public void onAttributionFailure(String error) {
                System.out.println("== failure: " + error);
            }
        };
        Context context = RuntimeEnvironment.getApplication();
        t.b callback = new AppsFlyerLib$4(new AppsFlyerLib(), map(System.getProperty("stored")),
                new WeakReference<>(context));
        String failure = System.getProperty("failure");
        if (failure != null) {
            callback.ॱ(failure);
        } else {
            callback.ˎ(map(System.getProperty("deeplink")));
        }
        System.out.println("== deeplinkAttribution: " + context.getSharedPreferences("appsflyer", Context.MODE_PRIVATE)
                .getString("deeplinkAttribution", null));
    }

    /** key=value,... as a map, in the given order. */
    private static Map<String, String> map(String pairs) {
        Map<String, String> map = new LinkedHashMap<>();
        if (pairs != null && !pairs.isEmpty()) {
            for (String pair : pairs.split(",")) {
                String[] keyAndValue = pair.split("=", 2);
                map.put(keyAndValue[0], keyAndValue.length > 1 ? keyAndValue[1] : "");
            }
        }
        return map;
    }
}
