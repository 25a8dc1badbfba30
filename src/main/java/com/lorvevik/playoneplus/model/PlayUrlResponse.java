package com.lorvevik.playoneplus.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Playable address of a live channel (play_channel_v2).
 */
public class PlayUrlResponse {

    @Expose
    @SerializedName("status")
    public String status;

    @Expose
    @SerializedName("url")
    public String url;
}
