/*
 * Starts HomeNewActivity on page 9 with a user id already stored, finds the account tiles row in
 * the window's view tree, and clicks each tile in turn. Each click must either start
 * ProfileActivity or, for the update tile, start nothing. For each ProfileActivity start, the
 * account_section extra is collected under the tile's title. The collected pairs must equal the
 * eight expected ones, so adding, renaming or dropping a tile breaks the final assertion.
 */
package com.lorvevik.playoneplus.view.fragments.testFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.HorizontalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvevik.playoneplus.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.LinkedHashMap;
import java.util.Map;

/** The account hub, the shell's page 9. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land")
public class MyAccountNewFragmentTest {

    @Rule
    public final StandInRule standIn = new StandInRule();

    /**
     * The Robolectric application: the activity reads the preferences written through it, and its
     * shadow records the activities the tiles start.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void eachHubTileOpensItsProfileSection() throws Exception {
        // commit writes synchronously, so userId is stored before setup() takes the activity
        // through its lifecycle.
        app.getSharedPreferences("login_status", Context.MODE_PRIVATE).edit().putString("userId", "101").commit();
        HomeNewActivity shell = Robolectric.buildActivity(HomeNewActivity.class,
                new Intent(app, HomeNewActivity.class).putExtra("playone_start_page", 9)).setup().get();
        // A one-element array, because the lambda below may only capture effectively final locals
        // and must hand the found grid back.
        HorizontalGridView[] tiles = new HorizontalGridView[1];
        // The row is built after setup returns, so the test waits until hubRow finds a grid that
        // already has children.
        StandInRule.awaitWithClock(() -> (tiles[0] = hubRow(shell.getWindow().getDecorView())) != null);

        // Map equality ignores order, so insertion order only keeps a failure message readable;
        // the check itself is on title-to-section pairs.
        Map<String, String> opened = new LinkedHashMap<>();
        for (int i = 0; i < tiles[0].getAdapter().getItemCount(); i++) {
            // Selecting a position scrolls the grid to it, and idling runs the layout pass, so
            // tiles that began off screen still get a bound holder.
            tiles[0].setSelectedPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder tile = tiles[0].findViewHolderForAdapterPosition(i);
            // The title read from text1 is the key both for spotting the update tile and for the
            // result map.
            String title = ((TextView) tile.itemView.findViewById(android.R.id.text1)).getText().toString();
            tile.itemView.performClick();
            // Pops the oldest recorded start, pairing each click with the intent it started, or
            // with null when it started none.
            Intent next = shadowOf(app).getNextStartedActivity();
            // The update tile asks the shell for an update check instead.
            if (title.equals("Verificar atualização")) {
                assertNull(next);
                continue;
            }
            // The tile title is the failure message, so a wrong target names the tile.
            assertEquals(title, ProfileActivity.class.getName(), next.getComponent().getClassName());
            opened.put(title, next.getStringExtra("account_section"));
        }

        Map<String, String> expected = new LinkedHashMap<>();
        expected.put("Conta", "account");
        expected.put("Suporte / renovação", "support");
        expected.put("Conteúdo adulto", "adult");
        expected.put("Limpeza", "cleanup");
        expected.put("Tela inicial", "home");
        expected.put("Player", "playback");
        expected.put("Pré-visualização", "preview");
        expected.put("Termos de uso", "terms");
        assertEquals(expected, opened);
    }

    /** The hub's row of tiles (the grid whose children carry AccountHubPresenter's title ids), or null. */
    private static HorizontalGridView hubRow(View view) {
        // A grid qualifies only if its first child has both a text2 view and a view tagged
        // account_hub_icon, which separates the hub row from other horizontal grids; an empty grid
        // has no child to check and is passed over.
        if (view instanceof HorizontalGridView && ((HorizontalGridView) view).getChildCount() > 0
                && ((HorizontalGridView) view).getChildAt(0).findViewById(android.R.id.text2) != null
                && ((HorizontalGridView) view).getChildAt(0).findViewWithTag("account_hub_icon") != null) {
            return (HorizontalGridView) view;
        }
        // Depth-first search in child index order: the first qualifying grid wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                HorizontalGridView found = hubRow(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
