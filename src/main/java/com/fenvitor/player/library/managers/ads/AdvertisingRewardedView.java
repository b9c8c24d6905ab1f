/*
 * Serves as the base for rewarded ads. Its Builder picks the concrete subclass from the config's
 * class name. setupLoad calls the subclass setupAd and then stores this view in loadedAdsMap under
 * the config id. Because the map comes from the builder, a map given through withLoadedMap is
 * shared with the caller. The listener is attached after construction through setListener, and
 * subclasses skip notification while it is null.
 */
package com.fenvitor.player.library.managers.ads;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.playerlibrary.model.AdvertisingConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * @description Advertising Rewarded View. Supports Admob, Facebook, AerServ SDKs
 */
public abstract class AdvertisingRewardedView {
    protected static final String TAG = AdvertisingRewardedView.class.getSimpleName();

    protected AdvertisingConfig adConfig;
    protected AdsManager.AdsListener listener;
    protected Context context;
    /**
     * This empty map is always replaced by the constructor argument.
     */
    protected Map<String, Object> loadedAdsMap = new HashMap<>();
    protected int adLogLevel;


    public AdvertisingRewardedView(Context context, AdvertisingConfig adConfig, Map<String, Object> loadedAdsMap) {
        this.adConfig = adConfig;
        this.context = context;
        this.loadedAdsMap = loadedAdsMap;
        // Falls back to 0 when no ApplicationManager instance exists yet.
        this.adLogLevel = ApplicationManager.getInstance() != null ? ApplicationManager.getInstance().getAppLogLevel() : 0;
    }

    public static Builder builder(Context context, AppCompatActivity activity) {
        return new Builder(context, activity);
    }

    public abstract void load();

    public abstract void show();

    public abstract Object getAdView();

    public abstract void setupAd();

    public abstract boolean isTriggeredByPrompt();

    public abstract boolean isLoaded();

    /** Releases what the view holds once it is discarded. */
    public void clean() {
    }

    public void setupLoad() {
        setupAd();

        // Registration comes after setupAd. A second view with the same config id replaces the
        // earlier entry.
        loadedAdsMap.put(adConfig.getId(), this);
    }

    public AdsManager.AdsListener getListener() {
        return listener;
    }

    public void setListener(AdsManager.AdsListener listener) {
        this.listener = listener;
    }

    static final class Builder {
        private Context context;
        private String deviceId;
        private boolean showTestAd;
        private AdvertisingConfig adConfig;
        private AppCompatActivity activityContext;
        /**
         * Without withLoadedMap, each built view writes to this builder's own private map.
         */
        private Map<String, Object> loadedAdsMap = new HashMap<>();

        public Builder(Context context, AppCompatActivity activityContext) {
            this.context = context;
            this.activityContext = activityContext;
        }

        public Builder withAdConfig(AdvertisingConfig val) {
            adConfig = val;
            return this;
        }

        public Builder withShowTestAd(boolean val) {
            showTestAd = val;
            return this;
        }

        public Builder withDeviceId(String val) {
            deviceId = val;
            return this;
        }

        public Builder withLoadedMap(Map<String, Object> val) {
            loadedAdsMap = val;
            return this;
        }

        public AdvertisingRewardedView build() {
            if (adConfig == null)
                return null;

            try {
                // Unknown config class names throw from valueOf, and the catch below logs the
                // error and returns null.
                AdvertisingRewardedConfigEnum arce = AdvertisingRewardedConfigEnum.valueOf(adConfig.getClass().getSimpleName());
                switch (arce) {
                    case AdmobRewardedConfig:
                        return new AdmobRewardedView(context, adConfig, loadedAdsMap, showTestAd, deviceId);
                    case FacebookRewardedConfig:
                        return new FacebookRewardedView(context, adConfig, loadedAdsMap);
                    case AerServRewardedConfig:
                        // AerServ receives the activity, while the other two receive the plain
                        // context.
                        return new AerServRewardedView(activityContext, adConfig, loadedAdsMap);
                }
            } catch (Exception e) {
                Log.e(TAG, "Could not create rewarded ad view for:" + adConfig.getAdUnit() + " " + e.getMessage());
            }

            return null;
        }
    }
}
