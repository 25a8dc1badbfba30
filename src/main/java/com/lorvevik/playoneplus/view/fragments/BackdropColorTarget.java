/*
 * Paints a ViewGroup's background with a Glide-loaded image under a translucent tint taken from
 * the image's dominant colour. When the resource arrives, the fragment converts it to a bitmap and
 * Palette analyses it. The Palette callback then stacks the image beneath a colour layer. When
 * Glide clears the request, the background is swapped for the placeholder it passes in.
 */
package com.lorvevik.playoneplus.view.fragments;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.ViewGroup;

import androidx.palette.graphics.Palette;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

class BackdropColorTarget extends CustomTarget<Drawable> {
    final CustomVideoDetailsFragment fragment;

    final ViewGroup rootLayout;

    public BackdropColorTarget(CustomVideoDetailsFragment fragment, ViewGroup viewGroup) {
        this.fragment = fragment;
        this.rootLayout = viewGroup;
    }

    /**
     * The background set in onResourceReady is replaced with the given placeholder when Glide
     * clears the request.
     */
    @Override
    public void onLoadCleared(Drawable drawable) {
        this.rootLayout.setBackground(drawable);
    }

    @Override
    public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
        // Palette.generate with a listener works asynchronously, so the root layout keeps its
        // previous background until the listener runs and sets the layered drawable.
        Palette.from(this.fragment.drawableToBitmap(drawable)).generate(palette -> {
            int color = palette.getDominantColor(Color.TRANSPARENT);
            if (this.fragment.isColorLight(color)) {
                // A dominant colour the fragment judges light is replaced with dark grey (32, 32,
                // 32) before the overlay is built.
                color = Color.rgb(32, 32, 32);
            }
            // Alpha 150 of 255 is about 59% opacity, so the image still shows through; for
            // example, dominant 0xFF336699 becomes overlay 0x96336699.
            int alphaColor = Color.argb(150, Color.red(color), Color.green(color), Color.blue(color));
            // LayerDrawable draws index 0 first, so the colour layer sits on top of the image.
            Drawable[] layers = new Drawable[]{drawable, new ColorDrawable(alphaColor)};
            LayerDrawable layerDrawable = new LayerDrawable(layers);
            this.rootLayout.setBackground(layerDrawable);
        });
    }
}
