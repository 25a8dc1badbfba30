/*
 * Builds its layout in code: a fixed-width scrolling filter column on the left and a six-column
 * VerticalGridView that fills the rest, backed by the movies list through MoviesAdapter.
 * onViewCreated reads the bar's state and loads page 1. Selecting near the end of the grid loads
 * the next page, and handleFilterChanged clears the list and restarts at page 1 under a new
 * generation. loadPage uses the catalogue call when no filter is set and the search call
 * otherwise, and both paths go through onPage, which drops stale answers, appends results and
 * tracks paging. Subclasses replace the content type, the catalogue call and the extraction of
 * search results through the three protected hooks.
 */
package com.lorvevik.playoneplus.view.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvevik.playoneplus.AppConfig;
import com.lorvevik.playoneplus.DetailsActivity;
import com.lorvevik.playoneplus.R;
import com.lorvevik.playoneplus.model.Movie;
import com.lorvevik.playoneplus.model.SearchModel;
import com.lorvevik.playoneplus.model.api.ApiService;
import com.lorvevik.playoneplus.model.api.TvSearchApiService;
import com.lorvevik.playoneplus.utils.DebugLog;
import com.lorvevik.playoneplus.utils.RetrofitClient;
import com.lorvevik.playoneplus.view.CatalogFilterBar;
import com.lorvevik.playoneplus.view.MoviesAdapter;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Movies page: the CatalogFilterBar column beside a paged poster grid. With no filter the grid
 * pages through the catalogue (movies); with any filter it pages through search of this type with
 * the bar's filters. A card opens DetailsActivity.
 */
public class MoviesFragment extends Fragment {

    private static final String TAG = "MoviesFragment";
    private static final int NUM_COLUMNS = 6;
    /**
     * Selecting one of the last 12 loaded cards (two rows) asks for the next page.
     */
    private static final int PRELOAD_THRESHOLD = 12;

    /**
     * This one list instance is handed to MoviesAdapter and changed in place by clear and addAll,
     * with the adapter notified each time, so it must never be reassigned.
     */
    private final List<Movie> movies = new ArrayList<>();
    private MoviesAdapter adapter;
    private VerticalGridView gridView;
    private CatalogFilterBar filterBar;
    private CatalogFilterBar.FilterState filterState;

    /**
     * The last page that was appended. 0 means none yet, so pageCount + 1 starts at page 1.
     */
    private int pageCount = 0;
    /**
     * Set false by an empty page, which stops preloading until the next filter change.
     */
    private boolean dataAvailable = true;
    /**
     * Blocks a second page request while one is in flight.
     */
    private boolean isLoadingData = false;
    /**
     * Raised on every filter change; an answer to an older request is dropped.
     */
    private int requestGeneration = 0;

    /** "movie" or "tvseries": the search type and the details type of the cards. */
    protected String contentType() {
        return "movie";
    }

    /**
     * Used only when the filter state is null or empty.
     */
    protected Call<List<Movie>> catalogPage(ApiService apiService, int page) {
        return apiService.getMovies(AppConfig.API_KEY, page);
    }

