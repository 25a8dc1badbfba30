/*
 * Builds the offline library screen in code. A 300dp side column holds the storage destination
 * panel and the two drive buttons, and a scrolling column holds a status line, the cards of
 * unfinished downloads and one card per library item. Storage lookups, the library scan, deletes,
 * drive checks and the diagnostic run on the single worker thread, and each hands its result to
 * the main thread with runOnUiThread. The UI-side results check isFinishing and isDestroyed before
 * touching views. rescan is the refresh path for onResume, the task ticker, a delete and a new
 * destination, and showLibrary rebuilds every panel from scratch. The static helpers take the
 * activity as their first argument and work on its fields.
 */
package com.lorvevik.playoneplus.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lorvevik.playoneplus.R;
import com.lorvevik.playoneplus.offline.OfflineDownloadManager;
import com.lorvevik.playoneplus.offline.OfflineLibraryStore;
import com.lorvevik.playoneplus.offline.OfflineStorageManager;
import com.lorvevik.playoneplus.offline.PublicHdAccess;
import com.lorvevik.playoneplus.offline.StorageUsageRingView;
import com.lorvevik.playoneplus.offline.TvStorageDialog;
import com.lorvevik.playoneplus.utils.DebugLog;
import com.lorvevik.playoneplus.utils.TvDisplayCompat;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * "Meus Downloads": the offline library (downloads and recordings, newest first), opened in
 * OfflinePlayerActivity or deleted, beside the storage destination with its usage, the drive
 * diagnostic and the downloads still running. Extra "focus_item_id": the id of the library item
 * to focus when the screen opens.
 */
public class OfflineLibraryActivity extends androidx.fragment.app.FragmentActivity {
    /**
     * Compared with each item's id in showLibrary to decide which card takes focus.
     */
    public static final String EXTRA_FOCUS_ITEM_ID = "focus_item_id";

    /** Storage lookups probe USB drives, so they and the library scan run on this thread. */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Used only to post taskTicker; onDestroy removes all its callbacks so the ticker cannot touch
     * views of a destroyed screen.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private LinearLayout storagePanel;
    private LinearLayout taskList;
    private LinearLayout libraryList;
    private TextView statusView;
    /**
     * Cleared once its card has been focused, so later rescans leave the user's own focus alone.
     */
    private String focusItemId;

    private final Runnable taskTicker = new Runnable() {
        @Override
        public void run() {
            // Updates the task cards in place each second; when none is running any more the
            // screen is scanned again, so a finished download shows up in the library.
            boolean running = false;
            // Every child of taskList is a TextView built in showLibrary with its TaskState as
            // tag, so both casts hold; the text is re-read from that same TaskState object each
            // second.
            for (int i = 0; i < taskList.getChildCount(); i++) {
                TextView card = (TextView) taskList.getChildAt(i);
                OfflineDownloadManager.TaskState task = (OfflineDownloadManager.TaskState) card.getTag();
                card.setText(taskText(task));
                running |= task.running;
            }
            // Example: two cards, one still running, repost in 1 s; none running, a single rescan
            // runs, which rebuilds the task list and posts no tick if the manager reports nothing
            // running.
            if (running) uiHandler.postDelayed(this, 1000L);
            else rescan();
        }
    };

