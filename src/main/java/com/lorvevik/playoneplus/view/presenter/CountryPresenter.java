/*
 * Builds country cards in code: a CardView holding a centre-cropped image and a text band along
 * the bottom. Glide loads the country image and the band shows the description. A focus listener
 * set when the card is created scales the card and recolours the band. Unbinding clears the Glide
 * request and the text so recycled cards start empty.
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
import com.lorvevik.playoneplus.model.CountryModel;

public class CountryPresenter extends Presenter {

    /**
     * Looks up the image and text views once when the holder is created, so binding does no view
     * searches.
     */
    public class ViewHolderWithText extends Presenter.ViewHolder {
        ImageView imageView;
        TextView textView;

        public ViewHolderWithText(CardView cardView) {
            super(cardView);
            this.imageView = cardView.findViewById(R.id.image);
            this.textView = cardView.findViewById(R.id.text);
        }
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        CountryModel country = (CountryModel) item;
        ViewHolderWithText holder = (ViewHolderWithText) viewHolder;
        // The image loads asynchronously into the cached image view. The text is set right away.
        Glide.with(viewHolder.view.getContext()).load(country.getImageUrl()).into(holder.imageView);
        holder.textView.setText(country.getDescription());
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        Context context = viewGroup.getContext();
        // The card size comes from dimension resources because no layout file is inflated.
        CardView cardView = new CardView(context);
        Resources resources = viewGroup.getResources();
        int cardWidth = resources.getDimensionPixelSize(R.dimen.country_card_width);
        int cardHeight = resources.getDimensionPixelSize(R.dimen.country_card_height);
        cardView.setLayoutParams(new ViewGroup.LayoutParams(cardWidth, cardHeight));
        // The card must be focusable for D-pad navigation to land on it and fire the focus
        // listener below.
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        cardView.setRadius(10.0f);
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The ids are set so that ViewHolderWithText can find these views with findViewById.
        imageView.setId(R.id.image);
        cardView.addView(imageView);
        TextView textView = new TextView(context);
        textView.setId(R.id.text);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        // The band starts grey_transparent. After the first focus change it is either rosa_duosat
        // while focused or black.
        textView.setBackgroundColor(ContextCompat.getColor(context, R.color.grey_transparent));
        textView.setTextColor(Color.WHITE);
        textView.setTypeface(ResourcesCompat.getFont(context, R.font.bebasneue_regular));
        // getDimension already returns pixels, so the size is not scaled twice.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.country_card_text_size));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The label band sits across the bottom of the flag.
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        cardView.addView(textView, layoutParams);
        cardView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Focus scales the card to 1.1 over 150 ms, and losing focus scales it back to 1.0
                // over the same time.
                if (hasFocus) {
                    view.animate().scaleX(1.1f).scaleY(1.1f).setDuration(150L);
                    textView.setBackgroundColor(ContextCompat.getColor(context, R.color.rosa_duosat));
                } else {
                    view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150L);
                    textView.setBackgroundColor(ContextCompat.getColor(context, R.color.black));
                }
            }
        });
        return new ViewHolderWithText(cardView);
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        ViewHolderWithText holder = (ViewHolderWithText) viewHolder;
        // Clearing through Glide cancels any pending load, so a late result cannot land on a card
        // that now shows another country.
        Glide.with(viewHolder.view.getContext()).clear(holder.imageView);
        holder.textView.setText("");
    }
}
