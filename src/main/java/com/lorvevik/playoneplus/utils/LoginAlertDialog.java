/*
 * Builds a sign-in prompt from PaidDialog's shared card and adds a Cancel and a Sign in button in
 * a right-aligned row. Sign in closes the dialog and then opens LoginChooserActivity.
 */
package com.lorvevik.playoneplus.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lorvevik.playoneplus.view.LoginChooserActivity;

/**
 * Shown when paid content is opened on a device that is not signed in: the content stays closed,
 * and "Entrar" leads to the sign-in choice.
 */
public class LoginAlertDialog extends Dialog {

    public LoginAlertDialog(Context context) {
        super(context);
        LinearLayout card = PaidDialog.showCard(this, "Entre na sua conta",
                "Para assistir a este conteúdo, entre com uma conta ativa neste aparelho.");
        // Converts dp to pixels, so the 20 dp margin below becomes 40 px at a density of 2.0.
        float density = context.getResources().getDisplayMetrics().density;

        LinearLayout actions = new LinearLayout(context);
        actions.setGravity(Gravity.END);
        Button cancel = new Button(context);
        cancel.setText("Cancelar");
        cancel.setAllCaps(false);
        cancel.setOnClickListener(v -> dismiss());
        actions.addView(cancel);
        Button signIn = new Button(context);
        signIn.setText("Entrar");
        signIn.setAllCaps(false);
        // Dismissing before starting the activity ensures the dialog is not left over the sign-in
        // screen when the user comes back.
        signIn.setOnClickListener(v -> {
            dismiss();
            context.startActivity(new Intent(context, LoginChooserActivity.class));
        });
        actions.addView(signIn);
        LinearLayout.LayoutParams actionsParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        actionsParams.topMargin = Math.round(20 * density);
        card.addView(actions, actionsParams);
        // Focus goes to Sign in when the dialog appears, so a remote's OK key picks it without any
        // D-pad moves.
        setOnShowListener(d -> signIn.requestFocus());
    }
}
