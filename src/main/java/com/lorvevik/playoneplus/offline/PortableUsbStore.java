/*
 * Keeps one storage-access-framework folder grant for each removable drive and does all file work
 * on that drive through DocumentsContract. A picker intent from folderPicker or plainFolderPicker
 * leads to acceptTree, which checks the chosen tree, takes its persistable permission and stores
 * the tree URI in shared preferences under the location id. Every later call goes through
 * savedTree, which returns that URI only while a persisted read-and-write grant for it still
 * exists. Files live under a PlayOnePlusOffline directory found by root, and local files reach the
 * drive through writeNewFile's create, copy and verify sequence. The catalog uses .next and .bak
 * companions, and the key files are copied into local storage before they are read; writeManifest
 * and prepare share the class lock.
 */
package com.lorvevik.playoneplus.offline;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;

import com.lorvevik.playoneplus.utils.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public final class PortableUsbStore {
    /**
     * Shared preferences file that maps each location id to the string form of its granted tree
     * URI; grantedUsbIds scans its keys.
     */
    private static final String PREFS = "playone_usb_tree_grants";
    /**
     * Catalog name on the drive; writeManifest and readManifest also use this name with .next and
     * .bak added.
     */
    private static final String MANIFEST = ".playone_library_v1.json";
    private PortableUsbStore() { }

    /**
     * One child document row from children; length and modified are 0 when the provider leaves the
     * size or date column null.
     */
    public static final class Entry {
        public final Uri uri; public final String name; public final long length; public final long modified;
        public Entry(Uri uri, String name, long length, long modified) { this.uri = uri; this.name = name; this.length = length; this.modified = modified; }
    }

    /**
     * A stored URI whose persisted permission was revoked counts as no grant, because savedTree
     * checks the live permission list on each call.
     */
    public static boolean hasGrant(Context context, String usbId) { return savedTree(context, usbId) != null; }

    /**
     * Returns only keys that start with usb_ and still pass hasGrant; the order follows the
     * preference map's key set.
     */
    public static List<String> grantedUsbIds(Context context) {
        List<String> ids = new ArrayList<String>();
        for (String key : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getAll().keySet())
            if (key.startsWith("usb_") && hasGrant(context, key)) ids.add(key);
        return ids;
    }

    /**
     * On Android 10 and later, for a removable location, it tries to get a volume-specific intent
     * so the picker opens on that drive. If no volume matches, or any step throws, the generic
     * intent built first is kept.
     */
    public static Intent folderPicker(Context context, OfflineStorageManager.StorageLocation location) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        if (location != null && location.removable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
                // Drops the first four characters of the id, so an id like usb_1A2B-3C4D yields
                // 1A2B-3C4D. That value is compared case-insensitively with each volume's UUID.
                String volumeId = location.id.substring(4);
                if (storageManager != null) {
                    for (StorageVolume volume : storageManager.getStorageVolumes()) {
                        String uuid = volume.getUuid();
                        if (uuid != null && uuid.equalsIgnoreCase(volumeId) && volume.isRemovable()) {
                            intent = volume.createOpenDocumentTreeIntent();
                            break;
                        }
                    }
                }
            } catch (Exception ignored) { }
        }
        // The extra asks the picker to show device roots on Android 8 and later; the flags request
        // the read, write and persistable grant that acceptTree then requires.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) intent.putExtra("android.provider.extra.SHOW_ADVANCED", true);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        return intent;
    }

    /**
     * Generic picker intent with the same grant flags, but with no volume targeting and no
     * device-roots extra.
     */
    public static Intent plainFolderPicker() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        return intent;
    }

    /**
     * Returns the stored picker status, or a fixed Portuguese default when none has been recorded
     * yet.
     */
    public static String lastPickerStatus(Context context) {
        return context.getSharedPreferences("playone_usb_picker_diagnostic", Context.MODE_PRIVATE)
                .getString("last_picker_status", "Ainda não foi testada a abertura do seletor nesta TV.");
    }

    /**
     * A null status is stored as an empty string, but the log line shows it as null.
     */
    public static void rememberPickerStatus(Context context, String status) {
        context.getSharedPreferences("playone_usb_picker_diagnostic", Context.MODE_PRIVATE).edit()
                .putString("last_picker_status", status == null ? "" : status).apply();
        DebugLog.i("PlayOneUsb", "Seletor de pastas: " + status);
    }

    /**
     * Steps run in a fixed order: check the tree, check the flags, take the permission, then check
     * the folder, save the URI and re-check. Any failure after the permission is taken passes
     * through the catch below.
     */
    public static void acceptTree(Context context, OfflineStorageManager.StorageLocation location, Uri tree, int flags) throws Exception {
        if (location == null || !location.removable || tree == null) throw new IOException("Selecione o HD externo.");
        String volume = location.id.substring(4);
        String treeDocument = DocumentsContract.getTreeDocumentId(tree);
        // With volume 1A2B-3C4D, a tree document id of 1a2b-3c4d: or 1A2B-3C4D:PlayOnePlusOffline
        // passes, and primary:Movies throws with both values in the message.
        if (treeDocument == null || (!treeDocument.equalsIgnoreCase(volume + ":") &&
                !treeDocument.toLowerCase(Locale.ROOT).startsWith(volume.toLowerCase(Locale.ROOT) + ":")))
            throw new IOException("A pasta escolhida não pertence ao HD selecionado. HD esperado: " + volume +
                    "; pasta recebida: " + treeDocument);
        // Both the read and the write bit must be present; a grant with only one of them throws
        // before any permission is taken.
        if ((flags & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION)) !=
                (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION))
            throw new IOException("O Android não forneceu acesso de leitura e gravação a esta pasta.");
        // Records whether the grant already existed, so the failure path releases only a grant
        // that this call added.
        boolean alreadyPersisted = false;
        for (UriPermission permission : context.getContentResolver().getPersistedUriPermissions())
            if (tree.equals(permission.getUri())) { alreadyPersisted = true; break; }
        try {
            // A SecurityException here becomes an IOException that tells the user which folder to
            // choose.
            context.getContentResolver().takePersistableUriPermission(tree, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } catch (SecurityException e) {
            throw new IOException("O Android recusou manter a autorização desta pasta. Escolha PlayOnePlusOffline e confirme o acesso na tela do sistema.", e);
        }
        try {
            // The volume root is accepted as is. Any other folder must have exactly the display
            // name PlayOnePlusOffline, case included; name throws if the provider returns no row.
            String selectedName = name(context, documentUri(tree));
            if (!treeDocument.equalsIgnoreCase(volume + ":") && !"PlayOnePlusOffline".equals(selectedName))
                throw new IOException("Selecione a pasta PlayOnePlusOffline do HD, não a pasta '" + selectedName +
                        "'. Crie PlayOnePlusOffline se necessário.");
            // Uses the tree root when it is itself PlayOnePlusOffline; otherwise it finds or
            // creates that directory inside the root.
            Uri root = ensureRoot(context, tree);
            if (root == null) throw new IOException("Não foi possível preparar a pasta PlayOnePlusOffline.");
            // Querying the resolved folder once more confirms the provider answers for it; name
            // throws when it gets no row.
            if (name(context, root) == null) throw new IOException("A pasta do HD não pôde ser lida.");
            // commit reports whether the write reached storage, so a failed save surfaces here
            // rather than later.
            if (!context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(location.id, tree.toString()).commit())
                throw new IOException("A TV não conseguiu guardar a autorização do HD.");
            // Reading back through savedTree confirms that the persisted list really holds read
            // and write for this URI. If it does not, the entry is removed so hasGrant stays
            // false.
            if (savedTree(context, location.id) == null) {
                context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(location.id).commit();
                throw new IOException("O Android mostrou Permitir, mas não manteve leitura e escrita da pasta escolhida. Abra PlayOnePlusOffline no HD e confirme novamente.");
            }
        } catch (Exception e) {
            // Only give back the grant if it was not held before this call
            if (!alreadyPersisted) try { context.getContentResolver().releasePersistableUriPermission(tree, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION); } catch (Exception ignored) { }
            // The original exception is rethrown after any release, so callers see the specific
            // reason.
            throw e;
        }
    }

    /**
     * Whatever is passed in, the user gets one fixed generic message; the specific cause, the
     * expected volume and the received tree go only to the log.
     */
    public static String authorizationError(OfflineStorageManager.StorageLocation location, Uri tree, Exception e) {
        String before = e == null || e.getMessage() == null ? "O gerenciador de arquivos desta TV recusou o acesso." : e.getMessage();
        // Removes every occurrence of usb_, so usb_1A2B-3C4D is logged as 1A2B-3C4D.
        String expected = location == null ? "?" : location.id.replace("usb_", "");
        String received = "desconhecida";
        // getTreeDocumentId can throw on a URI that is not a tree, in which case the log shows
        // desconhecida.
        try { received = tree == null ? "nenhuma" : DocumentsContract.getTreeDocumentId(tree); } catch (Exception ignored) { }
        DebugLog.w("PlayOneUsb", "Falha na pasta selecionada: " + before + " | esperado=" + expected + " | escolhido=" + received);
        return "Não foi possível abrir a pasta escolhida. Confira se selecionou o HD correto e tente novamente. Se o problema continuar, procure o suporte.";
    }

    /**
     * Both throwables must be non-null; a null message appears as the text null in the result.
     */
    public static String pickerFailureDiagnostic(Throwable first, Throwable fallback) {
        String firstKind = first.getClass().getSimpleName();
        String firstMessage = first.getMessage();
        String fallbackKind = fallback.getClass().getSimpleName();
        String fallbackMessage = fallback.getMessage();
        return "Duas tentativas falharam. Primeiro: " + firstKind + ": " + firstMessage +
                "; padrão: " + fallbackKind + ": " + fallbackMessage;
    }

    /**
     * Chooses the message by whether the fallback attempt failed with ActivityNotFoundException,
     * which means no activity handled the picker intent.
     */
    public static String pickerFailureMessage(Throwable first, Throwable fallback) {
        if (fallback instanceof ActivityNotFoundException)
            return "O HD foi encontrado, mas esta TV não conseguiu abrir as pastas. Tente a opção de HD externo disponível na lista ou procure o suporte.";
        return "O HD foi encontrado, mas não foi possível abrir suas pastas. Tente novamente ou procure o suporte.";
    }

    /**
     * Matches on authority and on a document id prefix ending in a slash. With root id
     * 1A2B-3C4D:PlayOnePlusOffline, the id 1A2B-3C4D:PlayOnePlusOffline/Recordings/a.p1media
     * matches, and the slash keeps PlayOnePlusOffline2/x from matching.
     */
    public static OfflineStorageManager.StorageLocation storageForUri(Context context, Uri document) throws Exception {
        String id = DocumentsContract.getDocumentId(document);
        for (OfflineStorageManager.StorageLocation location : OfflineStorageManager.list(context)) {
            if (!location.saf) continue;
            // root throws for a SAF location with no valid grant, and that ends the whole search
            // with its message instead of moving on to the next location.
            Uri root = root(context, location, false);
            if (root != null && root.getAuthority().equals(document.getAuthority()) && id.startsWith(DocumentsContract.getDocumentId(root) + "/")) return location;
        }
        throw new IOException("O HD desta gravação não está autorizado ou está desconectado.");
    }

    /**
     * Tries the main name, then .next, then .bak, and returns the first one that reads fully and
     * has an items array. A failure on one candidate moves to the next; null means none worked.
     */
    public static String readManifest(Context context, OfflineStorageManager.StorageLocation location) throws Exception {
        for (String name : new String[]{MANIFEST, MANIFEST + ".next", MANIFEST + ".bak"}) {
            // findFile sits outside the try, so a missing grant, which makes root throw,
            // propagates instead of being skipped.
            Uri file = findFile(context, location, name);
            if (file == null) continue;
            try { InputStream input = context.getContentResolver().openInputStream(file);
                if (input == null) continue;
                try {
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    byte[] buffer = new byte[16384]; int count;
                    while ((count = input.read(buffer)) != -1) output.write(buffer, 0, count);
                    String text = output.toString("UTF-8");
                    if (new JSONObject(text).optJSONArray("items") == null) throw new IOException("Catálogo inválido");
                    return text;
                } finally { input.close(); }
            } catch (Exception ignored) { }
        }
        return null;
    }
    /**
     * Holds the same class lock as prepare. A leftover .next is settled first, then the new text
     * is validated, staged in a cache file, written as .next and committed.
     */
    public static synchronized void writeManifest(Context context, OfflineStorageManager.StorageLocation location, String json) throws Exception {
        Uri tree = treeFor(context, location);
        Uri root = root(context, location, true);
        // A valid .next left by an interrupted write is committed before anything else, and an
        // invalid one is deleted. This keeps valid content, and writeNewFile below would otherwise
        // refuse the existing .next name.
        Uri leftover = find(context, tree, root, MANIFEST + ".next");
        if (leftover != null) {
            boolean intact = true;
            try { manifestText(context, leftover); } catch (Exception invalid) { intact = false; }
            if (intact) commitPending(context, tree, root, leftover);
            else if (!DocumentsContract.deleteDocument(context.getContentResolver(), leftover))
                throw new IOException("Não foi possível remover o catálogo pendente inválido");
        }
        // A local file is needed because writeNewFile copies from a File and compares its length
        // with the drive's copy.
        File temporary = File.createTempFile("playone_manifest_", ".json", context.getCacheDir());
        try {
            // Invalid JSON, or JSON without an items array, throws before the drive is touched;
            // finally still deletes the cache file.
            if (new JSONObject(json).optJSONArray("items") == null) throw new IOException("Catálogo inválido");
            try (OutputStream output = new FileOutputStream(temporary)) { output.write(json.getBytes("UTF-8")); }
            // writeNewFile refuses an existing name; the leftover block above has already renamed
            // or deleted any .next.
            Uri pending = writeNewFile(context, tree, root, MANIFEST + ".next", temporary);
            commitPending(context, tree, root, pending);
        } finally { temporary.delete(); }
    }

    /**
     * Validates the pending file, deletes the old .bak, renames the current catalog to .bak, then
     * renames pending to the main name. If any step fails, a complete catalog still exists under
     * one of the three names that readManifest tries.
     */
    private static Uri commitPending(Context context, Uri tree, Uri root, Uri pending) throws Exception {
        // Throws if the pending catalog is unreadable or invalid
        manifestText(context, pending);
        Uri current = find(context, tree, root, MANIFEST);
        if (current != null) {
            Uri backup = find(context, tree, root, MANIFEST + ".bak");
            // If this delete fails, both the current catalog and the pending .next are still in
            // place.
            if (backup != null && !DocumentsContract.deleteDocument(context.getContentResolver(), backup))
                throw new IOException("Não foi possível atualizar o backup do catálogo");
            if (DocumentsContract.renameDocument(context.getContentResolver(), current, MANIFEST + ".bak") == null)
                throw new IOException("Catálogo antigo preservado; renomeação recusada");
        }
        Uri committed = DocumentsContract.renameDocument(context.getContentResolver(), pending, MANIFEST);
        // A null result, or a rename that ends with a different display name, counts as failure;
        // the content then stays reachable as .next or .bak.
        if (committed == null || !MANIFEST.equals(name(context, committed)))
            throw new IOException("Catálogo completo preservado como .next ou .bak");
        return committed;
    }

    /**
     * Uses the same read and validation as readManifest, but throws instead of moving to another
     * candidate.
     */
    private static String manifestText(Context context, Uri document) throws Exception {
        InputStream input = context.getContentResolver().openInputStream(document);
        if (input == null) throw new IOException("Catálogo do HD indisponível");
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[16384]; int count;
            while ((count = input.read(buffer)) != -1) output.write(buffer, 0, count);
            String text = output.toString("UTF-8");
            if (new JSONObject(text).optJSONArray("items") == null) throw new IOException("Catálogo inválido");
            return text;
        } finally { input.close(); }
    }

    /**
     * Walks the path one segment at a time from the PlayOnePlusOffline root; Recordings/a.p1media
     * takes two child lookups. A leading slash, backslashes, any .. substring (even inside a name
     * like a..b) or an empty segment as in a//b gives null.
     */
    public static Uri findFile(Context context, OfflineStorageManager.StorageLocation location, String relativePath) throws Exception {
        Uri root = root(context, location, false);
        if (root == null || relativePath == null || relativePath.isEmpty() || relativePath.startsWith("/") ||
                relativePath.contains("..") || relativePath.contains("\\")) return null;
        Uri tree = treeFor(context, location);
        Uri current = root;
        for (String part : relativePath.split("/")) {
            if (part.isEmpty()) return null;
            current = find(context, tree, current, part);
            if (current == null) return null;
        }
        return current;
    }

    /**
     * With root id X:PlayOnePlusOffline and source id X:PlayOnePlusOffline/Artwork/p.jpg, this
     * returns Artwork/p.jpg. Non-content strings, a missing root or an id outside the root give an
     * empty string.
     */
    public static String relativeForUri(Context context, OfflineStorageManager.StorageLocation location, String source) throws Exception {
        if (!isUri(source)) return "";
        Uri root = root(context, location, false);
        if (root == null) return "";
        String rootId = DocumentsContract.getDocumentId(root);
        String childId = DocumentsContract.getDocumentId(Uri.parse(source));
        if (!childId.startsWith(rootId + "/")) return "";
        return childId.substring(rootId.length() + 1);
    }

    /**
     * For a non-SAF location or an empty path, returns the input unchanged. A missing local file
     * or any error returns an empty string. A file already on the drive with the same name is
     * reused without comparing contents.
     */
    public static String publishArtwork(Context context, OfflineStorageManager.StorageLocation location, String localPath) {
        if (!location.saf || localPath == null || localPath.isEmpty()) return localPath;
        File file = new File(localPath);
        if (!file.isFile()) return "";
        try {
            Uri tree = treeFor(context, location);
            Uri folder = folder(context, location, "Artwork", true);
            Uri existing = find(context, tree, folder, file.getName());
            if (existing != null) return existing.toString();
            return writeNewFile(context, tree, folder, file.getName(), file).toString();
        } catch (Exception error) { return ""; }
    }
    /**
     * Returns null for non-SAF locations and throws when the grant is gone. If the granted tree is
     * itself PlayOnePlusOffline it is used; otherwise the child of that name is created or, with
     * create false, looked up and possibly null.
     */
    public static Uri root(Context context, OfflineStorageManager.StorageLocation location, boolean create) throws Exception {
        if (location == null || !location.saf) return null;
        Uri tree = savedTree(context, location.id);
        if (tree == null) throw new IOException("É necessário autorizar novamente este HD.");
        Uri treeRoot = documentUri(tree);
        if ("PlayOnePlusOffline".equals(name(context, treeRoot))) return treeRoot;
        return create ? ensureDirectory(context, tree, treeRoot, "PlayOnePlusOffline") : find(context, tree, treeRoot, "PlayOnePlusOffline");
    }

    /**
     * Resolves a direct child of the root; with create false, a missing root or child gives null.
     */
    public static Uri folder(Context context, OfflineStorageManager.StorageLocation location, String relativeName, boolean create) throws Exception {
        Uri root = root(context, location, create);
        if (root == null) return null;
        Uri tree = treeFor(context, location);
        return create ? ensureDirectory(context, tree, root, relativeName) : find(context, tree, root, relativeName);
    }

    /**
     * treeFor throws without a grant; a missing folder gives an empty list, not an error.
     */
    public static List<Entry> media(Context context, OfflineStorageManager.StorageLocation location, String folderName) throws Exception {
        Uri tree = treeFor(context, location);
        Uri folder = folder(context, location, folderName, false);
        return folder == null ? new ArrayList<Entry>() : children(context, tree, folder);
    }

    /**
     * For non-SAF locations, returns a file URI for the source without copying. On the drive, data
     * is written under the name plus .transferring and only then renamed, so the final name never
     * points at a partial copy.
     */
    public static Uri publish(Context context, OfflineStorageManager.StorageLocation location, String folderName, File source) throws Exception {
        if (!location.saf) return Uri.fromFile(source);
        Uri tree = treeFor(context, location); Uri folder = folder(context, location, folderName, true);
        if (find(context, tree, folder, source.getName()) != null) throw new IOException("O vídeo já existe no HD");
        Uri pending = writeNewFile(context, tree, folder, source.getName() + ".transferring", source);
        Uri finalFile = DocumentsContract.renameDocument(context.getContentResolver(), pending, source.getName());
        // When the rename fails, the .transferring copy is left on the drive.
        if (finalFile == null || !source.getName().equals(name(context, finalFile))) throw new IOException("Não foi possível finalizar o arquivo no HD; cópia temporária preservada");
        // The size reported after the rename must equal the local length, which catches a provider
        // that changed the file on rename.
        if (length(context, finalFile) != source.length()) throw new IOException("HD informou tamanho diferente após finalizar");
        return finalFile;
    }

    public static List<Entry> children(Context context, Uri tree, Uri parent) throws Exception {
        List<Entry> result = new ArrayList<Entry>();
        // The indexes 0 to 3 used below follow the projection's order: id, name, size, last
        // modified.
        Uri children = DocumentsContract.buildChildDocumentsUriUsingTree(tree, DocumentsContract.getDocumentId(parent));
        String[] projection = {DocumentsContract.Document.COLUMN_DOCUMENT_ID, DocumentsContract.Document.COLUMN_DISPLAY_NAME, DocumentsContract.Document.COLUMN_SIZE, DocumentsContract.Document.COLUMN_LAST_MODIFIED};
        Cursor cursor = context.getContentResolver().query(children, projection, null, null, null);
        try {
            // Each child URI is built against the same tree, so it carries the tree grant for
            // later opens and renames.
            if (cursor != null) while (cursor.moveToNext()) result.add(new Entry(DocumentsContract.buildDocumentUriUsingTree(tree, cursor.getString(0)),
                    cursor.getString(1), cursor.isNull(2) ? 0 : cursor.getLong(2), cursor.isNull(3) ? 0 : cursor.getLong(3)));
        } finally { if (cursor != null) cursor.close(); }
        return result;
    }

    /**
     * Makes sure the drive holds key files .playone_key_v2 and .playone_key_v2.bak, using
     * location.root as local staging. It returns early for locations that are not removable SAF
     * ones, and shares the class lock with writeManifest.
     */
    public static synchronized void prepare(Context context, OfflineStorageManager.StorageLocation location) throws Exception {
        if (!location.removable || !location.saf) return;
        Uri tree = treeFor(context, location); Uri root = root(context, location, true);
        Uri primary = find(context, tree, root, ".playone_key_v2");
        Uri backup = find(context, tree, root, ".playone_key_v2.bak");
        if (!location.root.isDirectory() && !location.root.mkdirs()) throw new IOException("Não foi possível preparar a área temporária");
        File local = new File(location.root, ".playone_key_v2");
        File localBackup = new File(location.root, ".playone_key_v2.bak");
        // With no key on the drive, existing protected media is checked first, so a new key is not
        // made while files that may need a lost key remain.
        if (primary == null && backup == null) {
            // Refuse to create a new key while the drive holds media that may depend on a lost one
            for (String folder : new String[]{"Recordings", "Downloads"}) {
                Uri folderUri = find(context, tree, root, folder); if (folderUri == null) continue;
                for (Entry entry : children(context, tree, folderUri)) {
                    String name = entry.name;
                    if (name == null || (!name.endsWith(".p1media") && !name.endsWith(".p1media.transferring"))) continue;
                    try {
                        InputStream input = context.getContentResolver().openInputStream(entry.uri);
                        try {
                            if (input == null) throw new IOException("Arquivo protegido não pôde ser verificado");
                            DataInputStream data = new DataInputStream(input);
                            // Reads a 6-byte header and a big-endian int. A file shorter than 10
                            // bytes throws EOFException, an IOException that is rethrown
                            // unchanged.
                            byte[] magic = new byte[6]; data.readFully(magic); int version = data.readInt();
                            // Any .p1media file whose header differs from this one, or whose
                            // version is 2, stops key creation.
                            if (!Arrays.equals(magic, new byte[]{'P', '1', 'M', 'E', 'D', '1'}) || version == 2)
                                throw new IOException("HD possui mídia V2 sem chave original. Não criar outra chave.");
                        } finally { input.close(); }
                    } catch (IOException known) { throw known; } catch (Exception e) { throw new IOException("Não foi possível verificar a mídia do HD", e); }
                }
            }
            // Stale local copies are removed first, so the files uploaded below are only those
            // created by the next call.
            if (local.exists() && !local.delete()) throw new IOException("Não foi possível limpar chave temporária");
            if (localBackup.exists() && !localBackup.delete()) throw new IOException("Não foi possível limpar backup temporário");
            // The writeNewFile calls that follow read local and localBackup, so this call must
            // leave both files in location.root.
            ProtectedMediaCodec.preparePortableVolume(context, location.root);
            writeNewFile(context, tree, root, ".playone_key_v2", local);
            writeNewFile(context, tree, root, ".playone_key_v2.bak", localBackup); return;
        }
        // A drive copy is downloaded into local storage; a local file with no drive counterpart is
        // deleted so it cannot be taken for the drive's key.
        if (primary != null) copyToFile(context, primary, local); else if (local.exists() && !local.delete()) throw new IOException("Chave temporária conflitante");
        if (backup != null) copyToFile(context, backup, localBackup); else if (localBackup.exists() && !localBackup.delete()) throw new IOException("Backup temporário conflitante");
        boolean valid = false;
        // The primary is tried first. If it fails or is missing, the backup must pass readV2, or
        // the call throws. With neither valid, it throws instead of making a new key.
        if (primary != null) try { ProtectedMediaCodec.readV2(local); valid = true; } catch (Exception ignored) { }
        if (!valid && backup != null) ProtectedMediaCodec.readV2(localBackup); else if (!valid) throw new IOException("A chave do HD está corrompida; não criar outra chave.");
        // A missing backup is rebuilt only from a primary that passed readV2, since a failed
        // primary with no backup has already thrown.
        if (backup == null && primary != null) writeNewFile(context, tree, root, ".playone_key_v2.bak", local);
    }

    /**
     * Finds the location that owns the document, accepts only version 2, then reads the primary
     * key and falls back to the backup. The cache copy is deleted in finally whether or not
     * reading succeeds.
     */
    public static byte[] keyForUri(Context context, Uri document, int fileVersion) throws Exception {
        OfflineStorageManager.StorageLocation location = storageForUri(context, document);
        if (fileVersion != 2) throw new IOException("Gravação antiga requer a chave e o leitor V1 original.");
        Uri tree = treeFor(context, location);
        Uri root = root(context, location, false);
        Uri key = find(context, tree, root, ".playone_key_v2");
        Uri backup = find(context, tree, root, ".playone_key_v2.bak");
        if (key == null && backup == null) throw new IOException("Chave portátil não encontrada no HD.");
        // Characters other than letters, digits, underscore and hyphen become underscores, so
        // usb_1A2B:3C gives playone_usb_key_usb_1A2B_3C.tmp.
        File local = new File(context.getCacheDir(), "playone_usb_key_" + location.id.replaceAll("[^a-zA-Z0-9_-]", "_") + ".tmp");
        try {
            if (key != null) {
                // A primary that fails to copy or parse falls through to the backup, but only when
                // a backup exists.
                try { copyToFile(context, key, local); return ProtectedMediaCodec.readV2(local); }
                catch (Exception e) { if (backup == null) throw e; }
            }
            copyToFile(context, backup, local);
            return ProtectedMediaCodec.readV2(local);
        } finally { local.delete(); }
    }

    /**
     * Plain paths must be regular files; content URIs count as present only if they open for
     * reading, and any exception means false.
     */
    public static boolean exists(Context context, String source) {
        if (!isUri(source)) return source != null && new File(source).isFile();
        try { ParcelFileDescriptor descriptor = context.getContentResolver().openFileDescriptor(Uri.parse(source), "r"); boolean ready = descriptor != null; if (descriptor != null) descriptor.close(); return ready; }
        catch (Exception error) { return false; }
    }
    public static boolean delete(Context context, String source) {
        // For plain paths, null and a missing file both return true; otherwise the result of
        // File.delete is returned.
        if (!isUri(source)) return source == null || new File(source).exists() ? source == null || new File(source).delete() : true;
        try { return DocumentsContract.deleteDocument(context.getContentResolver(), Uri.parse(source)); } catch (Exception error) { return false; } }
    public static boolean isUri(String source) { return source != null && source.startsWith("content://"); }

    private static Uri treeFor(Context context, OfflineStorageManager.StorageLocation location) throws IOException {
        Uri tree = savedTree(context, location.id); if (tree == null) throw new IOException("HD sem autorização.");
        return tree;
    }
    /**
     * The stored string counts only while a persisted permission with both read and write exists
     * for that exact URI.
     */
    private static Uri savedTree(Context context, String usbId) {
        String value = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(usbId, null); if (value == null) return null;
        Uri tree = Uri.parse(value);
        for (UriPermission p : context.getContentResolver().getPersistedUriPermissions())
            if (tree.equals(p.getUri()) && p.isReadPermission() && p.isWritePermission()) return tree;
        return null;
    }
    /**
     * Builds the document URI for the top of the granted tree, which can be queried for its name
     * and children.
     */
    private static Uri documentUri(Uri tree) { return DocumentsContract.buildDocumentUriUsingTree(tree, DocumentsContract.getTreeDocumentId(tree)); }
    private static Uri ensureRoot(Context context, Uri tree) throws Exception {
        Uri treeRoot = documentUri(tree);
        return "PlayOnePlusOffline".equals(name(context, treeRoot)) ? treeRoot : ensureDirectory(context, tree, treeRoot, "PlayOnePlusOffline");
    }
    /**
     * Returns the first child with this exact name, directory or not, before trying to create a
     * directory.
     */
    private static Uri ensureDirectory(Context context, Uri tree, Uri parent, String name) throws Exception {
        for (Entry e : children(context, tree, parent)) if (name.equals(e.name)) return e.uri;
        Uri created = DocumentsContract.createDocument(context.getContentResolver(), parent, DocumentsContract.Document.MIME_TYPE_DIR, name);
        if (created == null) throw new IOException("Não foi possível criar a pasta " + name);
        return created;
    }
    private static Uri find(Context context, Uri tree, Uri parent, String name) throws Exception {
        for (Entry e : children(context, tree, parent)) if (name.equals(e.name)) return e.uri; return null;
    }
    /**
     * Throws when the query returns no row; it can still return null when the name column is null.
     */
    private static String name(Context context, Uri document) throws Exception {
        Cursor cursor = context.getContentResolver().query(document, new String[]{DocumentsContract.Document.COLUMN_DISPLAY_NAME}, null, null, null);
        try { if (cursor != null && cursor.moveToFirst()) return cursor.getString(0); } finally { if (cursor != null) cursor.close(); }
        throw new IOException("O Android não conseguiu abrir a pasta escolhida.");
    }
    /**
     * A missing row or a null size column throws instead of returning 0.
     */
    private static long length(Context context, Uri document) throws Exception {
        Cursor cursor = context.getContentResolver().query(document, new String[]{DocumentsContract.Document.COLUMN_SIZE}, null, null, null);
        try { if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) return cursor.getLong(0); } finally { if (cursor != null) cursor.close(); }
        throw new IOException("Não foi possível conferir o tamanho do arquivo no HD");
    }
    private static Uri createNew(Context context, Uri parent, String name) throws Exception {
        Uri created = DocumentsContract.createDocument(context.getContentResolver(), parent, "application/octet-stream", name);
        if (created == null) throw new IOException("O HD recusou criar: " + name); return created;
    }
    /**
     * The name must be free, and the created document must keep exactly that display name, because
     * a provider may pick another one; in that case it is deleted. Any copy failure or size
     * mismatch also deletes the target before throwing.
     */
    private static Uri writeNewFile(Context context, Uri tree, Uri folder, String name, File source) throws Exception {
        if (find(context, tree, folder, name) != null) throw new IOException("Arquivo já existe: " + name);
        Uri target = createNew(context, folder, name);
        if (!name.equals(name(context, target))) { try { DocumentsContract.deleteDocument(context.getContentResolver(), target); } catch (Exception ignored) { } throw new IOException("O HD alterou o nome do arquivo: " + name); }
        // Mode wt opens the new document for writing with truncation.
        try { InputStream input = new FileInputStream(source); try { OutputStream output = context.getContentResolver().openOutputStream(target, "wt"); try {
            if (output == null) throw new IOException("Sem permissão para escrever no HD"); copy(input, output);
        } finally { if (output != null) output.close(); } } finally { input.close(); }
        } catch (Exception error) { try { DocumentsContract.deleteDocument(context.getContentResolver(), target); } catch (Exception ignored) { } throw error; }
        // The drive's reported size must equal the local file's length; a mismatch is treated as
        // an incomplete copy.
        if (length(context, target) != source.length()) { try { DocumentsContract.deleteDocument(context.getContentResolver(), target); } catch (Exception ignored) { } throw new IOException("HD não confirmou a cópia de " + name); }
        return target;
    }
    /**
     * Creates the parent directory when needed. The target is opened, and so truncated, before a
     * null input stream is detected.
     */
    private static void copyToFile(Context context, Uri source, File target) throws Exception {
        File parent = target.getParentFile();
        if (!parent.isDirectory() && !parent.mkdirs()) throw new IOException("Pasta temporária inacessível");
        InputStream input = context.getContentResolver().openInputStream(source);
        try { OutputStream output = new FileOutputStream(target); try { if (input == null) throw new IOException("Chave inacessível no HD"); copy(input, output);
        } finally { output.close(); } } finally { if (input != null) input.close(); }
    }
    /**
     * Copies in 128 KiB chunks and flushes, but leaves closing both streams to the caller.
     */
    private static void copy(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[128 * 1024]; int count;
        while ((count = input.read(buffer)) != -1) output.write(buffer, 0, count); output.flush();
    }
}
