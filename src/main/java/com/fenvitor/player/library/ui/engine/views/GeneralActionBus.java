package com.fenvitor.player.library.ui.engine.views;

import com.fenvitor.player.library.ui.engine.RxBus;

/**
 * Carries actions by name that any screen may carry out, such as "show_player".
 */
public class GeneralActionBus extends RxBus<String> {

    private static final GeneralActionBus instance = new GeneralActionBus();

    public static GeneralActionBus getInstance() {
        return instance;
    }
}
