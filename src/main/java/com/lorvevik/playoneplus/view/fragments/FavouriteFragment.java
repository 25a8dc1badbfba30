/*
 * Shows the user's favourites as a six-column card grid that fetches further pages as selection
 * nears the end. onCreate installs the presenter, adapter and listeners and requests page 1. The
 * selection listener requests page pageCount + 1 once the focused card is among the last twelve.
 * fetchFavouriteData skips overlapping or exhausted loads, calls the favourites API, appends
 * movies not already shown and advances pageCount. Clicking a card opens DetailsActivity, with a
 * shared-element transition when the card view allows it.
 */
package com.lorvevik.playoneplus.view.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityOptionsCompat;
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
import com.lorvevik.playoneplus.utils.NetworkInst;
import com.lorvevik.playoneplus.utils.PreferenceUtils;
import com.lorvevik.playoneplus.utils.RetrofitClient;
import com.lorvevik.playoneplus.view.ErrorActivity;
import com.lorvevik.playoneplus.view.fragments.testFolder.GridFragment;
import com.lorvevik.playoneplus.view.fragments.testFolder.HomeNewActivity;
import com.lorvevik.playoneplus.view.presenter.NoDimVerticalGridPresenter;
import com.lorvevik.playoneplus.view.presenter.VerticalCardPresenter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FavouriteFragment extends GridFragment {

    private static final int NUM_COLUMNS = 6;

    /**
     * With 30 cards loaded, selecting index 18 or later requests the next page.
     */
    private static final int PRELOAD_THRESHOLD = 12;

    public static final String FAVORITE = "favorite";

    /**
     * Holds the same movies, in the same order, that are added to the adapter.
     */
    private final List<Movie> movies = new ArrayList<>();

    /**
     * Trimmed video ids seen so far, used to drop repeats across pages; movies with null or blank
     * ids bypass the check and are always added.
     */
    private final Set<String> loadedIds = new HashSet<>();

    private ArrayObjectAdapter adapter;

    private HomeNewActivity activity;

    /**
     * Set only when a response adds at least one movie, so a failed or empty request leaves the
     * next request aimed at the same page.
     */
    private int pageCount = 1;

    /**
     * Once false, no further requests are made for this fragment instance.
     */
    private boolean dataAvailable = true;

    /**
     * Set before the call and cleared in both callbacks, so continued focus movement cannot start
     * a second request meanwhile.
     */
    private boolean isLoadingData = false;

    @Override
    public int getContentTopDp() {
        return 140;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (getActivity() instanceof HomeNewActivity) {
            this.activity = (HomeNewActivity) getActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = (HomeNewActivity) getActivity();

        VerticalGridPresenter gridPresenter = new NoDimVerticalGridPresenter();
        gridPresenter.setNumberOfColumns(NUM_COLUMNS);
        setGridPresenter(gridPresenter);

        adapter = new ArrayObjectAdapter(new VerticalCardPresenter(FAVORITE));
        setAdapter(adapter);

        setOnItemViewClickedListener(createClickListener());
        setOnItemViewSelectedListener(createSelectedListener());

        // pageCount is already 1; page 1 is requested here and recorded again only if it adds
        // movies.
        fetchFavouriteData(pageCount);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            getActivity().getWindow().setBackgroundDrawableResource(android.R.color.black);
        }
    }

    OnItemViewClickedListener createClickListener() {
        return (itemViewHolder, item, rowViewHolder, row) -> {
            if (!(item instanceof Movie) || getActivity() == null) {
                return;
            }
            Movie movie = (Movie) item;
            Intent intent = new Intent(getActivity(), DetailsActivity.class);
            intent.putExtra("id", movie.getVideosId());
            // Only "0" marks a movie; any other value, including null, is sent as a series.
            intent.putExtra("type", "0".equals(movie.getIsTvseries()) ? "movie" : "tvseries");
            intent.putExtra("thumbImage", movie.getThumbnailUrl());
            intent.putExtra("posterImage", movie.getPosterUrl());
            try {
                // The shared-element start is used only for a CardView; any exception while
                // building it falls through to a plain startActivity.
                if (itemViewHolder != null && itemViewHolder.view instanceof CardView) {
                    startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), (CardView) itemViewHolder.view, VideoDetailsFragment.TRANSITION_NAME).toBundle());
                    return;
                }
            } catch (Throwable ignored) {
            }
            startActivity(intent);
        };
    }

    private OnItemViewSelectedListener createSelectedListener() {
        return new OnItemViewSelectedListener() {
            @Override
            public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                // No paging while a load is in flight, after the end has been reached, or before
                // the adapter exists.
                if (!dataAvailable || isLoadingData || item == null || adapter == null) {
                    return;
                }
                int index = adapter.indexOf(item);
                if (index < 0) {
                    return;
                }
                // Math.max clamps at 0, so in a list shorter than twelve any selection triggers a
                // load.
                int loadThreshold = Math.max(0, adapter.size() - PRELOAD_THRESHOLD);
                if (index >= loadThreshold) {
                    int nextPage = pageCount + 1;
                    fetchFavouriteData(nextPage);
                }
            }
        };
    }

    private void fetchFavouriteData(int page) {
        // Both onCreate and the selection listener funnel through these guards.
        if (isLoadingData || !dataAvailable || activity == null) {
            return;
        }
        // Without a network connection, the host activity is replaced by ErrorActivity.
        if (!new NetworkInst(activity).isNetworkAvailable()) {
            startActivity(new Intent(activity, ErrorActivity.class));
            activity.finish();
            return;
        }
        String userId = PreferenceUtils.getUserId(requireContext());
        // isLoadingData is not yet set here, so a later selection can retry once a user id exists.
        if (userId == null || userId.trim().isEmpty()) {
            Toast.makeText(requireContext(), "Não foi possível identificar a conta deste dispositivo.", Toast.LENGTH_SHORT).show();
            return;
        }
        isLoadingData = true;
        ApiService apiService = RetrofitClient.getRetrofitInstance().create(ApiService.class);
        apiService.getFavoriteList(AppConfig.API_KEY, userId.trim(), page)
                .enqueue(new Callback<List<Movie>>() {
                    @Override
                    public void onResponse(Call<List<Movie>> call, Response<List<Movie>> response) {
                        // Cleared before the isAdded check, so a response arriving after detach
                        // cannot leave loading stuck on.
                        isLoadingData = false;
                        if (!isAdded()) {
                            return;
                        }
                        // An HTTP error leaves dataAvailable and pageCount as they were, so the
                        // next qualifying selection retries the same page.
                        if (!response.isSuccessful()) {
                            Toast.makeText(requireContext(), getString(R.string.ui_my_list_load_failed), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        List<Movie> responseList = response.body();
                        // A null or empty body ends paging for good.
                        if (responseList == null || responseList.isEmpty()) {
                            dataAvailable = false;
                            return;
                        }
                        int addedCount = 0;
                        for (Movie movie : responseList) {
                            if (movie == null) {
                                continue;
                            }
                            String movieId = movie.getVideosId() == null ? "" : movie.getVideosId().trim();
                            // Set.add returns false for an id already present; for example, a page
                            // that repeats only shown ids adds nothing and stops paging below.
                            if (!movieId.isEmpty() && !loadedIds.add(movieId)) {
                                continue;
                            }
                            movies.add(movie);
                            adapter.add(movie);
                            addedCount++;
                        }
                        if (addedCount == 0) {
                            // A paginação chegou no fim: não avance mais.
                            dataAvailable = false;
                            return;
                        }
                        // Assigned from the requested page rather than incremented, matching the
                        // page that was actually fetched.
                        pageCount = page;
                        try {
                            if (getMainFragmentAdapter() != null && getMainFragmentAdapter().getFragmentHost() != null) {
                                // Tells the leanback host that content is ready; any exception
                                // from the host is ignored.
                                getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());
                            }
                        } catch (Throwable ignored) {
                        }
                    }

                    @Override
                    public void onFailure(Call<List<Movie>> call, Throwable t) {
                        isLoadingData = false;
                        if (!isAdded()) {
                            return;
                        }
                        // Network failure only shows a toast; paging state is unchanged, so the
                        // load can be retried.
                        Toast.makeText(requireContext(), getString(R.string.ui_my_list_load_error), Toast.LENGTH_SHORT).show();
                    }
                });
    }

}
