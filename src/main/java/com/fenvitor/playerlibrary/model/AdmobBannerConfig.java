package com.fenvitor.playerlibrary.model;

/**
 * An AdMob banner.
 */
public class AdmobBannerConfig extends BannerAdConfig {
}
