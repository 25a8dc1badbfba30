package com.lorvevik.playoneplus.model.movieDetails;

import java.io.Serializable;

import unnamed.Exposed;
import unnamed.RemoteName;

/**
 * No serialVersionUID is declared; any field change alters the computed one, and older serialized
 * objects then fail with InvalidClassException.
 */
public class Director implements Serializable {
    @Exposed
    @RemoteName("name")
    private String name;
    @Exposed
    @RemoteName("url")
    private String url;
    @Exposed
    @RemoteName("star_id")
    private String starId;
    @Exposed
    @RemoteName("image_url")
    private String imageUrl;
    @Exposed
    @RemoteName("star_type")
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
     * Works only because the parameter differs in case from field StarType; matching names would
     * leave the field unchanged.
     */
    public void setStarType(String starType) {
        StarType = starType;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
