package com.lorvevik.playoneplus.view;

import android.view.KeyEvent;
import android.view.View;

import java.util.List;

/**
 * Key listener shared by seven handlers. kind picks one, and its boolean is returned unchanged, so
 * true consumes the key. target must match the cast for that kind: kind 5 expects a List, and any
 * kind from 6 up goes to the search handler.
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
                return CategoryAdapter.CategoryViewHolder.handleKeyPress((CategoryAdapter.CategoryViewHolder) obj, view, i, keyEvent);
            case 1:
                return EpisodesAdapter.EpisodeViewHolder.handleKey((EpisodesAdapter.EpisodeViewHolder) obj, view, i, keyEvent);
            case 2:
                return CatalogFilterBar.onChipKey((CatalogFilterBar) obj, view, i, keyEvent);
            case 3:
                return OfflineLibraryActivity.handleOnlineSideKey((OfflineLibraryActivity) obj, view, i, keyEvent);
            case 4:
                return OfflinePlayerActivity.onSeekKey((OfflinePlayerActivity) obj, view, i, keyEvent);
            case 5:
                return PlayerActivity.onCreateKeyPressed((List) obj, view, i, keyEvent);
            default:
                return SearchActivity.onSearchKey((SearchActivity) obj, view, i, keyEvent);
        }
    }
}
