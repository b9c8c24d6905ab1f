package com.fenvitor.player.library.billing;

import android.support.annotation.VisibleForTesting;

/**
 * Knows whether the account paid for no ads; this library sells nothing, so it is never ads-free.
 */
public class PlayBillingManager {

    private static final PlayBillingManager instance = new PlayBillingManager();

    private boolean adsFree = false;

    public static PlayBillingManager getInstance() {
        return instance;
    }

    public boolean isAdsFree() {
        return adsFree;
    }

    /** Only tests make an account ads-free. */
    @VisibleForTesting
    public void setAdsFree(boolean adsFree) {
        this.adsFree = adsFree;
    }
}
