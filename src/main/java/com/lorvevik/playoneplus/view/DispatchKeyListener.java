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

    public DispatchKeyListener(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final boolean onKey(View view, int i, KeyEvent keyEvent) {
        int i2 = kind;
        Object obj = target;
        switch (i2) {
            case 0:
            case 2:
            case 3:
            case 5:
                // These were CategoryViewHolder.handleKeyPress and CatalogFilterBar.onChipKey (keys
                // their own lambdas handle), OfflineLibraryActivity.handleOnlineSideKey and
                // PlayerActivity.onCreateKeyPressed (which neither screen has). No caller builds them.
                throw new IllegalArgumentException("No key handler of kind " + i2);
            case 1:
                return EpisodesAdapter.EpisodeViewHolder.handleKey((EpisodesAdapter.EpisodeViewHolder) obj, view, i, keyEvent);
            case 4:
                return ((OfflinePlayerActivity) obj).onSeekKey(view, i, keyEvent);
            default:
                return ((SearchActivity) obj).onSearchKey(view, i, keyEvent);
        }
    }
}
