/*
 * Manages one AerServ rewarded ad, held as an AerServ interstitial built from a preload config,
 * tracking its lifecycle through AdsManager and reporting to the base listener. setupAd must run
 * before show or isLoaded mean anything. It builds the config and first instance, subscribes to
 * app visibility and registers one event listener on the config that every later instance shares.
 * Readiness lives in preloadSuccess and failure in adFailed, both written on the UI thread by SDK
 * events and the visibility subscription. Reloading works by replacing rewardedVideoAd with a new
 * instance after a failure, a dismissal or a return to the foreground.
 */
package com.fenvitor.player.library.managers.ads;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.aerserv.sdk.AerServConfig;
import com.aerserv.sdk.AerServInterstitial;
import com.aerserv.sdk.AerServVirtualCurrency;
import com.fenvitor.player.library.managers.AppStateManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.playerlibrary.model.AdvertisingConfig;

import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

class AerServRewardedView extends AdvertisingRewardedView {

	private AerServInterstitial rewardedVideoAd;
	private AerServConfig aerServConfig;
	// track if ad successfully loaded
	private boolean preloadSuccess;

	/**
	 * Set on AD_FAILED and cleared on VC_READY or when the app becomes visible again, which is
	 * also when a new instance is built.
	 */
	private boolean adFailed;
	private AppCompatActivity activityContext;
	private Subscription appStateSubscription;

	public AerServRewardedView(AppCompatActivity activityContext, AdvertisingConfig adConfig, Map<String, Object> loadedAdsMap) {
		// The base class gets a null context; this class keeps the activity itself because the
		// AerServ config and runOnUiThread need it.
		super(null, adConfig, loadedAdsMap);
		this.activityContext = activityContext;
	}

	@Override
	public Object getAdView() {
		return rewardedVideoAd;
	}

	@Override
	@SuppressLint("CheckResult")
	public void setupAd() {
		Log.d(TAG, "setupAerServRewarded:" + adConfig.getAdUnit());
		// With preload on, each new AerServInterstitial made from this config fetches an ad at
		// once; every retry below relies on this.
		aerServConfig = new AerServConfig(activityContext, adConfig.getAdUnit()).setPreload(true);
		rewardedVideoAd = new AerServInterstitial(aerServConfig);
		// Built on the calling thread's looper; it holds the delayed retry so that going to the
		// background can cancel it.
		Handler rewardedHandler = new Handler();
		clean(); // a repeated setup drops the earlier subscription
		// While visible, a recorded failure triggers an immediate new instance; going to the
		// background removes every pending retry on the handler, so nothing reloads while hidden.
		appStateSubscription = AppStateManager.getInstance().getAppVisibleObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(visible -> {
			if (visible) {
				if (adFailed) {
					adFailed = false;
					rewardedVideoAd = new AerServInterstitial(aerServConfig);
				}
			} else {
				rewardedHandler.removeCallbacksAndMessages(null);
			}
		}, throwable -> {
			Log.e(TAG, "Could not observe app state", throwable);
		});
		aerServConfig.setEventListener((event, args) -> {
			activityContext.runOnUiThread(() -> {
				Log.d(TAG, "Rewarded AerServ: " + adConfig.getAdUnit() + " " + event.toString() + " event fired with args: " + args.toString());
				switch (event) {
					case PRELOAD_READY:
						preloadSuccess = true;
						break;
					case AD_IMPRESSION:
						AdsManager.getInstance().trackAdImpression(adConfig.getId(), String.valueOf(rewardedVideoAd.hashCode()));
						AdsManager.getInstance().getAdvertisingTag(ApplicationManager.getLastStationId(), adConfig.getId(), false,
								rewardedVideoAd.hashCode());
						break;
					case AD_LOADED:
						AdsManager.getInstance().trackAdLoad(adConfig.getId(), String.valueOf(rewardedVideoAd.hashCode()));
						break;
					// The listener is told of the failure only when an earlier preload had
					// succeeded; a failure before any preload is only tracked.
					case AD_FAILED:
						//reset prepared add so it will try again
						if (preloadSuccess && listener != null) {
							listener.onAdFailedToLoad();
						}
						adFailed = true;
						AdsManager.getInstance().trackAdRewardFailed(adConfig.getId(), args.toString(), String.valueOf(rewardedVideoAd.hashCode()));
						// Retries after 60000 ms (one minute) by building a new instance; the
						// visibility subscription may rebuild sooner or cancel this.
						rewardedHandler.postDelayed(() -> {
							rewardedVideoAd = new AerServInterstitial(aerServConfig);
						}, 60000);
						break;
					case AD_DISMISSED:
						// Cleared so isLoaded reports false until the replacement instance fires
						// PRELOAD_READY.
						preloadSuccess = false;
						AdsManager.getInstance().trackAdDismissed(adConfig.getId(), String.valueOf(rewardedVideoAd.hashCode()));
						//reset prepared add so it will try again
						rewardedVideoAd = new AerServInterstitial(aerServConfig);
						if (listener != null) {
							listener.onAdClosed();
						}
						break;
					case VC_READY:
						if (args.get(0) != null && args.get(0) instanceof AerServVirtualCurrency) {
							AerServVirtualCurrency vc = (AerServVirtualCurrency) args.get(0);
							String debugMessage = "Virtual Currency PLC has loaded:\n PLC_ID=" + adConfig.getAdUnit() + "\n name=" + vc.getName() + "\n amount=" + vc.getAmount().toString() + "\n buyerName=" + vc.getBuyerName() + "\n buyerPrice=" + vc.getBuyerPrice();
							Log.d(TAG, "Rewarded AerServVirtualCurrency :" + debugMessage);

						}
						// A ready virtual currency counts as recovery, so a later return to the
						// foreground does not rebuild the instance.
						adFailed = false;
						break;
					case VC_REWARDED:
						if (args.get(0) != null && args.get(0) instanceof AerServVirtualCurrency) {
							AerServVirtualCurrency vc = (AerServVirtualCurrency) args.get(0);
							String debugMessage = "Virtual Currency PLC has rewarded:\n PLC_ID=" + adConfig.getAdUnit() + "\n name=" + vc.getName() + "\n amount=" + vc.getAmount().toString() + "\n buyerName=" + vc.getBuyerName() + "\n buyerPrice=" + vc.getBuyerPrice();
							Log.d(TAG, "Rewarded AerServVirtualCurrency :" + debugMessage);
						}
						// Only VC_REWARDED reports the reward: analytics view, reward tracking,
						// then onAdRewarded on the listener.
						AnalyticsManager.getInstance().trackAdView(ApplicationManager.getLastStationId(), this.adConfig.getAdUnit());
						AdsManager.getInstance().trackAdRewardSuccess(adConfig.getId(), String.valueOf(rewardedVideoAd.hashCode()));
						if (listener != null) {
							listener.onAdRewarded();
						}
						break;
				}
			});
		});

	}

	@Override
	public void clean() {
		// Does nothing before setupAd has subscribed.
		if (appStateSubscription != null) {
			appStateSubscription.unsubscribe();
		}
	}

	@Override
	public boolean isLoaded() {
		// True from PRELOAD_READY until AD_DISMISSED.
		return preloadSuccess;
	}

	@Override
	public void load() {
		// not implemented for aerserv, creating a new AerServInterstitial with the preload config loads the ad automatically
	}

	@Override
	public boolean isTriggeredByPrompt() {
		return true;
	}

	@Override
	public void show() {
		if (rewardedVideoAd != null) {
			// Does nothing before setupAd has built an instance.
			rewardedVideoAd.show();
		}
	}
}
