package com.lorvevik.playoneplus.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model of one channel entry. Every field is kept as a String, so numbers and flags stay as
 * the server sent them. Callers parse them; only getNumber does so here.
 */
public class Channel implements Serializable {

    /**
     * Raw text of the channel number. getNumber parses it; toString prints it unparsed.
     */
    @SerializedName("number")
    @Expose
    private String number;

    @SerializedName("live_tv_id")
    @Expose
    private String liveTvId;

    private String videoType;

    @SerializedName("tv_name")
    @Expose
    private String tvName;

    @SerializedName("description")
    @Expose
    private String description;

    @SerializedName("slug")
    @Expose
    private String slug;

    @SerializedName("epg")
    @Expose
    private String epg;

    /**
     * Has no JSON annotation, unlike its neighbours. It changes through setFavorite, and toString
     * does not print it.
     */
    private boolean isFavorite;

    @SerializedName("stream_from")
    @Expose
    private String streamFrom;

    @SerializedName("player")
    @Expose
    private String player;

    @SerializedName("stream_label")
    @Expose
    private String streamLabel;

    @SerializedName("stream_url")
    @Expose
    private String streamUrl;

    @SerializedName("thumbnail_url")
    @Expose
    private String thumbnailUrl;

    @SerializedName("poster_url")
    @Expose
    private String posterUrl;

    @SerializedName("language")
    @Expose
    private String language;

    /**
     * Kept as text, as is dvrDays. Callers decide which strings count as enabled and must parse
     * the day count themselves.
     */
    @SerializedName("dvr_enabled")
    @Expose
    private String dvrEnabled;

    @SerializedName("dvr_days")
    @Expose
    private String dvrDays;

    @SerializedName("play_protocol")
    @Expose
    private String playProtocol;

    @SerializedName("play_stream")
    @Expose
    private String playStream;

    @SerializedName("playback_mode")
    @Expose
    private String playbackMode;

    /**
     * Flag kept as text; no value is interpreted in this class.
     */
    @SerializedName("porn")
    @Expose
    private String porn;

    @SerializedName("live_tv_category_id")
    @Expose
    private String liveTvCategoryId;

    /**
     * Flag kept as text; no value is interpreted in this class.
     */
    @SerializedName("is_paid")
    @Expose
    private String isPaid;

    /**
     * Returns the channel number parsed as an integer.
     *
     * @return the channel number, or {@code Integer.MAX_VALUE} if it is not a valid integer.
     */
    public int getNumber() {
        // Integer.parseInt throws NumberFormatException for null as well, so null, "", " 7"
        // (surrounding spaces), "7a" and values past int range all fall through. For example, "07"
        // gives 7 and "" gives MAX_VALUE. In an ascending sort, unparseable numbers land last.
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }

    /**
     * Returns the unique identifier of the live TV channel.
     *
     * @return a {@code String} representing the live TV identifier.
     */
    public String getLiveTvId() {
        return liveTvId;
    }

    /**
     * Returns the name of the TV channel.
     *
     * @return a {@code String} representing the name of the TV channel.
     */
    public String getTvName() {
        return tvName;
    }

    /**
     * Returns the description of the object.
     *
     * @return a {@code String} representing the description.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Returns the slug of the object.
     *
     * @return a {@code String} representing the slug.
     */
    public String getSlug() {
        return slug;
    }

