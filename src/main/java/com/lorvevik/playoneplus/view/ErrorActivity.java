/*
 * Offers one way out of a failed load: the button starts MainActivity at the root of a fresh task
 * and closes this screen. The button takes focus at once so a remote's select key reaches it
 * without navigation.
 */
package com.lorvevik.playoneplus.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lorvevik.playoneplus.R;
import com.lorvevik.playoneplus.utils.TvDisplayCompat;

/**
 * Shown in place of a screen that could not load its content (no connection): "Tentar novamente"
 * starts the app over.
 */
public class ErrorActivity extends Activity {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(TvDisplayCompat.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error);
        View retry = findViewById(R.id.btn_error_retry);
        retry.setOnClickListener(v -> {
            Intent start = new Intent(this, MainActivity.class);
            // Clearing the task drops every screen underneath, so Back from the restarted start
            // screen cannot return here or to the screen that failed.
            start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(start);
            finish();
        });
        retry.requestFocus();
    }
}
