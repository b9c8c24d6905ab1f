// Stand-in for the Google IMA SDK (not served by any registry):
// the ad an AdEvent is about.
package com.google.ads.interactivemedia.v3.api;

public final class Ad {
    private final String contentType;

    Ad(String contentType) {
        this.contentType = contentType;
    }

    public String getContentType() {
        return contentType;
    }
}
