package com.lorvevik.playoneplus.view.fragments;

import android.view.View;

import com.lorvevik.playoneplus.model.movieDetails.Episode;
import com.lorvevik.playoneplus.model.movieDetails.RelatedMovie;
import com.lorvevik.playoneplus.model.movieDetails.Season;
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
            case 1: {
                CustomVideoDetailsFragment.EpisodeAdapter.EpisodeViewHolder.onEpisodeClick((CustomVideoDetailsFragment.EpisodeAdapter.EpisodeViewHolder)this.receiver, (Episode)this.payload, view);
                break;
            }
            case 2: {
                CustomVideoDetailsFragment.onSeasonClick((CustomVideoDetailsFragment)this.receiver, (Season)this.payload, view);
                break;
            }
            // Every selector other than 0 to 2, including negatives, lands here as a related-movie
            // click.
            default: {
                CustomVideoDetailsFragment.onRelatedMovieClick((CustomVideoDetailsFragment)this.receiver, (RelatedMovie)this.payload, view);
                break;
            }
        }
    }
}
