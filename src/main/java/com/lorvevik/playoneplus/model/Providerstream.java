/*
 * Gson model of a streaming provider with its id, name and image address, all strings.
 */
package com.lorvevik.playoneplus.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A streaming provider.
 */
public class Providerstream {

    @Expose
    @SerializedName("provider_id")
    private String providerId;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("image_url")
    private String imageUrl;

    /**
     * The getter is spelled getproviderId with a lower-case p, and callers must use that exact
     * name.
     */
    public String getproviderId() {
        return providerId;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
