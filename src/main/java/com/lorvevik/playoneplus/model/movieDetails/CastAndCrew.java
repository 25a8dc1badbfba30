/*
 * Maps one person from movie-detail JSON through Gson, using the same keys and accessors as Cast
 * and Director. It implements Serializable, so an instance can travel in a Bundle or Intent extra.
 */
package com.lorvevik.playoneplus.model.movieDetails;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CastAndCrew implements Serializable {
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("url")
    private String url;
    @Expose
    @SerializedName("star_id")
    private String starId;
    @Expose
    @SerializedName("image_url")
    private String imageUrl;
    /**
     * The capitalised field name doesn't matter to Gson, which reads the star_type key.
     */
    @Expose
    @SerializedName("star_type")
    private String StarType;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public String getStarId() {
        return starId;
    }

    public String getStarType() {
        return StarType;
    }

    public String getUrl() {
        return url;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStarId(String starId) {
        this.starId = starId;
    }

    /**
     * Assigns without this. because the parameter's lower-case name doesn't shadow the StarType
     * field.
     */
    public void setStarType(String starType) {
        StarType = starType;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
