// Stand-in for the Google Mobile Ads SDK, old API (not served by any registry):
// an Ad Manager (DFP) ad request built by PublisherAdRequest.Builder. Test devices, keywords and
// custom targeting do not change what the stand-in ads report, so they are accepted and dropped.
package com.google.android.gms.ads.doubleclick;

import java.util.List;

public final class PublisherAdRequest {
    private PublisherAdRequest() {
    }

    public static final class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public Builder addKeyword(String keyword) {
            return this;
        }

        public Builder addCustomTargeting(String key, String value) {
            return this;
        }

        public Builder addCustomTargeting(String key, List<String> values) {
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
