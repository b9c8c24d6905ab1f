package com.fenvitor.player.library.managers.news;

/**
 * A news source: its id, its type and the URL of its feed.
 */
public class Source {

    public enum TypeEnum { RSS }

    private final String id;
    private final TypeEnum type;
    private final String url;

    public Source(String id, TypeEnum type, String url) {
        this.id = id;
        this.type = type;
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public TypeEnum getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return type + " " + id;
    }
}
