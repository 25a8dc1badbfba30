/*
 * Drives a leanback guided-step settings screen that shows one of five action sets (account, adult
 * content, cleanup, support, live TV preview), chosen by the "account_section" argument, with
 * guidance text to match. Clicks go through onGuidedActionClicked to confirmation dialogs, PIN
 * dialogs, QR-code dialogs or Retrofit calls. State is shared with the rest of the app through
 * several SharedPreferences files (login_status, ParentalControlPrefs, LiveTvPrefs,
 * TvAccountCache, device_info) and through DatabaseHelper. Building the account section starts a
 * server lookup of the activation code. When that lookup returns a code that differs from the
 * cached one, it writes the new code to the cache and re-attaches the fragment, so the guidance is
 * rebuilt from the cache. Most network callbacks check isAdded before they touch the context,
 * because responses can arrive after the fragment has left the screen.
 */
package com.lorvevik.playoneplus.view.fragments.testFolder;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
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
import com.lorvevik.playoneplus.utils.TvAccountClient;
import com.lorvevik.playoneplus.view.LoginChooserActivity;
import com.lorvevik.playoneplus.view.adapter.DeviceIdGenerator;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Type;
import java.math.BigInteger;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Central de perfil e conta do PlayOne+ TV.
 *
 * O menu é separado por seção:
 * - Minha conta
 * - Conteúdo adulto
 * - Limpeza
 * - Suporte
 * - Pré-visualização da TV ao vivo
 *
 * O QR Code de suporte abre o WhatsApp do revendedor/suporte.
 */
public class ProfileFragment extends GuidedStepSupportFragment {

    /**
     * Action ids are small ints, so onGuidedActionClicked can cast the long id to int without
     * loss. The link-email action uses the literal 1001 instead of a constant, so any new id must
     * not collide with it. SHOW_QR and RESELLER_SUPPORT share one handler.
     */
    private static final int ACTION_ID_SIGN_OUT = 1;
    private static final int ACTION_ID_SHOW_QR = 2;
    private static final int ACTION_ID_UNLINK_DEVICE = 3;
    private static final int ACTION_ID_CHANGE_EMAIL = 5;
    private static final int ACTION_ID_ADULT_SETTINGS = 6;
    private static final int ACTION_ID_CLEAR_HISTORY = 7;
    private static final int ACTION_ID_CLEAR_FAVORITES = 8;
    private static final int ACTION_ID_CHANGE_PIN = 9;
    private static final int ACTION_ID_CLEAR_CONTINUE_WATCHING = 10;
    private static final int ACTION_ID_TOGGLE_PREVIEW = 11;
    private static final int ACTION_ID_RESELLER_SUPPORT = 12;
    private static final int ACTION_ID_ACCOUNT_CODE = 13;
    private static final int ACTION_ID_ADULT_STATUS = 14;
    private static final int ACTION_ID_CLIENT_AREA = 15;
    private static final int ACTION_ID_OFFICIAL_SITE = 16;

    private static final String TAG = "ProfileFragment";

    /**
     * Kept so that updateAdultStatusActions can retitle the two adult rows in place after a PIN
     * dialog succeeds. Both stay null until the adult section has been built, and the update skips
     * a row that is null.
     */
    private GuidedAction adultStatusAction;
    private GuidedAction adultToggleAction;

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {

        // getSection returns "account" when the arguments are missing or blank. Any other value
        // that matches none of the four names below falls through to the live-preview branch at
        // the end.
        String section = getSection();
        SharedPreferences parentalPrefs = requireContext()
                .getSharedPreferences("ParentalControlPrefs", Context.MODE_PRIVATE);
        // The stored flag means "locked", so unlocked is its negation. A missing key reads as
        // true, so a device that has never set a PIN shows adult content as disabled. The same
        // derivation appears in updateAdultStatusActions and showParentalControlDialog, and all
        // three must agree.
        boolean parentalPinEnabled = parentalPrefs.getBoolean("ParentalControlEnabled", true);
        boolean adultUnlocked = !parentalPinEnabled;

        SharedPreferences prefs = requireContext().getSharedPreferences("login_status", Context.MODE_PRIVATE);
        // An empty userEmail (also the default when the key is absent) selects the link-email
        // action with id 1001 instead of the change-email action.
        String userEmail = prefs.getString("userEmail", "");

        if ("account".equals(section)) {
            // Fire-and-forget. This returns at once, and any new server code lands in
            // TvAccountCache later, where getUpdatedGuidance reads it when no code can be derived
            // locally.
            loadActivationCodeFromServer();
            if (userEmail == null || userEmail.isEmpty()) {
                actions.add(new GuidedAction.Builder(getContext())
                        .id(1001L)
                        .title("Vincular Email")
                        .description("Adicione um email à sua conta")
                        .build());
            } else {
                actions.add(new GuidedAction.Builder(getContext())
                        .id(ACTION_ID_CHANGE_EMAIL)
                        .title(getString(R.string.action_change_email))
                        .description(getString(R.string.action_change_email_description))
                        .build());
            }

            // The unlink row is hidden when Build.MODEL contains any of four fixed substrings.
            // Because the test uses contains rather than equals, model strings with extra prefixes
            // or suffixes are hidden too.
            String buildModel = Build.MODEL;
            boolean blockUnlinkDevice =
                    buildModel.contains("Zeta Plus 01") ||
                    buildModel.contains("PlayOne") ||
                    buildModel.contains("Mib TV") ||
                    buildModel.contains("Mibo IA");

            if (!blockUnlinkDevice) {
                actions.add(new GuidedAction.Builder(getContext())
                        .id(ACTION_ID_UNLINK_DEVICE)
                        .title(getString(R.string.action_unlink_device))
                        .description(getString(R.string.action_unlink_device_description))
                        .build());
            }

            // Sign-out is added last and unconditionally, so the account section has at least two
            // rows: one email row and sign-out.
            actions.add(new GuidedAction.Builder(getContext())
                    .id(ACTION_ID_SIGN_OUT)
                    .title(getString(R.string.action_sign_out))
                    .build());
            // Each section returns early so that only one section's rows are ever listed. The
            // preview rows at the bottom are reached only by sections that match none of the named
            // ones.
            return;
        }

        if ("adult".equals(section)) {
            // The status row is added first and built with enabled(false), so it cannot be
            // clicked. updateAdultStatusActions refreshes it through notifyActionChanged(0), which
            // relies on it staying at position 0.
            adultStatusAction = new GuidedAction.Builder(getContext())
                    .id(ACTION_ID_ADULT_STATUS)
                    .title(coloredText(adultUnlocked ? "● ATIVADO" : "● DESATIVADO", Color.parseColor(adultUnlocked ? "#32D074" : "#FF5252")))
                    .description(adultUnlocked
                            ? "Conteúdo adulto liberado neste aparelho."
                            : "Conteúdo adulto bloqueado neste aparelho.")
                    .enabled(false)
                    .build();
            actions.add(adultStatusAction);

            // The toggle row is second, matching notifyActionChanged(1) in
            // updateAdultStatusActions. Its title, color and description strings are repeated
            // there, so a change here must be copied there.
            adultToggleAction = new GuidedAction.Builder(getContext())
                    .id(ACTION_ID_ADULT_SETTINGS)
                    .title(coloredText(adultUnlocked ? "🔴 DESATIVAR CONTEÚDO ADULTO" : "🟢 ATIVAR CONTEÚDO ADULTO",
                            Color.parseColor(adultUnlocked ? "#FF6B6B" : "#4ADE80")))
                    .description(adultUnlocked
                            ? "Proteja novamente o conteúdo adulto usando seu PIN."
                            : "Libere o conteúdo adulto usando seu PIN de segurança.")
                    .build();
            actions.add(adultToggleAction);

            // Change PIN is offered only when a non-blank PIN is stored. showChangePinDialog also
            // requires exactly four digits and falls back to the create dialog otherwise.
            String savedParentalPin = parentalPrefs.getString("ParentalControlPin", null);
            if (savedParentalPin != null && !savedParentalPin.trim().isEmpty()) {
                actions.add(new GuidedAction.Builder(getContext())
                        .id(ACTION_ID_CHANGE_PIN)
                        .title(coloredText("🔐 ALTERAR PIN", Color.parseColor("#64B5F6")))
                        .description(getString(R.string.action_change_pin_description))
                        .build());
            }
            return;
        }

        if ("cleanup".equals(section)) {
            actions.add(new GuidedAction.Builder(getContext())
                    .id(ACTION_ID_CLEAR_HISTORY)
                    .title(getString(R.string.action_clear_history))
                    .description(getString(R.string.action_clear_history_description))
                    .build());
            actions.add(new GuidedAction.Builder(getContext())
                    .id(ACTION_ID_CLEAR_FAVORITES)
                    .title(getString(R.string.action_clear_favorites))
                    .description(getString(R.string.action_clear_favorites_description))
                    .build());
            actions.add(new GuidedAction.Builder(getContext())
                    .id(ACTION_ID_CLEAR_CONTINUE_WATCHING)
                    .title(getString(R.string.action_clear_continue_watching))
                    .description(getString(R.string.action_clear_continue_watching_description))
                    .build());
            return;
        }

        if ("support".equals(section)) {
            // The three support rows only open dialogs. Client area and official site each show a
            // fixed-URL QR code, and the reseller row starts the server lookup in
            // showResellerSupportDialog.
            actions.add(new GuidedAction.Builder(getContext())
                    .id(ACTION_ID_CLIENT_AREA)
                    .title(coloredText("🌐 ÁREA DO CLIENTE", Color.parseColor("#42A5F5")))
                    .description("Escaneie o QR Code para abrir client-area.example no celular.")
                    .build());
            actions.add(new GuidedAction.Builder(getContext())
                    .id(ACTION_ID_OFFICIAL_SITE)
                    .title(coloredText("✨ SITE OFICIAL PLAYONE+", Color.parseColor("#AB47BC")))
                    .description("Conheça novidades e informações oficiais em official-site.example.")
                    .build());
            actions.add(new GuidedAction.Builder(getContext())
                    .id(ACTION_ID_RESELLER_SUPPORT)
                    .title(coloredText("💬 SUPORTE / REVENDEDOR", Color.parseColor("#66BB6A")))
                    .description("Fale com seu revendedor. Se não houver vínculo, abriremos o suporte PlayOne+.")
                    .build());
            return;
        }

        // Writes the default true when the key is missing, so other readers of LiveTvPrefs see the
        // same value that this row displays. The checkbox check set lets leanback draw the row as
        // a checkbox whose initial state matches the stored flag.
        SharedPreferences livePrefs = requireContext().getSharedPreferences("LiveTvPrefs", Context.MODE_PRIVATE);
        boolean isPreviewEnabled = livePrefs.getBoolean("preview_enabled", true);
        if (!livePrefs.contains("preview_enabled")) {
            livePrefs.edit().putBoolean("preview_enabled", true).apply();
        }
        actions.add(new GuidedAction.Builder(getContext())
                .id(ACTION_ID_TOGGLE_PREVIEW)
                .title(getString(R.string.preview_livetv_title))
                .description(isPreviewEnabled ? getString(R.string.preview_livetv_enabled)
                        : getString(R.string.preview_livetv_disabled))
                .checkSetId(GuidedAction.CHECKBOX_CHECK_SET_ID)
                .checked(isPreviewEnabled)
                .build());
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        // The account guidance is computed from stored login and device data. The other sections
        // use fixed string pairs, with the settings icon and the app name as breadcrumb.
        String section = getSection();
        if ("account".equals(section)) {
            return getUpdatedGuidance();
        }

        String title;
        String description;
        if ("adult".equals(section)) {
            title = getString(R.string.account_hub_adult);
            description = getString(R.string.account_hub_adult_desc);
        } else if ("cleanup".equals(section)) {
            title = getString(R.string.account_hub_cleanup);
            description = getString(R.string.account_hub_cleanup_desc);
        } else if ("support".equals(section)) {
            title = getString(R.string.account_hub_support);
            description = getString(R.string.account_hub_support_desc);
        } else {
            title = getString(R.string.account_hub_preview);
            description = getString(R.string.account_hub_preview_desc);
        }

        return new GuidanceStylist.Guidance(
                title,
                description,
                getString(R.string.app_name),
                ContextCompat.getDrawable(requireContext(), R.drawable.ic_settings_white)
        );
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // Action ids are defined above as small ints, so narrowing the long id to int keeps its
        // value.
        int id = (int) action.getId();

        switch (id) {
            case ACTION_ID_SIGN_OUT:
                signOut();
                break;

            case ACTION_ID_SHOW_QR:
            case ACTION_ID_RESELLER_SUPPORT:
                showResellerSupportDialog();
                break;

            case ACTION_ID_UNLINK_DEVICE:
                unlinkDevice();
                break;

            case ACTION_ID_TOGGLE_PREVIEW:
                SharedPreferences livePrefs = requireContext().getSharedPreferences(
                        "LiveTvPrefs",
                        Context.MODE_PRIVATE
                );
                // The flip reads with the same default (true) that onCreateActions uses, so on a
                // fresh install the first click disables the preview. The action object is updated
                // in place so its checkbox and description agree with the saved value.
                boolean newState = !livePrefs.getBoolean("preview_enabled", true);
                livePrefs.edit().putBoolean("preview_enabled", newState).apply();
                action.setChecked(newState);
                action.setDescription(newState
                        ? getString(R.string.preview_livetv_enabled)
                        : getString(R.string.preview_livetv_disabled));
                Toast.makeText(requireContext(),
                        newState ? getString(R.string.preview_livetv_toast_enabled)
                                : getString(R.string.preview_livetv_toast_disabled),
                        Toast.LENGTH_SHORT).show();
                break;

            case ACTION_ID_ADULT_SETTINGS:
                showParentalControlDialog();
                break;

            case ACTION_ID_CHANGE_EMAIL:
                showChangeEmailDialog();
                break;

            case ACTION_ID_CHANGE_PIN:
                showChangePinDialog();
                break;

            case ACTION_ID_CLEAR_HISTORY:
                confirmClearHistory();
                break;

            case ACTION_ID_CLEAR_FAVORITES:
                confirmClearFavorites();
                break;

            case ACTION_ID_CLEAR_CONTINUE_WATCHING:
                confirmClearContinueWatching();
                break;

            case ACTION_ID_CLIENT_AREA:
                showWebQr(
                        "https://client-area.example/",
                        "Área do Cliente",
                        "Aponte a câmera do celular para acessar sua área do cliente.",
                        Color.rgb(30, 136, 229)
                );
                break;

            case ACTION_ID_OFFICIAL_SITE:
                showWebQr(
                        "https://official-site.example/",
                        "Site oficial PlayOne+",
                        "Aponte a câmera do celular para conhecer o site oficial PlayOne+.",
                        Color.rgb(142, 68, 173)
                );
                break;

            // 1001 is the id given to the "Vincular Email" row in onCreateActions, which appears
            // only while no userEmail is stored.
            case 1001:
                showLinkEmailDialog();
                break;

            // This id and the default case deliberately do nothing when clicked.
            case ACTION_ID_ACCOUNT_CODE:
                break;

            default:
                break;
        }
    }

