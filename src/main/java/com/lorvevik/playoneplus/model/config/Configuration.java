/*
 * Carries the app's remote configuration, which Gson reads from JSON by the @SerializedName keys
 * and Room stores as a row of configuration_table. Because one object serves both paths, most
 * fields carry both a column name and a JSON key, and getters and setters give Room and callers
 * access.
 */
package com.lorvevik.playoneplus.model.config;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lorvevik.playoneplus.viewmodel.config.AppConfigConverter;

import java.io.Serializable;

@Entity(tableName = "configuration_table")
public class Configuration implements Serializable {
    @PrimaryKey
    private int id;

    @ColumnInfo(name = "supported_devices")
    @Expose
    @SerializedName("supported_devices")
    private String supportedDevices;

    /**
     * Boxed, so it stays null when the JSON or the row has no value, and unboxing it unchecked
     * throws.
     */
    @ColumnInfo(name = "cpuid_enable")
    @Expose
    @SerializedName("cpuid_enable")
    private Boolean cpuidEnable;

    @ColumnInfo(name = "cpuid_models")
    @Expose
    @SerializedName("cpuid_models")
    private String cpuidModels;

    /**
     * Room writes this nested object through AppConfigConverter rather than as plain columns.
     */
    @ColumnInfo(name = "app_config")
    @Expose
    @SerializedName("app_config")
    @TypeConverters(AppConfigConverter.class)
    private AppConfig appConfig;

    @SerializedName("show_banner")
    private boolean showBanner;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSupportedDevices() {
        return supportedDevices;
    }

    public void setSupportedDevices(String supportedDevices) {
        this.supportedDevices = supportedDevices;
    }

    public Boolean getCpuidEnable() {
        return cpuidEnable;
    }

    public void setCpuidEnable(Boolean cpuidEnable) {
        this.cpuidEnable = cpuidEnable;
    }

    public String getCpuidModels() {
        return cpuidModels;
    }

    public void setCpuidModels(String cpuidModels) {
        this.cpuidModels = cpuidModels;
    }

    public AppConfig getAppConfig() {
        return appConfig;
    }

    public void setAppConfig(AppConfig appConfig) {
        this.appConfig = appConfig;
    }

    public boolean isShowBanner() {
        return showBanner;
    }

    public void setShowBanner(boolean showBanner) {
        this.showBanner = showBanner;
    }
}
