/*
 * Holds one article's title, link, date, image, description and source in final fields. compareTo
 * orders by date in reverse, so sorting a list puts the newest article first.
 */
package com.fenvitor.player.library.managers.news;

import java.util.Date;

/**
 * A news article of a source. Articles sort newest first.
 */
public class Article implements Comparable<Article> {

    private final String title;
    private final String link;
    private final Date date;
    private final String image;
    private final String description;
    private final Source source;

    public Article(String title, String link, Date date, String image, String description, Source source) {
        this.title = title;
        this.link = link;
        this.date = date;
        this.image = image;
        this.description = description;
        this.source = source;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public Date getDate() {
        return date;
    }

    public String getImage() {
        return image;
    }

    public String getDescription() {
        return description;
    }

    public Source getSource() {
        return source;
    }

    @Override
    public int compareTo(Article other) {
        // The operands are swapped: with a newer than b, a.compareTo(b) is
        // b.date.compareTo(a.date), which is negative, so a comes first. Both dates must be
        // non-null.
        return other.date.compareTo(date);
    }
}
