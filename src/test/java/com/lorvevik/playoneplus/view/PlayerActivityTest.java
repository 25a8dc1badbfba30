/*
 * Runs PlayerActivity against a StandInRule server with Robolectric, and reads what it plays
 * through playing, which returns the URI of the ExoPlayer's current media item. Live tests start
 * from liveChannel intents and drive the activity with key events, list clicks and dialogs. They
 * cover zapping from the channel list, the paid-channel gate on CHANNEL_UP, the category order
 * with adult channels kept in their PIN category, and the parental PIN. Other tests resume an
 * episode at its saved position and move between episodes, record a channel into
 * OfflineLibraryStore, and open the maintenance menu with a key sequence. Every test that builds
 * the activity tears it down with pause, stop and destroy.
 */
package com.lorvevik.playoneplus.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.gson.Gson;
import com.lorvevik.playoneplus.R;
import com.lorvevik.playoneplus.StandInRule;
import com.lorvevik.playoneplus.model.Channel;
import com.lorvevik.playoneplus.model.LiveTv;
import com.lorvevik.playoneplus.model.PlaybackModel;
import com.lorvevik.playoneplus.model.movieDetails.Episode;
import com.lorvevik.playoneplus.offline.OfflineLibraryStore;
import com.lorvevik.playoneplus.offline.TvRecordingManager;
import com.lorvevik.playoneplus.utils.PaidDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The player against the stand-in: live channels and their paid gate, episodes, recording, the maintenance menu. */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    @Rule
    public final StandInRule standIn = new StandInRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds the intent every live test starts from: a PlaybackModel with category tv and type
     * hls, under the extra key the player's media is passed in. The id string also becomes the
     * numeric id, so it must parse as a long or Long.parseLong throws NumberFormatException.
     */
    private Intent liveChannel(String id, String name, String url) {
        PlaybackModel model = new PlaybackModel();
        model.setId(Long.parseLong(id));
        model.setLiveTvId(id);
        model.setTitle(name);
        model.setCategory("tv");
        model.setVideoType("hls");
        model.setVideoUrl(url);
        return new Intent(app, PlayerActivity.class).putExtra("com.lorvevik.playoneplus.recommendations.extra.MOVIE", model);
    }

    /**
     * Returns null while there is no player or no current item, so it can sit inside wait
     * conditions before playback starts; otherwise it returns the current item's URI as a string.
     */
    private static String playing(PlayerActivity activity) {
        return activity.player == null || activity.player.getCurrentMediaItem() == null ? null
                : activity.player.getCurrentMediaItem().localConfiguration.uri.toString();
    }

    /**
     * Polls the condition for up to 10 s of wall time. Each pass advances the main looper by 100
     * ms of virtual time, so posted and delayed work runs, then sleeps 10 ms so background threads
     * get real time. On timeout it fails with an AssertionError.
     */
    private static void awaitWithClock(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("condição não atingida em 10 s");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    @Test
    public void zapsToAnotherChannelPickedInTheList() throws Exception {
        String origin = standIn.server().origin();
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class,
                liveChannel("1001", "Canal Um", origin + "/v130/live/canal-um/index.m3u8")).setup();
        PlayerActivity activity = controller.get();
        assertEquals(origin + "/v130/live/canal-um/index.m3u8", playing(activity));
        // The first channel plays at once from the intent, but the categories arrive from the
        // server, so the test waits for categoryAdapter before opening the list.
        StandInRule.await(() -> activity.categoryAdapter != null);

        // DPAD_CENTER opens the channel list. The row for 1005 is then found by id, because its
        // position depends on the server's order.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        awaitWithClock(() -> activity.isChannelListVisible && activity.channelsRecyclerView.getChildCount() > 0);
        int row = activity.channelAdapter.findPositionById("1005");
        RecyclerView.ViewHolder holder = activity.channelsRecyclerView.findViewHolderForAdapterPosition(row);
        holder.itemView.performClick();

        // Canal Notícias has a play_stream: the server gives the address to play.
        awaitWithClock(() -> playing(activity) != null && playing(activity).contains("/live/canal-noticias/"));
        // The check uses startsWith, not equals, because the address the server returns ends in a
        // device_id value the test does not set.
        assertTrue(playing(activity).startsWith(origin + "/v130/live/canal-noticias/index.m3u8?device_id="));
        assertEquals("1005", activity.currentChannel.getLiveTvId());
        // The zap is stored twice, as a string under LiveTVPrefs and as a long under MyFilmesTV,
        // and both must hold 1005.
        assertEquals("1005", app.getSharedPreferences("LiveTVPrefs", Context.MODE_PRIVATE).getString("last_channel_id", null));
        assertEquals(1005L, app.getSharedPreferences("MyFilmesTV", Context.MODE_PRIVATE).getLong("SELECTED_CHANNEL_ID", -1));
        // The guide shows the channel's programmes of today (its XMLTV from the stand-in).
        awaitWithClock(() -> activity.epgAdapter.getCurrentPrograms().size() == 3);
        // Each row keeps its times once the programmes replace the loading row.
        RecyclerView guide = activity.findViewById(R.id.epg_recycler_view);
        awaitWithClock(() -> guide.getChildCount() == 3);
        assertEquals(View.VISIBLE, guide.getChildAt(0).findViewById(R.id.epg_program_time).getVisibility());
        // A programme without its optional stop is still listed.
        assertEquals(1, activity.parseEpgData("<tv><programme start=\"20260101000000 +0000\"><title>A</title></programme></tv>").size());
        // Closing the list, and a reconnect reaching READY, leave the controller usable.
        activity.closeChannelsList();
        assertTrue(activity.exoPlayerView.getUseController());
        activity.isReconnecting = true;
        // The PlayerActivity$55 instance is built directly with the activity and the URI now
        // playing, then given STATE_READY with isReconnecting set by hand, so no real reconnect is
        // needed.
        new PlayerActivity$55(activity, playing(activity)).onPlaybackStateChanged(Player.STATE_READY);
        assertTrue(activity.exoPlayerView.getUseController());
        controller.pause().stop().destroy();
    }

    @Test
    public void zappingOntoAPaidChannelWithoutAnActiveSubscriptionKeepsTheCurrentOne() throws Exception {
        // User 101 is the account whose subscription MainActivityTest shows stored as inactive, so
        // paid channels are refused for it here.
        app.getSharedPreferences("login_status", Context.MODE_PRIVATE).edit().putString("userId", "101").commit();
        String url = standIn.server().origin() + "/v130/live/canal-um/index.m3u8";
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class,
                liveChannel("1001", "Canal Um", url)).setup();
        PlayerActivity activity = controller.get();
        // The test waits for all four zappable channels (1001, 1002, 1005, 2001), so CHANNEL_UP
        // has a next entry to step to.
        StandInRule.await(() -> activity.channels.size() == 4);

        // Canal Dois (paid) follows Canal Um.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CHANNEL_UP));
        // The gate is checked right after the key event, with no wait: the PaidDialog is showing,
        // and neither the current channel nor the stream has changed.
        assertTrue(ShadowDialog.getLatestDialog() instanceof PaidDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("1001", activity.currentChannel.getLiveTvId());
        assertEquals(url, playing(activity));
        // The next press goes on past it, to Canal Notícias.
        ShadowDialog.getLatestDialog().dismiss();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CHANNEL_UP));
        assertEquals("1005", activity.currentChannel.getLiveTvId());
        controller.pause().stop().destroy();
    }

    @Test
    public void categoriesFollowTheirOrderAndAdultChannelsStayInTheirPinCategory() throws Exception {
        String origin = standIn.server().origin();
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class,
                liveChannel("1001", "Canal Um", origin + "/v130/live/canal-um/index.m3u8")).setup();
        PlayerActivity activity = controller.get();
        StandInRule.await(() -> activity.categoryAdapter != null);

        List<String> titles = new ArrayList<>();
        LiveTv adults = null;
        // Walks the filtered categories in display order, collecting their titles and picking out
        // Adultos. No other category may contain 3001.
        for (LiveTv category : activity.categoryAdapter.getFilteredCategories()) {
            titles.add(category.getTitle());
            if ("Adultos".equals(category.getTitle())) adults = category;
            // The server lists Abertos with the adult channel; only the PIN category keeps it.
            if (!"Adultos".equals(category.getTitle())) assertEquals(-1, ids(category.getChannels()).indexOf("3001"));
        }
        // Esportes (sort_order 1) comes before Abertos (sort_order 2), which the server sends first.
        assertEquals(Arrays.asList("Todos os canais", "Favoritos", "Histórico", "Esportes", "Abertos", "Adultos"), titles);
        // Adultos holds only 3001, and the flat channels list leaves it out entirely.
        assertEquals(Arrays.asList("3001"), ids(adults.getChannels()));
        assertEquals(Arrays.asList("1001", "1002", "1005", "2001"), ids(activity.channels));
        controller.pause().stop().destroy();
    }

    @Test
    public void protectedChannelPlaysOnlyAfterThePin() throws Exception {
        // PIN 4321 is stored in ParentalControlPrefs before the activity starts, so the PIN dialog
        // checks entries against it.
        app.getSharedPreferences("ParentalControlPrefs", Context.MODE_PRIVATE).edit().putString("ParentalControlPin", "4321").commit();
        String url = standIn.server().origin() + "/v130/live/canal-noturno/index.m3u8";
        Channel adult = new Channel();
        adult.setLiveTvId("3001");
        adult.setTvName("Canal Noturno");
        adult.setPorn("1");
        adult.setStreamUrl(url);
        adult.setStreamFrom("hls");
        // Unlike liveChannel alone, this intent also carries a Channel marked porn = 1 under
        // EXTRA_LIVE_CHANNEL, and the PIN dialog must show before anything plays.
        Intent intent = liveChannel("3001", "Canal Noturno", url).putExtra("EXTRA_LIVE_CHANNEL", adult);

        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        PlayerActivity activity = controller.get();
        StandInRule.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog pin = ShadowDialog.getLatestDialog();
        assertNull(playing(activity));

        // A wrong PIN keeps the dialog open and leaves the player with no media item. Only 4321
        // closes the dialog and starts the URL.
        enterPin(pin, "1111");
        assertTrue(pin.isShowing());
        assertNull(playing(activity));

        enterPin(pin, "4321");
        assertFalse(pin.isShowing());
        assertEquals(url, playing(activity));
        controller.pause().stop().destroy();
    }

    @Test
    public void episodeStartsAtItsIndexWhereItStopped() throws Exception {
        String origin = standIn.server().origin();
        List<Episode> episodes = new ArrayList<>();
        // Three episodes, 701 to 703, are parsed from JSON by Gson, so the keys in the strings
        // must match Episode's serialized names. Each points at serie-eN.mp4 on the server.
        for (int i = 1; i <= 3; i++) {
            episodes.add(new Gson().fromJson("{\"episodes_id\":\"70" + i + "\",\"episodes_name\":\"Episódio " + i
                    + "\",\"file_type\":\"mp4\",\"file_url\":\"" + origin + "/v130/media/serie-e" + i
                    + ".mp4\",\"season_name\":\"Temporada 1\",\"tv_series_title\":\"A Série\"}", Episode.class));
        }
        PlaybackModel model = new PlaybackModel();
        model.setId(702);
        model.setSeriesId(70);
        model.setTitle("A Série");
        model.setCategory("tvseries");
        model.setVideoType("mp4");
        model.setVideoUrl(episodes.get(1).getFileUrl());
        model.setEpisodeList(episodes);
        // The resume position is keyed by the episode's file URL plus _position in MyFilmesVOD.
        // 95000 ms is stored for the second episode, the one that both the model and
        // currentEpisodeIndex 1 select.
        app.getSharedPreferences("MyFilmesVOD", Context.MODE_PRIVATE).edit()
                .putLong(origin + "/v130/media/serie-e2.mp4_position", 95_000L).commit();
        Intent intent = new Intent(app, PlayerActivity.class)
                .putExtra("com.lorvevik.playoneplus.recommendations.extra.MOVIE", model)
                .putExtra("currentEpisodeIndex", 1);

        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        PlayerActivity activity = controller.get();

        assertEquals(origin + "/v130/media/serie-e2.mp4", playing(activity));
        // The player starts at the stored 95000 ms, and the description shows index 1 as Episódio
        // 2, counting from one.
        assertEquals(95_000L, activity.player.getCurrentPosition());
        assertEquals("Temporada 1 • Episódio 2", ((TextView) activity.findViewById(R.id.player_description)).getText().toString());
        activity.findViewById(R.id.btnToggleEpisodes).performClick();
        // The episode list fills only after the toggle button is clicked, so the test waits for
        // row 1's view holder. The playing row reads REPRODUZINDO and the others ASSISTIR.
        awaitWithClock(() -> ((RecyclerView) activity.findViewById(R.id.episodes_recycler_view)).findViewHolderForAdapterPosition(1) != null);
        RecyclerView list = activity.findViewById(R.id.episodes_recycler_view);
        assertEquals("REPRODUZINDO", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.episode_status)).getText().toString());
        assertEquals("ASSISTIR", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.episode_status)).getText().toString());

        // next_episode moves from index 1 to 2 and plays serie-e3 with no wait.
        activity.findViewById(R.id.next_episode).performClick();
        assertEquals(origin + "/v130/media/serie-e3.mp4", playing(activity));
        assertEquals(2, activity.currentEpisodeIndex);
        // An episode picked in the list plays.
        awaitWithClock(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(origin + "/v130/media/serie-e1.mp4", playing(activity));
        assertEquals(0, activity.currentEpisodeIndex);
        controller.pause().stop().destroy();
    }

    @Test
    public void recordsTheChannelUntilStoppedIntoTheOfflineLibrary() throws Exception {
        String origin = standIn.server().origin();
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class,
                liveChannel("1001", "Canal Um", origin + "/v130/live/canal-um/index.m3u8")).setup();
        PlayerActivity activity = controller.get();
        TvRecordingManager recorder = TvRecordingManager.get();
        View status = activity.findViewById(R.id.recording_status);

        // The first click on btn_record starts recording the playing channel. The status row shows
        // the channel's name, and the temp file must pass 188 × 64 = 12032 bytes before the
        // recording is stopped.
        activity.findViewById(R.id.btn_record).performClick();
        StandInRule.await(() -> status.getVisibility() == View.VISIBLE);
        assertEquals("● Gravando: Canal Um", ((TextView) status).getText().toString());
        StandInRule.await(() -> recorder.active().tempFile.length() > 188 * 64);

        // A second click on the same button stops the recording. It is then saved as a .p1media
        // file and listed in OfflineLibraryStore as the only item, of type recording, with the
        // channel's name.
        activity.findViewById(R.id.btn_record).performClick();
        StandInRule.await(() -> !recorder.isRecording() && status.getVisibility() == View.GONE);
        assertEquals("Gravação salva em Meus Downloads", ShadowToast.getTextOfLatestToast());
        List<OfflineLibraryStore.Item> library = OfflineLibraryStore.items(app);
        assertEquals(1, library.size());
        assertEquals("recording", library.get(0).type);
        assertEquals("Canal Um", library.get(0).channelName);
        assertTrue(library.get(0).filePath.endsWith(".p1media"));
        assertTrue(new File(library.get(0).filePath).length() > 188 * 64);
        controller.pause().stop().destroy();
    }

    @Test
    public void maintenanceKeysOpenTheMenuAndTheIpLookUpFailsPolitely() throws Exception {
        String origin = standIn.server().origin();
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class,
                liveChannel("1001", "Canal Um", origin + "/v130/live/canal-um/index.m3u8")).setup();
        PlayerActivity activity = controller.get();

        // VOLUME_UP followed by three 0 keys is the sequence that opens the maintenance menu,
        // which is read straight after the loop.
        for (int key : new int[]{KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_0}) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        }
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Modo de manutenção", shadowOf(menu).getTitle().toString());
        assertEquals("Informações do canal atual", shadowOf(menu).getItems()[2].toString());
        // Volume-up, the code's first key, still reaches the volume.
        MaintenanceController keys = new MaintenanceController(activity, activity);
        // A fresh MaintenanceController returns false for VOLUME_UP both times, so it never
        // consumes the key, even when it is pressed again as the sequence's first key.
        assertFalse(keys.handleKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertFalse(keys.handleKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

        // "IP público / IP local": with no way out of this machine the look-up ends in "erro".
        long deadline = System.currentTimeMillis() + 10_000;
        String network = "";
        // Item 3 is clicked again every 100 ms until the message holds the error text or 10 s
        // pass. Each pass reads the message of the latest dialog.
        while (!network.contains("IP público: erro") && System.currentTimeMillis() < deadline) {
            shadowOf(menu).clickOnItem(3);
            network = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
            Thread.sleep(100);
        }
        assertTrue(network, network.contains("IP público: erro"));
        controller.pause().stop().destroy();
    }

    /**
     * Maps channels to their live TV ids in list order, so they can be compared with the expected
     * lists.
     */
    private static List<String> ids(List<Channel> channels) {
        List<String> ids = new ArrayList<>();
        for (Channel channel : channels) ids.add(channel.getLiveTvId());
        return ids;
    }

    /**
     * Fills every EditText in the dialog, in tree order, with one digit of pin each, so pin needs
     * at least as many digits as there are fields or charAt throws. It then clicks each TextView
     * reading Entrar and idles the main looper so work posted by the submit runs.
     */
    private static void enterPin(Dialog dialog, String pin) {
        List<View> views = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), views);
        int digit = 0;
        for (View view : views) {
            if (view instanceof EditText) ((EditText) view).setText(String.valueOf(pin.charAt(digit++)));
        }
        for (View view : views) {
            if (view instanceof TextView && "Entrar".contentEquals(((TextView) view).getText())) view.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A pre-order walk: the view itself, then each child's subtree in index order. This fixes the
     * order in which enterPin fills the digits.
     */
    private static void collect(View view, List<View> into) {
        into.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), into);
        }
    }
}
