/*
 * Sends account and support lookups to the API server over OkHttp and hands the parsed result to a
 * Listener on the main thread. request and requestByDevice derive a device id from the MAC
 * reported by LiveTvCardPresenter and POST form fields. requestPublic sends a plain GET. Each
 * endpoint is built from AppConfig.API_SERVER_URL under a v130 segment, and the API-KEY and Basic
 * Authorization headers are added from AppConfig when set. Every path ends in deliver, and a
 * default AccountData, with ok false, stands for "no result".
 */
package com.lorvevik.playoneplus.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lorvevik.playoneplus.AppConfig;
import com.lorvevik.playoneplus.view.adapter.DeviceIdGenerator;
import com.lorvevik.playoneplus.view.presenter.LiveTvCardPresenter;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Credentials;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class TvAccountClient {

    /**
     * Receives the result of each lookup. onResult runs on the main looper, and deliverResult
     * swallows any exception it throws.
     */
    public interface Listener {
        void onResult(AccountData data);
    }

    /**
     * Mutable result holder. A freshly built instance, with ok false and empty strings, is what
     * the failure paths deliver. Its two URL defaults match the fallbacks used when a response
     * omits customer_url or official_url, so callers see the same links either way.
     */
    public static final class AccountData {
        public boolean ok;
        public boolean supportAvailable;
        public String role = "";
        public String planName = "";
        /**
         * Stays 0 when the server omits timestamp_to or the lookup fails. The unit is whatever the
         * server sends.
         */
        public long timestampTo = 0L;
        public int resellerId = 0;
        public String resellerName = "";
        public String whatsapp = "";
        public String message = "";
        public String logoUrl = "";
        public String supportSource = "";
        public String supportName = "";
        public String customerUrl = "https://customer.example/";
        public String officialUrl = "https://official.example/";
        public String activationCode = "";
        public int activationCodeId = 0;
    }

    private TvAccountClient() {
    }

    /**
     * One shared client for all calls, so connections are pooled. Connect, read and write each
     * time out after 3 s, and a whole call after 6 s. With retryOnConnectionFailure off, a failed
     * connect goes straight to onFailure instead of being retried on another route.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(3, TimeUnit.SECONDS)
            .readTimeout(3, TimeUnit.SECONDS)
            .writeTimeout(3, TimeUnit.SECONDS)
            .callTimeout(6, TimeUnit.SECONDS)
            .retryOnConnectionFailure(false)
            .build();

    /**
     * OkHttp runs callbacks on its own worker threads; posting through this handler moves listener
     * calls onto the main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * A null listener is dropped here and nothing is posted. Otherwise the result is queued and
     * this returns at once, even when called from the main thread.
     */
    private static void deliver(Listener listener, AccountData data) {
        if (listener == null) return;
        MAIN.post(() -> deliverResult(listener, data));
    }

    /**
     * Runs the listener synchronously on the calling thread. Any Throwable is swallowed, including
     * the NullPointerException from a null listener, so a faulty listener cannot break the main
     * looper.
     */
    public static void deliverResult(Listener listener, AccountData data) {
        try {
            listener.onResult(data);
        } catch (Throwable ignored) {
        }
    }

    private static HttpUrl buildEndpoint() {
        String base = AppConfig.API_SERVER_URL;
        // A missing or blank base URL gives null, which every caller turns into an empty result.
        if (base == null || base.trim().isEmpty()) return null;

        base = base.trim();
        // Makes the base end in "/", so a base that ends in v130 matches the first path check
        // below.
        if (!base.endsWith("/")) {
            base += "/";
        }

        HttpUrl url = HttpUrl.parse(base);
        if (url == null) return null;

        // Worked examples: path "/v130/" becomes "/v130/tv_account", and path "/api/" becomes
        // "/api/v130/tv_account". A base that already ends in the version segment never gets a
        // second v130.
        String path = url.encodedPath();
        if (path.endsWith("/v130/")) {
            return url.newBuilder()
                    .addPathSegment("tv_account")
                    .build();
        }
        // Catches a path that still ends in "/v130" after the slash was added. For example, with a
        // base "…/v130?a=b" the slash lands in the query, not the path.
        if (path.endsWith("/v130")) {
            return url.newBuilder()
                    .encodedPath(path + "/")
                    .addPathSegment("tv_account")
                    .build();
        }

        // addPathSegments splits on "/" and adds two segments, so path "/" becomes
        // "/v130/tv_account".
        return url.newBuilder()
                .addPathSegments("v130/tv_account")
                .build();
    }


    private static HttpUrl buildDeviceEndpoint() {
        return buildNamedEndpoint("tv_device_support");
    }

    private static HttpUrl buildPublicEndpoint() {
        return buildNamedEndpoint("tv_public_support");
    }

    /**
     * Places segments under v130 by the same rules as buildEndpoint, with name instead of
     * tv_account. For example, path "/v130/" with name "tv_device_support" gives
     * "/v130/tv_device_support".
     */
    private static HttpUrl buildNamedEndpoint(String name) {
        String base = AppConfig.API_SERVER_URL;
        if (base == null || base.trim().isEmpty()) return null;

        base = base.trim();
        if (!base.endsWith("/")) {
            base += "/";
        }

        HttpUrl url = HttpUrl.parse(base);
        if (url == null) return null;

        String path = url.encodedPath();
        if (path.endsWith("/v130/")) {
            return url.newBuilder()
                    .addPathSegment(name)
                    .build();
        }
        if (path.endsWith("/v130")) {
            return url.newBuilder()
                    .encodedPath(path + "/")
                    .addPathSegment(name)
                    .build();
        }

        return url.newBuilder()
                .addPathSegments("v130/" + name)
                .build();
    }

    /**
     * Adds API-KEY only when the configured key is non-empty. Adds Basic Authorization only when
     * both username and password are non-empty. Each lookup has its own try, so a config getter
     * that throws leaves out only that header. header() replaces any earlier value with the same
     * name.
     */
    private static void addAuthHeaders(Request.Builder builder) {
        try {
            String key = AppConfig.getApiKeyValue();
            if (key != null && !key.isEmpty()) {
                builder.header("API-KEY", key);
            }
        } catch (Throwable ignored) {
        }

        try {
            String username = AppConfig.getApiUserName();
            String password = AppConfig.getApiPassword();
            if (username != null && !username.isEmpty()
                    && password != null && !password.isEmpty()) {
                builder.header("Authorization", Credentials.basic(username, password));
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Turns a response into AccountData and always closes it in finally, which releases the
     * connection. A null, non-2xx or bodiless response gives defaults. Any exception while reading
     * or parsing throws away partly filled fields and returns a fresh default instance.
     */
    private static AccountData parseAccountResponse(Response response) {
        AccountData data = new AccountData();

        try {
            if (response != null && response.isSuccessful() && response.body() != null) {
                String body = response.body().string();
                JSONObject json = new JSONObject(body);

                data.ok = json.optBoolean("status", false);
                data.supportAvailable = json.optBoolean("support_available", false);
                data.role = json.optString("role", "");
                data.planName = json.optString("plan_name", "");
                data.timestampTo = json.optLong("timestamp_to", 0L);
                data.resellerId = json.optInt("reseller_id", 0);
                // Support fields use the support_* key and fall back to the reseller_* key.
                // resellerName then falls back to the resolved supportName. A body with only
                // support_name "A" sets both names to "A"; a body with only reseller_name "R" sets
                // both to "R".
                data.supportName = json.optString("support_name", json.optString("reseller_name", ""));
                data.resellerName = json.optString("reseller_name", data.supportName);
                data.whatsapp = json.optString("support_whatsapp", json.optString("reseller_whatsapp", ""));
                data.message = json.optString("support_message", json.optString("reseller_message", ""));
                data.logoUrl = json.optString("support_logo_url", json.optString("reseller_logo_url", ""));
                data.supportSource = json.optString("support_source", "");
                data.customerUrl = json.optString("customer_url", "https://customer.example/");
                data.officialUrl = json.optString("official_url", "https://official.example/");
                data.activationCode = json.optString("activation_code", "");
                data.activationCodeId = json.optInt("activation_code_id", 0);
            }
        } catch (Throwable e) {
            data = new AccountData();
        } finally {
            if (response != null) response.close();
        }

        return data;
    }

    /**
     * Looks up account data for the given user id and this device.
     */
    public static void request(Context context, String userId, Listener listener) {
        // A null context or a blank user id gives an empty result at once, before any MAC lookup
        // or network call.
        if (context == null || userId == null || userId.trim().isEmpty()) {
            deliver(listener, new AccountData());
            return;
        }

        try {
            String macAddress = LiveTvCardPresenter.getMacAddress();
            // The MAC counts as missing when it is null, blank, or equal (ignoring case) to the
            // literal text "Failed to get MAC address". In that case the listener gets an empty
            // result and no request is sent.
            if (macAddress == null || macAddress.trim().isEmpty() || "Failed to get MAC address".equalsIgnoreCase(macAddress)) {
                deliver(listener, new AccountData());
                return;
            }

            String deviceId;
            try {
                // DeviceIdGenerator derives the device id from the MAC. If that call throws, or
                // the id is null or blank, the listener gets an empty result before any request.
                deviceId = new DeviceIdGenerator().generateDeviceIdNative(macAddress);
            } catch (Throwable t) {
                deliver(listener, new AccountData());
                return;
            }

            if (deviceId == null || deviceId.trim().isEmpty()) {
                deliver(listener, new AccountData());
                return;
            }

            HttpUrl url = buildEndpoint();
            if (url == null) {
                deliver(listener, new AccountData());
                return;
            }

            // User id, MAC and device id are trimmed and sent as URL-encoded form fields in the
            // POST body.
            FormBody formBody = new FormBody.Builder()
                    .add("user_id", userId.trim())
                    .add("mac", macAddress.trim())
                    .add("device_id", deviceId.trim())
                    .build();

            Request.Builder requestBuilder = new Request.Builder()
                    .url(url)
                    .post(formBody);

            // Header rules match addAuthHeaders: API-KEY only if non-empty, and Basic auth only
            // when both parts are non-empty. Each lookup is guarded on its own.
            try {
                String apiKeyValue = AppConfig.getApiKeyValue();
                if (apiKeyValue != null && !apiKeyValue.isEmpty()) {
                    requestBuilder.header("API-KEY", apiKeyValue);
                }
            } catch (Throwable ignored) {
            }

            try {
                String apiUserName = AppConfig.getApiUserName();
                String apiPassword = AppConfig.getApiPassword();
                if (apiUserName != null && !apiUserName.isEmpty()
                        && apiPassword != null && !apiPassword.isEmpty()) {
                    requestBuilder.header("Authorization", Credentials.basic(apiUserName, apiPassword));
                }
            } catch (Throwable ignored) {
            }

            // enqueue returns at once. Later, one of onFailure or onResponse runs on an OkHttp
            // thread, and both end in deliver.
            CLIENT.newCall(requestBuilder.build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Timeouts, connection errors and cancellation all arrive here and are
                    // reported as an empty result, with no error detail.
                    deliver(listener, new AccountData());
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // Reads the same keys with the same fallbacks as parseAccountResponse. A
                    // non-2xx reply leaves this default instance in place, so ok stays false.
                    AccountData data = new AccountData();
                    try {
                        if (response.isSuccessful() && response.body() != null) {
                            String body = response.body().string();
                            JSONObject json = new JSONObject(body);

                            data.ok = json.optBoolean("status", false);
                            data.supportAvailable = json.optBoolean("support_available", false);
                            data.role = json.optString("role", "");
                            data.planName = json.optString("plan_name", "");
                            data.timestampTo = json.optLong("timestamp_to", 0L);
                            data.resellerId = json.optInt("reseller_id", 0);
                            data.supportName = json.optString("support_name", json.optString("reseller_name", ""));
                            data.resellerName = json.optString("reseller_name", data.supportName);
                            data.whatsapp = json.optString("support_whatsapp", json.optString("reseller_whatsapp", ""));
                            data.message = json.optString("support_message", json.optString("reseller_message", ""));
                            data.logoUrl = json.optString("support_logo_url", json.optString("reseller_logo_url", ""));
                            data.supportSource = json.optString("support_source", "");
                            data.customerUrl = json.optString("customer_url", "https://customer.example/");
                            data.officialUrl = json.optString("official_url", "https://official.example/");
                            data.activationCode = json.optString("activation_code", "");
                            data.activationCodeId = json.optInt("activation_code_id", 0);
                        }
                    } catch (Throwable e) {
                        data = new AccountData();
                    } finally {
                        // Closing in finally releases the connection even when reading or parsing
                        // throws.
                        response.close();
                    }

                    deliver(listener, data);
                }
            });
        } catch (Throwable t) {
            // Catches anything thrown while building or enqueuing the request, such as a header
            // value OkHttp rejects, and still answers the listener.
            deliver(listener, new AccountData());
        }
    }


    /**
     * Looks up support data by this device's MAC and device id, without a user id.
     */
    public static void requestByDevice(Context context, Listener listener) {
        if (context == null) {
            deliver(listener, new AccountData());
            return;
        }

        try {
            String macAddress = LiveTvCardPresenter.getMacAddress();
            // Unlike request, a missing MAC becomes "" instead of returning at once. With an empty
            // MAC no device id is generated, so the blank-id check below still ends with an empty
            // result and no request.
            if (macAddress == null) macAddress = "";
            if (macAddress.trim().isEmpty() || "Failed to get MAC address".equalsIgnoreCase(macAddress)) {
                macAddress = "";
            }

            String deviceId = "";
            if (!macAddress.trim().isEmpty()) {
                try {
                    // If this throws, deviceId stays ""; a null return is caught by the check
                    // below.
                    deviceId = new DeviceIdGenerator().generateDeviceIdNative(macAddress);
                } catch (Throwable ignored) {
                }
            }

            if (deviceId == null || deviceId.trim().isEmpty()) {
                deliver(listener, new AccountData());
                return;
            }

            HttpUrl url = buildDeviceEndpoint();
            if (url == null) {
                deliver(listener, new AccountData());
                return;
            }

            FormBody formBody = new FormBody.Builder()
                    .add("mac", macAddress.trim())
                    .add("device_id", deviceId.trim())
                    .build();

            Request.Builder requestBuilder = new Request.Builder()
                    .url(url)
                    .post(formBody);
            addAuthHeaders(requestBuilder);

            CLIENT.newCall(requestBuilder.build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    deliver(listener, new AccountData());
                }

                @Override
                public void onResponse(Call call, Response response) {
                    deliver(listener, parseAccountResponse(response));
                }
            });
        } catch (Throwable t) {
            deliver(listener, new AccountData());
        }
    }

    /**
     * Fetches the public support contacts and logo; sends no MAC or device id.
     */
    public static void requestPublic(Listener listener) {
        // The GET carries no user, MAC or device data, so only a missing base URL ends it early.
        try {
            HttpUrl url = buildPublicEndpoint();
            if (url == null) {
                deliver(listener, new AccountData());
                return;
            }

            Request.Builder requestBuilder = new Request.Builder()
                    .url(url)
                    .get();

            try {
                String apiKeyValue = AppConfig.getApiKeyValue();
                if (apiKeyValue != null && !apiKeyValue.isEmpty()) {
                    requestBuilder.header("API-KEY", apiKeyValue);
                }
            } catch (Throwable ignored) {
            }

            try {
                String apiUserName = AppConfig.getApiUserName();
                String apiPassword = AppConfig.getApiPassword();
                if (apiUserName != null && !apiUserName.isEmpty()
                        && apiPassword != null && !apiPassword.isEmpty()) {
                    requestBuilder.header("Authorization", Credentials.basic(apiUserName, apiPassword));
                }
            } catch (Throwable ignored) {
            }

            CLIENT.newCall(requestBuilder.build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    deliver(listener, new AccountData());
                }

                @Override
                public void onResponse(Call call, Response response) {
                    AccountData data = new AccountData();
                    try {
                        if (response.isSuccessful() && response.body() != null) {
                            JSONObject json = new JSONObject(response.body().string());
                            // status defaults to true here, unlike the other lookups, so a 2xx
                            // body without a status field still reports ok. A failed or non-2xx
                            // call still gives ok false.
                            data.ok = json.optBoolean("status", true);
                            data.supportAvailable = json.optBoolean("support_available", false);
                            // Missing support fields fall back to "general_admin" for the source
                            // and to a built-in name. resellerName copies supportName. Role, plan,
                            // reseller id and activation fields are not read and keep their
                            // defaults.
                            data.supportSource = json.optString("support_source", "general_admin");
                            data.supportName = json.optString("support_name", "PlayOne+");
                            data.resellerName = data.supportName;
                            data.whatsapp = json.optString("support_whatsapp", "");
                            data.message = json.optString("support_message", "");
                            data.logoUrl = json.optString("support_logo_url", "");
                            data.customerUrl = json.optString("customer_url", "https://customer.example/");
                            data.officialUrl = json.optString("official_url", "https://official.example/");
                        }
                    } catch (Throwable e) {
                        data = new AccountData();
                    } finally {
                        response.close();
                    }
                    deliver(listener, data);
                }
            });
        } catch (Throwable t) {
            // Any exception while building or enqueuing the GET still gives the listener an empty
            // result.
            deliver(listener, new AccountData());
        }
    }

}
