/*
 * Renders live TV channel cards for a Leanback row, one ViewHolder per card. Each bind fills the
 * channel number, title and a Glide-loaded logo, then shows the programme on now with a progress
 * bar. EPG downloads go into a static queue that a main-thread handler drains in timed batches
 * onto a small thread pool, and results land in a shared cache keyed by EPG URL. When a card keeps
 * focus for five seconds, a play URL is requested through Retrofit and previewed in a per-holder
 * ExoPlayer. A per-holder sequence number and bound content id let late callbacks see that the
 * card has moved on. onCreateViewHolder must run before any bind, because it sets the static
 * context, the card size and the HTTP factory.
 */
package com.lorvevik.playoneplus.view.presenter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.leanback.widget.Presenter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.lorvevik.playoneplus.AppConfig;
import com.lorvevik.playoneplus.R;
import com.lorvevik.playoneplus.model.PlayUrlResponse;
import com.lorvevik.playoneplus.model.VideoContent;
import com.lorvevik.playoneplus.model.api.ApiService;
import com.lorvevik.playoneplus.utils.RetrofitClient;
import com.lorvevik.playoneplus.view.adapter.DeviceIdGenerator;

import java.io.IOException;
import java.io.StringReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class TvPresenter extends Presenter {

    /**
     * Overwritten by every onCreateViewHolder call and read by the static helpers (getMacAddress,
     * applyCachedEpg, FetchEpgTask.applyInfo), so those helpers depend on at least one holder
     * having been created.
     */
    private static Context mContext;
    /**
     * Four worker threads run FetchEpgTask downloads; runNextEpgBatch feeds them at most
     * EPG_BATCH_SIZE tasks per pass.
     */
    private static final ExecutorService executorService = Executors.newFixedThreadPool(4);
    private String customUserAgent;
    /**
     * Built in onCreateViewHolder and used by every preview player this presenter creates, so
     * stream requests carry the custom User-Agent; startPreviewExo builds no player while this is
     * null.
     */
    private DefaultHttpDataSource.Factory httpDataSourceFactory;
    static final OkHttpClient epgClient = new OkHttpClient();
    /**
     * Keyed by EPG URL and read and written from both the main thread and executor threads; a
     * value is either a current programme or the NO_INFO sentinel.
     */
    static final Map<String, FetchEpgTask.ProgramInfo> epgCache = new ConcurrentHashMap<>();
    /**
     * Compared by identity to mark a URL as having no usable programme, so it is not fetched
     * again; its dates are null, which is why getCachedEpg skips the end check for it.
     */
    private static final FetchEpgTask.ProgramInfo NO_INFO = new FetchEpgTask.ProgramInfo(null, null, null);
    /**
     * Guarded by the class monitor through the static synchronized enqueueEpgTask and
     * runNextEpgBatch, like epgSchedulerRunning, which stays true while a batch callback is
     * pending.
     */
    private static final List<Runnable> epgTaskQueue = new java.util.ArrayList<>();
    private static boolean epgSchedulerRunning = false;
    private static final android.os.Handler epgSchedulerHandler = new android.os.Handler(android.os.Looper.getMainLooper());
    /**
     * With these values, 45 queued tasks are submitted as 20 at 800 ms, 20 at 2300 ms and 5 at
     * 3800 ms, after which the scheduler flag is cleared.
     */
    private static final long EPG_FIRST_DELAY = 800;
    private static final int EPG_BATCH_SIZE = 20;
    private static final long EPG_BATCH_DELAY = 1500; // ms
    /**
     * Holders that are bound or focused, so forceKillAllExoPlayers can reach every player; every
     * access synchronizes on the list itself.
     */
    private static final List<ViewHolder> activeViewHolders = new java.util.ArrayList<>();
    /**
     * Pixel size passed to Glide's override so logos are decoded at card size; refreshed from
     * resources on each holder creation.
     */
    private static int CARD_WIDTH;
    private static int CARD_HEIGHT;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Each holder creation recomputes the User-Agent, which reads the MAC address and calls
        // the native id generator, and replaces the shared data source factory.
        mContext = parent.getContext();
        final Resources res = mContext.getResources();
        CARD_WIDTH = res.getDimensionPixelSize(R.dimen.tv_channel_logo_home_width);
        CARD_HEIGHT = res.getDimensionPixelSize(R.dimen.tv_channel_logo_home_height);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.custom_image_card_livetv, parent, false);
        customUserAgent = getCustomUserAgent(mContext);
        // The same string is set both through setUserAgent and as a default request header, so
        // every preview HTTP request carries it.
        Map<String, String> requestProperties = Collections.singletonMap("User-Agent", customUserAgent);
        httpDataSourceFactory = new DefaultHttpDataSource.Factory()
                .setUserAgent(customUserAgent)
                .setDefaultRequestProperties(requestProperties);
        return new ViewHolder(view);
    }

    private void animateLogoPlaying(ViewHolder holder) {
        // The shrink uses the logo's unscaled size: a 200x120 logo moves 80 px left and 40 px up
        // while scaling to 30% over 300 ms. resetLogoAnimation undoes it.
        float scale = 0.3f; // 30%
        float translationX = -holder.logoView.getWidth() / 2.5f;
        float translationY = -holder.logoView.getHeight() / 3f;
        holder.logoView.animate()
                .scaleX(scale)
                .scaleY(scale)
                .translationX(translationX)
                .translationY(translationY)
                .setDuration(300)
                .start();
    }

    private void resetLogoAnimation(ViewHolder holder) {
        holder.logoView.animate()
                .scaleX(1.0f)
                .scaleY(1.0f)
                .translationX(0)
                .translationY(0)
                .setDuration(300)
                .start();
    }

    /**
     * Produces "<model>_VLC_<appVersion>_<androidRelease>_<mac>_<last 12 chars of device id>",
     * with spaces in the model replaced by underscores.
     */
    private String getCustomUserAgent(Context context) {
        String versionName = getAppVersion(context);
        String androidVersion = getAndroidVersion();
        String modelName = Build.MODEL != null ? Build.MODEL.replace(" ", "_") : "UnknownModel";
        String macAddress = getMacAddress();
        String deviceId = generateDeviceId(macAddress);
        // A device id under 12 characters, including the empty string generateDeviceId returns on
        // failure, becomes the literal "noDeviceId".
        String shortDeviceId = (deviceId != null && deviceId.length() >= 12)
                ? deviceId.substring(deviceId.length() - 12)
                : "noDeviceId";
        StringBuilder userAgent = new StringBuilder();
        userAgent.append(modelName)
                .append("_VLC_")
                .append(versionName)
                .append("_")
                .append(androidVersion);
        return userAgent + "_" + macAddress + "_" + shortDeviceId;
    }

    private String generateDeviceId(String macAddress) {
        // Returns either a non-empty native id or "", never null: an empty MAC, an empty or null
        // native result and any exception all give "".
        if (macAddress == null || macAddress.isEmpty()) return "";
        try {
            DeviceIdGenerator generator = new DeviceIdGenerator();
            String nativeId = generator.generateDeviceIdNative(macAddress);
            if (nativeId != null && !nativeId.isEmpty()) {
                return nativeId;
            }
        } catch (Exception e) {
            // ignora
        }
        return "";
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Falls back to "Unknown" when the package lookup throws NameNotFoundException.
     */
    public static String getAppVersion(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "Unknown";
        }
    }

    /**
     * Tries two interfaces in order, wlan0 first on model "X2" and eth0 first otherwise. For each
     * it reads the sysfs address file, then scans NetworkInterface. The first hit is returned
     * uppercase with no colons. If both miss, a generated id is persisted and returned. "" comes
     * back only when no context has been set.
     */
    public static String getMacAddress() {
        if (mContext == null) return "";
        String model = Build.MODEL;
        String[] ifaces;
        if (model.equals("X2")) {
            ifaces = new String[]{"wlan0", "eth0"};
        } else {
            ifaces = new String[]{"eth0", "wlan0"};
        }
        for (String iface : ifaces) {
            try {
                String macAddress = null;
                java.io.File file = new java.io.File("/sys/class/net/" + iface + "/address");
                try (java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.FileReader(file))) {
                    macAddress = reader.readLine();
                }
                if (macAddress != null) {
                    macAddress = macAddress.toUpperCase();
                    // An empty line, or the exact value 02:00:00:00:00:00, is treated as no
                    // address, and the lookup moves on to the NetworkInterface scan.
                    if (!macAddress.isEmpty() && !macAddress.equals("02:00:00:00:00:00")) {
                        return macAddress.replace(":", "");
                    }
                }
            } catch (IOException e) {
                // Vamos tentar o próximo método...
            }
            // Fallback via NetworkInterface
            try {
                // Matches the interface name case-insensitively and prints each hardware byte as
                // two uppercase hex digits, so bytes {0x0A, 0x1B} become "0A1B"; an interface with
                // a null address is skipped.
                for (java.net.NetworkInterface intf : java.util.Collections.list(java.net.NetworkInterface.getNetworkInterfaces())) {
                    if (intf.getName().equalsIgnoreCase(iface)) {
                        byte[] mac = intf.getHardwareAddress();
                        if (mac == null) continue;
                        StringBuilder buf = new StringBuilder();
                        for (byte b : mac) {
                            buf.append(String.format("%02X", b));
                        }
                        if (!buf.toString().isEmpty()) {
                            return buf.toString();
                        }
                    }
                }
            } catch (Exception e) {
                // Também não deu, vai continuar tentando
            }
        }
        // Agora, sendo Android: ID persistente (mas mantendo o formato C0D...)
        android.content.SharedPreferences prefs = mContext.getSharedPreferences("device_info", Context.MODE_PRIVATE);
        // Stored in SharedPreferences so the same generated value is returned on every later call
        // and run.
        String macFake = prefs.getString("fake_mac_address", null);
        if (macFake == null) {
            // Built only from build constants, so the hash is stable for a given device build even
            // if the preference is cleared.
            String base = Build.MODEL + Build.MANUFACTURER + Build.DEVICE + Build.BOARD + Build.ID;
            int hash = Math.abs(base.hashCode());
            // %09X pads the hash to nine hex digits, so the result is always 12 characters: hash
            // 0x1A2B3C gives "0001A2B3C" and then "C0D0001A2B3C".
            macFake = "C0D" + ("" + String.format("%09X", hash)).substring(0, 9);
            macFake = macFake.substring(0, 12).toUpperCase();
            prefs.edit().putString("fake_mac_address", macFake).apply();
        }
        return macFake;
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        // The item must be a VideoContent; any other type throws ClassCastException here.
        VideoContent videoContent = (VideoContent) item;
        ViewHolder holder = (ViewHolder) viewHolder;
        // A porn value of "1" hides the card and returns at once, so text, logo, EPG scheduling
        // and active-list registration are all skipped for that item.
        if ("1".equals(videoContent.getPorn())) {
            holder.view.setVisibility(View.GONE);
            return;
        } else {
            holder.view.setVisibility(View.VISIBLE);
        }
        // Resets per-binding state. Clearing epgLoaded lets scheduleEpgForHolder run, the new
        // boundContentId is what late Glide and EPG callbacks compare against, and bumping the
        // sequence invalidates any preview runnable or network reply left from the earlier
        // binding.
        holder.epgLoaded = false;
        holder.boundContentId = videoContent.getId();
        holder.previewRequestSeq++;
        holder.hasFocusPreview = false;
        holder.titleView.setText(videoContent.getTitle());
        holder.numberView.setText(String.valueOf(videoContent.getNumber()));
        holder.titleView.setGravity(Gravity.CENTER);
        holder.titleView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        final String logoContentId = videoContent.getId();
        // The logo request can finish after the holder is rebound, so both callbacks compare the
        // captured id with the holder's current one before touching the view.
        Glide.with(mContext)
                .load(videoContent.getPosterUrl())
                .override(CARD_WIDTH, CARD_HEIGHT)
                .centerInside()
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .skipMemoryCache(false)
                .transition(DrawableTransitionOptions.withCrossFade(400))
                .into(new com.bumptech.glide.request.target.CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                        if (!TextUtils.equals(logoContentId, holder.boundContentId)) return;
                        // The logo starts at 90% scale and fully transparent, then grows and fades
                        // in over 300 ms.
                        holder.logoView.setScaleX(0.9f);
                        holder.logoView.setScaleY(0.9f);
                        holder.logoView.setAlpha(0f);
                        holder.logoView.setImageDrawable(resource);
                        holder.logoView.animate()
                                .alpha(1f).scaleX(1f).scaleY(1f)
                                .setDuration(300)
                                .start();
                    }
                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                        if (!TextUtils.equals(logoContentId, holder.boundContentId)) return;
                        holder.logoView.setImageDrawable(placeholder);
                    }
                });
        holder.cardView.setCardBackgroundColor(Color.BLACK);
        // The focused state shows the focus drawable and every other state the transparent one. A
        // new drawable is built on every bind.
        StateListDrawable foregroundDrawable = new StateListDrawable();
        foregroundDrawable.addState(new int[]{android.R.attr.state_focused},
                mContext.getDrawable(R.drawable.focus_background_livetv));
        foregroundDrawable.addState(new int[]{}, mContext.getDrawable(R.drawable.transparent_background));
        holder.cardView.setForeground(foregroundDrawable);
        holder.epgView.setText(mContext.getString(R.string.loading));
        holder.epgProgressBar.setProgress(0);
        holder.epgView.setSelected(false);
        scheduleEpgForHolder(holder, videoContent);
        // The listener is replaced on each bind, so focus handling always uses the VideoContent
        // bound most recently.
        holder.cardView.setOnFocusChangeListener((v, hasFocus) -> {
            handleCardFocus(holder, videoContent, v, hasFocus);
        });
        synchronized (activeViewHolders) {
            // Bind and focus gain both register the holder; the contains check keeps each holder
            // in the list once.
            if (!activeViewHolders.contains(holder)) {
                activeViewHolders.add(holder);
            }
        }
    }

    /**
     * Lógica de foco e preview.
     */
    private void handleCardFocus(ViewHolder holder, VideoContent videoContent, View v, boolean hasFocus) {
        // On focus gain the holder is registered, and then either the preview is shut off or a
        // start is scheduled five seconds later. On focus loss the sequence is bumped, the pending
        // start is cancelled, the logo is restored, and the player is released and hidden.
        if (hasFocus) {
            synchronized (activeViewHolders) {
                if (!activeViewHolders.contains(holder)) {
                    activeViewHolders.add(holder);
                }
            }
            holder.epgView.setSelected(true);
            if (!isPreviewEnabled()) {
                holder.hasFocusPreview = false;
                holder.previewRequestSeq++;
                stopAndReleasePlayer(holder);
                holder.playerView.setVisibility(View.GONE);
                return;
            } else {
                holder.playerView.setVisibility(View.VISIBLE);
            }
            holder.hasFocusPreview = true;
            // The runnable keeps the new value: if the sequence goes from 3 to 4 here, any later
            // focus change or rebind moves it to 5 and the runnable does nothing.
            int currentSeq = ++holder.previewRequestSeq;
            holder.focusRunnable = () -> {
                if (!isHolderStillValid(holder, videoContent, currentSeq)) return;
                requestProtectedPreviewPlay(holder, videoContent, currentSeq);
            };
            holder.focusHandler.postDelayed(holder.focusRunnable, 5000); // 5 segundos para preview
        } else {
            holder.hasFocusPreview = false;
            holder.previewRequestSeq++;
            hidePreviewLoading(holder);
            holder.epgView.setSelected(false);
            if (holder.focusRunnable != null) {
                holder.focusHandler.removeCallbacks(holder.focusRunnable);
                holder.focusRunnable = null;
            }
            resetLogoAnimation(holder);
            stopAndReleasePlayer(holder);
            holder.playerView.setVisibility(View.GONE);
        }
    }

    /**
     * True only while the holder still wants a preview, no invalidation has happened since the
     * request (the sequence matches), and the holder is still bound to the same content id. A
     * request made at sequence 4 fails this check once focus loss has moved it to 5.
     */
    private boolean isHolderStillValid(ViewHolder holder, VideoContent videoContent, int seq) {
        return holder != null
                && videoContent != null
                && holder.hasFocusPreview
                && seq == holder.previewRequestSeq
                && videoContent.getId() != null
                && videoContent.getId().equals(holder.boundContentId);
    }

    private void showPreviewLoading(ViewHolder holder) {
        if (holder != null && holder.previewLoadingText != null) {
            holder.previewLoadingText.setVisibility(View.VISIBLE);
            holder.previewLoadingText.setAlpha(1f);
        }
    }

    private void hidePreviewLoading(ViewHolder holder) {
        if (holder != null && holder.previewLoadingText != null) {
            holder.previewLoadingText.setVisibility(View.GONE);
        }
    }

    /**
     * Rechecks validity, then asks the API for a play URL. The MAC address is the device id and
     * the native id derived from it is the token, along with the app version, model and
     * manufacturer. typeId is 0 and type and vlcToken are empty. An empty play stream releases the
     * player without any request.
     */
    private void requestProtectedPreviewPlay(ViewHolder holder, VideoContent videoContent, final int expectedSeq) {
        if (holder == null || videoContent == null) return;
        if (!isHolderStillValid(holder, videoContent, expectedSeq)) return;
        final String channelId = videoContent.getPlayStream();
        final String providerId = videoContent.getPlayProtocol();
        if (TextUtils.isEmpty(channelId)) {
            stopAndReleasePlayer(holder);
            return;
        }
        Retrofit retrofit = RetrofitClient.getRetrofitInstance();
        ApiService apiService = retrofit.create(ApiService.class);
        String apiKey = AppConfig.getApiKey();
        String userId = getLoggedUserId();
        String deviceId = getMacAddress();
        String deviceToken = generateDeviceId(deviceId);
        String appVersion = getAppVersion(mContext);
        String mobileMake = Build.MODEL;
        String mobileModel = Build.MANUFACTURER + " " + Build.DEVICE;
        String deviceType = "android";
        int typeId = 0;
        String type = "";
        String vlcToken = "";
        Call<PlayUrlResponse> call = apiService.getPlayChannelV2(
                apiKey,
                channelId,
                providerId,
                userId,
                deviceId,
                deviceToken,
                appVersion,
                mobileMake,
                mobileModel,
                deviceType,
                typeId,
                type,
                vlcToken
        );
        // The call is asynchronous, so both callbacks check validity again and ignore replies that
        // arrive after focus moved or the card was rebound.
        call.enqueue(new Callback<PlayUrlResponse>() {
            @Override
            public void onResponse(Call<PlayUrlResponse> call, Response<PlayUrlResponse> response) {
                if (!isHolderStillValid(holder, videoContent, expectedSeq)) return;
                PlayUrlResponse body = response.body();
                // Any of these releases the player: a non-2xx reply, a missing body, a status
                // other than "ok" (case-insensitive) or an empty URL.
                if (!response.isSuccessful() || body == null || !"ok".equalsIgnoreCase(body.status) || TextUtils.isEmpty(body.url)) {
                    stopAndReleasePlayer(holder);
                    return;
                }
                startPreviewExo(holder, body.url);
            }
            @Override
            public void onFailure(Call<PlayUrlResponse> call, Throwable t) {
                if (!isHolderStillValid(holder, videoContent, expectedSeq)) return;
                stopAndReleasePlayer(holder);
            }
        });
    }

    /**
     * Returns "" when no user id is stored or when any exception is thrown, including when the
     * context has not been set yet.
     */
    private String getLoggedUserId() {
        String userId = "";
        try {
            android.content.SharedPreferences sharedPreferences = mContext.getSharedPreferences("login_status", Context.MODE_PRIVATE);
            userId = sharedPreferences.getString("userId", "");
        } catch (Exception e) {}
        return userId;
    }

    /**
     * Previews default to on, both when no context is set and when the preference has never been
     * written.
     */
    private boolean isPreviewEnabled() {
        if (mContext == null) return true;
        android.content.SharedPreferences prefs = mContext.getSharedPreferences("LiveTvPrefs", Context.MODE_PRIVATE);
        return prefs.getBoolean("preview_enabled", true);
    }

    /**
     * The player is created once per holder, attached to the player view and released on any
     * playback error. Focus is checked again after creation, since building takes time. Any
     * exception during setup also releases the player.
     */
    private void startPreviewExo(ViewHolder holder, String url) {
        if (holder == null) return;
        if (!holder.hasFocusPreview) return;
        try {
            if (TextUtils.isEmpty(url)) return;
            if (holder.exoPlayer == null && httpDataSourceFactory != null) {
                DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(httpDataSourceFactory);
                holder.exoPlayer = new SimpleExoPlayer.Builder(mContext.getApplicationContext())
                        .setMediaSourceFactory(mediaSourceFactory)
                        .build();
                holder.exoPlayer.addListener(new com.google.android.exoplayer2.Player.Listener() {
                    @Override
                    public void onPlayerError(PlaybackException error) {
                        stopAndReleasePlayer(holder);
                    }
                    @Override
                    public void onPlaybackStateChanged(int state) {
                    }
                    @Override
                    public void onIsPlayingChanged(boolean isPlaying) {
                    }
                });
                holder.playerView.setPlayer(holder.exoPlayer);
            }
            if (!holder.hasFocusPreview) {
                stopAndReleasePlayer(holder);
                return;
            }
            if (holder.exoPlayer != null) {
                MediaItem mediaItem = MediaItem.fromUri(url);
                holder.exoPlayer.setMediaItem(mediaItem);
                holder.exoPlayer.prepare();
                holder.exoPlayer.setPlayWhenReady(true);
                hidePreviewLoading(holder);
                animateLogoPlaying(holder);
            }
        } catch (Exception e) {
            stopAndReleasePlayer(holder);
        }
    }

    /**
     * Can be called repeatedly. The player is cleared in finally even if release throws, so the
     * next preview builds a fresh one.
     */
    private void stopAndReleasePlayer(ViewHolder holder) {
        if (holder.exoPlayer != null) {
            try {
                holder.exoPlayer.setPlayWhenReady(false);
                holder.exoPlayer.stop();
                holder.exoPlayer.clearMediaItems();
                holder.exoPlayer.release();
            } catch (Exception ignored) {
            } finally {
                holder.exoPlayer = null;
            }
        }
        if (holder.playerView != null) {
            holder.playerView.setPlayer(null);
        }
        hidePreviewLoading(holder);
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        // Applies the same invalidation as focus loss, so pending runnables and network replies
        // for this holder are ignored, and then drops the holder from the active list.
        ViewHolder holder = (ViewHolder) viewHolder;
        holder.hasFocusPreview = false;
        holder.previewRequestSeq++;
        if (holder.focusRunnable != null) {
            holder.focusHandler.removeCallbacks(holder.focusRunnable);
            holder.focusRunnable = null;
        }
        stopAndReleasePlayer(holder);
        synchronized (activeViewHolders) {
            activeViewHolders.remove(holder);
        }
    }

    /**
     * epgLoaded allows one scheduling per bind. An empty URL shows "not available" at once. A
     * cache hit, NO_INFO included, is applied on a later main-thread pass. A miss queues a
     * FetchEpgTask that captures the current boundContentId.
     */
    private void scheduleEpgForHolder(ViewHolder holder, VideoContent video) {
        if (holder.epgLoaded) return;
        holder.epgLoaded = true;
        String epgUrl = video.getEpg();
        if (epgUrl == null || epgUrl.isEmpty()) {
            holder.epgView.setText(mContext.getString(R.string.informacao_nao_disponivel));
            holder.epgProgressBar.setProgress(0);
            return;
        }
        FetchEpgTask.ProgramInfo cachedInfo = getCachedEpg(epgUrl);
        if (cachedInfo != null) {
            new Handler(Looper.getMainLooper()).post(() -> applyCachedEpg(cachedInfo, holder));
        } else {
            holder.epgView.setText(mContext.getString(R.string.loading));
            holder.epgProgressBar.setProgress(0);
            enqueueEpgTask(new FetchEpgTask(holder, epgUrl));
        }
    }

    /**
     * Progress is the percentage of the programme elapsed: a 60-minute slot with 45 minutes gone
     * gives total 3,600,000 ms, elapsed 2,700,000 ms and progress 75. NO_INFO or a null title
     * shows "not available".
     */
    private static void applyCachedEpg(FetchEpgTask.ProgramInfo info, ViewHolder holder) {
        if (info != NO_INFO && info.title != null) {
            String epgText = mContext.getString(R.string.now_playing, info.title);
            holder.epgView.setText(epgText);
            holder.epgView.setSelected(true);
            long total = info.end.getTime() - info.start.getTime();
            long elapsed = new Date().getTime() - info.start.getTime();
            int progress = (total > 0) ? (int) ((elapsed * 100) / total) : 0;
            holder.epgProgressBar.setProgress(progress);
            return;
        }
        holder.epgView.setText(mContext.getString(R.string.informacao_nao_disponivel));
        holder.epgProgressBar.setProgress(0);
    }

    public static void showCachedEpg(FetchEpgTask.ProgramInfo info, ViewHolder holder) {
        applyCachedEpg(info, holder);
    }

    /**
     * The first task starts the scheduler after EPG_FIRST_DELAY. Tasks added while it is already
     * running are picked up by the batch that is pending.
     */
    private static synchronized void enqueueEpgTask(Runnable task) {
        epgTaskQueue.add(task);
        if (!epgSchedulerRunning) {
            epgSchedulerRunning = true;
            epgSchedulerHandler.postDelayed(() -> {
                runNextEpgBatch();
            }, EPG_FIRST_DELAY);
        }
    }

    /**
     * Runs on the main looper handler and removes tasks in FIFO order. It reposts itself while
     * tasks remain, or clears the running flag so the next enqueue restarts it.
     */
    private static synchronized void runNextEpgBatch() {
        for (int i = 0; i < EPG_BATCH_SIZE; i++) {
            if (epgTaskQueue.isEmpty()) break;
            Runnable task = epgTaskQueue.remove(0);
            executorService.submit(task);
        }
        if (!epgTaskQueue.isEmpty()) {
            epgSchedulerHandler.postDelayed(() -> {
                runNextEpgBatch();
            }, EPG_BATCH_DELAY);
        } else {
            epgSchedulerRunning = false;
        }
    }

    /**
     * NO_INFO entries never expire here. Only real programmes are checked against the current
     * time.
     */
    private static FetchEpgTask.ProgramInfo getCachedEpg(String epgUrl) {
        FetchEpgTask.ProgramInfo info = epgCache.get(epgUrl);
        // A programme that has ended is dropped, so the programme on now is fetched.
        if (info != null && info != NO_INFO && info.end.before(new Date())) {
            // The two-argument remove deletes the entry only if it is still this object, so a
            // newer entry that another thread put in meanwhile is kept.
            epgCache.remove(epgUrl, info);
            return null;
        }
        return info;
    }

    private static void putCachedEpg(String epgUrl, FetchEpgTask.ProgramInfo info) {
        if (epgUrl == null) return;
        // ConcurrentHashMap rejects null keys and values, so a null URL is ignored and a null
        // result is stored as NO_INFO.
        epgCache.put(epgUrl, info != null ? info : NO_INFO);
    }

    /**
     * Static entry point that lets callers holding a presenter run the same focus logic as the
     * card's own listener.
     */
    public static void onCardFocusChanged(TvPresenter presenter, ViewHolder holder, VideoContent video, View v, boolean hasFocus) {
        presenter.handleCardFocus(holder, video, v, hasFocus);
    }

    /**
     * Per-card view references plus the preview and EPG state that the presenter reads and writes
     * on the main thread.
     */
    public static class ViewHolder extends Presenter.ViewHolder {
        View view;
        CardView cardView;
        ImageView logoView;
        TextView numberView;
        TextView titleView;
        TextView epgView;
        TextView previewLoadingText;
        android.widget.ProgressBar epgProgressBar;
        SimpleExoPlayer exoPlayer;
        PlayerView playerView;
        Handler focusHandler;
        Runnable focusRunnable;
        boolean epgLoaded = false;
        boolean hasFocusPreview = false;
        /**
         * Bumped on every bind, focus change, unbind and forced stop. Preview work captures it and
         * gives up on any mismatch.
         */
        int previewRequestSeq = 0;
        String boundContentId = "";

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            logoView = view.findViewById(R.id.tv_channel_logo);
            numberView = view.findViewById(R.id.tv_channel_number);
            titleView = view.findViewById(R.id.tv_channel_title);
            epgView = view.findViewById(R.id.tv_channel_epg);
            previewLoadingText = view.findViewById(R.id.preview_loading_text);
            epgProgressBar = view.findViewById(R.id.epg_progress_bar);
            cardView = view.findViewById(R.id.card_view);
            playerView = view.findViewById(R.id.tv_channel_player_view);
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            // Main-looper handler used only to delay and cancel the five-second preview start.
            focusHandler = new Handler(Looper.getMainLooper());
        }
    }

    /**
     * Runs on an executor thread. It checks the cache, otherwise downloads the EPG XML with a
     * blocking call, parses the programme on now, caches the result or NO_INFO, and posts it to
     * the main thread.
     */
    public static class FetchEpgTask implements Runnable {
        private final ViewHolder holder;
        private final String epgUrl;
        private final String boundContentId;

        public FetchEpgTask(ViewHolder holder, String epgUrl) {
            this.holder = holder;
            this.epgUrl = epgUrl;
            // Captured at construction so updateUI can drop results that arrive after the holder
            // was rebound to another channel.
            this.boundContentId = holder.boundContentId;
        }

        public static void showInfo(FetchEpgTask task, ProgramInfo info) { task.applyInfo(info); }

        /**
         * Same rendering as applyCachedEpg. NO_INFO needs no identity check here because its null
         * title already takes the "not available" branch.
         */
        private void applyInfo(ProgramInfo info) {
            if (info != null && info.title != null) {
                String epgText = mContext.getString(R.string.now_playing, info.title);
                holder.epgView.setText(epgText);
                holder.epgView.setSelected(true);
                long total = info.end.getTime() - info.start.getTime();
                long elapsed = new Date().getTime() - info.start.getTime();
                int progress = (total > 0) ? (int) ((elapsed * 100) / total) : 0;
                holder.epgProgressBar.setProgress(progress);
            } else {
                holder.epgView.setText(mContext.getString(R.string.informacao_nao_disponivel));
                holder.epgProgressBar.setProgress(0);
            }
        }

        @Override
        public void run() {
            try {
                if (epgUrl == null || epgUrl.isEmpty()) {
                    putCachedEpg(epgUrl, null);
                    updateUI(null);
                    return;
                }
                // Checked again on the worker thread because an earlier task for the same URL may
                // have filled the cache while this one waited in the queue.
                ProgramInfo cachedInfo = getCachedEpg(epgUrl);
                if (cachedInfo != null) {
                    if (cachedInfo == NO_INFO || cachedInfo.title == null) {
                        updateUI(null);
                    } else {
                        updateUI(cachedInfo);
                    }
                    return;
                }
                Request request = new Request.Builder().url(epgUrl).build();
                okhttp3.Response response = epgClient.newCall(request).execute();
                if (response.isSuccessful() && response.body() != null) {
                    // Any parse exception falls through to the catch below, which caches NO_INFO
                    // for this URL.
                    ProgramInfo info = parseEpgXml(response.body().string());
                    putCachedEpg(epgUrl, info);
                    updateUI(info);
                } else {
                    response.close();
                    putCachedEpg(epgUrl, null);
                    updateUI(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
                putCachedEpg(epgUrl, null);
                updateUI(null);
            }
        }

        /**
         * Walks programme elements and takes the first whose start-to-stop range contains now,
         * both ends inclusive, and which has a title element. A programme airing now without a
         * title is passed over and the scan continues. Returns null when no programme qualifies.
         */
        private ProgramInfo parseEpgXml(String xmlContent) throws Exception {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(xmlContent));
            int eventType = parser.getEventType();
            String currentTitle = null;
            Date currentStart = null, currentEnd = null;
            boolean isCurrentProgram = false;
            // Built per call, so executor threads never share a formatter.
            DateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss Z");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date now = new Date();
            while (eventType != XmlPullParser.END_DOCUMENT && !isCurrentProgram) {
                if (eventType == XmlPullParser.START_TAG && "programme".equalsIgnoreCase(parser.getName())) {
                    // Times must match "yyyyMMddHHmmss Z": 14 digits, a space and a numeric
                    // offset. A missing stop counts as the start; a missing or malformed start
                    // throws, and run() then caches NO_INFO.
                    currentStart = sdf.parse(parser.getAttributeValue(null, "start"));
                    String stopValue = parser.getAttributeValue(null, "stop");
                    currentEnd = stopValue != null ? sdf.parse(stopValue) : currentStart;
                    // Programmes not on now are skipped by advancing one event and going back to
                    // the outer loop.
                    if (now.before(currentStart) || now.after(currentEnd)) {
                        eventType = parser.next();
                        continue;
                    }
                    eventType = parser.next();
                    // Searches only up to this programme's closing tag. Finding a title sets
                    // isCurrentProgram, which ends the outer loop after its next advance.
                    while (!(eventType == XmlPullParser.END_TAG && "programme".equalsIgnoreCase(parser.getName()))) {
                        if (eventType == XmlPullParser.START_TAG && "title".equalsIgnoreCase(parser.getName())) {
                            currentTitle = parser.nextText();
                            isCurrentProgram = true;
                            break;
                        }
                        eventType = parser.next();
                    }
                }
                eventType = parser.next();
            }
            return isCurrentProgram && currentTitle != null && currentStart != null && currentEnd != null
                    ? new ProgramInfo(currentTitle, currentStart, currentEnd) : null;
        }

        /**
         * View updates are posted to the main thread and skipped if the holder's bound id has
         * changed since this task was created.
         */
        private void updateUI(ProgramInfo info) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (!TextUtils.equals(boundContentId, holder.boundContentId)) return;
                showInfo(FetchEpgTask.this, info);
            });
        }

        /**
         * Plain value holder; an instance from the parser always has a title and both dates, while
         * NO_INFO has none.
         */
        public static class ProgramInfo {
            String title;
            Date start, end;
            public ProgramInfo(String title, Date start, Date end) {
                this.title = title;
                this.start = start;
                this.end = end;
            }
        }
    }

    /**
     * Does the same as stopAndReleasePlayer and focus loss for every active holder, and also hides
     * the player view and snaps the logo back with a zero-duration animation. It loops over a
     * copy, and holders stay registered. It touches views, so it must run on the main thread.
     */
    public static void forceKillAllExoPlayers() {
        synchronized (activeViewHolders) {
            for (ViewHolder holder : new java.util.ArrayList<>(activeViewHolders)) {
                if (holder == null) continue;
                holder.hasFocusPreview = false;
                holder.previewRequestSeq++;
                if (holder.focusRunnable != null && holder.focusHandler != null) {
                    holder.focusHandler.removeCallbacks(holder.focusRunnable);
                    holder.focusRunnable = null;
                }
                if (holder.exoPlayer != null) {
                    try {
                        holder.exoPlayer.setPlayWhenReady(false);
                        holder.exoPlayer.stop();
                        holder.exoPlayer.clearMediaItems();
                        holder.exoPlayer.release();
                    } catch (Exception ignored) {
                    } finally {
                        holder.exoPlayer = null;
                    }
                }
                if (holder.playerView != null) {
                    holder.playerView.setPlayer(null);
                    holder.playerView.setVisibility(View.GONE);
                }
                if (holder.previewLoadingText != null) {
                    holder.previewLoadingText.setVisibility(View.GONE);
                }
                holder.logoView.animate()
                        .scaleX(1.0f)
                        .scaleY(1.0f)
                        .translationX(0)
                        .translationY(0)
                        .setDuration(0)
                        .start();
            }
        }
    }

    /**
     * Submits the next batch right away whatever the scheduler flag says, and reposts another
     * batch if tasks remain.
     */
    public static void runEpgBatch() {
        runNextEpgBatch();
    }
}
