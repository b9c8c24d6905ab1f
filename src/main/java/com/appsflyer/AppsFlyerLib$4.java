/*
 * Handles the two outcomes of a callback registered with AppsFlyerLib, sharing one attribution map
 * and a weak context reference. Success merges the received entries into the map, saves it as
 * JSON, then hands it to AppsFlyerLib.access$47400. Failure saves the map unchanged and reports
 * the error, but only when AppsFlyerLib.ˋॱ is set.
 */
package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

final class AppsFlyerLib$4
implements t.b {
    private Map attributionData;
    private AppsFlyerLib appsFlyerLib;
    private WeakReference contextReference;

    AppsFlyerLib$4(AppsFlyerLib appsFlyerLib, Map map, WeakReference weakReference) {
        this.appsFlyerLib = appsFlyerLib;
        this.attributionData = map;
        this.contextReference = weakReference;
    }

    @Override
    public final void ॱ(String error) {
        if (AppsFlyerLib.ˋॱ != null) {
            this.saveAttribution(this.attributionData);
            AppsFlyerLib.ˋॱ.onAttributionFailure(error);
        }
    }

    @Override
    public final void ˎ(Map<String, String> map) {
        // Received values replace existing ones with the same key, so {a=1} merged with {a=2, b=3}
        // becomes {a=2, b=3}.
        for (String key : map.keySet()) {
            this.attributionData.put(key, map.get(key));
        }
        this.saveAttribution(this.attributionData);
        AppsFlyerLib.access$47400(this.attributionData);
    }

    // Stores the attribution data as JSON while the context is still alive
    private void saveAttribution(Map<String, String> map) {
        if (this.contextReference.get() != null) {
            String json = new JSONObject(map).toString();
            AppsFlyerLib.ˏ((Context) this.contextReference.get(), "deeplinkAttribution", json);
        }
    }
}
