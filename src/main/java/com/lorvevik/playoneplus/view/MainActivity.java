/*
 * Runs app start-up as a chain. onCreate shows the splash and starts checkForUpdate on a
 * background thread; back on the UI thread, that either offers an update or calls getConfigData. A
 * successful configuration schedules checkSubscriptionStatus, which goes to sign-in or, through
 * handleSubscriptionStatus, to the home shell. Sign-in and home are both reached through goNext,
 * which parks the step in nextStep until onSplashFinished. The busy flags keep duplicate requests
 * out, the retry counters are shared with ConfigCallback and reset by retryServerRequests, and
 * errorDialog makes each error dialog replace the last.
 */
package com.lorvevik.playoneplus.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.room.Room;

import com.bumptech.glide.Glide;
import com.lorvevik.playoneplus.AppConfig;
import com.lorvevik.playoneplus.R;
import com.lorvevik.playoneplus.database.DatabaseHelper;
import com.lorvevik.playoneplus.model.api.ApiService;
import com.lorvevik.playoneplus.model.config.Configuration;
import com.lorvevik.playoneplus.model.config.UpdateInfo;
import com.lorvevik.playoneplus.model.subscription.ActiveStatus;
import com.lorvevik.playoneplus.utils.DebugLog;
import com.lorvevik.playoneplus.utils.NetworkDiagnostics;
import com.lorvevik.playoneplus.utils.NetworkInst;
import com.lorvevik.playoneplus.utils.PreferenceUtils;
import com.lorvevik.playoneplus.utils.RemoteFlags;
import com.lorvevik.playoneplus.utils.RetrofitClient;
import com.lorvevik.playoneplus.utils.TvAppRemoteConfig;
import com.lorvevik.playoneplus.utils.TvDisplayCompat;
import com.lorvevik.playoneplus.view.fragments.SplashFragment;
import com.lorvevik.playoneplus.view.fragments.testFolder.HomeNewActivity;
import com.lorvevik.playoneplus.viewmodel.config.ConfigDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The app's start: the splash, then the update check, the server configuration (ConfigCallback)
 * and the subscription (MainActivity$4), then sign-in for a device with no account or the home
 * shell for a signed-in one. The extra "open_activation" goes straight to device activation.
 */
public class MainActivity extends FragmentActivity implements SplashFragment.SplashFinishedListener {

    private static final String TAG = "MainActivity";
    private static final String UPDATE_APK = "playone_update.apk";
    /**
     * Static and single-threaded, so configuration writes from any instance run one after another,
     * in order, off the main thread.
     */
    private static final ExecutorService CONFIG_WRITER = Executors.newSingleThreadExecutor();

    /**
     * Main-thread handler for the delayed config retry; onDestroy clears it so a pending retry
     * cannot reach a closed activity.
     */
    final Handler apiHandler = new Handler(Looper.getMainLooper());
    /**
     * True while a configuration call is in flight. getConfigData returns early while it is set,
     * and ConfigCallback clears it first thing in both outcomes.
     */
    boolean isConfigRequestRunning;
    /**
     * Set when the subscription call starts; checkSubscriptionStatus returns early while it is
     * set.
     */
    boolean isCheckingSubscription;
    /**
     * Transport failures of the config call so far. ConfigCallback allows one delayed retry before
     * showing a dialog and sets this back to 0 on a successful response.
     */
    int configNetworkRetries;
    /**
     * Reset together with configNetworkRetries by retryServerRequests.
     */
    int subscriptionNetworkRetries;
    /**
     * The last configuration received, stored by ConfigCallback before it is saved to Room.
     */
    Configuration configuration;

