package com.fenvitor.playerlibrary.model;

/**
 * A Facebook Audience Network rewarded video.
 */
public class FacebookRewardedConfig extends TriggeredAdConfig {
}
