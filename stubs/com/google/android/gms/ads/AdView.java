// Stand-in for the Google Mobile Ads SDK, old API (not served by any registry):
// a banner view. loadAd reports, on the main looper, onAdLoaded then onAdImpression, or
// onAdFailedToLoad(ERROR_CODE_NO_FILL) when the ad unit id is empty or contains "error".
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        final boolean unfilled = adUnitId == null || adUnitId.isEmpty() || adUnitId.contains("error");
        new Handler(Looper.getMainLooper()).post(() -> {
            AdListener listener = adListener;
            if (destroyed || listener == null) {
                return;
            }
            if (unfilled) {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            } else {
                listener.onAdLoaded();
                listener.onAdImpression();
            }
        });
    }

    /** Pausing and resuming only affect refreshes, which the stand-in does not make. */
    public void pause() {
    }

    public void resume() {
    }

    /** Callbacks still pending for this view are dropped. */
    public void destroy() {
        destroyed = true;
    }
}
