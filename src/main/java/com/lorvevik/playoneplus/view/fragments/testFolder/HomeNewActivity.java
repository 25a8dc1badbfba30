/*
 * Builds the side menu and hosts CustomPageHostFragment beside it, keeping the two in step.
 * onCreate makes one focusable TextView per SideMenuEntry and attaches the host fragment. Clicks
 * go through onSideMenuEntryClick, and cards call navigateToPageFromContent; both switch the
 * host's page and then call refreshSideMenu. refreshSideMenu and styleEntry read the host's
 * selected position and the unread count, which the asynchronous notification fetch updates. The
 * update check and the APK download run on plain threads and post every dialog change back with
 * runOnUiThread.
 */
package com.lorvevik.playoneplus.view.fragments.testFolder;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.lorvevik.playoneplus.R;
import com.lorvevik.playoneplus.utils.DebugLog;
import com.lorvevik.playoneplus.utils.TvAppRemoteConfig;
import com.lorvevik.playoneplus.utils.TvNotificationCenterDialog;
import com.lorvevik.playoneplus.utils.TvNotificationClient;
import com.lorvevik.playoneplus.utils.TvUpdateDialog;
import com.lorvevik.playoneplus.view.MainActivity;
import com.lorvevik.playoneplus.view.SearchActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The home shell of a signed-in device: a side menu on the left and CustomPageHostFragment's pages
 * 0 to 9 beside it (start page from the extra "playone_start_page"). The menu also opens search and
 * the notification centre; pages switch from the menu and from the pages' own cards.
 */
public class HomeNewActivity extends FragmentActivity {
    private static final String TAG = "HomeNewActivity";
    /**
     * Menu entries that are not pages.
     */
    static final int ENTRY_SEARCH = -1;
    /**
     * The action entries are negative, so they stay apart from the page numbers 0 to 9. styleEntry
     * and focusSideMenuFromContent compare entry.page with the host's selected position.
     */
    static final int ENTRY_NOTIFICATIONS = -2;

    /**
     * One entry of the side menu: a page of the host (0 to 9) or one of the ENTRY_ actions.
     */
    static final class SideMenuEntry {
        final int page;
        final String label;
        /**
         * Set in onCreate right after the entry is built; refreshSideMenu and styleEntry
         * dereference it.
         */
        TextView view;

        SideMenuEntry(int page, String label) {
            this.page = page;
            this.label = label;
        }
    }

