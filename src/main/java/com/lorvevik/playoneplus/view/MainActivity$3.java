package com.lorvevik.playoneplus.view;

import android.os.Handler;
import android.os.Looper;

import com.lorvevik.playoneplus.R;
import com.lorvevik.playoneplus.model.config.Configuration;
import com.lorvevik.playoneplus.utils.NetworkDiagnostics;
import com.lorvevik.playoneplus.utils.RemoteFlags;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class MainActivity$3 implements Callback<Configuration> {
        final MainActivity activity;

        public MainActivity$3(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(Call<Configuration> call, Response<Configuration> response) {
            // Cleared first, on every path, including the cancel and closing-activity returns
            // below.
            activity.isConfigRequestRunning = false;
            if (call.isCanceled() || activity.isFinishing() || activity.isDestroyed()) return;
            if (response.isSuccessful() && response.body() != null) {
                activity.configNetworkRetries = 0;
                activity.configuration = response.body();
                activity.saveConfiguration(activity.configuration);
                // Salvar CPUID remoto
                String cpuidCsv = activity.configuration.getCpuidModels();
                // A missing model list is stored as an empty string.
                if (cpuidCsv == null) cpuidCsv = "";
                // A missing enable flag defaults to true.
                boolean cpuEnable = true;
                if (activity.configuration.getCpuidEnable() != null) {
                    cpuEnable = activity.configuration.getCpuidEnable();
                }
                activity.getSharedPreferences("remote_flags", MainActivity.MODE_PRIVATE)
                        .edit()
                        .putString("cpuid_models", cpuidCsv)
                        .putBoolean("cpuid_enable", cpuEnable)
                        .apply();
                RemoteFlags.setGlobalEnable(cpuEnable);
                RemoteFlags.setCpuIdModelsCsv(cpuidCsv);
                // The subscription check starts only after a successful config, 5 s later.
                new Handler(Looper.getMainLooper()).postDelayed(activity::checkSubscriptionStatus, 5000);
            } else {
                // HTTP errors are not retried; only transport failures are.
                NetworkDiagnostics.captureHttp("CONFIG", response.code());
                activity.showApiErrorDialog("Erro HTTP", null);
            }
        }

        @Override
        public void onFailure(Call<Configuration> call, Throwable t) {
            activity.isConfigRequestRunning = false;
            if (call.isCanceled() || activity.isFinishing() || activity.isDestroyed()) return;

            // Post-increment: the first failure sees 0 and retries once after 1800 ms. The second
            // sees 1 and falls through to the dialogs. Only a successful response resets the
            // counter.
            if (activity.configNetworkRetries++ < 1) {
                activity.apiHandler.postDelayed(() -> {
                    // Rechecked at run time, since the activity may close or an offline session
                    // may start during the delay.
                    if (!activity.isFinishing() && !activity.isDestroyed() && !OfflineModeActivity.isOfflineSessionActive()) {
                        activity.getConfigData();
                    }
                }, 1800);
                return;
            }

            NetworkDiagnostics.captureFailure(activity, "CONFIG", t);
            if (activity.isDefinitelyOffline()) {
                activity.showAlertDialogWithSettingsOption(activity.getString(R.string.no_internet_connection));
            } else {
                activity.showApiErrorDialog("Falha de transporte", null);
            }
        }
    }
