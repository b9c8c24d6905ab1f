package com.fenvitor.playerlibrary.model;

import java.util.List;

/**
 * One ad of a station's ad config. The JSON object names its concrete class in "type".
 */
public class AdvertisingConfig {

    private String id;
    private String adUnit;
    private List<String> keywords;
    private Boolean disableAds;
    private String configUid;
    private String accountUid;

    public String getId() {
        return id;
    }

    public String getAdUnit() {
        return adUnit;
    }

    public List<String> getKeywords() {
        return keywords;
    }

    public Boolean getDisableAds() {
        return disableAds;
    }

    /**
     * The Prebid config id of the unit.
     */
    public String getConfigUid() {
        return configUid;
    }

    /**
     * The Prebid account id.
     */
    public String getAccountUid() {
        return accountUid;
    }
}
