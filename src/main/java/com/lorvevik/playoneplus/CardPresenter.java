/*
 * Builds and fills the Leanback cards for VideoContent items. onCreateViewHolder makes a
 * fixed-size CustomImageCardView. onBindViewHolder sets the title, a year and rating line and a
 * Glide image. onUnbindViewHolder cancels that image so a recycled view starts blank.
 */
package com.lorvevik.playoneplus;

import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;

import com.bumptech.glide.Glide;
import com.lorvevik.playoneplus.model.VideoContent;
import com.lorvevik.playoneplus.utils.ContentDisplayUtils;
import com.lorvevik.playoneplus.view.CustomImageCardView;

/**
 * Card of a movie or series (VideoContent) in the home rows and in Minha Lista: the thumbnail,
 * the title and a line with the year and the rating.
 */
public class CardPresenter extends Presenter {

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // The card can take focus from the remote and also while in touch mode.
        ImageCardView cardView = new CustomImageCardView(parent.getContext());
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        // Every card gets the same image size from the dimension resources, so rows stay aligned
        // whatever the source image size.
        cardView.setMainImageDimensions(
                parent.getResources().getDimensionPixelSize(R.dimen.movie_image_card_width),
                parent.getResources().getDimensionPixelSize(R.dimen.movie_image_card_height));
        return new ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        // The cast assumes the adapter holds only VideoContent items; any other type throws
        // ClassCastException here.
        VideoContent video = (VideoContent) item;
        ImageCardView cardView = (ImageCardView) viewHolder.view;
        cardView.setTitleText(video.getTitle());
        // The release is trimmed and cut to its first four characters, so "2019-05-12" shows as
        // "2019". A null release gives an empty year.
        String year = video.getRelease() == null ? "" : video.getRelease().trim();
        if (year.length() > 4) year = year.substring(0, 4);
        String rating = ContentDisplayUtils.compactRating(video.getRating());
        // If compactRating gives "8.1", the line is "2019  •  ★ 8.1", or "★ 8.1" with no year.
        // With no rating it is the year alone, which may be empty.
        cardView.setContentText(rating.isEmpty() ? year : (year.isEmpty() ? "★ " + rating : year + "  •  ★ " + rating));
        // The thumbnail is preferred, and the poster is used only when the thumbnail is null or
        // empty.
        String image = TextUtils.isEmpty(video.getThumbnailUrl()) ? video.getPosterUrl() : video.getThumbnailUrl();
        // An empty address is passed as null so Glide shows the poster_placeholder drawable, which
        // is also the error image.
        Glide.with(cardView.getContext())
                .load(TextUtils.isEmpty(image) ? null : image)
                .centerCrop()
                .placeholder(R.drawable.poster_placeholder)
                .error(R.drawable.poster_placeholder)
                .into(cardView.getMainImageView());
    }

    /**
     * The image request ends with the card, so a recycled card never shows a late image.
     */
    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        ImageCardView cardView = (ImageCardView) viewHolder.view;
        Glide.with(cardView.getContext()).clear(cardView.getMainImageView());
        // Removing the drawable as well leaves no old poster on the view while it waits to be
        // bound again.
        cardView.setMainImage(null);
    }
}
