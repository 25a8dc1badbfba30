package com.lorvevik.playoneplus.model.movieDetails;

import java.io.Serializable;
import java.util.List;

import unnamed.f00;
import unnamed.sx1;

/**
 * One season: its id, name and episodes, each stored exactly as set, with no checks.
 */
public class Season implements Serializable {

    /**
     * Stays null until set, so getEpisodes can return null rather than an empty list.
     */
    @f00
    @sx1("episodes")
    private List<Episode> episodes = null;

    @f00
    @sx1("seasons_id")
    private String seasonsId;

    @f00
    @sx1("seasons_name")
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
