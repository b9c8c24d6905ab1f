package com.fenvitor.playerlibrary.model;

/**
 * The application config from the player API: the station and the app-wide settings.
 */
public class Application {

    private Station station;
    private int logLevel;
    private String admobAppId;
    private String aerServAppId;
    private boolean gdprCountry;
    private boolean pixalateEnabled;
    private Integer interstitialOnPlayDelay;

    public Station getStation() {
        return station;
    }

    public int getLogLevel() {
        return logLevel;
    }

    public String getAdmobAppId() {
        return admobAppId;
    }

    public String getAerServAppId() {
        return aerServAppId;
    }

    public boolean isGdprCountry() {
        return gdprCountry;
    }

    public boolean isPixalateEnabled() {
        return pixalateEnabled;
    }

    /**
     * Seconds to wait before an interstitial triggered by play.
     */
    public Integer getInterstitialOnPlayDelay() {
        return interstitialOnPlayDelay;
    }
}
