/*
 * A model for one playable item: a video, a series entry or a live channel, with optional match
 * and schedule fields. Fields marked @Expose are filled from the JSON keys named in
 * @SerializedName. The remaining fields are screen and playback state kept on the client. Most
 * accessors only read or write a field. Three do more: the slider setters clamp their input, and
 * getNumber turns the stored channel-number string into an int that can be sorted.
 */
package com.lorvevik.playoneplus.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VideoContent implements Serializable {
    @SerializedName("playback_mode")
    private String playbackMode;

    // Campos serializables - con @Expose para compatibilidad con API
    @Expose
    @SerializedName("id")
    private String id;

    /**
     * A primitive boolean, so an absent "ao_vivo" key leaves it false. No setter is shown, so the
     * value can only come from deserialization.
     */
    @Expose
    @SerializedName("ao_vivo")
    private boolean aoVivo;

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("description")
    private String description;

    @Expose
    @SerializedName("thumbnail_url")
    private String thumbnailUrl;

    @Expose
    @SerializedName("poster_url")
    private String posterUrl;

    @Expose
    @SerializedName("rating")
    private String rating;

    @Expose
    @SerializedName("idade")
    private String idade;

    @Expose
    @SerializedName("release")
    private String release;

    @Expose
    @SerializedName("runtime")
    private String runtime;

    @Expose
    @SerializedName("stream_url")
    private String streamUrl;

    @Expose
    @SerializedName("stream_label")
    private String streamLabel;

    @Expose
    @SerializedName("video_quality")
    private String videoQuality;

    /**
     * Kept as the raw string from the API. No shown code turns it into a boolean, so callers
     * compare the text themselves.
     */
    @Expose
    @SerializedName("is_paid")
    private String isPaid;

    @Expose
    @SerializedName("player")
    private String player;

    @Expose
    @SerializedName("porn")
    private String porn;

    @Expose
    @SerializedName("slug")
    private String slug;

    @Expose
    @SerializedName("epg")
    private String epg;

    /**
     * Stored exactly as received. getNumber does the parsing each time it is called, not at
     * deserialization.
     */
    @Expose
    @SerializedName("number")
    private String number;

    @Expose
    @SerializedName("logo_canal")
    private String logoCanal;

    /**
     * Boxed Long, so a missing "inicio_timestamp" stays null rather than 0. Callers that unbox the
     * getter's result throw NullPointerException for items with no schedule.
     */
    @Expose
    @SerializedName("inicio_timestamp")
    private Long inicioTimestamp;

    /**
     * Same null rule as inicioTimestamp. The string fields inicio and fim are separate values and
     * are not derived from these timestamps.
     */
    @Expose
    @SerializedName("fim_timestamp")
    private Long fimTimestamp;

    @Expose
    @SerializedName("inicio")
    private String inicio;

    @Expose
    @SerializedName("fim")
    private String fim;

    @Expose
    @SerializedName("stream_from")
    private String streamFrom;

    @Expose
    @SerializedName("live_tv_id")
    private String liveTvId;

    @Expose
    @SerializedName("time_casa")
    private String timeCasa;

    @Expose
    @SerializedName("time_fora")
    private String timeFora;

    @Expose
    @SerializedName("logo_casa")
    private String logoCasa;

    @Expose
    @SerializedName("logo_fora")
    private String logoFora;

    @Expose
    @SerializedName("play_protocol")
    private String playProtocol;

    @Expose
    @SerializedName("is_tvseries")
    private String isTvseries;

    @Expose
    @SerializedName("play_stream")
    private String playStream;

    // Campos del slider (transient) y campos locales sin @Expose
    private transient int sliderIndex = 0;
    /**
     * The transient modifier keeps the slider fields out of Java serialization and out of Gson's
     * default mapping. Gson creates objects through the implicit no-arg constructor, so these
     * initializers still run. Java deserialization does not run them, which leaves sliderCount at
     * 0 there instead of 1.
     */
    private transient int sliderCount = 1;
    private long duration;
    private long savedPosition;
    private String type;

    // Getters y Setters
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getSavedPosition() {
        return savedPosition;
    }

    public void setSavedPosition(long savedPosition) {
        this.savedPosition = savedPosition;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    // Métodos para el slider (no son parte de Serializable)
    public int getSliderIndex() {
        return sliderIndex;
    }

    public void setSliderIndex(int index) {
        // Clamps only the lower bound, so -3 becomes 0. Nothing here checks the index against
        // sliderCount.
        this.sliderIndex = Math.max(0, index);
    }

    public int getSliderCount() {
        return sliderCount;
    }

    public void setSliderCount(int count) {
        // Keeps the count at least 1, so both 0 and -5 are stored as 1. This lets code that
        // divides or takes a modulus by the count avoid zero.
        this.sliderCount = Math.max(1, count);
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getIdade() {
        return idade;
    }

    public void setIdade(String idade) {
        this.idade = idade;
    }

    public String getRelease() {
        return release;
    }

    public void setRelease(String release) {
        this.release = release;
    }

    public String getRuntime() {
        return runtime;
    }

    public void setRuntime(String runtime) {
        this.runtime = runtime;
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    public void setPosterUrl(String posterUrl) {
        this.posterUrl = posterUrl;
    }

    public String getStreamLabel() {
        return streamLabel;
    }

    public void setStreamLabel(String streamLabel) {
        this.streamLabel = streamLabel;
    }

    public String getVideoQuality() {
        return videoQuality;
    }

    public void setVideoQuality(String videoQuality) {
        this.videoQuality = videoQuality;
    }

    /**
     * Read-only from the public side, because the only way to set aoVivo is through
     * deserialization.
     */
    public boolean isAoVivo() {
        return aoVivo;
    }

    public void setPorn(String porn) {
        this.porn = porn;
    }

    public String getPorn() {
        return porn;
    }

    public void setIsPaid(String isPaid) {
        this.isPaid = isPaid;
    }

    public String getIsPaid() {
        return isPaid;
    }

    public void setEpg(String epg) {
        this.epg = epg;
    }

    public String getEpg() {
        return epg;
    }

    /**
     * Parses the string on every call. For example, "12" gives 12. A null, empty or non-numeric
     * value such as "12a" or " 7" makes Integer.parseInt throw NumberFormatException, and the
     * method then returns Integer.MAX_VALUE. In an ascending sort, unnumbered items therefore come
     * after every numbered one.
     */
    public int getNumber() {
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getLogoCanal() {
        return logoCanal;
    }

    /**
     * Returns the boxed value unchanged, which may be null.
     */
    public Long getInicioTimestamp() {
        return inicioTimestamp;
    }

    public Long getFimTimestamp() {
        return fimTimestamp;
    }

    public String getInicio() {
        return inicio;
    }

    public String getFim() {
        return fim;
    }

    public String getStreamFrom() {
        return streamFrom;
    }

    public void setStreamFrom(String streamFrom) {
        this.streamFrom = streamFrom;
    }

    public String getLiveTvId() {
        return liveTvId;
    }

    public void setLiveTvId(String liveTvId) {
        this.liveTvId = liveTvId;
    }

    public String getTimeCasa() {
        return timeCasa;
    }

    public String getTimeFora() {
        return timeFora;
    }

    public String getLogoCasa() {
        return logoCasa;
    }

    public String getLogoFora() {
        return logoFora;
    }

    public String getPlayProtocol() {
        return playProtocol;
    }

    /**
     * Overwrites the protocol value read from "play_protocol".
     */
    public void setPlayProtocol(String t) {
        this.playProtocol = t;
    }

    public void setIsTvseries(String isTvseries) {
        this.isTvseries = isTvseries;
    }

    public String getIsTvseries() {
        return isTvseries;
    }

    public void setPlayStream(String playStream) {
        this.playStream = playStream;
    }

    public String getPlayStream() {
        return playStream;
    }

    public String getPlayer() {
        return player;
    }

    public void setPlayer(String player) {
        this.player = player;
    }

    public void setPlaybackMode(String playbackMode) {
        this.playbackMode = playbackMode;
    }

    public String getPlaybackMode() {
        return playbackMode;
    }
}
