/*
 * Plain value for one search card. Its constructor takes eleven strings, and release and provider
 * are given afterwards through setters, so both stay null until set. Eleven of the fields are
 * final, so a card's identity and addresses cannot change once it is built.
 */
package com.lorvevik.playoneplus.model;

/**
 * One search result card: a movie, a series or a channel ("movie", "tvseries", "tv").
 */
public class SearchContent {
    private final String id;
    private final String title;
    private final String description;
    private final String idade;
    private final String rating;
    /**
     * The type tells a movie, a series and a channel card apart.
     */
    private final String type;
    private final String streamUrl;
    private final String streamFrom;
    private final String thumbnailUrl;
    private final String posterUrl;
    private final String epg;
    /**
     * Release is not final because it is filled in after construction; it is null until setRelease
     * runs.
     */
    private String release;
    private String provider;

    /**
     * The arguments are all strings and positional, so swapping two of them, such as thumbnailUrl
     * and posterUrl, still compiles but mislabels the card. The order is id, title, description,
     * idade, rating, type, streamUrl, streamFrom, thumbnailUrl, posterUrl, epg.
     */
    public SearchContent(String id, String title, String description, String idade, String rating, String type,
                         String streamUrl, String streamFrom, String thumbnailUrl, String posterUrl, String epg) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.idade = idade;
        this.rating = rating;
        this.type = type;
        this.streamUrl = streamUrl;
        this.streamFrom = streamFrom;
        this.thumbnailUrl = thumbnailUrl;
        this.posterUrl = posterUrl;
        this.epg = epg;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getRating() {
        return rating;
    }

    public String getType() {
        return type;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public String getStreamFrom() {
        return streamFrom;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    public String getEpg() {
        return epg;
    }

    public String getRelease() {
        return release;
    }

    public void setRelease(String release) {
        this.release = release;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }
}
