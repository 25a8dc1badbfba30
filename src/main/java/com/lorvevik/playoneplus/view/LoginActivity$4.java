package com.lorvevik.playoneplus.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.lorvevik.playoneplus.R;
import com.lorvevik.playoneplus.model.ApiResponse;
import com.lorvevik.playoneplus.utils.DebugLog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class LoginActivity$4 implements Callback<ApiResponse> {
    final     LoginActivity loginActivity;
     final boolean backgroundRevalidation;

     final String macAddress;
     final String deviceId;
     /**
      * backgroundRevalidation selects a silent mode with no progress bar handling and no
      * device-not-found screen.
      */
     public LoginActivity$4(LoginActivity LoginActivity, boolean backgroundRevalidation, String mac, String id){
         this.loginActivity = LoginActivity;
         this.macAddress = mac;
         this.deviceId = id;
         this.backgroundRevalidation = backgroundRevalidation;
     }

    // Chamado pelo listener do botão de confirmação do login por MAC
    public static void dispatchConfirmClick(LoginActivity$4 callback, String mac, String id, View view) {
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
                if (loginActivity.macDeviceInfoCard != null) {
                    loginActivity.macDeviceInfoCard.setVisibility(View.GONE);
                }
                loginActivity.setMacDeviceInfoStatus("Dispositivo reconhecido. Preparando acesso…");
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
            loginActivity.macRevalidationRequestInFlight = false;
            // A failed background revalidation is only logged and leaves the current screen
            // unchanged.
            if (!backgroundRevalidation) {
                loginActivity.hideProgressBar();
                DebugLog.e(
                        "PLAYONE_MAC_AUTH",
                        "checkEmailExists failure: " + t.getClass().getSimpleName() + ": " + t.getMessage(),
                        t);
                loginActivity.showDeviceNotFoundLayout(macAddress, deviceId);
            } else {
                DebugLog.w(
                        "PLAYONE_MAC_AUTH",
                        "revalidate failure: " + t.getClass().getSimpleName() + ": " + t.getMessage());
            }
        }
}
