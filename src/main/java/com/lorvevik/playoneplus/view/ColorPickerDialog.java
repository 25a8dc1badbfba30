/*
 * Builds an AlertDialog whose whole content is one horizontal row of eight buttons, each filled
 * with a fixed color. Each button gets a MultiTargetClickListener holding this dialog, the
 * caller's listener and that button's color. handleColorClick is the static entry that reaches
 * selectColor, which reports the color with notify set to true and then closes the dialog.
 */
package com.lorvevik.playoneplus.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

public class ColorPickerDialog extends AlertDialog {

    public interface OnColorSelectedListener {
        void onColorSelected(int color, boolean notify);
    }

    public ColorPickerDialog(Context context, OnColorSelectedListener listener, int currentColor) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        // These are raw pixels, not dp, so the padding looks thinner on denser screens.
        layout.setPadding(16, 16, 16, 16);

        int[] colors = {
                Color.WHITE,
                Color.YELLOW,
                Color.RED,
                Color.GREEN,
                Color.BLUE,
                Color.BLACK,
                Color.GRAY,
                Color.CYAN
        };

        for (int color : colors) {
            Button b = new Button(context);
            b.setBackgroundColor(color);
            b.setOnClickListener(new MultiTargetClickListener(this, listener, color, 0));
            // Width 0 with weight 1 splits the row evenly, so each of the eight buttons gets one
            // eighth of the width left after padding.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            layout.addView(b, params);
        }
        setView(layout);
    }

    public static void handleColorClick(ColorPickerDialog dialog, OnColorSelectedListener listener, int color, View v) {
        dialog.selectColor(listener, color, v);
    }

    /**
     * The listener runs before dismiss, so it is called while the dialog is still showing.
     */
    private void selectColor(OnColorSelectedListener listener, int color, View v) {
        listener.onColorSelected(color, true);
        dismiss();
    }
}
