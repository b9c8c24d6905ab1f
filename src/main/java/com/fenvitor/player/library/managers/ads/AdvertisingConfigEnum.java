package com.fenvitor.player.library.managers.ads;

/**
 * The banner configs, named as their classes, that AdvertisingBannerView can build a view for.
 */
enum AdvertisingConfigEnum {
    AdmobBannerConfig, DFPBannerConfig, FacebookBannerConfig, AerServBannerConfig, PrebidBannerConfig, MopubBannerConfig
}
