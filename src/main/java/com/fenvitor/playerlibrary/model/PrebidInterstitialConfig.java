package com.fenvitor.playerlibrary.model;

/**
 * A DFP interstitial with Prebid bids attached, shown on its triggers.
 */
public class PrebidInterstitialConfig extends TriggeredAdConfig {
}
