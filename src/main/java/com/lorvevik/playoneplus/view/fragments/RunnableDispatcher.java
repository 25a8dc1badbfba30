package com.lorvevik.playoneplus.view.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.leanback.widget.VerticalGridView;

import com.lorvevik.playoneplus.model.Channel;
import com.lorvevik.playoneplus.model.movieDetails.Episode;
import com.lorvevik.playoneplus.model.movieDetails.Season;

/**
 * Same scheme as ClickDispatcher, but for posted Runnables across four fragments. A wrong receiver
 * or payload type fails only when run() executes.
 */
public final class RunnableDispatcher implements Runnable {
    public final int selector;
    public final Object receiver;
    public final Object payload;

    public RunnableDispatcher(final int selector, final Object receiver, final Object payload) {
        this.selector = selector;
        this.receiver = receiver;
        this.payload = payload;
    }

    /**
     * The (target, kind) form: kind 0 runs CustomVideoDetailsFragment$4's posted task, and every
     * other kind refreshes a LiveGuideFragment label (selectors 9 and 10).
     */
    public RunnableDispatcher(Object obj, int i2) {
        this(i2 == 0 ? 9 : 10, obj, null);
    }

    @Override
    public final void run() {
        switch (this.selector) {
            case 0: {
                CustomVideoDetailsFragment.EpisodeAdapter.EpisodeViewHolder.runForEpisode((CustomVideoDetailsFragment.EpisodeAdapter.EpisodeViewHolder)this.receiver, (Episode)this.payload);
                break;
            }
            case 1: {
                CustomVideoDetailsFragment.runWithText((CustomVideoDetailsFragment)this.receiver, (String)this.payload);
                break;
            }
            case 2: {
                // Unlike the other cases, the receiver here is a LinearLayout rather than a
                // fragment.
                CustomVideoDetailsFragment.runForScrollView((LinearLayout)this.receiver, (ScrollView)this.payload);
                break;
            }
            case 3: {
                CustomVideoDetailsFragment.runForSeason((CustomVideoDetailsFragment)this.receiver, (Season)this.payload);
                break;
            }
            case 4: {
                CustomVideoDetailsFragment.runForView((CustomVideoDetailsFragment)this.receiver, (View)this.payload);
                break;
            }
            case 5: {
                LiveGuideFragment.reconnectPreviewFor((LiveGuideFragment)this.receiver, (String)this.payload);
                break;
            }
            case 6: {
                LiveGuideFragment.focusPlayHotChip((LiveGuideFragment)this.receiver, (TextView)this.payload);
                break;
            }
            case 7: {
                LiveGuideFragment.autoplayInitialChannel((LiveGuideFragment)this.receiver, (Channel)this.payload);
                break;
            }
            case 8: {
                MoviesFragment.runForGrid((MoviesFragment)this.receiver, (VerticalGridView)this.payload);
                break;
            }
            case 9: {
                CustomVideoDetailsFragment$4.handlePostedTask((CustomVideoDetailsFragment$4) this.receiver);
                break;
            }
            case 10: {
                // Every kind other than 0 of the (target, kind) form lands here, so target must
                // then be a TextView or the cast fails.
                LiveGuideFragment.refreshLabel((TextView) this.receiver);
                break;
            }
            // Any selector of 11 or above, or a negative one, runs the TvSeriesFragment grid
            // action. A new case needs its own number, or it will silently fall through to here.
            default: {
                TvSeriesFragment.runForGrid((TvSeriesFragment)this.receiver, (VerticalGridView)this.payload);
                break;
            }
        }
    }
}
