/*
 * Opens ProfileActivity on one account_section at a time, as the hub does, and drives the
 * ProfileFragment it shows through actions and dialogs. The sections covered are account details,
 * linking an email by a verification code, signing out, unlocking adult content with the parental
 * PIN and clearing continue-watching data. Each test first prepares state (signIn or parentalPin),
 * then opens the section, then clicks actions by id and finds dialog views by id or text.
 * linkEmailDialog sends System.out through Tee into printed, so awaitCode can read the code from
 * console output. restoreOutput puts the original stream back after every test.
 */
package com.lorvevik.playoneplus.view.fragments.testFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.lorvevik.playoneplus.AppConfig;
import com.lorvevik.playoneplus.R;
import com.lorvevik.playoneplus.StandInRule;
import com.lorvevik.playoneplus.database.DatabaseHelper;
import com.lorvevik.playoneplus.model.api.ApiService;
import com.lorvevik.playoneplus.model.subscription.ActiveStatus;
import com.lorvevik.playoneplus.model.subscription.User;
import com.lorvevik.playoneplus.utils.ActivationDisplayPolicy;
import com.lorvevik.playoneplus.utils.RetrofitClient;
import com.lorvevik.playoneplus.view.LoginChooserActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The sections of ProfileActivity (ProfileFragment), as the account hub opens them, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    @Rule
    public final StandInRule standIn = new StandInRule();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The console stream as it was before any redirect; restoreOutput reinstalls it.
     */
    private final PrintStream out = System.out;
    /**
     * JUnit makes a new instance per test method, so each test starts with an empty buffer.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @After
    public void restoreOutput() {
        // Runs even when a test fails, so the redirect never carries over into later tests.
        System.setOut(out);
    }

    @Test
    public void accountShowsThePlanAndTheActivationCodeOfTheStandIn() throws Exception {
        signIn("101");

        ProfileFragment fragment = open("account");

        TextView details = fragment.getGuidanceStylist().getDescriptionView();
        // The plan is checked at once, while the activation code below only shows after the
        // section is redrawn and needs the wait.
        assertTrue(details.getText().toString().contains("Pacote: Plano Mensal"));
        // The code comes from tv_account (TvAccountClient) and the section is shown again with it.
        StandInRule.awaitWithClock(() -> fragment.getGuidanceStylist().getDescriptionView().getText()
                .toString().contains("Código de ativação: 48213075"));
        assertEquals("Cliente Teste", fragment.getGuidanceStylist().getTitleView().getText().toString());
    }

    @Test
    public void linkEmailStoresTheEmailAfterTheRightCode() throws Exception {
        signIn("103");
        ProfileFragment fragment = open("account");
        AlertDialog dialog = linkEmailDialog(fragment, "nova@exemplo.test");

        // The code can only be read because linkEmailDialog redirected System.out before the send
        // button was pressed.
        String code = awaitCode("nova@exemplo.test");
        this.<EditText>view(dialog, R.id.et_verification_code).setText(code);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        SharedPreferences login = app.getSharedPreferences("login_status", Context.MODE_PRIVATE);
        // The address is saved after the confirm click returns, so the test waits on login_status
        // before reading the users.json record from standIn.server().
        StandInRule.await(() -> "nova@exemplo.test".equals(login.getString("userEmail", "")));
        assertEquals("nova@exemplo.test",
                standIn.server().data().find("users.json", "user_id", "103").get("email").getAsString());
    }

    @Test
    public void wrongEmailCodeIsRefused() throws Exception {
        signIn("103");
        ProfileFragment fragment = open("account");
        AlertDialog dialog = linkEmailDialog(fragment, "nova@exemplo.test");

        String code = awaitCode("nova@exemplo.test");
        // Changes only the first digit, wrapping 9 to 0, so the code keeps six digits but differs:
        // 482130 becomes 582130 and 913524 becomes 013524.
        String wrong = (code.charAt(0) == '9' ? "0" : String.valueOf(code.charAt(0) - '0' + 1)) + code.substring(1);
        this.<EditText>view(dialog, R.id.et_verification_code).setText(wrong);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        String refused = app.getString(R.string.java_falha_ao_confirmar_email);
        StandInRule.await(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        // A refused code leaves the dialog open, and neither login_status nor the server record
        // gets the address.
        assertTrue(dialog.isShowing());
        assertEquals("", app.getSharedPreferences("login_status", Context.MODE_PRIVATE).getString("userEmail", ""));
        assertEquals("", standIn.server().data().find("users.json", "user_id", "103").get("email").getAsString());
    }

    @Test
    public void emptyEmailIsRefused() throws Exception {
        signIn("103");
        ProfileFragment fragment = open("account");

        // An empty address is refused before any send, so the toast can be checked without
        // waiting.
        linkEmailDialog(fragment, "");

        assertEquals(app.getString(R.string.java_digite_um_email_valido), ShadowToast.getTextOfLatestToast());
        // Sleeping and then idling gives a send started off the main thread time to print, so a
        // missing line means no code was requested, not one still in flight.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(printed.toString(StandardCharsets.UTF_8).contains("código para"));
    }

    @Test
    public void signOutLandsInLoginChooserWithTheStoredAccountGone() throws Exception {
        signIn("101");
        ProfileFragment fragment = open("account");

        // Action id 1 of the account section asks for sign-out confirmation in an AlertDialog.
        click(fragment, 1);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the posted work of the confirm handler before the stored data and started
        // activity are checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertNull(new DatabaseHelper(app).getUserData());
        assertNull(app.getSharedPreferences("login_status", Context.MODE_PRIVATE).getString("userId", null));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginChooserActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(fragment.requireActivity().isFinishing());
    }

    @Test
    public void adultToggleNeedsThePin() throws Exception {
        SharedPreferences parental = parentalPin("1234");
        ProfileFragment fragment = open("adult");

        Dialog pinDialog = askToUnlockAdult(fragment);
        // Turning the switch only opens the PIN dialog, so control must still be enabled before a
        // PIN is entered.
        assertTrue(parental.getBoolean("ParentalControlEnabled", true));
        enterPin(pinDialog, "1234");

        assertFalse(pinDialog.isShowing());
        assertFalse(parental.getBoolean("ParentalControlEnabled", true));
    }

    @Test
    public void wrongPinIsRefused() throws Exception {
        SharedPreferences parental = parentalPin("1234");
        ProfileFragment fragment = open("adult");

        Dialog pinDialog = askToUnlockAdult(fragment);
        // The owner's PIN alone unlocks: a PIN built into the app does not.
        enterPin(pinDialog, "2025");
        assertTrue(pinDialog.isShowing());
        // A second wrong PIN: the dialog must still be open, show the pin_incorrect text and leave
        // control enabled.
        enterPin(pinDialog, "4321");

        assertTrue(pinDialog.isShowing());
        // Only the text's presence in the dialog's view tree is checked, not whether it is
        // visible.
        assertFalse(views(pinDialog.getWindow().getDecorView(),
                v -> v instanceof TextView && app.getString(R.string.pin_incorrect).contentEquals(((TextView) v).getText())).isEmpty());
        assertTrue(parental.getBoolean("ParentalControlEnabled", true));
    }

    @Test
    public void cleanupEmptiesContinueWatching() throws Exception {
        // The list entry's URL carries a ?t=1 query while the position and title keys use the URL
        // without it, so the assertions check that those per-URL keys go as well as the list.
        SharedPreferences vod = app.getSharedPreferences("MyFilmesVOD", Context.MODE_PRIVATE);
        vod.edit()
                .putString("videoList_LATAM", "[{\"videoUrl\":\"http://127.0.0.1:9/filme.m3u8?t=1\",\"title\":\"Filme\"}]")
                .putLong("http://127.0.0.1:9/filme.m3u8_position", 60_000L)
                .putString("http://127.0.0.1:9/filme.m3u8_title", "Filme")
                .commit();
        ProfileFragment fragment = open("cleanup");

        // Action id 10 of the cleanup section asks for confirmation in an AlertDialog before
        // clearing.
        click(fragment, 10);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertFalse(vod.contains("videoList_LATAM"));
        assertFalse(vod.contains("http://127.0.0.1:9/filme.m3u8_position"));
        assertFalse(vod.contains("http://127.0.0.1:9/filme.m3u8_title"));
        // Read with a false default, so the flag must have been written as true, not just left
        // absent.
        assertTrue(vod.getBoolean("should_refresh_continue_watching", false));
    }

    // ---------------------------------------------------------------------------------------

    /** This device signed in to the account as the sign-in screen leaves it, with the stand-in's subscription stored. */
    private void signIn(String userId) throws Exception {
        standIn.linkThisDevice(userId);
        // Name and email come from the users.json record, so the local row matches the server's;
        // user 103's email is empty there, which wrongEmailCodeIsRefused relies on when it expects
        // "" afterwards.
        JsonObject account = standIn.server().data().find("users.json", "user_id", userId);
        User user = new User();
        user.setUserId(userId);
        user.setName(account.get("name").getAsString());
        user.setEmail(account.get("email").getAsString());
        new DatabaseHelper(app).insertUserData(user);
        // Fetched synchronously through the app's own RetrofitClient and ApiService, so the stored
        // plan and expiry are those the app itself receives; a null body would throw on the lines
        // below.
        ActiveStatus status = RetrofitClient.getRetrofitInstance().create(ApiService.class)
                .getActiveStatus(AppConfig.getApiKey(), userId).execute().body();
        app.getSharedPreferences("login_status", Context.MODE_PRIVATE).edit()
                .putString("userId", userId)
                .putString("userEmail", user.getEmail())
                .putString("packageTitle", status.getPackageTitle())
                .putString("expireDate", status.getExpireDate())
                .commit();
        ActivationDisplayPolicy.markMac(app);
    }

    private SharedPreferences parentalPin(String pin) {
        SharedPreferences parental = app.getSharedPreferences("ParentalControlPrefs", Context.MODE_PRIVATE);
        // Control starts enabled with a known PIN, so the adult tests begin locked and only this
        // PIN should unlock.
        parental.edit().putString("ParentalControlPin", pin).putBoolean("ParentalControlEnabled", true).commit();
        return parental;
    }

    /** ProfileActivity as the account hub starts it. */
    private ProfileFragment open(String section) {
        Intent intent = new Intent(app, ProfileActivity.class).putExtra("account_section", section);
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        // Idling runs posted work, such as a pending fragment commit, before the current guided
        // step is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return (ProfileFragment) GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(activity.getSupportFragmentManager());
    }

    /** Presses the action with this id in the section's list. */
    private void click(ProfileFragment fragment, long actionId) {
        // An id missing from the section gives position -1, so no holder is found and
        // assertNotNull fails naming the action; an action scrolled off screen fails the same way.
        int position = fragment.findActionPositionById(actionId);
        RecyclerView list = fragment.getGuidedActionsStylist().getActionsGridView();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("ação " + actionId, holder);
        holder.itemView.performClick();
        // Idling lets a dialog opened by the click show before callers read
        // ShadowDialog.getLatestDialog.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private AlertDialog linkEmailDialog(ProfileFragment fragment, String email) {
        // Redirected before the click, so anything printed while sending is captured; autoflush
        // pushes each println into printed at once.
        System.setOut(new PrintStream(new Tee(out, printed), true));
        // Action id 1001 of the account section opens the link-email dialog.
        click(fragment, 1001);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        this.<EditText>view(dialog, R.id.et_new_email).setText(email);
        // The dialog is returned even when the address is refused, so tests can check that it
        // stays open.
        this.<Button>view(dialog, R.id.btn_send_code).performClick();
        return dialog;
    }

    /** The code the stand-in printed for this address (it sends no mail). */
    private String awaitCode(String email) throws InterruptedException {
        Pattern sent = Pattern.compile("código para " + Pattern.quote(email) + ": (\\d{6})");
        String[] code = new String[1];
        StandInRule.await(() -> {
            // The whole buffer is matched on each poll and find takes the first match, so the
            // earliest code printed for the address wins.
            Matcher m = sent.matcher(printed.toString(StandardCharsets.UTF_8));
            // group(1) is never null after a match, so the assignment only stores the code and the
            // predicate is true exactly when a line was found.
            return m.find() && (code[0] = m.group(1)) != null;
        });
        return code[0];
    }

    /** Turns the adult switch on: the PIN dialog opens. */
    private Dialog askToUnlockAdult(ProfileFragment fragment) {
        // Action id 6 opens the parental settings dialog holding the enable switch.
        click(fragment, 6);
        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        // Checking the switch opens the PIN dialog, and idling lets it show, so the latest dialog
        // afterwards is the PIN dialog rather than the settings one.
        this.<Switch>view(settings, R.id.switch_enable_parental_control).setChecked(true);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog pinDialog = ShadowDialog.getLatestDialog();
        assertTrue(pinDialog.isShowing());
        return pinDialog;
    }

    /** Opens the keypad from the first box, presses the digits and "Pronto", then confirms. */
    private void enterPin(Dialog pinDialog, String pin) {
        View root = pinDialog.getWindow().getDecorView();
        // The first EditText in tree order is the first PIN box; clicking it opens the keypad.
        views(root, v -> v instanceof EditText).get(0).performClick();
        for (char digit : pin.toCharArray()) key(root, String.valueOf(digit)).performClick();
        key(root, "Pronto").performClick();
        key(root, "Confirmar").performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static View key(View root, String text) {
        // Edit boxes are excluded so a box already showing a digit is not taken for that key, and
        // only clickable views count so plain labels with the same text are skipped.
        List<View> found = views(root, v -> !(v instanceof EditText) && v instanceof TextView
                && text.contentEquals(((TextView) v).getText()) && v.isClickable());
        assertFalse(text, found.isEmpty());
        return found.get(0);
    }

    private static List<View> views(View root, Predicate<View> wanted) {
        List<View> found = new ArrayList<>();
        // Pre-order: the root comes before its children, and children are visited in index order,
        // which fixes what get(0) returns in the callers.
        if (wanted.test(root)) found.add(root);
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) found.addAll(views(group.getChildAt(i), wanted));
        }
        return found;
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(Dialog dialog, int id) {
        // An unchecked cast: a wrong type parameter fails with ClassCastException at the call
        // site, and an id absent from the dialog gives null.
        return (T) dialog.findViewById(id);
    }

    /** Writes to the console and keeps a copy, to read what the stand-in printed. */
    private static final class Tee extends OutputStream {
        private final OutputStream a;
        private final OutputStream b;

        Tee(OutputStream a, OutputStream b) {
            this.a = a;
            this.b = b;
        }

        @Override
        public synchronized void write(int c) throws java.io.IOException {
            a.write(c);
            b.write(c);
        }

        @Override
        public synchronized void write(byte[] bytes, int off, int len) throws java.io.IOException {
            a.write(bytes, off, len);
            b.write(bytes, off, len);
        }
    }
}
