/*
 * Gson model of an episode. It is Serializable so PlaybackModel can carry episode lists in an
 * Intent. The parsed keys give its id, name, file type, file address, image and paid flag. Three
 * fields also have setters, so values set later replace what the JSON held.
 */
package com.lorvevik.playoneplus.model.movieDetails;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One episode of a season. Season name, series title and card background are filled in by
 * the app after loading.
 */
public class Episode implements Serializable {

    /**
     * The id is read from "episodes_id" and kept as text.
     */
    @Expose
    @SerializedName("episodes_id")
    private String episodesId;

    @Expose
    @SerializedName("episodes_name")
    private String episodesName;

    @Expose
    @SerializedName("file_type")
    private String fileType;

    /**
     * The address the player loads, read together with fileType.
     */
    @Expose
    @SerializedName("file_url")
    private String fileUrl;

    @Expose
    @SerializedName("image_url")
    private String imageUrl;

    /**
     * The paid flag is a string exactly as sent, not a boolean.
     */
    @Expose
    @SerializedName("is_paid")
    private String isPaid;

    @Expose
    @SerializedName("season_name")
    private String seasonName;

    @Expose
    @SerializedName("tv_series_title")
    private String tvSeriesTitle;

    @Expose
    @SerializedName("card_background_url")
    private String cardBackgroundUrl;

    public String getEpisodesId() {
        return episodesId;
    }

    public String getEpisodesName() {
        return episodesName;
    }

    public String getFileType() {
        return fileType;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getIsPaid() {
        return isPaid;
    }

    public String getSeasonName() {
        return seasonName;
    }

    /**
     * Overwrites any "season_name" value the JSON carried.
     */
    public void setSeasonName(String seasonName) {
        this.seasonName = seasonName;
    }

    public String getTvSeriesTitle() {
        return tvSeriesTitle;
    }

    /**
     * Replaces the parsed "tv_series_title", so the last call decides the title shown.
     */
    public void setTvSeriesTitle(String tvSeriesTitle) {
        this.tvSeriesTitle = tvSeriesTitle;
    }

    public String getCardBackgroundUrl() {
        return cardBackgroundUrl;
    }

    /**
     * Replaces the parsed "card_background_url"; passing null clears it.
     */
    public void setCardBackgroundUrl(String cardBackgroundUrl) {
        this.cardBackgroundUrl = cardBackgroundUrl;
    }
}
