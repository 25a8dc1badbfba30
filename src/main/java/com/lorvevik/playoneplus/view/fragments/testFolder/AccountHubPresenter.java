/*
 * Builds dark, rounded account-hub tiles in code for a leanback row of HomeNewFragment.Card items.
 * onCreateViewHolder assembles a fixed view tree and installs a focus listener that restyles the
 * tile. onBindViewHolder finds the children again by id (text1, text2) or by view tag, and stores
 * the card as the root's tag. applyFocusStyle reads that tag to choose description colours. The
 * card with id 2 also gets a status dot whose colour depends on its description text.
 */
package com.lorvevik.playoneplus.view.fragments.testFolder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

public class AccountHubPresenter extends Presenter {

    /**
     * Tags used with findViewWithTag to find the icon and status dot again when a recycled holder
     * is bound.
     */
    private static final String TAG_ICON = "account_hub_icon";
    private static final String TAG_STATUS_DOT = "account_hub_status_dot";

    private final Context context;

    public AccountHubPresenter(Context context) {
        this.context = context;
    }

    /**
     * Static entry that the focus listener calls; it only delegates to applyFocusStyle.
     */
    public static void onFocusChanged(AccountHubPresenter presenter, FrameLayout card, TextView title, ImageView icon,
                                      TextView description, View statusDot, boolean hasFocus) {
        presenter.applyFocusStyle(card, title, icon, description, statusDot, hasFocus);
    }

