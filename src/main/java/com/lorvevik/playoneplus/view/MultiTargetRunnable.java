/*
 * Defers a call on an adapter, MainActivity or OfflineLibraryActivity that takes two extra
 * objects, and run() chooses the call by kind. The three-argument constructor fixes kind at 7,
 * while the four-argument one takes kind from its caller.
 */
package com.lorvevik.playoneplus.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.lorvevik.playoneplus.offline.OfflineStorageManager;

/** Shared by several call sites; {@code kind} selects the call. */
public final class MultiTargetRunnable implements Runnable {
    public final int kind;
    public final Object target;
    /**
     * Despite the names, view and button hold whatever the branch needs: for kind 1 button is a
     * Context and view a Runnable, and for kind 5 button is an Exception.
     */
    public final Object view;
    public final Object button;

    public MultiTargetRunnable(PlayerActivity target, View view, Button button) {
        this.kind = 7;
        this.target = target;
        this.view = view;
        this.button = button;
    }

    /**
     * The parameter order is target, button, kind, view, with view last, after kind.
     */
    public MultiTargetRunnable(Object target, Object button, int kind, Object view) {
        this.kind = kind;
        this.target = target;
        this.button = button;
        this.view = view;
    }

    @Override
    public void run() {
        // Kinds 0, 1 and 3 to 5 have handlers; every other kind reaches the throwing default.
        switch (kind) {
            case 0: {
                // button carries the view holder and view the View, and both are passed after the
                // adapter.
                EpisodesAdapter.requestFocusIfPlaying((EpisodesAdapter) target, (EpisodesAdapter.EpisodeViewHolder) button, (View) view);
                break;
            }
            case 1: {
                ((ChannelAdapter) target).loadFavoritesAsync((Context) button, (Runnable) view);
                break;
            }
            case 3: {
                MainActivity.loadSplashWhenActive((MainActivity) target, (ImageView) button, (String) view);
                break;
            }
            case 4: {
                // button must be a SharedPreferences and view the ImageView, the reverse of kind
                // 3, where button is the ImageView.
                MainActivity.fetchSplashBackgroundFromApi((MainActivity) target, (SharedPreferences) button, (ImageView) view);
                break;
            }
            case 5: {
                // button carries the Exception and view the storage location, and both are passed
                // after the activity.
                OfflineLibraryActivity.onUsbAuthorizationResult((OfflineLibraryActivity) target, (Exception) button, (OfflineStorageManager.StorageLocation) view);
                break;
            }
            default: {
                // 2 was LoginActivity.runActivationWelcomeContinue, 6 to 9 the player's
                // relayDeliverEpgResult, forwardTvTourOverlayClick, onRecordingStorageListLoaded and
                // startRecordingToStorage: neither screen has that step, and no caller builds these
                // kinds.
                throw new IllegalArgumentException("No task of kind " + kind);
            }
        }
    }
}
