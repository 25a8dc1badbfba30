/*
 * Opens DetailsActivity with "id" and "type" extras, and in one test PlayerActivity with a
 * PlaybackModel, then waits for StandInRule's server to fill the screen and checks what each
 * control starts. The outcomes are the player at an episode index, another details screen,
 * OfflineTransferService followed by the offline library, or a dialog in place of any of these.
 * Sign-in is simulated by writing userId "101" into the "login_status" SharedPreferences before
 * the activity is built. Every lookup goes through awaitText, which waits for exact text anywhere
 * in the decor view.
 */
package com.lorvevik.playoneplus.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;

import com.lorvevik.playoneplus.AppConfig;
import com.lorvevik.playoneplus.DetailsActivity;
import com.lorvevik.playoneplus.StandInRule;
import com.lorvevik.playoneplus.TestViews;
import com.lorvevik.playoneplus.model.Movie;
import com.lorvevik.playoneplus.model.PlaybackModel;
import com.lorvevik.playoneplus.model.api.ApiService;
import com.lorvevik.playoneplus.offline.OfflineLibraryStore;
import com.lorvevik.playoneplus.offline.OfflineTransferService;
import com.lorvevik.playoneplus.utils.LoginAlertDialog;
import com.lorvevik.playoneplus.utils.PaidDialog;
import com.lorvevik.playoneplus.utils.RetrofitClient;
import com.lorvevik.playoneplus.view.fragments.CustomVideoDetailsFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.util.List;

