package com.fenvitor.playerlibrary.model;

/**
 * A DFP (Google Ad Manager) banner.
 */
public class DFPBannerConfig extends BannerAdConfig {
}
