/*
 * Downloads a video from an http or https link into a Downloads folder on an automatically chosen
 * storage location, protects it with ProtectedMediaCodec and registers it in OfflineLibraryStore.
 * download checks its arguments on the caller's thread and records a TaskState in a static
 * concurrent map keyed by type and content id. It then hands the work to a two-thread pool. The
 * worker prepares storage, streams to a .part file, protects it into a .p1media file, optionally
 * publishes it through PortableUsbStore and registers the item. UI code can poll the shared
 * TaskState objects through getTask or tasks while the Listener receives callbacks. The worker
 * starts OfflineTransferService before transferring and calls refreshOrStop when it ends, whether
 * preparation or the transfer fails.
 */
package com.lorvevik.playoneplus.offline;

import android.content.Context;
import android.net.Uri;
import android.os.StatFs;
import android.text.TextUtils;

import com.lorvevik.playoneplus.utils.DebugLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class OfflineDownloadManager {

    /**
     * Callbacks run on a pool thread, except the early errors and the already-running progress
     * report in download, which run on the caller's thread.
     */
    public interface Listener {
        void onStarted();
        void onProgress(int percent, long downloadedBytes, long totalBytes, long etaSeconds);
        void onCompleted(OfflineLibraryStore.Item item);
        void onError(String message);
    }

    /**
     * The worker thread writes these fields and other threads read them, hence volatile.
     * etaSeconds is -1 when unknown, -2 while protecting and 0 once complete.
     */
    public static final class TaskState {
        public final String key;
        public final String title;
        public volatile int percent;
        public volatile long downloadedBytes;
        public volatile long totalBytes;
        public volatile long etaSeconds = -1L;
        public volatile boolean running = true;
        public volatile boolean finalizing = false;
        public volatile String stage = "queued";
        public volatile long stageStartedAtMs = System.currentTimeMillis();
        public volatile String failureMessage = "";
        public volatile OfflineLibraryStore.Item completedItem;

        public TaskState(String key, String title) {
            this.key = key;
            this.title = title;
        }

        /**
         * Resetting stageStartedAtMs lets readers measure how long the task has been in its
         * current stage.
         */
        public void setStage(String value) {
            stage = value;
            stageStartedAtMs = System.currentTimeMillis();
        }
    }

    /**
     * 256 MiB, or 268,435,456 bytes, kept free on top of the download; used both in the
     * preparation check and in the size check after the response arrives.
     */
    private static final long SAFETY_RESERVE_BYTES = 256L * 1024L * 1024L;
    /**
     * At most two downloads run at once; later ones wait in the pool's queue while their TaskState
     * already shows preparing.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
    /**
     * Entries for finished or failed tasks stay here until a new download with the same key
     * replaces them.
     */
    private static final Map<String, TaskState> TASKS = new ConcurrentHashMap<>();

    private OfflineDownloadManager() {
    }

    /**
     * Returns null when no download was ever started for this key.
     */
    public static TaskState getTask(String type, String contentId) {
        return TASKS.get(taskKey(type, contentId));
    }

    public static boolean isDownloading(String type, String contentId) {
        TaskState task = getTask(type, contentId);
        return task != null && task.running;
    }


    public static boolean hasRunningTasks() {
        for (TaskState task : TASKS.values()) {
            if (task != null && task.running) return true;
        }
        return false;
    }

    /**
     * Returns a snapshot copy, so callers can iterate while workers change the map.
     */
    public static List<TaskState> tasks() {
        return new ArrayList<>(TASKS.values());
    }

    /**
     * Null parts become empty strings, so type "movie" with a null id gives "movie:".
     */
    public static String taskKey(String type, String contentId) {
        return (type == null ? "" : type) + ":" + (contentId == null ? "" : contentId);
    }

    public static String normalizeDownloadUrl(String raw) {
        if (TextUtils.isEmpty(raw)) return raw;
        try {
            Uri uri = Uri.parse(raw.trim());
            String path = uri.getPath();
            if (path == null) return raw.trim();
            String lower = path.toLowerCase();
            String suffix = null;
            if (lower.endsWith("/index.m3u8")) suffix = "/index.m3u8";
            else if (lower.endsWith("/video.m3u8")) suffix = "/video.m3u8";
            if (suffix == null) return raw.trim();
            String clean = path.substring(0, path.length() - suffix.length());
            return uri.buildUpon().path(clean).build().toString();
        } catch (Throwable ignored) {
            // Fallback if Uri parsing throws: split at the first '?' so only the part before the
            // query is checked for the suffix.
            String value = raw.trim();
            int query = value.indexOf('?');
            String base = query >= 0 ? value.substring(0, query) : value;
            String tail = query >= 0 ? value.substring(query) : "";
            String lower = base.toLowerCase();
            if (lower.endsWith("/index.m3u8")) base = base.substring(0, base.length() - "/index.m3u8".length());
            else if (lower.endsWith("/video.m3u8")) base = base.substring(0, base.length() - "/video.m3u8".length());
            return base + tail;
        }
    }

    public static void download(Context context,
                                String type,
                                String contentId,
                                String title,
                                String subtitle,
                                String artwork,
                                String url,
                                Listener listener) {
        Context app = context.getApplicationContext();
        // The scheme check uses the raw url before trimming or normalizing.
        if (TextUtils.isEmpty(url) || !(url.startsWith("http://") || url.startsWith("https://"))) {
            if (listener != null) listener.onError("Link de download indisponível.");
            return;
        }
        String normalizedUrl = normalizeDownloadUrl(url);
        if (TextUtils.isEmpty(normalizedUrl)) {
            if (listener != null) listener.onError("Link de download indisponível.");
            return;
        }

        String key = taskKey(type, contentId);
        TaskState current = TASKS.get(key);
        // If a download for this key is still running, it only reports that task's current
        // progress; finished or failed entries are replaced by a new task.
        if (current != null && current.running) {
            if (listener != null) listener.onProgress(current.percent, current.downloadedBytes, current.totalBytes, current.etaSeconds);
            return;
        }

        TaskState task = new TaskState(key, title == null ? "" : title);
        task.setStage("preparing");
        TASKS.put(key, task);

        EXECUTOR.execute(() -> {
            // Shared by the file base name and the item id, so both carry the same timestamp.
            long now = System.currentTimeMillis();
            OfflineStorageManager.StorageLocation location;
            File folder;
            File part;
            File encrypted;
            try {
                // Each check throws, so the catch below turns every preparation problem into one
                // failed task state and a single onError.
                location = OfflineStorageManager.autoWritable(app);
                if (location == null) throw new IllegalStateException("O destino escolhido não está autorizado ou conectado. Escolha o HD compatível em Baixar.");
                if (!OfflineStorageManager.isApprovedWriteDestination(location)) {
                    throw new IllegalStateException("Destino não permitido: selecione a pasta própria do HD.");
                }
                if (location.removable && !OfflineStorageManager.verifyAppPrivateUsb(app, location)) {
                    throw new IllegalStateException("O HD compatível perdeu o acesso; reconecte o disco.");
                }
                folder = new File(location.root, "Downloads");
                // Because && binds tighter than ||, this fails when the folder cannot be created
                // or when it exists but is not writable.
                if (!folder.isDirectory() && !folder.mkdirs() || !folder.canWrite()) {
                    throw new IllegalStateException("Não foi possível criar a pasta Downloads em " + location.label + ".");
                }
                // A reported freeBytes of 0 skips this check; the exact check against StatFs
                // happens once the content length is known.
                if (location.freeBytes > 0L && location.freeBytes < SAFETY_RESERVE_BYTES) {
                    throw new IllegalStateException("Espaço insuficiente em " + location.label + ".");
                }
                if (location.saf) {
                    PortableUsbStore.prepare(app, location);
                } else if (location.removable) {
                    ProtectedMediaCodec.preparePortableVolume(app, location.root);
                }
                // A title "A/B: C", id 42 and time 1000 give "A_B_ C_42_1000".
                String base = safe(title) + "_" + safe(contentId) + "_" + now;
                part = new File(folder, base + ".download.part");
                encrypted = new File(folder, base + ".p1media");
                OfflineTransferService.ensureRunning(app);
                if (listener != null) listener.onStarted();
            } catch (Exception e) {
                // Only failures whose lower-cased message contains "espaço" get the
                // insufficient-space text; every other failure gets the generic storage text.
                String message = e.getMessage() != null ? e.getMessage().toLowerCase(Locale.ROOT) : "";
                task.failureMessage = message.contains("espaço")
                        ? "Espaço insuficiente para baixar este vídeo. Libere espaço e tente novamente."
                        : "Não foi possível usar o armazenamento escolhido. Verifique a conexão e tente novamente. Não apague os arquivos existentes.";
                task.setStage("failed");
                task.running = false;
                TASKS.put(key, task);
                DebugLog.e("PlayOneDownload", "Falha ao preparar armazenamento", e);
                if (listener != null) listener.onError(task.failureMessage);
                OfflineTransferService.refreshOrStop(app);
                return;
            }

            HttpURLConnection connection = null;
            // Set once the partial file is complete; it is then kept if protection fails.
            boolean downloadComplete = false;
            try {
                task.setStage("downloading");
                connection = (HttpURLConnection) new URL(normalizedUrl).openConnection();
                // Connect timeout 15 s and read timeout 30 s; a stalled read throws and ends in
                // the failure path.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                connection.setInstanceFollowRedirects(true);
                connection.setRequestProperty("User-Agent", "PlayOnePlus-TV-Downloader/1.0");
                connection.connect();

                int code = connection.getResponseCode();
                if (code < 200 || code >= 300) throw new IllegalStateException("Servidor respondeu HTTP " + code);

                // getContentLengthLong returns -1 when the length is unknown; totalBytes then
                // stays 0 and the space check is skipped.
                long total = connection.getContentLengthLong();
                task.totalBytes = Math.max(0L, total);
                if (total > 0L) {
                    // The .part and .p1media files exist together, and SAF publishing copies the
                    // protected file again, so 1 GiB needs 2 GiB plus reserve, or 3 GiB plus
                    // reserve on SAF.
                    long needed = total * (location.saf ? 3L : 2L) + SAFETY_RESERVE_BYTES;
                    StatFs stat = new StatFs(folder.getAbsolutePath());
                    if (stat.getAvailableBytes() < needed) {
                        throw new IllegalStateException("Espaço insuficiente. Necessário aproximadamente " + OfflineStorageManager.human(needed) + " livres. Recomendamos uma memória USB/SD/HD externo.");
                    }
                }

                long rangeStart = System.currentTimeMillis();
                try (BufferedInputStream input = new BufferedInputStream(connection.getInputStream(), 128 * 1024);
                     BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(part), 128 * 1024)) {
                    byte[] buffer = new byte[128 * 1024];
                    int read;
                    long done = 0L;
                    int lastPercent = -1;
                    while ((read = input.read(buffer)) != -1) {
                        output.write(buffer, 0, read);
                        done += read;
                        // Elapsed time is at least 1 ms, so the speed division never divides by
                        // zero.
                        long elapsed = Math.max(1L, System.currentTimeMillis() - rangeStart);
                        double speed = done / (elapsed / 1000.0);
                        // Example: 50 MB done after 10 s is 5 MB/s; with 200 MB total the ETA is
                        // 30 s and the percent is 25. Unknown length gives ETA -1 and percent 0.
                        long eta = total > 0L && speed > 1.0 ? Math.max(0L, Math.round((total - done) / speed)) : -1L;
                        int percent = total > 0L ? (int) Math.min(100L, (done * 100L) / total) : 0;
                        task.downloadedBytes = done;
                        task.totalBytes = Math.max(0L, total);
                        task.percent = percent;
                        task.etaSeconds = eta;
                        // The listener hears only percent changes, at most 101 calls for a known
                        // length and one call for an unknown length.
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            if (listener != null) listener.onProgress(percent, done, total, eta);
                        }
                    }
                    output.flush();
                }

                // A zero-byte body counts as failure before anything is protected.
                if (!part.exists() || part.length() <= 0L) throw new IllegalStateException("Download vazio");

                // From here on, the catch keeps the .part file unless the protected file exists.
                downloadComplete = true;
                task.finalizing = true;
                task.setStage("protecting");
                task.percent = 100;
                // With an unknown length, the written file size stands in for both byte counts.
                task.downloadedBytes = total > 0L ? total : part.length();
                task.totalBytes = total > 0L ? total : part.length();
                task.etaSeconds = -2L;
                if (listener != null) listener.onProgress(100, task.downloadedBytes, task.totalBytes, -2L);

                // protect writes the protected copy from the .part file; the .part file is deleted
                // only after protect returns.
                ProtectedMediaCodec.protect(app, part, encrypted);
                //noinspection ResultOfMethodCallIgnored
                part.delete();

                task.setStage(location.saf ? "saving" : "registering");
                OfflineLibraryStore.Item item = new OfflineLibraryStore.Item();
                item.id = type + "_" + contentId + "_" + now;
                item.storageId = location.id;
                item.type = type;
                item.contentId = contentId == null ? "" : contentId;
                item.title = title == null ? "" : title;
                item.subtitle = subtitle == null ? "" : subtitle;
                item.artwork = artwork == null ? "" : artwork;
                item.artworkLocalPath = OfflineArtworkCache.cacheToRoot(artwork, item.id, location.root);
                item.sourceType = "LOCAL";
                if (location.saf) {
                    // On SAF the protected file is copied into the storage's Downloads through
                    // PortableUsbStore, and the returned reference, not a local path, is stored.
                    item.filePath = PortableUsbStore.publish(app, location, "Downloads", encrypted).toString();
                    item.artworkLocalPath = PortableUsbStore.publishArtwork(app, location, item.artworkLocalPath);
                } else {
                    item.filePath = encrypted.getAbsolutePath();
                }
                item.createdAt = System.currentTimeMillis();
                // The size is read before the local protected file is deleted on SAF.
                item.sizeBytes = encrypted.length();
                task.setStage("registering");
                OfflineLibraryStore.add(app, item);
                // On SAF the local protected file is removed only after the item is registered,
                // since the published copy is the one the item points to.
                if (location.saf) encrypted.delete();

                // The completed item is kept so pollers can read it after the listener call.
                task.completedItem = item;
                task.setStage("complete");
                task.finalizing = false;
                task.running = false;
                task.percent = 100;
                task.downloadedBytes = item.sizeBytes;
                task.totalBytes = item.sizeBytes;
                task.etaSeconds = 0L;
                if (listener != null) listener.onCompleted(item);
            } catch (Exception e) {
                DebugLog.e("PlayOneOffline", "Falha no download ou na finalização", e);
                task.failureMessage = "Não foi possível concluir o download.";
                task.setStage("failed");
                task.finalizing = false;
                task.running = false;
                TASKS.put(key, task);
                // The .part file is deleted once the protected copy exists or when the transfer
                // never finished; it is kept only when downloading completed but no protected file
                // was written.
                if (encrypted.exists()) {
                    part.delete();
                } else if (!downloadComplete) {
                    part.delete();
                }
                if (listener != null) listener.onError("Não foi possível concluir o download. Verifique a internet, o espaço livre e a conexão do armazenamento e tente novamente.");
            } finally {
                // Disconnecting and refreshing the service run on success and on failure alike.
                if (connection != null) connection.disconnect();
                OfflineTransferService.refreshOrStop(app);
            }
        });
    }

    /**
     * Replaces \ / : * ? " < > | with underscores, collapses whitespace runs to one space and cuts
     * the result to 60 characters. Null, or empty after trimming, becomes "conteudo".
     */
    private static String safe(String value) {
        if (value == null) value = "conteudo";
        value = value.trim().replaceAll("[\\\\/:*?\"<>|]", "_").replaceAll("\\s+", " ");
        if (value.length() > 60) value = value.substring(0, 60).trim();
        return value.isEmpty() ? "conteudo" : value;
    }

}
