/*
 * Signs a TV device in by its resolved MAC address and a device id derived from it. onCreate shows
 * both and sends a foreground check, and DeviceCheckCallback reads the reply. For a recognised
 * device it offers access or the choice to link an email. For an unknown one it shows the
 * not-found card, which starts a 15-second background recheck loop guarded by
 * macRevalidationRequestInFlight. Linking runs sendVerificationCode, showCodeDialog and
 * confirmVerificationEmail, then performLogin, which on success ends in onSignedIn, storing the
 * user and restarting MainActivity. The loop stops on recognition and in onDestroy.
 */
package com.lorvevik.playoneplus.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvevik.playoneplus.AppConfig;
import com.lorvevik.playoneplus.R;
import com.lorvevik.playoneplus.database.DatabaseHelper;
import com.lorvevik.playoneplus.model.ApiResponse;
import com.lorvevik.playoneplus.model.api.ApiService;
import com.lorvevik.playoneplus.model.subscription.User;
import com.lorvevik.playoneplus.utils.ActivationDisplayPolicy;
import com.lorvevik.playoneplus.utils.DebugLog;
import com.lorvevik.playoneplus.utils.PreferenceUtils;
import com.lorvevik.playoneplus.utils.RetrofitClient;
import com.lorvevik.playoneplus.utils.StableMacResolver;
import com.lorvevik.playoneplus.utils.TvDisplayCompat;
import com.lorvevik.playoneplus.view.adapter.DeviceIdGenerator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Device (MAC) sign-in and activation: the server is asked whether it knows this device
 * (check_email_exists, answered in DeviceCheckCallback). A known device signs in ("Acessar", or after
 * linking an email); an unknown one shows its MAC to be activated and is checked again in the
 * background until it is.
 */
public class LoginActivity extends Activity {

    /** How often a device not found is checked again, silently. */
    private static final long MAC_REVALIDATION_INTERVAL_MS = 15000L;

    View macDeviceInfoCard;
    LinearLayout linkEmailChoiceLayout;
    LinearLayout emailVerificationLayout;
    EditText etVerificationEmail;
    Button sendVerificationCodeButton;
    Button confirmMacLoginButton;
    Button btnSkipEmail;
    /**
     * Set just before each check request and cleared by DeviceCheckCallback on any response or
     * failure; revalidateMac reads it so that at most one check is outstanding at a time.
     */
    boolean macRevalidationRequestInFlight;
    /**
     * Holds the full linked address once it is known, either from a recognised device's reply or
     * after a confirmed code.
     */
    String realUserEmail;

    private ProgressBar progressBar;
    private TextView macDeviceInfoStatus;
    private TextView macAddressText;
    private TextView deviceIdText;
    private String macAddress;
    private String deviceId;
    /**
     * Bound to the main looper, so the recheck runs on the UI thread and may touch views directly.
     */
    private final Handler revalidationHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept as one instance so removeCallbacks in stopMacRevalidation can find and cancel exactly
     * the posts made with it.
     */
    private final Runnable macRevalidation = this::revalidateMac;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(TvDisplayCompat.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        macDeviceInfoCard = findViewById(R.id.mac_device_info_card);
        macAddressText = findViewById(R.id.mac_address_text);
        deviceIdText = findViewById(R.id.device_id_text);
        macDeviceInfoStatus = findViewById(R.id.mac_device_info_status);
        progressBar = findViewById(R.id.login_progress);
        linkEmailChoiceLayout = findViewById(R.id.link_email_choice_layout);
        emailVerificationLayout = findViewById(R.id.email_verification_layout);
        etVerificationEmail = findViewById(R.id.et_verification_email);
        sendVerificationCodeButton = findViewById(R.id.send_verification_code_button);
        confirmMacLoginButton = findViewById(R.id.confirm_mac_login_button);
        btnSkipEmail = findViewById(R.id.btn_skip_email);

        // Restored before checkDevice builds the first client from AppConfig.getBaseUrl at the end
        // of onCreate.
        AppConfig.restoreSavedApi(this);
        macAddress = StableMacResolver.resolve(this);
        // The id is derived from the resolved MAC, and the two are always sent together in the
        // check, login and verify requests.
        deviceId = new DeviceIdGenerator().generateDeviceIdNative(macAddress);
        macAddressText.setText(getString(R.string.login_mac, macAddress));
        deviceIdText.setText(getString(R.string.login_device_id, deviceId));

        findViewById(R.id.btn_link_email).setOnClickListener(new MultiTargetClickListener2(2, this, emailVerificationLayout));
        btnSkipEmail.setOnClickListener(v -> performLogin(macAddress, deviceId));
        sendVerificationCodeButton.setOnClickListener(this::sendVerificationCode);

        setMacDeviceInfoStatus(getString(R.string.login_checking));
        // The first check runs in foreground mode, so its reply or failure hides the progress bar
        // and may show the not-found card.
        checkDevice(false);
    }

