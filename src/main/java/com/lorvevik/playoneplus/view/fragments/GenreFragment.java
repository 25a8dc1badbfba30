/*
 * Loads the first page of genres from the API into a four-column leanback grid and opens a genre's
 * item screen when a tile is clicked. onCreate wires the click and selection listeners, installs
 * the grid presenter and a GenrePresenter adapter, and then calls fetchGenreData. The Retrofit
 * callback appends to that same adapter, so the adapter must exist before the fetch starts. With
 * no network, ErrorActivity replaces the host activity. Selecting a tile only paints the
 * fragment's root view black.
 */
package com.lorvevik.playoneplus.view.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.Toast;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.lorvevik.playoneplus.AppConfig;
import com.lorvevik.playoneplus.R;
import com.lorvevik.playoneplus.model.Genre;
import com.lorvevik.playoneplus.model.api.ApiService;
import com.lorvevik.playoneplus.utils.DebugLog;
import com.lorvevik.playoneplus.utils.NetworkInst;
import com.lorvevik.playoneplus.utils.RetrofitClient;
import com.lorvevik.playoneplus.view.ErrorActivity;
import com.lorvevik.playoneplus.view.ItemGenreActivity;
import com.lorvevik.playoneplus.view.fragments.testFolder.GridFragment;
import com.lorvevik.playoneplus.view.presenter.GenrePresenter;
import com.lorvevik.playoneplus.view.presenter.NoDimVerticalGridPresenter;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Four-column grid of genres (first page of all_genre). Clicking a tile opens ItemGenreActivity
 * with the genre id and name.
 */
public class GenreFragment extends GridFragment {

    private static final int NUM_COLUMNS = 4;
    private static final String TAG = "GenreFragment";

    /**
     * Created in onCreate and filled only by the genre callback, which appends at mAdapter.size().
     */
    private ArrayObjectAdapter mAdapter;

    @Override
    public int getContentTopDp() {
        // Fixed value of 125 that this class hands to GridFragment through its getContentTopDp
        // hook.
        return 125;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast relies on the adapter holding only Genre items, because the genre callback is
        // its only filler. The "id" and "title" extras are the keys that ItemCountryFragment, the
        // parent of ItemGenreFragment, reads from its intent.
        setOnItemViewClickedListener((itemViewHolder, item, rowViewHolder, row) -> {
            Genre genre = (Genre) item;
            Intent intent = new Intent(getActivity(), ItemGenreActivity.class);
            intent.putExtra("id", genre.getGenreId());
            intent.putExtra("title", genre.getName());
            startActivity(intent);
        });
        // Routed through the static dispatchItemSelected, so the same handling can run with an
        // explicit fragment.
        setOnItemViewSelectedListener((itemViewHolder, item, rowViewHolder, row) ->
                dispatchItemSelected(this, itemViewHolder, item, rowViewHolder, row));

        NoDimVerticalGridPresenter gridPresenter = new NoDimVerticalGridPresenter();
        gridPresenter.setNumberOfColumns(NUM_COLUMNS);
        setGridPresenter(gridPresenter);
        mAdapter = new ArrayObjectAdapter(new GenrePresenter());
        setAdapter(mAdapter);
        // The fetch comes last, so mAdapter is already set when the callback fires.
        fetchGenreData();
    }

    // Entry point used by the shared selection-listener class to reach the selection handling.
    public static void dispatchItemSelected(GenreFragment fragment, Presenter.ViewHolder itemViewHolder, Object item,
                                            RowPresenter.ViewHolder rowViewHolder, Row row) {
        // getView() is null outside the view's lifetime, and non-Genre items are ignored.
        if (item instanceof Genre && fragment.getView() != null) {
            fragment.getView().setBackgroundColor(Color.BLACK);
        }
    }

    private void fetchGenreData() {
        // Without a network the error screen replaces the host activity, as on the other grids.
        if (!new NetworkInst(requireActivity()).isNetworkAvailable()) {
            startActivity(new Intent(requireActivity(), ErrorActivity.class));
            requireActivity().finish();
            return;
        }
        ApiService apiService = RetrofitClient.getRetrofitInstance().create(ApiService.class);
        // Only page 1 is requested, and nothing asks for later pages.
        apiService.getGenres(AppConfig.API_KEY, 1).enqueue(new Callback<List<Genre>>() {
            @Override
            public void onResponse(Call<List<Genre>> call, Response<List<Genre>> response) {
                // Non-200 and null bodies are dropped silently. The isAdded check keeps
                // requireContext and getString from throwing after the fragment has detached.
                if (response.code() != 200 || response.body() == null || !isAdded()) return;
                if (response.body().isEmpty()) {
                    Toast.makeText(requireContext(), getString(R.string.no_data_found), Toast.LENGTH_SHORT).show();
                }
                // An empty body still reaches this line after the toast, and it adds nothing.
                mAdapter.addAll(mAdapter.size(), response.body());
            }

            @Override
            public void onFailure(Call<List<Genre>> call, Throwable t) {
                // The failure is only logged: the grid stays empty and nothing retries.
                DebugLog.e(TAG, "error: " + t.getLocalizedMessage());
            }
        });
    }
}
