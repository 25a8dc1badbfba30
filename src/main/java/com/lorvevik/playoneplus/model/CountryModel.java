/*
 * Gson model of a country: its id, name, description, slug and image address, all read as strings
 * from the keys in @SerializedName and offered through getters only.
 */
package com.lorvevik.playoneplus.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CountryModel {

    /**
     * The id stays text as the JSON gives it, and is null when "country_id" is absent.
     */
    @Expose
    @SerializedName("country_id")
    private String countryId;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("description")
    private String description;

    @Expose
    @SerializedName("slug")
    private String slug;

    @Expose
    @SerializedName("image_url")
    private String imageUrl;

    public String getCountryId() {
        return countryId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getSlug() {
        return slug;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
