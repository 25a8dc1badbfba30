/*
 * Shows a splash screen with a looping video, then decides where to send the user. It checks the
 * saved API base URL, the login flag, the stored user id and a derived device id, then asks the
 * server for the subscription status. An active, unexpired subscription, or a network failure,
 * leads after the splash delay to polling the "LiveTVPrefs" preferences for the last watched
 * channel and handing it to PlayerActivity. If that channel never appears, the live TV categories
 * are fetched and the lowest-numbered eligible channel is played; otherwise the main screen opens.
 * Failed checks show a toast and open the main activity with an activation flag, and every delayed
 * step runs through the shared ui handler, which onDestroy clears.
 */
package com.lorvevik.playoneplus.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.lorvevik.playoneplus.AppConfig;
import com.lorvevik.playoneplus.R;
import com.lorvevik.playoneplus.model.Channel;
import com.lorvevik.playoneplus.model.LiveTv;
import com.lorvevik.playoneplus.model.PlaybackModel;
import com.lorvevik.playoneplus.model.api.ApiService;
import com.lorvevik.playoneplus.model.subscription.ActiveStatus;
import com.lorvevik.playoneplus.utils.ActivationDisplayPolicy;
import com.lorvevik.playoneplus.utils.PreferenceUtils;
import com.lorvevik.playoneplus.utils.RetrofitClient;
import com.lorvevik.playoneplus.utils.TvDisplayCompat;
import com.lorvevik.playoneplus.view.adapter.DeviceIdGenerator;

