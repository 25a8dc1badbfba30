package com.lorvevik.playoneplus.utils;

import android.os.Handler;
import android.os.Looper;

import com.lorvevik.playoneplus.AppConfig;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit instance for the current base address, rebuilt when the address changes or after
 * reset(). An empty or malformed address throws IllegalArgumentException. Callbacks run on the main
 * thread, as Retrofit does on a device.
 */
public class RetrofitClient {

    private static Retrofit retrofit;

    public static Retrofit getRetrofitInstance() {
        return getRetrofitInstance(AppConfig.getBaseUrl());
    }

    public static synchronized Retrofit getRetrofitInstance(String baseUrl) {
        String url = baseUrl == null ? "" : baseUrl;
        if (retrofit == null || !retrofit.baseUrl().toString().equals(url)) {
            OkHttpClient.Builder client = new OkHttpClient.Builder();
            String user = AppConfig.getApiUserName();
            String password = AppConfig.getApiPassword();
            if (user != null && !user.isEmpty() && password != null && !password.isEmpty()) {
                client.addInterceptor(new BasicAuthInterceptor(user, password));
            }
            Handler mainThread = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(client.build())
                    .callbackExecutor(mainThread::post)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }

    public static synchronized void reset() {
        retrofit = null;
    }
}
