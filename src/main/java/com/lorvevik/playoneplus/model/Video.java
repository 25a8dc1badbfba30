/*
 * Gson model of one file of a movie: its type and address as strings. It is Serializable so it can
 * travel inside Intents or Bundles.
 */
package com.lorvevik.playoneplus.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One playable file of a movie.
 */
public class Video implements Serializable {

    @Expose
    @SerializedName("file_type")
    private String fileType;

    @Expose
    @SerializedName("file_url")
    private String fileUrl;

    public String getFileType() {
        return fileType;
    }

    public String getFileUrl() {
        return fileUrl;
    }
}
