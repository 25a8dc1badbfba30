/*
 * Presents the large hero cards of a featured slider, built entirely in code and sized from the
 * screen. Binding fills a VideoContent item into the type label, title, meta line, description,
 * page dots and a Glide image, and installs a key listener for D-pad left and right. The listener
 * first tries to move the selection inside the nearest HorizontalGridView ancestor. Only when no
 * usable grid is found does it call the optional SliderNavigationListener, passing the index and
 * count stored on the holder at bind time. Unbinding removes the key listener and clears the Glide
 * request.
 */
package com.lorvevik.playoneplus.view.presenter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.Presenter;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lorvevik.playoneplus.R;
import com.lorvevik.playoneplus.model.VideoContent;
import com.lorvevik.playoneplus.utils.ContentDisplayUtils;

/**
 * Cards do slider de destaque.
 */
public class SliderCardPresenter extends Presenter {

    /**
     * Called only when no ancestor grid handled the key. It receives the bound item's slider
     * index, a count of at least 1, and a delta of +1 or -1. Left is reported only when the index
     * is above 0.
     */
    public interface SliderNavigationListener {
        void onNavigate(int absoluteIndex, int totalItems, int delta);
    }

    public static class HeroHolder extends Presenter.ViewHolder {
        final ImageView image;
        final TextView brand;
        final TextView title;
        final TextView meta;
        final TextView description;
        final LinearLayout dots;
        /**
         * Written on every bind and read by the key listener when a key is pressed, so after
         * recycling they describe the item currently shown.
         */
        int boundIndex;
        int boundCount;

        public HeroHolder(View view, ImageView image, TextView brand, TextView title,
                          TextView meta, TextView description, LinearLayout dots) {
            super(view);
            this.image = image;
            this.brand = brand;
            this.title = title;
            this.meta = meta;
            this.description = description;
            this.dots = dots;
        }
    }

    private final SliderNavigationListener navigationListener;

    /**
     * With no listener, a key that no grid handles returns false and is left for default focus
     * handling.
     */
    public SliderCardPresenter() {
        this(null);
    }

