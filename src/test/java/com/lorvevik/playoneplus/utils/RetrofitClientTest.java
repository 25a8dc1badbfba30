/*
 * Checks that RetrofitClient cannot build a client while AppConfig has no saved server URL. Once a
 * URL is saved and restored, the client's base URL is that address with a trailing slash.
 */
package com.lorvevik.playoneplus.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import com.lorvevik.playoneplus.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The server address is a setting: no Retrofit client until it is set, then one on that address. */
@RunWith(RobolectricTestRunner.class)
public class RetrofitClientTest {

    @Test
    public void noClientBeforeTheAddressIsSetThenOneOnIt() {
        Context context = RuntimeEnvironment.getApplication();
        AppConfig.restoreSavedApi(context);
        RetrofitClient.reset();
        // restoreSavedApi runs before reset, so neither AppConfig's value nor a cached client
        // survives from elsewhere.
        assertThrows(IllegalArgumentException.class, RetrofitClient::getRetrofitInstance);

        context.getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putString(AppConfig.KEY_SERVER_URL, "http://127.0.0.1:8099/v130").commit();
        AppConfig.restoreSavedApi(context);
        // "…/v130" becomes "…/v130/", because Retrofit needs a base URL that ends in a slash.
        assertEquals("http://127.0.0.1:8099/v130/", RetrofitClient.getRetrofitInstance().baseUrl().toString());
        // Clears the cached client so later tests in the same JVM do not get this address.
        RetrofitClient.reset();
    }
}
