/*
 * Exercises MainActivity, the leanback launcher entry, from start-up to the next screen under a
 * StandInRule server. With no stored userId it leads to LoginChooserActivity. With userId 101 it
 * fetches the config, stores the subscription status, package title and remote flags, and goes on
 * to HomeNewActivity even when the status is inactive. A config request to a closed port is
 * retried once before an error dialog shows. A higher version_code on the server brings an update
 * dialog, and the open_activation extra skips all of this for LoginActivity.
 */
package com.lorvevik.playoneplus.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.lorvevik.playoneplus.AppConfig;
import com.lorvevik.playoneplus.StandInRule;
import com.lorvevik.playoneplus.database.DatabaseHelper;
import com.lorvevik.playoneplus.utils.RetrofitClient;
import com.lorvevik.playoneplus.view.fragments.testFolder.HomeNewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;

/** The start and the update check, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public final StandInRule standIn = new StandInRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void launcherTakesAnUnknownDeviceToSignIn() throws Exception {
        // Resolving ACTION_MAIN with CATEGORY_LEANBACK_LAUNCHER inside the app's own package
        // proves the manifest makes MainActivity the TV launcher entry, before the same intent
        // starts it.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
        assertEquals(MainActivity.class.getName(), launcher.activityInfo.name);

        Robolectric.buildActivity(MainActivity.class, launch).setup();

        Intent[] next = new Intent[1];
        StandInRule.awaitWithClock(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(LoginChooserActivity.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void signedInDevicePassesConfigAndStoresItsInactiveSubscription() throws Exception {
        SharedPreferences login = app.getSharedPreferences("login_status", Context.MODE_PRIVATE);
        login.edit().putString("userId", "101").commit();

        Robolectric.buildActivity(MainActivity.class).setup();

        DatabaseHelper db = new DatabaseHelper(app);
        // The stored status record appears only once the config reply is handled, so the test
        // waits on it before reading any stored value.
        StandInRule.awaitWithClock(() -> db.getActiveStatusData() != null);
        assertEquals("inactive", db.getActiveStatusData().getStatus());
        assertEquals("Plano Mensal", login.getString("packageTitle", null));
        // getBoolean defaults to true here, so a false result means the reply wrote cpuid_enable
        // as false rather than leaving it unset.
        assertFalse(app.getSharedPreferences("remote_flags", Context.MODE_PRIVATE).getBoolean("cpuid_enable", true));
        // Not active is no reason to sign in again: the start goes on to the home shell.
        Intent[] next = new Intent[1];
        StandInRule.awaitWithClock(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(HomeNewActivity.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void configTransportFailureIsRetriedOnceThenShowsTheErrorDialog() throws Exception {
        // Same closed-port set-up as in LiveTvLauncherActivityTest: a system-chosen loopback port
        // is bound and released, so connections to it are expected to be refused.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        // The preference is written before restoreSavedApi and RetrofitClient.reset run, so both
        // come after the closed-port URL is in place.
        app.getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(AppConfig.KEY_SERVER_URL, "http://127.0.0.1:" + closedPort + "/v130/").commit();
        AppConfig.restoreSavedApi(app);
        RetrofitClient.reset();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // After the first transport failure the counter is 1 and no request is running, yet no
        // dialog may show, because the retry is still pending.
        StandInRule.await(() -> activity.configNetworkRetries == 1 && !activity.isConfigRequestRunning);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Advancing the main looper by 1800 ms of virtual time lets the delayed retry fire. Its
        // failure, the second, brings the error dialog with the counter at 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
        StandInRule.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Falha de transporte", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(2, activity.configNetworkRetries);
    }

    @Test
    public void newerVersionOnTheServerShowsTheUpdateDialogAndLaterGoesOn() throws Exception {
        // The update check reads app_update.json from the server's data. Raising version_code to
        // 212 makes the server offer a newer build than the one installed.
        JsonObject release = standIn.server().data().object("app_update.json");
        release.addProperty("version_code", 212);
        release.addProperty("version_name", "2.1.2.2026.11");
        release.addProperty("release_notes", "Guia de canais mais rápido.");
        standIn.server().data().put("app_update.json", release);

        Robolectric.buildActivity(MainActivity.class).setup();

        StandInRule.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The title joins a fixed prefix with version_name, and the message is release_notes
        // exactly as sent.
        assertEquals("Nova versão disponível: 2.1.2.2026.11", shadowOf(dialog).getTitle().toString());
        assertEquals("Guia de canais mais rápido.", shadowOf(dialog).getMessage().toString());

        // Once the negative button dismisses the dialog, the start carries on, and the
        // cpuid_enable flag written by the config step shows that it did.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        SharedPreferences flags = app.getSharedPreferences("remote_flags", Context.MODE_PRIVATE);
        StandInRule.await(() -> flags.contains("cpuid_enable"));
    }

    @Test
    public void openActivationGoesStraightToDeviceActivation() {
        Intent intent = new Intent(app, MainActivity.class).putExtra("open_activation", true);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        // These are read straight after setup with no wait, so the jump to LoginActivity and the
        // finish both happen within setup itself.
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
