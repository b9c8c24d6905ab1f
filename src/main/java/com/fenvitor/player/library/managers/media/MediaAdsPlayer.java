package com.fenvitor.player.library.managers.media;

import android.content.Context;

/**
 * The player of audio ads. The library plays none through it yet, so stop() has nothing to end.
 */
public class MediaAdsPlayer {

    public MediaAdsPlayer(Context context) {
    }

    public void stop() {
    }
}
