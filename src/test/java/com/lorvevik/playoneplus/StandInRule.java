package com.lorvevik.playoneplus;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.lorvevik.playoneplus.utils.RetrofitClient;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Starts the backend stand-in (stubs/server) on a free loopback port for each test and points the
 * app's server setting (AppConfig, preferences "app_prefs" / "api_server_url") at it.
 * Use: {@code @Rule public final StandInRule standIn = new StandInRule();}
 */
public class StandInRule extends ExternalResource {

    private StandInServer server;

    @Override
    protected void before() throws Throwable {
        server = StandInServer.start();
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putString(AppConfig.KEY_SERVER_URL, server.baseUrl()).commit();
        AppConfig.restoreSavedApi(context);
        RetrofitClient.reset();
    }

    @Override
    protected void after() {
        server.stop();
        RetrofitClient.reset();
    }

    public StandInServer server() {
        return server;
    }

    /**
     * Runs the main looper until the condition holds; fails after 10 seconds.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("condição não atingida em 10 s");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
