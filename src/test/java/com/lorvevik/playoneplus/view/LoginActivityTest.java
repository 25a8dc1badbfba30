/*
 * Checks LoginActivity's sign-in by device against a StandInRule server, in two outcomes. A device
 * linked to user 101 gets its userId stored as soon as the look-up ends, a masked e-mail shown and
 * a confirm button; confirming saves the user in DatabaseHelper, finishes the activity and starts
 * MainActivity. An unlinked device sees the not-found status with its device card and no confirm
 * button, and no userId is stored.
 */
package com.lorvevik.playoneplus.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.lorvevik.playoneplus.R;
import com.lorvevik.playoneplus.StandInRule;
import com.lorvevik.playoneplus.database.DatabaseHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Device (MAC) sign-in and activation, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Rule
    public final StandInRule standIn = new StandInRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void knownDeviceSignsInAndLoginStatusHoldsItsUser() throws Exception {
        standIn.linkThisDevice("101");

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        StandInRule.await(() -> activity.confirmMacLoginButton.getVisibility() == View.VISIBLE);
        SharedPreferences login = app.getSharedPreferences("login_status", Context.MODE_PRIVATE);
        // The userId is checked before the confirm click, so it is written when the device is
        // found, not when the user confirms.
        assertEquals("101", login.getString("userId", null));
        assertEquals("cl*****@exemplo.test", activity.etVerificationEmail.getText().toString());

        activity.confirmMacLoginButton.performClick();

        StandInRule.await(activity::isFinishing);
        // Only the click stores the account's user data and starts MainActivity, after the
        // activity has begun finishing.
        assertEquals("Cliente Teste", new DatabaseHelper(app).getUserData().getName());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unknownDeviceShowsItsMacForActivationAndGetsNoAccount() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        TextView status = activity.findViewById(R.id.mac_device_info_status);
        String notFound = app.getString(R.string.login_device_not_found);
        // contentEquals compares the characters of whatever CharSequence the TextView returns with
        // the resource string, so the text's class does not matter.
        StandInRule.await(() -> notFound.contentEquals(status.getText()));
        assertEquals(View.VISIBLE, activity.macDeviceInfoCard.getVisibility());
        assertEquals(View.GONE, activity.confirmMacLoginButton.getVisibility());
        // With no link the look-up leaves login_status without a userId, the state
        // MainActivityTest treats as an unknown device.
        assertNull(app.getSharedPreferences("login_status", Context.MODE_PRIVATE).getString("userId", null));
    }
}
