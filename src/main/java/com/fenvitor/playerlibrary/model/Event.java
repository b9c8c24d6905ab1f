package com.fenvitor.playerlibrary.model;

/**
 * Names the screens that events and ad reports come from.
 */
public class Event {

    public enum ScreenEnum {
        PLAYER, MUSIC_PREVIEW, NEWS
    }
}
