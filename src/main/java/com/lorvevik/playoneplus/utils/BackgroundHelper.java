/*
 * Debounces background changes for a leanback screen: each selection stores a URL and restarts a
 * 300 ms timer on the main thread. When the timer fires, Glide decodes the image at screen size
 * and hands it to BackgroundManager. prepareBackgroundManager must run first, or updates are
 * silently skipped. A blank URL, a failed load or a cleared load all fall back to a black
 * background.
 */
package com.lorvevik.playoneplus.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.app.BackgroundManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Shows the artwork of the selected item as the activity's background, through leanback's
 * BackgroundManager. The image is loaded a short moment after the last selection, so moving
 * quickly across cards does not load every poster.
 */
public class BackgroundHelper {
    private static final String TAG = "BackgroundHelper";
    /**
     * The delay in milliseconds. Every startBackgroundTimer call within this window pushes the
     * load back again.
     */
    private static final long BACKGROUND_UPDATE_DELAY = 300L;

    private final Activity activity;
    /**
     * A main-looper handler, so updateBackground always runs on the UI thread, where
     * Glide.with(activity) and BackgroundManager are used.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BackgroundManager backgroundManager;
    private String backgroundUrl;
    /**
     * Held in a field so removeCallbacks sees the same Runnable instance; a fresh method reference
     * on each call would not match the one already posted.
     */
    private final Runnable updateBackground = this::updateBackground;

    public BackgroundHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Attaches the activity's BackgroundManager to its window, once per activity.
     */
    public void prepareBackgroundManager() {
        if (activity == null || activity.isFinishing()) return;
        backgroundManager = BackgroundManager.getInstance(activity);
        // Skipping attach when the window already has the manager lets this method be called
        // again, for example on each resume.
        if (!backgroundManager.isAttached()) {
            backgroundManager.attach(activity.getWindow());
        }
    }

    /**
     * Replaces any pending change: only the last URL given within the delay is loaded.
     */
    public void startBackgroundTimer(String url) {
        backgroundUrl = url;
        handler.removeCallbacks(updateBackground);
        handler.postDelayed(updateBackground, BACKGROUND_UPDATE_DELAY);
    }

    private void updateBackground() {
        // Without prepareBackgroundManager, or once the activity is going away, the pending update
        // is dropped.
        if (backgroundManager == null || activity.isFinishing() || activity.isDestroyed()) return;
        if (backgroundUrl == null || backgroundUrl.trim().isEmpty()) {
            backgroundManager.setColor(Color.BLACK);
            return;
        }
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        Glide.with(activity)
                .asBitmap()
                .load(backgroundUrl)
                .centerCrop()
                .into(new CustomTarget<Bitmap>(metrics.widthPixels, metrics.heightPixels) {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        backgroundManager.setBitmap(resource);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        DebugLog.w(TAG, "Fundo não carregado: " + backgroundUrl);
                        backgroundManager.setColor(Color.BLACK);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        // Glide calls this when it releases the bitmap, for example when the
                        // activity's requests are cleared, so the background stops showing a
                        // recycled image.
                        backgroundManager.setColor(Color.BLACK);
                    }
                });
    }
}
