/*
 * Walks one offline download through OfflineLibraryActivity: a 4096-byte file is protected with
 * ProtectedMediaCodec into the Downloads folder and registered in OfflineLibraryStore, and the
 * screen must list it, open it in OfflinePlayerActivity by path and, after a confirmed delete,
 * drop both the file and the store entry.
 */
package com.lorvevik.playoneplus.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.lorvevik.playoneplus.StandInRule;
import com.lorvevik.playoneplus.TestViews;
import com.lorvevik.playoneplus.offline.OfflineLibraryStore;
import com.lorvevik.playoneplus.offline.ProtectedMediaCodec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

/** The offline library lists a download, opens it in the offline player and deletes it. */
@RunWith(RobolectricTestRunner.class)
public class OfflineLibraryActivityTest {

    @Test
    public void aDownloadIsListedOpensInThePlayerAndDeletingItRemovesItsFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File plain = new File(context.getCacheDir(), "filme.bin");
        Files.write(plain.toPath(), new byte[4096]);
        // The path of the File that protect returns is what the item stores and what the player
        // intent must carry in file_path.
        File media = ProtectedMediaCodec.protect(context, plain,
                new File(context.getFilesDir(), "PlayOnePlusOffline/Downloads/Filme_7_1.p1media"));
        OfflineLibraryStore.Item item = new OfflineLibraryStore.Item();
        item.id = "movie_7_1";
        item.type = "movie";
        item.contentId = "7";
        item.title = "Filme Baixado";
        item.storageId = "internal";
        item.filePath = media.getAbsolutePath();
        item.createdAt = System.currentTimeMillis();
        // The item is added before the activity is built, so it is already in the store when the
        // list first loads.
        OfflineLibraryStore.add(context, item);

        OfflineLibraryActivity activity = Robolectric.buildActivity(OfflineLibraryActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        StandInRule.await(() -> TestViews.withText(screen, "Filme Baixado") != null);

        // The clickable card is taken as the grandparent of the title TextView, and the delete
        // control is the second child of the card's parent, so both look-ups depend on that layout
        // nesting.
        View card = (View) TestViews.withText(screen, "Filme Baixado").getParent().getParent();
        card.performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(OfflinePlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(media.getAbsolutePath(), player.getStringExtra("file_path"));

        ((ViewGroup) card.getParent()).getChildAt(1).performClick();
        // Deleting asks first. Only the dialog's positive button removes the item, after which the
        // empty text "Nenhum download" appears.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandInRule.await(() -> TestViews.withText(screen, "Nenhum download") != null);
        assertFalse(media.exists());
        assertTrue(OfflineLibraryStore.items(context).isEmpty());
    }
}