    /**
     * List order is the order on screen, so an entry's page is not its list index: index 1 holds
     * page 0.
     */
    private final List<SideMenuEntry> sideMenuEntries = new ArrayList<>();
    private CustomPageHostFragment pageHost;
    /**
     * Stays 0 until the first successful fetch; only onNotificationResult changes it.
     */
    private int unreadNotifications;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_new);
        LinearLayout sideMenu = findViewById(R.id.side_menu);
        // The notifications entry sits between pages 8 and 9, and search comes first.
        sideMenuEntries.add(new SideMenuEntry(ENTRY_SEARCH, "Buscar"));
        sideMenuEntries.add(new SideMenuEntry(0, "Início"));
        sideMenuEntries.add(new SideMenuEntry(1, "TV ao Vivo"));
        sideMenuEntries.add(new SideMenuEntry(2, "Filmes"));
        sideMenuEntries.add(new SideMenuEntry(3, "Séries"));
        sideMenuEntries.add(new SideMenuEntry(4, "Streaming"));
        sideMenuEntries.add(new SideMenuEntry(5, "Gêneros"));
        sideMenuEntries.add(new SideMenuEntry(6, "Coletâneas"));
        sideMenuEntries.add(new SideMenuEntry(7, "Localidade"));
        sideMenuEntries.add(new SideMenuEntry(8, "Minha Lista"));
        sideMenuEntries.add(new SideMenuEntry(ENTRY_NOTIFICATIONS, "Notificações"));
        sideMenuEntries.add(new SideMenuEntry(9, "Minha Conta"));
        for (int i = 0; i < sideMenuEntries.size(); i++) {
            SideMenuEntry entry = sideMenuEntries.get(i);
            // Copies the loop counter into an effectively final local so the click lambda can
            // capture it.
            int index = i;
            TextView view = new TextView(this);
            view.setTextSize(17);
            view.setGravity(Gravity.CENTER_VERTICAL);
            // Converts 18 dp to pixels: at density 2.0 this is 36 px at the sides and 18 px above
            // and below.
            int padding = Math.round(18 * getResources().getDisplayMetrics().density);
            view.setPadding(padding, padding / 2, padding, padding / 2);
            view.setFocusable(true);
            view.setClickable(true);
            view.setOnClickListener(v -> onSideMenuEntryClick(this, entry, index, v));
            // Restyles on every focus change, so the entry under the focus gets the white
            // background at once.
            view.setOnFocusChangeListener((v, hasFocus) -> styleEntry(entry));
            entry.view = view;
            sideMenu.addView(view);
        }

        // commitNow attaches the host synchronously, so pageHost is usable before onResume reads
        // it.
        if (savedInstanceState == null) {
            pageHost = new CustomPageHostFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.page_list_fragment, pageHost)
                    .commitNow();
        } else {
            // After re-creation the fragment manager has already restored the host, so it is
            // looked up instead of adding a second one.
            pageHost = (CustomPageHostFragment) getSupportFragmentManager().findFragmentById(R.id.page_list_fragment);
        }
    }

    /**
     * The host has shown its start page by now. The focus starts on that page's menu entry.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The labels and colours are set before the focus is placed, so the restored state shows
        // up styled.
        refreshSideMenu();
        // Moves the focus only when nothing holds it, so a view that keeps the focus on return
        // does not lose it.
        if (getCurrentFocus() == null) focusSideMenuFromContent();
        // Fetches again on each resume, so the badge follows reads made elsewhere.
        refreshNotificationCount();
    }

    /**
     * A page entry shows its page (the page already shown is loaded again); search and the
     * notification centre open over the shell.
     */
    static void onSideMenuEntryClick(HomeNewActivity activity, SideMenuEntry entry, int index, View view) {
        if (entry.page == ENTRY_SEARCH) {
            activity.startActivity(new Intent(activity, SearchActivity.class));
            return;
        }
        if (entry.page == ENTRY_NOTIFICATIONS) {
            // Passes refreshNotificationCount so the dialog can fetch the unread count again.
            TvNotificationCenterDialog.show(activity, activity.deviceId(), activity::refreshNotificationCount);
            return;
        }
        // Selecting the page already shown would change nothing, so that page is reloaded instead.
        if (activity.pageHost.getSelectedPosition() == entry.page) {
            activity.pageHost.forceReloadPosition(entry.page);
        } else {
            activity.pageHost.setSelectedPosition(entry.page, false);
        }
        activity.refreshSideMenu();
    }

    /**
     * A page's card asks for another page (0 to 9): it is shown and takes the focus.
     */
    public void navigateToPageFromContent(int page) {
        if (pageHost == null) return;
        pageHost.setSelectedPosition(page, false);
        refreshSideMenu();
        View content = findViewById(R.id.page_list_fragment);
        // post delays requestFocus until the page switch has been handled by the view tree.
        content.post(content::requestFocus);
    }

    /**
     * Moves the focus from a page to the menu entry of the page shown.
     */
    public void focusSideMenuFromContent() {
        for (SideMenuEntry entry : sideMenuEntries) {
            // If no entry holds the selected page, the focus stays where it is.
            if (pageHost != null && entry.page == pageHost.getSelectedPosition()) {
                entry.view.requestFocus();
                return;
            }
        }
    }

    /**
     * Marks the entry of the page shown and the unread count of the notifications.
     */
    void refreshSideMenu() {
        for (SideMenuEntry entry : sideMenuEntries) {
            String label = entry.label;
            // With 3 unread the entry reads "Notificações (3)"; at 0 it shows the bare label.
            if (entry.page == ENTRY_NOTIFICATIONS && unreadNotifications > 0) {
                label += " (" + unreadNotifications + ")";
            }
            entry.view.setText(label);
            styleEntry(entry);
        }
    }

    private void styleEntry(SideMenuEntry entry) {
        boolean focused = entry.view.hasFocus();
        boolean selected = pageHost != null && entry.page == pageHost.getSelectedPosition();
        entry.view.setBackgroundColor(focused ? Color.WHITE : Color.TRANSPARENT);
        // Focus wins over selection: a focused entry is black on white, the shown page's entry
        // gets the accent colour, and the rest are white on transparent.
        entry.view.setTextColor(focused ? Color.BLACK : selected ? Color.rgb(229, 9, 20) : Color.WHITE);
    }

    private String deviceId() {
        // Returns "" when no device id has been stored.
        return getSharedPreferences("login_status", MODE_PRIVATE).getString("deviceId", "");
    }

    private void refreshNotificationCount() {
        TvNotificationClient.fetch(this, deviceId(), 50, this::onNotificationResult);
    }

    void onNotificationResult(TvNotificationClient.NotificationResult result) {
        // Ignores results that arrive while the activity is going away, and failed fetches, which
        // keep the old count.
        if (isFinishing() || isDestroyed() || !result.ok) return;
        unreadNotifications = result.unreadCount;
        refreshSideMenu();
    }

    /**
     * The update check of the account hub: asks the server for a newer release of this app, offers
     * it, then downloads it and hands it to the installer.
     */
    public void checkForUpdatesManually() {
        // May return null; the UI callback checks for that before dismissing.
        Dialog checking = TvUpdateDialog.showChecking(this);
        new Thread(() -> {
            TvAppRemoteConfig.UpdateData update = null;
            // These defaults remain if getPackageInfo throws: code 0 and an empty name.
            int installedCode = 0;
            String installedName = "";
            try {
                PackageInfo installed = getPackageManager().getPackageInfo(getPackageName(), 0);
                installedCode = installed.versionCode;
                installedName = installed.versionName;
                // Any exception leaves update null, which leads to the error dialog.
                update = TvAppRemoteConfig.fetchUpdate(this, getPackageName(), installedCode, null);
            } catch (Exception e) {
                DebugLog.w(TAG, "Verificação de atualização falhou", e);
            }
            // Final copies so the UI lambda can capture the results of the try block.
            TvAppRemoteConfig.UpdateData found = update;
            int code = installedCode;
            String name = installedName;
            runOnUiThread(() -> {
                if (checking != null) checking.dismiss();
                // The checking dialog is dismissed first, even when the activity is finishing.
                if (isFinishing() || isDestroyed()) return;
                if (found == null) {
                    TvUpdateDialog.showError(this);
                } else if (found.isValidUpdate(code)) {
                    TvUpdateDialog.showAvailable(this, found.versionName, found.releaseNotes, found.fileSize,
                            !found.mandatory, () -> downloadUpdate(found));
                } else {
                    TvUpdateDialog.showCurrent(this, name);
                }
            });
        }).start();
    }

    private void downloadUpdate(TvAppRemoteConfig.UpdateData update) {
        TvUpdateDialog.DownloadHandle progress = TvUpdateDialog.showDownloading(this, update.versionName);
        // Without a progress handle the download does not start.
        if (progress == null) return;
        new Thread(() -> {
            try {
                File apk = MainActivity.downloadApk(this, update.apkUrl, (done, total) -> {
                    // 5,000,000 of 20,000,000 bytes gives 25; an unknown total (0 or less) shows
                    // 0.
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    runOnUiThread(() -> progress.setProgress(percent, done, total));
                });
                runOnUiThread(() -> {
                    progress.dismiss();
                    // The installer starts only after the file is complete and the dialog is gone.
                    startActivity(MainActivity.installIntent(this, apk));
                });
            } catch (IOException e) {
                DebugLog.e(TAG, "Download da atualização falhou", e);
                runOnUiThread(() -> {
                    progress.dismiss();
                    Toast.makeText(this, R.string.main_update_failed, Toast.LENGTH_LONG).show();
                });
            }
        }).start();
    }
}
