// Stand-in for the Google IMA SDK (not served by any registry):
// the error carried by an AdErrorEvent.
package com.google.ads.interactivemedia.v3.api;

public final class AdError extends Exception {
    private static final long serialVersionUID = 1L;

    AdError(String message) {
        super(message);
    }

    @Override
    public String toString() {
        return "AdError: " + getMessage();
    }
}
