/*
 * HTTP client for the TV's notifications. fetch and markRead each build a form and pass it to
 * post, which adds the API key and Basic credentials when they are configured and sends the
 * request asynchronously with OkHttp. Every outcome, including a bad address, a network failure or
 * an unreadable body, reaches the caller on the main thread as a JSON object or null. fetch turns
 * that JSON into a NotificationResult, and markRead turns it into a success flag and an unread
 * count.
 */
package com.lorvevik.playoneplus.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.lorvevik.playoneplus.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Credentials;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The TV's notification centre on the server: the notifications of a device (newest first, with
 * the unread count) and marking one or all of them read. Results are delivered on the main thread;
 * a failure gives a result that is not ok.
 */
public final class TvNotificationClient {

    public interface Listener {
        void onResult(NotificationResult result);
    }

    /**
     * Adds nothing to Listener; callers may extend it as a class instead of implementing the
     * interface.
     */
    public abstract static class NotificationResultCallback implements Listener {
    }

    public interface MarkReadCallback {
        void onResult(boolean success, int unreadCount);
    }

    /**
     * A new result is not ok, with an empty item list and an unread count of 0, which is exactly
     * what callers receive on any failure.
     */
    public static final class NotificationResult {
        public boolean ok;
        public List<NotificationItem> items = new ArrayList<>();
        public int unreadCount;
    }

    public static final class NotificationItem {
        public long id;
        public String title = "";
        public String message = "";
        public String type = "";
        public String createdAt = "";
        public String linkUrl = "";
        public boolean read;
    }

    /**
     * Each connect and each read may take 5 s, but callTimeout caps the whole call at 10 s,
     * whatever those two add up to.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS)
            .readTimeout(5, TimeUnit.SECONDS)
            .callTimeout(10, TimeUnit.SECONDS)
            .build();

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private TvNotificationClient() {
    }

    /**
     * Requests at most limit notifications of the device.
     */
    public static void fetch(Activity activity, String deviceId, int limit, Listener listener) {
        // A null device id is sent as an empty field rather than being left out of the form.
        FormBody form = new FormBody.Builder()
                .add("device_id", deviceId == null ? "" : deviceId)
                .add("limit", String.valueOf(limit))
                .build();
        post("tv_notifications", form, json -> {
            NotificationResult result = parse(json);
            if (listener != null) listener.onResult(result);
        });
    }

    /**
     * A missing or malformed answer gives a result that is not ok.
     */
    private static NotificationResult parse(JSONObject json) {
        NotificationResult result = new NotificationResult();
        // A missing or false "status" gives the default not-ok result, even if notifications are
        // present.
        if (json == null || !json.optBoolean("status", false)) return result;
        try {
            JSONArray list = json.optJSONArray("notifications");
            // An absent "notifications" array yields zero items but still an ok result, using the
            // server's unread_count.
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject entry = list.getJSONObject(i);
                NotificationItem item = new NotificationItem();
                // A missing id becomes 0 and a missing type becomes "info", so every item has
                // usable values.
                item.id = entry.optLong("id");
                item.title = entry.optString("title", "");
                item.message = entry.optString("message", "");
                item.type = entry.optString("type", "info");
                item.createdAt = entry.optString("created_at", "");
                item.linkUrl = entry.optString("link_url", "");
                item.read = entry.optBoolean("is_read", false);
                result.items.add(item);
            }
        } catch (Exception e) {
            DebugLog.w("TvNotificationClient", "notificações inválidas", e);
            // One bad entry throws away every item parsed so far and reports the whole fetch as
            // failed.
            return new NotificationResult();
        }
        result.unreadCount = json.optInt("unread_count", 0);
        result.ok = true;
        return result;
    }

    /**
     * Marks one notification read, or every notification of the device when all is true.
     */
    public static void markRead(Activity activity, String deviceId, long id, boolean all, MarkReadCallback callback) {
        FormBody form = new FormBody.Builder()
                .add("device_id", deviceId == null ? "" : deviceId)
                .add("id", String.valueOf(id))
                .add("all", all ? "1" : "0")
                .build();
        post("tv_notifications_read", form, json -> {
            boolean ok = json != null && json.optBoolean("status", false);
            // On failure the count is 0, so callers must check success before trusting it as the
            // real unread total.
            if (callback != null) callback.onResult(ok, ok ? json.optInt("unread_count", 0) : 0);
        });
    }

    /**
     * Posts the form to the endpoint and hands the JSON answer (null on any failure) to the
     * handler on the main thread.
     */
    private static void post(String endpoint, FormBody form, Consumer<JSONObject> handler) {
        HttpUrl url = buildEndpoint(endpoint);
        if (url == null) {
            deliver(handler, null);
            return;
        }
        Request.Builder request = new Request.Builder().url(url).post(form);
        String key = AppConfig.getApiKeyValue();
        // The API-KEY and Authorization headers are each added only when configured, so with
        // neither set the request goes out unauthenticated.
        if (key != null && !key.isEmpty()) request.header("API-KEY", key);
        String user = AppConfig.getApiUserName();
        String password = AppConfig.getApiPassword();
        if (user != null && !user.isEmpty() && password != null && !password.isEmpty()) {
            // Credentials.basic builds the standard "Basic " header from base64 of user:password.
            request.header("Authorization", Credentials.basic(user, password));
        }
        // enqueue runs the callbacks on OkHttp's own threads, which is why both paths go through
        // deliver to reach the main thread.
        CLIENT.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                DebugLog.w("TvNotificationClient", endpoint + " falhou", e);
                deliver(handler, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                JSONObject json = null;
                // Try-with-resources closes the response, and with it the body's connection,
                // whether or not parsing succeeds.
                try (Response answer = response) {
                    // A non-2xx status leaves json null, which the handlers treat the same as a
                    // network failure.
                    if (answer.isSuccessful() && answer.body() != null) {
                        json = new JSONObject(answer.body().string());
                    }
                } catch (Exception e) {
                    DebugLog.w("TvNotificationClient", endpoint + ": resposta inválida", e);
                }
                // Always runs after the try, so the caller gets exactly one answer even when the
                // body was unreadable.
                deliver(handler, json);
            }
        });
    }

    private static void deliver(Consumer<JSONObject> handler, JSONObject json) {
        // Posting to the main looper means listeners can touch views directly.
        MAIN.post(() -> handler.accept(json));
    }

    /**
     * The endpoint under the API's /v130/ path of the server address, as TvAccountClient builds
     * its own.
     */
    private static HttpUrl buildEndpoint(String name) {
        String base = AppConfig.API_SERVER_URL;
        if (base == null || base.trim().isEmpty()) return null;
        base = base.trim();
        // The trailing slash makes HttpUrl treat the last path part as a folder, so segments are
        // appended under it rather than replacing it.
        if (!base.endsWith("/")) base += "/";
        HttpUrl url = HttpUrl.parse(base);
        if (url == null) return null;
        String path = url.encodedPath();
        return path.endsWith("/v130/")
                ? url.newBuilder().addPathSegment(name).build()
                : url.newBuilder().addPathSegments("v130/" + name).build();
    }
}
