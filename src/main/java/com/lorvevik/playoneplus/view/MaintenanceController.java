/*
 * Runs a hidden maintenance mode for a TV player: a key sequence opens a dialog menu, and the menu
 * can start an auto-zap loop, change its interval, show channel or network details, or restart the
 * current channel. Player state is read and channel switching is done only through the Callback,
 * so this class holds only its own timers, the overlay view and a cache of public-network lookup
 * results. The auto-zap loop and a bottom-left text overlay are driven by separate main-thread
 * handlers; while zapping runs, the overlay refreshes every 1.5 s. Public IP data is fetched on a
 * background thread, written under the instance lock and read under it by every display method.
 * The owner must pass key events to handleKeyEvent and call release when done.
 */
package com.lorvevik.playoneplus.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvevik.playoneplus.R;
import com.lorvevik.playoneplus.model.Channel;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.json.JSONObject;

public class MaintenanceController {
    /**
     * Host-side hooks; every call from this class happens on the main thread, from dialogs, key
     * handling or main-looper handlers, except none are made from the lookup thread.
     */
    public interface Callback {
        boolean isTvMode();
        int getChannelCount();
        int getCurrentChannelPosition();
        Channel getCurrentChannel();
        void switchToChannel(int index);
        void restartCurrentChannel();
        String getPlaybackInfo();
        String getLastVideoUrl();
        boolean isUsingVlc();
        String getNetworkExtraInfo();
    }

    private final Context context;
    private final Callback callback;

    /**
     * All four handlers use the main looper, but they are kept apart so that
     * removeCallbacksAndMessages(null) on one, as done for the key timeout or overlay refresh,
     * never cancels the auto-zap or UI posts queued on another.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Handler autoZapHandler = new Handler(Looper.getMainLooper());
    private final Handler secretHandler = new Handler(Looper.getMainLooper());
    private final Handler overlayHandler = new Handler(Looper.getMainLooper());

    // Key sequence that opens the maintenance menu: volume up, then 0 three times.
    private static final int[] SECRET_CODE = {
            KeyEvent.KEYCODE_VOLUME_UP,
            KeyEvent.KEYCODE_0,
            KeyEvent.KEYCODE_0,
            KeyEvent.KEYCODE_0
    };

    /**
     * Position in SECRET_CODE of the next expected key; it stays between 0 and SECRET_CODE.length
     * - 1 between calls because reaching the length resets it to 0 at once.
     */
    private int secretIndex = 0;

    private boolean autoZapRunning = false;
    /**
     * The default of 12000 ms equals the second choice in the interval menu, so the menu label
     * shows 12 segundos until changed.
     */
    private int autoZapIntervalMs = 12000;

    private TextView maintenanceOverlay;

    /**
     * Placeholders shown until the first lookup finishes; storeLookup replaces all seven together
     * and display code reads them under the same lock.
     */
    private String cachedPublicIp = "carregando...";
    private String cachedCity = "-";
    private String cachedRegion = "-";
    private String cachedCountry = "-";
    private String cachedIsp = "-";
    private String cachedOrg = "-";
    private String cachedAsn = "-";

    private long autoZapStartedAt = 0;
    private int autoZapCount = 0;
    /**
     * Time of the last lookup start, used by overlayRunnable to refetch after five minutes.
     */
    private long lastNetworkLoadAt = 0;

