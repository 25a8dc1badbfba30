/*
 * Creates icon-style cards for settings. Each view gets a center-cropped image, a placeholder
 * account icon and the normal settings background color. On every focus change the card scales
 * toward 1.1 around its center over 150 ms and switches between the focused and normal background
 * colors. The same focus handler also resets the card's alpha, selected and activated states, and
 * clears the image's alpha and color filter, so focus styling comes only from scale and
 * background.
 */
package com.lorvevik.playoneplus.view.fragments.testFolder;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.lorvevik.playoneplus.R;
import com.lorvevik.playoneplus.view.CustomImageCardView;

public class SettingsIconPresenter extends ImageCardViewPresenter {
    private static final int ANIMATION_DURATION = 150;
    private static final float CARD_SCALE = 1.1f;
    public SettingsIconPresenter(Context context) {
        super(context, R.style.IconCardTheme);
    }

    @Override
    public CustomImageCardView onCreateView() {
        CustomImageCardView imageCardView = super.onCreateView();
        ImageView mainImage = imageCardView.getMainImageView();
        mainImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageCardView.setOnFocusChangeListener((view, hasFocus) -> applyFocusState(imageCardView, view, hasFocus));
        setImageBackground(imageCardView, R.color.settings_card_background);
        // Every newly created view starts with this drawable as its image.
        imageCardView.setMainImage(this.getContext().getDrawable(R.drawable.ic_baseline_account_circle_24));
        return imageCardView;
    }

    private void animateCard(CustomImageCardView view, boolean hasFocus) {
        float toScale = hasFocus ? CARD_SCALE : 1.0f;
        // Pivots at 0.5 of the view's own size, so the card grows around its center. Each
        // animation starts from 1.0: gaining focus goes 1.0 to 1.1, and losing focus runs 1.0 to
        // 1.0, which replaces the held 1.1 scale.
        ScaleAnimation anim = new ScaleAnimation(1.0f, toScale, 1.0f, toScale,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // fillAfter keeps the final scale once the animation ends, so the focused card stays
        // enlarged.
        anim.setFillAfter(true);
        anim.setDuration(ANIMATION_DURATION);
        view.startAnimation(anim);

        if (hasFocus) {
            setImageBackground(view, R.color.settings_card_background_focussed);
        } else {
            setImageBackground(view, R.color.settings_card_background);
        }
    }

    private void applyFocusState(CustomImageCardView imageCardView, View view, boolean hasFocus) {
        animateCard(imageCardView, hasFocus);

        // These resets run on both gaining and losing focus, overriding any dimming or state
        // styling applied elsewhere.
        imageCardView.setAlpha(1.0f);
        imageCardView.setSelected(false);
        imageCardView.setActivated(false);

        // Se tiver imagem principal, restaura a opacidade e remove o filtro de cor
        if (imageCardView.getMainImageView() != null) {
            imageCardView.getMainImageView().setAlpha(1.0f);
            imageCardView.getMainImageView().setColorFilter(null);
        }
    }
    private void setImageBackground(CustomImageCardView view, int colorResId) {
        int color = ContextCompat.getColor(getContext(), colorResId);
        view.setBackgroundColor(color);
    }
}
