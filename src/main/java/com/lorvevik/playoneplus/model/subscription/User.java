/*
 * Gson model of the signed-in account, mapping user_id, name and email, with setters so a user can
 * also be built or changed locally.
 */
package com.lorvevik.playoneplus.model.subscription;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Account the server signs a user into.
 */
public class User {

    /**
     * The id is a string as the server sends it, and it is null when the key is absent.
     */
    @Expose
    @SerializedName("user_id")
    private String userId;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("email")
    private String email;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
