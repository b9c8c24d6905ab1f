package com.fenvitor.playerlibrary.model;

/**
 * A banner of one of three sizes.
 */
public class BannerAdConfig extends LayoutAdConfig {

    public enum SizeEnum {
        SMALL, MEDIUM, LARGE
    }

    private SizeEnum size;

    public SizeEnum getSize() {
        return size;
    }
}
