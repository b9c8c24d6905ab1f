package com.fenvitor.playerlibrary.model;

/**
 * A DFP (Google Ad Manager) interstitial shown on its triggers.
 */
public class DFPInterstitialConfig extends TriggeredAdConfig {
}
