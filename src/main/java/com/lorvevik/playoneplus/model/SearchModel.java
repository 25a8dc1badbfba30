/*
 * Gson model of a search reply, split by JSON key into four lists. A list is null when its key is
 * missing, so each must be checked before use.
 */
package com.lorvevik.playoneplus.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Search results by kind; a search of type "star" fills stars with the actor's titles.
 */
public class SearchModel {

    @Expose
    @SerializedName("movie")
    private List<Movie> movie;

    @Expose
    @SerializedName("tvseries")
    private List<Movie> tvseries;

    /**
     * Channels are parsed as TvModel, while the other three lists share Movie.
     */
    @Expose
    @SerializedName("tv_channels")
    private List<TvModel> tvChannels;

    @Expose
    @SerializedName("stars")
    private List<Movie> stars;

    public List<Movie> getMovie() {
        return movie;
    }

    public List<Movie> getTvseries() {
        return tvseries;
    }

    public List<TvModel> getTvChannels() {
        return tvChannels;
    }

    public List<Movie> getStars() {
        return stars;
    }
}
