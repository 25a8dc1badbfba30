package com.lorvevik.playoneplus.view;

import android.app.Activity;
import android.os.Bundle;

/**
 * The app without a connection (opened from the start's no-connection dialog). While it is open,
 * the start does not retry its server requests.
 */
public class OfflineModeActivity extends Activity {

    private static boolean offlineSessionActive;

    public static boolean isOfflineSessionActive() {
        return offlineSessionActive;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        offlineSessionActive = true;
    }

    @Override
    protected void onDestroy() {
        offlineSessionActive = false;
        super.onDestroy();
    }
}
