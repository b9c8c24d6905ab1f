package com.fenvitor.playerlibrary.model;

/**
 * A DFP banner with Prebid bids attached.
 */
public class PrebidBannerConfig extends BannerAdConfig {
}