    @Override
    protected void onDestroy() {
        stopMacRevalidation();
        super.onDestroy();
    }

    /**
     * Every caller treats null as "no request possible". A foreground checkDevice then shows the
     * not-found card; performLogin, sendVerificationCode and confirmVerificationEmail return with
     * no message.
     */
    private ApiService api() {
        try {
            return RetrofitClient.getRetrofitInstance(AppConfig.getBaseUrl()).create(ApiService.class);
        } catch (IllegalArgumentException e) {
            // No server address is set.
            return null;
        }
    }

    /**
     * With no client, a background recheck just returns and lets the already scheduled loop try
     * again on its next tick.
     */
    private void checkDevice(boolean backgroundRevalidation) {
        ApiService api = api();
        if (api == null) {
            if (!backgroundRevalidation) {
                hideProgressBar();
                showDeviceNotFoundLayout(macAddress, deviceId);
            }
            return;
        }
        // Raised before enqueue so a recheck firing while this request is pending sees it and
        // skips.
        macRevalidationRequestInFlight = true;
        api.checkEmailExists(AppConfig.API_KEY, null, macAddress, deviceId)
                .enqueue(new DeviceCheckCallback(this, backgroundRevalidation, macAddress, deviceId));
    }

    /**
     * Reschedules itself every 15 s whatever happens, but only sends a request when none is
     * pending. For example, a reply that takes 20 s makes the tick at 15 s skip, and the next
     * request goes out at 30 s.
     */
    private void revalidateMac() {
        if (!macRevalidationRequestInFlight) {
            checkDevice(true);
        }
        revalidationHandler.postDelayed(macRevalidation, MAC_REVALIDATION_INTERVAL_MS);
    }

    void stopMacRevalidation() {
        revalidationHandler.removeCallbacks(macRevalidation);
    }

    /**
     * Runs on the foreground path and on every failed foreground check.
     */
    void showDeviceNotFoundLayout(String mac, String id) {
        linkEmailChoiceLayout.setVisibility(View.GONE);
        emailVerificationLayout.setVisibility(View.GONE);
        macDeviceInfoCard.setVisibility(View.VISIBLE);
        macAddressText.setText(getString(R.string.login_mac, mac));
        deviceIdText.setText(getString(R.string.login_device_id, id));
        setMacDeviceInfoStatus(getString(R.string.login_device_not_found));
        // Checked again until the device is activated (DeviceCheckCallback stops it then).
        stopMacRevalidation();
        revalidationHandler.postDelayed(macRevalidation, MAC_REVALIDATION_INTERVAL_MS);
    }

    void setMacDeviceInfoStatus(String status) {
        macDeviceInfoStatus.setText(status);
    }

    void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    String maskEmail(String email) {
        int at = email.indexOf('@');
        if (at < 2) return email;
        // The first two letters and the domain stay: "cliente@exemplo.test" -> "cl*****@exemplo.test".
        StringBuilder masked = new StringBuilder(email.substring(0, 2));
        for (int i = 2; i < at; i++) masked.append('*');
        return masked.append(email.substring(at)).toString();
    }

