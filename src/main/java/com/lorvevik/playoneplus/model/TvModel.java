/*
 * Read-only Gson model of a channel as search returns it. Every field is a string taken from the
 * JSON key in @SerializedName, and any missing key leaves its field null.
 */
package com.lorvevik.playoneplus.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A live channel in search results.
 */
public class TvModel {

    /**
     * The channel id is text, whereas PlaybackModel keeps a numeric id beside its own text channel
     * id.
     */
    @Expose
    @SerializedName("live_tv_id")
    private String liveTvId;

    @Expose
    @SerializedName("tv_name")
    private String tvName;

    @Expose
    @SerializedName("description")
    private String description;

    @Expose
    @SerializedName("slug")
    private String slug;

    /**
     * stream_from and stream_url come from separate keys, so the kind of source and the address
     * are read apart.
     */
    @Expose
    @SerializedName("stream_from")
    private String streamFrom;

    @Expose
    @SerializedName("stream_url")
    private String streamUrl;

    @Expose
    @SerializedName("poster_url")
    private String posterUrl;

    @Expose
    @SerializedName("epg")
    private String epg;

    /**
     * A text flag taken as sent from the "porn" key and not parsed here.
     */
    @Expose
    @SerializedName("porn")
    private String porn;

    public String getLiveTvId() {
        return liveTvId;
    }

    public String getTvName() {
        return tvName;
    }

    public String getDescription() {
        return description;
    }

    public String getSlug() {
        return slug;
    }

    public String getStreamFrom() {
        return streamFrom;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    public String getEpg() {
        return epg;
    }

    public String getPorn() {
        return porn;
    }
}
