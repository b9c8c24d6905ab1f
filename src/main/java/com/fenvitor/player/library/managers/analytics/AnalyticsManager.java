/*
 * Turns each ad event into one log line. Every public method names its event and passes keys and
 * values in pairs to track, which joins them after the name. A null station goes through id and
 * shows as null in the line. Events are only written to the log under TAG; nothing is sent
 * anywhere else.
 */
package com.fenvitor.player.library.managers.analytics;

import android.util.Log;

import com.fenvitor.playerlibrary.model.Station;

/**
 * Tracks ad events: each call becomes one event, its name and parameters, logged under TAG.
 */
public class AnalyticsManager {

    private static final String TAG = "AnalyticsManager";
    private static final AnalyticsManager instance = new AnalyticsManager();

    public static AnalyticsManager getInstance() {
        return instance;
    }

    public void trackAdImpression(Station station, String configId, String instanceId) {
        track("ad_impression", "station", id(station), "config", configId, "instance", instanceId);
    }

    public void trackAdClick(Station station, String configId, String instanceId) {
        track("ad_click", "station", id(station), "config", configId, "instance", instanceId);
    }

    public void trackAdLoad(Station station, String configId, String instanceId) {
        track("ad_load", "station", id(station), "config", configId, "instance", instanceId);
    }

    public void trackAdFailed(Station station, String configId, String reason, String instanceId) {
        track("ad_failed", "station", id(station), "config", configId, "reason", reason, "instance", instanceId);
    }

    /**
     * This ad_view form takes a station id and an ad unit, logged as adUnit, instead of a config
     * and an instance.
     */
    public void trackAdView(String stationId, String adUnit) {
        track("ad_view", "station", stationId, "adUnit", adUnit);
    }

    public void trackAdView(Station station, String configId, String instanceId) {
        track("ad_view", "station", id(station), "config", configId, "instance", instanceId);
    }

    public void trackAdRewardSuccess(Station station, String configId, String instanceId) {
        track("ad_reward_success", "station", id(station), "config", configId, "instance", instanceId);
    }

    public void trackAdRewardFailed(Station station, String configId, String reason, String instanceId) {
        track("ad_reward_failed", "station", id(station), "config", configId, "reason", reason, "instance", instanceId);
    }

    public void trackAdVideoSuccess(Station station, String configId) {
        track("ad_video_success", "station", id(station), "config", configId);
    }

    public void trackAdVideoDismissed(Station station, String configId) {
        track("ad_video_dismissed", "station", id(station), "config", configId);
    }

    public void trackAdDismissed(Station station, String configId, String instanceId) {
        track("ad_dismissed", "station", id(station), "config", configId, "instance", instanceId);
    }

    /** Logs "name key=value ..." from the alternating keys and values. */
    private void track(String name, String... parameters) {
        // For trackAdLoad with station id s1, config c2 and instance i3, this gives ad_load
        // station=s1 config=c2 instance=i3; a null value appears as null.
        StringBuilder event = new StringBuilder(name);
        // Parameters must come in pairs, since an odd count would read past the array at i + 1 and
        // throw; every caller here passes an even count.
        for (int i = 0; i < parameters.length; i += 2) {
            event.append(' ').append(parameters[i]).append('=').append(parameters[i + 1]);
        }
        Log.i(TAG, event.toString());
    }

    /**
     * Returns null for a missing station, so the event is still logged.
     */
    private static String id(Station station) {
        return station == null ? null : station.getId();
    }
}
