package com.fenvitor.playerlibrary.model;

/**
 * An ad played inside the stream (audio or video), shown on its triggers.
 */
public class EmbeddedAdConfig extends TriggeredAdConfig {
}
