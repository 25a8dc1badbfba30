package com.lorvevik.playoneplus.view.fragments;

import android.content.Intent;
import android.os.Bundle;

import androidx.leanback.app.VerticalGridSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.lorvevik.playoneplus.AppConfig;
import com.lorvevik.playoneplus.DetailsActivity;
import com.lorvevik.playoneplus.model.Movie;
import com.lorvevik.playoneplus.model.api.ApiService;
import com.lorvevik.playoneplus.utils.DebugLog;
import com.lorvevik.playoneplus.utils.RetrofitClient;
import com.lorvevik.playoneplus.view.presenter.NoDimVerticalGridPresenter;
import com.lorvevik.playoneplus.view.presenter.VerticalCardPresenter;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Paged six-column grid of the titles of the country whose id and name arrive in the launching
 * intent (ItemCountryActivity); more pages are requested as selection nears the end.
 */
public class ItemCountryFragment extends VerticalGridSupportFragment {

    private static final int NUM_COLUMNS = 6;
    private static final String TAG = "ItemCountryFragment";

    private ArrayObjectAdapter mAdapter;
    private int pageCount = 1;
    /**
     * Cleared once a page comes back empty; after that, selection no longer requests pages.
     */
    private boolean dataAvailable = true;
    private boolean isLoadingData = false;
    private String id = "";

    protected Call<List<Movie>> request(ApiService apiService, String id, int page) {
        return apiService.getMovieByCountry(AppConfig.API_KEY, id, page);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        id = requireActivity().getIntent().getStringExtra("id");
        setTitle(requireActivity().getIntent().getStringExtra("title"));
        setOnItemViewClickedListener((itemViewHolder, item, rowViewHolder, row) ->
                handleItemClick(this, itemViewHolder, item, rowViewHolder, row));
        setOnItemViewSelectedListener(this::onMovieSelected);

        NoDimVerticalGridPresenter gridPresenter = new NoDimVerticalGridPresenter();
        gridPresenter.setNumberOfColumns(NUM_COLUMNS);
        setGridPresenter(gridPresenter);
        mAdapter = new ArrayObjectAdapter(new VerticalCardPresenter("movie"));
        setAdapter(mAdapter);
        fetchMovieData(pageCount);
    }

    private void fetchMovieData(int page) {
        isLoadingData = true;
        request(RetrofitClient.getRetrofitInstance().create(ApiService.class), id, page).enqueue(new Callback<List<Movie>>() {
            @Override
            public void onResponse(Call<List<Movie>> call, Response<List<Movie>> response) {
                isLoadingData = false;
                if (response.code() != 200 || response.body() == null) return;
                if (response.body().isEmpty()) {
                    dataAvailable = false;
                    return;
                }
                pageCount = page;
                mAdapter.addAll(mAdapter.size(), response.body());
            }

            @Override
            public void onFailure(Call<List<Movie>> call, Throwable t) {
                // The same page is asked for again on a later selection.
                isLoadingData = false;
                DebugLog.e(TAG, "error: " + t.getLocalizedMessage());
            }
        });
    }

    /**
     * The prefetch window is the last 12 items, two rows of six.
     */
    private void onMovieSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        if (dataAvailable && !isLoadingData && mAdapter.indexOf(item) >= mAdapter.size() - 12) {
            fetchMovieData(pageCount + 1);
        }
    }

    // Entry point used by the shared click-listener class: the title opens its details screen.
    public static void handleItemClick(ItemCountryFragment fragment, Presenter.ViewHolder itemViewHolder, Object item,
                                       RowPresenter.ViewHolder rowViewHolder, Row row) {
        Movie movie = (Movie) item;
        Intent intent = new Intent(fragment.getActivity(), DetailsActivity.class);
        // Any value other than "0" opens as a series.
        intent.putExtra("type", "0".equals(movie.getIsTvseries()) ? "movie" : "tvseries");
        intent.putExtra("id", movie.getVideosId());
        intent.putExtra("thumbImage", movie.getThumbnailUrl());
        intent.putExtra("posterImage", movie.getPosterUrl());
        fragment.startActivity(intent);
    }
}
