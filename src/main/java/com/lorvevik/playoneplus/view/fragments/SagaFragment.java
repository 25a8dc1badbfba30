/*
 * Shows sagas in a four-column Leanback grid, loaded page by page from the API. onAttach resets
 * the paging state, and onCreate builds the grid presenter and adapter before requesting the first
 * page through fetchSagaData. Each successful page is appended both to the adapter, which drives
 * the grid, and to the sagas field, which tracks how many items are already shown. Clicking a saga
 * opens its detail screen, selecting one turns the fragment's background black, and a missing
 * network connection replaces the host activity with an error screen.
 */
package com.lorvevik.playoneplus.view.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.lorvevik.playoneplus.AppConfig;
import com.lorvevik.playoneplus.R;
import com.lorvevik.playoneplus.model.Saga;
import com.lorvevik.playoneplus.model.api.ApiService;
import com.lorvevik.playoneplus.utils.NetworkInst;
import com.lorvevik.playoneplus.utils.RetrofitClient;
import com.lorvevik.playoneplus.view.ErrorActivity;
import com.lorvevik.playoneplus.view.ItemSagaActivity;
import com.lorvevik.playoneplus.view.fragments.testFolder.GridFragment;
import com.lorvevik.playoneplus.view.fragments.testFolder.HomeNewActivity;
import com.lorvevik.playoneplus.view.presenter.NoDimVerticalGridPresenter;
import com.lorvevik.playoneplus.view.presenter.SagaPresenter;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The host activity must be a HomeNewActivity, since onCreate casts to it and fetchSagaData uses
 * it as the context for network checks, toasts and intents.
 */
public class SagaFragment extends GridFragment {

    private static final int          NUM_COLUMNS = 4;
    private ArrayObjectAdapter                mAdapter;
    public static final String                SAGA               = "saga";
    private static final String               TAG                = "SagaFragment";
    private HomeNewActivity                   activity;
    /**
     * Paging state is reset in onAttach, so a re-attached fragment starts again from page one with
     * an empty list.
     */
    private int                               pageCount          = 1;
    /**
     * Cleared once the API returns an empty page, which marks that no further pages exist.
     */
    private boolean                           dataAvailable      = true;
    private List<Saga>                        sagas              = new ArrayList<>();
    private Context                           mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        sagas = new ArrayList<>();
        pageCount = 1;
        dataAvailable = true;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast throws ClassCastException if the fragment is hosted by any other activity type.
        activity = (HomeNewActivity) getActivity();

        setOnItemViewClickedListener(getDefaultItemViewClickedListener());
        setOnItemViewSelectedListener(getDefaultItemSelectedListener());

        NoDimVerticalGridPresenter gridPresenter = new NoDimVerticalGridPresenter();
        gridPresenter.setNumberOfColumns(NUM_COLUMNS);

        setGridPresenter(gridPresenter);

        // Every item added to this adapter is a Saga, which the click listener relies on when it
        // casts without checking.
        mAdapter = new ArrayObjectAdapter(new SagaPresenter());

        setAdapter(mAdapter);
        // This passes the field's value, which is 1 after onAttach, so the first request is for
        // page one.
        fetchSagaData(pageCount);
    }

    @Override public int getContentTopDp() {
        return 125;
    }

    public OnItemViewSelectedListener getDefaultItemSelectedListener() {
        return new FragmentCallbackDispatcher(7, this);
    }

    private void handleItemSelected(
            Presenter.ViewHolder itemViewHolder,
            Object item,
            RowPresenter.ViewHolder rowViewHolder,
            Row row
                                   ) {
        // Only saga items change the background, and the color is set on the fragment's whole root
        // view rather than on the selected card.
        if (item instanceof Saga) {
            View       view      = getView();
            view.setBackgroundColor(Color.BLACK);
        }
    }

    // Entry point used by the shared selection-listener class to reach handleItemSelected.
    public static void dispatchItemSelected(
            SagaFragment fragment,
            Presenter.ViewHolder itemViewHolder,
            Object item,
            RowPresenter.ViewHolder rowViewHolder,
            Row row
                                           ) {
        fragment.handleItemSelected(itemViewHolder, item, rowViewHolder, row);
    }

    private OnItemViewClickedListener getDefaultItemViewClickedListener() {
        return new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(
                    Presenter.ViewHolder itemViewHolder,
                    Object item,
                    RowPresenter.ViewHolder rowViewHolder,
                    Row row
                                     ) {
                // The unchecked cast holds because the adapter is filled only with Saga objects.
                // The detail activity receives the saga's id and name under the id and title
                // extras.
                Saga saga = (Saga) item;
                Intent intent = new Intent(getActivity(), ItemSagaActivity.class);
                intent.putExtra("id", saga.getSagaId());
                intent.putExtra("title", saga.getName());
                startActivity(intent);
            }
        };
    }


    public void fetchSagaData(int pageCount) {

        // The network check runs before every request. Without a connection no call is made, and
        // the host is finished after ErrorActivity starts, so back does not return to this screen.
        NetworkInst networkInst = new NetworkInst(activity);
        if (networkInst.isNetworkAvailable()) {
            ApiService apiService = RetrofitClient.getRetrofitInstance().create(ApiService.class);
            // The request is asynchronous, so the callback runs later and appends to the adapter,
            // and pages arrive in the order their responses complete.
            Call<List<Saga>> apiCall = apiService.getSagas(AppConfig.API_KEY, pageCount);
            apiCall.enqueue(new Callback<List<Saga>>() {
                @Override
                public void onResponse(Call<List<Saga>> call, Response<List<Saga>> response) {
                    // Only an HTTP 200 adds data. Any other status, and any transport failure,
                    // leaves the grid unchanged, and a failure only prints a stack trace.
                    if (response.code() == 200) {
                        // This local list shadows the sagas field, so the field is reached through
                        // SagaFragment.this.
                        List<Saga> sagas = response.body();
                        // An empty page still reaches the loop below, which then adds nothing and
                        // passes a count of zero to the notify call.
                        if (sagas.size() <= 0){
                            dataAvailable = false;
                            Toast.makeText(activity,
                                    activity.getString(R.string.no_data_found),
                                    Toast.LENGTH_SHORT).show();
                        }

                            for (Saga saga : sagas){
                                mAdapter.add(saga);
                            }
                            // Runs before addAll, so the field still holds only the earlier pages.
                            // With a page of 10 and 20 already held, this passes 20 and 10.
                            mAdapter.notifyArrayItemRangeChanged(SagaFragment.this.sagas.size(),
                                    sagas.size());
                            // The page is appended after the notify call, so the field's size can
                            // serve as the start index of the next page.
                            SagaFragment.this.sagas.addAll(sagas);

                    }
                }

                @Override
                public void onFailure(Call<List<Saga>> call, Throwable t) {
                    t.printStackTrace();
                }
            });
        } else {
            Intent intent = new Intent(activity, ErrorActivity.class);
            startActivity(intent);
            activity.finish();
        }
    }

}
