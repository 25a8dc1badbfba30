/*
 * Handles the reply to a subscription status request made by MainActivity. A successful reply with
 * a body saves its details to the given preferences and passes the status to the activity. An HTTP
 * error records the code and shows an error dialog. A transport failure retries once after a
 * delay, then records the failure and shows either an offline dialog or a transport error dialog.
 */
package com.lorvevik.playoneplus.view;

import android.content.SharedPreferences;

import com.lorvevik.playoneplus.R;
import com.lorvevik.playoneplus.model.subscription.ActiveStatus;
import com.lorvevik.playoneplus.utils.NetworkDiagnostics;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class MainActivity$4 implements Callback<ActiveStatus> {
        final MainActivity activity;
        final SharedPreferences prefs;

        public MainActivity$4(MainActivity activity, SharedPreferences prefs) {
            this.activity = activity;
            this.prefs = prefs;
        }

        @Override
        public void onResponse(Call<ActiveStatus> call, Response<ActiveStatus> response) {
            // Cleared first on every reply, so a later check is not blocked whatever the outcome.
            activity.isCheckingSubscription = false;
            if (response.isSuccessful() && response.body() != null) {
                ActiveStatus status = response.body();
                SharedPreferences.Editor editor = this.prefs.edit();
                String serverExpireDate = status.getExpireDate();
                // A missing or blank server date keeps the previously stored expiry date instead
                // of overwriting it.
                if (serverExpireDate != null && !serverExpireDate.trim().isEmpty()) {
                    editor.putString("expireDate", serverExpireDate.trim());
                }
                editor.putString("packageTitle", status.getPackageTitle());
                editor.putLong("last_check_time", System.currentTimeMillis());
                editor.apply();
                activity.subscriptionNetworkRetries = 0;
                activity.handleSubscriptionStatus(status);
            } else {
                NetworkDiagnostics.captureHttp("SUBSCRIPTION", response.code());
                activity.showApiErrorDialog("Erro HTTP", null);
            }
        }

        @Override
        public void onFailure(Call<ActiveStatus> call, Throwable t) {
            activity.isCheckingSubscription = false;
            // A cancelled call or a closing activity gets no retry and no dialog.
            if (call.isCanceled() || activity.isFinishing() || activity.isDestroyed()) return;

            // Post-increment: a counter of 0 passes and becomes 1, scheduling one retry after 1800
            // ms. A second failure sees 1 and falls through to the dialogs. Only a successful
            // reply resets the counter.
            if (activity.subscriptionNetworkRetries++ < 1) {
                activity.apiHandler.postDelayed(() -> {
                    // Checked again when the task runs, because the activity may have closed or an
                    // offline session may have started during the wait.
                    if (!activity.isFinishing() && !activity.isDestroyed() && !OfflineModeActivity.isOfflineSessionActive()) {
                        activity.checkSubscriptionStatus();
                    }
                }, 1800);
                return;
            }

            NetworkDiagnostics.captureFailure(activity, "SUBSCRIPTION", t);
            if (activity.isDefinitelyOffline()) {
                activity.showAlertDialogWithSettingsOption(activity.getString(R.string.no_internet_connection));
            } else {
                activity.showApiErrorDialog("Falha de transporte", null);
            }
        }
    }
