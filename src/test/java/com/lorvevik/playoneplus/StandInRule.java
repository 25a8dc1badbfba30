package com.lorvevik.playoneplus;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorvevik.playoneplus.utils.RetrofitClient;
import com.lorvevik.playoneplus.utils.StableMacResolver;
import com.lorvevik.playoneplus.view.adapter.DeviceIdGenerator;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Starts the backend stand-in (stubs/server) on a free loopback port for each test and points the
 * app's server setting (AppConfig, preferences "app_prefs" / "api_server_url") at it.
 * Use: {@code @Rule public final StandInRule standIn = new StandInRule();}
 * While it runs, no request leaves this machine: an outside host the code names (a splash video,
 * an IP look-up) is sent to a closed loopback port and fails as it would with no network.
 */
public class StandInRule extends ExternalResource {

    private static final ProxySelector LOOPBACK_ONLY = new ProxySelector() {
        @Override
        public List<Proxy> select(URI uri) {
            String host = uri.getHost();
            if (host == null || host.equals("127.0.0.1") || host.equals("localhost")) {
                return Collections.singletonList(Proxy.NO_PROXY);
            }
            return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), 9)));
        }

        @Override
        public void connectFailed(URI uri, SocketAddress address, IOException e) {
        }
    };

    private StandInServer server;
    private ProxySelector previousProxySelector;

    @Override
    protected void before() throws Throwable {
        previousProxySelector = ProxySelector.getDefault();
        ProxySelector.setDefault(LOOPBACK_ONLY);
        server = StandInServer.start();
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putString(AppConfig.KEY_SERVER_URL, server.baseUrl()).commit();
        AppConfig.restoreSavedApi(context);
        RetrofitClient.reset();
        // A device creates the manifest's content providers as the app starts (Picasso's gives
        // Picasso its context); Robolectric only when one is first asked for.
        for (ProviderInfo provider : context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            context.getContentResolver().acquireContentProviderClient(provider.authority).close();
        }
    }

    @Override
    protected void after() {
        server.stop();
        RetrofitClient.reset();
        ProxySelector.setDefault(previousProxySelector);
    }

    public StandInServer server() {
        return server;
    }

    /**
     * Makes this machine's device (its MAC as the app reads it, and the device id the app derives
     * from it) one of the account's devices in the stand-in's data; returns the MAC.
     */
    public String linkThisDevice(String userId) {
        String mac = StableMacResolver.resolve(RuntimeEnvironment.getApplication());
        JsonObject device = new JsonObject();
        device.addProperty("mac", mac);
        device.addProperty("device_id", new DeviceIdGenerator().generateDeviceIdNative(mac));
        JsonArray users = server.data().array("users.json");
        for (JsonElement user : users) {
            if (user.getAsJsonObject().get("user_id").getAsString().equals(userId)) {
                user.getAsJsonObject().getAsJsonArray("devices").add(device);
            }
        }
        server.data().put("users.json", users);
        return mac;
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

    /**
     * Like {@link #await}, but moves the main looper's clock on (100 ms each turn), so delayed
     * steps (a splash, a retry) run too.
     */
    public static void awaitWithClock(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("condição não atingida em 10 s");
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }
}
