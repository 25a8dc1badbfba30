/*
 * Holds an update's version code and name, what's-new text, APK URL and a skip flag, set by the
 * constructor yet public and mutable afterwards.
 */
package com.lorvevik.playoneplus.model.config;

public class UpdateInfo {
    public int versionCode;
    public String versionName;
    public String whatsNew;
    public String apkUrl;
    public boolean isSkipable;

    public UpdateInfo(int versionCode, String versionName, String whatsNew, String apkUrl, boolean isSkipable) {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.whatsNew = whatsNew;
        this.apkUrl = apkUrl;
        this.isSkipable = isSkipable;
    }
}
