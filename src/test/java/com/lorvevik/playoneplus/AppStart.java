package com.lorvevik.playoneplus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

/**
 * The start runner, not part of the test run: {@code mvn -B test -Dtest=AppStart}.
 * It starts the backend stand-in, points the app at it, launches the manifest's LEANBACK_LAUNCHER
 * activity under Robolectric and follows the app as it moves on: every activity it starts is
 * launched in turn (the ones that finish are closed), and the activity showing, its texts on
 * screen, an open dialog and the last toast are printed whenever they change. It ends when the
 * app has stood still for 15 s of app time (at most 3 minutes).
 * Options: -Dstart.device=known makes this machine's device one of user 101's devices in the
 * stand-in (unknown by default); -Dstart.press="Text,Text" presses those buttons, in that order,
 * as each shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    private static final long STEP_MS = 100;
    private static final long QUIET_MS = 15_000;
    private static final long LIMIT_MS = 180_000;

    @Rule
    public final StandInRule standIn = new StandInRule();

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Stand-in: " + standIn.server().baseUrl());
        if ("known".equals(System.getProperty("start.device"))) {
            System.out.println("Dispositivo conhecido (conta 101), MAC " + standIn.linkThisDevice("101"));
        }
        String press = System.getProperty("start.press", "");
        Deque<String> toPress = new ArrayDeque<>(press.isEmpty() ? Arrays.asList() : Arrays.asList(press.split(",")));

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER).setPackage(app.getPackageName());
        launch.setClassName(app, app.getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo.name);
        ActivityController<? extends Activity> current = launch(launch);

        String shown = "";
        long quiet = 0;
        for (long time = STEP_MS; time <= LIMIT_MS && quiet < QUIET_MS; time += STEP_MS) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
            Thread.sleep(20);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                if (current.get().isFinishing()) current.pause().stop().destroy();
                current = launch(next);
            }
            String screen = screen(current.get());
            if (screen.equals(shown)) {
                quiet += STEP_MS;
            } else {
                System.out.println(String.format("%6.1f s  %s", time / 1000.0, screen));
                shown = screen;
                quiet = 0;
            }
            if (!toPress.isEmpty() && press(current.get(), toPress.peek())) {
                System.out.println(String.format("%6.1f s  [aperta \"%s\"]", time / 1000.0, toPress.pop()));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static String screen(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName()).append('\n');
        texts(activity.getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("          [diálogo]\n");
            texts(dialog.getWindow().getDecorView(), out);
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            out.append("          [aviso] ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("          ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private static boolean press(Activity activity, String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
        View button = find(root, text);
        return button != null && button.performClick();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && view.isClickable() && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
