/*
 * Inflates a search result card layout, fills it from a SearchContent item, and loads its
 * thumbnail with Picasso. Each ViewHolder looks up its views once and attaches its own focus
 * listener, so the presenter itself keeps no state. Binding sets a type label, a year and a star
 * rating, and hides the year or rating view when its text comes out empty. Unbinding cancels the
 * image request and restores the placeholder before the recycled card is bound to another item.
 */
package com.lorvevik.playoneplus.view.presenter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.leanback.widget.Presenter;

import com.lorvevik.playoneplus.R;
import com.lorvevik.playoneplus.model.SearchContent;
import com.lorvevik.playoneplus.utils.ContentDisplayUtils;
import com.squareup.picasso.Picasso;

/**
 * Card da busca:
 * - mantém placeholder até a imagem chegar;
 * - imagens carregadas com Picasso;
 * - no foco o card aumenta de escala e de elevação.
 */
public class SearchCardPresenter extends Presenter {

    /**
     * Looks up each view by id only once, at creation. If an id is missing from the inflated
     * layout, findViewById returns null, and the listener call on card then throws.
     */
    public static class ViewHolder extends Presenter.ViewHolder {
        final CardView card;
        final ImageView image;
        final TextView title;
        final TextView meta;
        final TextView type;
        final TextView year;

        public ViewHolder(View view) {
            super(view);
            card = view.findViewById(R.id.search_card_root);
            image = view.findViewById(R.id.search_card_image);
            title = view.findViewById(R.id.search_card_title);
            meta = view.findViewById(R.id.search_card_meta);
            type = view.findViewById(R.id.search_card_type);
            year = view.findViewById(R.id.search_card_year);

            // The listener is set once per holder rather than per bind, so it stays in place
            // across every rebind of this card.
            card.setOnFocusChangeListener((v, hasFocus) -> applyFocusScale(v, hasFocus));
        }

        /**
         * The scale animates over 130 ms, to 1.06 when focused and back to 1.0 when not. The
         * elevation switches at once between 12 and 2 and is not animated.
         */
        void applyFocusScale(View v, boolean hasFocus) {
            final float scale = hasFocus ? 1.06f : 1.0f;

            v.animate()
                    .scaleX(scale)
                    .scaleY(scale)
                    .setDuration(130)
                    .start();

            card.setCardElevation(hasFocus ? 12f : 2f);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.search_card_modern, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        SearchContent content = (SearchContent) item;
        ViewHolder holder = (ViewHolder) viewHolder;

        holder.title.setText(content.getTitle());
        // Only the exact string "tvseries" is labelled SÉRIE. Any other value, including null, is
        // shown as FILME.
        holder.type.setText("tvseries".equals(content.getType()) ? "SÉRIE" : "FILME");

        String year = normalizeYear(content.getRelease());
        holder.year.setText(year);
        // GONE removes the year from layout, so a missing year leaves no gap.
        holder.year.setVisibility(year.isEmpty() ? View.GONE : View.VISIBLE);

        String rating = safeRating(content.getRating());
        holder.meta.setText(rating);
        holder.meta.setVisibility(rating.isEmpty() ? View.GONE : View.VISIBLE);

        String thumb = content.getThumbnailUrl();
        // A blank or whitespace-only URL becomes null, because Picasso rejects an empty path.
        // fit() waits until the image view has been measured, and centerCrop fills the whole card.
        Picasso.get()
                .load(thumb != null && thumb.trim().isEmpty() ? null : thumb)
                .placeholder(R.drawable.poster_placeholder)
                .error(R.drawable.logo)
                .fit()
                .centerCrop()
                .into(holder.image);
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        if (viewHolder instanceof ViewHolder) {
            ViewHolder holder = (ViewHolder) viewHolder;
            // The pending load is cancelled first so that a late result cannot overwrite the
            // placeholder set on the next line.
            Picasso.get().cancelRequest(holder.image);
            holder.image.setImageResource(R.drawable.poster_placeholder);
        }
    }

    /**
     * Keeps the first four characters of the trimmed value, but only when there are at least four
     * and the first one is a digit. For example, "2019-05-01" gives "2019", while "19" and "abc"
     * both give "" and are then hidden.
     */
    private String normalizeYear(String year) {
        if (year == null) return "";
        String v = year.trim();
        if (v.length() >= 4 && Character.isDigit(v.charAt(0))) {
            return v.substring(0, 4);
        }
        return "";
    }

    /**
     * Returns "" whenever compactRating returns empty, which makes onBindViewHolder hide the meta
     * view. Otherwise it adds a star prefix, so a compact value "7.5" becomes "★ 7.5".
     */
    private String safeRating(String rating) {
        String safe = ContentDisplayUtils.compactRating(rating);
        if (safe.isEmpty()) return "";
        return "★ " + safe;
    }

    private String formatRating(String rating) {
        String safe = ContentDisplayUtils.compactRating(rating);
        if (safe.isEmpty()) return "";
        return "  •  ★ " + safe;
    }

    private String trimRating(String rating) {
        String clean = rating.trim();
        if (clean.length() > 3) return clean.substring(0, 3);
        return clean;
    }
}
