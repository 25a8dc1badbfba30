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
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.lorvevik.playoneplus.AppConfig;
import com.lorvevik.playoneplus.DetailsActivity;
import com.lorvevik.playoneplus.R;
import com.lorvevik.playoneplus.StandInRule;
import com.lorvevik.playoneplus.TestViews;
import com.lorvevik.playoneplus.database.DatabaseHelper;
import com.lorvevik.playoneplus.model.PlaybackModel;
import com.lorvevik.playoneplus.model.SeeMoreItem;
import com.lorvevik.playoneplus.model.VideoContent;
import com.lorvevik.playoneplus.model.VideoDetails;
import com.lorvevik.playoneplus.model.api.ApiService;
import com.lorvevik.playoneplus.model.subscription.ActiveStatus;
import com.lorvevik.playoneplus.utils.LoginAlertDialog;
import com.lorvevik.playoneplus.utils.PaidDialog;
import com.lorvevik.playoneplus.utils.RetrofitClient;
import com.lorvevik.playoneplus.view.PlayerActivity;
import com.lorvevik.playoneplus.view.fragments.testFolder.HomeNewActivity;
import com.lorvevik.playoneplus.view.presenter.TvPresenter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The home rows and opening a card, against the stand-in; then the rules they rest on.
 * HomeFragment's package is instrumented so that its System.currentTimeMillis() reads the looper's
 * clock: "30 s away" then passes in test time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land", instrumentedPackages = "com.lorvevik.playoneplus.view.fragments")
public class HomeFragmentTest {

    @Rule
    public final StandInRule standIn = new StandInRule();

    /**
     * Preferences and the database are written through this application, the same one the
     * activities under test read from.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private void signIn() {
        // commit() writes synchronously, so the user id is stored before any activity built
        // afterwards reads it; tests that skip this call run signed out.
        app.getSharedPreferences("login_status", Context.MODE_PRIVATE).edit().putString("userId", "101").commit();
    }

    /**
     * Breadth-first search of the whole fragment tree: children of each added fragment are
     * appended to the list, and the loop bound is read again on each pass, so appended fragments
     * are visited too. Only added fragments are descended into, because getChildFragmentManager
     * throws on a fragment that is not attached. Returns null when no HomeFragment exists yet.
     */
    private static HomeFragment home(HomeNewActivity shell) {
        List<Fragment> fragments = new ArrayList<>(shell.getSupportFragmentManager().getFragments());
        for (int i = 0; i < fragments.size(); i++) {
            if (fragments.get(i) instanceof HomeFragment) return (HomeFragment) fragments.get(i);
            if (fragments.get(i).isAdded()) fragments.addAll(fragments.get(i).getChildFragmentManager().getFragments());
        }
        return null;
    }

    /** The rows on the home page, as "header: item, item, ..." lines. */
    private static List<String> rows(HomeFragment home) {
        List<String> rows = new ArrayList<>();
        // A missing fragment or adapter yields an empty list rather than an exception, so awaits
        // built on rows() keep polling until the page is built.
        ObjectAdapter adapter = home == null ? null : home.getAdapter();
        for (int i = 0; adapter != null && i < adapter.size(); i++) {
            // Every entry of the home adapter is cast to ListRow, so any other row type fails the
            // test here.
            ListRow row = (ListRow) adapter.get(i);
            StringBuilder line = new StringBuilder(row.getHeaderItem().getName()).append(":");
            for (int j = 0; j < row.getAdapter().size(); j++) {
                Object item = row.getAdapter().get(j);
                // Items are VideoContent, VideoDetails, or otherwise SeeMoreItem. The first title
                // follows the colon after a space and later ones after ", ", so a row with an
                // empty header prints as ": O Último Farol, ...".
                line.append(j == 0 ? " " : ", ").append(item instanceof VideoContent ? ((VideoContent) item).getTitle()
                        : item instanceof VideoDetails ? ((VideoDetails) item).getTitle() : ((SeeMoreItem) item).getTitle());
            }
            rows.add(line.toString());
        }
        return rows;
    }

    /**
     * setup() carries the activity through create, start and resume. Waiting for "Suspense", the
     * last expected row, means the earlier rows have been added. The controller is returned so
     * callers can pause and resume the same instance.
     */
    private static ActivityController<HomeNewActivity> openHome() throws InterruptedException {
        ActivityController<HomeNewActivity> shell = Robolectric.buildActivity(HomeNewActivity.class).setup();
        StandInRule.awaitWithClock(() -> rows(home(shell.get())).toString().contains("Suspense"));
        return shell;
    }

