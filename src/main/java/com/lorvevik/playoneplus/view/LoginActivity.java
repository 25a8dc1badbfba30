package com.lorvevik.playoneplus.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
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
 * (check_email_exists, answered in LoginActivity$4). A known device signs in ("Acessar", or after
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
    boolean macRevalidationRequestInFlight;
    String realUserEmail;

    private ProgressBar progressBar;
    private TextView macDeviceInfoStatus;
    private TextView macAddressText;
    private TextView deviceIdText;
    private String macAddress;
    private String deviceId;
    private final Handler revalidationHandler = new Handler(Looper.getMainLooper());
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

        AppConfig.restoreSavedApi(this);
        macAddress = StableMacResolver.resolve(this);
        deviceId = new DeviceIdGenerator().generateDeviceIdNative(macAddress);
        macAddressText.setText(getString(R.string.login_mac, macAddress));
        deviceIdText.setText(getString(R.string.login_device_id, deviceId));

        findViewById(R.id.btn_link_email).setOnClickListener(new MultiTargetClickListener2(2, this, emailVerificationLayout));
        btnSkipEmail.setOnClickListener(v -> performLogin(macAddress, deviceId));
        sendVerificationCodeButton.setOnClickListener(this::sendVerificationCode);

        setMacDeviceInfoStatus(getString(R.string.login_checking));
        checkDevice(false);
    }

    @Override
    protected void onDestroy() {
        stopMacRevalidation();
        super.onDestroy();
    }

    private ApiService api() {
        try {
            return RetrofitClient.getRetrofitInstance(AppConfig.getBaseUrl()).create(ApiService.class);
        } catch (IllegalArgumentException e) {
            // No server address is set.
            return null;
        }
    }

    private void checkDevice(boolean backgroundRevalidation) {
        ApiService api = api();
        if (api == null) {
            if (!backgroundRevalidation) {
                hideProgressBar();
                showDeviceNotFoundLayout(macAddress, deviceId);
            }
            return;
        }
        macRevalidationRequestInFlight = true;
        api.checkEmailExists(AppConfig.API_KEY, null, macAddress, deviceId)
                .enqueue(new LoginActivity$4(this, backgroundRevalidation, macAddress, deviceId));
    }

    private void revalidateMac() {
        if (!macRevalidationRequestInFlight) {
            checkDevice(true);
        }
        revalidationHandler.postDelayed(macRevalidation, MAC_REVALIDATION_INTERVAL_MS);
    }

    void stopMacRevalidation() {
        revalidationHandler.removeCallbacks(macRevalidation);
    }

    void showDeviceNotFoundLayout(String mac, String id) {
        linkEmailChoiceLayout.setVisibility(View.GONE);
        emailVerificationLayout.setVisibility(View.GONE);
        macDeviceInfoCard.setVisibility(View.VISIBLE);
        macAddressText.setText(getString(R.string.login_mac, mac));
        deviceIdText.setText(getString(R.string.login_device_id, id));
        setMacDeviceInfoStatus(getString(R.string.login_device_not_found));
        // Checked again until the device is activated (LoginActivity$4 stops it then).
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
        String email = getSharedPreferences("login_status", MODE_PRIVATE).getString("userEmail", null);
        api.postLoginStatus(AppConfig.API_KEY, email, null, mac, id).enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                hideProgressBar();
                User user = response.body();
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
        databaseHelper.deleteUserData();
        databaseHelper.insertUserData(user);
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
        startActivity(start);
        finish();
    }

    // ---------------------------
    // Vincular e-mail
    // ---------------------------

    static void showVerificationEmailForm(LoginActivity activity, LinearLayout form, View view) {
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
        View content = getLayoutInflater().inflate(R.layout.dialog_verification_code, null);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.login_code_title)
                .setMessage(getString(R.string.login_code_message, email))
                .setView(content)
                .create();
        content.findViewById(R.id.btn_confirm_code).setOnClickListener(new LoginClickListener(this, dialog, email));
        content.findViewById(R.id.btn_cancel_code).setOnClickListener(v -> hide(dialog, v));
        dialog.show();
    }

    static void confirmVerificationEmail(LoginActivity activity, AlertDialog dialog, String email, View view) {
        EditText codeInput = dialog.findViewById(R.id.et_verification_code);
        String code = codeInput.getText().toString().trim();
        ApiService api = activity.api();
        if (code.isEmpty() || api == null) return;
        api.verifyEmailCode(AppConfig.API_KEY, email, code, PreferenceUtils.getUserId(activity), activity.deviceId)
                .enqueue(new Callback<ApiResponse>() {
                    @Override
                    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                        if (response.isSuccessful() && response.body() != null && response.body().isStatus()) {
                            activity.realUserEmail = email;
                            activity.getSharedPreferences("login_status", MODE_PRIVATE).edit()
                                    .putString("userEmail", email).apply();
                            dialog.dismiss();
                            activity.performLogin(activity.macAddress, activity.deviceId);
                        } else {
                            codeInput.setError(activity.getString(R.string.login_code_invalid));
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse> call, Throwable t) {
                        Toast.makeText(activity, R.string.login_send_code_failed, Toast.LENGTH_LONG).show();
                    }
                });
    }

    static void hide(AlertDialog dialog, View view) {
        dialog.dismiss();
    }
}
