// Stand-in for the legacy Prebid Mobile SDK (org.prebid.mobile.core; not served by any registry):
// an ad unit: its code and its Prebid Server config id.
package org.prebid.mobile.core;

public abstract class AdUnit {
    private final String code;
    private final String configId;

    AdUnit(String code, String configId) {
        this.code = code;
        this.configId = configId;
    }

    String getCode() {
        return code;
    }

    String getConfigId() {
        return configId;
    }
}
