package com.lorvevik.playoneplus.view.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.leanback.widget.HorizontalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.lorvevik.playoneplus.AppConfig;
import com.lorvevik.playoneplus.R;
import com.lorvevik.playoneplus.StandInRule;
import com.lorvevik.playoneplus.TestViews;
import com.lorvevik.playoneplus.database.DatabaseHelper;
import com.lorvevik.playoneplus.model.Channel;
import com.lorvevik.playoneplus.model.subscription.ActiveStatus;
import com.lorvevik.playoneplus.view.PlayerActivity;
import com.lorvevik.playoneplus.view.fragments.testFolder.HomeNewActivity;
import com.lorvevik.playoneplus.view.live.LiveChannelListAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The live guide, page 1 of the home shell, against the stand-in's channels. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land")
public class LiveGuideFragmentTest {

    @Rule
    public final StandInRule standIn = new StandInRule();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by openShell; null until a test opens the shell.
     */
    private ActivityController<HomeNewActivity> controller;
    private HomeNewActivity activity;

    /** The home shell, opened on the live guide (page 1) or on Home (page 0). */
    private void openShell(int page) {
        // The "playone_start_page" extra chooses the page the shell opens on.
        controller = Robolectric.buildActivity(HomeNewActivity.class,
                new Intent(app, HomeNewActivity.class).putExtra("playone_start_page", page)).setup();
        activity = controller.get();
    }

