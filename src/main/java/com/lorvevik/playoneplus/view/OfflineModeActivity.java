package com.lorvevik.playoneplus.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.lorvevik.playoneplus.R;
import com.lorvevik.playoneplus.utils.NetworkInst;
import com.lorvevik.playoneplus.utils.TvDisplayCompat;

/**
 * The app without a connection (opened from the start's no-connection dialog): the downloads and
 * recordings stay at hand in "Meus Downloads", and "Tentar novamente" starts the app over once
 * there is a network. While it is open, the start does not retry its server requests.
 */
public class OfflineModeActivity extends Activity {

    private static boolean offlineSessionActive;

    public static boolean isOfflineSessionActive() {
        return offlineSessionActive;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(TvDisplayCompat.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        offlineSessionActive = true;
        setContentView(R.layout.activity_offline_mode);
        View library = findViewById(R.id.btn_offline_library);
        library.setOnClickListener(v -> startActivity(new Intent(this, OfflineLibraryActivity.class)));
        findViewById(R.id.btn_offline_retry).setOnClickListener(v -> retryOnline());
        library.requestFocus();
    }

    private void retryOnline() {
        if (!new NetworkInst(this).isNetworkAvailable()) {
            Toast.makeText(this, R.string.offline_mode_still_offline, Toast.LENGTH_LONG).show();
            return;
        }
        offlineSessionActive = false;
        Intent start = new Intent(this, MainActivity.class);
        start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(start);
        finish();
    }

    @Override
    protected void onDestroy() {
        offlineSessionActive = false;
        super.onDestroy();
    }
}
