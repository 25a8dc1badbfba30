/*
 * Shows a six-column Leanback grid of countries loaded from a Retrofit API, and opens a
 * per-country screen when one is clicked. onCreate wires the click and selection listeners, the
 * grid presenter and a CountryPresenter-backed adapter, then starts the fetch. When the device is
 * offline, the fetch sends the user to ErrorActivity and finishes the host instead of making a
 * request. A 200 response appends every returned country to both the adapter and the countries
 * list. Clicks pass the country id and a display name to ItemCountryActivity, and two-letter codes
 * are turned into Portuguese country names.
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

import com.lorvevik.playoneplus.AppConfig;
import com.lorvevik.playoneplus.R;
import com.lorvevik.playoneplus.model.CountryModel;
import com.lorvevik.playoneplus.model.api.ApiService;
import com.lorvevik.playoneplus.utils.DebugLog;
import com.lorvevik.playoneplus.utils.NetworkInst;
import com.lorvevik.playoneplus.utils.RetrofitClient;
import com.lorvevik.playoneplus.view.ErrorActivity;
import com.lorvevik.playoneplus.view.ItemCountryActivity;
import com.lorvevik.playoneplus.view.fragments.testFolder.GridFragment;
import com.lorvevik.playoneplus.view.fragments.testFolder.HomeNewActivity;
import com.lorvevik.playoneplus.view.presenter.CountryPresenter;
import com.lorvevik.playoneplus.view.presenter.NoDimVerticalGridPresenter;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CountryFragment extends GridFragment {

    /**
     * Columns per grid row, applied to the NoDimVerticalGridPresenter in onCreate.
     */
    private static final int NUM_COLUMNS = 6;

    public static final String COUNTRY = "country";

    private HomeNewActivity activity;
    private List<CountryModel> countries = new ArrayList<>();
    private ArrayObjectAdapter mAdapter;
    private Context mContext;

    /**
     * Set to false only by a 200 response with an empty list; onAttach sets it back to true.
     */
    private boolean dataAvailable = true;

    private static final String TAG = "CountryFragment";

    @Override
    public int getContentTopDp() {
        return 125;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreate, so a re-attached fragment starts with an empty list and a
        // fresh flag before onCreate fetches again.
        countries = new ArrayList<>();
        dataAvailable = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be a HomeNewActivity, or it throws ClassCastException;
        // this reference is later used for the network check, the error redirect and the toast.
        activity = (HomeNewActivity) getActivity();
        setOnItemViewClickedListener(getDefaultItemViewClickedListener());
        setOnItemViewSelectedListener(getDefaultItemSelectedListener());

        NoDimVerticalGridPresenter presenter = new NoDimVerticalGridPresenter();
        presenter.setNumberOfColumns(NUM_COLUMNS);
        setGridPresenter(presenter);
        // The adapter has to be set before fetchCountryData runs, because the asynchronous
        // callback appends straight into mAdapter.
        mAdapter = new ArrayObjectAdapter(new CountryPresenter());
        setAdapter(mAdapter);
        fetchCountryData();
    }

    private void fetchCountryData() {
        // When offline, no request is made: ErrorActivity is started and the host activity is
        // finished.
        if (!new NetworkInst(activity).isNetworkAvailable()) {
            startActivity(new Intent(activity, ErrorActivity.class));
            activity.finish();
            return;
        }
        String apiKey = AppConfig.API_KEY;
        ApiService apiService = RetrofitClient.getRetrofitInstance().create(ApiService.class);
        Call<List<CountryModel>> call = apiService.getAllCountry(apiKey);
        call.enqueue(new Callback<List<CountryModel>>() {
            @Override
            public void onResponse(Call<List<CountryModel>> call, Response<List<CountryModel>> response) {
                DebugLog.e(TAG, "onResponse: " + response.code());
                // Only status 200 fills the grid; any other code is just logged above, and
                // onFailure also only logs, so the grid stays empty in both cases.
                if (response.code() == 200) {
                    List<CountryModel> countryResponse = response.body();
                    // An empty list only adds the toast; the loop and the notify below then run
                    // with nothing to add.
                    if (countryResponse.size() <= 0) {
                        dataAvailable = false;
                        Toast.makeText(activity, activity.getResources().getString(R.string.no_data_found), Toast.LENGTH_SHORT).show();
                    }
                    for (CountryModel country : countryResponse) {
                        mAdapter.add(country);
                    }
                    // The start index is the count before this batch, so it must be read before
                    // addAll; with 0 existing and 12 fetched, the range is 0 to 11.
                    mAdapter.notifyArrayItemRangeChanged(countries.size(), countryResponse.size());
                    countries.addAll(countryResponse);
                }
            }

            @Override
            public void onFailure(Call<List<CountryModel>> call, Throwable t) {
                DebugLog.e(TAG, "error: " + t.getLocalizedMessage());
            }
        });
    }

    private OnItemViewClickedListener getDefaultItemViewClickedListener() {
        return (itemViewHolder, item, rowViewHolder, row) -> {
            // This cast holds because fetchCountryData is the only code that adds items, and it
            // adds only CountryModel objects.
            CountryModel country = (CountryModel) item;
            Intent intent = new Intent(getActivity(), ItemCountryActivity.class);
            intent.putExtra("id", country.getCountryId());
            // The title comes from getDisplayCountryName rather than the raw name, so short codes
            // arrive as full names.
            intent.putExtra("title", getDisplayCountryName(country));
            startActivity(intent);
        };
    }

    public OnItemViewSelectedListener getDefaultItemSelectedListener() {
        // Every selection paints the fragment's root view black; getView() is non-null while the
        // grid is on screen.
        return (itemViewHolder, item, rowViewHolder, row) ->
                CountryFragment.this.getView().setBackgroundColor(Color.BLACK);
    }


    private String getDisplayCountryName(CountryModel country) {
        // A null country gives an empty title.
        if (country == null) return "";

        String code = country.getName() == null ? "" : country.getName().trim();
        // A trimmed name longer than two characters, such as "Portugal", is returned as is, so
        // only names of two characters or fewer reach the switch.
        if (code != null && code.length() > 2) {
            return code;
        }

        // Locale.US makes the upper-casing independent of the device locale, so "pt" matches "PT".
        switch (code == null ? "" : code.toUpperCase(java.util.Locale.US)) {
            case "PT":
                return "Portugal";
            case "BR":
                return "Brasil";
            case "ES":
                return "Espanha";
            case "US":
            case "USA":
                return "Estados Unidos";
            case "CA":
                return "Canadá";
            case "MX":
                return "México";
            case "AR":
                return "Argentina";
            case "CL":
                return "Chile";
            case "CO":
                return "Colômbia";
            case "PY":
                return "Paraguai";
            case "UY":
                return "Uruguai";
            case "GB":
            case "UK":
                return "Reino Unido";
            case "FR":
                return "França";
            case "DE":
                return "Alemanha";
            case "IT":
                return "Itália";
            case "JP":
                return "Japão";
            case "KR":
                return "Coreia do Sul";
            default:
                // An unmapped short code falls back to the trimmed description if it is not blank,
                // and otherwise to the code itself; for example, "NL" with description " Holanda "
                // gives "Holanda".
                String description = country.getDescription();
                if (description != null && !description.trim().isEmpty()) {
                    return description.trim();
                }
                return code != null ? code : "";
        }
    }
}
