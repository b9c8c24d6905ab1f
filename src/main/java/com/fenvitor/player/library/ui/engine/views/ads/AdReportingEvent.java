package com.fenvitor.player.library.ui.engine.views.ads;

import com.fenvitor.playerlibrary.model.Event;

/**
 * A request to report the ad of a config (null when none is known), made on a screen.
 */
public class AdReportingEvent {

    private final String configId;
    private final Event.ScreenEnum screen;

    public AdReportingEvent(String configId, Event.ScreenEnum screen) {
        this.configId = configId;
        this.screen = screen;
    }

    public String getConfigId() {
        return configId;
    }

    public Event.ScreenEnum getScreen() {
        return screen;
    }
}
