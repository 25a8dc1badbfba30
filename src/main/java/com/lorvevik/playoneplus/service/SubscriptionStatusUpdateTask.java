/*
 * Refreshes the locally stored subscription status from the API at most once per hour, counted
 * across all instances. doInBackground checks two static fields shared by every task and then
 * restores the saved API selection. It then enqueues a Retrofit call whose callback replaces the
 * active-status rows in DatabaseHelper on HTTP 200. Because the request is enqueued rather than
 * executed, doInBackground returns at once. So onPostExecute calls the optional AsyncResponse with
 * true before any response arrives, and also when the check was skipped.
 */
package com.lorvevik.playoneplus.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.lorvevik.playoneplus.AppConfig;
import com.lorvevik.playoneplus.database.DatabaseHelper;
import com.lorvevik.playoneplus.model.api.ApiService;
import com.lorvevik.playoneplus.model.subscription.ActiveStatus;
import com.lorvevik.playoneplus.utils.RetrofitClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SubscriptionStatusUpdateTask extends AsyncTask<Void, Void, Void> {
    private Context mContext;
    private static final long SUBSCRIPTION_CHECK_INTERVAL = 60 * 60 * 1000; // 1 hora em milissegundos


    public interface AsyncResponse {
        void processFinish(Boolean isUpdate);
    }

    private final String userId;
    @SuppressLint("StaticFieldLeak")
    private final Context context;
    /**
     * Static so the guard holds across task instances; both callbacks clear it, so only one
     * request runs at a time.
     */
    private static boolean isCheckingSubscription = false;
    /**
     * Starts at 0, so the first run in a process always passes the interval check.
     */
    private static long lastSubscriptionCheckTime = 0;

    AsyncResponse asyncResponse = null;

    public SubscriptionStatusUpdateTask(Context context, String userId) {
        this.context = context;
        this.userId = userId;
    }


    public SubscriptionStatusUpdateTask(String userId, Context context, AsyncResponse asyncResponse) {
        this.userId = userId;
        this.context = context;

        this.asyncResponse = asyncResponse;
    }

    @Override
    public Void doInBackground(Void... voids) {
        long currentTime = System.currentTimeMillis();
        
        // Verificar se já está checando ou se passou menos de 1 hora desde a última checagem
        if (isCheckingSubscription || (currentTime - lastSubscriptionCheckTime) < SUBSCRIPTION_CHECK_INTERVAL) {
            return null;
        }
        
        isCheckingSubscription = true;
        // Stamped before the request is sent, so a failed call also waits the full hour: with the
        // interval at 3,600,000 ms, a check at time t skips any run before t + 3,600,000.
        lastSubscriptionCheckTime = currentTime;

        AppConfig.restoreSavedApi(context);

        ApiService apiService = RetrofitClient.getRetrofitInstance().create(ApiService.class);
        Call<ActiveStatus> call = apiService.getActiveStatus(AppConfig.API_KEY, userId);
        call.enqueue(new Callback<ActiveStatus>() {
            @Override
            public void onResponse(Call<ActiveStatus> call, Response<ActiveStatus> response) {
                isCheckingSubscription = false;
                // Any other status code leaves the stored status untouched. On 200 the old rows
                // are deleted before the new status is inserted.
                if (response.code() == 200) {
                    ActiveStatus activeStatus = response.body();
                    DatabaseHelper databaseHelper = new DatabaseHelper(context);
                    databaseHelper.deleteAllActiveStatusData();
                    databaseHelper.insertActiveStatusData(activeStatus);
                }
            }

            @Override
            public void onFailure(Call<ActiveStatus> call, Throwable t) {
                isCheckingSubscription = false;
            }
        });

        return null;
    }


    @Override
    public void onPostExecute(Void unused) {
        super.onPostExecute(unused);
        // Always passes true, whatever happened to the check.
        if (asyncResponse != null) asyncResponse.processFinish(true);
    }

}
