/*
 * Robolectric tests for AppsFlyerLib$4, built with a new AppsFlyerLib, a held map and a weak
 * context reference, and driven through its ˎ and ॱ methods. Each test assigns AppsFlyerLib.ˋॱ
 * itself, then checks the JSON under deeplinkAttribution in the "appsflyer" preferences and what
 * the listener received.
 */
package com.appsflyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppsFlyerDeepLinkTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences("appsflyer", Context.MODE_PRIVATE);
    /**
     * A mutable copy, because the first test expects this same map to come back holding the merged
     * entries.
     */
    private final Map<String, String> map = new HashMap<>(Map.of("campaign", "old", "source", "web"));
    private Map<String, String> attributed;
    private String failure;

    private final AppsFlyerConversionListener listener = new AppsFlyerConversionListener() {
        @Override public void onAppOpenAttribution(Map<String, String> attribution) { attributed = attribution; }
        @Override public void onAttributionFailure(String error) { failure = error; }
    };

    private t.b callback(WeakReference<Context> ref) {
        return new AppsFlyerLib$4(new AppsFlyerLib(), map, ref);
    }

    private String stored() {
        return prefs.getString("deeplinkAttribution", null);
    }

    @Test
    public void attributionIsMergedStoredAsJsonAndHandedToTheListener() throws Exception {
        AppsFlyerLib.ˋॱ = listener;
        callback(new WeakReference<>(context)).ˎ(Map.of("campaign", "new", "link", "x"));

        JSONObject json = new JSONObject(stored());
        assertEquals(3, json.length());
        assertEquals("new", json.getString("campaign"));
        assertEquals("web", json.getString("source"));
        assertEquals("x", json.getString("link"));
        // The listener must get the held map itself, now with campaign overwritten, source kept
        // and link added.
        assertSame(map, attributed);
        assertEquals(Map.of("campaign", "new", "source", "web", "link", "x"), attributed);
    }

    @Test
    public void failureStoresAndReportsOnlyWithAListener() throws Exception {
        // With null assigned, the test expects ॱ neither to store anything nor to reach the
        // listener.
        AppsFlyerLib.ˋॱ = null;
        callback(new WeakReference<>(context)).ॱ("timeout");
        assertNull(stored());
        assertNull(failure);

        AppsFlyerLib.ˋॱ = listener;
        callback(new WeakReference<>(context)).ॱ("timeout");
        assertEquals("timeout", failure);
        JSONObject json = new JSONObject(stored());
        // Only the two entries held from the start are stored; the failure message adds no key.
        assertEquals(2, json.length());
        assertEquals("old", json.getString("campaign"));
        assertNull(attributed);
    }

    @Test
    public void nothingIsStoredOnceTheContextIsGone() {
        AppsFlyerLib.ˋॱ = listener;
        WeakReference<Context> gone = new WeakReference<>(context);
        // With the reference cleared, the test expects both calls to reach the listener but no
        // preference to be written.
        gone.clear();

        callback(gone).ˎ(Map.of("campaign", "new"));
        callback(gone).ॱ("timeout");
        assertFalse(prefs.contains("deeplinkAttribution"));
        assertEquals("new", attributed.get("campaign"));
        assertEquals("timeout", failure);
    }
}
