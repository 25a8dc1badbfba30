package com.lorvevik.playoneplus.view.fragments.testFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.leanback.widget.HorizontalGridView;

import com.google.gson.JsonObject;
import com.lorvevik.playoneplus.StandInRule;
import com.lorvevik.playoneplus.TestViews;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The home shell's pages and its notification centre, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land")
public class HomeNewActivityTest {

    @Rule
    public final StandInRule standIn = new StandInRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() {
        // Stores a user id and device id before each test, so every test runs signed in.
        app.getSharedPreferences("login_status", Context.MODE_PRIVATE).edit()
                .putString("userId", "101").putString("deviceId", "tv-101").commit();
    }

    private static CustomPageHostFragment host(HomeNewActivity shell) {
        // The view in page_list_fragment is cast to the page host, whose selected position is the
        // current page.
        return (CustomPageHostFragment) shell.getSupportFragmentManager().findFragmentById(com.lorvevik.playoneplus.R.id.page_list_fragment);
    }

    private static View decor(HomeNewActivity shell) {
        return shell.getWindow().getDecorView();
    }

    @Test
    public void startPageMenuAndSeeMoreCardsSwitchPages() throws Exception {
        HomeNewActivity shell = Robolectric.buildActivity(HomeNewActivity.class,
                new Intent(app, HomeNewActivity.class).putExtra("playone_start_page", 9)).setup().get();
        CustomPageHostFragment host = host(shell);
        // The start-page extra selects page 9 directly.
        assertEquals(9, host.getSelectedPosition());

        TestViews.withText(decor(shell), "Início").performClick();
        assertEquals(0, host.getSelectedPosition());
        // The page fragment is checked right after the click without a wait, so it must be added
        // by then.
        assertNotNull(host.getChildFragmentManager().findFragmentByTag("custom_page_0"));

        // The live row's "VER MAIS" card asks the shell for the live guide (page 1).
        StandInRule.awaitWithClock(() -> TestViews.withText(decor(shell), "Todos os canais") != null);
        card(TestViews.withText(decor(shell), "Todos os canais")).performClick();
        assertEquals(1, host.getSelectedPosition());
        assertNotNull(host.getChildFragmentManager().findFragmentByTag("custom_page_1"));
    }

    @Test
    public void notificationIsListedAndMarkedRead() throws Exception {
        HomeNewActivity shell = Robolectric.buildActivity(HomeNewActivity.class).setup().get();
        StandInRule.awaitWithClock(() -> TestViews.withText(decor(shell), "Notificações (3)") != null);

        TestViews.withText(decor(shell), "Notificações (3)").performClick();
        Dialog centre = ShadowDialog.getLatestDialog();
        StandInRule.awaitWithClock(() -> TestViews.withText(centre.getWindow().getDecorView(), "Manutenção programada") != null);
        // The title's parent is the notification's card; the "●" view inside it marks the
        // notification as unread.
        View card = (View) TestViews.withText(centre.getWindow().getDecorView(), "Manutenção programada").getParent();
        assertTrue(TestViews.withText(card, "●") != null);

        card.performClick();
        // Clicking the card removes its dot and lowers the menu's count from 3 to 2.
        StandInRule.awaitWithClock(() -> TestViews.withText(card, "●") == null);
        StandInRule.awaitWithClock(() -> TestViews.withText(decor(shell), "Notificações (2)") != null);
    }

    @Test
    public void manualUpdateCheckSaysCurrentOrOffersTheNewerRelease() throws Exception {
        HomeNewActivity shell = Robolectric.buildActivity(HomeNewActivity.class).setup().get();
        shell.checkForUpdatesManually();
        StandInRule.awaitWithClock(() -> shown("VOCÊ ESTÁ ATUALIZADO"));

        // The release is edited to version code 212 with a new version name and stored back under
        // the same name, so the next check reads the edited release.
        JsonObject release = standIn.server().data().object("app_update.json");
        release.addProperty("version_code", 212);
        release.addProperty("version_name", "2.1.2.2026.11");
        standIn.server().data().put("app_update.json", release);
        shell.checkForUpdatesManually();
        StandInRule.awaitWithClock(() -> shown("NOVA VERSÃO DISPONÍVEL"));
        // The offer dialog must show the new version name.
        assertNotNull(TestViews.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "2.1.2.2026.11"));
    }

    private static boolean shown(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // False when no dialog exists, none is showing, or the text is missing, so it can be
        // polled while waiting.
        return dialog != null && dialog.isShowing() && TestViews.withText(dialog.getWindow().getDecorView(), text) != null;
    }

    /** The card view of a home row that holds this view. */
    static View card(View view) {
        while (!(view.getParent() instanceof HorizontalGridView)) view = (View) view.getParent();
        return view;
    }
}
