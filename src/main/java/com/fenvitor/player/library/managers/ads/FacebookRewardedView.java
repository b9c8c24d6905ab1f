/*
 * Wraps one Facebook RewardedVideoAd for a config and reports its events to AdsManager, analytics
 * and the base listener. setupAd creates the ad, starts loading it and attaches an extended
 * listener. isLoaded, load and show then work on that instance, and do nothing useful before it
 * exists. Every tracking call identifies the ad by the hash code of rewardedVideoAd.
 */
package com.fenvitor.player.library.managers.ads;

import android.content.Context;
import android.util.Log;

import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.playerlibrary.model.AdvertisingConfig;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdExtendedListener;

import java.util.Map;

class FacebookRewardedView extends AdvertisingRewardedView {

	private RewardedVideoAd rewardedVideoAd;

	public FacebookRewardedView(Context context, AdvertisingConfig adConfig, Map<String, Object> loadedAdsMap) {
		super(context, adConfig, loadedAdsMap);
	}

	@Override
	public Object getAdView() {
		return rewardedVideoAd;
	}

	@Override
	public void setupAd() {
		Log.d(TAG, "setupFacebookRewardedAd: " + adConfig.getAdUnit());
		// Each call builds a new instance and starts its load, replacing any earlier one held in
		// rewardedVideoAd.
		rewardedVideoAd = new RewardedVideoAd(context, adConfig.getAdUnit());
		rewardedVideoAd.loadAd();
		rewardedVideoAd.setAdListener(new RewardedVideoAdExtendedListener() {
			@Override
			public void onRewardedVideoActivityDestroyed() {
				if (listener != null) {
					listener.onAdClosed();
				}
			}

			@Override
			public void onRewardedVideoCompleted() {
				// Completion is what counts as the reward here: the view goes to analytics and the
				// success to AdsManager.
				AnalyticsManager.getInstance().trackAdView(ApplicationManager.getLastStationId(), adConfig.getAdUnit());
				AdsManager.getInstance().trackAdRewardSuccess(adConfig.getId(), String.valueOf(rewardedVideoAd.hashCode()));

			}

			@Override
			public void onRewardedVideoClosed() {
				AdsManager.getInstance().trackAdDismissed(adConfig.getId(), String.valueOf(rewardedVideoAd.hashCode()));
			}

			@Override
			public void onError(Ad ad, AdError adError) {
				Log.d(TAG, "facebook reward error " + adError.getErrorCode() + ":" + adError.getErrorMessage());
				// Errors are tracked with the SDK message; the listener is not notified.
				AdsManager.getInstance().trackAdRewardFailed(adConfig.getId(), adError.getErrorMessage(), String.valueOf(rewardedVideoAd.hashCode()));
			}

			@Override
			public void onAdLoaded(Ad ad) {
				Log.d(TAG, "facebook reward loaded");
				AdsManager.getInstance().trackAdLoad(adConfig.getId(), String.valueOf(rewardedVideoAd.hashCode()));
			}

			@Override
			public void onAdClicked(Ad ad) {
				AdsManager.getInstance().trackAdClick(adConfig.getId(), String.valueOf(rewardedVideoAd.hashCode()));
			}

			@Override
			public void onLoggingImpression(Ad ad) {
				AdsManager.getInstance().trackAdImpression(adConfig.getId(), String.valueOf(rewardedVideoAd.hashCode()));
				// The impression also requests the advertising tag for the last station, with the
				// same hash code as the ad's identifier.
				AdsManager.getInstance().getAdvertisingTag(ApplicationManager.getLastStationId(), adConfig.getId(), false, rewardedVideoAd.hashCode());
			}

		});
	}

	@Override
	public boolean isLoaded() {
		// Returns false before setupAd; otherwise defers to the SDK's own loaded flag.
		if (rewardedVideoAd != null) {
			Log.d(TAG, "Facebook reward for config:" + adConfig.getId() + "," + adConfig.getAdUnit() + "is loaded:" + rewardedVideoAd.isAdLoaded());
			return rewardedVideoAd.isAdLoaded();
		}
		return false;
	}

	@Override
	public void load() {
		// Reloads the existing instance; no new one is created, so the listener set in setupAd
		// stays in place.
		if (rewardedVideoAd != null) {
			rewardedVideoAd.loadAd();
		}
	}

	@Override
	public boolean isTriggeredByPrompt() {
		return true;
	}

	@Override
	public void show() {
		// Skipped when setupAd has not run.
		if (rewardedVideoAd != null) {
			rewardedVideoAd.show();
		}
	}
}
