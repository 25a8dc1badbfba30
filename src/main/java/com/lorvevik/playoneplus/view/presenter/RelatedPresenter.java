package com.lorvevik.playoneplus.view.presenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.leanback.widget.Presenter;

import com.lorvevik.playoneplus.DetailsActivity;
import com.lorvevik.playoneplus.R;
import com.lorvevik.playoneplus.model.movieDetails.RelatedMovie;
import com.lorvevik.playoneplus.utils.ContentDisplayUtils;
import com.lorvevik.playoneplus.view.VideoDetailsActivity;
import com.lorvevik.playoneplus.view.fragments.VideoDetailsFragment;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Custom Presenter (based on Card Presenter)
 * Presenter to render small cards on Related Movies
 */
public class RelatedPresenter extends Presenter  {
    /**
     * These are in pixels and used doubled as the request size (370 x 556).
     */
    private static int CARD_WIDTH = 185;
    private static int CARD_HEIGHT = 278;
    /**
     * The Activity passed to this instance's constructor, used by its holders and click handlers.
     */
    private Activity mContext;

    /**
     * Constructor that passes in context
     * Activity used to get resources and views
     *
     * @param context Activity that get resources and views
     */
    public RelatedPresenter(Activity context) {
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Inflate the related card layout
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_card_view_related, parent, false);

        ViewHolder viewHolder = new ViewHolder(root);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        final RelatedMovie video = (RelatedMovie) item;
        final ViewHolder vh = (ViewHolder) viewHolder;

        // Update the card text and image from the video details
        vh.mTitleText.setText(video.getTitle());
        String rating = ContentDisplayUtils.compactRating(video.getRating());
        vh.mRatingText.setText(rating);
        vh.mRatingText.setVisibility(rating.isEmpty() ? View.GONE : View.VISIBLE);
        // Loads through the holder's Picasso target, with the logo as the error image.
        vh.updateCardViewImage(video.getThumbnailUrl()); // "thumbImage" refers to the small image
        // Maps the age string to an icon, or hides the icon when the value is empty.
        vh.updateCardViewIdade(video.getIdade());

        // Launch DetailsActivity on click and finish the current one
        vh.mCardView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, DetailsActivity.class);
                intent.putExtra("id", video.getVideosId());
                intent.putExtra("type", video.getType());
                intent.putExtra("thumbImage", video.getThumbnailUrl());
                // The poster image is shared under TRANSITION_NAME for the scene transition into
                // the details screen.
                Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(mContext,
                        vh.mImageView, VideoDetailsFragment.TRANSITION_NAME).toBundle();
                mContext.startActivity(intent, bundle);

                ((VideoDetailsActivity) mContext).finish(); // This finishes the current video activity
            }
        });
    }


    /**
     * Nothing is released here. The image stays until the next bind replaces it.
     */
    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
    }

    /**
     * ViewHolder for a related movie card
     */
    public class ViewHolder extends Presenter.ViewHolder {
        private CardView mCardView;
        private ImageView mImageView;
        private TextView mTitleText;
        private TextView mRatingText;
        private ImageView mIdadeImageView;
        private PicassoImageCardViewTarget mImageCardViewTarget;
        private Drawable mDefaultCardImage;

        /**
         * Constructor that sets up the ViewHolder views
         *
         * @param view View to be set to
         */
        public ViewHolder(View view) {
            super(view);
            mCardView = view.findViewById(R.id.card_view);
            mImageView = view.findViewById(R.id.main_image);
            mTitleText = view.findViewById(R.id.title_text);
            mRatingText = view.findViewById(R.id.rating_text);
            mIdadeImageView = view.findViewById(R.id.idade_image);
            // Picasso holds Targets only weakly. Keeping the target in a holder field keeps the
            // load alive until it finishes.
            mImageCardViewTarget = new PicassoImageCardViewTarget(mImageView);
            // Used as the error image for every load from this holder.
            mDefaultCardImage = mContext.getResources().getDrawable(R.drawable.logo);

            // Bebas Neue no título e no rating.
            Typeface bebas = ResourcesCompat.getFont(mContext, R.font.bebasneue_regular);
            mTitleText.setTypeface(bebas);
            mRatingText.setTypeface(bebas);
        }

        /**
         * Getter for the card view
         *
         * @return Card
         */
        public CardView getCardView() {
            return mCardView;
        }

        /**
         * Values are matched as given, without trimming. An unlisted non-empty value clears the
         * drawable but still makes the view visible.
         */
        public void updateCardViewIdade(String idade) {
            if (idade != null && !idade.isEmpty()) {
                switch (idade){
                    case "10":
                        mIdadeImageView.setImageResource(R.drawable.ic_10);
                        break;
                    case "12":
                        mIdadeImageView.setImageResource(R.drawable.ic_12);
                        break;
                    case "14":
                        mIdadeImageView.setImageResource(R.drawable.ic_14);
                        break;
                    case "16":
                        mIdadeImageView.setImageResource(R.drawable.ic_16);
                        break;
                    case "18":
                        mIdadeImageView.setImageResource(R.drawable.ic_18);
                        break;
                    case "L":
                        mIdadeImageView.setImageResource(R.drawable.livre);
                        break;
                    case "Livre":
                        mIdadeImageView.setImageResource(R.drawable.livre);
                        break;
                    case "PG":
                        mIdadeImageView.setImageResource(R.drawable.livre);
                        break;
                    default:
                        mIdadeImageView.setImageDrawable(null);
                        break;
                }
                mIdadeImageView.setVisibility(View.VISIBLE);
            } else {
                mIdadeImageView.setVisibility(View.GONE);
            }
        }

        /**
         * Updates the image of a grid card
         *
         * @param uri URL for the small image
         */
        public void updateCardViewImage(String uri) {
            // Requests 370 x 556 px (twice 185 x 278) and center-crops to that size.
            Picasso.get().load(uri).resize(CARD_WIDTH * 2, CARD_HEIGHT * 2).centerCrop().error(mDefaultCardImage).into(mImageCardViewTarget);
        }
    }

    /**
     * Small class used for interfacing with Picasso (Image loader class)
     * Goal is to update an ImageView with the loaded image
     */
    public static class PicassoImageCardViewTarget implements Target {

        private ImageView mImageView;

        /**
         * Constructor to store the ImageView for later use
         *
         * @param mImageView View to be set to
         */
        public PicassoImageCardViewTarget(ImageView mImageView) {
            this.mImageView = mImageView;
        }

        /**
         * No placeholder is set, so the previous image stays until the load ends.
         */
        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            // Do nothing
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
            // The bitmap is wrapped using the image view's resources.
            Drawable bitmapDrawable = new BitmapDrawable(mImageView.getResources(), bitmap);
            mImageView.setImageDrawable(bitmapDrawable);
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            // errorDrawable is mDefaultCardImage, passed via error() in updateCardViewImage.
            mImageView.setImageDrawable(errorDrawable);
        }
    }

}
