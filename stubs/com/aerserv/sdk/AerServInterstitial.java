// Stand-in for the AerServ SDK (not served by any registry):
// a full-screen ad, loaded as soon as it is created. On the main looper, a preloading config
// reports VC_READY (virtual-currency placement only) and PRELOAD_READY; show() then reports
// AD_LOADED, AD_IMPRESSION, VC_REWARDED (virtual-currency placement only) and the user's close,
// AD_DISMISSED, 5 s after the impression, as a viewer watches the ad in ASWebviewInterstitialActivity,
// which show() starts from the config's context. Without preload the ad shows as soon as it has
// loaded. An unfilled placement reports AD_FAILED. A shown ad cannot be shown again.
package com.aerserv.sdk;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.aerserv.sdk.view.ASWebviewInterstitialActivity;

import java.math.BigDecimal;

public class AerServInterstitial {
    private final AerServConfig config;
    private final AerServVirtualCurrency virtualCurrency;
    private boolean ready;

    public AerServInterstitial(AerServConfig config) {
        this.config = config;
        this.virtualCurrency = config.isVirtualCurrency()
                ? new AerServVirtualCurrency("reward", BigDecimal.ONE, "", BigDecimal.ZERO) : null;
        post(() -> {
            if (config.isUnfilled()) {
                config.fireNoFill();
                return;
            }
            ready = true;
            if (!config.isPreload()) {
                show();
                return;
            }
            if (virtualCurrency != null) {
                config.fire(AerServEvent.VC_READY, virtualCurrency);
            }
            config.fire(AerServEvent.PRELOAD_READY);
        }, 0);
    }

    public void show() {
        if (!ready) {
            return;
        }
        ready = false;
        config.getContext().startActivity(new Intent(config.getContext(), ASWebviewInterstitialActivity.class));
        post(() -> {
            config.fire(AerServEvent.AD_LOADED);
            config.fire(AerServEvent.AD_IMPRESSION);
        }, 0);
        post(() -> {
            if (virtualCurrency != null) {
                config.fire(AerServEvent.VC_REWARDED, virtualCurrency);
            }
            config.fire(AerServEvent.AD_DISMISSED);
        }, 5000);
    }

    private static void post(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }
}
