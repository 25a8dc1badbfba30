/*
 * Drives the Live TV shortcut activities under Robolectric, with a StandInRule server behind them,
 * and checks where each run sends the user next. The first test goes through
 * LiveTvLauncherEntryActivity, which starts LiveTvLauncherActivity, and expects that activity to
 * hand off to MainActivity with open_activation set and a Portuguese toast. The second lets
 * PlayerActivity save a channel, then points the server URL at a closed local port and expects the
 * shortcut to reopen that saved channel in PlayerActivity.
 */
package com.lorvevik.playoneplus.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.lorvevik.playoneplus.AppConfig;
import com.lorvevik.playoneplus.StandInRule;
import com.lorvevik.playoneplus.model.PlaybackModel;
import com.lorvevik.playoneplus.utils.RetrofitClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;

/** The Live TV shortcut: its licence gate, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LiveTvLauncherActivityTest {

    @Rule
    public final StandInRule standIn = new StandInRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void unpaidDeviceGoesToActivation() throws Exception {
        // A stored userId of 101 plus linkThisDevice with the same id give a signed-in device the
        // server knows, so the licence check, not sign-in, decides where the launcher goes.
        app.getSharedPreferences("login_status", Context.MODE_PRIVATE).edit().putString("userId", "101").commit();
        standIn.linkThisDevice("101");

        Robolectric.buildActivity(LiveTvLauncherEntryActivity.class).setup();
        // The entry activity only forwards. The first started intent must name
        // LiveTvLauncherActivity, and that same intent is then used to build it.
        Intent launcher = shadowOf(app).getNextStartedActivity();
        assertEquals(LiveTvLauncherActivity.class.getName(), launcher.getComponent().getClassName());
        Robolectric.buildActivity(LiveTvLauncherActivity.class, launcher).setup();

        Intent[] next = new Intent[1];
        // The hand-off comes after the server replies, so the next started activity is polled for
        // until one appears rather than read at once.
        StandInRule.awaitWithClock(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        // open_activation is the extra that makes MainActivity go straight to LoginActivity, as
        // MainActivityTest shows.
        assertTrue(next[0].getBooleanExtra("open_activation", false));
        assertEquals("Ative seu aparelho para assistir à TV ao vivo.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withNoNetworkTheShortcutGoesOnToTheLastChannelThePlayerSaved() throws Exception {
        app.getSharedPreferences("login_status", Context.MODE_PRIVATE).edit().putString("userId", "101").commit();
        String url = standIn.server().origin() + "/v130/live/canal-um/index.m3u8";
        PlaybackModel watched = new PlaybackModel();
        watched.setLiveTvId("1001");
        watched.setTitle("Canal Um");
        watched.setCategory("tv");
        watched.setVideoType("hls");
        watched.setVideoUrl(url);
        // Running PlayerActivity through setup and then pause, stop and destroy with this channel
        // is how the last watched channel gets saved before the shortcut runs.
        Robolectric.buildActivity(PlayerActivity.class, new Intent(app, PlayerActivity.class)
                .putExtra("com.lorvevik.playoneplus.recommendations.extra.MOVIE", watched)).setup().pause().stop().destroy();

        // Port 0 lets the system pick a free loopback port. Try-with-resources closes the socket
        // at once, so connections to that port are expected to be refused.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        app.getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(AppConfig.KEY_SERVER_URL, "http://127.0.0.1:" + closedPort + "/v130/").commit();
        RetrofitClient.reset();

        Robolectric.buildActivity(LiveTvLauncherActivity.class).setup();

        Intent[] next = new Intent[1];
        StandInRule.awaitWithClock(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(PlayerActivity.class.getName(), next[0].getComponent().getClassName());
        // Even with no server, the shortcut opens the player with from_live_tv_launcher set, and
        // the model it carries has the id and URL the player saved at the start.
        assertTrue(next[0].getBooleanExtra("from_live_tv_launcher", false));
        PlaybackModel reopened = (PlaybackModel) next[0].getSerializableExtra("com.lorvevik.playoneplus.recommendations.extra.MOVIE");
        assertEquals("1001", reopened.getLiveTvId());
        assertEquals(url, reopened.getVideoUrl());
    }
}
