// Stand-in for the Google Mobile Ads SDK, old API (not served by any registry):
// SDK initialization (nothing to set up) and the rewarded video ad, one instance per application.
// loadAd reports onRewardedVideoAdLoaded on the main looper (onRewardedVideoAdFailedToLoad(3)
// for an empty ad unit id or one containing "error"); show() on a loaded ad reports opened,
// started, completed, the reward, then the user's close, and the ad is no longer loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.Map;
import java.util.WeakHashMap;

public final class MobileAds {
    private static final Map<Context, RewardedVideoAd> REWARDED_ADS = new WeakHashMap<>();

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
    }

    /** Every call for the same application returns the same instance. */
    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        Context key = context != null && context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        RewardedVideoAd ad = REWARDED_ADS.get(key);
        if (ad == null) {
            ad = new StandInRewardedVideoAd();
            REWARDED_ADS.put(key, ad);
        }
        return ad;
    }

    private static final class StandInRewardedVideoAd implements RewardedVideoAd {
        private RewardedVideoAdListener listener;
        private boolean loaded;

        @Override
        public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
        }

        @Override
        public void loadAd(String adUnitId, AdRequest request) {
            final boolean unfilled = adUnitId == null || adUnitId.isEmpty() || adUnitId.contains("error");
            loaded = false;
            post(() -> {
                loaded = !unfilled;
                if (listener == null) {
                    return;
                }
                if (unfilled) {
                    listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                } else {
                    listener.onRewardedVideoAdLoaded();
                }
            });
        }

        @Override
        public boolean isLoaded() {
            return loaded;
        }

        @Override
        public void show() {
            if (!loaded) {
                return;
            }
            loaded = false;
            post(() -> {
                if (listener != null) {
                    listener.onRewardedVideoAdOpened();
                    listener.onRewardedVideoStarted();
                }
            });
            post(() -> {
                if (listener != null) {
                    listener.onRewardedVideoCompleted();
                    listener.onRewarded(new RewardItem() {
                    });
                }
            });
            post(() -> {
                if (listener != null) {
                    listener.onRewardedVideoAdClosed();
                }
            });
        }

        private static void post(Runnable runnable) {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
