/*
 * Shows a six-column grid of the titles in one saga, named by the intent's id extra, and pages
 * them in from the API through Retrofit. The order of steps matches the provider grid: onAttach
 * resets paging, and onCreate installs listeners and then calls setupFragment, which sets the
 * adapter before the first request. Successful pages are appended to the adapter and to the movies
 * list together. Unlike the provider grid, the next page is requested only when the very last
 * loaded title is selected.
 */
package com.lorvevik.playoneplus.view.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.leanback.app.VerticalGridSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridPresenter;

import com.lorvevik.playoneplus.AppConfig;
import com.lorvevik.playoneplus.DetailsActivity;
import com.lorvevik.playoneplus.model.Movie;
import com.lorvevik.playoneplus.model.api.ApiService;
import com.lorvevik.playoneplus.utils.BackgroundHelper;
import com.lorvevik.playoneplus.utils.DebugLog;
import com.lorvevik.playoneplus.utils.RetrofitClient;
import com.lorvevik.playoneplus.view.ItemSagaActivity;
import com.lorvevik.playoneplus.view.presenter.NoDimVerticalGridPresenter;
import com.lorvevik.playoneplus.view.presenter.VerticalCardPresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ItemSagaFragment extends VerticalGridSupportFragment {

    public static final String MOVIE = "movie";

    private static final int NUM_COLUMNS = 6;
    private static final String TAG = "ItemSagaFragment";
    /**
     * Last page that loaded successfully; it is reset to 1 in onAttach and moves only when a 200
     * response arrives.
     */
    private int pageCount = 1;
    private ArrayObjectAdapter mAdapter;
    private BackgroundHelper bgHelper;
    private List<Movie> movies = new ArrayList<>();
    private boolean dataAvailable = true;
    /**
     * True from just before a request is enqueued until either callback runs; onMovieSelected
     * checks it before looking up the index.
     */
    private boolean loading = false;
    /**
     * Saga id sent with every page request; it can be null if the extra is absent, since
     * requireNonNull checks only the activity.
     */
    private String id = "";
    private Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Initialize movie data
        movies = new ArrayList<>();
        pageCount = 1;
        dataAvailable = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getContext();
        String title = requireActivity().getIntent().getStringExtra("title");
        id = Objects.requireNonNull(getActivity()).getIntent().getStringExtra("id");
        ItemSagaActivity activity = (ItemSagaActivity) getActivity();
        setTitle(title);
        bgHelper = new BackgroundHelper(getActivity());
        // Listeners are installed before setupFragment starts the first request.
        setOnItemViewClickedListener(getDefaultItemViewClickedListener());
        setOnItemViewSelectedListener(getDefaultItemSelectedListener());

        setupFragment();
    }

    private void setupFragment() {
        VerticalGridPresenter verticalGridPresenter = new NoDimVerticalGridPresenter();
        verticalGridPresenter.setNumberOfColumns(NUM_COLUMNS);

        setGridPresenter(verticalGridPresenter);

        // Initialize vertical card presenter
        mAdapter = new ArrayObjectAdapter(new VerticalCardPresenter(MOVIE));
        // The adapter must exist before fetchMovieData, because the response callback appends into
        // mAdapter.
        setAdapter(mAdapter);

        fetchMovieData(id, pageCount);
    }

    /**
     * The parameter shadows the field and is captured by the callback, which copies it into the
     * field on a 200 response.
     */
    private void fetchMovieData(String id, int pageCount) {

        ApiService apiService =
                RetrofitClient
                        .getRetrofitInstance()
                        .create(ApiService.class);

        // Raised before the request is enqueued; both callbacks lower it.
        loading = true;
        Call<List<Movie>> call = apiService.getMovieBySaga(AppConfig.API_KEY, id, pageCount);
        call.enqueue(new Callback<List<Movie>>() {
            @Override
            public void onFailure(Call<List<Movie>> call, Throwable t) {
                // Failures are logged and the page counter is not advanced; dataAvailable stays
                // true, so selecting the last item can request the same page again.
                loading = false;
                DebugLog.e("Saga Item", "code: " + t.getLocalizedMessage());
            }

            @Override
            public void onResponse(Call<List<Movie>> call, Response<List<Movie>> response) {
                // Any other status code is ignored apart from ending the load.
                loading = false;
                if (response.code() == 200) {
                    ItemSagaFragment.this.pageCount = pageCount;
                    List<Movie> movieList = response.body();
                    // An empty page clears dataAvailable, which stops onMovieSelected from asking
                    // for more.
                    if (movieList.size() <= 0) {
                        dataAvailable = false;
                    }
                    for (Movie item : movieList) {
                        mAdapter.add(item);
                    }
                    // The notified range starts at the count held before this page: with 20 held
                    // and 20 new, positions 20 to 39.
                    mAdapter.notifyArrayItemRangeChanged(movies.size(), movieList.size());
                    movies.addAll(movieList);

                }

            }

        });

    }


    private OnItemViewClickedListener getDefaultItemViewClickedListener() {
        return (itemViewHolder, item, rowViewHolder, row) ->
                onMovieClicked(itemViewHolder, item, rowViewHolder, (Row) row);
    }


    public OnItemViewSelectedListener getDefaultItemSelectedListener() {
        return (itemViewHolder, item, rowViewHolder, row) ->
                onMovieSelected(itemViewHolder, item, rowViewHolder, (Row) row);
    }

    private void onMovieSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        if (dataAvailable && !loading) {
            int index = mAdapter.indexOf(item);
            // Only the last loaded title triggers a request: with 40 held, selecting index 39 asks
            // for page pageCount + 1, while index 38 asks for nothing.
            if (index == (movies.size() - 1)) {
                fetchMovieData(id, pageCount + 1);
            }
        }
        if (item instanceof Movie) {
            // A new BackgroundHelper is built per Movie selection and started with that title's
            // poster URL.
            bgHelper = new BackgroundHelper(getActivity());
            bgHelper.prepareBackgroundManager();
            bgHelper.startBackgroundTimer(((Movie) item).getPosterUrl());
        }

    }

    private void onMovieClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        Movie vod = (Movie) item;

        Intent detailIntent = new Intent(getActivity(), DetailsActivity.class);

        // Only the exact string "0" maps to a movie; any other value opens the title as a TV
        // series.
        detailIntent.putExtra("type", ((vod.getIsTvseries().equals("0")) ? "movie" : "tvseries"));
        detailIntent.putExtra("id", vod.getVideosId());
        detailIntent.putExtra("thumbImage", vod.getThumbnailUrl());
        detailIntent.putExtra("posterImage", vod.getPosterUrl());

        startActivity(detailIntent);
    }
}