    /** Signs the recognised device in; the start then runs again for it. */
    void performLogin(String mac, String id) {
        ApiService api = api();
        if (api == null) return;
        progressBar.setVisibility(View.VISIBLE);
        // Reads the stored email, which may be null; after a confirmed code it is the address just
        // written by confirmVerificationEmail, because apply updates the in-memory preferences at
        // once.
        String email = getSharedPreferences("login_status", MODE_PRIVATE).getString("userEmail", null);
        api.postLoginStatus(AppConfig.API_KEY, email, null, mac, id).enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                hideProgressBar();
                User user = response.body();
                // A 2xx reply alone is not enough: without a non-empty userId the sign-in counts
                // as failed and only a message is shown.
                if (response.isSuccessful() && user != null && user.getUserId() != null && !user.getUserId().isEmpty()) {
                    onSignedIn(user, id);
                } else {
                    Toast.makeText(LoginActivity.this, R.string.login_failed, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                hideProgressBar();
                Toast.makeText(LoginActivity.this, R.string.login_failed, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void onSignedIn(User user, String id) {
        DatabaseHelper databaseHelper = new DatabaseHelper(this);
        // The old row is deleted before the new user is inserted, so the local table holds only
        // the signed-in user.
        databaseHelper.deleteUserData();
        databaseHelper.insertUserData(user);
        // Overwrites the ids saved by DeviceCheckCallback with the ones the login reply returned,
        // and adds the device id.
        getSharedPreferences("login_status", MODE_PRIVATE).edit()
                .putString("userId", user.getUserId())
                .putString("userEmail", user.getEmail())
                .putString("deviceId", id)
                .apply();
        ActivationDisplayPolicy.markMac(this);
        // The start checks the configuration and the subscription of the signed-in device and
        // takes it to the home shell.
        Intent start = new Intent(this, MainActivity.class);
        start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The new task replaces this one, so Back from the start screen cannot return to sign-in.
        startActivity(start);
        finish();
    }

    // ---------------------------
    // Vincular e-mail
    // ---------------------------

    static void showVerificationEmailForm(LoginActivity activity, LinearLayout form, View view) {
        // Resets the form each time it opens: an empty, editable field and the send button, with
        // the access button hidden.
        activity.linkEmailChoiceLayout.setVisibility(View.GONE);
        form.setVisibility(View.VISIBLE);
        activity.etVerificationEmail.setText("");
        activity.etVerificationEmail.setEnabled(true);
        activity.sendVerificationCodeButton.setVisibility(View.VISIBLE);
        activity.confirmMacLoginButton.setVisibility(View.GONE);
        activity.etVerificationEmail.requestFocus();
    }

    /** Links the typed email to the account: the server sends it a code to confirm. */
    public void sendVerificationCode(View view) {
        // The address is trimmed before validation; an invalid one marks the field with an error
        // and sends nothing.
        String email = etVerificationEmail.getText().toString().trim();
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            etVerificationEmail.setError(getString(R.string.login_invalid_email));
            return;
        }
        ApiService api = api();
        if (api == null) return;
        progressBar.setVisibility(View.VISIBLE);
        api.saveUserEmail(AppConfig.API_KEY, email, email, deviceId, PreferenceUtils.getUserId(this))
                .enqueue(new Callback<ApiResponse>() {
                    @Override
                    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                        hideProgressBar();
                        // Success needs both a 2xx reply and a body whose status is true; only
                        // then is the code dialog shown for the same address.
                        if (response.isSuccessful() && response.body() != null && response.body().isStatus()) {
                            showCodeDialog(email);
                        } else {
                            Toast.makeText(LoginActivity.this, R.string.login_send_code_failed, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse> call, Throwable t) {
                        hideProgressBar();
                        Toast.makeText(LoginActivity.this, R.string.login_send_code_failed, Toast.LENGTH_LONG).show();
                    }
                });
    }

    private void showCodeDialog(String email) {
        // Inflated with no parent because the dialog supplies the container through setView.
        View content = getLayoutInflater().inflate(R.layout.dialog_verification_code, null);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.login_code_title)
                .setMessage(getString(R.string.login_code_message, email))
                .setView(content)
                .create();
        // Both buttons are wired before show, so no click can arrive before its listener exists.
        content.findViewById(R.id.btn_confirm_code).setOnClickListener(new LoginClickListener(this, dialog, email));
        content.findViewById(R.id.btn_cancel_code).setOnClickListener(v -> hide(dialog, v));
        dialog.show();
    }

    static void confirmVerificationEmail(LoginActivity activity, AlertDialog dialog, String email, View view) {
        // Looked up through the dialog, which finds the field inside the inflated content set by
        // showCodeDialog.
        EditText codeInput = dialog.findViewById(R.id.et_verification_code);
        String code = codeInput.getText().toString().trim();
        ApiService api = activity.api();
        // An empty code or a missing client ends here with no message and the dialog stays open.
        if (code.isEmpty() || api == null) return;
        api.verifyEmailCode(AppConfig.API_KEY, email, code, PreferenceUtils.getUserId(activity), activity.deviceId)
                .enqueue(new Callback<ApiResponse>() {
                    @Override
                    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                        if (response.isSuccessful() && response.body() != null && response.body().isStatus()) {
                            // The address is stored before performLogin so that its request
                            // carries the email just confirmed.
                            activity.realUserEmail = email;
                            activity.getSharedPreferences("login_status", MODE_PRIVATE).edit()
                                    .putString("userEmail", email).apply();
                            dialog.dismiss();
                            activity.performLogin(activity.macAddress, activity.deviceId);
                        } else {
                            // A rejected code leaves the dialog open with an error on the field so
                            // the user can try again.
                            codeInput.setError(activity.getString(R.string.login_code_invalid));
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse> call, Throwable t) {
                        // No progress bar is shown for this request, so a failure only needs a
                        // message.
                        Toast.makeText(activity, R.string.login_send_code_failed, Toast.LENGTH_LONG).show();
                    }
                });
    }

    static void hide(AlertDialog dialog, View view) {
        dialog.dismiss();
    }

    static class DeviceCheckCallback implements Callback<ApiResponse> {
        /**
         * Each callback belongs to one request and keeps the mode and ids it was sent with, so a
         * late reply acts on the values of its own request.
         */
        final     LoginActivity loginActivity;
         final boolean backgroundRevalidation;

         final String macAddress;
         final String deviceId;
         /**
          * backgroundRevalidation selects a silent mode with no progress bar handling and no
          * device-not-found screen.
          */
         public DeviceCheckCallback(LoginActivity LoginActivity, boolean backgroundRevalidation, String mac, String id){
             this.loginActivity = LoginActivity;
             this.macAddress = mac;
             this.deviceId = id;
             this.backgroundRevalidation = backgroundRevalidation;
         }

        // Chamado pelo listener do botão de confirmação do login por MAC
        public static void dispatchConfirmClick(DeviceCheckCallback callback, String mac, String id, View view) {
            // Forwards a click to the same performLogin path the skip button uses, with the MAC
            // and id this callback was built with.
            callback.onConfirmClick(mac, id, view);
        }

        private void onConfirmClick(String mac, String id, View view) {
            loginActivity.performLogin(mac, id);
        }

        @Override
        public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
            // Cleared first on every response, and in onFailure too, so the next revalidation request
            // is not blocked.
            this.loginActivity.macRevalidationRequestInFlight = false;
            if (!backgroundRevalidation) {
                this.loginActivity.hideProgressBar();
            }
            // Logs only the status code and whether a body came back, not the body itself.
            DebugLog.i(
                    "PLAYONE_MAC_AUTH",
                    (backgroundRevalidation ? "revalidate" : "checkEmailExists")
                            + " response http="
                            + response.code()
                            + " body="
                            + (response.body() != null));
            if (response.isSuccessful() && response.body() != null) {
                ApiResponse apiResponse = response.body();
                String linkedEmail = apiResponse.getUserEmail();
                String userId = apiResponse.getUserId();
                // The user id itself is logged, but for the email only whether one is linked.
                DebugLog.i(
                        "PLAYONE_MAC_AUTH",
                        (backgroundRevalidation ? "revalidate" : "checkEmailExists")
                                + " parsed status="
                                + apiResponse.isStatus()
                                + " userId="
                                + (userId != null ? userId : "null")
                                + " linkedEmail="
                                + (linkedEmail != null && !linkedEmail.isEmpty()));
                // Recognition needs both a true status and a non-empty userId. Anything else counts as
                // an unknown device.
                if (apiResponse.isStatus() && userId != null && !userId.isEmpty()) {
                    // Revalidation stops as soon as the device is recognized.
                    loginActivity.stopMacRevalidation();
                    // A recognised device hides the MAC card whichever mode the check ran in, so a
                    // background recheck can move the screen on by itself.
                    if (loginActivity.macDeviceInfoCard != null) {
                        loginActivity.macDeviceInfoCard.setVisibility(View.GONE);
                    }
                    loginActivity.setMacDeviceInfoStatus("Dispositivo reconhecido. Preparando acesso…");
                    // The ids from this reply are saved at once, before any sign-in, so later
                    // steps such as PreferenceUtils.getUserId can read them.
                    SharedPreferences prefs = loginActivity.getSharedPreferences("login_status", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("userId", userId);
                    // linkedEmail may be null or empty and is stored as is. The branch below picks the
                    // next layout from it.
                    editor.putString("userEmail", linkedEmail);
                    editor.apply();

                    if (linkedEmail != null && !linkedEmail.isEmpty()) {
                        loginActivity.realUserEmail = linkedEmail;
                        loginActivity.linkEmailChoiceLayout.setVisibility(View.GONE);
                        loginActivity.emailVerificationLayout.setVisibility(View.VISIBLE);
                        // The field shows the masked address, the tag keeps the full one, and the
                        // field is disabled so it cannot be edited.
                        loginActivity.etVerificationEmail.setText(loginActivity.maskEmail(linkedEmail));
                        loginActivity.etVerificationEmail.setTag(linkedEmail);
                        loginActivity.etVerificationEmail.setEnabled(false);
                        loginActivity.sendVerificationCodeButton.setVisibility(View.GONE);
                        loginActivity.confirmMacLoginButton.setVisibility(View.VISIBLE);
                        // The access button signs in directly; no code is asked for an email the
                        // server already links.
                        loginActivity.confirmMacLoginButton.setText(loginActivity.getString(R.string.java_acessar));
                        // With a linked email, the confirm button becomes an access button bound to
                        // this MAC address and device id.
                        loginActivity.confirmMacLoginButton.setOnClickListener(new LoginClickListener(this, macAddress, 0, deviceId));
                    } else {
                            loginActivity.emailVerificationLayout.setVisibility(View.GONE);
                            loginActivity.confirmMacLoginButton.setVisibility(View.GONE);
                            loginActivity.linkEmailChoiceLayout.setVisibility(View.VISIBLE);
                            // Without a linked email, the choice to link one appears, and focus starts
                            // on the skip button for remote navigation.
                            loginActivity.btnSkipEmail.requestFocus();
                        }
                    } else if (!backgroundRevalidation) {
                        // Dispositivo não reconhecido — mostra o layout de dispositivo não encontrado
                        loginActivity.showDeviceNotFoundLayout(macAddress, deviceId);
                    }
                } else if (!backgroundRevalidation) {
                    // A non-2xx reply or an empty body is treated like an unknown device, but only
                    // outside background revalidation.
                    loginActivity.showDeviceNotFoundLayout(macAddress, deviceId);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                // Cleared here as well, so a failed request does not leave the recheck loop
                // skipping every later tick.
                loginActivity.macRevalidationRequestInFlight = false;
                // A failed background revalidation is only logged and leaves the current screen
                // unchanged.
                if (!backgroundRevalidation) {
                    loginActivity.hideProgressBar();
                    DebugLog.e(
                            "PLAYONE_MAC_AUTH",
                            "checkEmailExists failure: " + t.getClass().getSimpleName() + ": " + t.getMessage(),
                            t);
                    // A failed foreground check shows the not-found card, which also starts the
                    // recheck loop, so the device keeps being checked after a network error.
                    loginActivity.showDeviceNotFoundLayout(macAddress, deviceId);
                } else {
                    DebugLog.w(
                            "PLAYONE_MAC_AUTH",
                            "revalidate failure: " + t.getClass().getSimpleName() + ": " + t.getMessage());
                }
            }
    }
}
