/*
 * Maps one cast entry from JSON through Gson, tying each field to a snake_case key by
 * @SerializedName, with plain getters and setters. Unlike CastAndCrew and Director, it doesn't
 * implement Serializable, so it can't be put in an Intent or Bundle as a Serializable.
 */
package com.lorvevik.playoneplus.model.movieDetails;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Cast {
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("url")
    private String url;
    @Expose
    @SerializedName("star_id")
    private String starId;
    /**
     * The JSON key, not this capitalised field name, decides what Gson reads.
     */
    @Expose
    @SerializedName("star_type")
    private String StarType;
    @Expose
    @SerializedName("image_url")
    private String imageUrl;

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

    public void setStarType(String starType) {
        StarType = starType;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
