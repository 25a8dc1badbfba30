package com.lorvevik.playoneplus.view;

import android.view.KeyEvent;
import android.view.View;

/**
 * Key listener shared by three handlers. kind picks one, and its boolean is returned unchanged, so
 * true consumes the key. target must match the cast for that kind: any kind from 6 up goes to the
 * search handler.
 */
public final class DispatchKeyListener implements View.OnKeyListener {
    public final int kind;
    public final Object target;

    public DispatchKeyListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        switch (kind) {
            case 0:
            case 2:
            case 3:
            case 5:
                // These were CategoryViewHolder.handleKeyPress and CatalogFilterBar.onChipKey (keys
                // their own lambdas handle), OfflineLibraryActivity.handleOnlineSideKey and
                // PlayerActivity.onCreateKeyPressed (which neither screen has). No caller builds them.
                throw new IllegalArgumentException("No key handler of kind " + kind);
            case 1:
                return EpisodesAdapter.EpisodeViewHolder.handleKey((EpisodesAdapter.EpisodeViewHolder) target, view, keyCode, keyEvent);
            case 4:
                return ((OfflinePlayerActivity) target).onSeekKey(view, keyCode, keyEvent);
            default:
                return ((SearchActivity) target).onSearchKey(view, keyCode, keyEvent);
        }
    }
}
