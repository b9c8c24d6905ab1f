package com.fenvitor.player.library.ui.engine.views.ads;

import com.fenvitor.player.library.ui.engine.RxBus;

/**
 * Carries the user's requests to report an ad.
 */
public class AdReportingBus extends RxBus<AdReportingEvent> {

    private static final AdReportingBus instance = new AdReportingBus();

    public static AdReportingBus getInstance() {
        return instance;
    }
}
