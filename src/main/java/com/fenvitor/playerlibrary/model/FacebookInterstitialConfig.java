package com.fenvitor.playerlibrary.model;

/**
 * A Facebook Audience Network interstitial shown on its triggers.
 */
public class FacebookInterstitialConfig extends TriggeredAdConfig {
}
