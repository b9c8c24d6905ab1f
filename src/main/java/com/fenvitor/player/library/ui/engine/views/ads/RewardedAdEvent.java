package com.fenvitor.player.library.ui.engine.views.ads;

import com.fenvitor.player.library.managers.ads.AdvertisingRewardedView;
import com.fenvitor.playerlibrary.model.Stream;

/**
 * A loaded rewarded ad and the restricted stream (may be null) it unlocks.
 */
public class RewardedAdEvent {

    private final AdvertisingRewardedView rewardedView;
    private final Stream stream;

    public RewardedAdEvent(AdvertisingRewardedView rewardedView, Stream stream) {
        this.rewardedView = rewardedView;
        this.stream = stream;
    }

    public AdvertisingRewardedView getRewardedView() {
        return rewardedView;
    }

    public Stream getStream() {
        return stream;
    }
}
