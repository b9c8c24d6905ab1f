package com.fenvitor.player.library.managers.ads;

import android.content.Context;

import com.aerserv.sdk.AerServBanner;

/**
 * An AerServ banner that knows its ad unit, so banners can be found by it.
 */
class AerServBannerExtended extends AerServBanner {

    private final String adUnitId;

    AerServBannerExtended(Context context, String adUnitId) {
        super(context);
        this.adUnitId = adUnitId;
    }

    String getAdUnitId() {
        return adUnitId;
    }
}
