// Stand-in for the Google Mobile Ads SDK, old API (not served by any registry):
// an Ad Manager (DFP) banner view. It loads like the AdView stand-in: loadAd reports, on the main
// looper, onAdLoaded then onAdImpression, or onAdFailedToLoad(ERROR_CODE_NO_FILL) when the ad unit
// id is empty or contains "error".
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class PublisherAdView extends FrameLayout {
    private final AdView ad;

    public PublisherAdView(Context context) {
        super(context);
        ad = new AdView(context);
    }

    public void setAdUnitId(String adUnitId) {
        ad.setAdUnitId(adUnitId);
    }

    public void setAdSizes(AdSize... adSizes) {
        ad.setAdSize(adSizes[0]);
    }

    public void setAdListener(AdListener adListener) {
        ad.setAdListener(adListener);
    }

    public void loadAd(PublisherAdRequest request) {
        ad.loadAd(null);
    }
}
