package com.fenvitor.playerlibrary.model;

/**
 * A DFP VAST ad played through IMA; its ad unit is the VAST tag URL.
 */
public class DFPVastConfig extends EmbeddedAdConfig {
}
