/*
 * Shows the sign-in choice screen through the display wrapper from TvDisplayCompat. Its
 * device-login button opens LoginActivity and takes focus when the screen opens, so a remote's
 * select key can press it at once.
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
 * The sign-in choice, where a device with no account starts and where signing out lands.
 */
public class LoginChooserActivity extends Activity {

    @Override
    protected void attachBaseContext(Context base) {
        // Resources loaded by this activity come through the context that TvDisplayCompat.wrap
        // returns, so the wrap must happen here, before attach.
        super.attachBaseContext(TvDisplayCompat.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_chooser);
        View deviceLogin = findViewById(R.id.btn_device_login);
        deviceLogin.setOnClickListener(v -> startActivity(new Intent(this, LoginActivity.class)));
        // Without this request, a remote-only device could open the screen with nothing selected.
        deviceLogin.requestFocus();
    }
}
