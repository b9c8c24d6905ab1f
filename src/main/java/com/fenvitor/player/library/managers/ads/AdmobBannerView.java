/*
 * Builds an AdMob banner for the current config, adds it to the parent container, and routes the
 * ad's callbacks into the base class's tracking and visibility helpers. The base displayAdBanner
 * calls displayBanner after it has cleared the container and before setupText. setupText reads the
 * bannerWidthDimension chosen here. The new AdView is stored in adBanner, whose hashCode serves as
 * the instance id in tracking calls. It is also appended as a weak reference to the shared banners
 * list.
 */
package com.fenvitor.player.library.managers.ads;

import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.playerlibrary.model.AdmobBannerConfig;
import com.fenvitor.playerlibrary.model.AdvertisingConfig;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * @description AdMobBannerView
 */
class AdmobBannerView extends AdvertisingBannerView {

    /**
     * Everything is passed to the base constructor, which sets the width dimension to the small
     * banner default and reads the app log level.
     */
    public AdmobBannerView(AppCompatActivity activityContext, AdvertisingConfig adConfig, ViewGroup parentContainer, TextView adLabel, ImageView adClose, AdsManager.AdsListener listener, List<WeakReference<Object>> banners) {
        super(activityContext, adConfig, parentContainer, adLabel, adClose, listener, banners);
    }

    @Override
    public void displayBanner() {
        // This id and ad unit pair appears in every log line below, so each message can be traced
        // to one config.
        final String bannerInfo = "id: " + adConfig.getId() + "/unitId:" + adConfig.getAdUnit();
        Log.d(TAG, "Start building admob banner with " + bannerInfo);

        // create banner and add to ad container
        final AdView mAdView = new AdView(parentContainer.getContext());
        mAdView.setAdUnitId(adConfig.getAdUnit());

        // When the config has no size, the banner stays SMART_BANNER and bannerWidthDimension
        // keeps the small-width default set by the base constructor.
        AdSize adSize = AdSize.SMART_BANNER;
        // The cast holds only for AdmobBannerConfig instances, which is the only config class
        // Builder maps to this view.
        AdmobBannerConfig admobConfig = (AdmobBannerConfig) adConfig;
        // SMALL maps to SMART_BANNER with the small width, MEDIUM to LARGE_BANNER with the large
        // width, and LARGE to MEDIUM_RECTANGLE with the medium width. The width dimension matters
        // later because setupText uses it to centre the label and close icon.
        if (admobConfig.getSize() != null)
            switch (admobConfig.getSize()) {
                case SMALL:
                    adSize = AdSize.SMART_BANNER;
                    bannerWidthDimension = R.dimen.an_banner_small_width;
                    break;
                case MEDIUM:
                    adSize = AdSize.LARGE_BANNER;
                    bannerWidthDimension = R.dimen.an_banner_large_width;
                    break;
                case LARGE:
                    adSize = AdSize.MEDIUM_RECTANGLE;
                    bannerWidthDimension = R.dimen.an_banner_medium_width;
                    break;
            }

        mAdView.setAdSize(adSize);

        // save ref for impressions tracking
        adBanner = mAdView;

        // Each callback logs with bannerInfo and then forwards to a base helper or the external
        // listener.
        mAdView.setAdListener(new AdListener() {

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                Log.d(TAG, "Banner-Admob-LEFT APPLICATION ->" + bannerInfo);
                // Leaving the app is tracked with the same click call as onAdClicked.
                trackBannerClick();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Log.d(TAG, "Banner Admob-CLOSED->" + bannerInfo);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Log.e(TAG, "Banner Admob ->" + bannerInfo + " FAILED TO LOAD with reason" + errorCode);

                // notify listener if any
                if (listener != null) {
                    // The listener hears of the failure whatever the log level. trackBannerFailed
                    // records it only when the log level is exactly 5.
                    listener.onAdFailedToLoad();
                }
                trackBannerFailed(String.valueOf(errorCode));
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                Log.d(TAG, "Banner Admob-ADD CLICK->" + bannerInfo);
                trackBannerClick();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                Log.d(TAG, "Banner Admob-IMPRESSION->" + bannerInfo);
                trackBannerImpression();

                // Uses the same hashCode number that bannerInstanceId reports to analytics, or -1
                // when no banner is stored.
                int tag = adBanner != null ? adBanner.hashCode() : -1;
                AdsManager.getInstance().getAdvertisingTag(ApplicationManager.getLastStationId(), adConfig.getId(), false, tag);

            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.d(TAG, "Banner Admob-LOADED->" + bannerInfo);
                // The label and close icon become visible only here, after a successful load.
                // showAdContainer has already made the container itself visible.
                markBannerVisible();

                // notify listener if any
                if (listener != null) {
                    listener.onAdLoaded();
                }

                trackBannerLoad();
            }
        });

        // The request carries the fixed test device and any keywords from the config.
        AdRequest.Builder mBuilder = getAdmobBuilder(adConfig);
        AdRequest ad = mBuilder.build();
        // A thrown exception is logged and swallowed. The view is still added to the container and
        // the banners list below.
        try {
            mAdView.loadAd(ad);
        } catch (Exception e) {
            Log.e(TAG, "Could not load admob banner->" + bannerInfo);
        }

        // add ad to container and tracker
        parentContainer.addView(mAdView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        // A weak reference lets the shared list track the banner without keeping the view alive.
        banners.add(new WeakReference<Object>(mAdView));
    }

    /**
     * Starts the request with one fixed test device id and adds each configured keyword in order.
     * A null or empty keyword list adds none.
     */
    private AdRequest.Builder getAdmobBuilder(AdvertisingConfig adConfig) {

        //test device for ads
        AdRequest.Builder mBuilder = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");

        boolean isAppOnStore = parentContainer.getContext().getResources().getBoolean(R.bool.cfg_is_on_store);
        String androidId = android.provider.Settings.Secure.getString(parentContainer.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        String androidIdHash = Util.md5(androidId).toUpperCase();

        if (adConfig.getKeywords() != null && adConfig.getKeywords().size() > 0) {
            for (String key : adConfig.getKeywords()) {
                mBuilder.addKeyword(key);
            }
        }

        return mBuilder;
    }
}
