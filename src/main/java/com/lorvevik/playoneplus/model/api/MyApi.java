/*
 * Declares one Retrofit GET on the relative path "url", returning a List of LiveTv. No key header
 * is sent.
 */
package com.lorvevik.playoneplus.model.api;

import com.lorvevik.playoneplus.model.LiveTv;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

public interface MyApi {
    @GET("url")
    Call<List<LiveTv>> getAllTvChannelsByCategory();
}
