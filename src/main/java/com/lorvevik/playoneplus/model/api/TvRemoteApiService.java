/*
 * Two url-encoded POST endpoints for TV app settings and updates. Both send the API-KEY header and
 * return a raw ResponseBody that the caller must parse and close. versionCode is a primitive int,
 * so it is always sent.
 */
package com.lorvevik.playoneplus.model.api;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface TvRemoteApiService {
    @FormUrlEncoded
    @POST("tv_app_settings")
    Call<ResponseBody> getTvAppSettings(
            @Header("API-KEY") String apiKey,
            @Field("platform") String platform);

    @FormUrlEncoded
    @POST("tv_app_update")
    Call<ResponseBody> getTvAppUpdate(
            @Header("API-KEY") String apiKey,
            @Field("package_name") String packageName,
            @Field("version_code") int versionCode,
            @Field("channel") String channel);
}
