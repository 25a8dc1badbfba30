/*
 * Binds SearchContent results to leanback cards that show a title and a thumbnail loaded with
 * Picasso, using the bundled logo drawable as both placeholder and error image. Each holder
 * attaches a focus listener to its card when it is built. On focus changes, onFocusChanged scales
 * the view and raises the card's elevation.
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
import com.squareup.picasso.Picasso;

public class TvSearchPresenter extends Presenter {

    public static class ViewHolder extends Presenter.ViewHolder {
        final CardView card;
        final ImageView logo;
        final TextView title;

        public ViewHolder(View v) {
            super(v);
            card  = v.findViewById(R.id.search_tv_root);
            logo  = v.findViewById(R.id.search_tv_logo);
            title = v.findViewById(R.id.search_tv_title);

            // micro-interações de foco
            card.setOnFocusChangeListener(new ViewHolderFocusChangeListener(this, /*kind*/ 3));
        }

        private void applyFocusState(View v, boolean focused) {
            // A focused card grows to 1.06 over 130 ms and returns to 1.0 when focus leaves.
            float scale = focused ? 1.06f : 1.0f;
            v.animate()
                    .scaleX(scale)
                    .scaleY(scale)
                    .setDuration(130)
                    .start();
            // Card elevation is set in pixels: 12 when focused, 2 otherwise.
            card.setCardElevation(focused ? 12f : 2f);
        }

        public static void onFocusChanged(ViewHolder h, View v, boolean hasFocus) {
            h.applyFocusState(v, hasFocus);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_tv_card_modern, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        SearchContent sr = (SearchContent) item;
        ViewHolder h = (ViewHolder) viewHolder;

        // título
        h.title.setText(sr.getTitle());

        // logo/poster
        String thumb = sr.getThumbnailUrl();
        // Picasso throws on an empty path string, but for a null path it skips the request and
        // shows the placeholder. Blank or whitespace-only URLs are therefore mapped to null.
        Picasso.get()
                .load(thumb != null && thumb.trim().isEmpty() ? null : thumb)
                .placeholder(R.drawable.logo)
                .error(R.drawable.logo)
                .fit().centerInside()
                .into(h.logo);
    }

    /**
     * Nothing is released here. The Picasso load and the focus listener stay with the holder.
     */
    @Override public void onUnbindViewHolder(Presenter.ViewHolder vh) {
    }
}
