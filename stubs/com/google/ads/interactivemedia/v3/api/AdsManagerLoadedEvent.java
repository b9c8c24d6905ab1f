// Stand-in for the Google IMA SDK (not served by any registry):
// the event an AdsLoader reports when an ads request has loaded.
package com.google.ads.interactivemedia.v3.api;

public final class AdsManagerLoadedEvent {
    private final AdsManager adsManager;

    AdsManagerLoadedEvent(AdsManager adsManager) {
        this.adsManager = adsManager;
    }

    public AdsManager getAdsManager() {
        return adsManager;
    }
}
