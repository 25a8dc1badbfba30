/*
 * Finds and ranks storage locations for offline media. It offers internal app storage plus the
 * app-specific folder on each removable volume that passes a write, read-back and delete probe,
 * and it also offers read-only views of existing library folders on USB. list() builds the
 * candidate set, and selected() or recordingSelected() pick one using ids saved in a private
 * SharedPreferences file. downloadsDir, artworkDir and recordingsDir then create subfolders under
 * the chosen root. Successful probes are cached per folder in a static map, and the probe never
 * runs on the main thread, so a main-thread call can leave out USB destinations that a background
 * call would include. safVolumeIds separately queries the external-storage document provider with
 * its own short cache.
 */
package com.lorvevik.playoneplus.offline;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.StatFs;
import android.os.SystemClock;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;
import android.text.TextUtils;

import com.lorvevik.playoneplus.utils.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class OfflineStorageManager {
    public static final String FOLDER = "PlayOnePlusOffline";
    private static final String PREFS = "playone_offline_storage";
    private static final String SELECTED = "selected_storage_id";
    private static final String RECORDING_SELECTED = "recording_storage_id";
    /** How long a successful app-specific USB read/write probe is trusted. */
    private static final long APP_USB_CACHE_MS = 12_000L;
    /**
     * Key: absolute path of a candidate PlayOnePlusOffline folder; value:
     * SystemClock.elapsedRealtime() of its last successful probe. addAppPrivateCandidate removes
     * an entry when its probe fails, and verifyAppPrivateUsb refreshes an entry on success.
     */
    private static final ConcurrentHashMap<String, Long> appUsbProbeCache =
            new ConcurrentHashMap<>();
    // Last document-provider query result, reused on the main thread and for a
    // few seconds on background threads.
    private static volatile List<String> cachedSafIds = new ArrayList<>();
    /**
     * -1 means the provider has not yet been queried in this process, so the next background
     * caller always runs the query.
     */
    private static volatile long cachedSafAtMs = -1L;
    private static volatile String lastSafQueryError = "";

    private OfflineStorageManager() {
    }

    /**
     * Immutable snapshot of one storage candidate; free and total space are measured once at
     * construction and never update. root is where media subfolders are created, while publicRoot
     * is null for app-specific USB entries.
     */
    public static final class StorageLocation {
        public final String id;
        public final String label;
        public final File root;
        public final File publicRoot;
        public final boolean removable;
        public final boolean durable;
        public final boolean writable;
        public final boolean saf;
        public final long freeBytes;
        public final long totalBytes;

        public StorageLocation(String id, String label, File root, File publicRoot,
                               boolean removable, boolean durable, boolean writable, boolean saf,
                               File statPath) {
            this.id = id;
            this.label = label;
            this.root = root;
            this.publicRoot = publicRoot;
            this.removable = removable;
            this.durable = durable;
            this.writable = writable;
            this.saf = saf;
            // If StatFs fails, for example on an unmounted or unreadable path, both figures stay 0
            // and human() renders them as "0 B".
            long free = 0L;
            long total = 0L;
            try {
                StatFs fs = new StatFs(statPath.getAbsolutePath());
                free = fs.getAvailableBytes();
                total = fs.getTotalBytes();
            } catch (Exception ignored) {
            }
            freeBytes = free;
            totalBytes = total;
        }

        /**
         * The id prefix is checked before the flags. An id such as "usb_app_1A2B-3C4D" always gets
         * the external-disk warning. A removable entry that is not writable gets the authorize
         * text, and any non-removable entry is device memory.
         */
        public String summary() {
            String kind = isAppPrivateUsbId(id)
                    ? "HD externo (atenção ao desinstalar)"
                    : removable
                    ? (writable ? "HD portátil" : "Autorizar HD uma vez")
                    : "Memória do aparelho";
            return kind + " • " + human(freeBytes) + " livres de " + human(totalBytes);
        }
    }

    /**
     * Builds writable destinations in a fixed order: first the app-specific USB folders from
     * getExternalFilesDirs, then any more found through StorageManager, and internal storage last.
     * A USB entry is added only after a successful or recently cached probe, so on the main thread
     * a volume with no fresh cache entry is left out. The shared set of lower-cased ids stops the
     * second pass from adding a volume the first pass already added.
     */
    public static List<StorageLocation> list(Context context) {
        ArrayList<StorageLocation> out = new ArrayList<>();
        HashSet<String> seenUsbVolumes = new HashSet<>();
        // App-specific folders on removable volumes, as reported by
        // getExternalFilesDirs(null).
        int appUsbIndex = 0;
        File[] apps = context.getExternalFilesDirs(null);
        // This is the volume that holds the primary app-specific directory. It is compared by
        // canonical path below so that the primary volume is never offered as USB.
        File ownVolume = volumeFromAppDirectory(context.getExternalFilesDir(null));
        if (apps != null) {
            for (File app : apps) {
                if (app == null) continue;
                File volume = volumeFromAppDirectory(app);
                if (volume == null) continue;
                try {
                    // Skip the primary/emulated volume; it is listed separately as internal.
                    if ((ownVolume != null
                            && ownVolume.getCanonicalPath().equals(volume.getCanonicalPath()))
                            || (ownVolume == null && !Environment.isExternalStorageRemovable(app))
                            || volume.getCanonicalPath().startsWith("/storage/emulated")) {
                        continue;
                    }
                    if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(app))) {
                        continue;
                    }
                    // The index only feeds the display label. It is incremented before the
                    // candidate is checked, so a volume that fails its probe or is a duplicate
                    // still takes a number, and the labels can skip numbers.
                    appUsbIndex++;
                    addAppPrivateCandidate(context, out, seenUsbVolumes, volume, app, appUsbIndex);
                } catch (Exception ignored) {
                }
            }
        }
        // StorageManager volumes are used only to match an app-specific folder on
        // the same volume; the destination is always that app-specific folder.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Any exception in this block, including an IOException from getCanonicalPath, ends
            // the whole second pass. Entries added so far are kept, and internal storage is still
            // appended.
            try {
                StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
                if (sm != null) for (StorageVolume volume : sm.getStorageVolumes()) {
                    if (volume.isPrimary() || volume.isEmulated()
                            || !Environment.MEDIA_MOUNTED.equals(volume.getState())) continue;
                    File volumeRoot = null;
                    // Before Android R the root is rebuilt as /storage/<uuid>, so on those
                    // versions a volume without a uuid is skipped.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) volumeRoot = volume.getDirectory();
                    if (volumeRoot == null && volume.getUuid() != null) {
                        volumeRoot = new File("/storage", volume.getUuid());
                    }
                    if (volumeRoot == null) continue;
                    // Finds the app-specific directory that lives on this volume by comparing the
                    // volume derived from each directory with the StorageManager root, both by
                    // canonical path.
                    File matchedApp = null;
                    if (apps != null) for (File app : apps) {
                        File candidate = volumeFromAppDirectory(app);
                        if (candidate != null
                                && candidate.getCanonicalPath()
                                .equals(volumeRoot.getCanonicalPath())) {
                            matchedApp = app;
                            break;
                        }
                    }
                    if (matchedApp != null) {
                        appUsbIndex++;
                        addAppPrivateCandidate(context, out, seenUsbVolumes, volumeRoot, matchedApp, appUsbIndex);
                    }
                }
            } catch (Exception e) {
                DebugLog.w("PlayOneUsb", "USB app-directory enumeration unavailable", e);
            }
        }
        // If mkdirs fails, the internal entry is still added but with writable false, so
        // isApprovedWriteDestination rejects it.
        File dir = new File(context.getFilesDir(), FOLDER);
        if (!dir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }
        // Free/total space is measured on the app's internal files directory.
        out.add(new StorageLocation("internal", "Memória interna", dir, dir,
                false, false, dir.isDirectory() && dir.canWrite(), false, context.getFilesDir()));
        return out;
    }

    /** Readable PlayOnePlusOffline folders inside the app-specific directory of
     * each removable volume, deduplicated by canonical path. */
    public static List<StorageLocation> readableAppPrivateUsb(Context context) {
        // Unlike list(), read-only mounts are accepted, no probe is run and the folder must
        // already exist. These entries share the usb_app_ prefix, so isAppPrivateUsb is true for
        // them, but writable is false and isApprovedWriteDestination still rejects them.
        ArrayList<StorageLocation> out = new ArrayList<>();
        File[] apps = context.getExternalFilesDirs(null);
        if (apps == null) return out;
        File ownVolume = volumeFromAppDirectory(context.getExternalFilesDir(null));
        HashSet<String> seen = new HashSet<>();
        for (File app : apps) {
            if (app == null) continue;
            File volume = volumeFromAppDirectory(app);
            if (volume == null) continue;
            try {
                if ((ownVolume != null && ownVolume.getCanonicalPath().equals(volume.getCanonicalPath()))
                        || (ownVolume == null && !Environment.isExternalStorageRemovable(app))
                        || volume.getAbsolutePath().startsWith("/storage/emulated")) continue;
                String state = Environment.getExternalStorageState(app);
                if (!Environment.MEDIA_MOUNTED.equals(state)
                        && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) continue;
                File dir = new File(app, FOLDER);
                if (!dir.isDirectory() || !dir.canRead()) continue;
                String key = dir.getCanonicalPath();
                if (!seen.add(key)) continue;
                out.add(new StorageLocation("usb_app_" + volume.getName(),
                        "HD PlayOne+ conectado (somente assistir)", dir, null, true, false,
                        false, false, app));
            } catch (Exception e) {
                DebugLog.w("PlayOneUsb", "Cannot read compatible library path", e);
            }
        }
        return out;
    }

    /** Read-only PlayOnePlusOffline folders at the root of each removable volume. */
    public static List<StorageLocation> readablePublicUsb(Context context) {
        // Looks for the folder at the volume root rather than under Android/data. The
        // usb_readonly_ prefix means these entries never count as app-private USB and never become
        // write destinations.
        ArrayList<StorageLocation> out = new ArrayList<>();
        File[] apps = context.getExternalFilesDirs(null);
        if (apps == null) return out;
        File ownVolume = volumeFromAppDirectory(context.getExternalFilesDir(null));
        HashSet<String> seen = new HashSet<>();
        for (File app : apps) {
            File volume = volumeFromAppDirectory(app);
            if (volume == null || app == null) continue;
            try {
                if ((ownVolume != null && ownVolume.getCanonicalPath().equals(volume.getCanonicalPath()))
                        || (ownVolume == null && !Environment.isExternalStorageRemovable(app))) continue;
                String state = Environment.getExternalStorageState(app);
                if (!Environment.MEDIA_MOUNTED.equals(state)
                        && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) continue;
                File dir = new File(volume, FOLDER);
                if (!dir.isDirectory() || !dir.canRead()) continue;
                String key = dir.getCanonicalPath();
                if (!seen.add(key)) continue;
                out.add(new StorageLocation("usb_readonly_" + volume.getName(),
                        "Biblioteca antiga (somente leitura)", dir, dir, true, false,
                        false, false, volume));
            } catch (Exception ignored) {
            }
        }
        return out;
    }

    /**
     * Adds one writable app-specific USB entry after checking three things: the directory is
     * mounted, it really lies on the given volume, and its id is not already in seen. It probes
     * each folder at most once per cache window. Example: a probe succeeded at 100000 ms; at
     * 108000 ms the gap of 8000 is under 12000, so the folder is accepted without a probe. At
     * 113000 ms it is stale: it is probed again off the main thread, and on the main thread it is
     * skipped.
     */
    private static void addAppPrivateCandidate(Context context,
                                               List<StorageLocation> out,
                                               Set<String> seen,
                                               File volume,
                                               File app,
                                               int index) {
        if (volume == null || app == null) return;
        try {
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(app))) return;
            File canonicalVolume = volumeFromAppDirectory(app);
            if (canonicalVolume == null
                    || !canonicalVolume.getCanonicalPath()
                    .equals(volume.getCanonicalPath())) return;
            // The id includes the volume directory name, e.g. /storage/1A2B-3C4D gives
            // "usb_app_1A2B-3C4D"; verifyAppPrivateUsb and compatibleReplacement rely on this
            // form.
            String id = "usb_app_" + volume.getName();
            // Ids are compared lower-cased, so volume names that differ only in letter case count
            // as one volume.
            if (seen.contains(id.toLowerCase(Locale.ROOT))) return;
            File dir = new File(app, FOLDER);
            String probeKey = dir.getAbsolutePath();
            Long probedAt = appUsbProbeCache.get(probeKey);
            long now = SystemClock.elapsedRealtime();
            // The now >= probedAt check makes a timestamp later than the current time count as not
            // fresh.
            boolean freshCache = probedAt != null && now >= probedAt
                    && now - probedAt < APP_USB_CACHE_MS;
            // The write/read probe is never run on the main thread; there only a
            // fresh cached result is accepted.
            boolean probeAllowed = freshCache || Looper.myLooper() != Looper.getMainLooper();
            if (!probeAllowed) return;
            // A failed probe drops the entry, so the map only ever holds successful results.
            if (!freshCache && !probeAppPrivateStorage(dir)) {
                appUsbProbeCache.remove(probeKey);
                DebugLog.w("PlayOneUsb", "App-specific folder unavailable on volume "
                        + volume.getName());
                return;
            }
            // Only a newly run probe restarts the window; reusing a cached result does not extend
            // it, so a folder is probed again at least every 12 seconds from background threads.
            if (!freshCache) appUsbProbeCache.put(probeKey, now);
            seen.add(id.toLowerCase(Locale.ROOT));
            // StatFs is run on the app directory, so the reported space is that of the USB volume.
            out.add(new StorageLocation(id, "HD externo PlayOne+ " + index, dir, null,
                    true, false, true, false, app));
            DebugLog.i("PlayOneUsb", "Verified app-specific USB read/write: "
                    + volume.getName());
        } catch (Exception e) {
            DebugLog.w("PlayOneUsb", "Cannot verify app-specific USB folder", e);
        }
    }

    /**
     * Counts only direct children whose names end in .p1media. A missing or unreadable folder
     * gives 0, because listFiles then returns null.
     */
    private static int countProtectedFiles(File dir) {
        File[] files = dir.listFiles((parent, name) -> name.endsWith(".p1media"));
        return files == null ? 0 : files.length;
    }

    /** Writes, syncs, reads back and deletes a small temporary file to prove
     * that the folder is really readable and writable. */
    private static boolean probeAppPrivateStorage(File dir) {
        File probe = null;
        try {
            // When the folder is missing it is created here, so probing a fresh volume also
            // creates the library folder.
            if (!dir.isDirectory() && !dir.mkdirs()) return false;
            probe = File.createTempFile(".playone_probe_", ".tmp", dir);
            byte[] sent = new byte[] {'P', '1', 'U', 'S', 'B'};
            try (FileOutputStream fileOut = new FileOutputStream(probe)) {
                fileOut.write(sent);
                // sync() pushes the bytes to the underlying storage before the read-back, so a
                // device that cannot complete the write fails here with an exception and the
                // method returns false.
                fileOut.getFD().sync();
            }
            byte[] got = new byte[sent.length];
            try (FileInputStream input = new FileInputStream(probe)) {
                int pos = 0;
                // Loops to handle short reads. End of file before all five bytes arrive returns
                // false.
                while (pos < got.length) {
                    int n = input.read(got, pos, got.length - pos);
                    if (n < 0) return false;
                    pos += n;
                }
                // The file must contain exactly what was written.
                if (input.read() != -1) return false;
            }
            for (int i = 0; i < got.length; i++) {
                if (sent[i] != got[i]) return false;
            }
            // Success also requires the delete to succeed. If the delete fails, the finally block
            // tries again and logs when the file is still there.
            return probe.delete();
        } catch (Exception e) {
            return false;
        } finally {
            if (probe != null && probe.exists() && !probe.delete()) {
                DebugLog.w("PlayOneUsb", "Could not remove temporary storage probe");
            }
        }
    }

    /** Logs a detailed storage diagnostic and returns a simplified summary for the user. */
    public static String usbDiagnostic(Context context) {
        // Builds two texts: a detailed report in out, which is only logged, and a short summary in
        // simple, which is returned. Because it calls list(), a call off the main thread runs the
        // USB probes, while on the main thread only cached results count as confirmed.
        StringBuilder out = new StringBuilder();
        out.append("Android ").append(Build.VERSION.RELEASE)
                .append(" (API ").append(Build.VERSION.SDK_INT).append(")\n");
        int found = 0;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
                if (sm != null) for (StorageVolume volume : sm.getStorageVolumes()) {
                    // found counts every volume that is neither primary nor emulated, whatever its
                    // mount state.
                    if (volume.isPrimary() || volume.isEmulated()) continue;
                    found++;
                    out.append("Unidade ").append(found).append(": ")
                            .append(volume.getDescription(context))
                            .append(" | estado: ").append(volume.getState())
                            .append(" | removível: ").append(volume.isRemovable())
                            .append(" | id: ").append(volume.getUuid() == null ? "sem ID" : volume.getUuid())
                            .append("\n");
                }
            } catch (Exception e) {
                out.append("Leitura dos volumes falhou: ").append(e.getClass().getSimpleName()).append("\n");
            }
        }
        File[] apps = context.getExternalFilesDirs(null);
        File ownVolume = volumeFromAppDirectory(context.getExternalFilesDir(null));
        int readableAppVolumes = 0;
        if (apps != null) for (File app : apps) {
            File volume = volumeFromAppDirectory(app);
            // Counts every non-primary app-specific directory, mounted or not. The comparison here
            // uses File.equals on the derived paths rather than canonical paths.
            if (volume == null || (ownVolume != null && ownVolume.equals(volume))) continue;
            readableAppVolumes++;
            out.append("Pasta externa ").append(readableAppVolumes).append(": ")
                    .append(volume.getAbsolutePath()).append("\n");
        }
        int writableAppFolders = 0;
        for (StorageLocation item : list(context)) {
            // Only app-private USB entries from list() are counted; internal storage never raises
            // writableAppFolders.
            if (!isAppPrivateUsb(item)) continue;
            writableAppFolders++;
            out.append("HD compatível confirmado: ").append(item.label)
                    .append(" | leitura e gravação verificadas | ")
                    .append(human(item.freeBytes)).append(" livres\n");
        }
        out.append("Destino de NOVAS mídias USB: somente Android/data/com.lorvevik.playoneplus/files/PlayOnePlusOffline.\n")
                .append("A pasta /PlayOnePlusOffline na raiz NÃO é destino de gravação/download.\n");
        if (writableAppFolders == 0) {
            out.append("Nenhum HD com pasta do PlayOne+ gravável foi confirmado. Reconecte o HD e confira o armazenamento do Android.\n");
        } else {
            out.append("ATENÇÃO: desinstalar o app pode apagar os vídeos E a chave dessa pasta. Remover o HD antes não garante preservação. Outra TV depende do acesso que seu Android concede à pasta do aplicativo.\n");
        }
        out.append("\nBIBLIOTECA NO PRÓPRIO HD (funciona sem internet):\n");
        int compatible = 0;
        for (StorageLocation volume : readableAppPrivateUsb(context)) {
            compatible++;
            File root = volume.root;
            int recordings = countProtectedFiles(new File(root, "Recordings"));
            int downloads = countProtectedFiles(new File(root, "Downloads"));
            // Only reports whether the v2 key (or its backup) can be read.
            File v2Key = new File(root, ".playone_key_v2");
            File v2Backup = new File(root, ".playone_key_v2.bak");
            String keyStatus;
            try {
                // The primary key is tried first and the backup only when the primary file is
                // absent. If reading the primary throws, the catch tries the backup, so a damaged
                // primary with a good backup gets its own status. If both are present but
                // unreadable, the status is invalid.
                if (v2Key.isFile()) {
                    ProtectedMediaCodec.readV2(v2Key);
                    keyStatus = "válida";
                } else if (v2Backup.isFile()) {
                    ProtectedMediaCodec.readV2(v2Backup);
                    keyStatus = "backup válido";
                } else keyStatus = "ausente";
            } catch (Exception legacyError) {
                try {
                    if (v2Backup.isFile()) {
                        ProtectedMediaCodec.readV2(v2Backup);
                        keyStatus = "chave principal danificada; backup válido";
                    } else keyStatus = "inválida; NÃO apague nem substitua";
                } catch (Exception invalid) {
                    keyStatus = "inválida; NÃO apague nem substitua";
                }
            }
            out.append("Pasta PlayOne+ no HD ").append(compatible).append(": ")
                    .append(root.getAbsolutePath()).append("\n")
                    .append("Vídeos protegidos: ").append(recordings).append(" gravações e ")
                    .append(downloads).append(" downloads | chave v2: ").append(keyStatus)
                    .append(" | catálogo: ")
                    .append(new File(root, ".playone_library_v1.json").isFile() ? "presente" : "ausente")
                    .append("\n");
            // The warning appears only when protected media exist and neither key file is present;
            // an invalid key gives a different status and no warning.
            if (recordings + downloads > 0 && "ausente".equals(keyStatus)) {
                out.append("ATENÇÃO: há vídeos no HD sem chave v2. Preserve a pasta e a TV de origem.\n");
            }
        }
        if (compatible == 0) {
            out.append("Esta TV NÃO expôs uma biblioteca PlayOne+ legível na pasta própria do HD. Sem acesso Android autorizado, não é possível abrir os vídeos desta pasta.\n");
        }
        out.append("A chave v2 é reaproveitada quando existe no HD, mas não pode recuperar vídeos apagados na desinstalação. Não formate nem limpe dados para testar gravações anteriores.\n");
        DebugLog.i("PlayOneUsb", "HD diagnostic: " + out.toString().replace('\n', ' '));
        StringBuilder simple = new StringBuilder();
        simple.append("VERIFICAÇÃO DO HD OU PENDRIVE\n\n");
        // The two counts come from independent sources, StorageManager volumes and app-specific
        // directories; either one being non-zero is reported as found.
        if (found <= 0 && readableAppVolumes <= 0) {
            simple.append("Nenhum HD ou pendrive encontrado. Confira a conexão.\n");
        } else {
            simple.append("Armazenamento externo encontrado.\n");
        }
        if (writableAppFolders > 0) {
            simple.append("Pronto para salvar filmes e gravações neste aparelho.\n");
        } else {
            simple.append("Ainda não foi possível salvar neste HD. Reconecte-o e tente novamente.\n");
        }
        if (compatible > 0) {
            simple.append("Pastas PlayOne+ encontradas: ").append(compatible).append(".\n")
                    .append("Abra Meus Downloads para ver os conteúdos disponíveis.\n");
        } else {
            simple.append("Nenhuma biblioteca acessível foi encontrada neste aparelho. ")
                    .append("Se o HD veio de outra TV, ela pode ter uma restrição de acesso.\n");
        }
        simple.append("\nIMPORTANTE\n")
                .append("Desinstalar o PlayOne+ ou restaurar a TV às configurações de fábrica pode apagar os filmes e as gravações do HD ou pendrive, principalmente se estiver conectado. ")
                .append("Retirar antes não garante a preservação. Faça uma cópia dos vídeos antes dessas ações.");
        return simple.toString();
    }

    /**
     * Divides by 1024 until the value is below 1024 or TB is reached. B and KB are shown with no
     * decimals and larger units with one, formatted in the default locale. Example: 1536 becomes
     * 1.5 KB and prints "2 KB"; 5368709120 becomes 5.0 after three divisions and prints "5.0 GB".
     * Zero and negative input give "0 B".
     */
    public static String human(long bytes) {
        if (bytes <= 0) return "0 B";
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double value = bytes;
        int unit = 0;
        while (value >= 1024d && unit < units.length - 1) {
            value /= 1024d;
            unit++;
        }
        return String.format(Locale.getDefault(), unit <= 1 ? "%.0f %s" : "%.1f %s", value, units[unit]);
    }

    /**
     * Returns null when no approved destination is selected or the folder cannot be created or
     * written, so callers must handle null.
     */
    public static File downloadsDir(Context context) {
        return subdir(context, "Downloads");
    }

    public static File artworkDir(Context context) {
        return subdir(context, "Artwork");
    }

    /**
     * A saved id must match an approved entry exactly. Otherwise an older id is mapped through
     * compatibleReplacement, and the mapping is saved back. Example: a saved "usb_1A2B" with an
     * approved "usb_app_1A2B" listed returns that entry and rewrites the preference. A saved id
     * that maps to nothing returns null instead of internal storage. With nothing saved, the first
     * approved removable entry wins; otherwise the first list entry is returned without an
     * approval check.
     */
    public static StorageLocation selected(Context context) {
        List<StorageLocation> all = list(context);
        String id = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString(SELECTED, "");
        if (!TextUtils.isEmpty(id)) {
            for (StorageLocation item : all) {
                if (id.equals(item.id) && isApprovedWriteDestination(item)) return item;
            }
            // Map an older saved id to a single matching destination, if any.
            StorageLocation compatible = compatibleReplacement(id, all);
            if (compatible != null) {
                selectKnown(context, compatible);
                return compatible;
            }
            return null;
        }
        for (StorageLocation item : all) {
            if (item.removable && isApprovedWriteDestination(item)) return item;
        }
        return !all.isEmpty() ? all.get(0) : null;
    }

    /**
     * A null selection, whether from a stale saved id or an empty list, is reported as "internal".
     */
    public static String selectedId(Context context) {
        StorageLocation selected = selected(context);
        return selected == null ? "internal" : selected.id;
    }

    /**
     * An entry must be writable, and a removable entry must also carry the usb_app_ prefix.
     * Writable internal storage passes. A readable app-private entry fails because writable is
     * false, and a usb_readonly_ entry fails on both counts.
     */
    public static boolean isApprovedWriteDestination(StorageLocation item) {
        return item != null && item.writable && (!item.removable || isAppPrivateUsb(item));
    }

    /** Existing PlayOnePlusOffline folders inside app-specific directories on
     * removable volumes, listed read-only. */
    public static List<StorageLocation> legacyUsb(Context context) {
        // Removability is judged only by Environment.isExternalStorageRemovable on each app
        // directory, and no mount state or probe is checked. Entries get a legacy_ prefix and are
        // never writable.
        ArrayList<StorageLocation> out = new ArrayList<>();
        File[] apps = context.getExternalFilesDirs(null);
        if (apps == null) return out;
        for (File app : apps) {
            if (app == null) continue;
            try {
                if (!Environment.isExternalStorageRemovable(app)) continue;
                File dir = new File(app, FOLDER);
                if (!dir.isDirectory()) continue;
                File volume = volumeFromAppDirectory(app);
                if (volume == null) continue;
                out.add(new StorageLocation("legacy_" + volume.getName(),
                        "Gravações anteriores no USB", dir, dir, true, false,
                        false, false, volume));
            } catch (Exception ignored) {
            }
        }
        return out;
    }

    /** Picked document trees are never accepted as a destination for new media. */
    public static StorageLocation fromPickedUsbTree(Context context, Uri tree)
            throws java.io.IOException {
        throw new java.io.IOException("Somente HD compatível é aceito para novos vídeos. A pasta PlayOnePlusOffline na raiz é consultada apenas para ler mídias antigas.");
    }

    /** Returns the selected disk when the picked tree has the same id, otherwise the picked location. */
    public static StorageLocation resolvePickedUsbTree(Context context,
                                                       StorageLocation selectedDisk,
                                                       Uri tree)
            throws java.io.IOException {
        StorageLocation picked = fromPickedUsbTree(context, tree);
        if (selectedDisk != null && selectedDisk.id.equalsIgnoreCase(picked.id)) {
            return selectedDisk;
        }
        DebugLog.i("PlayOneUsb",
                "SAF returned a different removable volume identity; using explicitly selected document volume instead of list identity");
        return picked;
    }

    /**
     * An unapproved item or an empty id is silently ignored. apply() saves the preference
     * asynchronously.
     */
    public static void selectKnown(Context context, StorageLocation item) {
        if (!isApprovedWriteDestination(item) || TextUtils.isEmpty(item.id)) return;
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(SELECTED, item.id).apply();
    }

    /**
     * Throws unless picked is removable and PortableUsbStore reports a grant for its id. It then
     * returns the current list() entry with the same id, ignoring case, rather than picked itself.
     * Only the first match is considered: if it is not writable, or it is a document-tree entry
     * whose root does not resolve, control falls through to the final exception. On the main
     * thread USB entries may be missing from list(), which also leads to that exception.
     */
    public static StorageLocation verifiedAuthorizedUsb(Context context,
                                                        StorageLocation picked)
            throws java.io.IOException {
        if (picked == null || !picked.removable
                || !PortableUsbStore.hasGrant(context, picked.id)) {
            throw new java.io.IOException("O Android não manteve a autorização do HD. Tente novamente.");
        }
        for (StorageLocation item : list(context)) {
            if (!picked.id.equalsIgnoreCase(item.id)) continue;
            if (!item.writable) break;
            if (item.saf) {
                try {
                    // An exception from PortableUsbStore.root becomes an IOException with the
                    // read-failure message, while a null root leads to the not-available message.
                    if (PortableUsbStore.root(context, item, false) == null) break;
                } catch (Exception e) {
                    throw new java.io.IOException("O Android autorizou a pasta, mas o HD não respondeu à leitura. Verifique a conexão e tente novamente.", e);
                }
            }
            return item;
        }
        throw new java.io.IOException("O HD foi autorizado, porém não apareceu como disponível. Desconecte e reconecte o HD e escolha sua pasta PlayOnePlusOffline novamente.");
    }

    public static StorageLocation autoWritable(Context context) {
        // Only the selected location, and only if it is an approved write destination.
        StorageLocation selected = selected(context);
        // selected() can return the first list entry without an approval check, so this check is
        // what turns such an entry into null.
        return isApprovedWriteDestination(selected) ? selected : null;
    }

    /**
     * Requires only that the id appears in the current list(), not that it is approved. An unknown
     * id leaves the saved choice unchanged.
     */
    public static void select(Context context, String id) {
        if (TextUtils.isEmpty(id)) return;
        for (StorageLocation item : list(context)) {
            if (item.id.equals(id)) {
                context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                        .putString(SELECTED, id).apply();
                return;
            }
        }
        // Do not replace a valid choice with an invalid one.
    }

    /**
     * Saves to a separate key from the general selection, under the same rule that the id must
     * currently be listed.
     */
    public static void selectRecording(Context context, String id) {
        if (TextUtils.isEmpty(id)) return;
        for (StorageLocation item : list(context)) {
            if (id.equals(item.id)) {
                context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                        .putString(RECORDING_SELECTED, id).apply();
                return;
            }
        }
    }

    public static void selectRecordingKnown(Context context, StorageLocation item) {
        if (!isApprovedWriteDestination(item) || TextUtils.isEmpty(item.id)) return;
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(RECORDING_SELECTED, item.id).apply();
    }

    /** Recording destination; falls back to the general selection when no
     * recording-specific choice has been saved. */
    public static StorageLocation recordingSelected(Context context) {
        return recordingSelectedFromList(context, list(context));
    }
    /**
     * Accepts a list so that callers already holding a list() result avoid another enumeration and
     * its probes. It uses the saved recording id, or the general id when none is saved. A mapped
     * replacement is saved only as the recording choice, and a stale id returns null. With nothing
     * saved it tries approved removable entries, then approved non-removable ones; unlike
     * selected(), it never returns an unapproved entry.
     */
    public static StorageLocation recordingSelectedFromList(Context context,
                                                           List<StorageLocation> all) {
        android.content.SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(RECORDING_SELECTED, "");
        if (TextUtils.isEmpty(id)) id = prefs.getString(SELECTED, "");
        if (!TextUtils.isEmpty(id)) {
            for (StorageLocation item : all) {
                if (id.equals(item.id) && isApprovedWriteDestination(item)) return item;
            }
            StorageLocation compatible = compatibleReplacement(id, all);
            if (compatible != null) {
                selectRecordingKnown(context, compatible);
                return compatible;
            }
            return null;
        }
        for (StorageLocation item : all) {
            if (item.removable && isApprovedWriteDestination(item)) return item;
        }
        for (StorageLocation item : all) {
            if (!item.removable && isApprovedWriteDestination(item)) return item;
        }
        return null;
    }

    /** Maps an older "usb_" or "removable_" id to an approved destination, but
     * never guesses between two removable destinations. */
    private static StorageLocation compatibleReplacement(String id,
                                                         List<StorageLocation> all) {
        if (TextUtils.isEmpty(id)) return null;
        // Example: "usb_1A2B-3C4D" is looked up as "usb_app_1A2B-3C4D". Ids already in usb_app_
        // form skip this branch, since callers try exact matches first.
        if (id.startsWith("usb_") && !id.startsWith("usb_app_")) {
            String appId = "usb_app_" + id.substring("usb_".length());
            for (StorageLocation item : all) {
                if (appId.equalsIgnoreCase(item.id)
                        && isApprovedWriteDestination(item)) return item;
            }
        }
        // Any "removable_" id maps to the single approved removable entry. If two such entries
        // exist it returns null; if none exist, only is still null.
        if (id.startsWith("removable_")) {
            StorageLocation only = null;
            for (StorageLocation item : all) {
                if (!item.removable || !isApprovedWriteDestination(item)) continue;
                if (only != null) return null; // ambiguous
                only = item;
            }
            return only;
        }
        return null;
    }

    public static boolean isAppPrivateUsb(StorageLocation item) {
        return item != null && isAppPrivateUsbId(item.id);
    }

    private static boolean isAppPrivateUsbId(String id) {
        return id != null && id.startsWith("usb_app_");
    }

    /** Re-runs the read/write probe for an app-private USB location. */
    public static boolean verifyAppPrivateUsb(Context context, StorageLocation item) {
        // Runs the probe whatever the thread and whatever the cache holds. It returns false when
        // the item's volume is no longer mounted, no volume name matches the id, or the folder's
        // canonical path differs from item.root.
        if (!isAppPrivateUsb(item) || item.root == null) return false;
        try {
            File[] apps = context.getExternalFilesDirs(null);
            if (apps == null) return false;
            for (File app : apps) {
                File volume = volumeFromAppDirectory(app);
                if (app == null || volume == null) continue;
                if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(app))) continue;
                // The saved id contains the volume name, so only the same volume matches.
                if (!item.id.equalsIgnoreCase("usb_app_" + volume.getName())) continue;
                File root = new File(app, FOLDER);
                if (!root.getCanonicalPath().equals(item.root.getCanonicalPath())) continue;
                if (!probeAppPrivateStorage(root)) return false;
                // A success refreshes the cache, so list() calls during the next 12 seconds accept
                // the folder even from the main thread.
                appUsbProbeCache.put(root.getAbsolutePath(), SystemClock.elapsedRealtime());
                return true;
            }
        } catch (Exception e) {
            DebugLog.w("PlayOneUsb", "Private USB verification failed", e);
        }
        return false;
    }

    /**
     * Example: /storage/1A2B-3C4D/Android/data/<pkg>/files gives /storage/1A2B-3C4D. Only the
     * names of the Android and data levels are checked, not the package name.
     */
    private static File volumeFromAppDirectory(File appDirectory) {
        if (appDirectory == null) return null;
        // Expected layout: <volume>/Android/data/<pkg>/files.
        File files = appDirectory;
        File pkg = files.getParentFile();
        File data = pkg == null ? null : pkg.getParentFile();
        File android = data == null ? null : data.getParentFile();
        if (pkg != null && data != null && android != null
                && "data".equals(data.getName())
                && "Android".equals(android.getName())) {
            return android.getParentFile();
        }
        // Any other layout is not mapped to a volume.
        return null;
    }

    public static File recordingsDir(Context context) {
        return subdir(context, "Recordings");
    }

    /**
     * Each call goes through selected() and list(), so it enumerates the volumes again and may run
     * probes. The child folder is created under the selected root when missing.
     */
    private static File subdir(Context context, String child) {
        StorageLocation selected = selected(context);
        if (!isApprovedWriteDestination(selected)) return null;
        File dir = new File(selected.root, child);
        return (dir.isDirectory() || dir.mkdirs()) && dir.canWrite() ? dir : null;
    }

    public static List<String> safVolumeIds(Context context) {
        /* The document-provider query is IPC, so the main thread only gets the
         * cached ids; background callers reuse results younger than 3 seconds. */
        if (Looper.myLooper() == Looper.getMainLooper()) return new ArrayList<>(cachedSafIds);
        long nowMs = SystemClock.elapsedRealtime();
        // Example: a query at 50000 ms is reused at 52500 ms, but at 53000 ms the gap of 3000 is
        // not below 3000, so the provider is queried again.
        if (cachedSafAtMs >= 0L && nowMs - cachedSafAtMs < 3000L) {
            return new ArrayList<>(cachedSafIds);
        }
        ArrayList<String> ids = new ArrayList<>();
        String error = "";
        try (Cursor cursor = context.getContentResolver().query(
                DocumentsContract.buildRootsUri("com.android.externalstorage.documents"),
                new String[] {DocumentsContract.Root.COLUMN_ROOT_ID,
                        DocumentsContract.Root.COLUMN_FLAGS}, null, null, null)) {
            if (cursor == null) {
                error = "O provedor de pastas não respondeu.";
            } else {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(0);
                    int flags = cursor.isNull(1) ? 0 : cursor.getInt(1);
                    // Keeps root ids of 2 to 64 letters, digits, underscores or hyphens, other
                    // than primary or home in any case. The root must have FLAG_SUPPORTS_CREATE
                    // set, and duplicates are dropped while the provider's order is kept.
                    if (id != null && id.matches("[A-Za-z0-9_-]{2,64}")
                            && !"primary".equalsIgnoreCase(id) && !"home".equalsIgnoreCase(id)
                            && (flags & DocumentsContract.Root.FLAG_SUPPORTS_CREATE) != 0
                            && !ids.contains(id)) ids.add(id);
                }
            }
        } catch (Exception e) {
            error = "O provedor de pastas recusou a consulta ("
                    + e.getClass().getSimpleName() + ").";
            DebugLog.w("PlayOneUsb", "Cannot query Android document-provider roots", e);
        }
        // The cache is updated even after a failure, so an empty result is served to background
        // callers for 3 seconds and to the main thread until the next background query.
        lastSafQueryError = error;
        cachedSafIds = new ArrayList<>(ids);
        cachedSafAtMs = SystemClock.elapsedRealtime();
        return ids;
    }
}
