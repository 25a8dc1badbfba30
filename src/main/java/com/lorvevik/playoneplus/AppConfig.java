package com.lorvevik.playoneplus;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

/**
 * Server settings the app's HTTP clients read: the base address of the API, its key, the Basic
 * auth credentials and the active catalogue ("active_api"). They are settings kept in the
 * SharedPreferences file "app_prefs"; the address defaults to the string resource api_server_url.
 */
public class AppConfig {

    public static final String PREFS_NAME = "app_prefs";
    public static final String KEY_SERVER_URL = "api_server_url";
    public static final String KEY_API_KEY = "api_key";
    public static final String KEY_API_USER = "api_user";
    public static final String KEY_API_PASSWORD = "api_password";
    public static final String KEY_ACTIVE_API = "active_api";

    /**
     * Base address of the API, ending in "/" (empty until a setting or the resource gives one).
     */
    public static String API_SERVER_URL = "";
    public static String API_KEY = "";

    private static String apiUserName = "";
    private static String apiPassword = "";
    private static String activeApi = "LATAM";

    public static void initializeConfig(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String url = prefs.getString(KEY_SERVER_URL, context.getString(R.string.api_server_url)).trim();
        // Retrofit needs a base address that ends in "/".
        if (!url.isEmpty() && !url.endsWith("/")) url += "/";
        API_SERVER_URL = url;
        API_KEY = prefs.getString(KEY_API_KEY, "");
        apiUserName = prefs.getString(KEY_API_USER, "");
        apiPassword = prefs.getString(KEY_API_PASSWORD, "");
    }

    /**
     * Loads the catalogue chosen last (default "LATAM", as the screens read it) and its server
     * settings.
     */
    public static void restoreSavedApi(Context context) {
        activeApi = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(KEY_ACTIVE_API, "LATAM");
        initializeConfig(context);
    }

    /** The active catalogue in lower case, as the per-catalogue keys ("favorites_latam") read it. */
    public static String getActiveApi() {
        return activeApi.toLowerCase(Locale.ROOT);
    }

    public static String getBaseUrl() {
        return API_SERVER_URL;
    }

    public static String getApiKey() {
        return API_KEY;
    }

    public static String getApiKeyValue() {
        return API_KEY;
    }

    public static String getApiUserName() {
        return apiUserName;
    }

    public static String getApiPassword() {
        return apiPassword;
    }
}
