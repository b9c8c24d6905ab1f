package com.fenvitor.playerlibrary.model;

/**
 * An AdMob interstitial shown on its triggers.
 */
public class AdmobInterstitialConfig extends TriggeredAdConfig {
}
