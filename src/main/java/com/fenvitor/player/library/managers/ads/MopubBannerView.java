/*
 * Builds a MoPub banner in the parent container and reports its load, failure and click to the
 * listener, to the base view's tracking methods and to AdsManager. The listener is attached before
 * the view is added and before loadAd runs, so no callback is missed.
 */
package com.fenvitor.player.library.managers.ads;

import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.playerlibrary.model.AdvertisingConfig;
import com.fenvitor.playerlibrary.model.MopubBannerConfig;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * MoPub banner. Its ad size is set on the MoPub ad unit; the config's size only picks the width
 * that the label is padded from. A MoPub banner counts its impression when it loads.
 */
class MopubBannerView extends AdvertisingBannerView {

    public MopubBannerView(AppCompatActivity activityContext, AdvertisingConfig adConfig, ViewGroup parentContainer, TextView adTrackingText, ImageView adTrackingImage, final AdsManager.AdsListener listener, List<WeakReference<Object>> banners) {
        super(activityContext, adConfig, parentContainer, adTrackingText, adTrackingImage, listener, banners);
    }

    @Override
    public void displayBanner() {
        MoPubView moPubView = new MoPubView(parentContainer.getContext());
        moPubView.setAdUnitId(adConfig.getAdUnit());
        // The cast needs adConfig to be a MopubBannerConfig, else it throws ClassCastException.
        // Only LARGE changes the width dimension; other sizes keep the base view's value.
        if (((MopubBannerConfig) adConfig).getSize() == MopubBannerConfig.SizeEnum.LARGE) {
            bannerWidthDimension = R.dimen.an_banner_medium_width;
        }
        this.adBanner = moPubView;

        moPubView.setBannerAdListener(new MoPubView.BannerAdListener() {
            @Override
            public void onBannerLoaded(MoPubView banner) {
                markBannerVisible();
                if (listener != null) {
                    listener.onAdLoaded();
                }
                trackBannerLoad();
                trackBannerImpression();
                // The banner's hashCode is passed with the last station id and the config id, or
                // -1 when adBanner is null.
                int hashCode = adBanner != null ? adBanner.hashCode() : -1;
                AdsManager.getInstance().getAdvertisingTag(ApplicationManager.getLastStationId(), adConfig.getId(), false, hashCode);
            }

            @Override
            public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                if (listener != null) {
                    listener.onAdFailedToLoad();
                }
                // The string form of the MoPubErrorCode becomes the tracked failure reason.
                trackBannerFailed(errorCode.toString());
            }

            @Override
            public void onBannerClicked(MoPubView banner) {
                trackBannerClick();
            }
        });

        // The banner is added at full width and wrapped height before loadAd starts the request.
        parentContainer.addView(moPubView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        moPubView.loadAd();
    }
}
