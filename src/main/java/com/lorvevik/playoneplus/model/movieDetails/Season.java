/*
 * Plain data holder that Gson fills from the JSON keys episodes, seasons_id and seasons_name, with
 * getters and setters, and Serializable so a season can go through Java serialization.
 */
package com.lorvevik.playoneplus.model.movieDetails;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Season implements Serializable {

    /**
     * Stays null when the JSON has no episodes key, so getEpisodes can return null and callers
     * must check it.
     */
    @Expose
    @SerializedName("episodes")
    private List<Episode> episodes = null;

    @Expose
    @SerializedName("seasons_id")
    private String seasonsId;

    @Expose
    @SerializedName("seasons_name")
    private String seasonsName;

    public List<Episode> getEpisodes() {
        return episodes;
    }

    public String getSeasonsId() {
        return seasonsId;
    }

    public String getSeasonsName() {
        return seasonsName;
    }

    public void setEpisodes(List<Episode> episodes) {
        this.episodes = episodes;
    }

    public void setSeasonsId(String seasonsId) {
        this.seasonsId = seasonsId;
    }

    public void setSeasonsName(String seasonsName) {
        this.seasonsName = seasonsName;
    }
}
