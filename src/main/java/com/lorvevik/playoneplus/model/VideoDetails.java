/*
 * A plain holder for one video or episode as the player and detail screens see it. The constructor
 * fills every field except the episode list. The getters and setters read and write single fields
 * with no checks. The record has no Gson annotations and does not implement Serializable, so it is
 * built directly in code rather than parsed from JSON.
 */
package com.lorvevik.playoneplus.model;

import com.lorvevik.playoneplus.model.movieDetails.Episode;

import java.util.List;

public class VideoDetails {
    private String videoId;
    private String serieId;
    private String episodeId;
    private String title;
    private String thumbnailUrl;
    /**
     * Unlike the other fields this name is capitalized. Its setter assigns it without "this."
     * because the parameter is named cardImageUrl, so the two names do not clash.
     */
    private String CardImageUrl;
    private String description;
    private String category;
    private String videoType;
    /**
     * Position in the stream for resuming playback. Its unit is whatever the caller passes in;
     * this class neither converts nor checks it.
     */
    private long position; // Position for resuming playback
    private String videoUrl; // Video stream URL
    private long totalDuration;
    /**
     * Not a constructor parameter, and it has no accessor among the shown members.
     */
    private List<Episode> episodes; // List of episodes for TV series

    /**
     * Arguments are positional and most of them are Strings, so swapping two of them (for example
     * serieId and episodeId) compiles without error. Check the order at each call site.
     */
    public VideoDetails(String videoId, String serieId,String episodeId, String title,
                    String thumbnailUrl, String CardImageUrl,String description, String category, String videoType
                    ,long position, String videoUrl, long totalDuration) {
        this.videoId = videoId;
        this.serieId = serieId;
        this.episodeId = episodeId;
        this.title = title;
        this.thumbnailUrl = thumbnailUrl;
        this.CardImageUrl = CardImageUrl;
        this.description = description;
        this.category = category;
        this.videoType = videoType;

        this.position=position;
        this.videoUrl=videoUrl;
        this.totalDuration=totalDuration;
    }

    public String getCardImageUrl() {
        return CardImageUrl;
    }

    public String getCategory() {
        return category;
    }

    public String getDescription() {
        return description;
    }

    public String getEpisodeId() {
        return episodeId;
    }

    public long getPosition() {
        return position;
    }

    public String getSerieId() {
        return serieId;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getTitle() {
        return title;
    }

    public long getTotalDuration() {
        return totalDuration;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getVideoType() {
        return videoType;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setCardImageUrl(String cardImageUrl) {
        CardImageUrl = cardImageUrl;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEpisodeId(String episodeId) {
        this.episodeId = episodeId;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public void setSerieId(String serieId) {
        this.serieId = serieId;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotalDuration(long totalDuration) {
        this.totalDuration = totalDuration;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
    /**
     * The text built here includes only videoId, title, both image URLs, description, category,
     * position and videoUrl. serieId, episodeId, videoType, totalDuration and episodes do not
     * appear in it.
     */
    @Override
    public String toString() {
        return "VideoDetails{" +
                "videoId='" + videoId + '\'' +
                ", title='" + title + '\'' +
                ", thumbnailUrl='" + thumbnailUrl + '\'' +
                ", CardImageUrl='" + CardImageUrl + '\'' +
                ", description='" + description + '\'' +
                ", category='" + category + '\'' +
                ", position=" + position +
                ", videoUrl='" + videoUrl + '\'' +
                '}';
    }
}
