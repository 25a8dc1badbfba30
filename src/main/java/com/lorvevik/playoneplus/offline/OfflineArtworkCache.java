/*
 * Downloads an artwork image over HTTP into an Artwork folder under an offline storage root and
 * returns the saved file's absolute path, or an empty string on any failure. cache looks up the
 * selected root from OfflineStorageManager and hands off to cacheToRoot. cacheToRoot creates the
 * folder, names the file from a sanitised name plus .jpg, and streams the response body to disk,
 * turning every error into the empty result.
 */
package com.lorvevik.playoneplus.offline;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class OfflineArtworkCache {
    private OfflineArtworkCache() {
    }

    /**
     * Returns an empty string when no storage location is selected, so callers test for emptiness
     * rather than null.
     */
    public static String cache(Context context, String url, String name) {
        OfflineStorageManager.StorageLocation root = OfflineStorageManager.selected(context);
        return root == null ? "" : cacheToRoot(url, name, root.root);
    }

    public static String cacheToRoot(String url, String name, File root) {
        if (TextUtils.isEmpty(url) || root == null) return "";
        HttpURLConnection connection = null;
        try {
            File folder = new File(root, "Artwork");
            if (!folder.exists() && !folder.mkdirs()) return "";
            // A repeated name overwrites the earlier file, because FileOutputStream truncates it,
            // and the .jpg suffix is fixed whatever format the server sends.
            File target = new File(folder, safe(name) + ".jpg");
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10_000);
            connection.setReadTimeout(15_000);
            connection.setInstanceFollowRedirects(true);
            connection.setRequestProperty("User-Agent", "PlayOnePlus-TV/1.0");
            connection.connect();
            int code = connection.getResponseCode();
            // Only 2xx responses are saved; anything else returns before the target file is
            // opened, so no file is created.
            if (code < 200 || code >= 300) return "";
            try (
                    BufferedInputStream input = new BufferedInputStream(connection.getInputStream(), 64 * 1024);
                    BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(target), 64 * 1024)
            ) {
                byte[] buffer = new byte[65_536];
                int read;
                while ((read = input.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                }
                output.flush();
            }
            // A zero-byte body still counts as failure and yields an empty string, even though the
            // file was created.
            return target.exists() && target.length() > 0 ? target.getAbsolutePath() : "";
        } catch (Throwable ignored) {
            return "";
        } finally {
            // Runs on every path, early returns and exceptions included, so the connection is
            // always released.
            if (connection != null) connection.disconnect();
        }
    }

    private static String safe(String value) {
        // Example: " My Show: S1 " trims to "My Show: S1" and becomes "My_Show__S1"; a null name
        // falls back to art.
        String result = (value == null ? "art" : value.trim()).replaceAll("[^A-Za-z0-9._-]", "_");
        if (result.length() > 80) result = result.substring(0, 80);
        // A blank name trims to empty and also becomes art, so all blank names share one file.
        return result.isEmpty() ? "art" : result;
    }
}
