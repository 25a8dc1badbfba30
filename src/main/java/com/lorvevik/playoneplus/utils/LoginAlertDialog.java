package com.lorvevik.playoneplus.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvevik.playoneplus.view.LoginChooserActivity;

/**
 * Shown when paid content is opened on a device that is not signed in: the content stays closed,
 * and "Entrar" leads to the sign-in choice.
 */
public class LoginAlertDialog extends Dialog {

    public LoginAlertDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;

        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        int pad = Math.round(30 * density);
        card.setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.rgb(20, 20, 24));
        background.setCornerRadius(18 * density);
        background.setStroke(Math.round(density), Color.rgb(62, 62, 70));
        card.setBackground(background);

        card.addView(text(context, "CONTEÚDO PAGO", 12, Color.rgb(229, 9, 20), true));
        card.addView(text(context, "Entre na sua conta", 24, Color.WHITE, true));
        card.addView(text(context, "Para assistir a este conteúdo, entre com uma conta ativa neste aparelho.",
                15, Color.rgb(200, 200, 208), false));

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
        signIn.setOnClickListener(v -> {
            dismiss();
            context.startActivity(new Intent(context, LoginChooserActivity.class));
        });
        actions.addView(signIn);
        LinearLayout.LayoutParams actionsParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        actionsParams.topMargin = Math.round(20 * density);
        card.addView(actions, actionsParams);

        FrameLayout root = new FrameLayout(context);
        FrameLayout.LayoutParams cardParams = new FrameLayout.LayoutParams(Math.round(560 * density), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        root.addView(card, cardParams);
        setContentView(root);
        if (getWindow() != null) getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOnShowListener(d -> signIn.requestFocus());
    }

    private static TextView text(Context context, String value, int sp, int color, boolean bold) {
        TextView view = new TextView(context);
        view.setText(value);
        view.setTextSize(sp);
        view.setTextColor(color);
        view.setTypeface(Typeface.DEFAULT, bold ? Typeface.BOLD : Typeface.NORMAL);
        view.setPadding(0, Math.round(6 * context.getResources().getDisplayMetrics().density), 0, 0);
        return view;
    }
}
