/*
 * Shows a four-column grid of cards and reports a click by toasting the card's title. onCreate
 * builds the grid presenter and a card adapter, and only then tells the hosting fragment that data
 * is ready, so the host already sees the adapter. The adapter is created with no items here.
 */
package com.lorvevik.playoneplus.view.fragments.testFolder;

import android.os.Bundle;
import android.widget.Toast;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridPresenter;

public class MoviesNewFragment extends GridFragment {
    private static final int COLUMNS = 4;
    private void setupAdapter() {
        // The constructor argument is the focus zoom factor, and the column count is set
        // separately.
        VerticalGridPresenter gridPresenter = new VerticalGridPresenter(1);
        gridPresenter.setNumberOfColumns(COLUMNS);
        setGridPresenter(gridPresenter);

        CardPresenterSelector cardPresenterSelector = new CardPresenterSelector(getActivity());
        ArrayObjectAdapter cardRowAdapter = new ArrayObjectAdapter(cardPresenterSelector);
        setAdapter(cardRowAdapter);

        setOnItemViewClickedListener(this::onCardClicked);

    }

    private void onCardClicked(Presenter.ViewHolder itemViewHolder, Object o, RowPresenter.ViewHolder rowViewHolder, Row row) {
        // The cast throws ClassCastException for any item that is not a HomeNewFragment.Card.
        HomeNewFragment.Card c = (HomeNewFragment.Card) o;
        Toast.makeText(getActivity(), "Clicked on " + c.getTitle(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupAdapter();
        // The main fragment adapter or its host can be null when this grid is not embedded in a
        // browse host, so either one skips the notification.
        if (getMainFragmentAdapter() != null) {
            if (getMainFragmentAdapter().getFragmentHost() != null) {
                getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());
            }
        }
    }
}
