package com.lorvevik.playoneplus.model.subscription;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Subscription status of a user or device, as the server answers it ("active" or not) and as
 * DatabaseHelper stores it.
 */
public class ActiveStatus {

    @Expose
    @SerializedName("status")
    private String status;

    @Expose
    @SerializedName("expire_date")
    private String expireDate;

    @Expose
    @SerializedName("package_title")
    private String packageTitle;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public String getPackageTitle() {
        return packageTitle;
    }

    public void setPackageTitle(String packageTitle) {
        this.packageTitle = packageTitle;
    }
}
