/*
 * Adapts one object to several listener interfaces (the catalog filter bar, the live-guide choice
 * handler, and leanback's item click and item selection listeners) by holding a fragment and an
 * integer code. Each callback switches on the code, casts the stored fragment to the screen class
 * tied to that code, and forwards its arguments to that screen's static or instance handler. Each
 * switch covers a different set of codes and ends in a default branch. Whoever constructs the
 * dispatcher must therefore pair the code with a fragment of the matching class.
 */
package com.lorvevik.playoneplus.view.fragments;

import androidx.fragment.app.Fragment;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.lorvevik.playoneplus.utils.TvAccountClient;
import com.lorvevik.playoneplus.view.CatalogFilterBar;

// Shared listener; the type value picks which fragment's handler receives the callback
public final class FragmentCallbackDispatcher implements LiveGuideFragment.ChoiceHandler, OnItemViewClickedListener, OnItemViewSelectedListener, CatalogFilterBar.Listener, TvAccountClient.Listener {
    /**
     * Fixed at construction; it selects the branch in onChanged, onItemClicked and onItemSelected,
     * while onSelected ignores it.
     */
    public final int type;
    /**
     * Every branch casts this fragment, so it must be an instance of the class its code maps to
     * for each callback the dispatcher is registered for, or the cast throws ClassCastException.
     */
    public final Fragment fragment;

    public FragmentCallbackDispatcher(int type, Fragment fragment) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(CatalogFilterBar.FilterState filterState) {
        // Only 5 reaches the movies screen; every other value, including codes listed in the other
        // switches, falls to the TV series handler.
        switch (this.type) {
            case 5:
                MoviesFragment.handleFilterChanged((MoviesFragment) this.fragment, filterState);
                return;
            default:
                TvSeriesFragment.handleFilterChanged((TvSeriesFragment) this.fragment, filterState);
                return;
        }
    }

    /**
     * Forwards the sort mode to the live guide whatever the type is, so a dispatcher used as a
     * ChoiceHandler must hold a LiveGuideFragment.
     */
    @Override
    public final void onSelected(int sortMode) {
        ((LiveGuideFragment) this.fragment).applySortModeValue(sortMode);
    }

    @Override
    public final void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        // Codes 1, 3 and 4 pick the favourites, country and genre screens; any other value is
        // treated as the search screen.
        switch (this.type) {
            case 1:
                ((FavouriteFragment) this.fragment).createClickListener().onItemClicked(itemViewHolder, item, rowViewHolder, row);
                return;
            case 3:
                ItemCountryFragment.handleItemClick((ItemCountryFragment) this.fragment, itemViewHolder, item, rowViewHolder, row);
                return;
            case 4:
                ItemGenreFragment.handleItemClick((ItemGenreFragment) this.fragment, itemViewHolder, item, rowViewHolder, row);
                return;
            default:
                ((SearchFragment) this.fragment).handleItemClick(itemViewHolder, item, rowViewHolder, row);
                return;
        }
    }

    @Override
    public final void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        // Codes 2 and 7 route to the genre and saga handlers; any other value reaches the stream
        // fragment's default handler.
        switch (this.type) {
            case 2:
                GenreFragment.dispatchItemSelected((GenreFragment) this.fragment, itemViewHolder, item, rowViewHolder, row);
                return;
            case 7:
                SagaFragment.dispatchItemSelected((SagaFragment) this.fragment, itemViewHolder, item, rowViewHolder, row);
                return;
            default:
                ((StreamFragment) this.fragment).handleDefaultItemSelected(itemViewHolder, item, rowViewHolder, row);
                return;
        }
    }

    @Override
    public final void onResult(TvAccountClient.AccountData accountData) {
        // This served MyAccountFragment, an account screen the program doesn't have (its account
        // screens take TvAccountClient's results through lambdas): nothing hands this class to
        // TvAccountClient.
        throw new IllegalStateException("FragmentCallbackDispatcher as TvAccountClient.Listener");
    }
}
