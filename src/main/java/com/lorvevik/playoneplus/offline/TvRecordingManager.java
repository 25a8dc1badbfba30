/*
 * Records a live TV stream into a temporary file on a chosen storage location, then turns it into
 * a protected media file and adds it to the offline library. A single shared instance holds at
 * most one active Session. start moves off the main thread onto a single-thread executor, checks
 * and prepares storage, and queues a download task that tries candidate URLs in order and streams
 * bytes into a ".ts.part" file. stop sets a flag, closes the network from a separate thread to
 * unblock the read, and queues finish on the same executor, so finish runs only after the download
 * task returns. Volatile fields carry the session, streams and progress text between caller
 * threads and the executor.
 */
package com.lorvevik.playoneplus.offline;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.os.StatFs;
import android.text.TextUtils;

import com.lorvevik.playoneplus.R;
import com.lorvevik.playoneplus.utils.DebugLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TvRecordingManager {
    /**
     * Callbacks run on the thread that detects the event: usually the executor thread, but the
     * duplicate-start check on the main thread reports its error right there.
     */
    public interface Listener {
        void onRecordingStarted(Session item);
        void onRecordingStopped(Session item, String message);
        void onRecordingError(String message);
    }

    /**
     * Immutable snapshot of one recording; storageId is used later by finish to find the storage
     * location again, and tempFile is the ".ts.part" file the download writes into.
     */
    public static final class Session {
        public final String id;
        public final String channelId;
        public final String channelName;
        public final String channelLogo;
        public final String programTitle;
        public final long epgStart;
        public final long epgEnd;
        public final long startedAt;
        public final File tempFile;
        public final String storageId;

        public Session(String id, String channelId, String channelName, String channelLogo, String programTitle,
                long epgStart, long epgEnd, long startedAt, String storageId, File tempFile) {
            this.id = id;
            this.channelId = channelId;
            this.channelName = channelName;
            this.channelLogo = channelLogo;
            this.programTitle = programTitle;
            this.epgStart = epgStart;
            this.epgEnd = epgEnd;
            this.startedAt = startedAt;
            this.storageId = storageId;
            this.tempFile = tempFile;
        }
    }

    private static final TvRecordingManager INSTANCE = new TvRecordingManager();

    /**
     * One worker thread runs setup, download and finish in order; while the download loop holds
     * it, a finish queued by stop waits until the loop exits.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Non-null from the moment start creates a session until finish or a failed download clears
     * it; isRecording and isStopping read it.
     */
    private volatile Session active;
    private volatile HttpURLConnection connection;
    private volatile InputStream input;
    private volatile BufferedOutputStream output;
    /**
     * Stays true from stop (or natural end of stream) until finish resets it, so it also means
     * "finishing"; the download loop checks it before each read.
     */
    private volatile boolean stopRequested;
    private volatile long stopRequestedAt;
    /**
     * Progress text for the UI while finishing; empty when idle.
     */
    private volatile String finishingStatus = "";
    /**
     * Covers the gap between a main-thread start call and its rerun on the executor, when active
     * is still null, so a second tap is rejected.
     */
    private volatile boolean initializationPending = false;

    private TvRecordingManager() {}

    public static TvRecordingManager get() { return INSTANCE; }

    public Session active() { return active; }

    public boolean isRecording() { return active != null; }
    public boolean isStopping() { return active != null && stopRequested; }
    public long stoppedAt() { return stopRequestedAt; }
    public String finishingStatus() { return finishingStatus; }

    public synchronized void start(Context context, String channelId, String channelName,
                                   String channelLogo, String programTitle, long epgStart,
                                   long epgEnd, String streamUrl, Listener listener) {
        // On the main thread the method reruns itself on the executor, because the storage checks,
        // StatFs and preparation below do disk I/O.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (active != null || initializationPending) {
                if (listener != null) listener.onRecordingError("Gravação já iniciada ou em preparação.");
                return;
            }
            initializationPending = true;
            Context app = context.getApplicationContext();
            executor.execute(() -> {
                try {
                    start(app, channelId, channelName, channelLogo, programTitle,
                            epgStart, epgEnd, streamUrl, listener);
                } finally {
                    // Cleared in finally so a throw inside the rerun cannot leave starts blocked
                    // forever.
                    initializationPending = false;
                }
            });
            return;
        }
        // Second check on the executor thread, since a session may have become active after the
        // main-thread check.
        if (active != null) {
            if (listener != null) listener.onRecordingError("Já existe uma gravação em andamento.");
            return;
        }
        Context app = context.getApplicationContext();
        // Storage must pass three checks in order: approved destination, verified USB access when
        // removable, and a writable "Recordings" folder.
        OfflineStorageManager.StorageLocation storage = OfflineStorageManager.recordingSelected(app);
        if (!OfflineStorageManager.isApprovedWriteDestination(storage)) {
            if (listener != null) listener.onRecordingError("Escolha um HD externo disponível em Destino e tente novamente.");
            return;
        }
        if (storage.removable && !OfflineStorageManager.verifyAppPrivateUsb(app, storage)) {
            if (listener != null) listener.onRecordingError("Não foi possível gravar neste HD. Confira a conexão em Destino.");
            return;
        }
        File recordings;
        if (storage.writable) {
            File candidate = new File(storage.root, "Recordings");
            // Reuses an existing folder or creates it; a folder that cannot be created or written
            // yields null and the error below.
            recordings = candidate.isDirectory() || candidate.mkdirs() ? candidate : null;
            if (recordings != null && !recordings.canWrite()) recordings = null;
        } else {
            recordings = null;
        }
        if (recordings == null) {
            if (listener != null) listener.onRecordingError("Não foi possível acessar o armazenamento selecionado.");
            return;
        }
        // A SAF location rooted inside the app's private "PlayOneUsbStage" folder writes to
        // internal memory first, so at least 512 MB (536,870,912 bytes) must be free; the trailing
        // separator keeps a sibling such as "PlayOneUsbStage2" from matching.
        if (storage.saf && storage.root.getAbsolutePath().startsWith(
                new File(app.getFilesDir(), "PlayOneUsbStage").getAbsolutePath() + File.separator)) {
            try {
                if (new StatFs(recordings.getAbsolutePath()).getAvailableBytes() < 512L * 1024L * 1024L) {
                    if (listener != null) listener.onRecordingError(
                            "Este Android TV precisa de espaço temporário para gravar no HD. " +
                                    "Libere pelo menos 512 MB na memória do aparelho.");
                    return;
                }
            } catch (Exception unused) {
                if (listener != null) listener.onRecordingError(
                        "Não foi possível verificar o espaço temporário para gravar no HD.");
                return;
            }
        }
        // Preparation failures abort before any session exists, so no state needs resetting.
        try {
            if (storage.saf) {
                PortableUsbStore.prepare(app, storage);
            } else if (storage.removable) {
                ProtectedMediaCodec.preparePortableVolume(app, storage.root);
            }
        } catch (Exception e) {
            DebugLog.e("PlayOneREC", "Falha ao preparar armazenamento", e);
            if (listener != null) {
                listener.onRecordingError("Não foi possível preparar o HD para gravação. " +
                        "Verifique a conexão e tente novamente. Não apague os vídeos existentes.");
            }
            return;
        }

        List<String> urls = candidates(streamUrl);
        if (urls.isEmpty()) {
            if (listener != null) listener.onRecordingError("Este canal não está disponível para gravação no momento.");
            return;
        }
        long started = System.currentTimeMillis();
        String stamp = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.getDefault()).format(new Date(started));
        String safeChannel = safe(channelName);
        String safeProgram = safe(TextUtils.isEmpty(programTitle) ? "Ao vivo" : programTitle);
        // Name shape is "<channel> - <program> - <stamp>.ts.part"; finish later swaps the suffix.
        File temp = new File(recordings, safeChannel + " - " + safeProgram + " - " + stamp + ".ts.part");
        // The id joins the raw channelId with the start time in milliseconds; a missing title
        // falls back to the localized live-recording string.
        Session session = new Session("rec_" + channelId + "_" + started, value(channelId),
                value(channelName), value(channelLogo),
                TextUtils.isEmpty(programTitle) ? context.getString(R.string.ui_live_recording) : programTitle,
                epgStart, epgEnd, started, storage.id, temp);
        // Set before the download is queued, so isRecording is true at once and another start is
        // refused.
        active = session;
        stopRequested = false;
        stopRequestedAt = 0L;
        finishingStatus = "";
        executor.execute(() -> {
            // Tries URLs in order; the first 2xx response is streamed and ends the loop, whether
            // or not bytes arrived.
            for (String url : urls) {
                if (stopRequested) break;
                try {
                    // Kept in a field so stop and closeNetwork can reach the connection from other
                    // code paths.
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(12000);
                    connection.setReadTimeout(20000);
                    connection.setInstanceFollowRedirects(true);
                    connection.setRequestProperty("User-Agent", "PlayOnePlus-TV-Recorder/1.0");
                    connection.setRequestProperty("Accept", "*/*");
                    connection.connect();
                    int code = connection.getResponseCode();
                    // A non-2xx response is disconnected and thrown, which the catch below logs
                    // before the next URL is tried.
                    if (code >= 200 && code < 300) {
                        input = new BufferedInputStream(connection.getInputStream(), 128 * 1024);
                        output = new BufferedOutputStream(new FileOutputStream(temp), 128 * 1024);
                        // Fires once both streams are open, before the first byte is written.
                        if (!stopRequested && listener != null) listener.onRecordingStarted(session);
                        byte[] buffer = new byte[128 * 1024];
                        int read;
                        // Exits at end of stream, when the flag is set, or by an exception when
                        // stop closes the connection mid-read; that exception is caught and logged
                        // like a failed source.
                        while (!stopRequested && (read = input.read(buffer)) != -1) {
                            output.write(buffer, 0, read);
                        }
                        break;
                    }
                    connection.disconnect();
                    throw new IllegalStateException("Servidor respondeu HTTP " + code);
                } catch (Exception e) {
                    // Tenta a próxima origem em silêncio.
                    DebugLog.w("PlayOneREC", "Origem não iniciou: " + e.getClass().getSimpleName());
                } finally {
                    // Runs after every attempt, flushing and closing the file so the length check
                    // below sees what was written.
                    closeNetwork();
                }
            }
            // Without a stop, a missing or empty file means every source failed; active is cleared
            // directly and finish is not used.
            if (!stopRequested && (temp == null || !temp.exists() || temp.length() == 0L)) {
                TvRecordingManager.this.active = null;
                if (listener != null) {
                    listener.onRecordingError("Não foi possível gravar este canal agora. Tente novamente em instantes.");
                }
                return;
            }
            // The stream ended on its own: the task marks the session as stopping and finishes it
            // itself. If stop already set the flag, stop's queued finish runs after this task
            // instead.
            if (!stopRequested && TvRecordingManager.this.active == session) {
                stopRequested = true;
                stopRequestedAt = System.currentTimeMillis();
                finishingStatus = "Encerrando gravação...";
                finish(app, session, listener,
                        "A transmissão da gravação foi encerrada.");
            }
        });
    }

    /**
     * Does nothing when idle or already stopping, and also during initializationPending because
     * active is still null then.
     */
    public synchronized void stop(Context context, Listener listener) {
        Session item = active;
        if (item == null || stopRequested) return;
        stopRequestedAt = System.currentTimeMillis();
        stopRequested = true;
        finishingStatus = "Encerrando gravação...";
        HttpURLConnection activeConnection = connection;
        InputStream activeInput = input;
        // The executor is blocked in read, so the captured connection and input are closed on a
        // separate thread to make that read fail and free the executor.
        new Thread(() -> closeConnection(activeConnection, activeInput), "PlayOne-REC-interrupt").start();
        executor.execute(() -> finish(context.getApplicationContext(), item, listener,
                context.getString(R.string.ui_recording_saved)));
    }

    /**
     * Ignores a session that is no longer active. Otherwise it converts the file, records it in
     * the library, and on every path resets state to idle before notifying the listener.
     */
    private void finish(Context context, Session item, Listener listener, String stopMessage) {
        if (active != item) return;
        closeNetwork();
        long ended = System.currentTimeMillis();
        File temp = item.tempFile;
        if (temp != null && temp.exists() && temp.length() > 0L) {
            try {
                finishingStatus = "Finalizando a gravação...";
                // For example "News - Live - stamp.ts.part" becomes "News - Live - stamp.p1media"
                // in the same folder.
                String finalName = temp.getName().replace(".ts.part", ".p1media");
                File output = new File(temp.getParentFile(), finalName);
                ProtectedMediaCodec.protect(context, temp, output);
                temp.delete();

                OfflineLibraryStore.Item record = new OfflineLibraryStore.Item();
                record.id = item.id;
                record.type = "recording";
                record.title = item.programTitle;
                record.subtitle = item.channelName;
                record.channelId = item.channelId;
                record.channelName = item.channelName;
                record.channelLogo = item.channelLogo;
                record.programTitle = item.programTitle;
                record.artwork = item.channelLogo;
                // Finds the storage again by id in the current list; if it is missing, no artwork
                // is cached and filePath stays the local path.
                OfflineStorageManager.StorageLocation selectedStorage = null;
                for (OfflineStorageManager.StorageLocation storage : OfflineStorageManager.list(context)) {
                    if (storage.id.equals(item.storageId)) {
                        selectedStorage = storage;
                        break;
                    }
                }
                String cachedArtwork = selectedStorage == null ? ""
                        : OfflineArtworkCache.cacheToRoot(item.channelLogo, item.id, selectedStorage.root);
                record.artworkLocalPath = cachedArtwork;
                // For SAF storage the staged file is copied out and the published URI string
                // becomes filePath; the staged copy is deleted only after the library entry is
                // added.
                if (selectedStorage != null && selectedStorage.saf) {
                    finishingStatus = "Salvando no HD...";
                    record.filePath = PortableUsbStore.publish(
                            context, selectedStorage, "Recordings", output).toString();
                    record.artworkLocalPath = PortableUsbStore.publishArtwork(
                            context, selectedStorage, cachedArtwork);
                } else {
                    record.filePath = output.getAbsolutePath();
                }
                record.storageId = item.storageId;
                record.startedAt = item.startedAt;
                record.endedAt = ended;
                record.epgStart = item.epgStart;
                record.epgEnd = item.epgEnd;
                record.createdAt = ended;
                // Read before the SAF deletion below, so it is the size of the protected file.
                record.sizeBytes = output.length();
                record.sourceType = "LOCAL";
                finishingStatus = "Organizando sua biblioteca...";
                OfflineLibraryStore.add(context, record);
                if (selectedStorage != null && selectedStorage.saf) {
                    output.delete();
                }
                active = null;
                stopRequested = false;
                stopRequestedAt = 0L;
                finishingStatus = "";
                if (listener != null) listener.onRecordingStopped(item, stopMessage);
            } catch (Exception e) {
                DebugLog.e("PlayOneREC", "Falha ao concluir gravação", e);
                active = null;
                stopRequested = false;
                stopRequestedAt = 0L;
                finishingStatus = "";
                if (listener != null) {
                    listener.onRecordingError("Não foi possível finalizar a gravação. " +
                            "Confira a conexão do HD ou pendrive e o espaço livre. " +
                            "Não apague os arquivos existentes.");
                }
            }
        } else {
            active = null;
            stopRequested = false;
            stopRequestedAt = 0L;
            finishingStatus = "";
            if (listener != null) listener.onRecordingError("A gravação não recebeu dados suficientes para ser salva.");
        }
    }

    /**
     * Each close sits in its own try so one failure cannot skip the rest; output is flushed before
     * closing so buffered bytes reach the file.
     */
    private void closeNetwork() {
        try { if (input != null) input.close(); } catch (Throwable ignored) {}
        input = null;
        try { if (output != null) { output.flush(); output.close(); } } catch (Throwable ignored) {}
        output = null;
        try { if (connection != null) connection.disconnect(); } catch (Throwable ignored) {}
        connection = null;
    }

    /**
     * Disconnects first so a blocked read on the executor fails, then closes the input.
     */
    private static void closeConnection(HttpURLConnection activeConnection, InputStream activeInput) {
        try { if (activeConnection != null) activeConnection.disconnect(); } catch (Throwable ignored) {}
        try { if (activeInput != null) activeInput.close(); } catch (Throwable ignored) {}
    }

    /**
     * Builds download URLs from a stream URL. "/x/ch/index.m3u8?t=1" becomes "/x/ch/mpegts?t=1",
     * keeping the query; "/x/ch.m3u8" has its last slash at index 2, giving "/x/mpegts". Any URL
     * containing ".m3u8" yields only that rewritten form, so an unparsable one gives an empty
     * list.
     */
    private static List<String> candidates(String raw) {
        ArrayList<String> values = new ArrayList<>();
        if (TextUtils.isEmpty(raw)) return values;
        try {
            Uri uri = Uri.parse(raw.trim());
            String path = uri.getPath();
            if (path != null) {
                String lower = path.toLowerCase(Locale.ROOT);
                String replacement = null;
                if (lower.endsWith("/index.m3u8")) {
                    // 11 is the length of "/index.m3u8", so only that suffix is cut.
                    replacement = path.substring(0, path.length() - 11) + "/mpegts";
                } else if (lower.endsWith(".m3u8")) {
                    int slash = path.lastIndexOf('/');
                    replacement = (slash >= 0 ? path.substring(0, slash) : path) + "/mpegts";
                }
                if (replacement != null) values.add(uri.buildUpon().path(replacement).build().toString());
            }
        } catch (Throwable ignored) {}
        // The raw URL is kept only when it has no ".m3u8" anywhere, query included.
        if (!raw.toLowerCase(Locale.ROOT).contains(".m3u8")) values.add(raw.trim());
        return values;
    }

    /**
     * Makes a file-name part: characters forbidden in Windows names become "_", whitespace runs
     * collapse to one space, and at most 70 characters remain; "News: A/B" becomes "News_ A_B",
     * and an empty result becomes "Gravacao".
     */
    private static String safe(String value) {
        String text = value(value).trim().replaceAll("[\\\\/:*?\"<>|]", "_").replaceAll("\\s+", " ");
        if (text.length() > 70) text = text.substring(0, 70).trim();
        return text.isEmpty() ? "Gravacao" : text;
    }

    /**
     * Maps null to an empty string so string building never sees null.
     */
    private static String value(String value) { return value == null ? "" : value; }
}
