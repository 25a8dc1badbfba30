/*
 * Gson wrapper whose "data" array is parsed into VideoContent cards; it is null if the key is
 * absent.
 */
package com.lorvevik.playoneplus.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SportsEventsResponse {

    @Expose
    @SerializedName("data")
    private List<VideoContent> data;

    public List<VideoContent> getData() {
        return data;
    }
}
