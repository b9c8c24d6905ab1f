/*
 * Loads and shows an AdMob rewarded video and reports its lifecycle through AdsManager and
 * AnalyticsManager. Loading happens in setupAd, which the base setupLoad calls before registering
 * this view in loadedAdsMap; load itself does nothing. Until setupAd runs, rewardedVideoAd is
 * null, isLoaded returns false and show does nothing. The rewarded ad's hashCode is the instance
 * id in every AdsManager tracking call.
 */
package com.fenvitor.player.library.managers.ads;

import android.content.Context;
import android.util.Log;

import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.playerlibrary.model.AdvertisingConfig;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.Map;

/**
 * @description AdMob Rewarded View
 */
class AdmobRewardedView extends AdvertisingRewardedView {

    /**
     * This id is added as an extra test device only when showTestAd is true.
     */
    private String deviceId;
    private boolean showTestAd;
    private RewardedVideoAd rewardedVideoAd;

    public AdmobRewardedView(Context context, AdvertisingConfig adConfig, Map<String, Object> loadedAdsMap, boolean showTestAd, String deviceId) {
        super(context, adConfig, loadedAdsMap);
        this.showTestAd = showTestAd;
        this.deviceId = deviceId;
    }

    @Override
    public void load() {
    }

    @Override
    public Object getAdView() {
        return rewardedVideoAd;
    }

    @Override
    public void setupAd() {
        Log.d(TAG, "setupAdmobRewardedAd:" + adConfig.getAdUnit());

        // getRewardedVideoAdInstance returns the SDK's shared rewarded instance, so setting the
        // listener below replaces any listener set earlier on it.
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                AdsManager.getInstance().trackAdLoad(adConfig.getId(), String.valueOf(rewardedVideoAd.hashCode()));
            }

            @Override
            public void onRewardedVideoAdOpened() {
                AnalyticsManager.getInstance().trackAdView(ApplicationManager.getLastStationId(), adConfig.getAdUnit());
            }

            @Override
            public void onRewardedVideoStarted() {
            }

            @Override
            public void onRewardedVideoAdClosed() {
                // Closing only records a dismissal and does not notify the listener.
                AdsManager.getInstance().trackAdDismissed(adConfig.getId(), String.valueOf(rewardedVideoAd.hashCode()));
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                // The listener hears onAdClosed only after a reward is granted, so closing early
                // never reaches it.
                AdsManager.getInstance().trackAdRewardSuccess(adConfig.getId(), String.valueOf(rewardedVideoAd.hashCode()));

                if (listener != null) {
                    listener.onAdClosed();
                }
            }

            @Override
            public void onRewardedVideoCompleted() {
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                // The SDK error code is passed as a string next to the config id and instance
                // hash.
                AdsManager.getInstance().trackAdRewardFailed(adConfig.getId(), String.valueOf(i), String.valueOf(rewardedVideoAd.hashCode()));
            }
        });
        rewardedVideoAd.loadAd(adConfig.getAdUnit(), getAdmobBuilder(adConfig).build());
    }

    @Override
    public boolean isLoaded() {
        // Reports true only after setupAd has run and the SDK has finished loading.
        return rewardedVideoAd != null && rewardedVideoAd.isLoaded();
    }

    @Override
    public boolean isTriggeredByPrompt() {
        // Rewarded AdMob ads are never treated as prompt-triggered.
        return false;
    }

    @Override
    public void show() {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.show();
        }
    }

    /**
     * Starts with the fixed test device, adds deviceId when showTestAd is set, and then adds each
     * configured keyword.
     */
    private AdRequest.Builder getAdmobBuilder(AdvertisingConfig adConfig) {
        //test device for ads
        AdRequest.Builder mBuilder = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");

        if (showTestAd) {
            mBuilder = mBuilder.addTestDevice(deviceId);
        }

        if (adConfig.getKeywords() != null && adConfig.getKeywords().size() > 0) {
            for (String key : adConfig.getKeywords()) {
                mBuilder.addKeyword(key);
            }
        }

        return mBuilder;
    }


}