import java.io.BufferedReader;
import java.io.FileReader;
import java.math.BigInteger;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LiveTvLauncherActivity extends AppCompatActivity {

    private static final String TAG = "LiveTvLauncher";

    /**
     * Milliseconds the splash stays visible after the status check answers (or fails) before the
     * last-channel lookup begins.
     */
    private static final int SPLASH_DISPLAY_LENGTH = 2900;

    /**
     * The poll runs attempts 0 through 12, so there are 13 checks in all, with about 3.6 s of
     * waiting after the first check.
     */
    private static final int PREF_WAIT_MAX_ATTEMPTS = 12; // 12 * 300ms = ~3.6s
    private static final int PREF_WAIT_INTERVAL_MS  = 300;

    private static final int FETCH_CHANNEL_MAX_ATTEMPTS = 2;

    /**
     * 57 symbols; 0, 1, I, O and l are left out. buildStableInstallId encodes the hash digest in
     * this base.
     */
    private static final String ID_ALPHABET = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";

    /**
     * Main-thread handler used for every delayed step and by FirstChannelCallback. It is
     * package-private so the nested callback can post to it, and onDestroy removes all its pending
     * work.
     */
    final Handler ui = new Handler(Looper.getMainLooper());

    private PlayerView splashPlayerView;
    private ImageView splashImage;
    private ExoPlayer splashPlayer;

    @Override
    public void attachBaseContext(Context base) {
        // Wrapping must happen here, before onCreate inflates the layout, for the wrapped context
        // to be used when resources are resolved.
        super.attachBaseContext(TvDisplayCompat.wrap(base));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_live_tv_splash);

        // Restoring the saved API before resetting the client means the next getRetrofitInstance
        // call starts from the restored settings; validateSubscriptionAndProceed repeats the same
        // pair.
        AppConfig.restoreSavedApi(this);
        RetrofitClient.reset();

        splashPlayerView = findViewById(R.id.splashPlayerView);
        splashImage = findViewById(R.id.splashImage);

        ImageView loadingGif = findViewById(R.id.loadingGif);
        Glide.with(this).asGif().load(R.drawable.loading).into(loadingGif);

        TextView versao = findViewById(R.id.loadingVersion);
        TextView ids = findViewById(R.id.loadingId);

        // Both labels are null-checked so a layout without them still loads the splash.
        if (versao != null) {
            versao.setText(getString(R.string.java_versao) + "2.1.1.2026.10");
        }
        if (ids != null) {
            ids.setText(buildStableInstallId(this));
        }

        // Video setup runs before validation so the splash can play while the status request is in
        // flight.
        setupSplashVideoWithExoplayer();

        validateSubscriptionAndProceed();
    }

    @Override
    public void onDestroy() {
        // Dropping every queued callback stops a pending activation launch, last-channel poll or
        // API retry from starting an activity after this one is destroyed.
        ui.removeCallbacksAndMessages(null);
        if (splashPlayer != null) {
            splashPlayer.release();
            splashPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only a player that has already reached READY is resumed here; a player still preparing
        // is started by the listener in setupSplashVideoWithExoplayer.
        if (splashPlayer != null && splashPlayer.getPlaybackState() == Player.STATE_READY) {
            splashPlayer.play();
        }
    }

    @Override
    public void onStop() {
        if (splashPlayer != null) {
            splashPlayer.pause();
        }
        super.onStop();
    }

    // ---------------------------
    // Validação / fluxo
    // ---------------------------

    private void validateSubscriptionAndProceed() {
        AppConfig.restoreSavedApi(this);
        RetrofitClient.reset();

        String baseUrl = AppConfig.getBaseUrl();
        // Each precondition in turn (base URL, login flag, userId in "login_status", device id)
        // sends the user to activation with the same login message when it fails.
        if (isNullOrEmpty(baseUrl)) {
            forceActivationFlow(R.string.toast_login_message);
            return;
        }

        if (!PreferenceUtils.isLoggedIn(getApplicationContext())) {
            forceActivationFlow(R.string.toast_login_message);
            return;
        }

        SharedPreferences prefs = getSharedPreferences("login_status", MODE_PRIVATE);
        String userId = prefs.getString("userId", null);
        if (isNullOrEmpty(userId)) {
            forceActivationFlow(R.string.toast_login_message);
            return;
        }

        String deviceId = generateDeviceIdSafe();
        if (isNullOrEmpty(deviceId)) {
            forceActivationFlow(R.string.toast_login_message);
            return;
        }

        ApiService api;
        // Retrofit rejects a malformed base URL with IllegalArgumentException; both catch branches
        // lead to the same activation flow.
        try {
            api = RetrofitClient.getRetrofitInstance(baseUrl).create(ApiService.class);
        } catch (IllegalArgumentException iae) {
            forceActivationFlow(R.string.toast_login_message);
            return;
        } catch (Exception e) {
            forceActivationFlow(R.string.toast_login_message);
            return;
        }

        Call<ActiveStatus> call = api.getSubscriptionStatusWithDevice(AppConfig.API_KEY, userId, deviceId);

        call.enqueue(new Callback<ActiveStatus>() {
            @Override
            public void onResponse(Call<ActiveStatus> call, Response<ActiveStatus> response) {
                // An HTTP error or an empty body is treated as not activated, not as a network
                // failure.
                if (!response.isSuccessful() || response.body() == null) {
                    forceActivationFlow(R.string.toast_login_message);
                    return;
                }

                ActiveStatus status = response.body();
                // Both conditions must hold: the status text equals "active" ignoring case, and
                // isExpired returns false. A missing or unparseable date counts as expired, so an
                // "ACTIVE" status with no date still fails.
                boolean active = "active".equalsIgnoreCase(status.getStatus());
                boolean notExpired = !isExpired(status.getExpireDate());

                if (active && notExpired) {
                    openLastChannelOrForceActivationAfterDelay();
                } else {
                    // The toast appears only when the server sent an expiry date.
                    // ActivationDisplayPolicy decides whether that date is shown or a generic
                    // inactive message is shown instead.
                    if (!isNullOrEmpty(status.getExpireDate())) {
                        if (ActivationDisplayPolicy.shouldShowExpiry(LiveTvLauncherActivity.this)) {
                            Toast.makeText(LiveTvLauncherActivity.this,
                                    getString(R.string.subscription_expired, status.getExpireDate()),
                                    Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(LiveTvLauncherActivity.this,
                                    "Acesso inativo. Entre em contato com o suporte.",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                    forceActivationFlow(R.string.toast_login_message);
                }
            }

            @Override
            public void onFailure(Call<ActiveStatus> call, Throwable t) {
                // A network failure does not block playback. After the warning toast it follows
                // the same path as an active subscription.
                Toast.makeText(LiveTvLauncherActivity.this, R.string.internet_warning_message, Toast.LENGTH_SHORT).show();
                openLastChannelOrForceActivationAfterDelay();
            }
        });
    }

    /**
     * The activation launch is posted 800 ms later on ui, so the toast appears first and onDestroy
     * can still cancel the switch.
     */
    private void forceActivationFlow(int messageResId) {
        Toast.makeText(this, getString(messageResId), Toast.LENGTH_LONG).show();
        ui.postDelayed(this::launchActivationScreen, 800);
    }

    // ---------------------------
    // Fluxo principal: abrir última ou fallback
    // ---------------------------

    private void openLastChannelOrForceActivationAfterDelay() {
        // Posted on ui so the splash stays up for SPLASH_DISPLAY_LENGTH ms and the start is
        // cancelled if the activity is destroyed first.
        ui.postDelayed(this::waitForLastChannelFirstAttempt, SPLASH_DISPLAY_LENGTH);
    }

    private void waitForLastChannelFirstAttempt() {
        waitForLastChannel(0);
    }

    private void waitForLastChannelNextAttempt(int attempt) {
        waitForLastChannel(attempt + 1);
    }

    /**
     * Each call reads the preferences again, so values written after an earlier attempt are picked
     * up. The first call happens at about 2.9 s, and the last (attempt 12) at about 6.5 s.
     */
    private void waitForLastChannel(int attempt) {
        SharedPreferences prefs = getSharedPreferences("LiveTVPrefs", MODE_PRIVATE);

        List<String> missing = new ArrayList<>();
        boolean ok = hasRequiredLastChannel(prefs, missing);

        if (ok) {
            logOptionalMissing(prefs);
            startPlayerFromPrefs(prefs);
            return;
        }

        // Example: at attempt 11 a retry is scheduled as attempt 12. At attempt 12 the limit is
        // reached, so the API fallback runs instead.
        if (attempt < PREF_WAIT_MAX_ATTEMPTS) {
            ui.postDelayed(() -> waitForLastChannelNextAttempt(attempt), PREF_WAIT_INTERVAL_MS);
        } else {
            dumpLastChannelSnapshot(prefs);
            fetchFirstChannelFromApiOrOpenMain();
        }
    }

    /**
     * The id and url must be non-blank. A stored API name must match the active one ignoring case,
     * while an absent API name is accepted. The missing list collects the name of each failing
     * key, and the channel counts as found only when the list stays empty.
     */
    private boolean hasRequiredLastChannel(SharedPreferences prefs, List<String> missing) {
        String id = prefs.getString("last_channel_id", null);
        String url = prefs.getString("last_channel_url", null);
        String api = prefs.getString("last_channel_api", null);

        if (isNullOrEmpty(id)) missing.add("last_channel_id");
        if (isNullOrEmpty(url)) missing.add("last_channel_url");
        if (!isNullOrEmpty(api) && !api.equalsIgnoreCase(AppConfig.getActiveApi())) {
            missing.add("last_channel_api");
        }

        return missing.isEmpty();
    }

    /**
     * None of these keys is required. startPlayerFromPrefs passes blanks through and supplies
     * defaults only for category and videoType.
     */
    private void logOptionalMissing(SharedPreferences prefs) {
        String[] optional = new String[]{
                "last_channel_name",
                "last_channel_poster",
                "last_channel_thumbnail",
                "last_channel_description",
                "last_channel_epg",
                "last_channel_category",
                "last_channel_videoType"
        };
        for (String k : optional) {
            String v = prefs.getString(k, null);
            if (isNullOrEmpty(v)) {
                // não bloqueia
            }
        }
    }

    private void dumpLastChannelSnapshot(SharedPreferences prefs) {
    }

    // ---------------------------
    // Player: abrir última ou fallback da API
    // ---------------------------

    private void startPlayerFromPrefs(SharedPreferences prefs) {
        String id = prefs.getString("last_channel_id", null);
        String url = prefs.getString("last_channel_url", null);

        String name = prefs.getString("last_channel_name", null);
        String poster = prefs.getString("last_channel_poster", null);
        String thumb = prefs.getString("last_channel_thumbnail", null);
        String desc = prefs.getString("last_channel_description", null);
        String epg = prefs.getString("last_channel_epg", null);
        // The "tv" and "hls" defaults apply only when the key is absent; a stored empty string is
        // passed on as is.
        String category = prefs.getString("last_channel_category", "tv");
        String videoType = prefs.getString("last_channel_videoType", "hls");

        PlaybackModel movie = new PlaybackModel();
        movie.setLiveTvId(id);
        movie.setTitle(name);
        movie.setDescription(desc);
        movie.setCategory(category);
        movie.setVideoType(videoType);
        movie.setVideoUrl(url);
        movie.setCardImageUrl(poster);
        movie.setBgImageUrl(thumb);
        movie.setEpg(epg);
        // A channel restored from preferences is always marked unpaid.
        movie.setIsPaid("0");

        Intent intent = new Intent(this, PlayerActivity.class);
        // PlayerActivity reads the model under this extra key. The flag tells it the launch came
        // from this screen.
        intent.putExtra("com.lorvevik.playoneplus.recommendations.extra.MOVIE", movie);
        intent.putExtra("from_live_tv_launcher", true);
        startActivity(intent);
        // Finishing removes the splash, so Back from the player does not return to it.
        finish();
    }

    private void fetchFirstChannelFromApiOrOpenMain() {
        fetchFirstChannelFromApiOrOpenMain(0);
    }

    /**
     * Package-private and final so FirstChannelCallback can call it again on retry. attempt counts
     * the category requests already made, starting at 0.
     */
    final void fetchFirstChannelFromApiOrOpenMain(int attempt) {
        String baseUrl = AppConfig.getBaseUrl();
        if (isNullOrEmpty(baseUrl)) {
            openMainAndFinish();
            return;
        }

        ApiService api;
        try {
            api = RetrofitClient.getRetrofitInstance(baseUrl).create(ApiService.class);
        } catch (Exception e) {
            openMainAndFinish();
            return;
        }

        api.getLiveTvCategories(AppConfig.getApiKey()).enqueue(new FirstChannelCallback(this, attempt));
    }

    final void startPlayerFromChannel(Channel channel) {
        // A null channel or a blank stream URL cannot be played, so the main screen opens instead.
        if (channel == null || isNullOrEmpty(channel.getStreamUrl())) {
            openMainAndFinish();
            return;
        }

        PlaybackModel movie = new PlaybackModel();
        movie.setLiveTvId(channel.getLiveTvId());
        movie.setTitle(channel.getTvName());
        movie.setDescription(channel.getDescription());
        movie.setCategory("tv");
        // A blank video type falls back to "hls", the same default used for the stored last
        // channel.
        movie.setVideoType(isNullOrEmpty(channel.getVideoType()) ? "hls" : channel.getVideoType());
        movie.setVideoUrl(channel.getStreamUrl());
        movie.setCardImageUrl(channel.getPosterUrl());
        movie.setBgImageUrl(channel.getThumbnailUrl());
        movie.setEpg(channel.getEpg());
        movie.setIsPaid(channel.getIsPaid());

        Intent intent = new Intent(this, PlayerActivity.class);
        intent.putExtra("com.lorvevik.playoneplus.recommendations.extra.MOVIE", movie);
        intent.putExtra("from_live_tv_launcher", true);
        startActivity(intent);
        finish();
    }

    final void openMainAndFinish() {
        // MainActivity is looked up by class name. If the class cannot load, the package's
        // launcher intent is used instead.
        Intent main = tryExplicitActivity(
                "com.lorvevik.playoneplus.view.MainActivity"
        );
        if (main == null) {
            main = getPackageManager().getLaunchIntentForPackage(getPackageName());
        }
        if (main != null) {
            // NEW_TASK combined with CLEAR_TASK makes the started activity the root of a fresh
            // task, so this splash is not left underneath it.
            main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(main);
            // The fade transition must be set right after startActivity to apply to this switch.
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        finish();
    }

    private void launchActivationScreen() {
        Intent act = tryExplicitActivity(
                "com.lorvevik.playoneplus.view.MainActivity"
        );
        if (act == null) {
            act = getPackageManager().getLaunchIntentForPackage(getPackageName());
        }
        if (act != null) {
            // This extra is what separates this launch from openMainAndFinish; otherwise both
            // methods open the same activity with the same flags.
            act.putExtra("open_activation", true);
            act.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(act);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        finish();
    }

    // ---------------------------
    // Helpers: expiração / null
    // ---------------------------

    private boolean isExpired(String expireDateStr) {
        // A missing date is treated as expired, and so is a date that fails to parse.
        if (expireDateStr == null || expireDateStr.isEmpty()) return true;
        try {
            // The expected format is day-month-year with 24-hour time. A date equal to or after
            // the current moment is still valid.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
            Date expireDate = sdf.parse(expireDateStr);
            return expireDate == null || expireDate.before(new Date());
        } catch (ParseException e) {
            return true;
        }
    }

    private static boolean isNullOrEmpty(String s) {
        // A string holding only whitespace counts as empty.
        return s == null || s.trim().isEmpty();
    }



    // ---------------------------
    // Splash vídeo
    // ---------------------------

    private void setupSplashVideoWithExoplayer() {
        try {
            // If either view is missing, no player is created; splashPlayer stays null, and the
            // lifecycle methods check for that.
            if (splashPlayerView == null || splashImage == null) return;

            splashPlayer = new ExoPlayer.Builder(this).build();
            splashPlayerView.setPlayer(splashPlayer);

            // The splash video address is stored Base64-encoded and decoded here into a URI.
            String decoded = decodeBase64("aHR0cHM6Ly9sZWdhY3kuYm94MjUudG9wOjk0NDMvaW1hZ2Vucy92aWRlb3Mvc3BsYXNoX3ZpZGVvX3BwdHYubXA0");
            MediaItem mediaItem = MediaItem.fromUri(Uri.parse(decoded));
            splashPlayer.setMediaItem(mediaItem);
            // REPEAT_MODE_ALL loops the clip for as long as the splash is shown.
            splashPlayer.setRepeatMode(Player.REPEAT_MODE_ALL);

            splashPlayer.addListener(new Player.Listener() {
                @Override
                public void onPlaybackStateChanged(int state) {
                    // The still image covers the view until the first frame is ready. It is shown
                    // again on any playback error.
                    if (state == Player.STATE_READY) {
                        splashImage.setVisibility(View.GONE);
                        splashPlayer.play();
                    }
                }
                @Override
                public void onPlayerError(PlaybackException error) {
                    splashImage.setVisibility(View.VISIBLE);
                }
            });

            splashPlayer.prepare();

        } catch (Exception e) {
            // Any setup failure leaves the still image visible, so the splash never goes blank.
            if (splashImage != null) splashImage.setVisibility(View.VISIBLE);
        }
    }

    private String decodeBase64(String encoded) {
        // Base64.DEFAULT tolerates line breaks in the input, and the decoded bytes are read as
        // UTF-8.
        byte[] data = Base64.decode(encoded, Base64.DEFAULT);
        return new String(data, StandardCharsets.UTF_8);
    }

    // ---------------------------
    // Device ID
    // ---------------------------

    private String generateDeviceIdSafe() {
        // A MAC address is preferred as the seed. Without one, ANDROID_ID plus the package name is
        // used, with "unknown" replacing a null ANDROID_ID.
        String input = getEthMacAddress();
        if (isNullOrEmpty(input)) {
            String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            if (androidId == null) androidId = "unknown";
            input = androidId + "com.lorvevik.playoneplus";
        }
        try {
            // A null result or any exception yields "". The caller treats "" as failure and sends
            // the user to activation.
            String native_value = new DeviceIdGenerator().generateDeviceIdNative(input);
            return native_value != null ? native_value : "";
        } catch (Exception e) {
            return "";
        }
    }

    @Deprecated
    private String generateDeviceId(String input) {
        try {
            DeviceIdGenerator generator = new DeviceIdGenerator();
            String native_value = generator.generateDeviceIdNative(input);
            return native_value != null ? native_value : "";
        } catch (Exception e) {
            return "";
        }
    }

    private String getEthMacAddress() {
        // eth0 is tried before wlan0. For each interface, the sysfs file is read first and
        // NetworkInterface is the fallback.
        for (String iface : new String[]{"eth0", "wlan0"}) {
            try (BufferedReader br = new BufferedReader(new FileReader("/sys/class/net/" + iface + "/address"))) {
                String mac = br.readLine();
                if (mac != null && !mac.isEmpty()) {
                    // Colons are removed and letters upper-cased, so both sources produce the same
                    // hex form as the %02X path below.
                    return mac.replace(":", "").toUpperCase(Locale.ROOT);
                }
            } catch (Exception ignored) {}

            try {
                Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
                while (interfaces.hasMoreElements()) {
                    NetworkInterface networkInterface = interfaces.nextElement();
                    if (!networkInterface.getName().equalsIgnoreCase(iface)) continue;
                    byte[] hardwareAddress = networkInterface.getHardwareAddress();
                    if (hardwareAddress == null) continue;
                    StringBuilder sb = new StringBuilder();
                    for (byte b : hardwareAddress) sb.append(String.format("%02X", b));
                    // An empty hardware address gives an empty builder and is skipped, so the loop
                    // goes on to the next interface.
                    if (sb.length() > 0) return sb.toString();
                }
            } catch (Exception ignored) {}
        }
        // Returns null when neither interface yields an address, which the caller replaces with
        // the ANDROID_ID seed.
        return null;
    }

    /**
     * Builds the short ID shown on the splash: SHA-256 of ANDROID_ID plus the package name,
     * encoded in the 57-symbol alphabet and split into 6 characters, a dot and 7 more. A 32-byte
     * digest encodes to about 44 symbols, so both parts are normally full. Any exception returns
     * "ID.unavailable".
     */
    private static String buildStableInstallId(Context context) {
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (androidId == null) {
                androidId = "unknown";
            }
            String packageName = "com.lorvevik.playoneplus";
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest((androidId + packageName).getBytes(StandardCharsets.UTF_8));
            String compact = toBaseN(hash, ID_ALPHABET);
            int a = Math.min(6, compact.length());
            // Example: with 44 symbols, a=6 and b=7, giving "XXXXXX.YYYYYYY". With only 4 symbols,
            // a=4 and b=0, so no dot is added.
            int b = Math.min(7, Math.max(0, compact.length() - a));
            String part1 = compact.substring(0, a);
            String part2 = b > 0 ? compact.substring(a, a + b) : "";
            return part1 + (b > 0 ? "." + part2 : "");
        } catch (Exception ignored) {
            return "ID.unavailable";
        }
    }

    private static String toBaseN(byte[] value, String alphabet) {
        // Signum 1 reads the bytes as unsigned. Without it, a leading byte of 0x80 or higher would
        // make the number negative, and the loop would produce nothing.
        BigInteger number = new BigInteger(1, value);
        BigInteger base = BigInteger.valueOf(alphabet.length());
        if (number.equals(BigInteger.ZERO)) {
            return String.valueOf(alphabet.charAt(0));
        }
        StringBuilder out = new StringBuilder();
        // Digits come out least significant first and are reversed at the end. Example: 58 = 1*57
        // + 1 gives remainders 1 and 1, which map to "BB".
        while (number.compareTo(BigInteger.ZERO) > 0) {
            BigInteger[] divmod = number.divideAndRemainder(base);
            out.append(alphabet.charAt(divmod[1].intValue()));
            number = divmod[0];
        }
        return out.reverse().toString();
    }

    /**
     * The first class name that loads wins. The method returns null if none of them load.
     */
    private Intent tryExplicitActivity(String... classNames) {
        for (String className : classNames) {
            try {
                return new Intent(this, Class.forName(className));
            } catch (ClassNotFoundException ignored) {
            }
        }
        return null;
    }

    /**
     * Static entry points that run the private steps at once, without the splash delay.
     */
    public static void invokeOpenLastChannelOrForceActivation(LiveTvLauncherActivity owner) {
        owner.waitForLastChannelFirstAttempt();
    }

    public static void invokeWaitForLastChannel(LiveTvLauncherActivity owner, int attempt) {
        owner.waitForLastChannelNextAttempt(attempt);
    }

    public static void invokeForceActivation(LiveTvLauncherActivity owner) {
        owner.launchActivationScreen();
    }

    /**
     * Handles the category list for the API fallback: it picks the first eligible channel, or
     * retries once, or gives up and opens the main screen.
     */
    static class FirstChannelCallback
    implements Callback<List<LiveTv>> {
        final LiveTvLauncherActivity outer;
        final int attempt;

        public FirstChannelCallback(LiveTvLauncherActivity outer, int n) {
            this.outer = outer;
            this.attempt = n;
        }

        @Override
        public void onResponse(Call<List<LiveTv>> call, Response<List<LiveTv>> response) {
            // A response that arrives after the activity began finishing is ignored, so no second
            // activity is started.
            if (this.outer.isFinishing() || this.outer.isDestroyed()) return;
            // An HTTP error, a null body and an empty list are all handled the same way, as a
            // reason to retry.
            if (!response.isSuccessful() || response.body() == null || response.body().isEmpty()) {
                this.retryOrGoToMain(this.attempt);
                return;
            }
            List<LiveTv> data = response.body();
            ArrayList<Channel> channels = new ArrayList<Channel>();
            for (LiveTv category : data) {
                if (category.getChannels() == null) continue;
                for (Channel c : category.getChannels()) {
                    // Channels whose getPorn value is exactly "1" are skipped; any other value,
                    // including null, is kept.
                    if ("1".equals(c.getPorn())) continue;
                    channels.add(c);
                }
            }
            if (channels.isEmpty()) {
                this.retryOrGoToMain(this.attempt);
                return;
            }
            // Sorts by ascending channel number; ties keep API order because Collections.sort is
            // stable. Example: numbers 5, 2 and 9 lead to channel 2 being played.
            Collections.sort(channels, (left, right) -> Integer.compare(left.getNumber(), right.getNumber()));
            Channel first = channels.get(0);
            // Posted on ui so playback starts on the main thread and is dropped if onDestroy
            // clears the handler first.
            this.outer.ui.post(() -> this.outer.startPlayerFromChannel(first));
        }

        @Override
        public void onFailure(Call<List<LiveTv>> call, Throwable t) {
            if (this.outer.isFinishing() || this.outer.isDestroyed()) return;
            this.retryOrGoToMain(this.attempt);
        }

        private void retryOrGoToMain(int n) {
            // Attempt 0 schedules attempt 1 after 1.5 s. Attempt 1 fails this test and opens the
            // main screen, so at most two requests are made.
            if (n + 1 < 2) {
                this.outer.ui.postDelayed(() -> this.outer.fetchFirstChannelFromApiOrOpenMain(n + 1), 1500L);
            } else {
                this.outer.openMainAndFinish();
            }
        }

    }
}