    public SliderCardPresenter(SliderNavigationListener navigationListener) {
        this.navigationListener = navigationListener;
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        Context context = parent.getContext();
        int screenW = context.getResources().getDisplayMetrics().widthPixels;
        int screenH = context.getResources().getDisplayMetrics().heightPixels;

        // The width is at least 720 dp, otherwise the screen width minus 74 dp. On a 1920×1080 px
        // screen at density 1.0, the card is max(720, 1846) = 1846 px wide and max(713, 375) = 713
        // px tall.
        int cardWidth = Math.max(dp(context, 720), screenW - dp(context, 74));
        int cardHeight = Math.max(Math.round(screenH * 0.66f), dp(context, 375));

        FrameLayout root = new FrameLayout(context);
        root.setFocusable(true);
        root.setFocusableInTouchMode(true);
        root.setClickable(true);
        // Turning off clipping lets the children draw outside the root's bounds.
        root.setClipChildren(false);
        root.setClipToPadding(false);
        root.setLayoutParams(new ViewGroup.LayoutParams(cardWidth, cardHeight));
        root.setTranslationY(0f);

        ImageView image = new ImageView(context);
        // FIT_XY stretches the image to fill the whole card and ignores its aspect ratio.
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        image.setAdjustViewBounds(false);
        image.setBackgroundColor(Color.TRANSPARENT);
        root.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // A horizontal gradient whose alpha steps down to transparent. It covers the left 64% of
        // the card, which is wider than the 48% text column, so the text always sits over the
        // darkened part.
        View leftFade = new View(context);
        leftFade.setBackground(new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{
                        Color.argb(188, 0, 0, 0),
                        Color.argb(145, 0, 0, 0),
                        Color.argb(95, 0, 0, 0),
                        Color.argb(48, 0, 0, 0),
                        Color.argb(18, 0, 0, 0),
                        Color.TRANSPARENT
                }));
        FrameLayout.LayoutParams fadeLp =
                new FrameLayout.LayoutParams(Math.round(cardWidth * 0.64f), ViewGroup.LayoutParams.MATCH_PARENT);
        fadeLp.gravity = Gravity.START;
        root.addView(leftFade, fadeLp);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.START);
        // The text column starts 34% of the way down the card, which is 242 px for a 713 px card.
        int topPadding = Math.round(cardHeight * 0.34f);
        content.setPadding(dp(context, 46), topPadding, dp(context, 18), dp(context, 28));
        FrameLayout.LayoutParams contentLp =
                new FrameLayout.LayoutParams(Math.round(cardWidth * 0.48f), ViewGroup.LayoutParams.MATCH_PARENT);
        contentLp.gravity = Gravity.TOP | Gravity.START;
        root.addView(content, contentLp);

        TextView brand = text(context, "#E50914", 13, true);
        brand.setLetterSpacing(0.12f);
        content.addView(brand);

        TextView title = text(context, "#FFFFFF", 38, true);
        title.setMaxLines(2);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setShadowLayer(5f, 1f, 2f, Color.BLACK);
        LinearLayout.LayoutParams titleLp = lpWrap();
        titleLp.topMargin = dp(context, 5);
        content.addView(title, titleLp);

        TextView meta = text(context, "#E6FFFFFF", 14, true);
        LinearLayout.LayoutParams metaLp = lpWrap();
        metaLp.topMargin = dp(context, 10);
        content.addView(meta, metaLp);

        TextView description = text(context, "#E8FFFFFF", 15, false);
        description.setMaxLines(3);
        description.setEllipsize(TextUtils.TruncateAt.END);
        description.setLineSpacing(0f, 1.12f);
        description.setShadowLayer(3f, 1f, 1f, Color.BLACK);
        // A height of 0 with weight 1 makes the description take the space left over in the
        // column. This pushes the buttons below it to the bottom.
        LinearLayout.LayoutParams descLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);
        descLp.topMargin = dp(context, 10);
        content.addView(description, descLp);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        // The pills are not focusable or clickable, so focus and key events stay on the card root.
        TextView play = actionPill(context,
                context.getString(R.string.ui_watch_action), true);
        buttons.addView(play);
        TextView info = actionPill(context,
                context.getString(R.string.ui_more_information), false);
        LinearLayout.LayoutParams infoLp = lpWrap();
        infoLp.leftMargin = dp(context, 9);
        buttons.addView(info, infoLp);
        content.addView(buttons);

        // The dots sit centred at the bottom of the whole card, in a strip 28 dp tall with a 16 dp
        // bottom margin.
        LinearLayout dots = new LinearLayout(context);
        dots.setOrientation(LinearLayout.HORIZONTAL);
        dots.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams dotsLp =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(context, 28));
        dotsLp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        dotsLp.bottomMargin = dp(context, 16);
        root.addView(dots, dotsLp);

        HeroHolder holder = new HeroHolder(root, image, brand, title, meta, description, dots);
        // The focus handler keeps the scale at 1 and changes only the alpha.
        root.setOnFocusChangeListener(SliderCardPresenter::onFocusChanged);
        return holder;
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        // Items of another type leave the holder untouched, including its previous text and key
        // listener.
        if (!(item instanceof VideoContent)) return;

        VideoContent content = (VideoContent) item;
        HeroHolder holder = (HeroHolder) viewHolder;
        Context context = holder.brand.getContext();

        holder.boundIndex = content.getSliderIndex();
        // The count is clamped to at least 1, so the dot math and the listener never see 0.
        holder.boundCount = Math.max(1, content.getSliderCount());

        // Only the exact string "1" counts as a series. Any other value, including null, is shown
        // as a movie.
        String type = "1".equals(content.getIsTvseries())
                ? context.getString(R.string.type_series)
                : context.getString(R.string.type_movie);
        holder.brand.setText(context.getString(R.string.slider_brand_prefix) + type);

        holder.title.setText(safe(content.getTitle()));

        // Blank parts are skipped and the rest are joined with bullet separators. For example,
        // release "2021" and quality "HD" with no rating or age give "2021   •   HD".
        StringBuilder meta = new StringBuilder();
        append(meta, content.getRelease());
        if (ContentDisplayUtils.hasValidRating(content.getRating())) {
            append(meta, "★ " + ContentDisplayUtils.compactRating(content.getRating()));
        }
        append(meta, content.getIdade());
        append(meta, content.getVideoQuality());
        holder.meta.setText(meta.toString());
        // The meta line is hidden when every part was blank.
        holder.meta.setVisibility(meta.length() == 0 ? View.GONE : View.VISIBLE);

        String description = safe(content.getDescription());
        holder.description.setText(description);
        holder.description.setVisibility(description.isEmpty() ? View.GONE : View.VISIBLE);

        rebuildDots(holder.dots, holder.boundIndex, holder.boundCount);

        // Prefere o pôster; sem pôster usa a miniatura.
        String imageUrl = !empty(content.getPosterUrl())
                ? content.getPosterUrl()
                : content.getThumbnailUrl();
        // The transparent placeholder and error image let the fade and card show through while
        // loading or on failure. dontAnimate skips the transition when the card is rebound.
        Glide.with(holder.image)
                .load(imageUrl)
                .dontAnimate()
                .placeholder(android.R.color.transparent)
                .error(android.R.color.transparent)
                .into(holder.image);

        // The listener is replaced on every bind. The lambda reads boundIndex and boundCount from
        // the holder at key time.
        holder.view.setOnKeyListener((v, keyCode, event) -> {
            // Only the first ACTION_DOWN is handled. Repeats from a held key and key-up events
            // return false and pass through.
            if (event.getAction() != KeyEvent.ACTION_DOWN || event.getRepeatCount() != 0) {
                return false;
            }

            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                // The result is true when the grid moved, false at the grid's left edge, and null
                // when no usable grid was found. Only null falls through to the listener.
                Boolean handled = navigateInsideActualSlider(v, 1);
                if (handled != null) return handled;

                if (navigationListener != null) {
                    navigationListener.onNavigate(holder.boundIndex, holder.boundCount, 1);
                    return true;
                }
                return false;
            }

            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                Boolean handled = navigateInsideActualSlider(v, -1);
                if (handled != null) return handled;

                // At index 0 the left key is not consumed, so focus can move out of the slider.
                if (holder.boundIndex > 0 && navigationListener != null) {
                    navigationListener.onNavigate(holder.boundIndex, holder.boundCount, -1);
                    return true;
                }
                return false;
            }
            return false;
        });
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        if (viewHolder instanceof HeroHolder) {
            HeroHolder holder = (HeroHolder) viewHolder;
            // This leaves the view without key handling until it is bound to another item.
            holder.view.setOnKeyListener(null);
            // Any Throwable thrown while clearing the Glide request is swallowed, so unbinding
            // always completes.
            try {
                Glide.with(holder.image).clear(holder.image);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * This resets the scale to 1 and dims unfocused cards only slightly, to 0.985 alpha.
     */
    private static void onFocusChanged(View view, boolean hasFocus) {
        view.animate()
                .scaleX(1f)
                .scaleY(1f)
                .alpha(hasFocus ? 1f : 0.985f)
                .setDuration(120)
                .start();
    }

    /**
     * Walks up the parent chain until the parent is a HorizontalGridView, so current is the grid's
     * direct child and getChildAdapterPosition works on it. Moving right from the last item wraps
     * to 0. With 5 items, right from position 4 goes to 0, and left from position 2 goes to 1.
     */
    private static Boolean navigateInsideActualSlider(View from, int delta) {
        try {
            View current = from;

            while (current != null) {
                ViewParent parent = current.getParent();
                if (parent instanceof HorizontalGridView) {
                    HorizontalGridView sliderGrid = (HorizontalGridView) parent;
                    if (sliderGrid.getAdapter() == null) return null;

                    int total = sliderGrid.getAdapter().getItemCount();
                    if (total <= 0) return null;

                    // When the child has no adapter position yet, the grid's selected position is
                    // used instead.
                    int position = sliderGrid.getChildAdapterPosition(current);
                    if (position < 0) position = sliderGrid.getSelectedPosition();
                    if (position < 0) return null;

                    // Na primeira posição a seta ESQUERDA não é consumida aqui.
                    if (delta < 0 && position == 0) return false;

                    int next = position + delta;
                    if (next >= total) next = 0;
                    if (next < 0) next = 0;

                    final int target = next;
                    // The selection is set now, then focus is requested on the next frame and
                    // again 70 ms later. Until the grid lays out the target, it may have no view
                    // holder to focus.
                    sliderGrid.setSelectedPosition(target);
                    sliderGrid.post(() -> requestSliderItemFocus(sliderGrid, target));
                    sliderGrid.postDelayed(() -> requestSliderItemFocus(sliderGrid, target), 70);
                    return true;
                }

                if (parent instanceof View) {
                    current = (View) parent;
                } else {
                    current = null;
                }
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * When the target's view holder does not exist yet, focus goes to the grid itself.
     */
    private static void requestSliderItemFocus(HorizontalGridView sliderGrid, int position) {
        try {
            sliderGrid.setSelectedPosition(position);
            RecyclerView.ViewHolder viewHolder =
                    sliderGrid.findViewHolderForAdapterPosition(position);
            if (viewHolder != null && viewHolder.itemView != null) {
                viewHolder.itemView.requestFocus();
            } else {
                sliderGrid.requestFocus();
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Rebuilds at most 10 dots on each bind, after clamping current to the range 0 to total-1.
     * With more than 10 items, the position is scaled onto the dots: total 25 and current 12 give
     * round(12/24 × 9) = round(4.5) = 5. The active dot is 9 dp and opaque, and the others are 7
     * dp and translucent.
     */
    private void rebuildDots(LinearLayout dots, int current, int total) {
        dots.removeAllViews();
        Context context = dots.getContext();
        int count = Math.min(total, 10);
        int safeCurrent = Math.min(Math.max(0, current), Math.max(0, total - 1));
        int mapped = total <= count
                ? safeCurrent
                : Math.round((float) safeCurrent / Math.max(1, total - 1) * (count - 1));

        for (int i = 0; i < count; i++) {
            View dot = new View(context);
            GradientDrawable bg = new GradientDrawable();
            bg.setShape(GradientDrawable.OVAL);
            bg.setColor(i == mapped ? Color.WHITE : Color.argb(115, 255, 255, 255));
            dot.setBackground(bg);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    dp(context, i == mapped ? 9 : 7),
                    dp(context, i == mapped ? 9 : 7));
            lp.leftMargin = dp(context, 4);
            lp.rightMargin = dp(context, 4);
            dots.addView(dot, lp);
        }
    }

    /**
     * The primary pill has dark text on a white fill, and the secondary pill has white text on a
     * translucent grey fill. Both have 6 dp corners.
     */
    private static TextView actionPill(Context context, String label, boolean primary) {
        TextView button = text(context, primary ? "#000000" : "#FFFFFF", 14, true);
        button.setText(label);
        button.setGravity(Gravity.CENTER);
        button.setFocusable(false);
        button.setClickable(false);
        button.setPadding(dp(context, 15), dp(context, 9),
                dp(context, 15), dp(context, 9));
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(dp(context, 6));
        bg.setColor(primary ? Color.WHITE : Color.argb(185, 70, 70, 70));
        button.setBackground(bg);
        return button;
    }

    /**
     * Skips null or blank values, trims the rest, and adds the separator only between two entries.
     */
    private static void append(StringBuilder builder, String value) {
        if (empty(value)) return;
        if (builder.length() > 0) builder.append("   •   ");
        builder.append(value.trim());
    }

    /**
     * setTextSize with a plain number uses sp units.
     */
    private static TextView text(Context context, String color, int sp, boolean bold) {
        TextView textView = new TextView(context);
        textView.setTextColor(Color.parseColor(color));
        textView.setTextSize(sp);
        if (bold) textView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        return textView;
    }

    private static LinearLayout.LayoutParams lpWrap() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Returns a trimmed string and never null, so the isEmpty checks in binding are safe to call.
     */
    private static String safe(String value) {
        return value == null ? "" : value.trim();
    }

    /**
     * Treats null, empty and whitespace-only strings as empty.
     */
    private static boolean empty(String value) {
        return value == null || value.trim().isEmpty();
    }

    /**
     * Converts dp to pixels and rounds to the nearest pixel, so 7 dp at density 1.5 gives 11 px.
     */
    private static int dp(Context context, int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }
}
