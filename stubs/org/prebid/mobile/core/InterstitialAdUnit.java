// Stand-in for the legacy Prebid Mobile SDK (org.prebid.mobile.core; not served by any registry):
// an interstitial ad unit.
package org.prebid.mobile.core;

public class InterstitialAdUnit extends AdUnit {
    public InterstitialAdUnit(String code, String configId) {
        super(code, configId);
    }
}
