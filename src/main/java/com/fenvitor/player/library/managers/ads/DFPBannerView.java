/*
 * Creates a PublisherAdView banner in the parent container, picks its accepted ad sizes from the
 * banner config, and forwards SDK callbacks to the base class tracking helpers and the optional
 * listener. displayBanner adds the view, sets its sizes and stores it as adBanner. It then
 * attaches the listener and requests an ad last, so every callback finds adBanner already set.
 */
package com.fenvitor.player.library.managers.ads;

import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.playerlibrary.model.AdvertisingConfig;
import com.fenvitor.playerlibrary.model.DFPBannerConfig;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.lang.ref.WeakReference;
import java.util.List;

class DFPBannerView extends AdvertisingBannerView {

	@Override
	public void displayBanner() {
		PublisherAdView dfpBanner = new PublisherAdView(parentContainer.getContext());
		dfpBanner.setAdUnitId(adConfig.getAdUnit());
		// The view is added before sizes are chosen, but sizes are still set before loadAd, which
		// needs them.
		parentContainer.addView(dfpBanner);

		// add properties
		DFPBannerConfig bannerConfig = (DFPBannerConfig) adConfig;
		if (bannerConfig.getSize() != null) {
			// Each size offers one fixed ad size plus SMART_BANNER and records the width dimension
			// for the base class; with no size, the small pair is used and bannerWidthDimension is
			// left unchanged.
			switch (bannerConfig.getSize()) {
				case SMALL:
					dfpBanner.setAdSizes(AdSize.BANNER, AdSize.SMART_BANNER);
					bannerWidthDimension = R.dimen.an_banner_small_width;
					break;
				case MEDIUM:
					dfpBanner.setAdSizes(AdSize.LARGE_BANNER, AdSize.SMART_BANNER);
					bannerWidthDimension = R.dimen.an_banner_large_width;
					break;
				case LARGE:
					dfpBanner.setAdSizes(AdSize.MEDIUM_RECTANGLE, AdSize.SMART_BANNER);
					bannerWidthDimension = R.dimen.an_banner_medium_width;
					break;
			}
		} else {
			dfpBanner.setAdSizes(AdSize.BANNER, AdSize.SMART_BANNER);
		}

		this.adBanner = dfpBanner;

		dfpBanner.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				// A load marks the banner visible and notifies the listener; impressions only
				// track and request the tag.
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
				// The error code is not passed on; the failure is tracked with a null message.
				trackBannerFailed(null);
			}

			@Override
			public void onAdClicked() {
				trackBannerClick();
			}

			@Override
			public void onAdImpression() {
				trackBannerImpression();
				// -1 is reported when adBanner is null.
				int hashCode = -1;
				if (adBanner != null) {
					hashCode = adBanner.hashCode();
				}
				AdsManager.getInstance().getAdvertisingTag(ApplicationManager.getLastStationId(), adConfig.getId(), false, hashCode);
			}
		});

		PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
		// Any exception from loadAd is logged at debug level, and the listener is not told.
		try {
			dfpBanner.loadAd(adRequest);
		} catch (Exception exception) {
			Log.d(TAG, exception.getLocalizedMessage());
		}
	}

	public DFPBannerView(AppCompatActivity activityContext, AdvertisingConfig adConfig, ViewGroup parentContainer, TextView adTrackingText, ImageView adTrackingImage, final AdsManager.AdsListener listener, List<WeakReference<Object>> banners) {
		super(activityContext, adConfig, parentContainer, adTrackingText, adTrackingImage, listener, banners);
	}
}
