/*
 * Gson model of a genre: its id, name and image address as strings, read through getters.
 */
package com.lorvevik.playoneplus.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Genre {

    /**
     * The id stays a string and is null when the JSON lacks "genre_id".
     */
    @Expose
    @SerializedName("genre_id")
    private String genreId;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("image_url")
    private String imageUrl;

    public String getGenreId() {
        return genreId;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