    public MaintenanceController(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * One zap per run: it moves to the next channel, wrapping from the last to position 0 (with 5
     * channels, position 4 gives 5, which wraps to 0), then reschedules itself. Leaving TV mode or
     * having no channels returns without rescheduling, which ends the loop even though
     * autoZapRunning stays true.
     */
    private final Runnable autoZapRunnable = new Runnable() {
        @Override
        public void run() {
            if (!autoZapRunning) {
                return;
            }
            if (callback == null || !callback.isTvMode()) {
                return;
            }

            int total = callback.getChannelCount();
            if (total <= 0) {
                return;
            }

            // A current position of -1 yields 0, so zapping then starts at the first channel.
            int nextPos = callback.getCurrentChannelPosition() + 1;
            if (nextPos >= total) {
                nextPos = 0;
            }

            autoZapCount++;

            callback.switchToChannel(nextPos);
            updateMaintenanceOverlay();

            // Rescheduling after the switch means each interval counts from the previous zap, and
            // a changed interval takes effect on the next post.
            autoZapHandler.postDelayed(this, autoZapIntervalMs);
        }
    };

    /**
     * Keeps refreshing only while zapping is on and the overlay exists; once either is gone the
     * chain stops because nothing reposts it.
     */
    private final Runnable overlayRunnable = new Runnable() {
        @Override
        public void run() {
            updateMaintenanceOverlay();

            if (autoZapRunning && maintenanceOverlay != null) {
                // 5 * 60 * 1000 = 300000 ms, so while the overlay stays up the network lookup
                // repeats at most about every five minutes, checked each 1.5 s tick.
                if ((System.currentTimeMillis() - lastNetworkLoadAt) > (5 * 60 * 1000L)) {
                    loadPublicIpForOverlay(true);
                }

                overlayHandler.postDelayed(this, 1500);
            }
        }
    };

    /**
     * Drops milliseconds and shows hours only when nonzero: 3725000 ms is 3725 s, giving 01:02:05,
     * while 125000 ms gives 02:05.
     */
    private String formatDuration(long ms) {
        try {
            long totalSeconds = ms / 1000L;
            long hours = totalSeconds / 3600L;
            long minutes = (totalSeconds % 3600L) / 60L;
            long seconds = totalSeconds % 60L;

            if (hours > 0) {
                return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
            }

            return String.format(Locale.US, "%02d:%02d", minutes, seconds);
        } catch (Throwable t) {
            return "-";
        }
    }

    private String getLocalIpAddress() {
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null || wifiManager.getConnectionInfo() == null) {
                return "Indisponível";
            }

            int ip = wifiManager.getConnectionInfo().getIpAddress();
            if (ip == 0) {
                return "Indisponível";
            }

            return String.format(
                    Locale.US,
                    "%d.%d.%d.%d",
                    (ip & 0xff),
                    (ip >> 8 & 0xff),
                    (ip >> 16 & 0xff),
                    (ip >> 24 & 0xff)
            );
        } catch (Throwable ignored) {
            return "Indisponível";
        }
    }

    /**
     * Cancels the overlay refresh chain before detaching the view, and clears the field so the
     * next showMaintenanceOverlay builds a fresh view.
     */
    private void hideMaintenanceOverlay() {
        overlayHandler.removeCallbacksAndMessages(null);

        if (maintenanceOverlay != null) {
            ViewGroup parent = (ViewGroup) maintenanceOverlay.getParent();
            if (parent != null) {
                parent.removeView(maintenanceOverlay);
            }
            maintenanceOverlay = null;
        }
    }

    /**
     * Blocking HTTP call to the public ip-api.com JSON endpoint, so it must run off the main
     * thread; loadPublicIpForOverlay provides that thread. Any outcome, success, a non-success
     * status or an exception, ends with a storeLookup call, so the cache never keeps a
     * half-written result.
     */
    private void requestPublicIp(final boolean silent) {
        HttpURLConnection connection = null;

        try {
            URL url = new URL("http://ip-api.com/json/?fields=status,message,query,country,regionName,city,isp,org,as");
            connection = (HttpURLConnection) url.openConnection();
            // Both timeouts are 6 s, so a dead network ends in the catch branch within roughly
            // twelve seconds at worst.
            connection.setConnectTimeout(6000);
            connection.setReadTimeout(6000);
            connection.setUseCaches(false);
            connection.setRequestProperty("Connection", "close");
            connection.setRequestProperty("User-Agent", "PlayOne-Maintenance/2.1.1.2026.10");

            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder response = new StringBuilder();
            String line;

            while ((line = reader.readLine()) != null) {
                response.append(line);
            }

            reader.close();

            JSONObject json = new JSONObject(response.toString());
            // optString gives an empty string when status is absent, which falls to the
            // unavailable branch.
            String status = json.optString("status");

            if ("success".equalsIgnoreCase(status)) {
                storeLookup(json.optString("query", "-"), json.optString("country", "-"),
                        json.optString("regionName", "-"), json.optString("city", "-"),
                        json.optString("isp", "-"), json.optString("org", "-"), json.optString("as", "-"));
            } else {
                storeLookup("indisponível", "-", "-", "-", "indisponível", "-", "-");
            }

        } catch (Throwable t) {
            storeLookup("erro", "-", "-", "-", "erro ao consultar", "-", "-");
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        // The overlay view may only be touched on the main thread, so the refresh is posted there;
        // when the overlay is gone updateMaintenanceOverlay simply returns.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                updateMaintenanceOverlay();

                if (!silent && maintenanceOverlay != null) {
                    maintenanceOverlay.bringToFront();
                }
            }
        });
    }

    /**
     * Choice indices match the four items in showIntervalMenu; any other index leaves the interval
     * unchanged, yet the toast still reports the current value.
     */
    private void applyIntervalChoice(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                autoZapIntervalMs = 8000;
                break;
            case 1:
                autoZapIntervalMs = 12000;
                break;
            case 2:
                autoZapIntervalMs = 20000;
                break;
            case 3:
                autoZapIntervalMs = 30000;
                break;
        }

        Toast.makeText(context, "Intervalo alterado para " + (autoZapIntervalMs / 1000) + " segundos", Toast.LENGTH_SHORT).show();

        // Reposting restarts the countdown from now, so after choosing 8 s the next zap comes 8 s
        // after the choice, not after the last zap.
        if (autoZapRunning) {
            autoZapHandler.removeCallbacks(autoZapRunnable);
            autoZapHandler.postDelayed(autoZapRunnable, autoZapIntervalMs);
        }
    }

    /**
     * Indices follow the item order in showMaintenanceMenu; index 5, the close item, and anything
     * unexpected reach the default branch.
     */
    private void runMaintenanceAction(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                toggleAutoZap();
                break;
            case 1:
                showIntervalMenu();
                break;
            case 2:
                showCurrentChannelInfo();
                break;
            case 3:
                showNetworkInfo();
                break;
            case 4:
                if (callback != null) {
                    callback.restartCurrentChannel();
                }
                break;
            default:
                dialog.dismiss();
                break;
        }
    }

    /**
     * Synchronized so the lookup thread writes all seven fields as one step relative to the
     * readers that lock on this.
     */
    private synchronized void storeLookup(String ip, String country, String region, String city,
                                          String isp, String org, String asn) {
        cachedPublicIp = ip;
        cachedCountry = country;
        cachedRegion = region;
        cachedCity = city;
        cachedIsp = isp;
        cachedOrg = org;
        cachedAsn = asn;
    }

    /**
     * Stamps the start time before the thread runs, so overlay ticks during a slow request do not
     * start a second lookup.
     */
    private void loadPublicIpForOverlay(final boolean silent) {
        lastNetworkLoadAt = System.currentTimeMillis();

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                requestPublicIp(silent);
            }
        });

        t.start();
    }

    /**
     * Maps null or empty text to a dash so every display line has a value.
     */
    private String safe(String value) {
        if (TextUtils.isEmpty(value)) {
            return "-";
        }
        return value;
    }

    private String shortUrl(String url) {
        try {
            if (TextUtils.isEmpty(url)) {
                return "-";
            }
            // Long URLs are cut to their first 110 characters plus three dots, so the overlay line
            // never exceeds 113 characters.
            if (url.length() > 110) {
                return url.substring(0, 110) + "...";
            }
            return url;
        } catch (Throwable t) {
            return "-";
        }
    }

    private void showCurrentChannelInfo() {
        if (callback == null) {
            return;
        }

        Channel channel = callback.getCurrentChannel();
        if (channel == null) {
            Toast.makeText(context, "Nenhum canal atual encontrado", Toast.LENGTH_SHORT).show();
            return;
        }

        String url = channel.getStreamUrl();
        if (!TextUtils.isEmpty(url) && url.contains("?")) {
            url = url.substring(0, url.indexOf("?"));
        }

        String videoUrl = callback.getLastVideoUrl();
        if (!TextUtils.isEmpty(videoUrl) && videoUrl.contains("?")) {
            videoUrl = videoUrl.substring(0, videoUrl.indexOf("?"));
        }

        StringBuilder sb = new StringBuilder();
        sb.append("Canal: ").append(safe(channel.getTvName())).append("\n");
        sb.append("ID: ").append(safe(channel.getLiveTvId())).append("\n");
        sb.append("Número: ").append(channel.getNumber()).append("\n");
        sb.append("Posição: ").append(callback.getCurrentChannelPosition() + 1).append("/").append(callback.getChannelCount()).append("\n");
        sb.append("StreamFrom: ").append(safe(channel.getStreamFrom())).append("\n");
        sb.append("Player: ").append(callback.isUsingVlc() ? "VLC" : "ExoPlayer").append("\n");
        sb.append("Status: ").append(safe(callback.getPlaybackInfo())).append("\n");
        sb.append("Auto Zap: ").append(autoZapRunning ? "Ligado" : "Desligado").append("\n");
        sb.append("Versão App: 2.1.1.2026.10").append("\n\n");

        sb.append("IP Local: ").append(getLocalIpAddress()).append("\n");
        // The cache is read under the instance lock so a lookup finishing meanwhile cannot mix old
        // and new fields in one dialog.
        synchronized (this) {
            sb.append("IP Público: ").append(safe(cachedPublicIp)).append("\n");
            sb.append("Cidade: ").append(safe(cachedCity)).append(" / ").append(safe(cachedRegion)).append(" / ").append(safe(cachedCountry)).append("\n");
            sb.append("ISP: ").append(safe(cachedIsp)).append("\n");
            sb.append("Org: ").append(safe(cachedOrg)).append("\n");
            sb.append("ASN: ").append(safe(cachedAsn)).append("\n\n");
        }
        sb.append("URL Canal:\n").append(safe(url)).append("\n\n");
        sb.append("URL Tocando:\n").append(safe(videoUrl));

        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.technical_information))
                .setMessage(sb.toString())
                .setPositiveButton("OK", null)
                .show();
    }

    private void showIntervalMenu() {
        String[] items = {
                "8 segundos",
                "12 segundos",
                "20 segundos",
                "30 segundos"
        };

        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.auto_zap_interval))
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        applyIntervalChoice(dialog, which);
                    }
                })
                .show();
    }

    /**
     * The first and second labels are built from the current state, so the menu has to be rebuilt
     * each time it opens to show the right start or stop text and interval.
     */
    private void showMaintenanceMenu() {
        String[] items = {
                autoZapRunning ? "Parar zap automático" : "Iniciar zap automático",
                "Intervalo do zap: " + (autoZapIntervalMs / 1000) + " segundos",
                "Informações do canal atual",
                "IP público / IP local",
                "Reiniciar canal atual",
                "Fechar"
        };

        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.maintenance_menu))
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        runMaintenanceAction(dialog, which);
                    }
                })
                .show();
    }

    /**
     * Needs an Activity to reach its content frame; with any other Context nothing is shown, and
     * updates then skip because the overlay stays null.
     */
    private void showMaintenanceOverlay() {
        if (!(context instanceof Activity)) {
            return;
        }

        // Reusing an existing overlay avoids stacking a second view; startOverlayUpdates clears
        // any pending tick first, so only one refresh chain runs.
        if (maintenanceOverlay != null) {
            maintenanceOverlay.setVisibility(View.VISIBLE);
            maintenanceOverlay.bringToFront();
            startOverlayUpdates();
            return;
        }

        FrameLayout root = ((Activity) context).findViewById(android.R.id.content);
        if (root == null) {
            return;
        }

        maintenanceOverlay = new TextView(context);
        maintenanceOverlay.setTextColor(Color.WHITE);
        maintenanceOverlay.setTextSize(12);
        maintenanceOverlay.setTypeface(android.graphics.Typeface.MONOSPACE, android.graphics.Typeface.BOLD);
        maintenanceOverlay.setPadding(18, 12, 18, 12);
        // Alpha 205 of 255 gives a mostly opaque black backing; padding and margins here are raw
        // pixel values.
        maintenanceOverlay.setBackgroundColor(Color.argb(205, 0, 0, 0));
        maintenanceOverlay.setGravity(Gravity.LEFT);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );

        params.gravity = Gravity.LEFT | Gravity.BOTTOM;
        params.leftMargin = 18;
        params.bottomMargin = 35;

        root.addView(maintenanceOverlay, params);

        // A non-silent load: when it finishes, the overlay is also raised above other views.
        loadPublicIpForOverlay(false);
        startOverlayUpdates();
    }

    /**
     * The lookup started here runs on its own thread, so this dialog shows the cache as it stands
     * now, for example the loading placeholder on first use; later results reach only the overlay.
     */
    private void showNetworkInfo() {
        loadPublicIpForOverlay(false);

        StringBuilder sb = new StringBuilder();
        sb.append("IP local: ").append(getLocalIpAddress()).append("\n");
        synchronized (this) {
            sb.append("IP público: ").append(safe(cachedPublicIp)).append("\n");
            sb.append("Cidade: ").append(safe(cachedCity)).append(" / ").append(safe(cachedRegion)).append(" / ").append(safe(cachedCountry)).append("\n");
            sb.append("ISP: ").append(safe(cachedIsp)).append("\n");
            sb.append("Org: ").append(safe(cachedOrg)).append("\n");
            sb.append("ASN: ").append(safe(cachedAsn));
        }

        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.network_title))
                .setMessage(sb.toString())
                .setPositiveButton("OK", null)
                .show();
    }

    /**
     * Removes every pending tick before posting one, so calling this repeatedly never doubles the
     * refresh rate.
     */
    private void startOverlayUpdates() {
        overlayHandler.removeCallbacksAndMessages(null);
        overlayHandler.post(overlayRunnable);
    }

    /**
     * Starting resets the zap counter and start time used by the overlay, and schedules the first
     * zap after 1 s rather than one full interval; stopping cancels the pending zap and removes
     * the overlay.
     */
    private void toggleAutoZap() {
        autoZapRunning = !autoZapRunning;

        if (autoZapRunning) {
            autoZapStartedAt = System.currentTimeMillis();
            autoZapCount = 0;

            Toast.makeText(context, "Zap automático iniciado", Toast.LENGTH_SHORT).show();
            showMaintenanceOverlay();
            autoZapHandler.removeCallbacks(autoZapRunnable);
            autoZapHandler.postDelayed(autoZapRunnable, 1000);
        } else {
            autoZapHandler.removeCallbacks(autoZapRunnable);
            hideMaintenanceOverlay();
            Toast.makeText(context, "Zap automático parado", Toast.LENGTH_SHORT).show();
        }
    }

    private void updateMaintenanceOverlay() {
        if (maintenanceOverlay == null) {
            return;
        }

        if (callback == null) {
            return;
        }

        // Channel fields fall back to a dash when there is no current channel; reading the number
        // is guarded so an exception from it leaves the dash in place.
        Channel channel = callback.getCurrentChannel();

        String channelName = channel != null ? safe(channel.getTvName()) : "-";
        String channelId = channel != null ? safe(channel.getLiveTvId()) : "-";
        String channelNumber = "-";
        if (channel != null) {
            try {
                channelNumber = String.valueOf(channel.getNumber());
            } catch (Throwable ignored) {
            }
        }
        String streamFrom = channel != null ? safe(channel.getStreamFrom()) : "-";

        String videoUrl = callback.getLastVideoUrl();
        if (!TextUtils.isEmpty(videoUrl) && videoUrl.contains("?")) {
            videoUrl = videoUrl.substring(0, videoUrl.indexOf("?"));
        }

        String extraNetworkInfo = "";
        try {
            extraNetworkInfo = callback.getNetworkExtraInfo();
        } catch (Throwable ignored) {
        }

        // Elapsed time since zapping began, formatted by formatDuration for the header line.
        long duration = System.currentTimeMillis() - autoZapStartedAt;

        StringBuilder sb = new StringBuilder();
        sb.append("╔════════ PLAYONE MANUTENÇÃO ════════╗\n");
        sb.append(" AUTO ZAP: ATIVO  |  ZAPS: ").append(autoZapCount).append("  |  TEMPO: ").append(formatDuration(duration)).append("\n");
        sb.append(" CANAL: ").append(channelName).append("\n");
        sb.append(" ID: ").append(channelId).append("  |  Nº: ").append(channelNumber).append("  |  POS: ").append(callback.getCurrentChannelPosition() + 1).append("/").append(callback.getChannelCount()).append("\n");
        sb.append(" ORIGEM: ").append(streamFrom).append("  |  PLAYER: ").append(callback.isUsingVlc() ? "VLC" : "ExoPlayer").append("\n");
        sb.append(" PLAYBACK: ").append(safe(callback.getPlaybackInfo())).append("\n");
        synchronized (this) {
            // The local IP is read inside the locked block along with the cached public fields.
            sb.append(" IP LOCAL: ").append(getLocalIpAddress()).append("  |  IP PÚBLICO: ").append(safe(cachedPublicIp)).append("\n");
            sb.append(" CIDADE: ").append(safe(cachedCity)).append(" / ").append(safe(cachedRegion)).append(" / ").append(safe(cachedCountry)).append("\n");
            sb.append(" ISP: ").append(safe(cachedIsp)).append("\n");
            sb.append(" ORG: ").append(safe(cachedOrg)).append("\n");
            sb.append(" ASN: ").append(safe(cachedAsn)).append("\n");
        }
        // The extra line appears only when the callback returned nonempty text and did not throw.
        if (!TextUtils.isEmpty(extraNetworkInfo)) {
            sb.append(" EXTRA: ").append(extraNetworkInfo).append("\n");
        }
        sb.append(" URL: ").append(safe(shortUrl(videoUrl))).append("\n");
        sb.append("╚════════════════════════════════════╝");

        maintenanceOverlay.setText(sb.toString());
        // Raised on every refresh so views added to the content frame later do not cover the
        // overlay.
        maintenanceOverlay.bringToFront();
    }

    /**
     * Watches first presses only (ACTION_DOWN with no repeat) in TV mode and returns true solely
     * for the key that completes the sequence, which consumes it and opens the menu. Each matched
     * key restarts a 3 s timer that sends the sequence back to the start, so the four keys must
     * come with under 3 s between each.
     */
    public boolean handleKeyEvent(KeyEvent event) {
        if (event == null) {
            return false;
        }

        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }

        if (event.getRepeatCount() > 0) {
            return false;
        }

        if (callback == null || !callback.isTvMode()) {
            return false;
        }

        int keyCode = event.getKeyCode();

        if (keyCode == SECRET_CODE[secretIndex]) {
            secretIndex++;

            secretHandler.removeCallbacksAndMessages(null);
            secretHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    secretIndex = 0;
                }
            }, 3000);

            if (secretIndex >= SECRET_CODE.length) {
                secretIndex = 0;
                secretHandler.removeCallbacksAndMessages(null);

                Toast.makeText(context, "Abrindo modo de manutenção...", Toast.LENGTH_SHORT).show();
                showMaintenanceMenu();
                return true;
            }

            // Matched keys short of the last are passed on, so volume-up still raises the volume.
            return false;
        } else {
            // A volume-up that breaks the sequence counts as a fresh first key: volume up, 0,
            // volume up leaves secretIndex at 1, so 0, 0, 0 still completes it.
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                secretIndex = 1;

                secretHandler.removeCallbacksAndMessages(null);
                secretHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        secretIndex = 0;
                    }
                }, 3000);

                return false;
            }

            // Any other wrong key starts over; the pending 3 s reset may still fire later, which
            // only sets the index to 0 again.
            secretIndex = 0;
            return false;
        }
    }

    /**
     * Stops the zap loop and clears pending key, zap and main-thread posts; hideMaintenanceOverlay
     * clears the overlay handler, and a lookup still in flight then finds no overlay when its
     * posted refresh runs.
     */
    public void release() {
        autoZapRunning = false;
        autoZapHandler.removeCallbacksAndMessages(null);
        secretHandler.removeCallbacksAndMessages(null);
        mainHandler.removeCallbacksAndMessages(null);
        hideMaintenanceOverlay();
    }
}
