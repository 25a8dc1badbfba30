/*
 * Shows streaming providers in a four-column Leanback grid, loading them page by page from the API
 * through Retrofit into an ArrayObjectAdapter. onAttach resets the paging state, and onCreate
 * wires the click and selection listeners, the grid presenter and the adapter before requesting
 * the first page. Clicking a provider opens ItemProviderActivity with its id and title. The host
 * must be a HomeNewActivity, which is used for the network check, the toasts and finishing on
 * error.
 */
package com.lorvevik.playoneplus.view.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.Toast;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridPresenter;

import com.lorvevik.playoneplus.AppConfig;
import com.lorvevik.playoneplus.R;
import com.lorvevik.playoneplus.model.Providerstream;
import com.lorvevik.playoneplus.model.api.ApiService;
import com.lorvevik.playoneplus.utils.NetworkInst;
import com.lorvevik.playoneplus.utils.RetrofitClient;
import com.lorvevik.playoneplus.view.ErrorActivity;
import com.lorvevik.playoneplus.view.ItemProviderActivity;
import com.lorvevik.playoneplus.view.fragments.testFolder.GridFragment;
import com.lorvevik.playoneplus.view.fragments.testFolder.HomeNewActivity;
import com.lorvevik.playoneplus.view.presenter.NoDimVerticalGridPresenter;
import com.lorvevik.playoneplus.view.presenter.ProviderPresenter;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StreamFragment extends GridFragment {

    public static final String PROVIDER = "providerstream";
    private ArrayObjectAdapter mAdapter;
    private Context mContext;
    private HomeNewActivity activity;
    /**
     * The initial 2 is overwritten in onAttach, so the first request from onCreate asks for page
     * 1.
     */
    private int pageCount = 2;
    /**
     * Cleared when a page comes back empty.
     */
    private boolean dataAvailable = true;
    /**
     * Mirrors the adapter contents; its size before appending gives the start index of each new
     * page.
     */
    private List<Providerstream> providers = new ArrayList<Providerstream>();

    private static final int NUM_COLUMNS = 4;
    private static final String TAG = "StreamFragment";

    /**
     * Every adapter item comes from the API as a Providerstream, so the cast holds. The new
     * activity receives the provider id under "id" and its name under "title".
     */
    private OnItemViewClickedListener getDefaultItemViewClickedListener() {
        return new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(
                    Presenter.ViewHolder itemViewHolder,
                    Object item,
                    RowPresenter.ViewHolder rowViewHolder,
                    Row row
            ) {
                Providerstream provider = (Providerstream) item;
                Intent intent;

                intent = new Intent(getActivity(), ItemProviderActivity.class);
                intent.putExtra("id", provider.getproviderId());
                intent.putExtra("title", provider.getName());
                startActivity(intent);
            }
        };

    }

    public OnItemViewSelectedListener getDefaultItemSelectedListener() {

        return this::handleDefaultItemSelected;
    }
    /**
     * Selecting any provider paints the fragment's root view black; other item types change
     * nothing.
     */
    void handleDefaultItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        if (item instanceof Providerstream) {
            getView().setBackgroundColor(Color.BLACK);


        }

    }

    @Override
    public int getContentTopDp() {
        return 125;
    }

    /**
     * Resets state on each attach, so a fragment that is reattached starts again from page 1 with
     * an empty list.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.providers = new ArrayList<Providerstream>();
        this.pageCount = 1;
        this.dataAvailable = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast fails under any other host; fetchProviderData relies on this activity for its
        // network check and toasts.
        activity = (HomeNewActivity) getActivity();
        // listeners
        setOnItemViewClickedListener(getDefaultItemViewClickedListener());
        setOnItemViewSelectedListener(getDefaultItemSelectedListener());

        // grid
        VerticalGridPresenter gridPresenter = new NoDimVerticalGridPresenter();
        gridPresenter.setNumberOfColumns(NUM_COLUMNS);
        setGridPresenter(gridPresenter);

        // adapter + data
        mAdapter = new ArrayObjectAdapter(new ProviderPresenter());
        setAdapter(mAdapter);

        fetchProviderData(pageCount); // fetch data
    }

    /**
     * With no network, ErrorActivity is started and the host is finished, so no request is sent.
     * Otherwise the call runs asynchronously, and its callbacks arrive on the main thread, where
     * they touch the adapter.
     */
    public void fetchProviderData(int page) {
        NetworkInst networkInst = new NetworkInst(activity);
        if(!networkInst.isNetworkAvailable()) {
            Intent intent = new Intent(activity, ErrorActivity.class);
            startActivity(intent);
            activity.finish();
            return;
        }
        //初始化调用数据
        ApiService service = RetrofitClient.getRetrofitInstance().create(ApiService.class);
        Call<List<Providerstream>> call = service.getProviders(AppConfig.API_KEY, page);
        call.enqueue(new Callback<List<Providerstream>>() {
            @Override
            public void onResponse(Call<List<Providerstream>> call, Response<List<Providerstream>> response) {
                // Only HTTP 200 is handled; any other status leaves the grid unchanged, and
                // onFailure only prints the stack trace.
                if (response.code() == 200) {
                    List<Providerstream> responseData = response.body();
                    if (responseData.size() > 0) {

                    } else {
                        // An empty page marks the end of the data and shows a toast; the loop and
                        // notify below then add nothing.
                        dataAvailable = false;
                        Toast.makeText(activity, activity.getString(R.string.no_data_found), Toast.LENGTH_SHORT).show();
                    }
                    for (Providerstream itemRes : responseData) {
                        mAdapter.add(itemRes);

                    }
                    // The notify runs before addAll, so providers.size() is still the old count:
                    // with 8 shown and 4 received, the range starts at 8 and covers 4.
                    mAdapter.notifyArrayItemRangeChanged(providers.size(), responseData.size());
                    providers.addAll(responseData);
                }
            }

            @Override
            public void onFailure(Call<List<Providerstream>> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

}
