package com.lorvevik.playoneplus.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lorvevik.playoneplus.R;
import com.lorvevik.playoneplus.view.LoginChooserActivity;

/**
 * Shown when content needs a signed-in account: "Entrar" opens the sign-in choice, "Cancelar"
 * closes the dialog.
 */
public class LoginAlertDialog extends Dialog {

    public LoginAlertDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_login_alert);
        findViewById(R.id.login_alert_sign_in).setOnClickListener(v -> {
            getContext().startActivity(new Intent(getContext(), LoginChooserActivity.class));
            dismiss();
        });
        findViewById(R.id.login_alert_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.login_alert_sign_in).requestFocus();
    }
}
