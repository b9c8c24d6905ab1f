// Stand-in for the Google IMA SDK (not served by any registry):
// requestAds reports, on the main looper, an AdsManagerLoadedEvent to the loaded listeners, or an
// AdErrorEvent to the error listeners when the ad tag URL is empty or contains "error".
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class AdsLoader {
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<>();
    private final List<AdsLoadedListener> loadedListeners = new ArrayList<>();

    AdsLoader() {
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void removeAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.remove(listener);
    }

    public void addAdsLoadedListener(AdsLoadedListener listener) {
        loadedListeners.add(listener);
    }

    public void removeAdsLoadedListener(AdsLoadedListener listener) {
        loadedListeners.remove(listener);
    }

    public void requestAds(AdsRequest request) {
        final String url = request.getAdTagUrl();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (url == null || url.isEmpty() || url.contains("error")) {
                AdErrorEvent event = new AdErrorEvent(new AdError("No ads returned for ad tag URL: " + url));
                for (AdErrorEvent.AdErrorListener listener : new ArrayList<>(errorListeners)) {
                    listener.onAdError(event);
                }
            } else {
                AdsManagerLoadedEvent event = new AdsManagerLoadedEvent(new AdsManager(url));
                for (AdsLoadedListener listener : new ArrayList<>(loadedListeners)) {
                    listener.onAdsManagerLoaded(event);
                }
            }
        });
    }

    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent event);
    }
}