/** The details screen against the stand-in: seasons, play and Minha Lista, downloads and their paid gate. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class VideoDetailsActivityTest {

    /**
     * Intent key under which PlayerActivity receives its PlaybackModel; SearchActivityTest reads
     * the same key from the channel card's Intent.
     */
    private static final String MOVIE_EXTRA = "com.lorvevik.playoneplus.recommendations.extra.MOVIE";

    @Rule
    public final StandInRule standIn = new StandInRule();

    /**
     * The Robolectric application; its shadow records the services started from any activity,
     * which the download tests inspect.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * DetailsActivity gets id and type only as string extras, with type "movie" or "tvseries"
     * here.
     */
    private DetailsActivity open(String id, String type) {
        Intent intent = new Intent(app, DetailsActivity.class).putExtra("id", id).putExtra("type", type);
        return Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
    }

    private static View screen(DetailsActivity activity) {
        return activity.getWindow().getDecorView();
    }

    /**
     * Looks the text up again after waiting, because await only reports that the condition holds;
     * the view is returned so callers can click it or click it again later.
     */
    private static TextView awaitText(DetailsActivity activity, String text) throws InterruptedException {
        StandInRule.await(() -> TestViews.withText(screen(activity), text) != null);
        return TestViews.withText(screen(activity), text);
    }

    /**
     * commit() writes synchronously, so the user id is stored before the activity that reads it is
     * built.
     */
    private void signIn() {
        app.getSharedPreferences("login_status", Context.MODE_PRIVATE).edit().putString("userId", "101").commit();
    }

    /**
     * Row 0 of the details adapter holds the title's own details, and rows 1 and 2 hold the
     * seasons. Selecting row 2 is what gets it bound before its first card can be clicked.
     */
    @Test
    public void aSeriesShowsItsSeasonsAndAnEpisodeOpensThePlayerAtItsIndex() throws Exception {
        DetailsActivity activity = open("301", "tvseries");
        awaitText(activity, "Vale das Sombras");
        CustomVideoDetailsFragment details = (CustomVideoDetailsFragment) activity.getSupportFragmentManager().getFragments().get(0);
        assertEquals("Temporada 1", ((ListRow) details.getAdapter().get(1)).getHeaderItem().getName());
        assertEquals("Temporada 2", ((ListRow) details.getAdapter().get(2)).getHeaderItem().getName());

        details.setSelectedPosition(2, false);
        StandInRule.await(() -> details.getRowViewHolder(2) != null);
        awaitText(activity, "Temporada 2");
        ListRowPresenter.ViewHolder season2 = (ListRowPresenter.ViewHolder) details.getRowViewHolder(2);
        StandInRule.await(() -> season2.getGridView().findViewHolderForAdapterPosition(0) != null);
        ((ItemBridgeAdapter.ViewHolder) season2.getGridView().findViewHolderForAdapterPosition(0)).getViewHolder().view.performClick();

        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        // The index points into the episode list of the whole series, not into the season: the
        // first card of "Temporada 2" is entry 3, so three entries come before it, and get(3)
        // names that same episode.
        assertEquals(3, player.getIntExtra("currentEpisodeIndex", -1));
        PlaybackModel model = (PlaybackModel) player.getSerializableExtra(MOVIE_EXTRA);
        assertEquals("Episódio 1 - Retorno", model.getEpisodeList().get(3).getEpisodesName());
        // The URL is built on the server's origin, which StandInRule supplies at run time, so the
        // expected value is built the same way.
        assertEquals(standIn.server().origin() + "/v130/media/episode-30121.mp4", model.getVideoUrl());
        assertEquals(301L, model.getSeriesId());
    }

    /**
     * Row 1 of the movie's details holds related titles; selecting it binds the row before its
     * first card is clicked.
     */
    @Test
    public void aRelatedTitleOpensItsOwnDetailsInPlaceOfThisOne() throws Exception {
        DetailsActivity activity = open("201", "movie");
        awaitText(activity, "O Último Farol");
        CustomVideoDetailsFragment details = (CustomVideoDetailsFragment) activity.getSupportFragmentManager().getFragments().get(0);
        details.setSelectedPosition(1, false);
        awaitText(activity, "Títulos relacionados");
        ListRowPresenter.ViewHolder related = (ListRowPresenter.ViewHolder) details.getRowViewHolder(1);
        StandInRule.await(() -> related.getGridView().findViewHolderForAdapterPosition(0) != null);
        ((ItemBridgeAdapter.ViewHolder) related.getGridView().findViewHolderForAdapterPosition(0)).getViewHolder().view.performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("301", next.getStringExtra("id"));
        assertEquals("tvseries", next.getStringExtra("type"));
        // The new details screen replaces this one rather than stacking on it.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aMovieDownloadLandsInTheLibrary() throws Exception {
        // Robolectric's StatFs shadow counts 4096-byte blocks, so 262144 total, free and available
        // blocks give 262144 × 4096 = 1,073,741,824 bytes.
        ShadowStatFs.registerStats(app.getFilesDir(), 262144, 262144, 262144); // 1 GiB free
        DetailsActivity activity = open("201", "movie");
        awaitText(activity, "Baixar").performClick();

        // The service start is recorded on the application, not the activity; peek waits without
        // consuming it, so the following get can still take it.
        StandInRule.await(() -> shadowOf(app).peekNextStartedService() != null);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(OfflineTransferService.class.getName(), service.getComponent().getClassName());
        // Once the download is recorded, the same button reads "✓ Baixado" and the item can be
        // found by type and id; clicking it again opens the library with that item's id as the one
        // to focus.
        TextView button = awaitText(activity, "✓ Baixado");
        OfflineLibraryStore.Item item = OfflineLibraryStore.find(app, "movie", "201");
        assertEquals("O Último Farol", item.title);

        button.performClick();
        Intent library = shadowOf(activity).getNextStartedActivity();
        assertEquals(OfflineLibraryActivity.class.getName(), library.getComponent().getClassName());
        assertEquals(item.id, library.getStringExtra(OfflineLibraryActivity.EXTRA_FOCUS_ITEM_ID));
    }

    /**
     * Account 101 is signed in, yet "Baixar" on movie 202 must stop at PaidDialog: no transfer
     * service is started and nothing is stored in the offline library.
     */
    @Test
    public void aPaidMovieDownloadsOnlyWithAnActiveSubscription() throws Exception {
        signIn();
        DetailsActivity activity = open("202", "movie");
        awaitText(activity, "Baixar").performClick();

        assertTrue(ShadowDialog.getLatestDialog() instanceof PaidDialog);
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(OfflineLibraryStore.find(app, "movie", "202"));
    }

    @Test
    public void aPaidEpisodeWithoutAnActiveSubscriptionGoesBackToItsSeries() throws Exception {
        // Builds the player directly from a paid episode model (isPaid "1") with no user signed
        // in, skipping the details screen.
        PlaybackModel model = new PlaybackModel();
        model.setId(30211);
        model.setSeriesId(302);
        model.setCategory("tvseries");
        model.setVideoType("mp4");
        model.setVideoUrl(standIn.server().origin() + "/v130/media/episode-30211.mp4");
        model.setIsPaid("1");
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class,
                new Intent(app, PlayerActivity.class).putExtra(MOVIE_EXTRA, model)).setup().get();

        // The player ends itself; the screen it starts is VideoDetailsActivity, not
        // DetailsActivity, for the series id 302 passed as the string "302".
        StandInRule.await(player::isFinishing);
        Intent details = shadowOf(player).getNextStartedActivity();
        assertEquals(VideoDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("302", details.getStringExtra("id"));
        assertEquals("tvseries", details.getStringExtra("type"));
    }

    @Test
    public void playingAPaidMovieAsksToSignIn() throws Exception {
        // With no sign-in, "Assistir" on the paid movie shows LoginAlertDialog and starts no
        // activity.
        DetailsActivity activity = open("202", "movie");
        awaitText(activity, "Assistir").performClick();

        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginAlertDialog);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void myListAddsAndRemovesTheTitle() throws Exception {
        signIn();
        // Reads Minha Lista straight from the server with a synchronous Retrofit call for user
        // "101", page 1, so the check does not depend on the screen.
        ApiService api = RetrofitClient.getRetrofitInstance().create(ApiService.class);
        DetailsActivity activity = open("204", "movie");

        awaitText(activity, "+ Minha Lista").performClick();
        awaitText(activity, "✓ Na Minha Lista");
        List<Movie> list = api.getFavoriteList(AppConfig.API_KEY, "101", 1).execute().body();
        assertEquals(1, list.size());
        assertEquals("A Cidade Submersa", list.get(0).getTitle());

        // The list is read only after the label has flipped back, and it must then be empty.
        awaitText(activity, "✓ Na Minha Lista").performClick();
        awaitText(activity, "+ Minha Lista");
        assertTrue(api.getFavoriteList(AppConfig.API_KEY, "101", 1).execute().body().isEmpty());
    }
}
