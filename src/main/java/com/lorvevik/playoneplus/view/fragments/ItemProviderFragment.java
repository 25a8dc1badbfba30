/*
 * Shows a six-column grid of titles for one provider, whose id and title come from the hosting
 * activity's intent, and loads them page by page from the API through Retrofit. onCreate wires the
 * click and selection listeners and then calls setupFragment, which installs the grid presenter
 * and adapter before requesting the first page. Each successful response appends to both the
 * adapter and the movies list, so positions in one match the other. Selecting a title near the end
 * of the loaded list requests the next page, with isLoading and dataAvailable gating further
 * requests; clicking a title opens DetailsActivity for it.
 */
package com.lorvevik.playoneplus.view.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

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
import com.lorvevik.playoneplus.R;
import com.lorvevik.playoneplus.model.Movie;
import com.lorvevik.playoneplus.model.api.ApiService;
import com.lorvevik.playoneplus.utils.BackgroundHelper;
import com.lorvevik.playoneplus.utils.DebugLog;
import com.lorvevik.playoneplus.utils.RetrofitClient;
import com.lorvevik.playoneplus.view.ItemProviderActivity;
import com.lorvevik.playoneplus.view.presenter.NoDimVerticalGridPresenter;
import com.lorvevik.playoneplus.view.presenter.VerticalCardPresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ItemProviderFragment extends VerticalGridSupportFragment {

    public static final String MOVIE = "movie";

    private static final int NUM_COLUMNS = 6;
    /**
     * Last page that loaded successfully; onAttach overwrites the initial 2 with 1 before onCreate
     * runs, so the first request is for page 1.
     */
    private int pageCount = 2;
    private static final String TAG = "ItemProviderFragment";
    private ArrayObjectAdapter mAdapter;
    private Context mContext;
    private BackgroundHelper bgHelper;

    /**
     * Kept only for its size, which sets the prefetch threshold and the start of the range passed
     * to notifyArrayItemRangeChanged.
     */
    private List<Movie> movies = new ArrayList<>();
    /**
     * Cleared once a page comes back empty; selection then stops requesting pages until onAttach
     * sets it again.
     */
    private boolean dataAvailable = true;
    /**
     * True while a page request is in flight; selection requests no further page until it ends.
     */
    private boolean isLoading = false;
    /**
     * Provider id sent with every page request.
     */
    private String id = "";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Initialize movie data
        movies = new ArrayList<>();
        // The first fetchMovieData call in setupFragment requests this page number.
        pageCount = 1;
        dataAvailable = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getContext();
        String title = requireActivity().getIntent().getStringExtra("title");
        // requireNonNull checks only the activity, not the extra, so id can still be null if the
        // intent lacks it.
        id = Objects.requireNonNull(getActivity()).getIntent().getStringExtra("id");
        ItemProviderActivity activity = (ItemProviderActivity) getActivity();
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
        // The adapter must be set before fetchMovieData, because the response callback appends
        // straight into mAdapter.
        setAdapter(mAdapter);
        fetchMovieData(id, pageCount);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Falls back to an empty title when the fragment has no activity.
        String tabTitle = getActivity() != null
                ? getActivity().getIntent().getStringExtra("title")
                : "";
        styleModernSectionTitle(view, tabTitle);
    }

    private int dpToPx(int dp) {
        // Rounds to whole pixels; at density 2.0, 14 dp gives 28 px and 7 dp gives 14 px.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    private void styleModernSectionTitle(View root, String title) {
        if (root == null) return;

        // Prefer leanback's title view id, fall back to the app's own
        int leanbackTitleId = getResources().getIdentifier("title_text", "id", "androidx.leanback");
        // getIdentifier returns 0 when the id does not exist, so a zero from the leanback lookup
        // triggers the app-package lookup, and zero from both leaves v null.
        int titleViewId = leanbackTitleId != 0
                ? leanbackTitleId
                : getResources().getIdentifier("title_text", "id", requireContext().getPackageName());
        View v = titleViewId != 0 ? root.findViewById(titleViewId) : null;

        // instanceof also rejects null, so a missing title view leaves the method without effect.
        if (v instanceof TextView) {
            TextView titleView = (TextView) v;
            titleView.setText(title == null ? "" : title);
            titleView.setTextColor(android.graphics.Color.WHITE);
            // TextView.setTextSize(float) takes scaled pixels, so 27 follows the user's font
            // scale.
            titleView.setTextSize(27);
            titleView.setTypeface(android.graphics.Typeface.DEFAULT, android.graphics.Typeface.BOLD);
            titleView.setLetterSpacing(0.035f);
            titleView.setPadding(dpToPx(14), dpToPx(7), dpToPx(14), dpToPx(7));
            titleView.setBackgroundResource(R.drawable.bg_modern_section_title);
            // setElevation takes pixels, hence the dp conversion.
            titleView.setElevation(dpToPx(8));
            titleView.setVisibility(View.VISIBLE);
            titleView.bringToFront();
        }
    }

    /**
     * The parameter shadows the field and names the page being requested; the field catches up
     * only in onResponse after a 200, so it always holds the last page that loaded.
     */
    private void fetchMovieData(String id, int pageCount) {

        ApiService apiService =
                RetrofitClient
                        .getRetrofitInstance()
                        .create(ApiService.class);

        Call<List<Movie>> call = apiService.getMovieByProvider(AppConfig.API_KEY, id, pageCount);
        // Set before enqueue so that selections arriving while the call is pending see a load in
        // progress; both callbacks clear it.
        isLoading = true;
        call.enqueue(new Callback<List<Movie>>() {
            @Override
            public void onFailure(Call<List<Movie>> call, Throwable t) {
                // Failures are logged and end the load; dataAvailable stays true, so a later
                // selection can request the same page again.
                isLoading = false;
                DebugLog.e("Provider Item", "code: " + t.getLocalizedMessage());
            }

            @Override
            public void onResponse(Call<List<Movie>> call, Response<List<Movie>> response) {
                isLoading = false;
                // Any other status code is ignored apart from ending the load.
                if (response.code() == 200) {
                    // Recorded only on success; the next selection-triggered request asks for this
                    // value plus one.
                    ItemProviderFragment.this.pageCount = pageCount;
                    List<Movie> movieList = response.body();
                    // An empty page marks the end of the list; the steps below still run and add
                    // nothing.
                    if (movieList.size() <= 0) {
                        dataAvailable = false;
                    }
                    for (Movie item : movieList) {
                        mAdapter.add(item);
                    }
                    // movies.size() is read before addAll, so the range starts at the old count:
                    // with 40 titles held and 20 arriving, positions 40 to 59 are notified.
                    mAdapter.notifyArrayItemRangeChanged(movies.size(), movieList.size());
                    // Appending right after the adapter keeps both the same length, which
                    // onMovieSelected relies on when it compares an adapter index with
                    // movies.size().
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
        if (dataAvailable) {
            int index = mAdapter.indexOf(item);
            // Fires when the selection is within the last 12 loaded titles: with 60 loaded, any
            // index from 48 up requests page pageCount + 1. With fewer than 12 loaded, even
            // indexOf's -1 passes. isLoading blocks a second request while one is pending.
            if (index >= movies.size() - 12 && !isLoading) {
                fetchMovieData(id, pageCount + 1);
            }
        }
        if (item instanceof Movie) {
            // A new BackgroundHelper is built on every Movie selection, replacing the one from
            // onCreate, and its timer is started with the poster URL.
            bgHelper = new BackgroundHelper(getActivity());
            bgHelper.prepareBackgroundManager();
            bgHelper.startBackgroundTimer(((Movie) item).getPosterUrl());
        }

    }

    private void onMovieClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        // Every item this grid's adapter receives is a Movie, so the cast holds for clicks on it.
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
