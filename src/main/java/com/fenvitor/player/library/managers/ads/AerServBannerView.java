/*
 * Builds an AerServ banner, attaches it to the parent container, sizes it from the banner config,
 * and sends SDK events to the base class tracking helpers and the optional listener. displayBanner
 * does all of this in one pass. It creates the config and view, adds the view to the container,
 * applies the size and stores the view in adBanner. It then registers the event listener on the
 * config, calls show and records a weak reference in the shared banners list. isAdAlreadyAttached
 * lets callers skip a rebuild when the container already holds a banner for the same ad unit.
 */
package com.fenvitor.player.library.managers.ads;

import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aerserv.sdk.AerServBanner;
import com.aerserv.sdk.AerServConfig;
import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.playerlibrary.model.AdvertisingConfig;
import com.fenvitor.playerlibrary.model.AerServBannerConfig;

import java.lang.ref.WeakReference;
import java.util.List;

class AerServBannerView extends AdvertisingBannerView {

	public AerServBannerView(AppCompatActivity activityContext,AdvertisingConfig adConfig, ViewGroup parentContainer, TextView adTrackingText, ImageView adTrackingImage, final AdsManager.AdsListener listener, List<WeakReference<Object>> banners) {
		super(activityContext, adConfig, parentContainer, adTrackingText, adTrackingImage, listener, banners);
	}
	
	@Override
	public void displayBanner() {
		// The same config object is given the event listener further down, so it is kept in a
		// local; configure takes it when the view is built.
		final AerServConfig config = new AerServConfig(activityContext, this.adConfig.getAdUnit());
		AerServBanner banner = new AerServBannerExtended(activityContext, this.adConfig.getAdUnit()).configure(config);

		// The banner is added at full width and content height; the size block below only changes
		// minimum size, padding or the container's layout params.
		parentContainer.addView(banner, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// add properties
		AerServBannerConfig bannerConfig = (AerServBannerConfig) adConfig;
		if (bannerConfig.getSize() != null) {
			switch (bannerConfig.getSize()) {
				case SMALL:
					Log.d(TAG, "Aersev Setup small banner:" + adConfig.getAdUnit());
					banner.setMinimumWidth(parentContainer.getContext().getResources().getDimensionPixelSize(R.dimen.an_banner_small_width));
					banner.setMinimumHeight(parentContainer.getResources().getDimensionPixelSize(R.dimen.an_banner_small_height));
					DisplayMetrics displaymetrics = new DisplayMetrics();
					activityContext.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
					int widthSize = parentContainer.getContext().getResources().getDimensionPixelSize(bannerWidthDimension);
					// Centers the banner by padding half the leftover screen width on each side.
					// For example, a 1080 px wide display and a 320 px banner width give (1080 -
					// 320) / 2 = 380 px of padding on each side.
					int sidesPadding = (displaymetrics.widthPixels - widthSize) / 2;
					banner.setPadding(sidesPadding, 0, sidesPadding, 0);
					break;
				case LARGE:
					Log.d(TAG, "Aersev Setup large banner:" + adConfig.getAdUnit());
					banner.setMinimumWidth(parentContainer.getContext().getResources().getDimensionPixelSize(R.dimen.an_banner_large_width));
					banner.setMinimumHeight(parentContainer.getContext().getResources().getDimensionPixelSize(R.dimen.an_banner_large_height));
					bannerWidthDimension = R.dimen.an_banner_large_width;
					// LARGE resizes the parent container itself to the large dimensions, which
					// requires the container to already have layout params.
					parentContainer.getLayoutParams().height = parentContainer.getContext().getResources().getDimensionPixelSize(R.dimen.an_banner_large_height);
					parentContainer.getLayoutParams().width = parentContainer.getContext().getResources().getDimensionPixelSize(R.dimen.an_banner_large_width);
					break;
			}
		} else {
			// Without a size, only the small minimum dimensions are applied, with no padding and
			// no container resize.
			banner.setMinimumWidth(parentContainer.getContext().getResources().getDimensionPixelSize(R.dimen.an_banner_small_width));
			banner.setMinimumHeight(parentContainer.getContext().getResources().getDimensionPixelSize(R.dimen.an_banner_small_height));
		}

		// Stored before the listener is registered because the event handler reads adBanner for
		// the hash code used in logs and tag requests.
		this.adBanner = banner;

		Log.d(TAG, "setEventListener");
		config.setEventListener((event, args) -> {
			// SDK events are moved to the UI thread before they touch the listener or tracking.
			activityContext.runOnUiThread(() -> {
				// -1 is passed on when adBanner is null.
				int hashCode = -1;
				if (adBanner != null) {
					hashCode = adBanner.hashCode();
				}

				switch (event) {
					case AD_LOADED:
						Log.d(TAG, "Banner AerServ: " + adConfig.getAdUnit() + "  hashcode:" + hashCode + "  is loaded");
						trackBannerLoad();
						break;
					case AD_IMPRESSION:
						Log.d(TAG, "Banner AerServ: " + adConfig.getAdUnit() + "  hashcode:" + hashCode + "  is ad impression");
						// An impression, not a load, is what marks the banner visible and reports
						// onAdLoaded to the listener; AD_LOADED only tracks the load.
						AdsManager.getInstance().getAdvertisingTag(ApplicationManager.getLastStationId(), adConfig.getId(), false, hashCode);
						markBannerVisible();
						if (listener != null) {
							listener.onAdLoaded();
						}
						trackBannerImpression();
						break;
					case AD_FAILED:
						String message = "";
						// With two or more args, args[0] is read as the reason string and args[1]
						// as the integer code; otherwise only args[0] is turned into text.
						if (args.size() > 1) {
							Integer errorCode = (Integer) args.get(1);
							String reason = (String) args.get(0);
							message = "Ad failed with code=" + errorCode + ", reason=" + reason;
						} else {
							message = "Ad Failed with message: " + args.get(0).toString();
						}
						Log.e(TAG, "Banner AerServ:" + adConfig.getAdUnit() + "  hashcode:" + hashCode + " failed with error:" + message);
						if (listener != null) {
							listener.onAdFailedToLoad();
						}
						trackBannerFailed(message);
						break;
					case AD_CLICKED:
						Log.d(TAG, "Banner AerServ: " + adConfig.getAdUnit() + "  hashcode:" + hashCode + " " + event.toString() + " event fired with args: " + args.toString());
						trackBannerClick();
						break;
					// AD_COMPLETED has no break, so it logs its own line and then the generic
					// default line as well.
					case AD_COMPLETED:
						Log.d(TAG, "Banner AerServ: " + adConfig.getAdUnit() + "  hashcode:" + hashCode + " is completed");
					default:
						Log.d(TAG, "Banner AerServ: " + adConfig.getAdUnit() + "  hashcode:" + hashCode + " " + event.toString() + " event fired with args: " + args.toString());
				}
			});
		});

		banner.show();
		// The weak reference lets the shared banners list refer to the banner without keeping it
		// from garbage collection.
		this.banners.add(new WeakReference<Object>(banner));
	}

	@Override
	protected boolean isAdAlreadyAttached() {
		// True only when the first child is an AerServBannerExtended whose ad unit id equals this
		// config's ad unit; an empty container, another view type or a different unit gives false.
		return parentContainer.getChildCount() > 0 && parentContainer.getChildAt(0) instanceof AerServBannerExtended && ((AerServBannerExtended) parentContainer.getChildAt(0)).getAdUnitId().equals(adConfig.getAdUnit());
	}

}
