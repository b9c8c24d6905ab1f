package com.fenvitor.playerlibrary.model;

/**
 * An ad shown at a place in a layout.
 */
public class LayoutAdConfig extends AdvertisingConfig {

    public enum PlacementEnum {
        PLAYER
    }

    private PlacementEnum placement;

    public PlacementEnum getPlacement() {
        return placement;
    }
}
