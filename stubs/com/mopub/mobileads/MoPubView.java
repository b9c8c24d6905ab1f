// Stand-in for the MoPub SDK (not served by any registry):
// the banner view. loadAd reports, on the main looper, onBannerLoaded, or onBannerFailed with
// NO_FILL when the ad unit id is empty or contains "error".
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {
    private String adUnitId;
    private BannerAdListener listener;

    public MoPubView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final boolean unfilled = adUnitId == null || adUnitId.isEmpty() || adUnitId.contains("error");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (unfilled) {
                listener.onBannerFailed(this, MoPubErrorCode.NO_FILL);
            } else {
                listener.onBannerLoaded(this);
            }
        });
    }

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);
    }
}
