package com.fenvitor.playerlibrary.model;

import java.util.List;

/**
 * An ad that player events trigger rather than a place in a layout.
 */
public class TriggeredAdConfig extends AdvertisingConfig {

    public enum TriggersEnum {
        PLAY, PAUSE, STREAM_END, SELECT_STATION
    }

    private List<TriggersEnum> triggers;
    private Integer rate;
    private Integer freeTime;
    private String companionAd;

    public List<TriggersEnum> getTriggers() {
        return triggers;
    }

    /**
     * Seconds that must pass between two of these ads.
     */
    public Integer getRate() {
        return rate;
    }

    /**
     * Seconds without this ad after the first launch.
     */
    public Integer getFreeTime() {
        return freeTime;
    }

    /**
     * URL of the image shown beside the ad.
     */
    public String getCompanionAd() {
        return companionAd;
    }
}