    /**
     * Set by onSplashFinished; until then goNext parks the step instead of running it.
     */
    private boolean splashFinished;
    /**
     * onStart runs on every return to the activity, so this keeps the background lookup from
     * starting more than once.
     */
    private boolean splashBackgroundRequested;
    /** Where the start goes once the splash is over. */
    private Runnable nextStep;
    /**
     * The error dialog on screen, dismissed before another replaces it so dialogs never stack.
     */
    private AlertDialog errorDialog;
    /**
     * Set when the user leaves for system settings from the no-internet dialog; onStart then
     * clears it and retries once.
     */
    private boolean retryOnReturn;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(TvDisplayCompat.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs first, before the activation shortcut check and before any request of the start
        // sequence.
        AppConfig.restoreSavedApi(this);
        if (getIntent().getBooleanExtra("open_activation", false)) {
            // Sent by the Live TV shortcut when its licence gate fails: activate the device again.
            startActivity(new Intent(this, LoginActivity.class));
            // Finishing here, with the return below, skips the splash and the whole start
            // sequence.
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        // Only on first creation: after a recreation the fragment manager restores the splash
        // itself. commitNow attaches it at once, so onStart can already find its fallback image.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.splash_container, new SplashFragment())
                    .commitNow();
        }
        // Clears an APK left by an earlier update before a new download can write to the same file
        // name.
        deleteApkWithRetries(this, 0);
        // The update check does network I/O, so it runs off the main thread; it is the first link
        // of the chain that leads to getConfigData.
        new Thread(this::checkForUpdate).start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The splash's views exist from here on: its fallback image shows the server's background.
        ImageView fallback = findViewById(R.id.fallback_image);
        if (!splashBackgroundRequested && fallback != null) {
            splashBackgroundRequested = true;
            SharedPreferences prefs = getSharedPreferences("splash_prefs", MODE_PRIVATE);
            // The background lookup does network work, so it starts on a new thread.
            new Thread(new MultiTargetRunnable(this, prefs, 4, fallback)).start();
        }
        if (retryOnReturn) {
            // Cleared before retrying, so a later onStart does not retry a second time.
            retryOnReturn = false;
            retryServerRequests();
        }
    }

