/*
 * Builds the filter picker entirely in code, with no layout file. show creates a Dialog, fills a
 * fixed-width scrolling list with one focusable TextView per option, and gives each a
 * MultiTargetClickListener carrying the listener, its index and the dialog. Each row's selected
 * flag is captured when it is built, and optionBackground swaps its style on every focus change.
 * When the window appears, the show listener makes it transparent and dimmed, focuses the selected
 * row or the first, and centres it through scrollToChild.
 */
package com.lorvevik.playoneplus.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

/**
 * Picker dialog of the catalogue and search filters: a title over a scrolling list of options,
 * the current one marked and focused when it opens. Choosing an option closes the dialog and
 * hands its index to the listener; back closes it without a choice.
 */
public final class ModernFilterDialog {

    public interface OnSelectedListener {
        void onSelected(int index);
    }

    private ModernFilterDialog() {
    }

    public static void show(Context context, String title, List<String> options, int selectedIndex, OnSelectedListener listener) {
        Dialog dialog = new Dialog(context);
        // Must come before setContentView, as window features cannot be requested once content is
        // set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // dp turns sizes into pixels with this factor: at density 2.0, 14 dp is 28 px.
        float density = context.getResources().getDisplayMetrics().density;

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dp(density, 14), dp(density, 12), dp(density, 14), dp(density, 12));
        root.setBackground(background(density, "#171717", 14, 1, "#3B3B3B"));

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(16f);
        titleView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        titleView.setPadding(0, 0, 0, dp(density, 8));
        root.addView(titleView);

        ScrollView scrollView = new ScrollView(context);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(list);
        // At most about eight options show at once; the rest scroll.
        root.addView(scrollView, new LinearLayout.LayoutParams(dp(density, 300),
                Math.min(options.size(), 8) * dp(density, 44)));

        View selectedView = null;
        for (int i = 0; i < options.size(); i++) {
            boolean selected = i == selectedIndex;
            TextView option = new TextView(context);
            option.setText(selected ? "✓  " + options.get(i) : options.get(i));
            option.setTextColor(Color.WHITE);
            option.setTextSize(14f);
            option.setTypeface(Typeface.DEFAULT, selected ? Typeface.BOLD : Typeface.NORMAL);
            option.setGravity(Gravity.CENTER_VERTICAL);
            option.setSingleLine(true);
            option.setPadding(dp(density, 12), 0, dp(density, 12), 0);
            option.setFocusable(true);
            option.setClickable(true);
            option.setBackground(optionBackground(density, false, selected));
            // The selected flag is fixed per row, so a focused row goes back to its selected or
            // plain style when focus leaves.
            option.setOnFocusChangeListener((v, hasFocus) ->
                    v.setBackground(optionBackground(density, hasFocus, selected)));
            // Copied into a final local because the loop variable keeps changing.
            int position = i;
            option.setOnClickListener(new MultiTargetClickListener(listener, position, 4, dialog));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, dp(density, 40));
            params.bottomMargin = dp(density, 4);
            list.addView(option, params);
            if (selected) selectedView = option;
        }

        dialog.setContentView(root);
        dialog.setCancelable(true);
        // With no row selected, for example an index of -1 or one past the end, the first row gets
        // focus. With no options, getChildAt(0) is null and nothing is focused.
        View focusView = selectedView != null ? selectedView : list.getChildAt(0);
        dialog.setOnShowListener(di -> {
            Window window = dialog.getWindow();
            if (window != null) {
                // Transparent window background, so only the rounded drawable of the root shows.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                WindowManager.LayoutParams params = window.getAttributes();
                // Wrap-content lets the 300 dp list width set the dialog size.
                params.width = WindowManager.LayoutParams.WRAP_CONTENT;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                params.gravity = Gravity.CENTER;
                window.setAttributes(params);
                window.setDimAmount(0.66f);
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
            if (focusView != null) {
                focusView.requestFocus();
                // After layout, so the scroll knows where the option sits.
                scrollView.post(() -> scrollToChild(scrollView, focusView));
            }
        });
        dialog.show();
    }

    /**
     * The dialog closes before the listener runs, so a listener may open another dialog.
     */
    public static void onOptionClick(OnSelectedListener listener, int position, Dialog dialog, View view) {
        dialog.dismiss();
        if (listener != null) listener.onSelected(position);
    }

    /**
     * Scrolls so the child sits in the middle of the visible list, or as near as the ends allow.
     */
    public static void scrollToChild(ScrollView scrollView, View child) {
        // Example: a child at top 400 with height 80, in a 352 px scroll, gives y = 400 − (352 −
        // 80) / 2 = 264. A child at top 50 gives −86, clamped to 0.
        int y = child.getTop() - (scrollView.getHeight() - child.getHeight()) / 2;
        scrollView.scrollTo(0, Math.max(0, y));
    }

    private static GradientDrawable optionBackground(float density, boolean focused, boolean selected) {
        // Focus wins over selection, so a focused selected row shows the focus style.
        if (focused) return background(density, "#2A1416", 8, 2, "#E50914");
        if (selected) return background(density, "#241112", 8, 1, "#A30A12");
        return background(density, "#202020", 8, 1, "#333333");
    }

    private static GradientDrawable background(float density, String color, int radiusDp, int strokeDp, String strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor(color));
        drawable.setCornerRadius(dp(density, radiusDp));
        drawable.setStroke(dp(density, strokeDp), Color.parseColor(strokeColor));
        return drawable;
    }

    private static int dp(float density, int value) {
        // Rounded, so 1 dp at density 1.5 gives 2 px, not 1.
        return Math.round(value * density);
    }
}
