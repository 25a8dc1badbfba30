/*
 * Read-only Gson model of a catalogue title. Every field is kept as the server's string, including
 * numbers and flags such as runtime, rating, is_tvseries and is_paid, so any caller that needs a
 * number or a boolean parses it. A key missing from the JSON leaves its field null, and nothing
 * here supplies a default.
 */
package com.lorvevik.playoneplus.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A movie or series card as the catalogue endpoints list it.
 */
public class Movie {

    /**
     * The id is read from the "videos_id" key, not "id".
     */
    @Expose
    @SerializedName("videos_id")
    private String videosId;

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("description")
    private String description;

    @Expose
    @SerializedName("slug")
    private String slug;

    /**
     * Release is free text; no date parsing happens here.
     */
    @Expose
    @SerializedName("release")
    private String release;

    @Expose
    @SerializedName("runtime")
    private String runtime;

    @Expose
    @SerializedName("video_quality")
    private String videoQuality;

    /**
     * The series flag is text rather than a boolean, so its values are whatever the server sends.
     */
    @Expose
    @SerializedName("is_tvseries")
    private String isTvseries;

    /**
     * The paid flag is also text, compared by callers rather than converted here.
     */
    @Expose
    @SerializedName("is_paid")
    private String isPaid;

    /**
     * Two separate image addresses; either one, or both, may be null.
     */
    @Expose
    @SerializedName("thumbnail_url")
    private String thumbnailUrl;

    @Expose
    @SerializedName("poster_url")
    private String posterUrl;

    @Expose
    @SerializedName("rating")
    private String rating;

    /**
     * Kept under the server's key "idade", as a string.
     */
    @Expose
    @SerializedName("idade")
    private String idade;

    /**
     * The guide data arrives as one string and is not split here.
     */
    @Expose
    @SerializedName("epg")
    private String epg;

    @Expose
    @SerializedName("provider")
    private String provider;

    public String getVideosId() {
        return videosId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getSlug() {
        return slug;
    }

    public String getRelease() {
        return release;
    }

    public String getRuntime() {
        return runtime;
    }

    public String getVideoQuality() {
        return videoQuality;
    }

    public String getIsTvseries() {
        return isTvseries;
    }

    public String getIsPaid() {
        return isPaid;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    public String getRating() {
        return rating;
    }

    public String getIdade() {
        return idade;
    }

    public String getEpg() {
        return epg;
    }

    public String getProvider() {
        return provider;
    }
}
