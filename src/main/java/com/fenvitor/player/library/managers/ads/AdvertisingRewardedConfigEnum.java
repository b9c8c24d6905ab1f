package com.fenvitor.player.library.managers.ads;

/**
 * The rewarded configs, named as their classes, that AdvertisingRewardedView can build a view for.
 */
enum AdvertisingRewardedConfigEnum {
    AdmobRewardedConfig, FacebookRewardedConfig, AerServRewardedConfig
}
