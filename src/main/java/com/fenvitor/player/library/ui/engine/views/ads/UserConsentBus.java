package com.fenvitor.player.library.ui.engine.views.ads;

import com.fenvitor.player.library.ui.engine.RxBus;

/**
 * Carries the user's answers to the ad networks' consent questions.
 */
public class UserConsentBus extends RxBus<UserConsentEvent> {

    private static final UserConsentBus instance = new UserConsentBus();

    public static UserConsentBus getInstance() {
        return instance;
    }
}
