/*
 * Gson model of a related-title card in a details answer, a small subset of the full details keyed
 * the same way. Being Serializable, it can be stored inside MovieSingleDetails when that object is
 * serialized.
 */
package com.lorvevik.playoneplus.model.movieDetails;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RelatedMovie implements Serializable {

    @Expose
    @SerializedName("videos_id")
    private String videosId;

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("type")
    private String type;

    @Expose
    @SerializedName("thumbnail_url")
    private String thumbnailUrl;

    /**
     * Rating is also kept as raw text, and any field missing from the JSON stays null.
     */
    @Expose
    @SerializedName("rating")
    private String rating;

    @Expose
    @SerializedName("idade")
    private String idade;

    public String getVideosId() {
        return videosId;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getRating() {
        return rating;
    }

    public String getIdade() {
        return idade;
    }
}
