/*
 * Builds the "subscription not active" dialog: showCard draws the shared dark card, and this class
 * adds a single OK button that only dismisses it. LoginAlertDialog reuses showCard and text for
 * its own card.
 */
package com.lorvevik.playoneplus.utils;

import android.app.Dialog;
import android.content.Context;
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

/**
 * Shown when paid content is opened by a signed-in user whose stored subscription status is not
 * "active": the content stays closed, and the dialog says why.
 */
public class PaidDialog extends Dialog {

    public PaidDialog(Context context) {
        super(context);
        LinearLayout card = showCard(this, "Assinatura não ativa",
                "Este conteúdo faz parte de um plano pago e a assinatura desta conta não está ativa. "
                        + "Fale com o seu revendedor para ativar ou renovar o plano.");
        float density = context.getResources().getDisplayMetrics().density;

        Button ok = new Button(context);
        ok.setText("Entendi");
        ok.setAllCaps(false);
        ok.setOnClickListener(v -> dismiss());
        LinearLayout.LayoutParams okParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The button sits at the card's right edge, 20 dp below the message.
        okParams.gravity = Gravity.END;
        okParams.topMargin = Math.round(20 * density);
        card.addView(ok, okParams);
        // Focus starts on the only button, so the remote's OK key closes the dialog.
        setOnShowListener(d -> ok.requestFocus());
    }

    /**
     * Gives a paid-content dialog (this one and LoginAlertDialog) its look: a dark card with the red
     * "CONTEÚDO PAGO" line, the title and the message, centred on a transparent window. The caller
     * adds its buttons to the card returned.
     */
    static LinearLayout showCard(Dialog dialog, String title, String message) {
        Context context = dialog.getContext();
        // Must run before setContentView below, since Android rejects window features requested
        // after content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;

        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        // 30 dp of padding on every side, for example 60 px at a density of 2.0.
        int pad = Math.round(30 * density);
        card.setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.rgb(20, 20, 24));
        background.setCornerRadius(18 * density);
        // A 1 dp border, rounded to whole pixels, so it is never thinner than Math.round(density).
        background.setStroke(Math.round(density), Color.rgb(62, 62, 70));
        card.setBackground(background);

        card.addView(text(context, "CONTEÚDO PAGO", 12, Color.rgb(229, 9, 20), true));
        card.addView(text(context, title, 24, Color.WHITE, true));
        card.addView(text(context, message, 15, Color.rgb(200, 200, 208), false));

        FrameLayout root = new FrameLayout(context);
        // The card is fixed at 560 dp wide and centred in a full-window FrameLayout. Its height
        // follows the text and the buttons the caller adds.
        FrameLayout.LayoutParams cardParams = new FrameLayout.LayoutParams(Math.round(560 * density), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        root.addView(card, cardParams);
        dialog.setContentView(root);
        // A transparent window background leaves only the rounded card visible, without the
        // default dialog frame behind it.
        if (dialog.getWindow() != null) dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return card;
    }

    private static TextView text(Context context, String value, int sp, int color, boolean bold) {
        TextView view = new TextView(context);
        view.setText(value);
        // A plain setTextSize call takes sp units, so the 12, 24 and 15 passed in follow the
        // user's font scale.
        view.setTextSize(sp);
        view.setTextColor(color);
        view.setTypeface(Typeface.DEFAULT, bold ? Typeface.BOLD : Typeface.NORMAL);
        // 6 dp above each line spaces the label, title and message apart without extra layout
        // views.
        view.setPadding(0, Math.round(6 * context.getResources().getDisplayMetrics().density), 0, 0);
        return view;
    }
}