    /**
     * Quietly does nothing when no user row or user id is stored. Otherwise it asks
     * TvAccountClient for the account data and caches a non-blank activation code. It refreshes
     * the fragment only when the code changed, so a refresh that runs this again with the same
     * code does not start another refresh.
     */
    private void loadActivationCodeFromServer() {
        DatabaseHelper dbHelper = new DatabaseHelper(requireContext());
        User user = dbHelper.getUserData();
        if (user == null || user.getUserId() == null || user.getUserId().trim().isEmpty()) {
            return;
        }

        TvAccountClient.request(requireContext(), user.getUserId(), data -> {
            // The response may arrive after the fragment is detached, and requireContext would
            // then throw, so a detached fragment or a not-ok response ends the callback.
            if (!isAdded() || !data.ok) return;

            String serverCode = data.activationCode == null ? "" : data.activationCode.trim();
            if (serverCode.isEmpty()) return;

            SharedPreferences cache = requireContext().getSharedPreferences("TvAccountCache", Context.MODE_PRIVATE);
            String cachedCode = cache.getString("activation_code", "");
            // Comparing with the cached value first stops an endless loop, because the refresh can
            // request the code again, and only a different code triggers another refresh. For
            // example, a cached "123456" and a server "123456" write nothing and do not refresh.
            if (!serverCode.equals(cachedCode)) {
                cache.edit().putString("activation_code", serverCode).apply();
                // Posting to the main looper keeps the fragment transaction on the main thread.
                // The 80 ms delay leaves time for the fragment to be removed, so isAdded is
                // checked again before refreshing.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    if (isAdded()) refreshFragment();
                }, 80);
            }
        });
    }

    // ===================== FUNÇÕES AUXILIARES DE UI SIMPLES =====================

    private void addAutoValidationWatcher(EditText editText, Runnable onValidCode) {
        // Runs the callback after every text change that leaves exactly six characters. Typing the
        // sixth digit fires it, and so does deleting a seventh character or replacing one of six,
        // so the callback can run more than once per dialog.
        editText.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 6) {
                    onValidCode.run();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    private void animateViewVisibility(View view, boolean isVisible) {
        // Fades over 300 ms. VISIBLE is set at the start of a fade-in so the view is drawn while
        // its alpha rises, and GONE is set only at the end of a fade-out so the view does not
        // vanish before it has faded.
        view.animate()
                .alpha(isVisible ? 1f : 0f)
                .setDuration(300)
                .withStartAction(() -> {
                    if (isVisible) {
                        view.setVisibility(View.VISIBLE);
                    }
                })
                .withEndAction(() -> {
                    if (!isVisible) {
                        view.setVisibility(View.GONE);
                    }
                })
                .start();
    }

    // ===================== UTILITÁRIOS =====================

    private String generateDeviceId(String macAddress) {
        // Returns "" for a null or empty MAC and also when the native generator throws.
        // sendCodeToCurrentEmail and unlinkDevice stop with an error toast when they get "".
        if (macAddress != null && !macAddress.isEmpty()) {
            try {
                return new DeviceIdGenerator().generateDeviceIdNative(macAddress);
            } catch (Exception e) {
                return "";
            }
        }
        return "";
    }

    private CharSequence coloredText(String text, int color) {
        // The span covers the whole string, from 0 to length, so the entire title takes the one
        // color. The EXCLUSIVE_EXCLUSIVE flag does not matter because the text is never edited
        // afterwards.
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new ForegroundColorSpan(color), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    private String getSection() {
        Bundle args = getArguments();
        if (args == null) return "account";
        String section = args.getString("account_section", "account");
        // Whitespace-only is treated as missing, but a non-blank value is returned untrimmed. For
        // example, " adult" would not equal "adult" and would land in the preview section.
        return section == null || section.trim().isEmpty() ? "account" : section;
    }

    private void refreshFragment() {
        FragmentManager fragmentManager = getParentFragmentManager();
        // Two transactions, the detach without its exit transition (which would keep the old
        // view): since fragment 1.3, detach + attach in one transaction leave the view as it was.
        Object exitTransition = getExitTransition();
        setExitTransition(null);
        fragmentManager.beginTransaction().detach(this).commitNow();
        setExitTransition(exitTransition);
        fragmentManager.beginTransaction().attach(this).commitNow();
    }

    private void signOut() {
        // Only the positive button signs out. Cancel just dismisses, so nothing is cleared until
        // the user confirms.
        new AlertDialog.Builder(new ContextThemeWrapper(requireContext(), R.style.AlertDialogCustom))
                .setTitle(getString(R.string.confirm_sign_out_title))
                .setMessage(getString(R.string.confirm_sign_out_message))
                .setPositiveButton(getString(R.string.confirm), (dialog, which) -> performSignOut())
                .setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss())
                .show();
    }

    private void performSignOut() {
        // The Firebase session is ended first, then the local user, status and config rows, then
        // the whole login_status file. This last step also drops email, password, deviceId and
        // userEmail, which other parts of this class read.
        FirebaseAuth.getInstance().signOut();
        DatabaseHelper dbHelper = new DatabaseHelper(requireContext());
        dbHelper.deleteUserData();
        dbHelper.deleteAllActiveStatusData();
        dbHelper.deleteAllAppConfig();

        SharedPreferences sharedPreferences = requireContext().getSharedPreferences("login_status", Context.MODE_PRIVATE);
        sharedPreferences.edit().clear().apply();

        Intent intent = new Intent(requireContext(), LoginChooserActivity.class);
        // NEW_TASK together with CLEAR_TASK starts the chooser as the only activity of a fresh
        // task, so Back cannot return to screens of the signed-out account. finish also closes the
        // host activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        requireActivity().finish();
    }

    /**
     * Removes the cached generated MAC from device_info and the deviceId from login_status.
     * getGeneratedMacAddress will then recompute and save a MAC the next time it is needed.
     */
    private void clearDeviceIdLocally() {
        SharedPreferences deviceInfoPrefs = requireContext().getSharedPreferences("device_info", Context.MODE_PRIVATE);
        deviceInfoPrefs.edit().remove("fake_mac_address").apply();

        SharedPreferences loginStatusPrefs = requireContext().getSharedPreferences("login_status", Context.MODE_PRIVATE);
        loginStatusPrefs.edit().remove("deviceId").apply();
    }

    private void confirmClearHistory() {
        new AlertDialog.Builder(new ContextThemeWrapper(requireContext(), R.style.AlertDialogCustom))
                .setTitle(getString(R.string.confirm_clear_history_title))
                .setMessage(getString(R.string.confirm_clear_history_message))
                .setPositiveButton(getString(R.string.confirm), (dialog, which) -> clearHistory())
                .setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss())
                .show();
    }

    private void clearHistory() {
        // History is stored per active API under "history_" plus AppConfig.getActiveApi(). An
        // active API of LATAM would give the key "history_LATAM". Only the current API's history
        // is removed, and entries for other APIs remain.
        SharedPreferences sharedPreferences = requireContext().getSharedPreferences("history_prefs", Context.MODE_PRIVATE);
        String apiKey = getActiveApiKey("history");
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(apiKey);
        editor.apply();
        Toast.makeText(requireContext(), getString(R.string.history_cleared), Toast.LENGTH_SHORT).show();
    }

    private void confirmClearFavorites() {
        new AlertDialog.Builder(new ContextThemeWrapper(requireContext(), R.style.AlertDialogCustom))
                .setTitle(getString(R.string.confirm_clear_favorites_title))
                .setMessage(getString(R.string.confirm_clear_favorites_message))
                .setPositiveButton(getString(R.string.confirm), (dialog, which) -> clearFavorites())
                .setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss())
                .show();
    }

    private void clearFavorites() {
        // Same per-API key scheme as clearHistory. For example, "favorites_LATAM" is removed, and
        // favorites saved under any other API name stay.
        SharedPreferences sharedPreferences = requireContext().getSharedPreferences("favorites_prefs", Context.MODE_PRIVATE);
        String apiKey = getActiveApiKey("favorites");
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(apiKey);
        editor.apply();
        Toast.makeText(requireContext(), getString(R.string.favorites_cleared), Toast.LENGTH_SHORT).show();
    }

    private void confirmClearContinueWatching() {
        new AlertDialog.Builder(new ContextThemeWrapper(requireContext(), R.style.AlertDialogCustom))
                .setTitle(getString(R.string.confirm_clear_continue_watching_title))
                .setMessage(getString(R.string.confirm_clear_continue_watching_message))
                .setPositiveButton(getString(R.string.confirm), (dialog, which) -> clearContinueWatching())
                .setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss())
                .show();
    }

    private void clearContinueWatching() {
        // Continue-watching data lives in MyFilmesVOD. It has one JSON list per API under
        // "videoList_" plus the upper-cased active API, and per-video keys built from each video's
        // URL.
        SharedPreferences continueWatchingPrefs = requireContext()
                .getSharedPreferences("MyFilmesVOD", Context.MODE_PRIVATE);

        android.content.SharedPreferences appPrefs =
                requireContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);

        // A missing active_api reads as "LATAM". A stored "latam" becomes "videoList_LATAM", so
        // lists saved by other screens are expected under upper-case names.
        String activeApiKey = appPrefs.getString("active_api", "LATAM");
        String videoListKey = "videoList_" + (activeApiKey != null ? activeApiKey.toUpperCase() : "LATAM");

        SharedPreferences.Editor editor = continueWatchingPrefs.edit();

        String videoListJson = continueWatchingPrefs.getString(videoListKey, null);
        // The per-video keys can be found only through the stored list, so they are removed before
        // the list itself. If the JSON fails to parse, the exception is printed and the per-video
        // keys remain, but the list key is still removed below.
        if (videoListJson != null && !videoListJson.isEmpty()) {
            try {
                Gson gson = new Gson();
                Type type = new TypeToken<List<com.lorvevik.playoneplus.model.VideoDetails>>() {}.getType();
                List<com.lorvevik.playoneplus.model.VideoDetails> videos = gson.fromJson(videoListJson, type);

                if (videos != null) {
                    for (com.lorvevik.playoneplus.model.VideoDetails video : videos) {
                        if (video == null) continue;

                        String videoUrl = video.getVideoUrl();
                        if (videoUrl == null || videoUrl.isEmpty()) continue;

                        // Everything from the first '?' on is dropped, so the same video saved
                        // with different query tokens shares one set of keys. For example,
                        // "movie.mp4?t=1" gives the base "movie.mp4" and the position key
                        // "movie.mp4_position".
                        String baseKey = videoUrl.split("\\?")[0];

                        editor.remove(baseKey + "_id");
                        editor.remove(baseKey + "_serieid");
                        editor.remove(baseKey + "_episodeid");
                        editor.remove(baseKey + "_title");
                        editor.remove(baseKey + "_thumbnail_url");
                        editor.remove(baseKey + "_cardimage_url");
                        editor.remove(baseKey + "_description");
                        editor.remove(baseKey + "_category");
                        editor.remove(baseKey + "_videotype");
                        editor.remove(baseKey + "_position");
                        editor.remove(baseKey + "_total_duration");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        editor.remove(videoListKey);
        // The list removal, the refresh flag and the per-video removals are committed together in
        // one apply, so readers never see the flag without the removals.
        editor.putBoolean("should_refresh_continue_watching", true);
        editor.apply();

        Toast.makeText(
                requireContext(),
                getString(R.string.continue_watching_cleared),
                Toast.LENGTH_SHORT
        ).show();
    }

    /**
     * With no stored user id, it goes straight to the general support QR with no code. Otherwise
     * it asks the server for the reseller's contact details and falls back to general support
     * whenever those details are incomplete.
     */
    private void showResellerSupportDialog() {
        DatabaseHelper dbHelper = new DatabaseHelper(requireContext());
        User user = dbHelper.getUserData();
        if (user == null || user.getUserId() == null || user.getUserId().trim().isEmpty()) {
            showGeneralSupportQr("");
            return;
        }

        TvAccountClient.request(requireContext(), user.getUserId(), data -> {
            // Unlike loadActivationCodeFromServer, this does not stop on a not-ok response, so the
            // general fallback still runs and can still include whatever activation code came
            // back.
            if (!isAdded()) return;

            String activationCode = data.activationCode == null ? "" : data.activationCode.trim();
            String resellerName = data.resellerName == null ? "" : data.resellerName.trim();
            // Keeps digits only, so "+12 (34) 5678-90" becomes "1234567890". A number with no
            // digits at all becomes "" and triggers the fallback below.
            String whatsappNumber = data.whatsapp == null ? "" : data.whatsapp.replaceAll("\\D+", "");

            // Reseller support is used only when the response is ok, support is flagged available,
            // the reseller id is positive, and at least one digit of WhatsApp number remains. Any
            // one failure shows general support instead.
            if (!data.ok || !data.supportAvailable || data.resellerId <= 0 || whatsappNumber.isEmpty()) {
                showGeneralSupportQr(activationCode);
                return;
            }

            String message = data.message == null ? "" : data.message.trim();
            if (message.isEmpty()) {
                message = "Olá, preciso de suporte com meu PlayOne+ TV.";
            }

            // The message is built in this order: the server text (or the default greeting), a
            // blank line, the activation code if there is one, then the device model. For example,
            // a greeting plus code 123456 ends with "\n\nCódigo de ativação: 123456\nModelo: "
            // followed by Build.MODEL.
            if (!activationCode.isEmpty()) {
                message = message + "\n\nCódigo de ativação: " + activationCode;
            }
            message = message + "\nModelo: " + Build.MODEL;

            String title = resellerName.isEmpty() ? "Meu revendedor" : resellerName;
            showSupportQr(
                    whatsappNumber,
                    message,
                    title,
                    activationCode,
                    Color.rgb(0, 120, 80),
                    "Aponte a câmera do celular para falar diretamente com seu revendedor."
            );
        });
    }

    private void showGeneralSupportQr(String activationCode) {
        // The support number comes from the AppConfig preferences, reduced to digits. An unset
        // number becomes "", and showSupportQr then shows the "contact unavailable" toast instead
        // of a QR code.
        SharedPreferences appConfig = requireContext().getSharedPreferences("AppConfig", Context.MODE_PRIVATE);
        String whatsappNumber = appConfig.getString("WhatsAppNumber", "").replaceAll("\\D+", "");
        // The account id is the device MAC read as hexadecimal and written in decimal, the same
        // value the account guidance shows as the ID line.
        String accountId = convertMacToDecimal(getEthMacAddress());

        String predefinedMessage = getString(
                R.string.predefined_message,
                Build.MODEL,
                accountId
        );

        String message = predefinedMessage;
        // The activation code is appended only when non-blank, after a single newline, whereas the
        // reseller path adds a blank line before it.
        if (activationCode != null && !activationCode.trim().isEmpty()) {
            message = predefinedMessage + "\nCódigo de ativação: " + activationCode.trim();
        }

        showSupportQr(
                whatsappNumber,
                message,
                "Suporte PlayOne+",
                activationCode,
                Color.rgb(25, 90, 180),
                "Este aparelho não possui revendedor vinculado. Aponte a câmera para falar com o suporte PlayOne+."
        );
    }

    private void showSupportQr(String whatsappNumber, String message, String title, String activationCode, int color, String subtitle) {
        // A blank number ends here with a toast, so both support paths share one place that stops
        // a QR code from being made with an empty chat target.
        if (whatsappNumber == null || whatsappNumber.trim().isEmpty()) {
            showToast(getString(R.string.java_contato_de_suporte_indisponivel), Toast.LENGTH_SHORT);
            return;
        }

        try {
            String cleanNumber = whatsappNumber.replaceAll("\\D+", "");
            // Uri.encode percent-encodes the message so spaces and newlines survive inside the
            // query string. For example, a space becomes %20 and a newline becomes %0A.
            String qrContent = "https://wa.me/" + cleanNumber + "?text=" + Uri.encode(message);

            QRCodeWriter writer = new QRCodeWriter();
            // The matrix and the bitmap are both 280 by 280, so each (x, y) of the bitmap reads
            // exactly one matrix cell. Changing one size without the other would misalign the
            // loop.
            BitMatrix bitMatrix = writer.encode(qrContent, BarcodeFormat.QR_CODE, 280, 280);

            Bitmap bitmap = Bitmap.createBitmap(280, 280, Bitmap.Config.RGB_565);
            for (int x = 0; x < 280; x++) {
                for (int y = 0; y < 280; y++) {
                    // Dark modules are painted in the caller's color and light modules in white.
                    // RGB_565 has no alpha channel, which is enough for opaque pixels.
                    bitmap.setPixel(x, y, bitMatrix.get(x, y) ? color : Color.WHITE);
                }
            }

            View dialogView = getLayoutInflater().inflate(R.layout.dialog_qr_code, null);
            ImageView qrImage = dialogView.findViewById(R.id.qr_code_image);
            TextView titleView = dialogView.findViewById(R.id.dialog_title);
            Button closeButton = dialogView.findViewById(R.id.dialog_close_button);

            qrImage.setImageBitmap(bitmap);

            StringBuilder info = new StringBuilder();
            // The dialog text reads title, then subtitle, then an optional code line. For example,
            // a reseller name and code 123456 give "📱 name\nsubtitle\n\n🔑 Código: 123456".
            info.append("📱 ").append(title).append("\n").append(subtitle);

            if (activationCode != null && !activationCode.trim().isEmpty()) {
                info.append("\n\n🔑 Código: ").append(activationCode.trim());
            }

            titleView.setText(info.toString());

            AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(requireContext(), R.style.Theme_QRCodeDialog))
                    .setView(dialogView)
                    .create();

            // The click listener needs the created dialog, so the dialog is built with create
            // before the listener is attached. Any Throwable from encoding, drawing or inflating
            // is caught below and turned into a toast.
            closeButton.setOnClickListener(v -> dialog.dismiss());
            dialog.show();
        } catch (Throwable e) {
            showToast(getString(R.string.java_nao_foi_possivel_gerar_o_qr_code_de_suporte), Toast.LENGTH_SHORT);
        }
    }

    private void showQRCodeDialog() {
        // Uses only a locally derived activation code and skips the server lookup that
        // showResellerSupportDialog performs.
        showGeneralSupportQr(getLocalActivationCode());
    }

    private void showWebQr(String url, String title, String subtitle, int color) {
        try {
            // Web QR codes are drawn at 300 pixels, not the 280 used for support. The size
            // variable drives both the matrix and the bitmap, so they cannot drift apart here.
            int size = 300;
            QRCodeWriter writer = new QRCodeWriter();
            BitMatrix bitMatrix = writer.encode(url, BarcodeFormat.QR_CODE, size, size);

            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
            for (int x = 0; x < size; x++) {
                for (int y = 0; y < size; y++) {
                    bitmap.setPixel(x, y, bitMatrix.get(x, y) ? color : Color.WHITE);
                }
            }

            View dialogView = getLayoutInflater().inflate(R.layout.dialog_qr_code, null);
            ImageView qrCodeImage = dialogView.findViewById(R.id.qr_code_image);
            TextView dialogTitle = dialogView.findViewById(R.id.dialog_title);
            Button closeButton = dialogView.findViewById(R.id.dialog_close_button);

            qrCodeImage.setImageBitmap(bitmap);
            dialogTitle.setText(getString(R.string.java_text) + title + "\n" + subtitle + "\n\n" + url.replace("https://", ""));

            AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(requireContext(), R.style.Theme_QRCodeDialog))
                    .setView(dialogView)
                    .create();

            closeButton.setOnClickListener(v -> dialog.dismiss());
            dialog.show();
        } catch (Throwable e) {
            showToast(getString(R.string.java_nao_foi_possivel_gerar_o_qr_code), Toast.LENGTH_SHORT);
        }
    }

    private void showToast(String message, int duration) {
        Toast.makeText(requireContext(), message, duration).show();
    }

    /**
     * Reads the string as base-16 and returns its base-10 form. For example, "0000000000FF" gives
     * "255". Input that is not hexadecimal makes it return null, which string concatenation then
     * shows as "null".
     */
    private String convertMacToDecimal(String macAddress) {
        try {
            BigInteger macBigInt = new BigInteger(macAddress, 16);
            return macBigInt.toString();
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private String getEthMacAddress() {
        String[] networkInterfaces;
        // The model tested here reads wlan0 before eth0, and every other model reads eth0 first.
        // The first interface that yields an address wins.
        if (Build.MODEL.equals("X2")) {
            networkInterfaces = new String[]{"wlan0", "eth0"};
        } else {
            networkInterfaces = new String[]{"eth0", "wlan0"};
        }

        for (String iface : networkInterfaces) {
            try {
                // Reads the sysfs address file first. For example, "0a:1b:2c:3d:4e:5f" is
                // upper-cased and has its colons stripped, giving "0A1B2C3D4E5F". A failure to
                // open or read the file is ignored and the NetworkInterface lookup below is tried.
                try (BufferedReader reader = new BufferedReader(new FileReader("/sys/class/net/" + iface + "/address"))) {
                    String mac = reader.readLine().toUpperCase();
                    if (mac != null && !mac.isEmpty()) return mac.replace(":", "");
                }
            } catch (IOException ignored) {}

            try {
                // Second source for the same interface name. Each byte is printed as two
                // upper-case hex digits, and a negative byte such as (byte) 0xAB is printed
                // unsigned as "AB", so a 6-byte address gives 12 characters.
                List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface nif : interfaces) {
                    if (!nif.getName().equalsIgnoreCase(iface)) continue;
                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null) continue;

                    StringBuilder res = new StringBuilder();
                    for (byte b : macBytes) res.append(String.format("%02X", b));
                    if (res.length() > 0) return res.toString();
                }
            } catch (Exception ignored) {}
        }
        // Reached only when neither source gave an address for any candidate interface.
        return getGeneratedMacAddress();
    }

    /**
     * The first result is saved in device_info and returned from then on. clearDeviceIdLocally
     * removes it, after which the next call computes it again.
     */
    private String getGeneratedMacAddress() {
        SharedPreferences prefs = requireContext().getSharedPreferences("device_info", Context.MODE_PRIVATE);
        String saved = prefs.getString("fake_mac_address", null);
        if (saved != null) return saved;

        String base = Build.MODEL +
                Build.MANUFACTURER +
                Build.DEVICE +
                Build.BOARD +
                Build.ID;

        // The value depends only on build fields, so the same device gets the same result each
        // time it is recomputed.
        int hash = Math.abs(base.hashCode());
        String hex = String.format("%09X", hash);
        String prefix = "C0D";
        // "%09X" pads the hash to nine hex digits, and with the three-character prefix that makes
        // exactly 12 before substring. For example, a hash of 0x1A2B3C4D gives "01A2B3C4D", and
        // the result is "C0D01A2B3C4D".
        String finalMac = (prefix + hex).substring(0, 12).toUpperCase();

        prefs.edit().putString("fake_mac_address", finalMac).apply();
        return finalMac;
    }

    /**
     * Takes the code from a user name of 4 to 16 digits, or else from the part before '@' of an
     * email that ends with the fixed domain checked below, if that part is 4 to 16 digits.
     * Otherwise, or on any error, it returns "".
     */
    private String getLocalActivationCode() {
        try {
            DatabaseHelper dbHelper = new DatabaseHelper(requireContext());
            User user = dbHelper.getUserData();
            if (user == null) return "";

            String name = user.getName() == null ? "" : user.getName().trim();
            if (name.matches("\\d{4,16}")) return name;

            String email = user.getEmail() == null ? "" : user.getEmail().trim();
            if (email.endsWith("@playone.com")) {
                String candidate = email.substring(0, email.indexOf('@'));
                if (candidate.matches("\\d{4,16}")) return candidate;
            }
        } catch (Throwable ignored) {}
        return "";
    }

    private String getSerialNumber(Context context) {
        // From API 29 (Q) on, this returns the ANDROID_ID from secure settings instead of
        // Build.SERIAL, so the "serial" shown on newer devices is that id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } else {
            return Build.SERIAL;
        }
    }

    private Drawable getDeviceImage(String model) {
        // The checks are substring matches tested in order, and the first match picks the picture,
        // so a model string containing several keys gets the earliest one. An unmatched model gets
        // the app icon.
        if (model.contains("Mibo IA")) {
            return ContextCompat.getDrawable(requireContext(), R.drawable.miboia);
        } else if (model.contains("RO01") || model.contains("RO02") || model.contains("RO03")) {
            return ContextCompat.getDrawable(requireContext(), R.drawable.redone);
        } else if (model.contains("PRO03")) {
            return ContextCompat.getDrawable(requireContext(), R.drawable.redpro);
        } else if (model.contains("X2")) {
            return ContextCompat.getDrawable(requireContext(), R.drawable.mibox2);
        } else if (model.contains("Zeta Plus 01")) {
            return ContextCompat.getDrawable(requireContext(), R.drawable.zetaplus);
        } else if (model.contains("PlayOne")) {
            return ContextCompat.getDrawable(requireContext(), R.drawable.playonebox);
        } else if (model.contains("Flex Tv")) {
            return ContextCompat.getDrawable(requireContext(), R.drawable.flex);
        } else {
            return ContextCompat.getDrawable(requireContext(), R.drawable.app_icon_your_company);
        }
    }

    private String getActiveApiKey(String prefix) {
        // Builds the per-API preference key. For example, the prefix "history" with an active API
        // of LATAM gives "history_LATAM".
        return prefix + "_" + AppConfig.getActiveApi();
    }

    /**
     * Builds the account guidance. The title is the user name or the app name, the breadcrumb is
     * the email, and the icon is picked by model. The text lists package, expiry and days left,
     * activation code, version, model, MAC and serial, with model-based overrides for package and
     * expiry.
     */
    private GuidanceStylist.Guidance getUpdatedGuidance() {
        SharedPreferences prefs = requireContext().getSharedPreferences("login_status", Context.MODE_PRIVATE);

        String packageTitle = prefs.getString("packageTitle", "N/A");
        String expireDateRaw = prefs.getString("expireDate", "N/A");
        String userEmail = prefs.getString("userEmail", "");

        String appVersion = getString(R.string.app_version) + " 2.1.1.2026.10";
        String macAddress = getString(R.string.mac_address_profile) + " " + getEthMacAddress();
        String serialNumber = getString(R.string.serial) + " " + getSerialNumber(requireContext());
        String accountId = getString(R.string.id_profile) + " " + convertMacToDecimal(getEthMacAddress());

        String model = android.os.Build.MODEL;

        // A model containing any of these substrings has its package title replaced by the "full
        // package" string, whatever is stored in login_status.
        List<String> hiddenZetaModels = Arrays.asList(
                "Zeta Plus 01",
                "Zeta Plus 02",
                "PlayOne",
                "Mibo IA",
                "Mib TV",
                "Flex Tv"
        );

        boolean isZetaFull = false;
        for (String allowedModel : hiddenZetaModels) {
            if (model.contains(allowedModel)) {
                isZetaFull = true;
                break;
            }
        }
        // The model-based date substitutions below apply only when the display policy hides the
        // expiry. When the expiry is shown, the stored date is displayed as it is.
        boolean hideExpiry = !ActivationDisplayPolicy.shouldShowExpiry(requireContext());
        boolean miboiaHideDate = hideExpiry && (model.contains("Mibo IA_dis") || model.contains("PlayOnedisa"));
        boolean flexRO03HideDate = hideExpiry && (model.contains("Flex Tv") || model.contains("RO03") || model.contains("X2"));

        String displayExpireDate = expireDateRaw;

        if (miboiaHideDate) {
            displayExpireDate = getString(R.string.lifetime);
        } else if (flexRO03HideDate) {
            displayExpireDate = getString(R.string.indeterminate);
        }

        // Showing lifetime or indeterminate also forces the full-package title, so these models
        // never pair a hidden date with a limited package name.
        if (displayExpireDate.equals(getString(R.string.lifetime)) ||
                displayExpireDate.equals(getString(R.string.indeterminate))) {
            isZetaFull = true;
        }

        if (isZetaFull) {
            packageTitle = getString(R.string.full_package);
        }

        // -1 means "unknown", and the days-left suffix is printed only when daysLeft is 0 or more.
        int daysLeft = -1;

        if (!displayExpireDate.equals(getString(R.string.lifetime)) &&
                !displayExpireDate.equals(getString(R.string.indeterminate)) &&
                !hideExpiry) {
            try {
                // The stored date must match dd-MM-yyyy HH:mm:ss. If parsing fails, the raw string
                // is shown unchanged and daysLeft stays -1.
                SimpleDateFormat inputFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                Date today = new Date();
                Date expireDate = inputFormat.parse(displayExpireDate);
                SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy");
                displayExpireDate = outputFormat.format(expireDate);

                Calendar todayCal = Calendar.getInstance();
                todayCal.setTime(today);
                // Both ends are cut to midnight so the result counts calendar days. For example,
                // now at 23:00 and an expiry at 01:00 tomorrow give 1 day, where the raw two-hour
                // difference would give 0.
                todayCal.set(Calendar.HOUR_OF_DAY, 0);
                todayCal.set(Calendar.MINUTE, 0);
                todayCal.set(Calendar.SECOND, 0);
                todayCal.set(Calendar.MILLISECOND, 0);

                Calendar expireCal = Calendar.getInstance();
                expireCal.setTime(expireDate);
                expireCal.set(Calendar.HOUR_OF_DAY, 0);
                expireCal.set(Calendar.MINUTE, 0);
                expireCal.set(Calendar.SECOND, 0);
                expireCal.set(Calendar.MILLISECOND, 0);

                long diffMs = expireCal.getTimeInMillis() - todayCal.getTimeInMillis();
                // Integer division by 86,400,000 ms truncates. An expiry in the past gives a
                // negative value, which hides the suffix.
                daysLeft = (int) (diffMs / (1000L * 60L * 60L * 24L));
            } catch (Exception ignored) {
            }
        }

        android.graphics.drawable.Drawable deviceImage = getDeviceImage(model);

        String resellerCode = getLocalActivationCode();
        // A code derived locally from the user name or email wins. Only when none is found is the
        // server code cached by loadActivationCodeFromServer used, and with neither, the line
        // reads as device activation.
        if (resellerCode.isEmpty()) {
            SharedPreferences cache = requireContext().getSharedPreferences("TvAccountCache", Context.MODE_PRIVATE);
            resellerCode = cache.getString("activation_code", "");
        }

        StringBuilder detailsBuilder = new StringBuilder();
        detailsBuilder.append("📦  ").append(getString(R.string.package_profile)).append(": ").append(packageTitle).append("\n\n");

        if (!hideExpiry) {
            detailsBuilder.append("📅  ").append(getString(R.string.valid_until)).append(": ").append(displayExpireDate);
            // An expiry later today gives 0 and still shows "0 dias restantes". Only a past date
            // (negative) or an unparsed date (-1) shows the date alone.
            if (daysLeft >= 0) {
                detailsBuilder.append("  •  ").append(String.valueOf(daysLeft)).append(" dias restantes");
            }
            detailsBuilder.append("\n\n");
        }

        if (!resellerCode.isEmpty()) {
            detailsBuilder.append("🔑  Código de ativação: ").append(resellerCode).append("\n\n");
        } else {
            detailsBuilder.append("🔵  Ativação: Dispositivo\n\n");
        }

        detailsBuilder.append("📱  ").append(appVersion).append("\n\n");
        detailsBuilder.append("📺  Modelo: ").append(model).append("\n\n");
        detailsBuilder.append("🔗  ").append(macAddress).append("\n\n");
        detailsBuilder.append("#\ufe0f\u20e3  ").append(serialNumber);

        DatabaseHelper dbHelper = new DatabaseHelper(requireContext());
        String appName = getString(R.string.app_name);
        User user = dbHelper.getUserData();
        // A stored user name replaces the app name as the guidance title. A user with a null name
        // keeps the app name.
        if (user != null && user.getName() != null) {
            appName = user.getName();
        }

        return new GuidanceStylist.Guidance(
                appName,
                detailsBuilder.toString(),
                userEmail,
                deviceImage
        );
    }

    private void showParentalControlDialog() {
        // Opens a switch dialog, then immediately hands off to a PIN dialog. Nothing is saved
        // until a PIN handler accepts a PIN.
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_parental_control, null);
        Switch parentalSwitch = dialogView.findViewById(R.id.switch_enable_parental_control);

        SharedPreferences parentalPrefs = requireContext().getSharedPreferences("ParentalControlPrefs", Context.MODE_PRIVATE);
        // Checked means unlocked, the inverse of the stored ParentalControlEnabled flag.
        parentalSwitch.setChecked(!parentalPrefs.getBoolean("ParentalControlEnabled", true));

        AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(requireContext(), R.style.AlertDialogCustom))
                .setTitle(getString(R.string.parental_control_settings))
                .setView(dialogView)
                .create();

        // Any flip of the switch closes this dialog. With no stored PIN, the create dialog opens,
        // and a new PIN also unlocks. Otherwise the PIN dialog receives the switch's new state as
        // the desired unlocked state.
        parentalSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            String savedPin = parentalPrefs.getString("ParentalControlPin", null);
            dialog.dismiss();
            if (savedPin == null) {
                showCreatePinDialog(null, parentalPrefs);
            } else {
                showEnterPinDialog(null, parentalPrefs, isChecked);
            }
        });

        dialog.show();
    }

    private void showChangePinDialog() {
        SharedPreferences parentalPrefs = requireContext().getSharedPreferences("ParentalControlPrefs", Context.MODE_PRIVATE);
        String savedPin = parentalPrefs.getString("ParentalControlPin", "");

        // A stored PIN must be exactly four digits to be changed. A missing or malformed one sends
        // the user to the create dialog instead.
        if (savedPin == null || !savedPin.matches("\\d{4}")) {
            showCreatePinDialog(null, parentalPrefs);
            return;
        }

        // The boolean returned by handleChangePin is handed back to ModernPinDialog's callback, so
        // a false result marks the attempt as rejected.
        ModernPinDialog.showChange(
                requireActivity(),
                "Alterar PIN",
                "PIN atual ou de recuperação",
                "Novo PIN",
                (oldPin, newPin) -> handleChangePin(parentalPrefs, oldPin, newPin)
        );
    }

    private boolean handleChangePin(SharedPreferences parentalPrefs, String oldPin, String newPin) {
        String savedPin = parentalPrefs.getString("ParentalControlPin", "");
        String recoveryPin = "2025";

        // The old PIN must equal the stored PIN or the fixed recovery PIN held in the method. The
        // new PIN must be four digits. Either failure returns false and stores nothing.
        if (!oldPin.equals(savedPin) && !recoveryPin.equals(oldPin)) {
            return false;
        }
        if (!newPin.matches("\\d{4}")) {
            return false;
        }

        // Changing the PIN clears isAdultsCategoryAccessed but leaves the lock flag as it was.
        parentalPrefs.edit()
                .putString("ParentalControlPin", newPin)
                .putBoolean("isAdultsCategoryAccessed", false)
                .apply();

        Toast.makeText(requireContext(), R.string.pin_changed_successfully, Toast.LENGTH_SHORT).show();
        updateAdultStatusActions();
        return true;
    }

    private void showCreatePinDialog(AlertDialog parentDialog, SharedPreferences parentalPrefs) {
        ModernPinDialog.showSingle(
                requireActivity(),
                "Criar PIN",
                "Escolha quatro números para proteger o acesso.",
                "Salvar",
                pin -> handleCreatePin(parentalPrefs, parentDialog, pin)
        );
    }

    private boolean handleCreatePin(SharedPreferences parentalPrefs, AlertDialog parentDialog, String pin) {
        if (!pin.matches("\\d{4}")) {
            return false;
        }

        // Saving a first PIN also marks content as unlocked (enabled false). That is why the
        // parental switch skips the enter-PIN step when no PIN exists.
        parentalPrefs.edit()
                .putString("ParentalControlPin", pin)
                .putBoolean("ParentalControlEnabled", false)
                .apply();

        // Every caller in this class passes null, so no parent dialog is dismissed here; the
        // switch dialog was already closed by its listener.
        if (parentDialog != null) {
            parentDialog.dismiss();
        }

        Toast.makeText(requireContext(), R.string.pin_set_successfully, Toast.LENGTH_SHORT).show();
        updateAdultStatusActions();
        return true;
    }

    private void showEnterPinDialog(AlertDialog parentDialog, SharedPreferences parentalPrefs, boolean adultUnlocked) {
        ModernPinDialog.showSingle(
                requireActivity(),
                "Conteúdo adulto",
                "Digite seu PIN de quatro números.",
                "Confirmar",
                pin -> handleEnterPin(parentalPrefs, adultUnlocked, parentDialog, pin)
        );
    }

    private boolean handleEnterPin(SharedPreferences parentalPrefs, boolean adultUnlocked, AlertDialog parentDialog, String pin) {
        String savedPin = parentalPrefs.getString("ParentalControlPin", "");
        // The entered PIN must equal the stored PIN exactly; the recovery PIN is not accepted
        // here. A missing PIN reads as "", which a four-digit entry cannot match.
        if (!pin.equals(savedPin)) {
            return false;
        }

        // Stores the inverse of the requested state. For example, turning the switch on gives
        // isChecked true, which stores enabled false, so content is unlocked and the "disabled"
        // toast is shown.
        parentalPrefs.edit().putBoolean("ParentalControlEnabled", !adultUnlocked).apply();

        if (parentDialog != null) {
            parentDialog.dismiss();
        }

        Toast.makeText(
                requireContext(),
                !adultUnlocked ? R.string.parental_control_enabled : R.string.parental_control_disabled,
                Toast.LENGTH_SHORT
        ).show();

        updateAdultStatusActions();
        return true;
    }

    private void updateAdultStatusActions() {
        // Acts only while the fragment is attached and showing the adult section, where the rows
        // at positions 0 and 1 are the status and toggle rows. notifyActionChanged failures are
        // ignored so a missing list view cannot break a saved PIN change.
        if (!isAdded() || !"adult".equals(getSection())) return;

        SharedPreferences parentalPrefs = requireContext().getSharedPreferences("ParentalControlPrefs", Context.MODE_PRIVATE);
        boolean parentalPinEnabled = parentalPrefs.getBoolean("ParentalControlEnabled", true);
        boolean adultUnlocked = !parentalPinEnabled;

        if (adultStatusAction != null) {
            adultStatusAction.setTitle(coloredText(adultUnlocked ? "● ATIVADO" : "● DESATIVADO",
                    Color.parseColor(adultUnlocked ? "#32D074" : "#FF5252")));
            adultStatusAction.setDescription(adultUnlocked
                    ? "Conteúdo adulto liberado neste aparelho."
                    : "Conteúdo adulto bloqueado neste aparelho.");
            try {
                notifyActionChanged(0);
            } catch (Throwable ignored) {}
        }

        if (adultToggleAction != null) {
            adultToggleAction.setTitle(coloredText(adultUnlocked ? "🔴 DESATIVAR CONTEÚDO ADULTO" : "🟢 ATIVAR CONTEÚDO ADULTO",
                    Color.parseColor(adultUnlocked ? "#FF6B6B" : "#4ADE80")));
            adultToggleAction.setDescription(adultUnlocked
                    ? "Proteja novamente o conteúdo adulto usando seu PIN."
                    : "Libere o conteúdo adulto usando seu PIN de segurança.");
            try {
                notifyActionChanged(1);
            } catch (Throwable ignored) {}
        }
    }

    /**
     * The change-email dialog moves through its three input fields in order. The Next button
     * reveals whichever field is still GONE, and typing six characters into a code field moves the
     * flow forward automatically.
     */
    private void showChangeEmailDialog() {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_change_email, null);
        TextView tvCurrentEmail = dialogView.findViewById(R.id.tv_current_email);
        EditText etVerificationCode = dialogView.findViewById(R.id.et_verification_code);
        EditText etNewEmail = dialogView.findViewById(R.id.et_new_email);
        EditText etNewEmailCode = dialogView.findViewById(R.id.et_new_email_code);

        // Fills in the current email asynchronously. On failure the text view keeps its layout
        // value and a toast is shown.
        getCurrentEmail(tvCurrentEmail);

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(requireContext(), R.style.AlertDialogCustom));
        builder.setView(dialogView)
                .setPositiveButton(getString(R.string.dialog_next), null)
                .setNegativeButton(getString(R.string.dialog_cancel), (dialog, which) -> dialog.dismiss());

        AlertDialog dialog = builder.create();

        // Six characters in the first code field validate it and reveal the new-email field. Six
        // characters in the last field confirm the change without pressing Next.
        addAutoValidationWatcher(etVerificationCode, () -> handleChangeEmailCode(etVerificationCode, etNewEmail));
        addAutoValidationWatcher(etNewEmailCode, () -> handleNewEmailCode(etNewEmailCode, dialog));

        // The positive button is created with a null listener and replaced only after show,
        // because getButton returns null before that. The replacement also keeps the dialog open
        // between steps, where the default behavior would dismiss it.
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v ->
                handleChangeEmailButton(etVerificationCode, etNewEmail, etNewEmailCode, dialog, v));
    }

    private void handleChangeEmailCode(EditText etVerificationCode, EditText etNewEmail) {
        String code = etVerificationCode.getText().toString();
        if (code.length() == 6) {
            // The new-email field is revealed before the server answers.
            // validateCodeForCurrentEmail hides it again if the code is rejected or the call
            // fails.
            validateCodeForCurrentEmail(code, etNewEmail);
            animateViewVisibility(etNewEmail, true);
            etNewEmail.requestFocus();
        }
    }

    private void handleNewEmailCode(EditText etNewEmailCode, AlertDialog dialog) {
        String code = etNewEmailCode.getText().toString();
        if (code.length() == 6) {
            confirmNewEmail(code, dialog);
        }
    }

    private void handleChangeEmailButton(EditText etVerificationCode,
                                         EditText etNewEmail,
                                         EditText etNewEmailCode,
                                         AlertDialog dialog,
                                         View v) {
        // Each press handles the first field still GONE. The first press sends the code, the
        // second validates it, the third sends a code to the new address, and later presses
        // confirm. Fields that are already shown are skipped.
        if (etVerificationCode.getVisibility() == View.GONE) {
            sendCodeToCurrentEmail();
            animateViewVisibility(etVerificationCode, true);
            etVerificationCode.requestFocus();
        } else if (etNewEmail.getVisibility() == View.GONE) {
            String code = etVerificationCode.getText().toString();
            // Unlike the automatic path, the button accepts a code of any non-empty length and
            // leaves the length check to the server.
            if (!code.isEmpty()) {
                validateCodeForCurrentEmail(code, etNewEmail);
                animateViewVisibility(etNewEmail, true);
                etNewEmail.requestFocus();
            } else {
                showToast(getString(R.string.current_email_code_prompt), Toast.LENGTH_SHORT);
            }
        } else if (etNewEmailCode.getVisibility() == View.GONE) {
            String newEmail = etNewEmail.getText().toString();
            if (!newEmail.isEmpty()) {
                sendCodeToNewEmail(newEmail);
                animateViewVisibility(etNewEmailCode, true);
                etNewEmailCode.requestFocus();
            } else {
                showToast(getString(R.string.new_email_prompt), Toast.LENGTH_SHORT);
            }
        } else {
            String code = etNewEmailCode.getText().toString();
            if (!code.isEmpty()) {
                confirmNewEmail(code, dialog);
            } else {
                showToast(getString(R.string.new_email_code_prompt), Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Called after a confirmed change. It reads back the email the server now holds, saves it as
     * userEmail, then refreshes so the guidance and email row show the new address.
     */
    private void fetchUpdatedEmail(String userId, String deviceId) {
        ApiService apiService = RetrofitClient.getRetrofitInstance().create(ApiService.class);

        apiService.getCurrentEmail(AppConfig.API_KEY, userId, deviceId).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (!isAdded()) return;
                if (response.isSuccessful() && response.body() != null && response.body().isStatus()) {
                    String updatedEmail = response.body().getUserEmail();

                    SharedPreferences sharedPreferences = requireContext().getSharedPreferences("login_status", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("userEmail", updatedEmail);
                    editor.apply();

                    refreshFragment();
                    showToast(getString(R.string.email_updated_successfully), Toast.LENGTH_SHORT);
                } else {
                    showToast(getString(R.string.error_fetch_email), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                if (!isAdded()) return;
                showToast(getString(R.string.communication_error, t.getMessage()), Toast.LENGTH_SHORT);
            }
        });
    }

    private void getCurrentEmail(TextView tvCurrentEmail) {
        // The server identifies the account by user id together with a device id derived from the
        // MAC. The same triple (API key, user id, device id) is sent by every email call in this
        // class.
        String userId = PreferenceUtils.getUserId(requireContext());
        String macAddress = getEthMacAddress();
        String deviceId = generateDeviceId(macAddress);

        ApiService apiService = RetrofitClient.getRetrofitInstance().create(ApiService.class);

        apiService.getCurrentEmail(AppConfig.API_KEY, userId, deviceId).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (!isAdded()) return;
                if (response.isSuccessful() && response.body() != null && response.body().isStatus()) {
                    tvCurrentEmail.setText(response.body().getUserEmail());
                } else {
                    showToast(getString(R.string.error_fetch_email), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                if (!isAdded()) return;
                showToast(getString(R.string.communication_error, t.getMessage()), Toast.LENGTH_SHORT);
            }
        });
    }

    private void sendCodeToCurrentEmail() {
        String userId = PreferenceUtils.getUserId(requireContext());
        String macAddress = getEthMacAddress();
        String deviceId = generateDeviceId(macAddress);

        // The user id and device id are checked before any request is made. Either one being empty
        // shows a toast and sends nothing.
        if (userId == null || userId.isEmpty()) {
            showToast(getString(R.string.error_user_id_missing), Toast.LENGTH_SHORT);
            return;
        }

        if (deviceId == null || deviceId.isEmpty()) {
            showToast(getString(R.string.error_device_id_missing), Toast.LENGTH_SHORT);
            return;
        }

        ApiService apiService = RetrofitClient.getRetrofitInstance().create(ApiService.class);

        apiService.sendCodeToCurrentEmail(AppConfig.API_KEY, userId, deviceId).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (!isAdded()) return;
                if (response.isSuccessful() && response.body() != null && response.body().isStatus()) {
                    showToast(getString(R.string.code_sent_to_current_email), Toast.LENGTH_SHORT);
                } else {
                    showToast(getString(R.string.error_sending_code), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                if (!isAdded()) return;
                showToast(getString(R.string.communication_error, t.getMessage()), Toast.LENGTH_SHORT);
            }
        });
    }

    private void validateCodeForCurrentEmail(String code, EditText etNewEmail) {
        // Accepts any non-empty code. Success re-shows and focuses the new-email field, and a
        // rejection, an HTTP error or a network failure hides it again, so the next press of Next
        // validates once more.
        if (code != null && !code.isEmpty()) {
            String userId = PreferenceUtils.getUserId(requireContext());
            String macAddress = getEthMacAddress();
            String deviceId = generateDeviceId(macAddress);

            ApiService apiService = RetrofitClient.getRetrofitInstance().create(ApiService.class);

            apiService.validateCurrentEmailCode(AppConfig.API_KEY, userId, deviceId, code).enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    if (!isAdded()) return;
                    if (response.isSuccessful()) {
                        ApiResponse apiResponse = response.body();
                        if (apiResponse != null && apiResponse.isStatus()) {
                            showToast(getString(R.string.code_validated), Toast.LENGTH_SHORT);
                            animateViewVisibility(etNewEmail, true);
                            etNewEmail.requestFocus();
                        } else {
                            // A server rejection shows the server's own message, and only a
                            // missing body falls back to the generic invalid-response text.
                            String errorMsg = apiResponse != null ? apiResponse.getMessage() : getString(R.string.error_invalid_api_response);
                            showToast(errorMsg, Toast.LENGTH_SHORT);
                            etNewEmail.setVisibility(View.GONE);
                        }
                    } else {
                        showToast(getString(R.string.error_invalid_api_response), Toast.LENGTH_SHORT);
                        etNewEmail.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                    if (!isAdded()) return;
                    showToast(getString(R.string.communication_error, t.getMessage()), Toast.LENGTH_SHORT);
                    etNewEmail.setVisibility(View.GONE);
                }
            });
        } else {
            showToast(getString(R.string.please_enter_verification_code), Toast.LENGTH_SHORT);
        }
    }

    private void sendCodeToNewEmail(String newEmail) {
        // The empty check is repeated here, but the caller already blocks empty input. Any text is
        // sent without checking its format.
        if (newEmail.isEmpty()) {
            showToast(getString(R.string.please_enter_new_email), Toast.LENGTH_SHORT);
            return;
        }

        String userId = PreferenceUtils.getUserId(requireContext());
        String macAddress = getEthMacAddress();
        String deviceId = generateDeviceId(macAddress);

        ApiService apiService = RetrofitClient.getRetrofitInstance().create(ApiService.class);

        apiService.sendCodeToNewEmail(AppConfig.API_KEY, userId, deviceId, newEmail).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (!isAdded()) return;
                if (response.isSuccessful() && response.body() != null && response.body().isStatus()) {
                    showToast(getString(R.string.code_sent_to_new_email), Toast.LENGTH_SHORT);
                } else {
                    showToast(getString(R.string.error_sending_code_new_email), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                if (!isAdded()) return;
                showToast(getString(R.string.communication_error, t.getMessage()), Toast.LENGTH_SHORT);
            }
        });
    }

    private void confirmNewEmail(String code, AlertDialog dialog) {
        // An empty code stops here. On success the dialog closes and fetchUpdatedEmail runs, so
        // userEmail is replaced by whatever the server reports rather than by the typed address.
        if (code.isEmpty()) {
            showToast(getString(R.string.please_enter_verification_code), Toast.LENGTH_SHORT);
            return;
        }

        String userId = PreferenceUtils.getUserId(requireContext());
        String macAddress = getEthMacAddress();
        String deviceId = generateDeviceId(macAddress);

        ApiService apiService = RetrofitClient.getRetrofitInstance().create(ApiService.class);

        apiService.confirmNewEmail(AppConfig.API_KEY, userId, deviceId, code).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (!isAdded()) return;
                if (response.isSuccessful() && response.body() != null && response.body().isStatus()) {
                    showToast(getString(R.string.email_updated_success), Toast.LENGTH_SHORT);
                    fetchUpdatedEmail(userId, deviceId);
                    dialog.dismiss();
                } else {
                    showToast(getString(R.string.error_updating_email), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                if (!isAdded()) return;
                showToast(getString(R.string.communication_error, t.getMessage()), Toast.LENGTH_SHORT);
            }
        });
    }

    private void showLinkEmailDialog() {
        // The link-email dialog has its own Send button for the code and a Confirm button that
        // needs a six-character code. Confirming saves the typed address locally.
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_link_email, null);

        EditText etNewEmail = dialogView.findViewById(R.id.et_new_email);
        EditText etVerificationCode = dialogView.findViewById(R.id.et_verification_code);
        Button btnSendCode = dialogView.findViewById(R.id.btn_send_code);

        AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(requireContext(), R.style.AlertDialogCustom))
                .setTitle(getString(R.string.java_vincular_email))
                .setView(dialogView)
                .setNegativeButton(getString(R.string.dialog_cancel), (d, which) -> d.dismiss())
                .setPositiveButton(getString(R.string.confirm), null)
                .create();

        btnSendCode.setOnClickListener(v -> handleLinkEmailSend(etNewEmail, v));

        // The Confirm listener is attached in the show listener, because the button exists only
        // after the dialog is shown and replacing its listener keeps the dialog open on errors.
        dialog.setOnShowListener(dialogInterface -> {
            Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(v ->
                    handleLinkEmailConfirm(etVerificationCode, etNewEmail, dialog, v));
        });

        dialog.show();
    }

    private void handleLinkEmailSend(EditText etNewEmail, View v) {
        String newEmail = etNewEmail.getText().toString();
        // Only emptiness is checked; any non-empty text is passed to the server as the address to
        // verify.
        if (!newEmail.isEmpty()) {
            sendCodeToLinkEmail(newEmail);
        } else {
            showToast(getString(R.string.java_digite_um_email_valido), Toast.LENGTH_SHORT);
        }
    }

    private void handleLinkEmailConfirm(EditText etVerificationCode,
                                        EditText etNewEmail,
                                        AlertDialog dialog,
                                        View v) {
        String code = etVerificationCode.getText().toString();
        // Exactly six characters are required before the server is asked; other lengths show the
        // invalid-code toast.
        if (code.length() == 6) {
            String newEmail = etNewEmail.getText().toString();
            confirmNewEmailLink(newEmail, code, dialog);
        } else {
            showToast(getString(R.string.java_codigo_de_verificacao_invalido), Toast.LENGTH_SHORT);
        }
    }

    private void sendCodeToLinkEmail(String newEmail) {
        String userId = PreferenceUtils.getUserId(requireContext());
        String macAddress = getEthMacAddress();
        String deviceId = generateDeviceId(macAddress);

        ApiService apiService = RetrofitClient.getRetrofitInstance().create(ApiService.class);

        // Reuses the new-email code endpoint of the change flow, so linking and changing share the
        // same server verification step.
        apiService.sendCodeToNewEmail(AppConfig.API_KEY, userId, deviceId, newEmail)
                .enqueue(new Callback<ApiResponse>() {
                    @Override
                    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                        if (!isAdded()) return;
                        if (response.isSuccessful() && response.body() != null && response.body().isStatus()) {
                            showToast(getString(R.string.java_codigo_enviado_para) + newEmail, Toast.LENGTH_SHORT);
                        } else {
                            showToast(getString(R.string.java_falha_ao_enviar_o_codigo), Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse> call, Throwable t) {
                        if (!isAdded()) return;
                        showToast(getString(R.string.java_erro) + t.getMessage(), Toast.LENGTH_SHORT);
                    }
                });
    }

    private void confirmNewEmailLink(String newEmail, String code, AlertDialog dialog) {
        String userId = PreferenceUtils.getUserId(requireContext());
        String macAddress = getEthMacAddress();
        String deviceId = generateDeviceId(macAddress);

        ApiService apiService = RetrofitClient.getRetrofitInstance().create(ApiService.class);

        apiService.confirmNewEmail(AppConfig.API_KEY, userId, deviceId, code)
                .enqueue(new Callback<ApiResponse>() {
                    @Override
                    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                        if (!isAdded()) return;
                        // On success the typed address is written straight into login_status
                        // without reading it back from the server, then the dialog closes and the
                        // fragment refreshes so the account rows switch to change email.
                        if (response.isSuccessful() && response.body() != null && response.body().isStatus()) {
                            SharedPreferences prefs = requireContext().getSharedPreferences("login_status", Context.MODE_PRIVATE);
                            prefs.edit().putString("userEmail", newEmail).apply();
                            showToast(getString(R.string.java_email_vinculado_com_sucesso), Toast.LENGTH_SHORT);
                            dialog.dismiss();
                            refreshFragment();
                        } else {
                            showToast(getString(R.string.java_falha_ao_confirmar_email), Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse> call, Throwable t) {
                        if (!isAdded()) return;
                        showToast(getString(R.string.java_erro) + t.getMessage(), Toast.LENGTH_SHORT);
                    }
                });
    }

    private void unlinkDevice() {
        // initializeConfig runs before getApiKeyValue so that the key is read after the
        // configuration is loaded.
        AppConfig.initializeConfig(requireContext());

        String macAddress = getEthMacAddress();
        String deviceId = generateDeviceId(macAddress);
        String apiKey = AppConfig.getApiKeyValue();

        SharedPreferences sharedPreferences = requireActivity().getSharedPreferences("login_status", Context.MODE_PRIVATE);
        // The credentials come from login_status, which performSignOut clears. A device that has
        // already signed out, or that never stored them, fails the check below.
        String email = sharedPreferences.getString("email", "");
        String password = sharedPreferences.getString("password", "");

        DebugLog.d(TAG, "🔓 unlinkDevice chamado");
        DebugLog.d(TAG, "Email: " + email);
        DebugLog.d(TAG, "Password: [redacted]");
        DebugLog.d(TAG, "DeviceID: " + deviceId);
        DebugLog.d(TAG, "MAC Address: " + macAddress);
        DebugLog.d(TAG, "API Key: [redacted]");

        // Any of email, password or device id being empty stops the unlink with the generic error
        // toast before any request is made.
        if (email.isEmpty() || password.isEmpty() || deviceId.isEmpty()) {
            showToast(getString(R.string.java_erro_ao_desvincular_dispositivo), Toast.LENGTH_LONG);
            DebugLog.e(TAG, "❌ Dados incompletos para desvincular");
            return;
        }

        ApiService apiService = RetrofitClient.getRetrofitInstance().create(ApiService.class);

        apiService.unlinkDevice(apiKey, email, password, deviceId, macAddress).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (!isAdded()) return;
                DebugLog.d(TAG, "🔁 Resposta recebida do servidor: " + response.code());
                if (response.isSuccessful() && response.body() != null) {
                    DebugLog.d(TAG, "🟢 Status: " + response.body().isStatus());
                    DebugLog.d(TAG, "📝 Mensagem: " + response.body().getMessage());
                    // Only a true status unlinks locally. The generated MAC and deviceId are
                    // removed first, then performSignOut wipes the login state and restarts at the
                    // login chooser.
                    if (response.body().isStatus()) {
                        clearDeviceIdLocally();
                        performSignOut();
                    } else {
                        // A false status appends the server's message to the error text. An HTTP
                        // error or an empty body shows the generic error, and a network failure
                        // shows its exception message.
                        showToast(getString(R.string.java_erro_ao_desvincular_dispositivo_2) +
                                response.body().getMessage(), Toast.LENGTH_LONG);
                    }
                } else {
                    DebugLog.e(TAG, "❌ Falha na resposta. Código: " + response.code());
                    showToast(getString(R.string.java_erro_ao_desvincular_dispositivo), Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                if (!isAdded()) return;
                showToast(getString(R.string.java_erro_de_comunicacao) + t.getMessage(), Toast.LENGTH_LONG);
            }
        });
    }

    // ============================================================
    // DIÁLOGO "INFORMAÇÕES REAIS DA ASSINATURA"
    // ============================================================

    public void showRealInfoDialog() {

        // Shows the stored package and expiry as they are, without the model-based substitutions
        // and full-package override that getUpdatedGuidance applies. Only the display policy
        // decides whether the expiry line appears.
        android.content.SharedPreferences prefs = requireContext().getSharedPreferences(
                "login_status", Context.MODE_PRIVATE
        );

        String packageTitle  = prefs.getString("packageTitle", "N/A");
        String expireRaw     = prefs.getString("expireDate", "N/A");
        String userEmail     = prefs.getString("userEmail", "");

        String model         = android.os.Build.MODEL;
        String mac           = getEthMacAddress();
        String idDecimal     = convertMacToDecimal(mac);

        // Formata validade
        String displayExpire = expireRaw;
        // Trims the stored dd-MM-yyyy HH:mm:ss value to dd-MM-yyyy. If parsing fails, the raw
        // string is shown as it is.
        try {
            java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            java.util.Date d = sdf.parse(expireRaw);
            displayExpire = new java.text.SimpleDateFormat("dd-MM-yyyy").format(d);
        } catch (Exception ignored) {}

        StringBuilder msg = new StringBuilder();
        msg.append("Modelo: ").append(model)
                .append("\nEmail: ").append(userEmail)
                .append("\n\nPacote REAL: ").append(packageTitle)
                .append("\n");
        // When the policy hides the expiry, a lone newline keeps the MAC lines separated from the
        // package line.
        if (ActivationDisplayPolicy.shouldShowExpiry(requireContext())) {
            msg.append("Validade REAL: ").append(displayExpire).append("\n\n");
        } else {
            msg.append("\n");
        }
        // The hex MAC and its decimal form appear together, so the decimal ID shown on the account
        // screen can be matched to the hardware address.
        msg.append("MAC (hex): ").append(mac)
                .append("\nID (decimal): ").append(idDecimal);

        new AlertDialog.Builder(
                new ContextThemeWrapper(requireContext(), R.style.AlertDialogCustom)
        )
                .setTitle(getString(R.string.java_informacoes_reais_da_assinatura))
                .setMessage(msg.toString())
                .setPositiveButton("OK", (d, w) -> d.dismiss())
                .show();
    }

}
