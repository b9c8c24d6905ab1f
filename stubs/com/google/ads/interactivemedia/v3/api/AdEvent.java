// Stand-in for the Google IMA SDK (not served by any registry):
// an ad event reported by an AdsManager.
package com.google.ads.interactivemedia.v3.api;

public final class AdEvent {
    private final AdEventType type;
    private final Ad ad;

    AdEvent(AdEventType type, Ad ad) {
        this.type = type;
        this.ad = ad;
    }

    public AdEventType getType() {
        return type;
    }

    public Ad getAd() {
        return ad;
    }

    @Override
    public String toString() {
        return "AdEvent[type=" + type + "]";
    }

    public enum AdEventType {
        LOADED,
        CLICKED,
        COMPLETED,
        CONTENT_RESUME_REQUESTED
    }

    public interface AdEventListener {
        void onAdEvent(AdEvent event);
    }
}
