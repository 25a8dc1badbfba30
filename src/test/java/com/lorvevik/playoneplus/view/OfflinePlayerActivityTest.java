/*
 * Plays files made by ProtectedMediaCodec in OfflinePlayerActivity. Each test builds a short
 * silent WAV with protectedWav, protects it into the Recordings folder and passes its path as the
 * file_path extra. One test plays it to the end screen, one follows the player's playWhenReady
 * through the activity lifecycle, and one flips a ciphertext byte and expects
 * ProtectedMediaDataSource to refuse the read with an IOException.
 */
package com.lorvevik.playoneplus.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.lorvevik.playoneplus.StandInRule;
import com.lorvevik.playoneplus.TestViews;
import com.lorvevik.playoneplus.offline.ProtectedMediaCodec;
import com.lorvevik.playoneplus.offline.ProtectedMediaDataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/** The offline player plays a protected file, decrypted by ProtectedMediaDataSource. */
@RunWith(RobolectricTestRunner.class)
public class OfflinePlayerActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void playsAProtectedRecording() throws Exception {
        File media = protectedWav("Jornal.p1media");
        Intent intent = new Intent(context, OfflinePlayerActivity.class)
                .putExtra("file_path", media.getAbsolutePath())
                .putExtra("title", "Jornal da Noite")
                .putExtra("subtitle", "Canal 5");
        OfflinePlayerActivity activity = Robolectric.buildActivity(OfflinePlayerActivity.class, intent).setup().get();
        View screen = activity.getWindow().getDecorView();

        // The end screen comes only once the whole file has been decrypted and played through.
        StandInRule.await(() -> {
            // Each poll moves the main looper 500 ms of virtual time so playback advances, and 2 s
            // of audio needs a few such steps before the end text is shown.
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            return TestViews.withText(screen, "Reprodução concluída").isShown();
        });
        // The title extra must appear on screen; the subtitle extra is passed but not checked.
        assertNotNull(TestViews.withText(screen, "Jornal da Noite"));
    }

    @Test
    public void leavingTheScreenPausesAndComingBackPlaysOn() throws Exception {
        Intent intent = new Intent(context, OfflinePlayerActivity.class)
                .putExtra("file_path", protectedWav("Novela.p1media").getAbsolutePath());
        ActivityController<OfflinePlayerActivity> controller = Robolectric.buildActivity(OfflinePlayerActivity.class, intent).setup();
        // player is a private field, so reflection reads it. Renaming that field in
        // OfflinePlayerActivity makes getDeclaredField throw NoSuchFieldException.
        Field field = OfflinePlayerActivity.class.getDeclaredField("player");
        field.setAccessible(true);
        Player player = (Player) field.get(controller.get());
        assertTrue(player.getPlayWhenReady());
        controller.pause().stop();
        assertFalse(player.getPlayWhenReady());
        // Coming back from stop, Robolectric's controller needs restart before start and resume,
        // and playWhenReady must be true again on the same Player object.
        controller.restart().start().resume();
        assertTrue(player.getPlayWhenReady());
        controller.pause().stop().destroy();
    }

    @Test
    public void aTamperedChunkIsRefused() throws Exception {
        File media = protectedWav("Alterado.p1media");
        try (RandomAccessFile file = new RandomAccessFile(media, "rw")) {
            // Header (22 bytes), plain length, IV length, IV (12), cipher length, then ciphertext.
            long inCipher = 22 + 4 + 4 + 12 + 4 + 100;
            // inCipher is 22 + 4 + 4 + 12 + 4 + 100 = 146, a byte 100 into the first chunk's
            // ciphertext. Reading it and writing it back XOR 0x01 flips only its lowest bit.
            file.seek(inCipher);
            int value = file.read();
            file.seek(inCipher);
            file.write(value ^ 0x01);
        }
        ProtectedMediaDataSource source = new ProtectedMediaDataSource(context, media);
        source.open(new DataSpec(Uri.fromFile(media)));
        // open is expected to succeed on the altered file. The damage shows only when the first
        // chunk is read, which must throw IOException instead of returning bytes.
        assertThrows(IOException.class, () -> source.read(new byte[4096], 0, 4096));
        source.close();
    }

    /** 2 s of 8 kHz mono 16-bit silence as a WAV file, protected into the internal library. */
    private File protectedWav(String name) throws Exception {
        // data is 8000 samples/s × 2 bytes × 2 s = 32000 bytes of zeros, and the buffer adds the
        // 44-byte header in front.
        int data = 8000 * 2 * 2;
        ByteBuffer wav = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN);
        // A standard little-endian RIFF/WAVE header: chunk size 36 + data, a 16-byte fmt chunk
        // with PCM format 1, one channel, 8000 Hz, byte rate 16000 (8000 × 2), block align 2 and
        // 16 bits per sample, then the data chunk's size.
        wav.put("RIFF".getBytes()).putInt(36 + data).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(data);
        File plain = new File(context.getCacheDir(), name + ".wav");
        Files.write(plain.toPath(), wav.array());
        // The plain WAV stays in the cache dir, and the protected result is placed under
        // filesDir/PlayOnePlusOffline/Recordings with the given name.
        return ProtectedMediaCodec.protect(context, plain,
                new File(context.getFilesDir(), "PlayOnePlusOffline/Recordings/" + name));
    }
}
