/*
 * Gson model of a saga: its id, name and image address, read as strings through getters.
 */
package com.lorvevik.playoneplus.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Saga {

    /**
     * Null when the JSON has no "saga_id".
     */
    @Expose
    @SerializedName("saga_id")
    private String sagaId;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("image_url")
    private String imageUrl;

    public String getSagaId() {
        return sagaId;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
