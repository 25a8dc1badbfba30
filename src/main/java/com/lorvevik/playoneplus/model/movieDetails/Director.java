/*
 * Maps a director entry from JSON with Gson, matching its fields to the same keys as Cast and
 * CastAndCrew. Being Serializable, an instance can be placed in an Intent or Bundle extra.
 */
package com.lorvevik.playoneplus.model.movieDetails;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Director implements Serializable {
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
     * Gson reads this from the star_type key, whatever the field's capitalisation.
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
     * No this. is needed here: the lower-case parameter differs from the StarType field, so
     * nothing is shadowed.
     */
    public void setStarType(String starType) {
        StarType = starType;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
