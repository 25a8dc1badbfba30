/*
 * Gson model of one home row: its id, title, type and list of VideoContent cards. It is
 * Serializable so it can be put in an Intent or Bundle.
 */
package com.lorvevik.playoneplus.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One row of the home screen: its type ("slider", "tv", "movie", "tvseries"...), title and cards.
 */
public class HomeContent implements Serializable {

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("type")
    private String type;

    /**
     * The list is null when the JSON has no "content" key. Java serialization of a non-empty list
     * also needs each VideoContent to be Serializable.
     */
    @Expose
    @SerializedName("content")
    private List<VideoContent> content;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public List<VideoContent> getContent() {
        return content;
    }
}
