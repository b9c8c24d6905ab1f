package com.fenvitor.playerlibrary.model;

/**
 * The channel a stream belongs to.
 */
public class Channel {

    private String id;

    public String getId() {
        return id;
    }
}
