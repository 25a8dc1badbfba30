/*
 * Builds Leanback cards for Saga items entirely in code, with no layout file. onCreateViewHolder
 * makes a fixed-size CardView with a center-cropped image and a bottom name strip, and
 * onBindViewHolder fills them from the item, loading the image with Glide. The holder finds its
 * two views by the ids assigned when they are created. On focus the card scales up and the strip
 * changes colour. Unbinding clears the Glide load and the text before the card is recycled.
 */
package com.lorvevik.playoneplus.view.presenter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.leanback.widget.Presenter;

import com.bumptech.glide.Glide;
import com.lorvevik.playoneplus.R;
import com.lorvevik.playoneplus.model.Saga;

public class SagaPresenter extends Presenter {

    public class ViewHolderWithText extends Presenter.ViewHolder {
        ImageView imageView;
        TextView textView;

        /**
         * R.id.image and R.id.text must match the ids set in onCreateViewHolder, or both fields
         * stay null.
         */
        public ViewHolderWithText(CardView cardView) {
            super(cardView);
            imageView = cardView.findViewById(R.id.image);
            textView = cardView.findViewById(R.id.text);
        }
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        // The cast assumes every item bound here is a Saga.
        Saga saga = (Saga) item;
        ViewHolderWithText vh = (ViewHolderWithText) viewHolder;

        Glide.with(vh.view.getContext())
                .load(saga.getImageUrl())
                .into(vh.imageView);

        vh.textView.setText(saga.getName());
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        final Context context = parent.getContext();
        CardView cardView = new CardView(context);

        Resources res = parent.getResources();
        // The card uses the genre card dimensions, so sagas and genres get the same card size in
        // pixels.
        int width = res.getDimensionPixelSize(R.dimen.genre_card_width);
        int height = res.getDimensionPixelSize(R.dimen.genre_card_height);
        cardView.setLayoutParams(new ViewGroup.LayoutParams(width, height));

        // The card must be focusable so that D-pad focus reaches it and fires the listener below.
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        cardView.setRadius(10);

        final ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setId(R.id.image);
        cardView.addView(imageView);

        final TextView textView = new TextView(context);
        textView.setId(R.id.text);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setBackgroundColor(ContextCompat.getColor(context, R.color.grey_transparent));
        textView.setTextColor(Color.WHITE);
        // Bebas Neue no nome da saga.
        textView.setTypeface(ResourcesCompat.getFont(context, R.font.bebasneue_regular));
        // The size is read in pixels and set with the PX unit so it is not scaled again.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.saga_card_text_size));

        // Full width, wrapped height and bottom gravity keep the name as a strip over the image.
        // It is added second so it draws above the image.
        FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        
        cardView.addView(textView, textParams);

        // The anonymous listener captures this card's own context and textView, so each card
        // recolours only its own strip.
        cardView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The animation starts on its own on the next frame without a start() call.
                    v.animate().scaleX(1.1f).scaleY(1.1f).setDuration(150);
                    textView.setBackgroundColor(ContextCompat.getColor(context, R.color.rosa_duosat));
                } else {
                    v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150);
                    textView.setBackgroundColor(ContextCompat.getColor(context, R.color.grey_transparent));
                }
            }
        });

        return new ViewHolderWithText(cardView);
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        ViewHolderWithText vh = (ViewHolderWithText) viewHolder;
        // Cancels any pending load so a late image cannot appear in a card reused for another
        // saga.
        Glide.with(vh.view.getContext()).clear(vh.imageView);
        vh.textView.setText("");
    }
}
