// Stand-in for the Google IMA SDK (not served by any registry):
// a request for the ads of one VAST ad tag URL.
package com.google.ads.interactivemedia.v3.api;

public final class AdsRequest {
    private String adTagUrl;
    private AdDisplayContainer adDisplayContainer;

    AdsRequest() {
    }

    public void setAdTagUrl(String adTagUrl) {
        this.adTagUrl = adTagUrl;
    }

    String getAdTagUrl() {
        return adTagUrl;
    }

    public void setAdDisplayContainer(AdDisplayContainer adDisplayContainer) {
        this.adDisplayContainer = adDisplayContainer;
    }
}
