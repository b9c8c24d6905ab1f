package com.fenvitor.player.library.ui.engine.views.station;

import com.fenvitor.player.library.ui.engine.RxBus;

/**
 * Carries the position of the station tab that became current.
 */
public class TabChangedBus extends RxBus<Integer> {

    private static final TabChangedBus instance = new TabChangedBus();

    public static TabChangedBus getInstance() {
        return instance;
    }
}
