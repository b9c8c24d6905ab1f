package com.fenvitor.playerlibrary.model;

/**
 * A MoPub interstitial shown on its triggers.
 */
public class MopubInterstitialConfig extends TriggeredAdConfig {
}
