/*
 * Carries everything the player needs for one item in a single Serializable object, so it can be
 * put in an Intent extra. Setters fill it field by field. For an episode, the series id, episode
 * list, seasons and current index let the player move between episodes. Each field type, including
 * Episode and Season, must itself be Serializable for the Intent to carry it.
 */
package com.lorvevik.playoneplus.model;

import com.lorvevik.playoneplus.model.movieDetails.Episode;
import com.lorvevik.playoneplus.model.movieDetails.Season;

import java.io.Serializable;
import java.util.List;

/**
 * What the player is asked to play: a channel, a movie or an episode. It travels in an Intent.
 */
public class PlaybackModel implements Serializable {
    /**
     * The item's numeric id; for an episode, getMovieId may return seriesId instead.
     */
    private long id;
    /**
     * The channel id is text and kept apart from the numeric id.
     */
    private String liveTvId;
    private String title;
    private String description;
    private String category;
    private String videoType;
    private String videoUrl;
    private String cardImageUrl;
    private String bgImageUrl;
    private String isPaid;
    private String epg;
    private String playbackMode;
    private String playStream;
    private String playProtocol;
    private long position;
    private long seriesId;
    private long episodeId;
    /**
     * Nothing ties currentEpisodeIndex to this list, so a caller must keep the index between 0 and
     * size minus one.
     */
    private List<Episode> episodeList;
    private List<Season> seasons;
    /**
     * Defaults to 0, the first episode, until it is set.
     */
    private int currentEpisodeIndex;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * The title's id as text, as the details screen takes it: for an episode, its series' id.
     */
    public String getMovieId() {
        // With category "tvseries", seriesId 42 and id 7 the result is "42". The same item with
        // seriesId 0 gives "7", and a "movie" gives its own id. The comparison is case-sensitive,
        // and a null category falls through to id.
        return String.valueOf("tvseries".equals(category) && seriesId > 0 ? seriesId : id);
    }

    public String getLiveTvId() {
        return liveTvId;
    }

    public void setLiveTvId(String liveTvId) {
        this.liveTvId = liveTvId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getVideoType() {
        return videoType;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getCardImageUrl() {
        return cardImageUrl;
    }

    public void setCardImageUrl(String cardImageUrl) {
        this.cardImageUrl = cardImageUrl;
    }

    public String getBgImageUrl() {
        return bgImageUrl;
    }

    public void setBgImageUrl(String bgImageUrl) {
        this.bgImageUrl = bgImageUrl;
    }

    public String getIsPaid() {
        return isPaid;
    }

    public void setIsPaid(String isPaid) {
        this.isPaid = isPaid;
    }

    public String getEpg() {
        return epg;
    }

    public void setEpg(String epg) {
        this.epg = epg;
    }

    public void setPlaybackMode(String playbackMode) {
        this.playbackMode = playbackMode;
    }

    public String getPlayStream() {
        return playStream;
    }

    public void setPlayStream(String playStream) {
        this.playStream = playStream;
    }

    public String getPlayProtocol() {
        return playProtocol;
    }

    public void setPlayProtocol(String playProtocol) {
        this.playProtocol = playProtocol;
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public long getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(long seriesId) {
        this.seriesId = seriesId;
    }

    public void setEpisodeId(long episodeId) {
        this.episodeId = episodeId;
    }

    public List<Episode> getEpisodeList() {
        return episodeList;
    }

    public void setEpisodeList(List<Episode> episodeList) {
        this.episodeList = episodeList;
    }

    public void setSeasons(List<Season> seasons) {
        this.seasons = seasons;
    }

    public int getCurrentEpisodeIndex() {
        return currentEpisodeIndex;
    }

    public void setCurrentEpisodeIndex(int currentEpisodeIndex) {
        this.currentEpisodeIndex = currentEpisodeIndex;
    }
}
