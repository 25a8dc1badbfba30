/*
 * Gson model holding a text status and a message, read only through getters.
 */
package com.lorvevik.playoneplus.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of the Minha Lista / favourite channel endpoints.
 */
public class FavoriteModel {

    /**
     * Status is text here, unlike the boolean status of ApiResponse.
     */
    @Expose
    @SerializedName("status")
    private String status;

    @Expose
    @SerializedName("message")
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