    /** The card of a home row that shows this text. */
    private static View card(HomeNewActivity shell, String text) {
        // Walks up from the text view until its parent is a row's HorizontalGridView, so the click
        // reaches the card's own listener and not an inner label.
        View view = TestViews.withText(shell.getWindow().getDecorView(), text);
        while (!(view.getParent() instanceof HorizontalGridView)) view = (View) view.getParent();
        return view;
    }

    /** The focusable view showing exactly this text (a dialog's button). */
    private static View button(View root, String text) {
        // Depth-first; returns the first focusable TextView whose text equals this one exactly.
        // contentEquals also matches styled CharSequence text.
        if (root.isFocusable() && root instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) root).getText())) return root;
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View found = button(((android.view.ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The card of a home row that shows this text and takes a long press (Filmes has it too). */
    private static View longClickableCard(View root, String text) {
        // The search stops at each direct child of a HorizontalGridView, because that child is a
        // card. A card that shows the text but does not take a long press, such as the same title
        // in Filmes, returns null, so the search moves on to other rows.
        if (root.getParent() instanceof HorizontalGridView) {
            return root.isLongClickable() && TestViews.withText(root, text) != null ? root : null;
        }
        for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
            View found = longClickableCard(((android.view.ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static VideoDetails watched(String id, String title) {
        // The URL without its "?t=1" query is the prefix of the "_position" keys that the removal
        // test seeds for the same id.
        return new VideoDetails(id, "", "", title, "", "", "", "movie", "mp4", 600_000L, "http://127.0.0.1/m/" + id + ".mp4?t=1", 1_200_000L);
    }

    /** Opens the player on Canal Um, shows its channel list and long-presses a channel there. */
    private void favouriteInThePlayersList(String name) throws InterruptedException {
        PlaybackModel model = new PlaybackModel();
        model.setId(1001);
        model.setLiveTvId("1001");
        model.setCategory("tv");
        model.setVideoUrl(standIn.server().origin() + "/v130/live/canal-um/index.m3u8");
        ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class, new Intent(app, PlayerActivity.class)
                .putExtra("com.lorvevik.playoneplus.recommendations.extra.MOVIE", model)).setup();
        // The player's categories list gets an adapter once it has loaded; only then does
        // DPAD_CENTER open the channel list that the long press acts on.
        StandInRule.awaitWithClock(() -> ((RecyclerView) player.get().findViewById(R.id.categories_recycler_view)).getAdapter() != null);
        player.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        RecyclerView list = player.get().findViewById(R.id.channels_recycler_view);
        StandInRule.awaitWithClock(() -> TestViews.withText(list, name) != null);
        View row = TestViews.withText(list, name);
        while (row.getParent() != list) row = (View) row.getParent();
        // The long press goes to the item view, the list's direct child, found by the loop above.
        // The player is then torn down so it does not outlive this step.
        row.performLongClick();
        player.pause().stop().destroy();
    }

    @Test
    public void rowsShowTheStandInsHomeContent() throws Exception {
        signIn();
        // A catalogue other than latam shows Sports; a favourite channel (a long press in the
        // player's list), a watched movie and a title of Minha Lista were kept.
        app.getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE).edit().putString(AppConfig.KEY_ACTIVE_API, "BRASIL").commit();
        // Reloads the active API from the preference just written, so the BRASIL catalogue is in
        // force before the home page is built.
        AppConfig.restoreSavedApi(app);
        favouriteInThePlayersList("Canal Um");
        // Watched titles are stored per catalogue, in "videoList_" followed by the catalogue name.
        app.getSharedPreferences("MyFilmesVOD", Context.MODE_PRIVATE).edit()
                .putString("videoList_BRASIL", new Gson().toJson(Arrays.asList(watched("203", "Manhã de Domingo")))).commit();
        RetrofitClient.getRetrofitInstance().create(ApiService.class).addToFavorite(AppConfig.API_KEY, "101", "204", "movie").execute();
        // A programme kept from earlier that has ended.
        Field epgCache = TvPresenter.class.getDeclaredField("epgCache");
        // epgCache is a private static map, reached by reflection and keyed by the channel's EPG
        // address. The seeded programme runs from 0 to 1 ms after the epoch, so it ended long ago.
        epgCache.setAccessible(true);
        ((Map<String, TvPresenter.FetchEpgTask.ProgramInfo>) epgCache.get(null)).put(standIn.server().origin() + "/v130/epg/canal-um.xml",
                new TvPresenter.FetchEpgTask.ProgramInfo("Programa Encerrado", new Date(0), new Date(1)));

        HomeNewActivity shell = openHome().get();
        // Minha Lista and the Sports row can be missing when Suspense shows, so both are awaited
        // before the full list is compared.
        StandInRule.awaitWithClock(() -> rows(home(shell)).toString().contains("Minha Lista"));
        StandInRule.awaitWithClock(() -> rows(home(shell)).toString().contains("Esportes: Azul x Verde"));
        // The order of rows and cards is part of what is asserted, including the first row with
        // its empty header.
        assertEquals(Arrays.asList(
                ": O Último Farol, Vale das Sombras, A Cidade Submersa",
                "Esportes: Azul x Verde, Vermelho x Branco, Amarelo x Preto",
                "Canais ao Vivo: Esporte Total, Canal Um, Canal Notícias, Canal Dois, Canal Noturno, VER MAIS, PLAYHOT",
                "Canais Favoritos: Canal Um",
                "Continue Assistindo: Manhã de Domingo",
                "Minha Lista: A Cidade Submersa, VER LISTA",
                "Filmes: O Último Farol, Rota de Fuga, Manhã de Domingo, A Cidade Submersa, Estrela Distante, "
                        + "Estrela Distante II, Estrela Distante III, A Subida, A Descida, O Cume, Lima e o Cofre, "
                        + "Lima e o Trem, Risos no Rio, Casa Sombria, Noite Fria, Pequenos Heróis, Mar de Papel, "
                        + "Terra Viva, Amor em Lisboa, Tarde Demais, Código Zero, Vizinhos, VER MAIS",
                "Séries: Vale das Sombras, Cozinha de Família, Cidade Partida, Os Inventores, Planeta Azul, "
                        + "Turma do Bairro, Hospital Central, Segredos de Família, Fronteira, VER MAIS",
                "Suspense: O Último Farol, A Cidade Submersa, VER MAIS"), rows(home(shell)));
        // Canal Um's card shows the programme on now, not the one that has ended.
        TextView epg = card(shell, "Canal Um").findViewById(R.id.tv_channel_epg);
        // Passes only once the card shows a current programme, so the ended entry seeded in the
        // cache must have been passed over.
        StandInRule.awaitWithClock(() -> epg.getText().toString().startsWith("Agora: ") && !epg.getText().toString().contains("Encerrado"));
    }

    @Test
    public void freeCardsOpenThePlayerOrDetailsAndAPaidOneAsksForAPlan() throws Exception {
        signIn();
        HomeNewActivity shell = openHome().get();

        card(shell, "Canal Um").performClick();
        // getNextStartedActivity removes the intent it returns, so each later call sees only
        // activities started after it.
        Intent player = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        PlaybackModel model = (PlaybackModel) player.getSerializableExtra("com.lorvevik.playoneplus.recommendations.extra.MOVIE");
        assertEquals(1001L, model.getId());
        assertEquals("tv", model.getCategory());

        card(shell, "O Último Farol").performClick();
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("201", details.getStringExtra("id"));
        assertEquals("movie", details.getStringExtra("type"));

        // No stored status counts as not active: the paid channel stays closed.
        card(shell, "Canal Dois").performClick();
        // Null means the paid card started nothing; the PaidDialog is the only visible result.
        assertNull(shadowOf(app).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PaidDialog && dialog.isShowing());
    }

    @Test
    public void paidCardAsksASignedOutDeviceToSignInAndOpensOnlyWhenActive() throws Exception {
        // This test does not call signIn first, so the paid card is clicked while signed out.
        ActivityController<HomeNewActivity> controller = openHome();
        card(controller.get(), "Canal Dois").performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginAlertDialog);
        assertNull(shadowOf(app).getNextStartedActivity());
        // The login dialog is closed before the same cards are clicked again.
        ShadowDialog.getLatestDialog().dismiss();

        signIn();
        ActiveStatus active = new ActiveStatus();
        active.setStatus("active");
        // The same shell is reused without reopening, so the second click must read the sign-in
        // and the stored active status when the card is pressed.
        new DatabaseHelper(app).insertActiveStatusData(active);
        card(controller.get(), "Canal Dois").performClick();
        Intent player = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        // A paid movie opens its details, as a free one does.
        card(controller.get(), "Rota de Fuga").performClick();
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("202", details.getStringExtra("id"));
    }

    @Test
    public void removingFromContinueWatchingForgetsOnlyThatTitle() throws Exception {
        signIn();
        SharedPreferences vod = app.getSharedPreferences("MyFilmesVOD", Context.MODE_PRIVATE);
        // No catalogue is saved in this test, and the watched list is stored under the LATAM key.
        // Each title also gets a stored position.
        vod.edit().putString("videoList_LATAM", new Gson().toJson(Arrays.asList(watched("203", "Manhã de Domingo"), watched("204", "A Cidade Submersa"))))
                .putLong("http://127.0.0.1/m/203.mp4_position", 600_000L)
                .putLong("http://127.0.0.1/m/204.mp4_position", 600_000L).commit();
        HomeNewActivity shell = openHome().get();

        card(shell, "Manhã de Domingo").performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog opened by the long press is searched for a focusable view reading exactly
        // "Remover".
        button(dialog.getWindow().getDecorView(), "Remover").performClick();

        String left = vod.getString("videoList_LATAM", "");
        assertTrue(left.contains("A Cidade Submersa"));
        assertFalse(left.contains("Manhã de Domingo"));
        // Removing a title also drops its own position key and leaves the other title's key.
        assertFalse(vod.contains("http://127.0.0.1/m/203.mp4_position"));
        assertTrue(vod.contains("http://127.0.0.1/m/204.mp4_position"));
        // Checked without a wait, so the row must already have been rebuilt when the click
        // returns.
        assertTrue(rows(home(shell)).contains("Continue Assistindo: A Cidade Submersa"));
    }

    @Test
    public void longPressOnAMinhaListaCardRemovesThatTitle() throws Exception {
        signIn();
        ApiService api = RetrofitClient.getRetrofitInstance().create(ApiService.class);
        // Two titles are added to user 101's list: 203 (Manhã de Domingo) and 202 (Rota de Fuga).
        api.addToFavorite(AppConfig.API_KEY, "101", "203", "movie").execute();
        api.addToFavorite(AppConfig.API_KEY, "101", "202", "movie").execute();
        HomeNewActivity shell = openHome().get();
        // The row lies below the screen: it is selected until its cards are laid out.
        StandInRule.awaitWithClock(() -> {
            List<String> rows = rows(home(shell));
            for (int i = 0; i < rows.size(); i++) {
                // The selection is set again on every poll, without animation, because the row's
                // index is only known once it exists and its cards are laid out only while it is
                // selected.
                if (rows.get(i).startsWith("Minha Lista")) home(shell).setSelectedPosition(i, false);
            }
            return longClickableCard(shell.getWindow().getDecorView(), "Manhã de Domingo") != null;
        });

        longClickableCard(shell.getWindow().getDecorView(), "Manhã de Domingo").performLongClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(TestViews.withText(dialog, "Remover da Minha Lista?") != null);
        button(dialog, "Remover").performClick();

        // With 203 removed, only Rota de Fuga stays in front of the "VER LISTA" card.
        StandInRule.awaitWithClock(() -> rows(home(shell)).contains("Minha Lista: Rota de Fuga, VER LISTA"));
    }

    @Test
    public void homeRefreshesOnResumeOnlyAfterThirtySecondsAway() throws Exception {
        signIn();
        ActivityController<HomeNewActivity> controller = openHome();
        SharedPreferences refresh = app.getSharedPreferences("home_refresh_prefs", Context.MODE_PRIVATE);
        // A stored time above zero means the first refresh on opening has been recorded.
        StandInRule.awaitWithClock(() -> refresh.getLong("last_home_refresh_ms", 0L) > 0L);
        long first = refresh.getLong("last_home_refresh_ms", 0L);

        controller.pause();
        // Ten seconds away, less than thirty, so resuming must not refresh.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        controller.resume();
        // Twenty steps of 100 ms give the main looper 2 s and any background work about 400 ms of
        // real time to record a refresh, if one starts. None should.
        for (int i = 0; i < 20; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals(first, refresh.getLong("last_home_refresh_ms", 0L));

        controller.pause();
        // 31 seconds away is past the thirty-second limit, so resuming must write a later time.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        controller.resume();
        StandInRule.awaitWithClock(() -> refresh.getLong("last_home_refresh_ms", 0L) > first);
    }
}
