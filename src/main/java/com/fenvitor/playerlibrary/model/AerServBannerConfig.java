package com.fenvitor.playerlibrary.model;

/**
 * An AerServ banner.
 */
public class AerServBannerConfig extends BannerAdConfig {
}
