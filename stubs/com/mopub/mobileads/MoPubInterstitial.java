// Stand-in for the MoPub SDK (not served by any registry):
// a full-screen ad. load() reports onInterstitialLoaded on the main looper (onInterstitialFailed
// with NO_FILL for an empty ad unit id or one containing "error"); show() on a ready ad reports
// onInterstitialShown then the user's close, onInterstitialDismissed, and the ad is no longer ready.
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class MoPubInterstitial {
    private final String adUnitId;
    private InterstitialAdListener listener;
    private boolean ready;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public void load() {
        final boolean unfilled = adUnitId == null || adUnitId.isEmpty() || adUnitId.contains("error");
        ready = false;
        post(() -> {
            ready = !unfilled;
            if (listener == null) {
                return;
            }
            if (unfilled) {
                listener.onInterstitialFailed(this, MoPubErrorCode.NO_FILL);
            } else {
                listener.onInterstitialLoaded(this);
            }
        });
    }

    public boolean show() {
        if (!ready) {
            return false;
        }
        ready = false;
        post(() -> {
            if (listener != null) {
                listener.onInterstitialShown(this);
            }
        });
        post(() -> {
            if (listener != null) {
                listener.onInterstitialDismissed(this);
            }
        });
        return true;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }
}
