/*
 * Builds a Google Ad Manager banner in the parent container, picks its ad size and width dimension
 * from the Prebid config, and wires its load, failure, click and impression callbacks to the base
 * view's tracking. Before loadAd sends the request, the request gets the Prebid bids for the same
 * ad unit. Unlike a MoPub banner, the impression is tracked when the SDK reports one, not on load.
 */
package com.fenvitor.player.library.managers.ads;

import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.playerlibrary.model.AdvertisingConfig;
import com.fenvitor.playerlibrary.model.PrebidBannerConfig;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import org.prebid.mobile.core.Prebid;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Google Ad Manager banner whose request carries the Prebid bids for its ad unit. Sizes follow the
 * Prebid units of AdsManager: SMALL 320x50, MEDIUM 320x100, LARGE 300x250.
 */
class PrebidBannerView extends AdvertisingBannerView {

    public PrebidBannerView(AppCompatActivity activityContext, AdvertisingConfig adConfig, ViewGroup parentContainer, TextView adTrackingText, ImageView adTrackingImage, final AdsManager.AdsListener listener, List<WeakReference<Object>> banners) {
        super(activityContext, adConfig, parentContainer, adTrackingText, adTrackingImage, listener, banners);
    }

    @Override
    public void displayBanner() {
        PublisherAdView prebidBanner = new PublisherAdView(parentContainer.getContext());
        prebidBanner.setAdUnitId(adConfig.getAdUnit());
        parentContainer.addView(prebidBanner);

        // The cast needs a PrebidBannerConfig, else it throws ClassCastException.
        PrebidBannerConfig bannerConfig = (PrebidBannerConfig) adConfig;
        // MEDIUM shows 320x100 with the large width dimension, and LARGE shows 300x250 with the
        // medium one. SMALL, and any other value including null, falls through to 320x50 and keeps
        // the base width.
        if (bannerConfig.getSize() == PrebidBannerConfig.SizeEnum.MEDIUM) {
            prebidBanner.setAdSizes(AdSize.LARGE_BANNER);
            bannerWidthDimension = R.dimen.an_banner_large_width;
        } else if (bannerConfig.getSize() == PrebidBannerConfig.SizeEnum.LARGE) {
            prebidBanner.setAdSizes(AdSize.MEDIUM_RECTANGLE);
            bannerWidthDimension = R.dimen.an_banner_medium_width;
        } else {
            prebidBanner.setAdSizes(AdSize.BANNER);
        }
        this.adBanner = prebidBanner;

        prebidBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                markBannerVisible();
                if (listener != null) {
                    listener.onAdLoaded();
                }
                trackBannerLoad();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (listener != null) {
                    listener.onAdFailedToLoad();
                }
                // The numeric SDK error code becomes the tracked reason as text, so 3 is tracked
                // as "3".
                trackBannerFailed(String.valueOf(errorCode));
            }

            @Override
            public void onAdClicked() {
                trackBannerClick();
            }

            @Override
            public void onAdImpression() {
                trackBannerImpression();
                // The banner's hashCode, or -1 when adBanner is null, is passed with the last
                // station id and the config id.
                int hashCode = adBanner != null ? adBanner.hashCode() : -1;
                AdsManager.getInstance().getAdvertisingTag(ApplicationManager.getLastStationId(), adConfig.getId(), false, hashCode);
            }
        });

        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
        // attachBids adds the bids for this ad unit to the built request object, so it has to run
        // after build and before loadAd.
        Prebid.attachBids(adRequest, adConfig.getAdUnit(), parentContainer.getContext());
        prebidBanner.loadAd(adRequest);
    }
}
