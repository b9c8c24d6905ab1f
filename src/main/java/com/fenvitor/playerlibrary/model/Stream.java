/*
 * Holds one stream's id, name, URL, type and channel behind getters only; no code here sets the
 * fields, so each stays null until it is filled from outside.
 */
package com.fenvitor.playerlibrary.model;

/**
 * A playable stream of a station's channel.
 */
public class Stream {

    public enum TypeEnum {
        LIVE, YOUTUBE
    }

    private String id;
    private String name;
    private String url;
    private TypeEnum type;
    private Channel channel;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public TypeEnum getType() {
        return type;
    }

    public Channel getChannel() {
        return channel;
    }
}
