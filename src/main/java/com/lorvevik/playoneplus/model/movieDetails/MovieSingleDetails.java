/*
 * Gson model of one movie or series' full details, read from the server's answer and then handed
 * out only through its getters. Each field maps its JSON key through @SerializedName, and @Expose
 * matters only to a Gson built to require it. The nested season, videos and related_movie lists
 * come in as their own model types. Because the class is Serializable, a parsed object can travel
 * as a whole, for example in an Intent extra, provided its nested types can too.
 */
package com.lorvevik.playoneplus.model.movieDetails;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lorvevik.playoneplus.model.Video;

import java.io.Serializable;
import java.util.List;

/**
 * Details of one movie or series (single_details).
 */
public class MovieSingleDetails implements Serializable {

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
    @SerializedName("type")
    private String type;

    @Expose
    @SerializedName("thumbnail_url")
    private String thumbnailUrl;

    /**
     * Kept as the server's raw string, so callers compare text rather than a boolean, and an
     * absent key leaves it null.
     */
    @Expose
    @SerializedName("is_paid")
    private String isPaid;

    /**
     * Like videos and relatedMovie, this list stays null rather than empty when the key is
     * missing, so check it before iterating.
     */
    @Expose
    @SerializedName("season")
    private List<Season> season;

    @Expose
    @SerializedName("videos")
    private List<Video> videos;

    @Expose
    @SerializedName("poster_url")
    private String posterUrl;

    @Expose
    @SerializedName("release")
    private String release;

    /**
     * Release, runtime and rating arrive as strings, so any numeric use needs parsing by the
     * caller and must survive a null or non-numeric value.
     */
    @Expose
    @SerializedName("runtime")
    private String runtime;

    @Expose
    @SerializedName("rating")
    private String rating;

    @Expose
    @SerializedName("idade")
    private String idade;

    @Expose
    @SerializedName("video_quality")
    private String videoQuality;

    @Expose
    @SerializedName("related_movie")
    private List<RelatedMovie> relatedMovie;

    public String getVideosId() {
        return videosId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getType() {
        return type;
    }

    /**
     * The only setter in the class, so type is the one field a caller can overwrite after parsing.
     */
    public void setType(String type) {
        this.type = type;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getIsPaid() {
        return isPaid;
    }

    public List<Season> getSeason() {
        return season;
    }

    public List<Video> getVideos() {
        return videos;
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    public String getRelease() {
        return release;
    }

    public String getRuntime() {
        return runtime;
    }

    public String getRating() {
        return rating;
    }

    public String getIdade() {
        return idade;
    }

    public String getVideoQuality() {
        return videoQuality;
    }

    public List<RelatedMovie> getRelatedMovie() {
        return relatedMovie;
    }
}
