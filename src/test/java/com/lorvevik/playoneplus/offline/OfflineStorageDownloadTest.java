package com.lorvevik.playoneplus.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.google.android.exoplayer2.upstream.DataSpec;
import com.lorvevik.playoneplus.StandInRule;
import com.lorvevik.playoneplus.TestViews;
import com.lorvevik.playoneplus.view.OfflineLibraryActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

import standin.StandInServer;

/** The destination chosen in the library is where downloads land, within its free space. */
@RunWith(RobolectricTestRunner.class)
public class OfflineStorageDownloadTest {

    @Rule
    public final StandInRule standIn = new StandInRule();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void selectingTheInternalDestinationMakesDownloadsLandThere() throws Exception {
        // 262144 blocks of ShadowStatFs's 4096-byte block size give 1 GiB.
        ShadowStatFs.registerStats(context.getFilesDir(), 262144, 262144, 262144); // 1 GiB free
        // The drive chosen before is not connected: downloads have no destination.
        context.getSharedPreferences("playone_offline_storage", Context.MODE_PRIVATE).edit()
                .putString("selected_storage_id", "usb_app_0A1B-2C3D").commit();
        // Because the saved id names a drive that is not present, autoWritable has no destination.
        // The later landing in filesDir therefore comes from the click, not from a fallback.
        assertNull(OfflineStorageManager.autoWritable(context));

        OfflineLibraryActivity activity = Robolectric.buildActivity(OfflineLibraryActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        // The storage rows fill in asynchronously, so the test waits for the label before
        // clicking. It then waits for the "✓  " prefix (check mark and two spaces) that marks the
        // row as selected.
        StandInRule.await(() -> TestViews.withText(screen, "Memória interna") != null);
        TestViews.withText(screen, "Memória interna").performClick();
        StandInRule.await(() -> TestViews.withText(screen, "✓  Memória interna") != null);

        Recorder result = new Recorder();
        // The type "movie" and id "42" are the key that OfflineLibraryStore.find uses at the end.
        OfflineDownloadManager.download(context, "movie", "42", "Filme", "", "", serve(300_000), result);
        StandInRule.await(() -> result.item != null || result.error != null);
        File media = new File(result.item.filePath);
        assertEquals(new File(context.getFilesDir(), "PlayOnePlusOffline/Downloads"), media.getParentFile());
        assertTrue(media.isFile());
        assertEquals(result.item.id, OfflineLibraryStore.find(context, "movie", "42").id);
    }

    @Test
    public void twoDownloadsStartedTogetherBothReadBack() throws Exception {
        ShadowStatFs.registerStats(context.getFilesDir(), 262144, 262144, 262144); // 1 GiB free
        // Two episode lines clicked one after the other on a fresh install: the folder is there,
        // the key is not yet.
        new File(context.getFilesDir(), "PlayOnePlusOffline/Downloads").mkdirs();
        Recorder first = new Recorder();
        Recorder second = new Recorder();
        String url = serve(300_000);
        OfflineDownloadManager.download(context, "tvseries", "44", "Série", "E1", "", url, first);
        OfflineDownloadManager.download(context, "tvseries", "45", "Série", "E2", "", url, second);
        StandInRule.await(() -> first.item != null && second.item != null);
        // Both files were protected with the one key this device keeps.
        for (Recorder download : new Recorder[]{first, second}) {
            ProtectedMediaDataSource source = new ProtectedMediaDataSource(context, new File(download.item.filePath));
            source.open(new DataSpec(Uri.fromFile(new File(download.item.filePath))));
            // Every read must return the full 4096 requested bytes; each file holds 300_000 bytes,
            // so one buffer is always available.
            assertEquals(4096, source.read(new byte[4096], 0, 4096));
            source.close();
        }
    }

    @Test
    public void theReserveRefusesADownloadThatDoesNotFit() throws Exception {
        // 257 MiB free: a 1 MiB video needs twice its size plus the 256 MiB reserve.
        ShadowStatFs.registerStats(context.getFilesDir(), 65792, 65792, 65792);
        Recorder result = new Recorder();
        OfflineDownloadManager.download(context, "movie", "43", "Grande", "", "", serve(1 << 20), result);
        StandInRule.await(() -> result.item != null || result.error != null);
        assertNull(result.item);
        // No partial file and no library entry may be left. listFiles returns null if the folder
        // was never made, which counts as zero.
        File[] left = new File(context.getFilesDir(), "PlayOnePlusOffline/Downloads").listFiles();
        assertEquals(0, left == null ? 0 : left.length);
        assertTrue(OfflineLibraryStore.items(context).isEmpty());
    }

    private String serve(int size) {
        byte[] video = new byte[size];
        standIn.server().add("media/video.bin", request -> new StandInServer.Raw("application/octet-stream", video));
        return standIn.server().baseUrl() + "media/video.bin";
    }

    private static final class Recorder implements OfflineDownloadManager.Listener {
        /**
         * Both fields are volatile because the callbacks can arrive on another thread while await
         * polls them from the test thread.
         */
        volatile OfflineLibraryStore.Item item;
        volatile String error;

        @Override public void onStarted() { }
        @Override public void onProgress(int percent, long downloadedBytes, long totalBytes, long etaSeconds) { }
        @Override public void onCompleted(OfflineLibraryStore.Item item) { this.item = item; }
        @Override public void onError(String message) { error = message; }
    }
}
