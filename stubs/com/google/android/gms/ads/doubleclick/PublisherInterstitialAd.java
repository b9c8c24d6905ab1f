// Stand-in for the Google Mobile Ads SDK, old API (not served by any registry):
// an Ad Manager (DFP) full-screen ad. It loads and shows like the InterstitialAd stand-in: loading
// until onAdLoaded on the main looper (or onAdFailedToLoad(ERROR_CODE_NO_FILL) for an empty ad
// unit id or one containing "error"); show() on a loaded ad reports onAdOpened, onAdImpression,
// then the user's close, onAdClosed; the ad is no longer loaded once shown.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

public final class PublisherInterstitialAd {
    private final InterstitialAd ad;

    public PublisherInterstitialAd(Context context) {
        ad = new InterstitialAd(context);
    }

    public void setAdUnitId(String adUnitId) {
        ad.setAdUnitId(adUnitId);
    }

    public void setAdListener(AdListener adListener) {
        ad.setAdListener(adListener);
    }

    public boolean isLoading() {
        return ad.isLoading();
    }

    public boolean isLoaded() {
        return ad.isLoaded();
    }

    public void loadAd(PublisherAdRequest request) {
        ad.loadAd(null);
    }

    public void show() {
        ad.show();
    }
}
