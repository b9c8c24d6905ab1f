package com.fenvitor.playerlibrary.model;

/**
 * A MoPub banner.
 */
public class MopubBannerConfig extends BannerAdConfig {
}