    @Override
    public void attachBaseContext(Context newBase) {
        // Wrapped before anything reads resources, so every later getResources() call, dp()
        // included, goes through the wrapped context.
        super.attachBaseContext(TvDisplayCompat.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        focusItemId = getIntent().getStringExtra(EXTRA_FOCUS_ITEM_ID);

        // Horizontal root: the side column gets a fixed 300dp width and the content column takes
        // the remaining width (width 0, weight 1).
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setBackgroundColor(Color.BLACK);
        root.setPadding(dp(28), dp(24), dp(28), dp(24));

        LinearLayout side = new LinearLayout(this);
        side.setOrientation(LinearLayout.VERTICAL);
        TextView eyebrow = label("PLAYONE+  •  OFFLINE", 11, true);
        eyebrow.setTextColor(getResources().getColor(R.color.redplayone));
        side.addView(eyebrow);
        side.addView(label("Meus Downloads", 24, true));
        // Emptied and refilled by each showLibrary; the buttons added after it stay in place.
        storagePanel = new LinearLayout(this);
        storagePanel.setOrientation(LinearLayout.VERTICAL);
        side.addView(storagePanel);
        TextView diagnostic = button("Diagnosticar HD");
        diagnostic.setOnClickListener(v -> runDiagnostic());
        side.addView(diagnostic, rowLp());
        TextView portable = button("Autorizar HD portátil");
        // Whatever the authorization leads to, coming back to this screen runs onResume, and its
        // rescan lists the destinations again.
        portable.setOnClickListener(v -> PublicHdAccess.explainAndRequest(this));
        side.addView(portable, rowLp());
        ScrollView sideScroll = new ScrollView(this);
        sideScroll.addView(side);
        root.addView(sideScroll, new LinearLayout.LayoutParams(dp(300), LinearLayout.LayoutParams.MATCH_PARENT));

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        // Shows the loading text until the first showLibrary replaces it with the item count.
        statusView = label("Carregando sua biblioteca...", 14, false);
        content.addView(statusView);
        taskList = new LinearLayout(this);
        taskList.setOrientation(LinearLayout.VERTICAL);
        content.addView(taskList);
        libraryList = new LinearLayout(this);
        libraryList.setOrientation(LinearLayout.VERTICAL);
        content.addView(libraryList);
        ScrollView contentScroll = new ScrollView(this);
        contentScroll.addView(content);
        LinearLayout.LayoutParams contentLp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
        contentLp.leftMargin = dp(24);
        root.addView(contentScroll, contentLp);

        setContentView(root);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Scanned on every return, e.g. from the player or from the system's storage settings.
        rescan();
    }

    @Override
    public void onDestroy() {
        // Callbacks go first so taskTicker cannot fire after the views are gone; shutdownNow then
        // drops queued tasks, and results of a task already running still meet showLibrary's
        // isFinishing/isDestroyed check.
        uiHandler.removeCallbacksAndMessages(null);
        worker.shutdownNow();
        super.onDestroy();
    }

    private void rescan() {
        // The isShutdown check keeps execute from throwing RejectedExecutionException when a
        // delete finishes and asks for a rescan after onDestroy.
        if (!worker.isShutdown()) worker.execute(() -> scanLibraryInBackground(this, getApplicationContext()));
    }

    /**
     * Runs on the worker, so all three lookups stay off the main thread. The results reach
     * showLibrary in one UI post, so every panel is rebuilt from the same snapshot; showLibrary
     * treats a null selected as the chosen destination not being connected.
     */
    static void scanLibraryInBackground(OfflineLibraryActivity activity, Context context) {
        List<OfflineStorageManager.StorageLocation> locations = OfflineStorageManager.list(context);
        OfflineStorageManager.StorageLocation selected = OfflineStorageManager.selected(context);
        List<OfflineLibraryStore.Item> items = OfflineLibraryStore.items(context);
        activity.runOnUiThread(() -> activity.showLibrary(locations, selected, items));
    }

    /**
     * Rebuilds the storage panel, the task cards and the library rows, each emptied first, so
     * calling it again never duplicates views.
     */
    private void showLibrary(List<OfflineStorageManager.StorageLocation> locations,
                             OfflineStorageManager.StorageLocation selected,
                             List<OfflineLibraryStore.Item> items) {
        // A scan can finish after the screen closed; returning here keeps it from adding views to
        // a finished activity.
        if (isFinishing() || isDestroyed()) return;
        storagePanel.removeAllViews();
        if (selected != null) {
            LinearLayout usage = new LinearLayout(this);
            usage.setGravity(Gravity.CENTER_VERTICAL);
            // The ring gets used bytes as total minus free: 500 GB total with 120 GB free gives
            // 380 GB used out of 500 GB.
            usage.addView(new StorageUsageRingView(this, selected.totalBytes - selected.freeBytes, selected.totalBytes),
                    new LinearLayout.LayoutParams(dp(72), dp(72)));
            TextView summary = label(selected.label + "\n" + selected.summary(), 12, false);
            summary.setPadding(dp(12), 0, 0, 0);
            usage.addView(summary);
            storagePanel.addView(usage, rowLp());
        } else {
            storagePanel.addView(label("O destino escolhido não está conectado. Escolha outro abaixo.", 12, false), rowLp());
        }
        storagePanel.addView(label("DESTINO", 11, true), rowLp());
        for (OfflineStorageManager.StorageLocation location : locations) {
            // Locations are matched by id because the list and the selected value come from
            // separate lookups; the entry whose id equals selected.id gets the check mark prefix.
            boolean current = selected != null && selected.id.equals(location.id);
            TextView choice = button((current ? "✓  " : "") + location.label);
            choice.setOnClickListener(new MultiTargetClickListener2(5, this, location));
            storagePanel.addView(choice, rowLp());
        }

        taskList.removeAllViews();
        // Any ticker already posted is removed before the cards are replaced, so at most one
        // ticker is pending against the new cards.
        uiHandler.removeCallbacks(taskTicker);
        for (OfflineDownloadManager.TaskState task : OfflineDownloadManager.tasks()) {
            // A finished download is listed with the library items below.
            if ("complete".equals(task.stage)) continue;
            TextView card = button(taskText(task));
            card.setTag(task);
            card.setOnClickListener(new MultiTargetClickListener2(7, this, task));
            taskList.addView(card, rowLp());
        }
        // The tick starts only when the manager reports a running task; a list of failed tasks
        // alone stays static.
        if (OfflineDownloadManager.hasRunningTasks()) uiHandler.postDelayed(taskTicker, 1000L);

        // Example: no items shows the empty message, 1 item "1 vídeo disponível offline", 3 items
        // "3 vídeos disponíveis offline".
        statusView.setText(items.isEmpty() ? "Nenhum download ou gravação disponível neste aparelho."
                : items.size() + (items.size() == 1 ? " vídeo disponível offline" : " vídeos disponíveis offline"));
        libraryList.removeAllViews();
        View focus = null;
        for (OfflineLibraryStore.Item item : items) {
            // mediaCard adds the whole row to libraryList itself and returns only the focusable
            // card, so rows follow the order of items.
            View card = mediaCard(item);
            if (item.id.equals(focusItemId)) focus = card;
        }
        // If the id is not in the list, focusItemId stays set and can still match on a later scan.
        if (focus != null) {
            focusItemId = null;
            focus.requestFocus();
        }
    }

    private View mediaCard(OfflineLibraryStore.Item item) {
        LinearLayout row = new LinearLayout(this);
        row.setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout card = new LinearLayout(this);
        card.setGravity(Gravity.CENTER_VERTICAL);
        card.setPadding(dp(10), dp(8), dp(10), dp(8));
        focusable(card);
        ImageView art = new ImageView(this);
        art.setScaleType(ImageView.ScaleType.CENTER_CROP);
        art.setBackgroundColor(0xFF222222);
        // The copy saved with the media first, so artwork shows without internet.
        Object artwork = !TextUtils.isEmpty(item.artworkLocalPath) && new File(item.artworkLocalPath).isFile()
                ? new File(item.artworkLocalPath) : item.artwork;
        // Glide is started only for a local file or a non-empty remote artwork; otherwise the grey
        // background stays.
        if (artwork instanceof File || !TextUtils.isEmpty(item.artwork)) Glide.with(this).load(artwork).into(art);
        card.addView(art, new LinearLayout.LayoutParams(dp(128), dp(72)));
        LinearLayout texts = new LinearLayout(this);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(dp(14), 0, 0, 0);
        texts.addView(label(item.title, 16, true));
        if (!TextUtils.isEmpty(item.subtitle)) texts.addView(label(item.subtitle, 12, false));
        // Any type other than "recording" is labelled "Download".
        String kind = "recording".equals(item.type) ? "Gravação" : "Download";
        TextView meta = label(kind + "  •  " + OfflineStorageManager.human(item.sizeBytes) + "  •  "
                + DateFormat.format("dd/MM/yyyy HH:mm", item.createdAt), 11, false);
        meta.setTextColor(0xFFB9B9C2);
        texts.addView(meta);
        card.addView(texts);
        card.setOnClickListener(new MultiTargetClickListener2(8, this, item));
        row.addView(card, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

        TextView delete = button("Apagar");
        // The delete button sits beside the card, so clicking the card itself never deletes; this
        // button only asks for confirmation.
        delete.setOnClickListener(v -> confirmDelete(item));
        LinearLayout.LayoutParams deleteLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dp(48));
        deleteLp.leftMargin = dp(10);
        row.addView(delete, deleteLp);
        libraryList.addView(row, rowLp());
        return card;
    }

    /**
     * Starts the player with the item's file path, title and subtitle as the extras "file_path",
     * "title" and "subtitle".
     */
    static void playMediaCard(OfflineLibraryActivity activity, OfflineLibraryStore.Item item, View view) {
        activity.startActivity(new Intent(activity, OfflinePlayerActivity.class)
                .putExtra("file_path", item.filePath)
                .putExtra("title", item.title)
                .putExtra("subtitle", item.subtitle));
    }

    /**
     * Nothing is deleted on this call: only the "Apagar" action queues deleteConfirmedItem on the
     * worker, and "Cancelar" passes no action.
     */
    private void confirmDelete(OfflineLibraryStore.Item item) {
        TvStorageDialog.show(this, "Apagar vídeo",
                "\"" + item.title + "\" será apagado deste armazenamento. Esta ação não pode ser desfeita.",
                "Apagar", () -> worker.execute(() -> deleteConfirmedItem(this, item)),
                "Cancelar", null);
    }

    /**
     * Runs on the worker. An IOException counts as not removed, the same as a false return; in
     * both cases the UI shows a toast and runs rescan, so the list is rebuilt either way.
     */
    static void deleteConfirmedItem(OfflineLibraryActivity activity, OfflineLibraryStore.Item item) {
        boolean removed;
        try {
            removed = OfflineLibraryStore.remove(activity.getApplicationContext(), item);
        } catch (IOException e) {
            DebugLog.e("PlayOneLibrary", "Falha ao apagar da biblioteca", e);
            removed = false;
        }
        // removed is reassigned in the catch and so is not effectively final; done is the copy the
        // lambda can capture.
        boolean done = removed;
        activity.runOnUiThread(() -> {
            Toast.makeText(activity, done ? "Vídeo apagado." : "Não foi possível apagar este vídeo. O armazenamento pode ser somente leitura.", Toast.LENGTH_LONG).show();
            activity.rescan();
        });
    }

    static void dismissDeleteDialog(OfflineLibraryActivity activity, AlertDialog dialog, View view) {
        dialog.dismiss();
    }

    /** Newest first, the library's order. */
    static int compareByCreatedDesc(OfflineLibraryStore.Item first, OfflineLibraryStore.Item second) {
        return OfflineLibraryStore.compareNewestFirst(first, second);
    }

    /**
     * A removable drive is written and read back on the worker, and a failed check becomes an
     * IOException whose message the error dialog shows. Any other location is accepted at once on
     * the calling thread.
     */
    static void selectStorageLocation(OfflineLibraryActivity activity, OfflineStorageManager.StorageLocation location, View view) {
        if (location.removable) {
            // The drive is written and read back once more before it becomes the destination.
            activity.worker.execute(() -> {
                Exception error = OfflineStorageManager.verifyAppPrivateUsb(activity.getApplicationContext(), location) ? null
                        : new IOException("O HD não respondeu à verificação de leitura e gravação. Reconecte o disco e tente novamente.");
                activity.runOnUiThread(new MultiTargetRunnable(activity, error, 5, location));
            });
            return;
        }
        // A null error means success, so a non-removable location goes straight to selection.
        onUsbAuthorizationResult(activity, null, location);
    }

    /**
     * With an error, the destination stays as it was and the dialog offers the drive diagnostic.
     * Otherwise selectKnown saves the location, a toast confirms it, and rescan moves the check
     * mark.
     */
    static void onUsbAuthorizationResult(OfflineLibraryActivity activity, Exception error, OfflineStorageManager.StorageLocation location) {
        if (activity.isFinishing() || activity.isDestroyed()) return;
        if (error != null) {
            TvStorageDialog.show(activity, "HD externo", error.getMessage(),
                    "Diagnosticar HD", activity::runDiagnostic, "Voltar", null);
            return;
        }
        OfflineStorageManager.selectKnown(activity, location);
        Toast.makeText(activity, "Destino: " + location.label, Toast.LENGTH_SHORT).show();
        activity.rescan();
    }

    /**
     * A failed task shows its failure message; any other unfinished task only gets a toast.
     */
    static void onTaskCardClick(OfflineLibraryActivity activity, OfflineDownloadManager.TaskState task, View view) {
        if ("failed".equals(task.stage)) {
            TvStorageDialog.show(activity, task.title, task.failureMessage, "OK", null, null, null);
        } else {
            Toast.makeText(activity, "O vídeo aparece na biblioteca quando o download terminar.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * usbDiagnostic runs on the worker like the other drive probes; the report dialog is skipped
     * if the screen closed in the meantime.
     */
    private void runDiagnostic() {
        worker.execute(() -> {
            String report = OfflineStorageManager.usbDiagnostic(getApplicationContext());
            runOnUiThread(() -> { if (!isFinishing() && !isDestroyed()) TvStorageDialog.show(this, "Diagnóstico do HD", report, "OK", null, null, null); });
        });
    }

    /**
     * "failed" wins over finalizing, and finalizing wins over the percentage: a task at 42% that
     * is not finalizing reads "Baixando 42%" under its title.
     */
    private static String taskText(OfflineDownloadManager.TaskState task) {
        String state = "failed".equals(task.stage) ? "Falha no download"
                : task.finalizing ? "Finalizando o download..."
                : "Baixando " + task.percent + "%";
        return task.title + "\n" + state;
    }

    /**
     * Full width, content height, 10dp above; a new instance per call, used by the rows of both
     * columns.
     */
    private LinearLayout.LayoutParams rowLp() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = dp(10);
        return lp;
    }

    private TextView label(String value, int sp, boolean bold) {
        TextView view = new TextView(this);
        // A null value shows as empty text instead of failing.
        view.setText(value == null ? "" : value);
        view.setTextColor(Color.WHITE);
        view.setTextSize(sp);
        if (bold) view.setTypeface(view.getTypeface(), android.graphics.Typeface.BOLD);
        return view;
    }

    /**
     * A button is a bold 14sp label with padding and the focus styling, so D-pad navigation can
     * reach it.
     */
    private TextView button(String value) {
        TextView view = label(value, 14, true);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setPadding(dp(16), dp(10), dp(16), dp(10));
        focusable(view);
        return view;
    }

    /**
     * Focus is shown by swapping the background for a new drawable on each change, so no drawable
     * is shared between views.
     */
    private void focusable(View view) {
        view.setFocusable(true);
        view.setClickable(true);
        view.setBackground(background(false));
        view.setOnFocusChangeListener((v, hasFocus) -> v.setBackground(background(hasFocus)));
    }

    /**
     * Focused: #292929 fill with a 3dp stroke in the app's red. Unfocused: #161616 fill with a 1dp
     * #444444 stroke. Both have 8dp corners.
     */
    private GradientDrawable background(boolean focused) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(Color.parseColor(focused ? "#292929" : "#161616"));
        d.setCornerRadius(dp(8));
        d.setStroke(dp(focused ? 3 : 1), focused ? getResources().getColor(R.color.redplayone) : Color.parseColor("#444444"));
        return d;
    }

    /**
     * Rounded to the nearest pixel: 28dp is 42px at density 1.5 and 56px at density 2.0.
     */
    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
