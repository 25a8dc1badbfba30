/*
 * Fetches the live channel categories through Retrofit once, in the constructor, and posts the
 * answer to a LiveData that screens observe. The request is enqueued, so the value arrives later
 * through the callback. If the client cannot be built or the call fails, the LiveData gets no
 * value and a warning is logged.
 */
package com.lorvevik.playoneplus.database.live_tv;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.lorvevik.playoneplus.AppConfig;
import com.lorvevik.playoneplus.model.LiveTv;
import com.lorvevik.playoneplus.model.api.ApiService;
import com.lorvevik.playoneplus.utils.DebugLog;
import com.lorvevik.playoneplus.utils.RetrofitClient;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Loads the channel categories once, when the view model is created, and keeps them for every
 * screen of the activity that observes it.
 */
public class LiveTvViewModel extends AndroidViewModel {
    private static final String TAG = "LiveTvViewModel";

    private final MutableLiveData<LiveTvList> liveTvListLiveData = new MutableLiveData<>();

    public LiveTvViewModel(Application application) {
        super(application);
        ApiService api;
        try {
            // If building the client throws IllegalArgumentException, which is Retrofit's error
            // for an unusable base address, no request is made and observers never receive a
            // value.
            api = RetrofitClient.getRetrofitInstance().create(ApiService.class);
        } catch (IllegalArgumentException e) {
            DebugLog.w(TAG, "API ainda não configurada", e);
            return;
        }
        api.getLiveTvCategories(AppConfig.getApiKey()).enqueue(new Callback<List<LiveTv>>() {
            @Override
            public void onResponse(Call<List<LiveTv>> call, Response<List<LiveTv>> response) {
                // A failed status or a null body posts nothing, so observers keep whatever value
                // they had, if any.
                if (response.isSuccessful() && response.body() != null) {
                    // postValue hands the list to observers on the main thread. The list is
                    // wrapped as received.
                    liveTvListLiveData.postValue(new LiveTvList(response.body()));
                }
            }

            @Override
            public void onFailure(Call<List<LiveTv>> call, Throwable t) {
                DebugLog.w(TAG, "Falha ao carregar os canais", t);
            }
        });
    }

    public LiveData<LiveTvList> getLiveTvListLiveData() {
        return liveTvListLiveData;
    }
}
