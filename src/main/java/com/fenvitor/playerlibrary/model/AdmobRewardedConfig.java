package com.fenvitor.playerlibrary.model;

/**
 * An AdMob rewarded video.
 */
public class AdmobRewardedConfig extends TriggeredAdConfig {
}