    /**
     * Converts density-independent pixels to pixels, rounded: at a density of 1.5, dp(16) gives
     * 24.
     */
    private int dp(int value) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(value * density);
    }

    /**
     * A new drawable is built on every call, so tiles never share one background. Focused tiles
     * get a light gradient with a 2dp white stroke; unfocused tiles get a dark gradient with a 1dp
     * stroke. Both have 16dp corners.
     */
    private GradientDrawable cardBackground(boolean focused) {
        GradientDrawable background = new GradientDrawable(
                GradientDrawable.Orientation.TL_BR,
                focused
                        ? new int[]{Color.parseColor("#FFFFFF"), Color.parseColor("#E6E6E6")}
                        : new int[]{Color.parseColor("#1E1E1E"), Color.parseColor("#101010")}
        );
        background.setCornerRadius(dp(16));
        background.setStroke(dp(focused ? 2 : 1), focused ? Color.parseColor("#FFFFFF") : Color.parseColor("#303030"));
        return background;
    }

    private GradientDrawable statusDot(int color) {
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(color);
        return dot;
    }

    private void applyFocusStyle(FrameLayout card, TextView title, ImageView icon, TextView description,
                                 View statusDot, boolean hasFocus) {
        // Scales the tile to 1.055 over 120 ms on focus and back to 1.0 on loss; scaling doesn't
        // change the 250x150dp layout size.
        card.animate().scaleX(hasFocus ? 1.055f : 1.0f).scaleY(hasFocus ? 1.055f : 1.0f).setDuration(120).start();
        card.setBackground(cardBackground(hasFocus));
        // Text and icon tint are black on the light focused background and white on the dark one.
        title.setTextColor(hasFocus ? Color.BLACK : Color.WHITE);
        icon.setColorFilter(hasFocus ? Color.BLACK : Color.WHITE, PorterDuff.Mode.SRC_IN);

        Object tag = card.getTag();
        // The card comes from the tag set in onBindViewHolder; before any bind the tag is null and
        // the generic description colours apply.
        if (tag instanceof HomeNewFragment.Card && ((HomeNewFragment.Card) tag).getId() == 2) {
            HomeNewFragment.Card account = (HomeNewFragment.Card) tag;
            // Active means the description contains "ativado" but not "desativado", ignoring case;
            // a null description counts as inactive. "desativado" itself contains "ativado", which
            // is why the second check is needed.
            boolean active = account.getDescription() != null
                    && account.getDescription().toLowerCase().contains("ativado")
                    && !account.getDescription().toLowerCase().contains("desativado");
            // Focused tiles use darker shades of the active and inactive colours, so the text
            // stays readable on the light background.
            description.setTextColor(hasFocus
                    ? Color.parseColor(active ? "#08783F" : "#9D1F2C")
                    : Color.parseColor(active ? "#35D07F" : "#FF6473"));
        } else {
            description.setTextColor(hasFocus ? Color.parseColor("#B0000000") : Color.parseColor("#A8FFFFFF"));
        }
    }

    private TextView text(String value, int size, int color, boolean bold) {
        TextView view = new TextView(context);
        view.setText(value);
        view.setTextSize(size);
        view.setTextColor(color);
        view.setTypeface(Typeface.DEFAULT, bold ? Typeface.BOLD : Typeface.NORMAL);
        return view;
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder holder, Object item) {
        // Non-Card items are ignored, and the holder keeps whatever it showed before.
        if (!(item instanceof HomeNewFragment.Card)) return;

        HomeNewFragment.Card card = (HomeNewFragment.Card) item;
        FrameLayout root = (FrameLayout) holder.view;
        // Stored for applyFocusStyle, which has no other way to reach the bound card.
        root.setTag(card);

        // These lookups depend on the ids and tags set in onCreateViewHolder; a view built any
        // other way gives null here and throws below.
        TextView title = root.findViewById(android.R.id.text1);
        TextView description = root.findViewById(android.R.id.text2);
        ImageView icon = root.findViewWithTag(TAG_ICON);
        View statusDot = root.findViewWithTag(TAG_STATUS_DOT);

        title.setText(card.getTitle());
        description.setText(card.getDescription());

        // A resource id of 0 means there is no local image, and the icon is cleared.
        int localResource = card.getLocalImageResourceId(context);
        if (localResource != 0) {
            icon.setImageResource(localResource);
        } else {
            icon.setImageDrawable(null);
        }

        // Only the card with id 2 shows the dot, and every other card hides it again. This matters
        // because holders are recycled between cards.
        if (card.getId() == 2) {
            boolean active = card.getDescription() != null
                    && card.getDescription().toLowerCase().contains("ativado")
                    && !card.getDescription().toLowerCase().contains("desativado");
            statusDot.setVisibility(View.VISIBLE);
            statusDot.setBackground(statusDot(active ? Color.parseColor("#35D07F") : Color.parseColor("#FF6473")));
            // These are the unfocused colours, the same ones as the hasFocus=false branch of
            // applyFocusStyle, so the colour doesn't jump on the first focus change.
            description.setTextColor(active ? Color.parseColor("#35D07F") : Color.parseColor("#FF6473"));
        } else {
            statusDot.setVisibility(View.GONE);
            description.setTextColor(Color.parseColor("#A8FFFFFF"));
        }
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // The root is focusable and clickable so D-pad focus and clicks can land on the tile.
        FrameLayout root = new FrameLayout(context);
        root.setFocusable(true);
        root.setClickable(true);
        root.setPadding(dp(18), dp(16), dp(18), dp(16));
        // Fixed 250x150dp tile, with 18dp side padding and 16dp vertical padding.
        root.setLayoutParams(new ViewGroup.LayoutParams(dp(250), dp(150)));
        root.setBackground(cardBackground(false));

        LinearLayout textLayer = new LinearLayout(context);
        textLayer.setOrientation(LinearLayout.VERTICAL);
        // Bottom gravity puts the title and description in the lower part of the tile, leaving the
        // top for the icon and the dot.
        textLayer.setGravity(Gravity.BOTTOM);
        root.addView(textLayer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        ImageView icon = new ImageView(context);
        icon.setTag(TAG_ICON);
        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Initial white tint; applyFocusStyle switches it to black on focus.
        icon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(dp(38), dp(38), Gravity.TOP | Gravity.LEFT);
        iconParams.setMargins(dp(16), dp(14), 0, 0);
        root.addView(icon, iconParams);

        View statusDot = new View(context);
        statusDot.setTag(TAG_STATUS_DOT);
        // Hidden until onBindViewHolder decides the card needs it.
        statusDot.setVisibility(View.GONE);
        FrameLayout.LayoutParams dotParams = new FrameLayout.LayoutParams(dp(12), dp(12), Gravity.TOP | Gravity.RIGHT);
        dotParams.setMargins(0, dp(18), dp(18), 0);
        root.addView(statusDot, dotParams);

        TextView title = text("", 20, Color.WHITE, true);
        // Framework ids give the title and description stable ids that onBindViewHolder looks up.
        title.setId(android.R.id.text1);
        title.setPadding(0, dp(6), 0, dp(4));
        title.setMaxLines(2);
        title.setIncludeFontPadding(false);
        textLayer.addView(title);

        TextView description = text("", 12, Color.parseColor("#A8FFFFFF"), false);
        description.setId(android.R.id.text2);
        description.setMaxLines(2);
        description.setIncludeFontPadding(false);
        textLayer.addView(description);

        View red = new View(context);
        red.setBackgroundColor(Color.parseColor("#E50914"));
        FrameLayout.LayoutParams redParams = new FrameLayout.LayoutParams(dp(44), dp(4), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        redParams.setMargins(0, dp(14), 0, 0);
        red.setVisibility(View.GONE);
        root.addView(red, redParams);

        // The listener captures this holder's own views, so focus styling needs no lookups. It
        // reads the root tag on each change, so it follows rebinding.
        root.setOnFocusChangeListener((v, hasFocus) -> onFocusChanged(this, root, title, icon, description, statusDot, hasFocus));
        return new Presenter.ViewHolder(root);
    }

    /**
     * Nothing to release; the next bind overwrites the text, icon, tag and dot state.
     */
    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder holder) {
    }
}
