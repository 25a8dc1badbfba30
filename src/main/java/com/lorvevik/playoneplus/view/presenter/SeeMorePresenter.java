/*
 * Builds the "see more" card entirely in code, as a vertical LinearLayout holding a round icon, a
 * title and a subtitle, without inflating a layout. Creation builds the views and attaches a focus
 * listener that swaps the background, scale, subtitle colour and icon background. Binding fills
 * the text from a SeeMoreItem, turns the icon into an "18+" badge when the target is "playhot",
 * and sizes the card for landscape or portrait. The helpers cardBg and dp create fresh drawables
 * and pixel sizes for the current display density on each call.
 */
package com.lorvevik.playoneplus.view.presenter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.lorvevik.playoneplus.model.SeeMoreItem;

/** Card "VER MAIS" de uma seção: ícone circular, título e subtítulo. */
public class SeeMorePresenter extends Presenter {

    /**
     * The views are created without ids, so the holder keeps direct references for binding and for
     * focus styling to use.
     */
    public static final class Holder extends Presenter.ViewHolder {
        final View view;
        final TextView arrow;
        final TextView title;
        final TextView subtitle;

        public Holder(View view, TextView arrow, TextView title, TextView subtitle) {
            super(view);
            this.view = view;
            this.arrow = arrow;
            this.title = title;
            this.subtitle = subtitle;
        }
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        Context context = parent.getContext();

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(dp(context, 16), dp(context, 14), dp(context, 16), dp(context, 14));
        // The card must be focusable for D-pad focus to land on it and for the focus listener to
        // fire.
        root.setFocusable(true);
        root.setFocusableInTouchMode(true);
        root.setClickable(true);
        // It starts in the same unfocused style that applyFocusStyle restores, because both use
        // cardBg.
        root.setBackground(cardBg(context, false));

        TextView arrow = new TextView(context);
        arrow.setText("›");
        arrow.setGravity(Gravity.CENTER);
        arrow.setTextSize(40f);
        arrow.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        arrow.setTextColor(Color.WHITE);

        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.OVAL);
        bg.setColor(Color.parseColor("#2A2A2A"));
        arrow.setBackground(bg);
        // A 58 dp square with an OVAL background draws as a circle behind the glyph.
        root.addView(arrow, new LinearLayout.LayoutParams(dp(context, 58), dp(context, 58)));

        TextView title = new TextView(context);
        title.setTextColor(Color.WHITE);
        title.setTextSize(17f);
        title.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, dp(context, 12), 0, 0);
        // The full width lets the centred text span the card.
        root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView subtitle = new TextView(context);
        // This is the same unfocused subtitle colour that applyFocusStyle sets back when focus
        // leaves.
        subtitle.setTextColor(Color.parseColor("#B3FFFFFF"));
        subtitle.setTextSize(12f);
        subtitle.setGravity(Gravity.CENTER);
        subtitle.setMaxLines(2);
        subtitle.setPadding(dp(context, 4), dp(context, 5), dp(context, 4), 0);
        root.addView(subtitle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Holder holder = new Holder(root, arrow, title, subtitle);
        // The lambda captures this holder and context, so each card restyles only its own views.
        root.setOnFocusChangeListener((v, focused) -> applyFocusStyle(context, holder, v, focused));
        return holder;
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        Holder holder = (Holder) viewHolder;
        SeeMoreItem see = (SeeMoreItem) item;
        Context context = holder.view.getContext();

        // Only the exact target "playhot" switches to the badge. A null target is treated as a
        // normal card.
        boolean hotPlaylist = "playhot".equals(see.getTarget());
        // A null or empty title falls back to "VER MAIS". A title made only of spaces is kept as
        // it is.
        holder.title.setText(see.getTitle() == null || see.getTitle().isEmpty() ? "VER MAIS" : see.getTitle());
        holder.subtitle.setText(see.getSubtitle() == null ? "" : see.getSubtitle());
        // Text, size and typeface are all set in both branches, because a recycled holder may
        // still show the other variant.
        holder.arrow.setText(hotPlaylist ? "18+" : "›");
        holder.arrow.setTextSize(hotPlaylist ? 18f : 40f);
        holder.arrow.setTypeface(Typeface.DEFAULT, hotPlaylist ? Typeface.BOLD : Typeface.NORMAL);

        // The size is 250×166 dp in landscape and 180×270 dp in portrait. At density 2.0, a
        // portrait card is 360×540 px.
        int w = dp(context, see.isLandscape() ? 250 : 180);
        int h = dp(context, see.isLandscape() ? 166 : 270);
        ViewGroup.LayoutParams lp = holder.view.getLayoutParams();
        // When layout params already exist, the exact size is written into them. Without params,
        // only a minimum size can be applied, so the card may still grow larger.
        if (lp != null) {
            lp.width = w;
            lp.height = h;
            holder.view.setLayoutParams(lp);
        } else {
            holder.view.setMinimumWidth(w);
            holder.view.setMinimumHeight(h);
        }
    }

    /**
     * There is nothing to release, since no image loads are started and the focus listener stays
     * valid for the next bind.
     */
    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
    }

    /**
     * A new card background and a new icon drawable are built on each focus change, and the scale
     * animates to 1.06 over 120 ms. The title and arrow stay white in both states, and only the
     * subtitle colour and icon fill toggle.
     */
    static void applyFocusStyle(Context context, Holder holder, View root, boolean focused) {
        root.setBackground(cardBg(context, focused));
        root.animate().scaleX(focused ? 1.06f : 1f).scaleY(focused ? 1.06f : 1f).setDuration(120).start();
        holder.title.setTextColor(Color.WHITE);
        holder.subtitle.setTextColor(Color.parseColor(focused ? "#E6FFFFFF" : "#B3FFFFFF"));
        holder.arrow.setTextColor(Color.WHITE);

        GradientDrawable iconBg = new GradientDrawable();
        iconBg.setShape(GradientDrawable.OVAL);
        iconBg.setColor(Color.parseColor(focused ? "#E50914" : "#2A2A2A"));
        holder.arrow.setBackground(iconBg);
    }

    /**
     * Builds rounded corners of 14 dp, with a stroke that is 3 dp when focused and 1 dp otherwise,
     * each in its own colour.
     */
    private static GradientDrawable cardBg(Context context, boolean focused) {
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor(focused ? "#303030" : "#171717"));
        bg.setCornerRadius(dp(context, 14));
        bg.setStroke(dp(context, focused ? 3 : 1), Color.parseColor(focused ? "#E50914" : "#3A3A3A"));
        return bg;
    }

    /**
     * Rounds to the nearest pixel, so 14 dp at density 1.5 gives 21 px.
     */
    private static int dp(Context context, int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }
}
