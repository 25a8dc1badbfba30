package com.lorvevik.playoneplus.view.fragments;

import android.view.View;

import com.lorvevik.playoneplus.offline.OfflineLibraryStore;

/**
 * One listener class serves several click targets. receiver and payload must match the types cast
 * for the chosen selector, otherwise the click throws ClassCastException at click time, not at
 * construction.
 */
public final class ClickDispatcher implements android.view.View.OnClickListener {
    public final int selector;
    public final Object receiver;
    public final Object payload;

    public ClickDispatcher(final int selector, final Object receiver, final Object payload) {
        this.selector = selector;
        this.receiver = receiver;
        this.payload = payload;
    }
    
    @Override
    public final void onClick(final View view) {
        switch (this.selector) {
            case 0: {
                DownloadStatusListener.dispatchOpenLibrary((DownloadStatusListener)this.receiver, (OfflineLibraryStore.Item)this.payload, view);
                break;
            }
            // Selectors 1 (episode), 2 (season) and the rest (related movie) served the episode
            // list, season picker and related titles of a details screen laid out otherwise:
            // CustomVideoDetailsFragment shows them as leanback rows whose presenters handle their
            // own clicks. Only DownloadStatusListener builds this class, with selector 0.
            default: {
                throw new IllegalStateException("ClickDispatcher selector " + this.selector);
            }
        }
    }
}
