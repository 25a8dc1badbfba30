package com.lorvevik.playoneplus.offline;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lorvevik.playoneplus.utils.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The offline library: downloads and recordings. Each storage root keeps the catalog of the media
 * it holds in root/.playone_library_v1.json ({"items": [...]}), so a drive carries its own
 * library. The catalog is written as .next and rotated, keeping the previous one as .bak.
 */
public final class OfflineLibraryStore {
    private static final String CATALOG = ".playone_library_v1.json";
    private static final Gson GSON = new Gson();

    /**
     * One download (type "movie", "tvseries", ...) or recording (type "recording"). filePath is
     * the .p1media under root/Downloads or root/Recordings.
     */
    public static final class Item {
        public String id = "";
        public String storageId = "";
        public String type = "";
        public String contentId = "";
        public String title = "";
        public String subtitle = "";
        public String artwork = "";
        public String artworkLocalPath = "";
        public String sourceType = "";
        public String filePath = "";
        public String channelId = "";
        public String channelName = "";
        public String channelLogo = "";
        public String programTitle = "";
        public long createdAt;
        public long sizeBytes;
        public long startedAt;
        public long endedAt;
        public long epgStart;
        public long epgEnd;
    }

    private static final class Catalog {
        List<Item> items = new ArrayList<>();
    }

    private OfflineLibraryStore() {
    }

    /** Adds the item to the catalog of its storage; an entry with the same id is replaced. */
    public static synchronized void add(Context context, Item item) throws IOException {
        File root = rootOf(item);
        Catalog catalog = read(root);
        catalog.items.removeIf(old -> item.id.equals(old.id));
        catalog.items.add(item);
        write(root, catalog);
        DebugLog.i("PlayOneLibrary", "Item salvo na biblioteca: " + item.id);
    }

    /**
     * Every item whose media is still there, newest first, from the destinations and the
     * read-only libraries of connected drives. Call it off the main thread: USB folders are only
     * probed there.
     */
    public static synchronized List<Item> items(Context context) {
        List<OfflineStorageManager.StorageLocation> places = new ArrayList<>(OfflineStorageManager.list(context));
        places.addAll(OfflineStorageManager.readableAppPrivateUsb(context));
        places.addAll(OfflineStorageManager.readablePublicUsb(context));
        Set<String> seenRoots = new HashSet<>();
        Set<String> seenIds = new HashSet<>();
        List<Item> out = new ArrayList<>();
        for (OfflineStorageManager.StorageLocation place : places) {
            if (!seenRoots.add(place.root.getAbsolutePath())) continue;
            for (Item item : read(place.root).items) {
                if (item != null && PortableUsbStore.exists(context, item.filePath) && seenIds.add(item.id)) out.add(item);
            }
        }
        out.sort(OfflineLibraryStore::compareNewestFirst);
        return out;
    }

    /** The newest item of a title, or null when it is not in the library. */
    public static Item find(Context context, String type, String contentId) {
        for (Item item : items(context)) {
            if (TextUtils.equals(type, item.type) && TextUtils.equals(contentId, item.contentId)) return item;
        }
        return null;
    }

    /**
     * Deletes the media and its cached artwork and drops the entry. Returns false, keeping the
     * entry, when the media can't be deleted (a read-only drive).
     */
    public static synchronized boolean remove(Context context, Item item) throws IOException {
        if (!PortableUsbStore.delete(context, item.filePath)) return false;
        if (!TextUtils.isEmpty(item.artworkLocalPath)) PortableUsbStore.delete(context, item.artworkLocalPath);
        File root = rootOf(item);
        Catalog catalog = read(root);
        catalog.items.removeIf(old -> item.id.equals(old.id));
        write(root, catalog);
        return true;
    }

    public static int compareNewestFirst(Item first, Item second) {
        return Long.compare(second.createdAt, first.createdAt);
    }

    private static File rootOf(Item item) throws IOException {
        File folder = TextUtils.isEmpty(item.filePath) || PortableUsbStore.isUri(item.filePath)
                ? null : new File(item.filePath).getParentFile();
        if (folder == null || folder.getParentFile() == null) throw new IOException("Local da mídia desconhecido: " + item.filePath);
        return folder.getParentFile();
    }

    /** Tries the catalog, then a complete .next whose rename did not happen, then .bak. */
    private static Catalog read(File root) {
        for (String name : new String[]{CATALOG, CATALOG + ".next", CATALOG + ".bak"}) {
            File file = new File(root, name);
            if (!file.isFile()) continue;
            try {
                Catalog catalog = GSON.fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), Catalog.class);
                if (catalog != null && catalog.items != null) return catalog;
            } catch (Exception e) {
                DebugLog.w("PlayOneLibrary", "Catálogo ilegível: " + file, e);
            }
        }
        return new Catalog();
    }

    private static void write(File root, Catalog catalog) throws IOException {
        File current = new File(root, CATALOG);
        File next = new File(root, CATALOG + ".next");
        File backup = new File(root, CATALOG + ".bak");
        try (FileOutputStream output = new FileOutputStream(next)) {
            output.write(GSON.toJson(catalog).getBytes(StandardCharsets.UTF_8));
            output.getFD().sync();
        }
        if (current.isFile()) {
            if (backup.exists() && !backup.delete()) throw new IOException("Não foi possível atualizar o backup do catálogo");
            if (!current.renameTo(backup)) throw new IOException("Catálogo antigo preservado; renomeação recusada");
        }
        if (!next.renameTo(current)) throw new IOException("Catálogo completo preservado como .next");
    }
}
