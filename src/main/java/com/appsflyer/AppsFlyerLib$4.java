package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

final class AppsFlyerLib$4
implements t.b {
    private Map ˏ;
    private AppsFlyerLib ॱ;
    private WeakReference ˊ;

    AppsFlyerLib$4(AppsFlyerLib appsFlyerLib, Map map, WeakReference weakReference) {
        this.ॱ = appsFlyerLib;
        this.ˏ = map;
        this.ˊ = weakReference;
    }

    @Override
    public final void ॱ(String error) {
        // Only when AppsFlyerLib.ˋॱ is set does a failure still persist the map as it stands;
        // otherwise nothing is stored or reported.
        if (AppsFlyerLib.ˋॱ != null) {
            this.ˊ(this.ˏ);
            AppsFlyerLib.ˋॱ.onAttributionFailure(error);
        }
    }

    @Override
    public final void ˎ(Map<String, String> map) {
        // Incoming entries overwrite existing keys in the shared map, so the saved JSON holds the
        // merged state.
        for (String key : map.keySet()) {
            this.ˏ.put(key, map.get(key));
        }
        this.ˊ(this.ˏ);
        AppsFlyerLib.access$47400(this.ˏ);
    }

    // Stores the attribution data as JSON while the context is still alive
    private void ˊ(Map<String, String> map) {
        if (this.ˊ.get() != null) {
            String json = new JSONObject((Map) map).toString();
            AppsFlyerLib.ˏ((Context) this.ˊ.get(), "deeplinkAttribution", json);
        }
    }
}
