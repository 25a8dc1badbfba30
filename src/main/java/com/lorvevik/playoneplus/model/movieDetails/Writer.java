/*
 * Gson-mapped record of one credited person, read from the keys star_id, star_type, name,
 * image_url and url, with plain getters and setters and Serializable for Java serialization.
 */
package com.lorvevik.playoneplus.model.movieDetails;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Writer implements Serializable{

    /**
     * Ids are kept as strings exactly as the JSON gives them; nothing here parses them to numbers.
     */
    @Expose
    @SerializedName("star_id")
    private String starId;
    /**
     * The field name starts with a capital letter, but SerializedName fixes the JSON key, so
     * star_type still maps onto it.
     */
    @Expose
    @SerializedName("star_type")
    private String StarType;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("image_url")
    private String imageUrl;
    @Expose
    @SerializedName("url")
    private String url;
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
     * No this qualifier is needed because the capitalised field name differs from the parameter
     * name.
     */
    public void setStarType(String starType) {
        StarType = starType;
    }
    public void setUrl(String url) {
        this.url = url;
    }
}
