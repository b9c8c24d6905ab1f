package com.fenvitor.playerlibrary.model;

import java.util.List;
import java.util.Map;

/**
 * All ads of a station: its own, by view id, by channel id and by stream id.
 */
public class StationAdConfig {

    private List<AdvertisingConfig> stationAds;
    private Map<String, AdvertisingConfig> viewAds;
    private Map<String, List<AdvertisingConfig>> channelAds;
    private Map<String, List<AdvertisingConfig>> streamAds;
    private Map<String, String> dfpKeyTags;

    public List<AdvertisingConfig> getStationAds() {
        return stationAds;
    }

    public Map<String, AdvertisingConfig> getViewAds() {
        return viewAds;
    }

    public Map<String, List<AdvertisingConfig>> getChannelAds() {
        return channelAds;
    }

    public Map<String, List<AdvertisingConfig>> getStreamAds() {
        return streamAds;
    }

    /**
     * Custom targeting added to every DFP request.
     */
    public Map<String, String> getDfpKeyTags() {
        return dfpKeyTags;
    }
}
