// Stand-in for the Google Mobile Ads SDK, old API (not served by any registry):
// an Ad Manager (DFP) full-screen ad. loadAd is loading until it reports onAdLoaded on the main
// looper (or onAdFailedToLoad(ERROR_CODE_NO_FILL) for an empty ad unit id or one containing
// "error"). show() on a loaded ad reports onAdOpened, onAdImpression, then the user's close,
// onAdClosed; the ad is no longer loaded once shown.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

public final class PublisherInterstitialAd {
    private String adUnitId;
    private AdListener adListener;
    private boolean loading;
    private boolean loaded;

    public PublisherInterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(PublisherAdRequest request) {
        final boolean unfilled = adUnitId == null || adUnitId.isEmpty() || adUnitId.contains("error");
        loading = true;
        loaded = false;
        post(() -> {
            loading = false;
            loaded = !unfilled;
            if (adListener == null) {
                return;
            }
            if (unfilled) {
                adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            } else {
                adListener.onAdLoaded();
            }
        });
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        post(() -> {
            if (adListener != null) {
                adListener.onAdOpened();
                adListener.onAdImpression();
            }
        });
        post(() -> {
            if (adListener != null) {
                adListener.onAdClosed();
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
