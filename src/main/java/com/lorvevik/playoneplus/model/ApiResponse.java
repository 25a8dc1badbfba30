/*
 * Read-only Gson model of the account answer: fields are filled from the JSON keys named in
 * @SerializedName and are read through getters only.
 */
package com.lorvevik.playoneplus.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Plain status/message answer of the account endpoints.
 */
public class ApiResponse {

    /**
     * If the "status" key is missing, the field keeps Java's default of false.
     */
    @Expose
    @SerializedName("status")
    private boolean status;

    @Expose
    @SerializedName("message")
    private String message;

    @Expose
    @SerializedName("user_id")
    private String userId;

    @Expose
    @SerializedName("user_email")
    private String userEmail;

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserEmail() {
        return userEmail;
    }
}