    /**
     * Picks this content type's list out of a search response; a null return is treated as a
     * failed page.
     */
    protected List<Movie> searchResults(SearchModel model) {
        return model.getMovie();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Converts the dp sizes below into pixels. For example, the 124 dp column at density 2.0
        // is 248 px.
        float density = getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setBackgroundColor(Color.BLACK);
        // Room above for the page title of the host.
        root.setPadding(Math.round(12 * density), Math.round(48 * density), 0, 0);

        // Each change from the bar goes through the static handleFilterChanged.
        filterBar = new CatalogFilterBar(requireContext(), contentType(), state -> handleFilterChanged(this, state));
        ScrollView filterColumn = new ScrollView(requireContext());
        filterColumn.setVerticalScrollBarEnabled(false);
        filterColumn.addView(filterBar);
        // Fixed width and full height. The grid later gets width 0 with weight 1 so that it takes
        // the remaining width.
        root.addView(filterColumn, new LinearLayout.LayoutParams(Math.round(124 * density), ViewGroup.LayoutParams.MATCH_PARENT));

        gridView = new VerticalGridView(requireContext());
        gridView.setNumColumns(NUM_COLUMNS);
        gridView.setClipToPadding(false);
        gridView.setItemSpacing(Math.round(12 * density));
        gridView.setPadding(Math.round(12 * density), Math.round(8 * density), Math.round(24 * density), Math.round(24 * density));
        adapter = new MoviesAdapter(movies, this::openDetails);
        gridView.setAdapter(adapter);
        gridView.addOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                // Example: with 30 cards loaded, selecting position 18 or later (30 - 12) requests
                // pageCount + 1.
                if (dataAvailable && !isLoadingData && position >= movies.size() - PRELOAD_THRESHOLD) {
                    loadPage(pageCount + 1);
                }
            }
        });
        // Left from the first column goes back to the filter that is set (or the search chip).
        gridView.setOnKeyInterceptListener(event -> {
            // A position divisible by 6 is in the first column (0, 6, 12…). Returning true
            // consumes the key so the grid does not move.
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT
                    && gridView.getSelectedPosition() % NUM_COLUMNS == 0) {
                filterBar.focusFromGrid();
                return true;
            }
            return false;
        });
        root.addView(gridView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        filterBar.bindGridView(gridView);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read before the first load, so loadPage picks the endpoint that matches the bar's
        // initial filters.
        filterState = filterBar.getState();
        loadPage(1);
    }

    /** The bar's listener: the grid starts again from page 1 with the new filters. */
    public static void handleFilterChanged(MoviesFragment fragment, CatalogFilterBar.FilterState state) {
        fragment.filterState = state;
        // The generation is bumped first so that answers still pending for the old filters fail
        // the check in onPage.
        fragment.requestGeneration++;
        fragment.movies.clear();
        fragment.adapter.notifyDataSetChanged();
        fragment.pageCount = 0;
        fragment.dataAvailable = true;
        // Reset so that a request still in flight for the old filters cannot block the new page 1.
        fragment.isLoadingData = false;
        fragment.loadPage(1);
    }

    /** Brings the grid back to its first card, after a new first page. */
    public static void runForGrid(MoviesFragment fragment, VerticalGridView grid) {
        if (grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0) {
            grid.setSelectedPosition(0);
        }
    }

    private void loadPage(int page) {
        isLoadingData = true;
        // Captured so that onPage can tell whether the filters changed while this request was out.
        int generation = requestGeneration;
        try {
            if (filterState == null || filterState.isEmpty()) {
                ApiService apiService = RetrofitClient.getRetrofitInstance().create(ApiService.class);
                catalogPage(apiService, page).enqueue(new Callback<List<Movie>>() {
                    @Override
                    public void onResponse(Call<List<Movie>> call, Response<List<Movie>> response) {
                        // A non-success response is passed as null, which onPage treats as a
                        // failure rather than an end of list.
                        onPage(generation, page, response.isSuccessful() ? response.body() : null);
                    }

                    @Override
                    public void onFailure(Call<List<Movie>> call, Throwable t) {
                        onPage(generation, page, null);
                    }
                });
            } else {
                // A local copy, so the request uses the filters as they stood when it was built.
                CatalogFilterBar.FilterState state = filterState;
                TvSearchApiService searchService = RetrofitClient.getRetrofitInstance().create(TvSearchApiService.class);
                // A positive yearFrom or yearTo is sent as its decimal string, and zero or less is
                // sent as an empty string.
                searchService.getSearchData(AppConfig.API_KEY, state.query, page, contentType(),
                        state.genreId, state.providerId,
                        state.yearFrom > 0 ? String.valueOf(state.yearFrom) : "",
                        state.yearTo > 0 ? String.valueOf(state.yearTo) : "",
                        state.ageMax, state.countryId, state.ratingMin, 0).enqueue(new Callback<SearchModel>() {
                    @Override
                    public void onResponse(Call<SearchModel> call, Response<SearchModel> response) {
                        onPage(generation, page, response.isSuccessful() && response.body() != null
                                ? searchResults(response.body()) : null);
                    }

                    @Override
                    public void onFailure(Call<SearchModel> call, Throwable t) {
                        onPage(generation, page, null);
                    }
                });
            }
        } catch (IllegalArgumentException e) {
            // No server address set.
            isLoadingData = false;
            // Clearing isLoadingData first lets a later selection try again.
            DebugLog.e(TAG, "load: " + e.getMessage());
        }
    }

    /**
     * A failed page (null) can be asked for again; an empty one ends the list.
     */
    private void onPage(int generation, int page, List<Movie> result) {
        // A stale or detached answer leaves isLoadingData alone, because the newer request owns
        // that flag.
        if (generation != requestGeneration || !isAdded()) return;
        isLoadingData = false;
        if (result == null) {
            // pageCount is unchanged, so the next selection near the end asks for this same page
            // again.
            DebugLog.e(TAG, "page " + page + " failed");
            return;
        }
        if (result.isEmpty()) {
            dataAvailable = false;
            // The toast appears only when page 1 is empty, meaning nothing matches at all. A later
            // empty page just ends paging quietly.
            if (page == 1) {
                Toast.makeText(requireContext(), getString(R.string.no_data_found), Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // The insertion starts at the old size. For example, with 24 cards and 20 new ones, 20
        // items are inserted from position 24.
        int start = movies.size();
        movies.addAll(result);
        adapter.notifyItemRangeInserted(start, result.size());
        // Updated only after a page has actually been appended.
        pageCount = page;
        if (page == 1) {
            // Posted so that the reselection runs after the grid has taken in the new items.
            gridView.post(() -> runForGrid(this, gridView));
        }
    }

    private void openDetails(Movie movie) {
        Intent intent = new Intent(getActivity(), DetailsActivity.class);
        intent.putExtra("id", movie.getVideosId());
        // The type comes from contentType(), not from each movie's own series flag.
        intent.putExtra("type", contentType());
        intent.putExtra("thumbImage", movie.getThumbnailUrl());
        intent.putExtra("posterImage", movie.getPosterUrl());
        startActivity(intent);
    }
}
