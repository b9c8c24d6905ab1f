package com.fenvitor.playerlibrary.model;

/**
 * A track played on a stream. Image is a URL, duration is in seconds.
 */
public class MusicTrack {

    private String id;
    private String name;
    private String artist;
    private String image;
    private Integer duration;
    private String description;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getArtist() {
        return artist;
    }

    public String getImage() {
        return image;
    }

    public Integer getDuration() {
        return duration;
    }

    public String getDescription() {
        return description;
    }
}
