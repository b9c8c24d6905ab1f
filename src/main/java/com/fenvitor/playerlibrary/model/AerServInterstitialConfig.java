package com.fenvitor.playerlibrary.model;

/**
 * An AerServ interstitial shown on its triggers.
 */
public class AerServInterstitialConfig extends TriggeredAdConfig {
}
