package com.lorvevik.playoneplus.view.fragments;

import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.lorvevik.playoneplus.model.VideoDetails;
import com.lorvevik.playoneplus.view.presenter.ContinueWatchingPresenter;
import com.lorvevik.playoneplus.view.presenter.SliderCardPresenter;

/**
 * The home page's listener for its rows and cards: clicks, selections, D-pad moves on the hero
 * slider and long presses on Continue Watching cards all go to HomeFragment.
 */
public final class HomeCardItemViewClickedListener implements OnItemViewClickedListener,
        OnItemViewSelectedListener, SliderCardPresenter.SliderNavigationListener,
        ContinueWatchingPresenter.OnContinueWatchingLongPressListener {

    private final HomeFragment fragment;

    public HomeCardItemViewClickedListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        HomeFragment.onHomeItemClicked(fragment, itemViewHolder, item, rowViewHolder, row);
    }

    @Override
    public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        HomeFragment.onHomeItemSelected(fragment, itemViewHolder, item, rowViewHolder, row);
    }

    /**
     * HomeFragment takes the delta first and the card's index last.
     */
    @Override
    public void onNavigate(int absoluteIndex, int totalItems, int delta) {
        HomeFragment.navigateSlider(fragment, delta, totalItems, absoluteIndex);
    }

    @Override
    public void onRemoveRequested(VideoDetails videoDetails) {
        HomeFragment.promptRemoveContinueWatching(fragment, videoDetails);
    }
}