    /**
     * Returns the electronic program guide (EPG) information.
     *
     * @return a {@code String} representing the EPG data.
     */
    public String getEpg() {
        return epg;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    /**
     * Returns the source from which the stream is originating.
     *
     * @return a {@code String} representing the stream source.
     */
    public String getStreamFrom() {
        return streamFrom;
    }

    /**
     * Returns the player associated with the current object.
     *
     * @return a {@code String} representing the player identifier or name.
     */
    public String getPlayer() {
        return player;
    }

    /**
     * Returns the label associated with the stream.
     *
     * @return a {@code String} representing the stream label.
     */
    public String getStreamLabel() {
        return streamLabel;
    }

    /**
     * Returns the URL of the stream.
     *
     * @return a {@code String} representing the stream URL.
     */
    public String getStreamUrl() {
        return streamUrl;
    }

    /**
     * Returns the URL of the thumbnail image.
     *
     * @return a {@code String} representing the thumbnail image URL.
     */
    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    /**
     * Retrieves the URL of the poster image.
     *
     * @return a {@code String} representing the URL of the poster image.
     */
    public String getPosterUrl() {
        return posterUrl;
    }

    public String getVideoType() {
        return videoType;
    }

    /**
     * Returns the language of the channel.
     *
     * @return a {@code String} representing the language.
     */
    public String getLanguage() {
        return language;
    }

    /**
     * Returns the status of the DVR (Digital Video Recorder) feature.
     *
     * @return a {@code String} that indicates whether the DVR is enabled or not.
     */
    public String getDvrEnabled() {
        return dvrEnabled;
    }

    /**
     * Returns the number of DVR days available.
     *
     * @return a {@code String} representing the number of DVR days.
     */
    public String getDvrDays() {
        return dvrDays;
    }

    /**
     * Returns the playback protocol.
     *
     * @return a {@code String} representing the play protocol.
     */
    public String getPlayProtocol() {
        return playProtocol;
    }

    /**
     * Returns the play stream value.
     *
     * @return a {@code String} representing the play stream.
     */
    public String getPlayStream() {
        return playStream;
    }

    /**
     * Returns the playback mode in which the media will be played.
     *
     * @return a {@code String} representing the playback mode.
     */
    public String getPlaybackMode() {
        return playbackMode;
    }

    /**
     * Returns the adult content flag of the channel.
     *
     * @return a {@code String} holding the adult content flag.
     */
    public String getPorn() {
        return porn;
    }

    public String getLiveTvCategoryId() {
        return liveTvCategoryId;
    }

    public String getIsPaid() {
        return isPaid;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setLiveTvId(String liveTvId) {
        this.liveTvId = liveTvId;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public void setTvName(String tvName) {
        this.tvName = tvName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public void setEpg(String epg) {
        this.epg = epg;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public void setStreamFrom(String streamFrom) {
        this.streamFrom = streamFrom;
    }

    public void setPlayer(String player) {
        this.player = player;
    }

    public void setStreamLabel(String streamLabel) {
        this.streamLabel = streamLabel;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setPosterUrl(String posterUrl) {
        this.posterUrl = posterUrl;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setDvrEnabled(String dvrEnabled) {
        this.dvrEnabled = dvrEnabled;
    }

    public void setDvrDays(String dvrDays) {
        this.dvrDays = dvrDays;
    }

    public void setPlayProtocol(String playProtocol) {
        this.playProtocol = playProtocol;
    }

    public void setPlayStream(String playStream) {
        this.playStream = playStream;
    }

    public void setPlaybackMode(String playbackMode) {
        this.playbackMode = playbackMode;
    }

    public void setPorn(String porn) {
        this.porn = porn;
    }

    public void setLiveTvCategoryId(String liveTvCategoryId) {
        this.liveTvCategoryId = liveTvCategoryId;
    }

    public void setIsPaid(String isPaid) {
        this.isPaid = isPaid;
    }

    @Override
    public String toString() {
        // Prints only some fields. isFavorite, playProtocol, playStream, playbackMode,
        // liveTvCategoryId and isPaid are left out, so add them here if they are needed in logs.
        return "Channel{" + "number='" + number + '\'' + ", liveTvId='" + liveTvId + '\'' + ", tvName='" + tvName + '\'' + ", description='" + description + '\'' + ", slug='" + slug + '\'' + ", epg='" + epg + '\'' + ", streamFrom='" + streamFrom + '\'' + ", player='" + player + '\'' + ", streamLabel='" + streamLabel + '\'' + ", streamUrl='" + streamUrl + '\'' + ", thumbnailUrl='" + thumbnailUrl + '\'' + ", posterUrl='" + posterUrl + '\'' + ", videoType='" + videoType + '\'' + ", language='" + language + '\'' + ", dvrEnabled='" + dvrEnabled + '\'' + ", dvrDays='" + dvrDays + '\'' + ", porn='" + porn + '\'' + '}';
    }
}
