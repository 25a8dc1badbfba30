/*
 * Carries one download outcome onto the UI thread and hands it back to DownloadStatusListener. The
 * listener's onError builds it with kind 0 and its onCompleted with kind 1, then posts it through
 * runOnUiThread. run casts value to the matching type and calls the static dispatch method with
 * the captured view, button mode and label.
 */
package com.lorvevik.playoneplus.view.fragments;

import android.widget.TextView;

import com.lorvevik.playoneplus.offline.OfflineLibraryStore;

public final class DownloadResultTask implements Runnable {
    // 0 reports an error message, any other value a completed download item.
    public final int kind;
    public final DownloadStatusListener listener;
    public final TextView statusView;
    public final boolean mainMovieButton;
    public final String originalLine;
    public final Object value;

    public DownloadResultTask(final DownloadStatusListener listener, final TextView statusView, final boolean mainMovieButton, final String originalLine, final Object value, final int kind) {
        this.kind = kind;
        this.listener = listener;
        this.statusView = statusView;
        this.mainMovieButton = mainMovieButton;
        this.originalLine = originalLine;
        this.value = value;
    }
    
    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                // The message may be null here; showError substitutes a default text in that case.
                DownloadStatusListener.dispatchError(this.listener, this.statusView, this.mainMovieButton, this.originalLine, (String)this.value);
                break;
            }
            default: {
                // value must be an OfflineLibraryStore.Item for any non-zero kind, or this cast
                // throws ClassCastException.
                DownloadStatusListener.dispatchCompleted(this.listener, this.statusView, this.mainMovieButton, this.originalLine, (OfflineLibraryStore.Item)this.value);
                break;
            }
        }
    }
}