    @Override
    protected void onDestroy() {
        apiHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onSplashFinished() {
        // Marked before running the step, so a goNext call made by that step runs at once instead
        // of being parked.
        splashFinished = true;
        if (nextStep != null) {
            Runnable step = nextStep;
            // Cleared before running, so another onSplashFinished call cannot run the same step
            // twice.
            nextStep = null;
            step.run();
        }
    }

    /**
     * Runs the step now if the splash is over, otherwise stores it. A second call before the
     * splash ends replaces the stored step, so only the latest one runs.
     */
    private void goNext(Runnable step) {
        if (splashFinished) {
            step.run();
        } else {
            nextStep = step;
        }
    }

    // ---------------------------
    // Configuração e assinatura
    // ---------------------------

    void getConfigData() {
        // Skips a duplicate call while a request is in flight, and any call once the activity is
        // closing.
        if (isConfigRequestRunning || isFinishing() || isDestroyed()) return;
        ApiService api = api();
        // On null, api() has already shown the no-server dialog.
        if (api == null) return;
        // Set only after a service exists, so a failed api() leaves the flag clear for a later
        // retry.
        isConfigRequestRunning = true;
        // ConfigCallback handles success, the single retry and the error dialogs.
        api.getConfiguration(AppConfig.API_KEY).enqueue(new ConfigCallback(this));
    }

    void saveConfiguration(Configuration configuration) {
        // The application context is captured instead of the activity, so the queued write does
        // not keep the activity alive.
        Context app = getApplicationContext();
        CONFIG_WRITER.execute(() -> {
            // A fresh database is built for each write on the worker thread and closed in finally,
            // so the connection is released even if the insert throws.
            ConfigDatabase database = Room.databaseBuilder(app, ConfigDatabase.class, "config_database")
                    .fallbackToDestructiveMigration()
                    .build();
            try {
                database.configDao().inset(configuration);
            } finally {
                database.close();
            }
        });
    }

    void checkSubscriptionStatus() {
        if (isCheckingSubscription || isFinishing() || isDestroyed()) return;
        // A device with no account has no subscription to check: it signs in first.
        if (!PreferenceUtils.isLoggedIn(this)) {
            goNext(this::openSignIn);
            return;
        }
        ApiService api = api();
        if (api == null) return;
        isCheckingSubscription = true;
        // The callback gets the login_status preferences along with the activity.
        api.getActiveStatus(AppConfig.API_KEY, PreferenceUtils.getUserId(this))
                .enqueue(new MainActivity$4(this, getSharedPreferences("login_status", MODE_PRIVATE)));
    }

    /**
     * Stores the status that paid content is gated on (not active: paid items ask for a plan),
     * then goes on to the home shell.
     */
    void handleSubscriptionStatus(ActiveStatus status) {
        DatabaseHelper databaseHelper = new DatabaseHelper(this);
        // Deleted before the insert, so the table holds only the status just received.
        databaseHelper.deleteAllActiveStatusData();
        databaseHelper.insertActiveStatusData(status);
        goNext(this::openHome);
    }

    private ApiService api() {
        // Every caller checks for null, which means the dialog has already been shown.
        try {
            return RetrofitClient.getRetrofitInstance(AppConfig.getBaseUrl()).create(ApiService.class);
        } catch (IllegalArgumentException e) {
            // No server address is set.
            showApiErrorDialog(getString(R.string.main_no_server), null);
            return null;
        }
    }

    private void openSignIn() {
        // Finishing takes this activity off the back stack, so back from the sign-in screen does
        // not return to the splash.
        startActivity(new Intent(this, LoginChooserActivity.class));
        finish();
    }

    private void openHome() {
        // Finished for the same reason: back from the home shell does not replay the start
        // sequence.
        startActivity(new Intent(this, HomeNewActivity.class));
        finish();
    }

    // ---------------------------
    // Diálogos de erro
    // ---------------------------

    boolean isDefinitelyOffline() {
        // ConfigCallback uses this to choose between the no-internet dialog and the API error
        // dialog.
        return !new NetworkInst(this).isNetworkAvailable();
    }

    void showApiErrorDialog(String title, String detail) {
        String message = getString(R.string.main_api_error_message);
        // The detail, when given, follows the fixed message after a blank line.
        showErrorDialog(new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(detail == null ? message : message + "\n\n" + detail)
                .setNegativeButton(R.string.main_exit, (dialog, which) -> finish()));
    }

    /**
     * Offers system settings or offline mode; showErrorDialog adds the retry button.
     */
    void showAlertDialogWithSettingsOption(String message) {
        showErrorDialog(new AlertDialog.Builder(this)
                .setTitle(R.string.main_no_internet_title)
                .setMessage(message)
                .setNeutralButton(R.string.main_settings,
                        (dialog, which) -> {
                            // Set before leaving, so onStart retries the requests when the user
                            // comes back from settings.
                            retryOnReturn = true;
                            startActivity(new Intent(Settings.ACTION_SETTINGS));
                        })
                .setNegativeButton(R.string.main_offline_mode, (dialog, which) -> {
                    startActivity(new Intent(this, OfflineModeActivity.class));
                    // Finished so back from offline mode does not return to the stalled start.
                    finish();
                }));
    }

    private void showErrorDialog(AlertDialog.Builder builder) {
        // A late callback may arrive after the activity closed, and showing a window on a finished
        // activity can fail.
        if (isFinishing() || isDestroyed()) return;
        // Any earlier dialog is dismissed before the new one is shown.
        if (errorDialog != null) errorDialog.dismiss();
        // "Tentar novamente" starts the server requests over, each with its own retry again.
        errorDialog = builder
                .setPositiveButton(R.string.main_retry, (dialog, which) -> retryServerRequests())
                .setCancelable(false)
                .show();
    }

    /** Starts the server requests over, each with its own retries again. */
    private void retryServerRequests() {
        // Both counters are reset, but only the config call is started here, because the
        // subscription check follows a successful configuration.
        configNetworkRetries = 0;
        subscriptionNetworkRetries = 0;
        getConfigData();
    }

    // ---------------------------
    // Fundo do splash
    // ---------------------------

    static void fetchSplashBackgroundFromApi(MainActivity activity, SharedPreferences prefs, ImageView target) {
        String url;
        try {
            // Any failure of the settings fetch falls to the catch below, so a start with no
            // network can still show the last known background.
            url = TvAppRemoteConfig.fetchSettings(activity).splashBackgroundUrl;
            // Cached for the next start.
            prefs.edit().putString("splash_background_url", url).apply();
        } catch (Exception e) {
            // The last background the server gave, if any.
            url = prefs.getString("splash_background_url", "");
        }
        String background = url;
        // The result goes back to the UI thread, where view work must happen.
        activity.runOnUiThread(new MultiTargetRunnable(activity, target, 3, background));
    }

    static void loadSplashWhenActive(MainActivity activity, ImageView target, String url) {
        // The activity may have closed while the fetch ran, and Glide.with rejects a destroyed
        // activity. An empty URL, with no server value and nothing cached, loads nothing.
        if (activity.isFinishing() || activity.isDestroyed() || url == null || url.isEmpty()) return;
        Glide.with(activity).load(url).into(target);
    }

    // ---------------------------
    // Atualização
    // ---------------------------

    private void checkForUpdate() {
        // A one-element array, so the background result can be read inside the UI-thread lambda,
        // which needs an effectively final variable.
        UpdateInfo[] update = new UpdateInfo[1];
        try {
            PackageInfo installed = getPackageManager().getPackageInfo(getPackageName(), 0);
            TvAppRemoteConfig.UpdateData data =
                    TvAppRemoteConfig.fetchUpdate(this, getPackageName(), installed.versionCode, null);
            if (data.isValidUpdate(installed.versionCode)) {
                // The last argument is the inverse of the server's mandatory flag.
                update[0] = new UpdateInfo(data.versionCode, data.versionName, data.releaseNotes, data.apkUrl, !data.mandatory);
            }
        } catch (Exception e) {
            // No answer about updates: the start goes on.
            DebugLog.w(TAG, "Verificação de atualização falhou", e);
        }
        // On the UI thread, an update offer holds the chain until the user answers; with no
        // update, the configuration is requested at once.
        runOnUiThread(() -> {
            if (isFinishing() || isDestroyed()) return;
            if (update[0] != null) {
                showUpdateDialogFor(this, update);
            } else {
                getConfigData();
            }
        });
    }

    static void showUpdateDialogFor(MainActivity activity, UpdateInfo[] update) {
        UpdateInfo info = update[0];
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.main_update_title, info.versionName))
                .setMessage(info.whatsNew)
                .setPositiveButton(R.string.main_update_now, (dialog, which) -> activity.downloadUpdate(info))
                .setCancelable(false);
        // A mandatory update has no "Depois": the app goes no further without it.
        if (info.isSkipable) {
            builder.setNegativeButton(R.string.main_update_later, new DialogButtonListener(activity, 0));
        }
        builder.show();
    }

    static void onUpdateLaterClicked(MainActivity activity, DialogInterface dialog, int which) {
        // Dismisses the offer and goes on with the configuration request, the same step taken when
        // there is no update.
        dialog.dismiss();
        activity.getConfigData();
    }

    private void downloadUpdate(UpdateInfo info) {
        ProgressDialog progress = new ProgressDialog(this);
        progress.setTitle(getString(R.string.main_update_downloading, info.versionName));
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Not cancelable, so the download cannot be left half-done with no way back into the
        // start.
        progress.setCancelable(false);
        progress.show();
        new Thread(() -> {
            try {
                // Progress is reported per chunk on the download thread and posted to the UI
                // thread in kilobytes. For example, 3145728 bytes done becomes 3072, and an
                // unknown total of -1 becomes -1 / 1024 = 0, which leaves the bar indeterminate.
                File apk = downloadApk(this, info.apkUrl, (done, total) -> runOnUiThread(() ->
                        updateDownloadProgress(progress, (int) (done / 1024), (int) (total / 1024))));
                runOnUiThread(() -> {
                    progress.dismiss();
                    // The APK is complete once downloadApk returns, so the installer sees a whole
                    // file.
                    installUpdate(apk);
                });
            } catch (IOException e) {
                // A failed download, either a non-200 status or an I/O error, ends here.
                DebugLog.e(TAG, "Download da atualização falhou", e);
                runOnUiThread(() -> {
                    progress.dismiss();
                    Toast.makeText(this, R.string.main_update_failed, Toast.LENGTH_LONG).show();
                    // A mandatory update is offered again; an optional one lets the start go on.
                    if (info.isSkipable) {
                        getConfigData();
                    } else {
                        // Wrapped in a new one-element array to fit the signature of
                        // showUpdateDialogFor.
                        showUpdateDialogFor(this, new UpdateInfo[]{info});
                    }
                });
            }
        }).start();
    }

    static void updateDownloadProgress(ProgressDialog dialog, int doneKb, int totalKb) {
        // An unknown size (no Content-Length) leaves the bar indeterminate.
        dialog.setIndeterminate(totalKb <= 0);
        if (totalKb > 0) {
            dialog.setMax(totalKb);
            dialog.setProgress(doneKb);
        }
    }

    private void installUpdate(File apk) {
        startActivity(installIntent(this, apk));
        // Finished so the start sequence does not go on behind the installer.
        finish();
    }

    /**
     * Downloads the update's APK into the cache (blocking: call it off the main thread), reporting
     * the bytes read so far and the total (-1 when the server gives no size).
     */
    public static File downloadApk(Context context, String apkUrl, BiConsumer<Long, Long> progress) throws IOException {
        // A fixed name in the cache directory, so each download overwrites the last and
        // deleteApkWithRetries knows which file to remove.
        File apk = new File(context.getCacheDir(), UPDATE_APK);
        HttpURLConnection connection = (HttpURLConnection) new URL(apkUrl).openConnection();
        try {
            // The read timeout limits each wait for data, not the whole download, so a slow but
            // steady transfer can take longer than 15 s.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // Any status other than 200 fails with the code in the message.
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            long total = connection.getContentLengthLong();
            // try-with-resources closes both streams before finally disconnects the connection.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
                byte[] buffer = new byte[64 * 1024];
                long done = 0;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    // Called once per read, on the caller's thread, so UI work in the consumer
                    // must be posted elsewhere.
                    progress.accept(done, total);
                }
            }
        } finally {
            connection.disconnect();
        }
        return apk;
    }

    /** Hands a downloaded APK to the system installer. */
    public static Intent installIntent(Context context, File apk) {
        return new Intent(Intent.ACTION_VIEW)
                .setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk),
                        "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * Deletes the APK of an earlier update (installed or abandoned); a file still held by the
     * installer is tried again a little later, three times at most.
     */
    static void deleteApkWithRetries(Context context, int attempt) {
        File apk = new File(context.getCacheDir(), UPDATE_APK);
        // Each failed delete retries 2 s later. Attempt 0 fails, then attempts 1, 2 and 3 follow,
        // and a failure at attempt 3 stops: four tries over about 6 s. A missing file or a
        // successful delete ends at once.
        if (apk.exists() && !apk.delete() && attempt < 3) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> deleteApkWithRetries(context, attempt + 1), 2000);
        }
    }

    /**
     * Static nested class holding the activity in a field. Retrofit on Android runs both methods
     * on the main thread, so the activity fields written here are only touched from that thread.
     */
    static class ConfigCallback implements Callback<Configuration> {
            final MainActivity activity;

            public ConfigCallback(MainActivity activity) {
                this.activity = activity;
            }

            @Override
            public void onResponse(Call<Configuration> call, Response<Configuration> response) {
                // Cleared first, on every path, including the cancel and closing-activity returns
                // below.
                activity.isConfigRequestRunning = false;
                // A cancelled call or a closing activity gets no save, navigation or dialog.
                if (call.isCanceled() || activity.isFinishing() || activity.isDestroyed()) return;
                if (response.isSuccessful() && response.body() != null) {
                    activity.configNetworkRetries = 0;
                    activity.configuration = response.body();
                    // Saved on CONFIG_WRITER in the background, while the flags below are written
                    // right away.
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
                    // Stored in remote_flags for later starts and pushed into RemoteFlags in
                    // memory for this one.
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
                    // The retry goes on apiHandler, so onDestroy removes it with the activity.
                    activity.apiHandler.postDelayed(() -> {
                        // Rechecked at run time, since the activity may close or an offline session
                        // may start during the delay.
                        if (!activity.isFinishing() && !activity.isDestroyed() && !OfflineModeActivity.isOfflineSessionActive()) {
                            activity.getConfigData();
                        }
                    }, 1800);
                    return;
                }

                // Recorded before the dialog is chosen.
                NetworkDiagnostics.captureFailure(activity, "CONFIG", t);
                // No network at all offers settings and offline mode; otherwise the server is
                // unreachable and the API error dialog offers exit.
                if (activity.isDefinitelyOffline()) {
                    activity.showAlertDialogWithSettingsOption(activity.getString(R.string.no_internet_connection));
                } else {
                    activity.showApiErrorDialog("Falha de transporte", null);
                }
            }
        }
}
