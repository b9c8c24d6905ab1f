// Stand-in for the AerServ SDK (not served by any registry):
// the configuration of one placement: its context, preload flag and event listener. The ads built
// from it report their events to the listener set at the time (on the main looper). A placement id
// that is empty or contains "error" has no fill; one containing "reward" is a virtual-currency
// (rewarded) placement.
package com.aerserv.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;

public class AerServConfig {
    private final Context context;
    private final String placement;
    private boolean preload;
    private AerServEventListener eventListener;

    public AerServConfig(Context context, String placement) {
        this.context = context;
        this.placement = placement;
    }

    public AerServConfig setPreload(boolean preload) {
        this.preload = preload;
        return this;
    }

    public AerServConfig setEventListener(AerServEventListener eventListener) {
        this.eventListener = eventListener;
        return this;
    }

    Context getContext() {
        return context;
    }

    boolean isPreload() {
        return preload;
    }

    boolean isUnfilled() {
        return placement == null || placement.isEmpty() || placement.contains("error");
    }

    boolean isVirtualCurrency() {
        return placement != null && placement.toLowerCase().contains("reward");
    }

    void fire(AerServEvent event, Object... args) {
        AerServEventListener listener = eventListener;
        if (listener != null) {
            listener.onAerServEvent(event, new ArrayList<>(Arrays.asList(args)));
        }
    }

    /** AD_FAILED with the reason at index 0 and the code (HTTP 204, no content) at index 1. */
    void fireNoFill() {
        fire(AerServEvent.AD_FAILED, "No ad available for placement " + placement, 204);
    }
}
