/*
 * Shows a Facebook Audience Network banner in the parent container, mapping the configured size to
 * a Facebook AdSize and a width dimension for the base class. The AdView takes its size in the
 * constructor, so the size is decided first. The view is then stored as adBanner, given its
 * listener, added to the container and only then asked to load. Callbacks feed the base class
 * tracking helpers, the optional listener and an AdsManager tag request.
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
import com.fenvitor.playerlibrary.model.FacebookBannerConfig;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.lang.ref.WeakReference;
import java.util.List;

class FacebookBannerView extends AdvertisingBannerView {
	@Override
	public void displayBanner() {
		AdView adView;
		AdSize bannerSize;
		FacebookBannerConfig bannerConfig = (FacebookBannerConfig) adConfig;

		//check size
		if (bannerConfig.getSize() != null) {
			// SMALL, MEDIUM and LARGE map to the 50 height, the 90 height and the 250 rectangle.
			// Any other size, or no size, falls back to the 50 height and leaves
			// bannerWidthDimension unchanged.
			switch (bannerConfig.getSize()) {
				case SMALL:
					bannerSize = AdSize.BANNER_HEIGHT_50;
					bannerWidthDimension = R.dimen.an_banner_small_width;
					break;
				case MEDIUM:
					bannerSize = AdSize.BANNER_HEIGHT_90;
					bannerWidthDimension = R.dimen.an_banner_medium_width;
					break;
				case LARGE:
					bannerSize = AdSize.RECTANGLE_HEIGHT_250;
					bannerWidthDimension = R.dimen.an_banner_large_width;
					break;
				default:
					bannerSize = AdSize.BANNER_HEIGHT_50;
			}
		} else {
			bannerSize = AdSize.BANNER_HEIGHT_50;
		}

		// create view based on size
		adView = new AdView(parentContainer.getContext(), adConfig.getAdUnit(), bannerSize);
		// Set before the listener so the impression callback can read its hash code.
		this.adBanner = adView;

		// provide listener
		adView.setAdListener(new AdListener() {
			@Override
			public void onError(Ad ad, AdError error) {
				// Ad error callback
				Log.d(TAG, "failed to load " + adConfig.getClass().getSimpleName() + " : " + adConfig.getAdUnit() + "code " + error.getErrorCode() + " " + error.getErrorMessage());
				if (listener != null) {
					listener.onAdFailedToLoad();
				}
				// The SDK error message is passed to failure tracking.
				trackBannerFailed(error.getErrorMessage());
			}

			@Override
			public void onAdLoaded(Ad ad) {
				// Ad loaded callback
				markBannerVisible();
				// Visibility and listener notification happen on load; the impression callback
				// only tracks and requests the tag.
				if (listener != null) {
					listener.onAdLoaded();
				}
				trackBannerLoad();

			}

			@Override
			public void onAdClicked(Ad ad) {
				trackBannerClick();
			}

			@Override
			public void onLoggingImpression(Ad ad) {
				// Ad impression logged callback
				trackBannerImpression();
				// -1 is sent when adBanner is null.
				int hashCode = -1;
				if (adBanner != null) {
					hashCode = adBanner.hashCode();
				}
				AdsManager.getInstance().getAdvertisingTag(ApplicationManager.getLastStationId(), adConfig.getId(), false, hashCode);
			}
		});

		// add the view to parent
		parentContainer.addView(adView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		// Loading starts only after the listener is attached and the view is in the container.
		adView.loadAd();
	}

	public FacebookBannerView(AppCompatActivity activityContext, AdvertisingConfig adConfig, ViewGroup parentContainer, TextView adTrackingText, ImageView adTrackingImage, final AdsManager.AdsListener listener, List<WeakReference<Object>> banners) {
		super(activityContext, adConfig, parentContainer, adTrackingText, adTrackingImage, listener, banners);
	}

}
