package com.fenvitor.playerlibrary.model;

/**
 * An AerServ rewarded video.
 */
public class AerServRewardedConfig extends TriggeredAdConfig {
}
