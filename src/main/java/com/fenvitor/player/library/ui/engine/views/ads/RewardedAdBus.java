package com.fenvitor.player.library.ui.engine.views.ads;

import com.fenvitor.player.library.ui.engine.RxBus;

/**
 * Carries loaded rewarded ads that the user is to be asked to watch.
 */
public class RewardedAdBus extends RxBus<RewardedAdEvent> {

    private static final RewardedAdBus instance = new RewardedAdBus();

    public static RewardedAdBus getInstance() {
        return instance;
    }
}
