package com.lorvevik.playoneplus.view.presenter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.bumptech.glide.Glide;
import com.lorvevik.playoneplus.R;
import com.lorvevik.playoneplus.model.Movie;
import com.lorvevik.playoneplus.utils.ContentDisplayUtils;

/**
 * Portrait card of a movie or series (Movie) in the catalogue grids, on the related-card layout
 * (a CardView): poster and title, and beside the title the rating, or, for the "favorite" kind
 * (Minha Lista mixes both), whether it is a movie or a series.
 */
public class VerticalCardPresenter extends Presenter {
    private final String kind;

    public VerticalCardPresenter(String kind) {
        this.kind = kind;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View card = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_card_view_related, parent, false);
        card.findViewById(R.id.idade_image).setVisibility(View.GONE);
        return new ViewHolder(card);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        Movie movie = (Movie) item;
        View card = viewHolder.view;
        ((TextView) card.findViewById(R.id.title_text)).setText(movie.getTitle());
        String side = "favorite".equals(kind)
                ? ("1".equals(movie.getIsTvseries()) ? "Série" : "Filme")
                : ContentDisplayUtils.compactRating(movie.getRating());
        ((TextView) card.findViewById(R.id.rating_text)).setText(side);
        Glide.with(card.getContext())
                .load(TextUtils.isEmpty(movie.getThumbnailUrl()) ? null : movie.getThumbnailUrl())
                .centerCrop()
                .placeholder(R.drawable.poster_placeholder)
                .error(R.drawable.poster_placeholder)
                .into((ImageView) card.findViewById(R.id.main_image));
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        Glide.with(viewHolder.view.getContext()).clear((ImageView) viewHolder.view.findViewById(R.id.main_image));
    }
}
