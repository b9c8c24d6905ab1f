package com.fenvitor.playerlibrary.model;

/**
 * A MoPub native ad placed in a layout.
 */
public class MopubNativeConfig extends LayoutAdConfig {
}
