/*
 * Shows each Genre as a card built entirely in code: a fixed-size CardView holding a cropped image
 * with a name strip over its bottom edge. onCreateViewHolder builds the views and focus behaviour
 * once per card, onBindViewHolder loads the genre's image with Glide and sets its name, and
 * onUnbindViewHolder clears both so a recycled card starts empty. Bind and unbind cast to
 * ViewHolderWithText, so every holder must come from onCreateViewHolder.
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
import com.lorvevik.playoneplus.model.Genre;

public class GenrePresenter extends Presenter {

    public class ViewHolderWithText extends Presenter.ViewHolder {
        ImageView imageView;

        TextView textView;

        /**
         * Finds the children by the ids onCreateViewHolder assigns; if those ids changed, both
         * fields would be null and binding would fail.
         */
        public ViewHolderWithText(CardView cardView) {
            super(cardView);
            this.imageView = cardView.findViewById(R.id.image);
            this.textView = cardView.findViewById(R.id.text);
        }
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        Genre genre = (Genre) item;
        ViewHolderWithText holder = (ViewHolderWithText) viewHolder;

        Glide.with(viewHolder.view.getContext())
                .load(genre.getImageUrl())
                .into(holder.imageView);

        holder.textView.setText(genre.getName());
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        // Limpar os dados da ViewHolder, se necessário
        ViewHolderWithText holder = (ViewHolderWithText) viewHolder;

        // Clearing cancels any load still running for this card and drops its image, so a recycled
        // card does not briefly show the previous genre.
        Glide.with(viewHolder.view.getContext()).clear(holder.imageView);
        holder.textView.setText("");
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        final Context context = parent.getContext();
        final CardView cardView = new CardView(context);

        // Obtendo as dimensões dos dimens.xml
        Resources resources = parent.getResources();
        int cardWidth = resources.getDimensionPixelSize(R.dimen.genre_card_width);
        int cardHeight = resources.getDimensionPixelSize(R.dimen.genre_card_height);

        cardView.setLayoutParams(new ViewGroup.LayoutParams(cardWidth, cardHeight));
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        // The radius is in pixels, not dp.
        cardView.setRadius(10);

        // Adicionar a ImageView
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setId(R.id.image);
        // The image is added before the label so the label draws on top of it.
        cardView.addView(imageView);

        // Adicionar o TextView
        TextView textView = new TextView(context);
        textView.setId(R.id.text);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setBackgroundColor(ContextCompat.getColor(context, R.color.grey_transparent));
        textView.setTextColor(Color.WHITE);
        textView.setTypeface(ResourcesCompat.getFont(context, R.font.bebasneue_regular));
        // getDimension already returns pixels, so the size is set in PX units to avoid scaling it
        // a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.genre_card_text_size));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        cardView.addView(textView, layoutParams);

        cardView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Zoom in (aumentar o tamanho)
                    v.animate().scaleX(1.1f).scaleY(1.1f).setDuration(150);
                    textView.setBackgroundColor(ContextCompat.getColor(context, R.color.rosa_duosat)); // Cor de destaque
                } else {
                    // Zoom out (voltar ao tamanho normal)
                    v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150);
                    textView.setBackgroundColor(ContextCompat.getColor(context, R.color.grey_transparent)); // Cor original
                }
            }
        });

        return new ViewHolderWithText(cardView);
    }
}
