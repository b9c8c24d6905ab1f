package com.fenvitor.playerlibrary.model;

import java.util.List;

/**
 * A radio station and its streams. Logo and poster are image URLs.
 */
public class Station {

    private String id;
    private String name;
    private String logo;
    private String poster;
    private List<Stream> streams;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public String getPoster() {
        return poster;
    }

    public List<Stream> getStreams() {
        return streams;
    }
}