    /** Page 1 of the shell, once the channels of the activity's LiveTvViewModel are in. */
    private void openGuide() throws Exception {
        openShell(1);
        // More than one chip and at least one laid-out row mean the channels have arrived and been
        // shown.
        StandInRule.await(() -> chips().size() > 1 && list().getChildCount() > 0);
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.live_channel_list);
    }

    private List<String> chips() {
        List<String> titles = new ArrayList<>();
        ViewGroup container = activity.findViewById(R.id.live_category_container_vertical);
        // A missing container gives an empty list; each chip is expected to be a TextView.
        for (int i = 0; container != null && i < container.getChildCount(); i++) {
            titles.add(((TextView) container.getChildAt(i)).getText().toString());
        }
        return titles;
    }

    private void clickChip(String title) {
        TestViews.withText(activity.findViewById(R.id.live_category_container_vertical), title).performClick();
        // Advances the main looper so the filter posted by the click has run before the list is
        // read.
        idle(Duration.ofMillis(200));
    }

    private List<String> listed() {
        LiveChannelListAdapter adapter = (LiveChannelListAdapter) list().getAdapter();
        List<String> ids = new ArrayList<>();
        // Read from the adapter and not from the views, so rows scrolled off screen count too, in
        // adapter order.
        for (int i = 0; i < adapter.getItemCount(); i++) ids.add(adapter.getItemAt(i).getLiveTvId());
        return ids;
    }

    /** OK on a channel row. */
    private void ok(String channelId) {
        // The row is scrolled into view and the looper advanced so its view holder is bound before
        // it is clicked.
        int position = listed().indexOf(channelId);
        list().scrollToPosition(position);
        idle(Duration.ofMillis(100));
        list().findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(Duration.ofMillis(200));
    }

    private String previewing() {
        PlayerView view = activity.findViewById(R.id.live_preview_player);
        // Null when the preview has no player or nothing is loaded; otherwise the address of the
        // current item.
        return view.getPlayer() == null || view.getPlayer().getCurrentMediaItem() == null ? null
                : view.getPlayer().getCurrentMediaItem().localConfiguration.uri.toString();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle(Duration duration) {
        // Moves only the main looper's clock; no real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    @Test
    public void listsTheChosenCategoryPreviewsAndASecondOkOpensThePlayer() throws Exception {
        // A signed-in user whose stored status is active, as the gate's own code stores it.
        app.getSharedPreferences("login_status", Context.MODE_PRIVATE).edit().putString("userId", "101").commit();
        ActiveStatus active = new ActiveStatus();
        active.setStatus("active");
        new DatabaseHelper(app).insertActiveStatusData(active);
        openGuide();
        // The adult channel 3001 of Abertos is in no chip's list; the adult category is PLAYHOT.
        assertEquals(Arrays.asList("TODOS", "ABERTOS", "ESPORTES", "PLAYHOT  🔒"), chips());
        assertEquals(Arrays.asList("1001", "1002", "1005", "2001"), listed());

        clickChip("ABERTOS");
        assertEquals(Arrays.asList("1001", "1002", "1005"), listed());

        // First OK: the preview plays the address play_channel_v2 gives and shows what is on now.
        ok("1002");
        String origin = standIn.server().origin();
        StandInRule.awaitWithClock(() -> previewing() != null && previewing().contains("/live/canal-dois/"));
        assertTrue(previewing().startsWith(origin + "/v130/live/canal-dois/index.m3u8?device_id="));
        assertEquals("2  •  Canal Dois", text(R.id.live_preview_channel));
        // The expected programme follows the system clock's hour: before 8 Sessão Corujão, 8 to 13
        // Maratona de Séries, 14 to 19 Sessão da Tarde, from 20 Cinema em Casa. At 15:00 the label
        // must read "Agora: Sessão da Tarde".
        int hour = LocalTime.now().getHour();
        String now = hour < 8 ? "Sessão Corujão" : hour < 14 ? "Maratona de Séries" : hour < 20 ? "Sessão da Tarde" : "Cinema em Casa";
        StandInRule.await(() -> text(R.id.live_preview_epg).equals("Agora: " + now));

        // Second OK on the same row: the full player for that channel and category.
        ok("1002");
        // The player intent is taken from the activity's shadow, since the guide starts it from
        // the shell.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("1002", ((Channel) started.getSerializableExtra("EXTRA_LIVE_CHANNEL")).getLiveTvId());
        // The category title is passed as "Abertos", not as the upper-case chip text.
        assertEquals("Abertos", started.getStringExtra("EXTRA_LIVE_CATEGORY_TITLE"));
        controller.pause().stop().destroy();
    }

    @Test
    public void sortsByNumberNameOrCategoryAndKeepsTheChoice() throws Exception {
        // Outside the latam catalogue categories follow their sort order: Esportes (1) before Abertos (2).
        app.getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE).edit().putString(AppConfig.KEY_ACTIVE_API, "BR").commit();
        // Reloads the active API from the preference just written, before the guide is opened.
        AppConfig.restoreSavedApi(app);
        openGuide();
        assertEquals(Arrays.asList("2001", "1001", "1002", "1005"), listed());

        // Each row holds the option's label, the sort_mode value stored for it, the expected order
        // of channel ids, and the sort button's new text. A–Z comes first, so every choice changes
        // the order from the previous one.
        String[][] choices = {
                {"Alfabética (A–Z)", "1", "1002,1005,1001,2001", "Ordenar: A–Z"},
                {"Por número", "0", "1001,1002,1005,2001", "Ordenar: número"},
                {"Por categoria", "2", "2001,1001,1002,1005", "Ordenar: categoria"}};
        for (String[] choice : choices) {
            activity.findViewById(R.id.live_sort_button).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(TestViews.withText(dialog.getWindow().getDecorView(), "Ordenar canais") != null);
            TestViews.withText(dialog.getWindow().getDecorView(), choice[0]).performClick();
            idle(Duration.ofMillis(200));
            // Picking an option must close the dialog, then reorder the list, store the mode and
            // relabel the button.
            assertFalse(dialog.isShowing());
            assertEquals(Arrays.asList(choice[2].split(",")), listed());
            assertEquals(Integer.parseInt(choice[1]), app.getSharedPreferences("LiveGuideUiPrefs", Context.MODE_PRIVATE).getInt("sort_mode", -1));
            assertEquals(choice[3], text(R.id.live_sort_button));
        }
    }

    @Test
    public void adultChannelsShowOnlyAfterThePinAndLockAgainWhenThePageLeaves() throws Exception {
        // Home's PLAYHOT card lands on the live guide, which asks for a new PIN.
        openShell(0);
        View decor = activity.getWindow().getDecorView();
        StandInRule.awaitWithClock(() -> TestViews.withText(decor, "Conteúdo protegido") != null);
        // "Conteúdo protegido" is shown on the PLAYHOT card; the loop below climbs to the card
        // itself.
        View card = TestViews.withText(decor, "Conteúdo protegido");
        while (!(card.getParent() instanceof HorizontalGridView)) card = (View) card.getParent();
        card.performClick();
        // The click moves to the live guide and shows the PIN dialog, while the list still holds
        // only the non-adult channels.
        StandInRule.awaitWithClock(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Arrays.asList("1001", "1002", "1005", "2001"), listed());
        enterPin("Criar PIN do PLAYHOT", "1234", "Continuar");
        // The confirmation must repeat the PIN.
        enterPin("Confirmar PIN", "9999", "Ativar PLAYHOT");
        assertFalse(listed().contains("3001"));
        enterPin("Confirmar PIN", "1234", "Ativar PLAYHOT");
        assertEquals(Arrays.asList("3001"), listed());
        // The accepted PIN is stored in ParentalControlPrefs.
        assertEquals("1234", app.getSharedPreferences("ParentalControlPrefs", Context.MODE_PRIVATE).getString("ParentalControlPin", null));

        // Leaving the page locks PLAYHOT again: back on the normal list, the PIN asked anew.
        controller.pause();
        controller.resume();
        idle(Duration.ofMillis(300));
        assertEquals(Arrays.asList("1001", "1002", "1005", "2001"), listed());
        clickChip("PLAYHOT");
        // A wrong PIN leaves the "Acessar PLAYHOT" dialog showing for the next attempt.
        enterPin("Acessar PLAYHOT", "4321", "Entrar");
        assertFalse(listed().contains("3001"));
        enterPin("Acessar PLAYHOT", "1234", "Entrar");
        assertEquals(Arrays.asList("3001"), listed());

        // Also when another category was open as the page left.
        clickChip("ABERTOS");
        controller.pause();
        controller.resume();
        idle(Duration.ofMillis(300));
        clickChip("PLAYHOT");
        enterPin("Acessar PLAYHOT", "4321", "Entrar");
        assertFalse(listed().contains("3001"));
    }

    @Test
    public void previewOffPlaysNothing() throws Exception {
        // Preview is turned off before the guide is opened.
        app.getSharedPreferences("LiveTvPrefs", Context.MODE_PRIVATE).edit().putBoolean("preview_enabled", false).commit();
        openGuide();
        // The entry channel is tuned 2.5 s after the page opens: Canal Um, whose stream_url needs no server call.
        idle(Duration.ofSeconds(3));
        assertEquals("1  •  Canal Um", text(R.id.live_preview_channel));
        assertNull(((PlayerView) activity.findViewById(R.id.live_preview_player)).getPlayer());
    }

    /** Types the PIN into the showing PIN dialog with that title and presses its button. */
    private static void enterPin(String title, String pin, String button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View root = dialog.getWindow().getDecorView();
        // The title is used as the failure message, so a wrong dialog is named in the report.
        assertTrue(title, TestViews.withText(root, title) != null);
        List<View> views = new ArrayList<>();
        collect(root, views);
        int digit = 0;
        // Each EditText, in layout order, receives the next character of the PIN; the PIN must
        // have at least as many characters as there are fields, or charAt throws.
        for (View view : views) {
            if (view instanceof EditText) ((EditText) view).setText(String.valueOf(pin.charAt(digit++)));
        }
        for (View view : views) {
            // Every TextView reading exactly the button text is clicked, buttons included.
            if (view instanceof TextView && button.contentEquals(((TextView) view).getText())) view.performClick();
        }
        // Lets the dialog's result be applied to the list before the caller asserts.
        idle(Duration.ofMillis(300));
    }

    /**
     * Pre-order walk: each parent comes before its children, so fields keep their on-screen order.
     */
    private static void collect(View view, List<View> into) {
        into.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), into);
        }
    }
}
