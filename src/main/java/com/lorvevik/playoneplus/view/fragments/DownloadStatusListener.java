/*
 * Reflects offline download events on a details-screen status button and in toasts. Each Listener
 * method first checks that the fragment still has an activity and is added, then posts its UI work
 * with runOnUiThread. Progress and start updates run as inline lambdas; completion and error go
 * through a DownloadResultTask that calls the static dispatch methods, which reach the private
 * show methods. The captured TextView, button mode and label decide how the button text is
 * rebuilt. A completed button gets a ClickDispatcher that opens the offline library at the saved
 * item.
 */
package com.lorvevik.playoneplus.view.fragments;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvevik.playoneplus.R;
import com.lorvevik.playoneplus.offline.OfflineDownloadManager;
import com.lorvevik.playoneplus.offline.OfflineLibraryStore;
import com.lorvevik.playoneplus.offline.OfflineStorageManager;

import java.util.Locale;

class DownloadStatusListener implements OfflineDownloadManager.Listener {
    final CustomVideoDetailsFragment fragment;

    final TextView statusView;

    /**
     * When true, the status replaces the button text outright; otherwise it is appended as a
     * second line under originalLine.
     */
    final boolean mainMovieButton;

    /**
     * The option's own first line, kept so every update can rebuild the text as label, newline,
     * status.
     */
    final String originalLine;

    public DownloadStatusListener(CustomVideoDetailsFragment fragment, TextView statusView, boolean mainMovieButton, String originalLine) {
        this.fragment = fragment;
        this.statusView = statusView;
        this.mainMovieButton = mainMovieButton;
        this.originalLine = originalLine;
    }

    /**
     * These static entry points let DownloadResultTask and ClickDispatcher reach the private
     * handlers.
     */
    public static void dispatchError(DownloadStatusListener listener, TextView statusView, boolean mainMovieButton, String originalLine, String message) {
        listener.showError(statusView, mainMovieButton, originalLine, message);
    }

    public static void dispatchOpenLibrary(DownloadStatusListener listener, OfflineLibraryStore.Item item, View view) {
        listener.openLibrary(item, view);
    }

    public static void dispatchCompleted(DownloadStatusListener listener, TextView statusView, boolean mainMovieButton, String originalLine,
            OfflineLibraryStore.Item item) {
        listener.showCompleted(statusView, mainMovieButton, originalLine, item);
    }

    private void openLibrary(OfflineLibraryStore.Item item, View view) {
        this.fragment.openOfflineLibraryAt(item);
    }

    private void showCompleted(TextView statusView, boolean mainMovieButton, String originalLine, OfflineLibraryStore.Item item) {
        // The task runs some time after it was posted, so the fragment may have detached;
        // getString requires an attached context.
        if (!this.fragment.isAdded() || this.fragment.getContext() == null) {
            return;
        }
        // A null window token means the view has left its window; the toast and the library
        // refresh below still run.
        if (statusView != null && statusView.getWindowToken() != null) {
            statusView.setEnabled(true);
            // For a secondary option labelled L, the text becomes L followed by a newline and the
            // check mark line.
            statusView.setText(mainMovieButton ? "✓ Baixado" : originalLine + "\n✓ Baixado");
            // Passing 100 paints the progress fill at full width.
            this.fragment.applyDownloadProgressBackground(statusView, 100, true);
            // Selector 0 is the one case ClickDispatcher handles; receiver is this listener and
            // payload is the saved item.
            statusView.setOnClickListener(new ClickDispatcher(0, this, item));
        }
        Toast.makeText(this.fragment.getContext(), this.fragment.getString(R.string.ui_saved_open_downloads), Toast.LENGTH_LONG).show();
        this.fragment.refreshMainDownloadButtonFromLibrary();
    }

    private void showError(TextView statusView, boolean mainMovieButton, String originalLine, String message) {
        if (!this.fragment.isAdded() || this.fragment.getContext() == null) {
            return;
        }
        if (statusView != null && statusView.getWindowToken() != null) {
            statusView.setEnabled(true);
            // The main button returns to its normal download label; an option keeps its label with
            // a retry prompt underneath.
            statusView.setText(mainMovieButton ? this.fragment.getString(R.string.ui_download) : originalLine + "\nTentar novamente");
            if (mainMovieButton) {
                statusView.setBackgroundResource(R.drawable.bg_button_secondary_selector);
            } else {
                statusView.setBackground(this.fragment.downloadOptionBackground(false, false));
            }
        }
        // Locale.ROOT keeps lower-casing independent of the device locale; messages containing
        // that word go to the storage warning instead of a toast.
        if (message != null && message.toLowerCase(Locale.ROOT).contains("espaço")) {
            this.fragment.showDownloadStorageWarning(message);
        } else {
            // A null message falls back to a fixed text.
            Toast.makeText(this.fragment.getContext(), message == null ? "Não foi possível concluir o download." : message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCompleted(OfflineLibraryStore.Item item) {
        Activity activity = this.fragment.getActivity();
        // Checked here on the caller's thread and again when the task runs, because the fragment
        // can detach in between.
        if (activity == null || !this.fragment.isAdded()) {
            return;
        }
        activity.runOnUiThread(new DownloadResultTask(this, this.statusView, this.mainMovieButton, this.originalLine, item, 1));
    }

    @Override
    public void onError(String message) {
        Activity activity = this.fragment.getActivity();
        if (activity == null || !this.fragment.isAdded()) {
            return;
        }
        activity.runOnUiThread(new DownloadResultTask(this, this.statusView, this.mainMovieButton, this.originalLine, message, 0));
    }

    @Override
    public void onProgress(int percent, long downloadedBytes, long totalBytes, long etaSeconds) {
        Activity activity = this.fragment.getActivity();
        // Progress has nothing to show without a status view, whereas completion and error still
        // toast.
        if (activity == null || !this.fragment.isAdded() || this.statusView == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            // The view can be detached while the fragment stays added, so the window token is
            // checked as well.
            if (!this.fragment.isAdded() || this.fragment.getContext() == null || this.statusView.getWindowToken() == null) {
                return;
            }
            // Full progress with an ETA of -2 means the download is being finalized.
            boolean finishing = percent >= 100 && etaSeconds == -2L;
            String eta = finishing ? "" : this.fragment.formatDownloadEta(etaSeconds);
            // With percent 42 and an ETA string E, the text reads "● Baixando 42%  •  E"; an empty
            // ETA drops the separator.
            String text = finishing ? "● Finalizando o download..." : "● Baixando " + percent + "%" + (eta.isEmpty() ? "" : "  •  " + eta);
            String line = this.mainMovieButton ? text : this.originalLine + "\n" + text;
            this.statusView.setText(line);
            // While finishing, the fill is forced to 100 regardless of the reported percent.
            this.fragment.applyDownloadProgressBackground(this.statusView, finishing ? 100 : percent, false);
        });
    }

    @Override
    public void onStarted() {
        Activity activity = this.fragment.getActivity();
        if (activity == null || !this.fragment.isAdded()) {
            return;
        }
        activity.runOnUiThread(() -> {
            if (!this.fragment.isAdded() || this.fragment.getContext() == null) {
                return;
            }
            OfflineStorageManager.StorageLocation selected = OfflineStorageManager.selected(this.fragment.getContext());
            // The selected storage location's label is appended only when one is configured.
            Toast.makeText(this.fragment.getContext(), "Download iniciado" + (selected == null ? "" : " • " + selected.label), Toast.LENGTH_SHORT).show();
        });
    }
}
