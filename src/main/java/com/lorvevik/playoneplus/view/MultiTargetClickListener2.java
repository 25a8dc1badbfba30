/*
 * Wraps a click on a channel, login form, movie card or offline-library entry with a receiver and
 * one item. kind picks the static handler, which also receives the clicked view. Kinds without a
 * handler are accepted at construction and throw only when clicked.
 */
package com.lorvevik.playoneplus.view;

import android.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;

import com.lorvevik.playoneplus.model.Channel;
import com.lorvevik.playoneplus.model.Movie;
import com.lorvevik.playoneplus.offline.OfflineDownloadManager;
import com.lorvevik.playoneplus.offline.OfflineLibraryStore;
import com.lorvevik.playoneplus.offline.OfflineStorageManager;

/** Shared by several call sites; {@code kind} selects the call. */
public final class MultiTargetClickListener2 implements View.OnClickListener {
    /**
     * Only 1, 2 and 4 to 8 reach a handler; any other value passes the constructor and fails later
     * in onClick.
     */
    public final int kind;
    public final Object target;
    public final Object item;

    /**
     * The parameter order is kind, target, item, and each branch casts target and item to the
     * types that kind expects.
     */
    public MultiTargetClickListener2(int kind, Object target, Object item) {
        this.kind = kind;
        this.target = target;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 1: {
                // Channel clicks go to a static helper of ChannelsAdapter with the adapter passed
                // explicitly as its first argument.
                ChannelsAdapter.handleChannelClick((ChannelsAdapter) target, (Channel) item, v);
                break;
            }
            case 2: {
                LoginActivity.showVerificationEmailForm((LoginActivity) target, (LinearLayout) item, v);
                break;
            }
            case 4: {
                MoviesAdapter.MovieViewHolder.onMovieItemClicked((MoviesAdapter.OnMovieClickListener) target, (Movie) item, v);
                break;
            }
            case 5: {
                OfflineLibraryActivity.selectStorageLocation((OfflineLibraryActivity) target, (OfflineStorageManager.StorageLocation) item, v);
                break;
            }
            case 6: {
                // For this kind, item carries an AlertDialog rather than a data record.
                OfflineLibraryActivity.dismissDeleteDialog((OfflineLibraryActivity) target, (AlertDialog) item, v);
                break;
            }
            case 7: {
                // For this kind, item is a download task state, while kind 8 carries a stored
                // library item instead.
                OfflineLibraryActivity.onTaskCardClick((OfflineLibraryActivity) target, (OfflineDownloadManager.TaskState) item, v);
                break;
            }
            case 8: {
                OfflineLibraryActivity.playMediaCard((OfflineLibraryActivity) target, (OfflineLibraryStore.Item) item, v);
                break;
            }
            default: {
                // 0 and 3 were StarDetailsActivity$1$1.onItemClick and
                // MovieAdapter.MovieViewHolder.onItemClicked, classes the program lacks; 9 and up the
                // player's onChannelListItemClicked, which the player lacks. No caller builds these.
                throw new IllegalArgumentException("No click handler of kind " + kind);
            }
        }
    }
}
