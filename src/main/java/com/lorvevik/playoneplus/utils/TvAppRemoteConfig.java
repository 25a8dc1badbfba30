/*
 * Fetches TV app settings and update metadata from a remote API through Retrofit and copies the
 * JSON fields into the two holder classes. Each public fetcher calls AppConfig.initializeConfig
 * with the context before it reads the base URL and API key, then runs the call synchronously with
 * execute(), so the calling thread blocks until the response arrives. Both responses pass through
 * parseResponse, which throws on a non-2xx code or on a status field that is not a success value.
 * Fields missing from the JSON fall back to empty strings, zero or false rather than failing.
 */
package com.lorvevik.playoneplus.utils;

import android.content.Context;
import android.text.TextUtils;

import com.lorvevik.playoneplus.AppConfig;
import com.lorvevik.playoneplus.model.api.TvRemoteApiService;

import org.json.JSONObject;

import okhttp3.ResponseBody;
import retrofit2.Response;

public final class TvAppRemoteConfig {
    public static final class AppSettings {
        public String splashBackgroundUrl = "";
    }

    public static final class UpdateData {
        public boolean updateAvailable;
        public int versionCode;
        public String versionName = "";
        public String releaseNotes = "";
        public String apkUrl = "";
        public long fileSize;
        public String sha256 = "";
        public boolean mandatory;
        public String publishedAt = "";

        /**
         * All three conditions must hold: with installedVersionCode 12, a server versionCode of 12
         * is rejected, and 13 with an empty apkUrl is rejected too.
         */
        public boolean isValidUpdate(int installedVersionCode) {
            return updateAvailable && versionCode > installedVersionCode
                && !TextUtils.isEmpty(apkUrl);
        }
    }

    private TvAppRemoteConfig() {
    }

    public static AppSettings fetchSettings(Context context) throws Exception {
        AppConfig.initializeConfig(context);
        TvRemoteApiService service = RetrofitClient.getRetrofitInstance(AppConfig.getBaseUrl())
            .create(TvRemoteApiService.class);
        JSONObject json = parseResponse(service.getTvAppSettings(
            AppConfig.getApiKey(),
            "android_tv"
        ).execute());

        AppSettings settings = new AppSettings();
        settings.splashBackgroundUrl = json.optString("splash_background_url", "");
        DebugLog.d("TvSplash", "URL recebida da API: " + settings.splashBackgroundUrl);
        return settings;
    }

    public static UpdateData fetchUpdate(
        Context context,
        String packageName,
        int versionCode,
        String channel
    ) throws Exception {
        // A null channel becomes "stable" here; postUpdate applies the same default again.
        JSONObject json = postUpdate(context, packageName, versionCode, channel == null ? "stable" : channel);

        UpdateData update = new UpdateData();
        update.updateAvailable = json.optBoolean("update_available", false);
        update.versionCode = json.optInt("version_code", 0);
        update.versionName = json.optString("version_name", "");
        update.releaseNotes = json.optString("release_notes", "");
        update.apkUrl = json.optString("apk_url", "");
        update.fileSize = json.optLong("file_size", 0L);
        update.sha256 = json.optString("sha256", "");
        update.mandatory = json.optBoolean("mandatory", false);
        update.publishedAt = json.optString("published_at", "");
        return update;
    }

    /**
     * The body, or the error body if there is none, is read before the status check so that a
     * failed call reports its server text, e.g. "HTTP 404 <error body>".
     */
    private static JSONObject parseResponse(Response<ResponseBody> response) throws Exception {
        String body = response.body() != null
            ? response.body().string()
            : response.errorBody() != null ? response.errorBody().string() : "";

        if (!response.isSuccessful()) {
            throw new IllegalStateException("HTTP " + response.code() + " " + body);
        }

        // An empty body reaches new JSONObject(""), which throws a JSONException instead of
        // returning an empty object.
        JSONObject json = new JSONObject(body != null ? body : "");
        // A missing status counts as success; only "success", "ok" or "true" (any case) pass, and
        // anything else throws "message", then "error", then the fixed fallback text.
        String status = json.optString("status", "success");
        if (!"success".equalsIgnoreCase(status)
            && !"ok".equalsIgnoreCase(status)
            && !"true".equalsIgnoreCase(status)) {
            throw new IllegalStateException(json.optString(
                "message",
                json.optString("error", "Resposta inv\u00e1lida")
            ));
        }
        return json;
    }

    private static JSONObject postUpdate(
        Context context,
        String packageName,
        int versionCode,
        String channel
    ) throws Exception {
        AppConfig.initializeConfig(context);
        TvRemoteApiService service = RetrofitClient.getRetrofitInstance(AppConfig.getBaseUrl())
            .create(TvRemoteApiService.class);
        // A null package name is sent as an empty string rather than being omitted.
        return parseResponse(service.getTvAppUpdate(
            AppConfig.getApiKey(),
            packageName != null ? packageName : "",
            versionCode,
            channel != null ? channel : "stable"
        ).execute());
    }
}
