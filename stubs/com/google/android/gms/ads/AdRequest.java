// Stand-in for the Google Mobile Ads SDK, old API (not served by any registry):
// an ad request built by AdRequest.Builder. Test devices and keywords do not change what the
// stand-in ad views report, so they are accepted and dropped.
package com.google.android.gms.ads;

public final class AdRequest {
    /** The code reported through onAdFailedToLoad when no ad is available. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public Builder addKeyword(String keyword) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
