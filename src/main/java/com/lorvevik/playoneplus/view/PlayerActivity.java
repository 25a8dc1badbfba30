/*
 * Drives playback through one engine at a time: startExoPlayback and playInVlc each release the
 * other engine first, and player, vlcPlayer and isUsingVlcPlayer tell which one is live. Live TV
 * goes from readExtras to startLiveTv, where loadChannels fills the categories and the playback
 * list that zapTo and the D-pad walk. playChannel resets recovery state and bumps vlcSwitchSeq, so
 * late play_channel_v2 answers and VLC retries of an earlier channel are dropped. A movie or an
 * episode goes from startVod to initVideoPlayer, and its progress is saved to MyFilmesVOD on pause
 * and on an episode change. Delayed steps run on main-looper handlers that onDestroy clears.
 */
package com.lorvevik.playoneplus.view;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.audio.AudioSink;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionOverride;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.TimeBar;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvevik.playoneplus.AppConfig;
import com.lorvevik.playoneplus.DetailsActivity;
import com.lorvevik.playoneplus.R;
import com.lorvevik.playoneplus.model.Channel;
import com.lorvevik.playoneplus.model.DayAdapter;
import com.lorvevik.playoneplus.model.EpgAdapter;
import com.lorvevik.playoneplus.model.EpgProgram;
import com.lorvevik.playoneplus.model.LiveTv;
import com.lorvevik.playoneplus.model.Movie;
import com.lorvevik.playoneplus.model.PlayUrlResponse;
import com.lorvevik.playoneplus.model.PlaybackModel;
import com.lorvevik.playoneplus.model.VideoDetails;
import com.lorvevik.playoneplus.model.api.ApiService;
import com.lorvevik.playoneplus.model.movieDetails.Episode;
import com.lorvevik.playoneplus.offline.TvRecordingManager;
import com.lorvevik.playoneplus.utils.CheckDatabaseTask;
import com.lorvevik.playoneplus.utils.CustomRenderersFactory;
import com.lorvevik.playoneplus.utils.DebugLog;
import com.lorvevik.playoneplus.utils.NetworkInst;
import com.lorvevik.playoneplus.utils.PreferenceUtils;
import com.lorvevik.playoneplus.utils.RetrofitClient;
import com.lorvevik.playoneplus.view.adapter.DeviceIdGenerator;
import com.lorvevik.playoneplus.view.fragments.LiveGuideFragment;
import com.lorvevik.playoneplus.view.presenter.VLCInstance;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.ResponseBody;

import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.util.VLCVideoLayout;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Full-screen player. A live channel ("tv") plays with the channel list, categories, guide, zapping
 * and the connectivity watchdog; a movie or an episode plays with resume, the episode list and the
 * end screens. What to play comes in the intent: a PlaybackModel under EXTRA_MOVIE, or a channel
 * (EXTRA_LIVE_CHANNEL, or its id under EXTRA_CHANNEL_ID). ExoPlayer plays; VLC takes over the
 * streams ExoPlayer can't decode.
 */
public class PlayerActivity extends AppCompatActivity
        implements ChannelAdapter.ChannelAdapterListener, MaintenanceController.Callback {

    private static final String TAG = "PlayerActivity";
    private static final String EXTRA_MOVIE = "com.lorvevik.playoneplus.recommendations.extra.MOVIE";
    private static final String EXTRA_CHANNEL_ID = "com.lorvevik.playoneplus.recommendations.extra.CHANNEL_ID";
    private static final String APP_VERSION = "2.1.1.2026.10";
    /**
     * Caps both the ExoPlayer live restarts before the VLC fallback and the VLC reconnects per
     * channel.
     */
    private static final int MAX_LIVE_RECOVERIES = 5;
    /** The guide's day tabs: yesterday, today, tomorrow and the day after. */
    private static final int TODAY_TAB = 1;
    /**
     * Gson type of the continue-watching list, read and written as List<VideoDetails> by
     * saveVodProgress and clearSavedPosition.
     */
    private static final java.lang.reflect.Type WATCHED_LIST = TypeToken.getParameterized(List.class, VideoDetails.class).getType();

    /** Position of the playing channel in the playback list (channels). */
    static int currentChannelPosition = -1;

    /**
     * Separate handlers let each group of posts be cleared alone: releaseExoPlayer empties
     * bufferingHandler and countdownHandler without touching the banner timer, the watchdog or the
     * recovery retries posted on handler.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    final Handler handler = new Handler(Looper.getMainLooper());
    final Handler overlayHandler = new Handler(Looper.getMainLooper());
    final Handler bufferingHandler = new Handler(Looper.getMainLooper());
    final Handler countdownHandler = new Handler(Looper.getMainLooper());
    /**
     * Not final because onDestroy sets it to null after removing its callbacks.
     */
    Handler internetCheckHandler = new Handler(Looper.getMainLooper());
    ExecutorService internetCheckExecutor;
    Runnable checkInternetRunnable;
    Runnable countdownRunnable;
    /**
     * Kept as fields so the same instances can be removed with removeCallbacks before being posted
     * again.
     */
    final Runnable hideOverlayRunnable = this::hideAllControlsImediatamente;
    final Runnable hideBannerRunnable = () -> setVisible(this.channelBanner, false);
    final Runnable networkSpeedChecker = this::updateNetworkSpeed;
    private final Runnable frameWatchdog = this::checkFrameAdvances;
    /**
     * null until a check has run; hideInternetWarning treats only FALSE as a connection that had
     * dropped.
     */
    Boolean lastInternetStatus;
    int slowInternetCount;
    /**
     * volatile so the latency written by the thread running isBackendReachable is seen by whatever
     * thread calls isInternetSlow.
     */
    private volatile long lastBackendLatencyMs;

    // What plays
    PlaybackModel model;
    /**
     * Replaced in readExtras; an intent without a category keeps "tv".
     */
    String category = "tv";
    Channel currentChannel;
    List<Channel> channels = new ArrayList<>();
    List<LiveTv> liveTvCategories;
    LiveTv selectedCategory;
    List<Episode> episodes;
    int currentEpisodeIndex;
    List<Movie> movieRecommendations;
    boolean movieRecommendationsShown;
    /**
     * The address actually handed to a player, which for a play_stream channel is the resolved
     * one; it is used for the resume keys, recording, the VLC fallback and the maintenance info.
     */
    String lastVideoUrl;
    String launchLiveCategoryTitle;
    /**
     * Id of the channel to start once the list arrives, for an intent that gave an id but no
     * playable channel; updateChannelData clears it.
     */
    private String pendingChannelId;
    /**
     * Address returned by play_channel_v2 for the playing channel; null again after each fresh
     * channel start.
     */
    private String resolvedPlayUrl;
    /**
     * An adult channel that needed its PIN before CategoryAdapter existed; ChannelListCallback
     * prompts for it once the adapter is built.
     */
    private Channel pendingProtectedChannel;
    private boolean fromLiveTvLauncher;
    /**
     * The model's position is used only for the first start; later starts, such as an episode
     * change, resume from the per-URL saved position.
     */
    private boolean firstVodStart = true;
    /**
     * Set once a request goes out, so the movies list is fetched at most once per screen.
     */
    private boolean recommendationsRequested;
    private AlertDialog recommendationsDialog;

    // Players
    SimpleExoPlayer player;
    DefaultTrackSelector trackSelector;
    PlayerView exoPlayerView;
    VLCVideoLayout vlcVideoLayout;
    private MediaPlayer vlcPlayer;
    /**
     * preferVlc is what the channel asks for. isUsingVlcPlayer is what plays now, which also
     * becomes true after the ExoPlayer live fallback.
     */
    boolean isUsingVlcPlayer;
    private boolean preferVlc;
    /**
     * Generation counter bumped on every fresh channel start. Delayed VLC retries and play-URL
     * answers carry the value they began with and do nothing once it has moved on.
     */
    int vlcSwitchSeq;
    private int vlcReconnects;

    // Playback state the listeners share
    boolean isPlaying;
    boolean isReconnecting;
    boolean isSeeking;
    boolean isAdjustingVolume;
    boolean vodSeekFocusActive;
    boolean pendingRefocusPlayPause;
    boolean savedTrackPrefsApplied;
    boolean exoMpegAudioDetected;
    boolean isInactivityDialogShowing;
    boolean wasChannelClicked;
    boolean isChannelListVisible;
    int reconnectAttempts;
    /**
     * liveRecoveries counts the ExoPlayer restarts of the current outage; liveRecoveryPending is
     * true while one restart is scheduled.
     */
    private int liveRecoveries;
    private boolean liveRecoveryPending;
    /**
     * -1 means no sample yet, so the first watchdog check can never match a real position.
     */
    private long lastWatchdogPosition = -1L;

    // Views
    ProgressBar progressBar;
    View reconnectMessage;
    View bootOverlay;
    View todayTabView;
    RecyclerView channelsRecyclerView;
    RecyclerView categoriesRecyclerView;
    ChannelAdapter channelAdapter;
    CategoryAdapter categoryAdapter;
    EpgAdapter epgAdapter;
    private View playerContainer;
    private LinearLayout channelsListLayout;
    private View channelBanner;
    private View loadingLayout;
    private View internetWarning;
    TextView recordingStatus;
    private EditText channelSearch;
    private RecyclerView daysRecyclerView;
    private RecyclerView episodesRecyclerView;
    private Button btnToggleEpisodes;
    Button recordButton;
    /**
     * Created on first need and then reused, so start and stop report to the same listener.
     */
    private PlayerActivity$34 recordingListener;
    private EpisodesAdapter episodesAdapter;
    /**
     * Both are built in setupChannelList; dispatchKeyEvent reads them only on live TV.
     */
    private View.OnClickListener channelListToggle;
    private View.OnKeyListener channelListKeys;
    private MaintenanceController maintenanceController;

    // Guide
    private final List<String> epgDays = new ArrayList<>();
    /**
     * The whole guide of the channel shown; the day filter and currentProgram both read from it.
     */
    private List<EpgProgram> allEpgPrograms = new ArrayList<>();
    private Calendar selectedEpgDay = Calendar.getInstance();
    /**
     * Kept so a newer guide request can cancel the one still under way.
     */
    private Call<ResponseBody> epgCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        // Runs before any request is built, since api() and the request keys read AppConfig.
        AppConfig.restoreSavedApi(this);
        // Views are bound before startLiveTv, startVod and applyControlsForCategory touch them.
        bindViews();
        readExtras(getIntent());

        maintenanceController = new MaintenanceController(this, this);
        internetCheckExecutor = Executors.newSingleThreadExecutor();
        checkInternetRunnable = new PlayerActivity$13(this);
        // The first connectivity check runs a minute after start; PlayerActivity$13 is the
        // runnable posted.
        internetCheckHandler.postDelayed(checkInternetRunnable, 60000);

        // Uses the category set by readExtras to pick the live or VOD controls before anything
        // plays.
        applyControlsForCategory();
        if ("tv".equalsIgnoreCase(category)) {
            startLiveTv();
        } else {
            startVod();
        }
    }

    private void bindViews() {
        playerContainer = findViewById(R.id.player_container);
        exoPlayerView = findViewById(R.id.player_view);
        vlcVideoLayout = findViewById(R.id.vlc_video_layout);
        bootOverlay = findViewById(R.id.boot_overlay);
        progressBar = findViewById(R.id.progress_bar);
        reconnectMessage = findViewById(R.id.reconnect_message);
        internetWarning = findViewById(R.id.internet_warning);
        recordingStatus = findViewById(R.id.recording_status);
        channelBanner = findViewById(R.id.channel_banner);
        loadingLayout = findViewById(R.id.loading_layout);
        channelsListLayout = findViewById(R.id.channels_list_layout);
        channelSearch = findViewById(R.id.channel_search);
        categoriesRecyclerView = findViewById(R.id.categories_recycler_view);
        channelsRecyclerView = findViewById(R.id.channels_recycler_view);
        daysRecyclerView = findViewById(R.id.days_recycler_view);
        episodesRecyclerView = findViewById(R.id.episodes_recycler_view);
        btnToggleEpisodes = findViewById(R.id.btnToggleEpisodes);
        recordButton = findViewById(R.id.btn_record);

        RecyclerView epgRecyclerView = findViewById(R.id.epg_recycler_view);
        epgRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        epgAdapter = new EpgAdapter(this, new ArrayList<>(), epgRecyclerView);
        epgRecyclerView.setAdapter(epgAdapter);

        // Ten seconds back; seekBy stops at zero.
        findViewById(R.id.btnRetroceder).setOnClickListener(v -> seekBy(-10000L));
        // playEpisode ignores indexes outside the list, so these buttons need no bounds check.
        findViewById(R.id.next_episode).setOnClickListener(v -> playEpisode(currentEpisodeIndex + 1));
        findViewById(R.id.back_episode).setOnClickListener(v -> playEpisode(currentEpisodeIndex - 1));
        findViewById(R.id.resize_button).setOnClickListener(v -> cycleResizeMode());
        findViewById(R.id.audio_track_selection).setOnClickListener(v -> showTrackDialog(C.TRACK_TYPE_AUDIO));
        findViewById(R.id.subtitle_track_selection).setOnClickListener(v -> showTrackDialog(C.TRACK_TYPE_TEXT));
        btnToggleEpisodes.setOnClickListener(v -> toggleEpisodesList());
        recordButton.setOnClickListener(v -> toggleRecording());

        // The seek bar marks a VOD seek in progress and keeps the controls up while it has focus.
        View timeBar = findViewById(R.id.exo_progress);
        if (timeBar instanceof TimeBar) {
            ((TimeBar) timeBar).addListener(new SeekScrubListener());
            timeBar.setOnFocusChangeListener((v, hasFocus) -> {
                // Only VOD counts: on live TV the seek bar's focus never holds the controls up.
                vodSeekFocusActive = hasFocus && !"tv".equalsIgnoreCase(category);
                if (vodSeekFocusActive) overlayHandler.removeCallbacks(hideOverlayRunnable);
            });
        }
    }

    /** A seek with the D-pad on the seek bar is in progress. */
    private final class SeekScrubListener implements TimeBar.OnScrubListener {
        @Override
        public void onScrubStart(TimeBar bar, long position) {
            isSeeking = true;
        }

        @Override
        public void onScrubMove(TimeBar bar, long position) {
        }

        @Override
        public void onScrubStop(TimeBar bar, long position, boolean canceled) {
            isSeeking = false;
        }
    }

    private void readExtras(Intent intent) {
        model = (PlaybackModel) intent.getSerializableExtra(EXTRA_MOVIE);
        Channel launchChannel = (Channel) intent.getSerializableExtra("EXTRA_LIVE_CHANNEL");
        launchLiveCategoryTitle = intent.getStringExtra("EXTRA_LIVE_CATEGORY_TITLE");
        long launchChannelId = intent.getLongExtra(EXTRA_CHANNEL_ID, -1L);
        fromLiveTvLauncher = intent.getBooleanExtra("from_live_tv_launcher", false);

        if (model == null) {
            // Only a channel id came (a favourite channel card): a live channel found in the list.
            model = new PlaybackModel();
            model.setCategory("tv");
        }
        // An empty category on the model falls back to live TV.
        category = TextUtils.isEmpty(model.getCategory()) ? "tv" : model.getCategory();
        // An explicit currentEpisodeIndex extra wins over the model's own index.
        currentEpisodeIndex = intent.getIntExtra("currentEpisodeIndex", model.getCurrentEpisodeIndex());

        // Everything below concerns live channels only.
        if (!"tv".equalsIgnoreCase(category)) return;
        // The EXTRA_LIVE_CHANNEL channel comes first; otherwise a Channel is built from the model
        // when it carries a video URL or a play stream.
        if (launchChannel != null) {
            currentChannel = launchChannel;
        } else if (!TextUtils.isEmpty(model.getVideoUrl()) || !TextUtils.isEmpty(model.getPlayStream())) {
            currentChannel = channelFromModel(model);
        }
        // A channel id extra wins; otherwise the model's live id is used only when no channel
        // could be built. Example: a favourite card with id 42 and no model gives pendingChannelId
        // "42", which updateChannelData resolves.
        if (launchChannelId >= 0) {
            pendingChannelId = String.valueOf(launchChannelId);
        } else if (currentChannel == null && !TextUtils.isEmpty(model.getLiveTvId())) {
            pendingChannelId = model.getLiveTvId();
        }
    }

    /**
     * With no live id the numeric model id is used, so id 17 becomes "17". The model's video type
     * fills both streamFrom and videoType.
     */
    private static Channel channelFromModel(PlaybackModel m) {
        Channel channel = new Channel();
        channel.setLiveTvId(TextUtils.isEmpty(m.getLiveTvId()) ? String.valueOf(m.getId()) : m.getLiveTvId());
        channel.setTvName(m.getTitle());
        channel.setDescription(m.getDescription());
        channel.setStreamUrl(m.getVideoUrl());
        channel.setStreamFrom(m.getVideoType());
        channel.setVideoType(m.getVideoType());
        channel.setEpg(m.getEpg());
        channel.setPosterUrl(m.getCardImageUrl());
        channel.setThumbnailUrl(m.getBgImageUrl());
        channel.setPlayStream(m.getPlayStream());
        channel.setPlayProtocol(m.getPlayProtocol());
        channel.setIsPaid(m.getIsPaid());
        return channel;
    }

    // ------------------------------------------------------------------------------------------
    // Live TV: channel list, categories, guide
    // ------------------------------------------------------------------------------------------

    private void startLiveTv() {
        // The cover goes up before anything plays. A channel known from the intent starts at once,
        // without waiting for the list, and loadChannels later swaps in the fresh Channel object.
        setVisible(bootOverlay, true);
        setupChannelList();
        setupGuide();
        if (currentChannel != null) {
            playChannel(currentChannel);
        }
        loadChannels();
    }

    private void setupChannelList() {
        channelsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        categoriesRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts at the static currentChannelPosition, so it carries the position from
        // an earlier player.
        channelAdapter = new ChannelAdapter(this, new ArrayList<>(), currentChannelPosition, this, channelsRecyclerView);
        channelAdapter.setSearchInput(channelSearch);
        channelAdapter.setOnChannelClickListener(new PlayerActivity$18(this));
        channelAdapter.loadFavoritesAsync(this, null);
        channelsRecyclerView.setAdapter(channelAdapter);
        channelsRecyclerView.setOnKeyListener(new PlayerActivity$19(this));
        // A recording already running when the player opens shows its badge at once, and the
        // listener created here is the one toggleRecording reuses.
        TvRecordingManager.Session recording = TvRecordingManager.get().active();
        if (recording != null) {
            recordingListener = new PlayerActivity$34(this);
            PlayerActivity$34.onSessionUpdated(recordingListener, recording);
        }
        channelListKeys = new PlayerActivity$16(this);
        channelListToggle = new PlayerActivity$20(this, channelsListLayout);
        channelSearch.addTextChangedListener(new ChannelSearchWatcher());
    }

    /** Typing in the search box narrows the channel list. */
    private final class ChannelSearchWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            channelAdapter.filter(s.toString().trim());
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Four labels starting with yesterday: index 0 a formatted date, 1 "today", 2 "tomorrow", 3
     * another formatted date two days ahead.
     */
    private void setupGuide() {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -TODAY_TAB);
        SimpleDateFormat label = new SimpleDateFormat("EEE dd/MM", new Locale("pt", "BR"));
        for (int i = 0; i < 4; i++) {
            epgDays.add(i == TODAY_TAB ? getString(R.string.epg_today)
                    : i == TODAY_TAB + 1 ? getString(R.string.epg_tomorrow) : label.format(day.getTime()));
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        daysRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        daysRecyclerView.setAdapter(new DayAdapter(epgDays, dayLabel -> {
            Calendar selected = Calendar.getInstance();
            // The tab's index minus TODAY_TAB gives the day offset: tab 0 is -1, tab 1 is 0, tab 3
            // is +2.
            selected.add(Calendar.DAY_OF_MONTH, epgDays.indexOf(dayLabel) - TODAY_TAB);
            filterEpgForSelectedDay(selected);
        }));
    }

    /**
     * Without a server nothing loads, and the cover comes down so the screen is not left on it.
     */
    private void loadChannels() {
        ApiService api = api();
        if (api == null) {
            setVisible(bootOverlay, false);
            return;
        }
        api.getLiveTvCategories(AppConfig.getApiKey()).enqueue(new ChannelListCallback());
    }

    /** Loads the channel list again, as after a reconnect; PlayerActivity$23 takes the answer. */
    void fetchAndUpdateChannelData() {
        ApiService api = api();
        if (api != null) api.getLiveTvCategories(AppConfig.getApiKey()).enqueue(new PlayerActivity$23(this));
    }

    /** First answer of the channel list: categories, their adapter, and the playback list. */
    private final class ChannelListCallback implements Callback<List<LiveTv>> {
        @Override
        public void onResponse(Call<List<LiveTv>> call, Response<List<LiveTv>> response) {
            if (isFinishing() || !response.isSuccessful() || response.body() == null) {
                // On a failed answer the cover stays only while no player exists, so a channel
                // started from the intent keeps showing.
                setVisible(bootOverlay, player == null && vlcPlayer == null);
                return;
            }
            List<LiveTv> list = response.body();
            Collections.sort(list, PlayerActivity::compareLiveTvCategoryOrder);
            liveTvCategories = list;
            ArrayList<Channel> allChannels = new ArrayList<>();
            for (LiveTv liveTv : list) {
                if (liveTv.getChannels() == null) continue;
                for (Channel channel : liveTv.getChannels()) {
                    // Channels with "porn" set to "1" stay out of the playback list, so zapping
                    // never lands on them.
                    if (!"1".equals(channel.getPorn())) allChannels.add(channel);
                }
            }
            // Three built-in categories come first: all channels with an empty list that
            // showInitialCategory fills from channels, then favourites and history read from their
            // prefs.
            List<LiveTv> categories = new ArrayList<>();
            categories.add(namedCategory(getString(R.string.all_channels), new ArrayList<>()));
            categories.add(namedCategory(getString(R.string.favorites), savedChannels("favorites_prefs", "favorites")));
            categories.add(namedCategory(getString(R.string.history), savedChannels("history_prefs", "history")));
            categories.addAll(list);
            // CategoryAdapter moves the adult channels into its own PIN-guarded category.
            categoryAdapter = new CategoryAdapter(PlayerActivity.this, categories, channelAdapter,
                    categoriesRecyclerView, channelsRecyclerView, channelSearch);
            categoriesRecyclerView.setAdapter(categoryAdapter);
            updateChannelData(allChannels);
            showInitialCategory();
            // A PIN request made before the adapter existed is replayed now.
            if (pendingProtectedChannel != null) {
                Channel waiting = pendingProtectedChannel;
                pendingProtectedChannel = null;
                requestProtectedPlay(waiting, false, currentChannelPosition);
            }
        }

        @Override
        public void onFailure(Call<List<LiveTv>> call, Throwable t) {
            DebugLog.w(TAG, "Falha ao carregar os canais", t);
            setVisible(bootOverlay, player == null && vlcPlayer == null);
        }
    }

    private static LiveTv namedCategory(String title, List<Channel> channels) {
        LiveTv liveTv = new LiveTv();
        liveTv.setTitle(title);
        liveTv.setChannels(channels);
        return liveTv;
    }

    /** Categories by sort_order, then by id; missing values last. */
    static int compareLiveTvCategoryOrder(LiveTv first, LiveTv second) {
        int order = Integer.compare(first.getSortOrderSafe(), second.getSortOrderSafe());
        return order != 0 ? order : Long.compare(first.getLiveTvCategoryIdAsLong(), second.getLiveTvCategoryIdAsLong());
    }

    /** Channels by number. */
    static int compareChannelsForCategory(Channel first, Channel second) {
        return Integer.compare(first.getNumber(), second.getNumber());
    }

    /**
     * New channel data (all channels but the adult ones): the playback list, and the playing
     * channel taken from it.
     */
    void updateChannelData(ArrayList<Channel> newChannels) {
        // Sorted by number before the position is looked up, so the position matches the order
        // zapTo walks.
        Collections.sort(newChannels, PlayerActivity::compareChannelsForCategory);
        channels.clear();
        channels.addAll(newChannels);
        // The playing channel's id, or the id the intent left waiting.
        String playingId = currentChannel != null ? currentChannel.getLiveTvId() : pendingChannelId;
        int position = indexOfChannel(channels, playingId);
        // Found: the position is updated; a waiting id starts playing, while a playing channel
        // only gets its Channel object swapped for the fresh one, without a restart.
        if (position >= 0) {
            currentChannelPosition = position;
            Channel fresh = channels.get(position);
            if (currentChannel == null) {
                pendingChannelId = null;
                playChannel(fresh);
            } else {
                currentChannel = fresh;
            }
        } else if (currentChannel == null && pendingChannelId != null) {
            // The channel asked for is not among the channels this device may list.
            pendingChannelId = null;
            setVisible(bootOverlay, false);
            showChannelUnavailable();
        } else if (currentChannel == null && !channels.isEmpty()) {
            currentChannelPosition = 0;
            playChannel(channels.get(0));
        }
        // Only the all-channels view shows this list, so any other open category keeps its own
        // channels.
        if (channelAdapter != null && getString(R.string.all_channels).equalsIgnoreCase(channelAdapter.getCurrentCategoryTitle())) {
            channelAdapter.updateChannels(new ArrayList<>(channels), currentChannel != null ? currentChannel.getLiveTvId() : null);
        }
        refreshChannelUiForCurrentChannel("updateChannelData");
    }

    /**
     * -1 for a null list, a null id or no match; the first channel with that id wins.
     */
    private static int indexOfChannel(List<Channel> list, String id) {
        if (list == null || id == null) return -1;
        for (int i = 0; i < list.size(); i++) {
            if (id.equals(list.get(i).getLiveTvId())) return i;
        }
        return -1;
    }

    /**
     * Opens, in the list, the category the player came from (the live guide's, or the one saved
     * in PlayerState), else the one holding the playing channel, else all channels. The adult
     * category is never opened without its PIN.
     */
    private void showInitialCategory() {
        // The list positions used below are positions in the adapter's filtered categories.
        List<LiveTv> categories = categoryAdapter.getFilteredCategories();
        String wanted = launchLiveCategoryTitle;
        if (TextUtils.isEmpty(wanted)) {
            SharedPreferences state = getSharedPreferences("PlayerState", MODE_PRIVATE);
            // "PlayingCategory" is read first, with "LastSelectedCategory" as its fallback.
            wanted = state.getString("PlayingCategory", state.getString("LastSelectedCategory", null));
        }
        int position = -1;
        // The loop does not stop at a match, so the last category with that title wins.
        for (int i = 0; wanted != null && i < categories.size(); i++) {
            if (wanted.equalsIgnoreCase(categories.get(i).getTitle())) position = i;
        }
        if (position < 0 && currentChannel != null) {
            position = categoryAdapter.findCategoryPositionByChannelId(currentChannel.getLiveTvId());
        }
        // Index 0 is the all-channels entry, which also takes over when no category matched.
        if (position < 0 || getString(R.string.adults_category).equalsIgnoreCase(categories.get(position).getTitle())) {
            position = 0;
        }
        LiveTv chosen = categories.get(position);
        // The all-channels entry holds an empty list, so it is shown from a copy of channels.
        List<Channel> list = getString(R.string.all_channels).equalsIgnoreCase(chosen.getTitle())
                ? new ArrayList<>(channels) : chosen.getChannels();
        selectedCategory = chosen;
        categoryAdapter.setSelectedPosition(position);
        channelAdapter.setCurrentCategoryTitle(chosen.getTitle());
        channelAdapter.updateChannels(list, currentChannel != null ? currentChannel.getLiveTvId() : null);
    }

    /**
     * Keys get the active API as a suffix, so each catalogue keeps its own list. Bad JSON or a
     * null result gives an empty list instead of an exception.
     */
    private List<Channel> savedChannels(String prefsName, String baseKey) {
        String json = getSharedPreferences(prefsName, MODE_PRIVATE).getString(baseKey + "_" + AppConfig.getActiveApi(), "[]");
        try {
            List<Channel> list = new Gson().fromJson(json, TypeToken.getParameterized(List.class, Channel.class).getType());
            return list != null ? list : new ArrayList<>();
        } catch (RuntimeException e) {
            return new ArrayList<>();
        }
    }

    /**
     * Writes with apply, under the same API-suffixed key that savedChannels reads.
     */
    private void saveChannels(String prefsName, String baseKey, List<Channel> list) {
        getSharedPreferences(prefsName, MODE_PRIVATE).edit()
                .putString(baseKey + "_" + AppConfig.getActiveApi(), new Gson().toJson(list)).apply();
    }

    /**
     * null before the category adapter exists; callers then skip the in-memory update and keep
     * only the saved list.
     */
    private LiveTv categoryTitled(int titleRes) {
        if (categoryAdapter == null) return null;
        for (LiveTv liveTv : categoryAdapter.getFilteredCategories()) {
            if (getString(titleRes).equalsIgnoreCase(liveTv.getTitle())) return liveTv;
        }
        return null;
    }

    @Override
    public void onShowCategoriesList() {
        categoriesRecyclerView.requestFocus();
    }

    /** The last 30 channels watched, newest first, kept per catalogue as the favourites are. */
    @Override
    public void onUpdateHistory(Channel channel) {
        // Adult channels are never added to the history.
        if (channel == null || "1".equals(channel.getPorn())) return;
        List<Channel> history = savedChannels("history_prefs", "history");
        // Example: history [A, B, C] while watching B becomes [B, A, C]; a 31st entry drops the
        // oldest one at the end.
        int existing = indexOfChannel(history, channel.getLiveTvId());
        if (existing >= 0) history.remove(existing);
        history.add(0, channel);
        while (history.size() > 30) history.remove(history.size() - 1);
        saveChannels("history_prefs", "history", history);
        LiveTv historyCategory = categoryTitled(R.string.history);
        // The in-memory history category gets the new list, so the list is current without a
        // reload.
        if (historyCategory != null) historyCategory.setChannels(history);
    }

    /** Adds or removes a favourite channel; the list is what ChannelAdapter and Home read. */
    @Override
    public void onUpdateFavorites(Channel channel, boolean isFavorite) {
        // Adding a channel already there, or removing one that is missing, leaves the list
        // unchanged, but it is still saved and the toast still shows.
        List<Channel> favorites = savedChannels("favorites_prefs", "favorites");
        int index = indexOfChannel(favorites, channel.getLiveTvId());
        if (isFavorite && index < 0) favorites.add(channel);
        if (!isFavorite && index >= 0) favorites.remove(index);
        saveChannels("favorites_prefs", "favorites", favorites);
        LiveTv favoritesCategory = categoryTitled(R.string.favorites);
        if (favoritesCategory != null) favoritesCategory.setChannels(favorites);
        Toast.makeText(this, isFavorite ? "Adicionado aos favoritos" : "Removido dos favoritos", Toast.LENGTH_SHORT).show();
    }

    View getCategoriesRecyclerView() {
        return categoriesRecyclerView;
    }

    @Override
    public Channel getCurrentChannel() {
        return currentChannel;
    }

    void showLoadingDialog() {
        setVisible(loadingLayout, true);
    }

    void hideLoadingDialog() {
        setVisible(loadingLayout, false);
    }

    void showChannelList() {
        if (channelAdapter == null) return;
        isChannelListVisible = true;
        // Controls and banner are hidden first so they do not cover the list.
        hideAllControlsImediatamente();
        setVisible(channelBanner, false);
        setVisible(channelsListLayout, true);
        channelsListLayout.bringToFront();
        channelAdapter.setChannelListOpen(true);
        if (currentChannel != null) showEpgForSelectedChannel(currentChannel);
        // Posted so it runs after the pending layout; findViewHolderForAdapterPosition returns
        // null for a tab that is not laid out.
        daysRecyclerView.post(() -> {
            RecyclerView.ViewHolder today = daysRecyclerView.findViewHolderForAdapterPosition(TODAY_TAB);
            todayTabView = today != null ? today.itemView : null;
            // Right from a channel row goes to today's guide.
            channelAdapter.setRightFocusTarget(todayTabView);
        });
    }

    void hideChannelList() {
        isChannelListVisible = false;
        setVisible(channelsListLayout, false);
        if (channelAdapter != null) channelAdapter.setChannelListOpen(false);
        restoreExoTvControllerAfterListClosed();
        // A channel picked from the list gets its banner only after the list closes, since
        // showChannelBanner does nothing while the list is visible.
        if (wasChannelClicked) {
            wasChannelClicked = false;
            showChannelBanner();
        }
    }

    void closeChannelsList() {
        // Full-screen video comes back and focus moves to the player, so it does not stay on a
        // hidden list row.
        hideChannelList();
        toggleMiniPlayer(false);
        exoPlayerView.requestFocus();
    }

    /**
     * With the list open, the video shrinks into a window at the top right; closed, it fills the
     * screen again.
     */
    void toggleMiniPlayer(boolean enabled) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) playerContainer.getLayoutParams();
        if (enabled) {
            // 480x270dp keeps a 16:9 window.
            params.width = dp(480);
            params.height = dp(270);
            params.gravity = android.view.Gravity.TOP | android.view.Gravity.END;
            params.setMargins(0, dp(16), dp(16), 0);
        } else {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.setMargins(0, 0, 0, 0);
        }
        playerContainer.setLayoutParams(params);
        // The raised translationZ draws the small window over its sibling views.
        playerContainer.setTranslationZ(enabled ? dp(8) : 0);
    }

    void centerAndFocusChannelListPosition(int position) {
        RecyclerView.LayoutManager layoutManager = channelsRecyclerView.getLayoutManager();
        if (position < 0 || !(layoutManager instanceof LinearLayoutManager)) return;
        // The row lands near the middle: half the list height minus 32dp, never negative. A 600px
        // list at density 1 gives an offset of 268px.
        int offset = Math.max(0, channelsRecyclerView.getHeight() / 2 - dp(32));
        ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, offset);
        // Posted so the scroll is applied before the row is looked up and focused.
        channelsRecyclerView.post(() -> focusChannelRow(position));
    }

    void restoreChannelListFocusAfterPlayerChange(int position) {
        // Does nothing while the list is closed or the position is unknown.
        if (!isChannelListVisible || position < 0) return;
        channelsRecyclerView.post(() -> focusChannelRow(position));
    }

    private void focusChannelRow(int position) {
        RecyclerView.ViewHolder holder = channelsRecyclerView.findViewHolderForAdapterPosition(position);
        if (holder != null) holder.itemView.requestFocus();
    }

    void centerTodayEpgTab() {
        daysRecyclerView.scrollToPosition(TODAY_TAB);
    }

    /** The playing channel's number, name and programme on the banner and in the list. */
    void refreshChannelUiForCurrentChannel(String reason) {
        // reason is only a label and is not read here.
        if (currentChannel == null) return;
        if (channelAdapter != null) {
            int position = channelAdapter.findPositionById(currentChannel.getLiveTvId());
            if (position != -1) channelAdapter.setCurrentChannelPosition(position);
        }
        updateChannelInfo(currentChannel);
        showChannelBanner();
    }

    private void showChannelBanner() {
        // The banner shows only on live TV, with the list closed and a channel playing.
        if (!"tv".equalsIgnoreCase(category) || isChannelListVisible || currentChannel == null) return;
        setVisible(channelBanner, true);
        channelBanner.bringToFront();
        // Each call removes the pending hide and posts it again, so the banner stays up five
        // seconds from the latest call.
        handler.removeCallbacks(hideBannerRunnable);
        handler.postDelayed(hideBannerRunnable, 5000);
    }

    void updateChannelInfo(Channel channel) {
        if ("tv".equalsIgnoreCase(category) && channel != null) {
            // A number of Integer.MAX_VALUE shows no prefix; otherwise number 7 gives "7  Name".
            String number = channel.getNumber() == Integer.MAX_VALUE ? "" : channel.getNumber() + "  ";
            ((TextView) findViewById(R.id.banner_channel_name)).setText(number + nonNull(channel.getTvName()));
            // Uses the guide's programme airing now, else the channel's description.
            EpgProgram now = currentProgram();
            ((TextView) findViewById(R.id.banner_program)).setText(now != null ? now.getTitle() : nonNull(channel.getDescription()));
            setText(R.id.player_title, channel.getTvName());
            setText(R.id.player_description, now != null ? now.getTitle() : channel.getDescription());
        }
    }

    /** The guide of a channel, today's programmes first. */
    void showEpgForSelectedChannel(Channel channel) {
        if (channel == null) return;
        ((TextView) findViewById(R.id.epg_channel_name)).setText(channel.getTvName());
        // The guide of a channel always opens on today.
        selectedEpgDay = Calendar.getInstance();
        fetchEpgData(channel.getEpg());
    }

    void fetchEpgData(String epgUrl) {
        // Cancelling makes Retrofit report the older call as a failure instead of its response, so
        // the previous channel's guide cannot land here.
        if (epgCall != null) epgCall.cancel();
        // Emptied at once, so currentProgram cannot return the previous channel's programme while
        // the new guide loads.
        allEpgPrograms = new ArrayList<>();
        // No guide URL or no server: the adapter shows "no programmes" and no request is made.
        ApiService api = TextUtils.isEmpty(epgUrl) ? null : api();
        if (api == null) {
            epgAdapter.showNoProgramsForSelectedDay();
            return;
        }
        epgAdapter.showLoading();
        epgCall = api.fetchEpgData(epgUrl);
        epgCall.enqueue(new PlayerActivity$33(this));
    }

    /** The programmes of an XMLTV guide, in the order given. */
    List<EpgProgram> parseEpgData(String xml) throws Exception {
        List<EpgProgram> programs = new ArrayList<>();
        // Each value's offset after the space is parsed with Z, so the parsed instant does not
        // depend on the zone set on the format.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(new StringReader(xml));
        Date start = null;
        Date stop = null;
        String title = null;
        String description = null;
        // Pull parsing walks every event once; title and desc are taken wherever they appear
        // inside a programme element.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                if ("programme".equalsIgnoreCase(parser.getName())) {
                    // parse throws on a start it cannot read, and the exception leaves the method.
                    // A programme with no stop gets stop equal to start.
                    start = format.parse(parser.getAttributeValue(null, "start"));
                    String stopValue = parser.getAttributeValue(null, "stop");
                    stop = stopValue != null ? format.parse(stopValue) : start;
                    // Title and description are reset for each programme, so values never carry
                    // over from the one before.
                    title = null;
                    description = null;
                } else if ("title".equalsIgnoreCase(parser.getName())) {
                    // nextText returns the element's text and leaves the parser on its end tag.
                    title = parser.nextText();
                } else if ("desc".equalsIgnoreCase(parser.getName())) {
                    description = parser.nextText();
                }
            } else if (event == XmlPullParser.END_TAG && "programme".equalsIgnoreCase(parser.getName()) && start != null) {
                programs.add(new EpgProgram(title, description, start, stop));
            }
        }
        return programs;
    }

    void updateEpgUI(List<EpgProgram> programs) {
        // A null list becomes empty; the banner is refreshed so it can show the programme airing
        // now.
        allEpgPrograms = programs != null ? programs : new ArrayList<>();
        filterEpgForSelectedDay(selectedEpgDay);
        updateChannelInfo(currentChannel);
    }

    /** The guide of one day: the programmes that start on it. */
    void filterEpgForSelectedDay(Calendar day) {
        // Also remembered, so the next guide answer filters on the same day.
        selectedEpgDay = day;
        List<EpgProgram> ofDay = new ArrayList<>();
        Calendar start = Calendar.getInstance();
        for (EpgProgram program : allEpgPrograms) {
            start.setTime(program.getStartTime());
            // Compared by year and day of year in the device's zone, so a programme from 23:30
            // past midnight belongs only to the day it starts.
            if (start.get(Calendar.YEAR) == day.get(Calendar.YEAR)
                    && start.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR)) {
                ofDay.add(program);
            }
        }
        epgAdapter.setEpgPrograms(ofDay);
    }

    /**
     * Half-open range: a programme from 20:00 to 21:00 is current at 20:00 but not at 21:00. The
     * first match in list order wins.
     */
    private EpgProgram currentProgram() {
        long now = System.currentTimeMillis();
        for (EpgProgram program : allEpgPrograms) {
            if (program.getStartTime().getTime() <= now && program.getEndTime().getTime() > now) return program;
        }
        return null;
    }

    // ------------------------------------------------------------------------------------------
    // Zapping and the playing channel
    // ------------------------------------------------------------------------------------------

    /**
     * Plays the channel at a position of the playback list, wrapping at both ends. A paid channel
     * the account may not watch is refused as in the live guide, and the current one stays.
     */
    private void zapTo(int position) {
        // An empty list means nothing to zap to.
        if (channels.isEmpty()) return;
        int size = channels.size();
        // The double modulo wraps both ways: with 10 channels, -1 gives 9 and 10 gives 0.
        int target = ((position % size) + size) % size;
        Channel channel = channels.get(target);
        currentChannelPosition = target;
        if (!LiveGuideFragment.paidContentAllowed(this, channel.getIsPaid())) return;
        // isDigitsOnly is true for an empty string, so the isEmpty check is what keeps parseLong
        // from being handed "".
        if (!"1".equals(channel.getPorn()) && TextUtils.isDigitsOnly(nonNull(channel.getLiveTvId())) && !TextUtils.isEmpty(channel.getLiveTvId())) {
            getSharedPreferences("MyFilmesTV", MODE_PRIVATE).edit()
                    .putLong("SELECTED_CHANNEL_ID", Long.parseLong(channel.getLiveTvId())).apply();
        }
        // The id is saved here even for an adult channel, unlike the shortcut data saved in
        // salvarUltimoCanal.
        getSharedPreferences("PlayerState", MODE_PRIVATE).edit()
                .putString("PlayingChannelId", nonNull(channel.getLiveTvId())).apply();
        playChannel(channel);
    }

    private void playChannel(Channel channel) {
        // Reset first, so any retry or answer of the previous channel sees a new vlcSwitchSeq.
        beginFreshLiveChannelPlayback();
        // The engine is chosen before currentChannel changes and before any stream starts.
        switchToPlayerIfNeeded(channel.getPlayer());
        currentChannel = channel;
        if (isProtectedChannel(channel)) {
            requestProtectedPlay(channel, true, currentChannelPosition);
        } else {
            initVideoPlayer(channel.getStreamUrl(), channel.getStreamFrom());
        }
        refreshChannelUiForCurrentChannel("playChannel");
        showEpgForSelectedChannel(channel);
        // Saved synchronously here, before the play-URL answer, so the shortcut and the guide
        // return have the channel right away.
        salvarUltimoCanal(true);
    }

    /** A new channel starts from a clean state: pending work of the last one is dropped. */
    void beginFreshLiveChannelPlayback() {
        // Cancels the previous channel's pending VLC retries and play-URL answers by moving the
        // sequence on.
        vlcSwitchSeq++;
        reconnectAttempts = 0;
        liveRecoveries = 0;
        liveRecoveryPending = false;
        vlcReconnects = 0;
        isReconnecting = false;
        resolvedPlayUrl = null;
        stopExoFrameWatchdog();
        setVisible(reconnectMessage, false);
        // The cover stays until ExoPlayer reaches READY (hideFreezeFrameAfterChannelChange) or VLC
        // reports Playing.
        setVisible(bootOverlay, true);
    }

    /** A channel whose "player" is "vlc" plays in VLC; any other in ExoPlayer. */
    void switchToPlayerIfNeeded(String channelPlayer) {
        // Leaving VLC for an ExoPlayer channel tears VLC down here; moving to VLC is left to
        // playAddress.
        preferVlc = "vlc".equalsIgnoreCase(channelPlayer);
        if (!preferVlc && isUsingVlcPlayer) {
            releaseVlcPlayer();
            isUsingVlcPlayer = false;
            setVisible(vlcVideoLayout, false);
            setVisible(exoPlayerView, true);
        }
    }

    /** Adult channels are protected: they play only behind the adult PIN. */
    boolean isProtectedChannel(Channel channel) {
        return channel != null && "1".equals(channel.getPorn());
    }

    /**
     * Asks for the adult PIN (CategoryAdapter's: create, enter or change it; once given, it holds
     * until a non-adult category opens), then plays the channel.
     */
    void requestProtectedPlay(Channel channel, boolean restoreListFocus, int position) {
        // Before the category list exists the channel is parked, and ChannelListCallback asks for
        // the PIN later.
        if (categoryAdapter == null) {
            pendingProtectedChannel = channel;
            return;
        }
        // Nothing of this channel plays until promptPasswordThenRun runs the action.
        categoryAdapter.promptPasswordThenRun(() -> {
            currentChannel = channel;
            initVideoPlayer(channel.getStreamUrl(), channel.getStreamFrom());
            if (restoreListFocus) restoreChannelListFocusAfterPlayerChange(position);
        });
    }

    /**
     * Saves the playing channel for the Live TV shortcut (LiveTVPrefs) and for the live guide's
     * return (LiveGuidePlayerReturn). Adult channels are never saved.
     */
    void salvarUltimoCanal(boolean now) {
        // Only a live, non-adult channel with an id is saved.
        if (!"tv".equalsIgnoreCase(category) || currentChannel == null || "1".equals(currentChannel.getPorn())
                || TextUtils.isEmpty(currentChannel.getLiveTvId())) {
            return;
        }
        Channel c = currentChannel;
        // Without a stream_url the address from play_channel_v2 is stored; it is null until that
        // answer comes, which is why PlayUrlCallback saves again.
        SharedPreferences.Editor editor = getSharedPreferences("LiveTVPrefs", MODE_PRIVATE).edit()
                .putString("last_channel_id", c.getLiveTvId())
                .putString("last_channel_url", TextUtils.isEmpty(c.getStreamUrl()) ? resolvedPlayUrl : c.getStreamUrl())
                .putString("last_channel_api", AppConfig.getActiveApi())
                .putString("last_channel_name", c.getTvName())
                .putString("last_channel_poster", c.getPosterUrl())
                .putString("last_channel_thumbnail", c.getThumbnailUrl())
                .putString("last_channel_description", c.getDescription())
                .putString("last_channel_epg", c.getEpg())
                .putString("last_channel_category", "tv")
                .putString("last_channel_videoType", TextUtils.isEmpty(c.getVideoType()) ? c.getStreamFrom() : c.getVideoType());
        // The list's current category, else the launch category; never null.
        String categoryTitle = channelAdapter != null && channelAdapter.getCurrentCategoryTitle() != null
                ? channelAdapter.getCurrentCategoryTitle() : nonNull(launchLiveCategoryTitle);
        SharedPreferences.Editor guideReturn = getSharedPreferences("LiveGuidePlayerReturn", MODE_PRIVATE).edit()
                .putBoolean("pending", true)
                .putString("channel_id", c.getLiveTvId())
                .putString("category_title", categoryTitle);
        // now=true writes synchronously with commit (from playChannel); false writes in the
        // background with apply (from PlayUrlCallback).
        if (now) {
            editor.commit();
            guideReturn.commit();
        } else {
            editor.apply();
            guideReturn.apply();
        }
    }

    // ------------------------------------------------------------------------------------------
    // Movies and episodes
    // ------------------------------------------------------------------------------------------

    private void startVod() {
        // Paid content plays only for an active subscription: otherwise the task closes the
        // player and opens the title's details screen.
        if ("1".equals(model.getIsPaid())) new CheckDatabaseTask(this, model).execute();
        // Episodes come only from the model; a movie has none.
        episodes = model.getEpisodeList();
        String url = model.getVideoUrl();
        String type = model.getVideoType();
        setText(R.id.player_title, model.getTitle());
        setText(R.id.player_description, model.getDescription());
        if ("tvseries".equalsIgnoreCase(category) && episodes != null && !episodes.isEmpty()) {
            setupEpisodesList();
            // The index must fall inside the list; otherwise the model's own URL plays with no
            // episode details.
            if (currentEpisodeIndex >= 0 && currentEpisodeIndex < episodes.size()) {
                Episode episode = episodes.get(currentEpisodeIndex);
                // The model's URL wins, and the episode's file is used only when the model has
                // none.
                if (TextUtils.isEmpty(url)) {
                    url = episode.getFileUrl();
                    type = episode.getFileType();
                }
                updateUIWithEpisodeDetails(episode);
            }
        }
        initVideoPlayer(url, type);
    }

    /**
     * A chosen episode goes to onEpisodeChosen; the adapter also gets the toggle button so it can
     * update it.
     */
    private void setupEpisodesList() {
        episodesRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        episodesAdapter = new EpisodesAdapter(episodes, this::onEpisodeChosen, episodesRecyclerView, btnToggleEpisodes);
        // Keeps currentEpisodeIndex in step with the adapter's own selection.
        episodesAdapter.setOnEpisodeChangeListener(index -> currentEpisodeIndex = index);
        episodesRecyclerView.setAdapter(episodesAdapter);
    }

    /**
     * Hides the list when visible; otherwise brings it above the video and lets the adapter show
     * it.
     */
    private void toggleEpisodesList() {
        if (episodesAdapter == null) return;
        if (episodesRecyclerView.getVisibility() == View.VISIBLE) {
            episodesRecyclerView.setVisibility(View.GONE);
            btnToggleEpisodes.setText(R.string.episode_list);
        } else {
            episodesRecyclerView.bringToFront();
            episodesAdapter.showEpisodesList();
        }
    }

    /**
     * indexOf relies on Episode.equals; an episode not found gives -1, which playEpisode ignores.
     */
    private void onEpisodeChosen(Episode episode) {
        int index = episodes.indexOf(episode);
        playEpisode(index);
        episodesAdapter.setPlayingEpisodeIndex(index);
    }

    private void playEpisode(int index) {
        // Asking for the episode already playing does nothing.
        if (episodes == null || index < 0 || index >= episodes.size() || index == currentEpisodeIndex) return;
        // Runs before initVideoPlayer replaces player and lastVideoUrl, so the outgoing episode's
        // position is what gets saved.
        saveVodProgress();
        Episode episode = episodes.get(index);
        initVideoPlayer(episode.getFileUrl(), episode.getFileType());
        updateUIWithEpisodeDetails(episode);
        currentEpisodeIndex = index;
    }

    void updateUIWithEpisodeDetails(Episode episode) {
        if (episode == null) return;
        // The series title from the episode, else the model's title.
        setText(R.id.player_title, TextUtils.isEmpty(episode.getTvSeriesTitle()) ? model.getTitle() : episode.getTvSeriesTitle());
        setText(R.id.player_description, getString(R.string.episode_short_format,
                nonNull(episode.getSeasonName()), nonNull(episode.getEpisodesName())));
        int index = episodes != null ? episodes.indexOf(episode) : -1;
        if (episodesAdapter != null && index >= 0) episodesAdapter.setPlayingEpisodeIndexSilently(index);
        boolean series = episodes != null && index >= 0;
        // Next shows unless this is the last episode, back unless it is the first: with 5 episodes
        // at index 4 only back shows.
        setVisible(findViewById(R.id.next_episode), series && index < episodes.size() - 1);
        setVisible(findViewById(R.id.back_episode), series && index > 0);
    }

    private void seekBy(long deltaMs) {
        // Clamped at zero: at 6 s, going back 10 s lands at 0.
        if (player != null) player.seekTo(Math.max(0L, player.getCurrentPosition() + deltaMs));
    }

    /**
     * Cycles Fit, Zoom, Fill and back to Fit; any other mode goes to Fit.
     */
    private void cycleResizeMode() {
        int mode = exoPlayerView.getResizeMode();
        exoPlayerView.setResizeMode(mode == AspectRatioFrameLayout.RESIZE_MODE_FIT ? AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                : mode == AspectRatioFrameLayout.RESIZE_MODE_ZOOM ? AspectRatioFrameLayout.RESIZE_MODE_FILL
                : AspectRatioFrameLayout.RESIZE_MODE_FIT);
    }

    /**
     * Drops the query string, so "video.mp4?t=1" and "video.mp4?t=2" share the key "video.mp4".
     */
    private static String baseKey(String url) {
        return url.split("\\?")[0];
    }

    private String continueWatchingListKey() {
        // The API from app_prefs, "LATAM" if unset, upper-cased: "latam" gives "videoList_LATAM".
        String api = getSharedPreferences("app_prefs", MODE_PRIVATE).getString("active_api", "LATAM");
        return "videoList_" + api.toUpperCase(Locale.ROOT);
    }

    /**
     * Keeps where a movie or an episode stopped, for resume and Home's "Continue Assistindo"
     * (MyFilmesVOD: the per-URL keys and the list videoList_API).
     */
    private void saveVodProgress() {
        // Live TV, no player or no URL: nothing to save.
        if ("tv".equalsIgnoreCase(category) || player == null || TextUtils.isEmpty(lastVideoUrl)) return;
        long position = player.getCurrentPosition();
        long duration = player.getDuration();
        // Unknown or zero durations, position 0 and the last three seconds are not saved: with a
        // duration of 600000 ms, a position of 598500 ms is skipped.
        if (duration <= 0 || duration == C.TIME_UNSET || position <= 0 || position >= duration - 3000) return;
        boolean series = "tvseries".equalsIgnoreCase(category);
        Episode episode = series && episodes != null && currentEpisodeIndex >= 0 && currentEpisodeIndex < episodes.size()
                ? episodes.get(currentEpisodeIndex) : null;
        // Episodes are keyed by episode id, movies by the model id.
        String videoId = episode != null ? episode.getEpisodesId() : String.valueOf(model.getId());
        String serieId = series ? String.valueOf(model.getSeriesId()) : "";
        String episodeId = episode != null ? episode.getEpisodesId() : "";
        String description = episode != null
                ? getString(R.string.episode_short_format, nonNull(episode.getSeasonName()), nonNull(episode.getEpisodesName()))
                : model.getDescription();
        String key = baseKey(lastVideoUrl);
        SharedPreferences prefs = getSharedPreferences("MyFilmesVOD", MODE_PRIVATE);
        String listKey = continueWatchingListKey();
        List<VideoDetails> list = null;
        // A list that cannot be parsed is replaced by a new one.
        try {
            list = new Gson().fromJson(prefs.getString(listKey, null), WATCHED_LIST);
        } catch (RuntimeException ignored) {
        }
        if (list == null) list = new ArrayList<>();
        // Any older entry with the same URL or id is removed first, so the title appears once, at
        // the end of the list.
        removeWatched(list, lastVideoUrl, videoId);
        list.add(new VideoDetails(videoId, serieId, episodeId, model.getTitle(), model.getBgImageUrl(), model.getCardImageUrl(),
                description, category, model.getVideoType(), position, lastVideoUrl, duration));
        // The list and the per-URL keys go in one apply; startExoPlayback reads the "_position"
        // key back to resume.
        prefs.edit()
                .putString(listKey, new Gson().toJson(list))
                .putString(key + "_id", videoId)
                .putString(key + "_serieid", serieId)
                .putString(key + "_episodeid", episodeId)
                .putString(key + "_title", model.getTitle())
                .putString(key + "_thumbnail_url", model.getBgImageUrl())
                .putString(key + "_cardimage_url", model.getCardImageUrl())
                .putString(key + "_description", description)
                .putString(key + "_category", category)
                .putString(key + "_videotype", model.getVideoType())
                .putLong(key + "_position", position)
                .putLong(key + "_total_duration", duration)
                .putBoolean("should_refresh_continue_watching", true)
                .apply();
    }

    /**
     * Runs backwards so a removal does not shift entries not yet visited; null entries are dropped
     * too.
     */
    private static void removeWatched(List<VideoDetails> list, String url, String id) {
        for (int i = list.size() - 1; i >= 0; i--) {
            VideoDetails video = list.get(i);
            if (video == null || TextUtils.equals(video.getVideoUrl(), url) || (id != null && id.equals(video.getVideoId()))) {
                list.remove(i);
            }
        }
    }

    /** A title watched to its end leaves "Continue Assistindo". */
    void clearSavedPosition(String url, String id) {
        // An empty URL has no keys to clear.
        if (TextUtils.isEmpty(url)) return;
        SharedPreferences prefs = getSharedPreferences("MyFilmesVOD", MODE_PRIVATE);
        String listKey = continueWatchingListKey();
        SharedPreferences.Editor editor = prefs.edit();
        try {
            // A list that cannot be parsed is left as stored; the per-URL keys below are removed
            // anyway.
            List<VideoDetails> list = new Gson().fromJson(prefs.getString(listKey, null), WATCHED_LIST);
            if (list != null) {
                removeWatched(list, url, id);
                editor.putString(listKey, new Gson().toJson(list));
            }
        } catch (RuntimeException ignored) {
        }
        String key = baseKey(url);
        // The same suffixes saveVodProgress writes.
        for (String suffix : new String[]{"_id", "_serieid", "_episodeid", "_title", "_thumbnail_url", "_cardimage_url",
                "_description", "_category", "_videotype", "_position", "_total_duration"}) {
            editor.remove(key + suffix);
        }
        editor.putBoolean("should_refresh_continue_watching", true).apply();
    }

    /** Catalogue movies to suggest when a movie ends (the movies list, without this one). */
    void requestMovieRecommendationsIfNeeded() {
        // The flag is set only once a request is actually made, so a missing server lets a later
        // call try again.
        if (recommendationsRequested) return;
        ApiService api = api();
        if (api == null) return;
        recommendationsRequested = true;
        api.getMovies(AppConfig.getApiKey(), 1).enqueue(new RecommendationsCallback());
    }

    private final class RecommendationsCallback implements Callback<List<Movie>> {
        @Override
        public void onResponse(Call<List<Movie>> call, Response<List<Movie>> response) {
            if (!response.isSuccessful() || response.body() == null) return;
            List<Movie> suggestions = new ArrayList<>();
            for (Movie movie : response.body()) {
                // The first six movies whose id differs from this one's, in the server's order.
                if (suggestions.size() < 6 && !model.getMovieId().equals(movie.getVideosId())) suggestions.add(movie);
            }
            movieRecommendations = suggestions;
        }

        @Override
        public void onFailure(Call<List<Movie>> call, Throwable t) {
            DebugLog.w(TAG, "Sugestões indisponíveis", t);
        }
    }

    /**
     * Shown at most once per screen, and never over a dialog already showing.
     */
    void showMovieRecommendationsIfReady() {
        if (movieRecommendationsShown || movieRecommendations == null || movieRecommendations.isEmpty() || isFinishing()) return;
        if (recommendationsDialog != null && recommendationsDialog.isShowing()) return;
        movieRecommendationsShown = true;
        String[] titles = new String[movieRecommendations.size()];
        for (int i = 0; i < titles.length; i++) titles[i] = movieRecommendations.get(i).getTitle();
        recommendationsDialog = new AlertDialog.Builder(this, R.style.AlertDialogCustom)
                .setTitle(R.string.recommendations_title)
                .setItems(titles, (dialog, which) -> openDetails(movieRecommendations.get(which)))
                .setOnCancelListener(dialog -> {
                    // Cancelling closes the player only once playback has ended or there is no
                    // player; otherwise playback goes on.
                    if (player == null || player.getPlaybackState() == Player.STATE_ENDED) finish();
                })
                .show();
    }

    /**
     * The player finishes after starting the details screen, so Back from there does not return
     * here.
     */
    private void openDetails(Movie movie) {
        Intent intent = new Intent(this, DetailsActivity.class)
                .putExtra("id", movie.getVideosId())
                .putExtra("type", "movie")
                .putExtra("thumbImage", movie.getThumbnailUrl())
                .putExtra("posterImage", movie.getPosterUrl());
        startActivity(intent);
        finish();
    }

    // ------------------------------------------------------------------------------------------
    // ExoPlayer
    // ------------------------------------------------------------------------------------------

    /**
     * Plays a URL. A live channel with a "play_stream" gets its address from play_channel_v2 first;
     * a channel meant for VLC goes to VLC.
     */
    void initVideoPlayer(String url, String type) {
        // The end screens of a finished title are hidden whenever something new starts.
        setVisible(findViewById(R.id.end_of_series_layout), false);
        setVisible(findViewById(R.id.end_of_movie_layout), false);
        // For a play_stream channel the url argument is ignored and the address comes from the
        // server.
        if ("tv".equalsIgnoreCase(category) && currentChannel != null && !TextUtils.isEmpty(currentChannel.getPlayStream())) {
            requestPlayUrl(currentChannel, type);
            return;
        }
        // No address at all: the unavailable message instead of a player.
        if (TextUtils.isEmpty(url)) {
            showChannelUnavailable();
            return;
        }
        playAddress(url, type);
    }

    /** Plays an address with the player chosen for it: VLC when preferred, else ExoPlayer. */
    private void playAddress(String url, String type) {
        // preferVlc was set by switchToPlayerIfNeeded for the channel; VOD leaves it false, so it
        // plays in ExoPlayer.
        if (preferVlc) {
            playInVlc(url);
        } else {
            startExoPlayback(url, type);
        }
    }

    /**
     * ExoPlayer is released before VLC attaches, so only one engine holds the stream.
     */
    private void playInVlc(String url) {
        releaseExoPlayer();
        setVisible(exoPlayerView, false);
        setVisible(vlcVideoLayout, true);
        startVlcPlayback(url);
    }

    private void requestPlayUrl(Channel channel, String type) {
        ApiService api = api();
        if (api == null) {
            showChannelUnavailable();
            return;
        }
        // The MAC, possibly empty, and a device id made from it go to play_channel_v2 with the
        // device details.
        String mac = deviceMac();
        api.getPlayChannelV2(AppConfig.getApiKey(), channel.getPlayStream(), channel.getPlayProtocol(),
                PreferenceUtils.getUserId(this), mac, new DeviceIdGenerator().generateDeviceIdNative(mac), APP_VERSION,
                android.os.Build.MODEL, android.os.Build.MANUFACTURER + " " + android.os.Build.DEVICE, "android",
                1, channel.getLiveTvId(), channel.getTvName()).enqueue(new PlayUrlCallback(vlcSwitchSeq, type));
    }

    /** play_channel_v2's answer: the address to play, unless another channel was chosen since. */
    private final class PlayUrlCallback implements Callback<PlayUrlResponse> {
        /**
         * The sequence value when the request was made.
         */
        private final int seq;
        private final String type;

        PlayUrlCallback(int seq, String type) {
            this.seq = seq;
            this.type = type;
        }

        @Override
        public void onResponse(Call<PlayUrlResponse> call, Response<PlayUrlResponse> response) {
            // An answer for a channel left since, or for a closing screen, is dropped.
            if (seq != vlcSwitchSeq || isFinishing()) return;
            PlayUrlResponse body = response.body();
            // Only status "ok" with a non-empty url plays; anything else shows the channel as
            // unavailable.
            if (!response.isSuccessful() || body == null || !"ok".equalsIgnoreCase(body.status) || TextUtils.isEmpty(body.url)) {
                showChannelUnavailable();
                return;
            }
            playAddress(body.url, type);
            // The Live TV shortcut reopens a channel with no stream_url at the address it got.
            resolvedPlayUrl = body.url;
            salvarUltimoCanal(false);
        }

        @Override
        public void onFailure(Call<PlayUrlResponse> call, Throwable t) {
            if (seq == vlcSwitchSeq && !isFinishing()) showChannelUnavailable();
        }
    }

    /**
     * Any player stays as it is; only the spinner, the reconnect message and the toast change.
     */
    private void showChannelUnavailable() {
        setVisible(progressBar, false);
        setVisible(reconnectMessage, true);
        Toast.makeText(this, R.string.channel_unavailable, Toast.LENGTH_SHORT).show();
    }

    private void startExoPlayback(String url, String type) {
        // Both engines are released first. A new player and track selector per address means
        // listeners and track overrides of the previous title do not carry over.
        releaseExoPlayer();
        releaseVlcPlayer();
        isUsingVlcPlayer = false;
        setVisible(vlcVideoLayout, false);
        setVisible(exoPlayerView, true);
        lastVideoUrl = url;
        // The saved audio and subtitle languages must be applied again for this title.
        savedTrackPrefsApplied = false;

        trackSelector = new DefaultTrackSelector(this);
        player = new SimpleExoPlayer.Builder(this, new CustomRenderersFactory(this))
                .setTrackSelector(trackSelector)
                .build();
        exoPlayerView.setPlayer(player);
        // PlayerActivity$55 gets the URL; PlayerActivity$57 gets the track buttons, the URL and
        // the type.
        player.addListener(new PlayerActivity$55(this, url));
        player.addListener(new PlayerActivity$57(this, findViewById(R.id.audio_track_selection),
                findViewById(R.id.subtitle_track_selection),
                findViewById(R.id.customize_subtitle_button), url, type));
        player.setMediaSource(mediaSource(url, type));
        if (!"tv".equalsIgnoreCase(category)) {
            // The model's own position on the first VOD start, else the per-URL saved position, so
            // a later episode resumes from its own key.
            long resumeAt = firstVodStart && model.getPosition() > 0 ? model.getPosition()
                    : getSharedPreferences("MyFilmesVOD", MODE_PRIVATE).getLong(baseKey(url) + "_position", 0L);
            // Seeking before prepare makes loading begin at the resume point.
            if (resumeAt > 0) player.seekTo(resumeAt);
            firstVodStart = false;
        }
        player.prepare();
        player.setPlayWhenReady(true);
        setVisible(progressBar, true);
        if ("tv".equalsIgnoreCase(category)) {
            // The watchdog's first look is ten seconds in; checkFrameAdvances reposts itself every
            // ten seconds after that.
            handler.postDelayed(frameWatchdog, 10000);
        }
    }

    private MediaSource mediaSource(String url, String type) {
        // Redirects that change between http and https are followed, which DefaultHttpDataSource
        // does not do by default.
        DefaultHttpDataSource.Factory http = new DefaultHttpDataSource.Factory()
                .setUserAgent("PlayOnePlus-TV")
                .setAllowCrossProtocolRedirects(true);
        MediaItem item = MediaItem.fromUri(Uri.parse(url));
        String lower = url.toLowerCase(Locale.ROOT);
        // The type wins and the URL is the fallback. "hls" or "m3u8", or ".m3u8" anywhere in the
        // URL, gives HLS; "dash" or ".mpd" gives DASH; anything else, such as an .mp4 link, plays
        // as progressive. HLS is tested first.
        if ("hls".equalsIgnoreCase(type) || "m3u8".equalsIgnoreCase(type) || lower.contains(".m3u8")) {
            return new HlsMediaSource.Factory(http).createMediaSource(item);
        }
        if ("dash".equalsIgnoreCase(type) || lower.contains(".mpd")) {
            return new DashMediaSource.Factory(http).createMediaSource(item);
        }
        return new ProgressiveMediaSource.Factory(http).createMediaSource(item);
    }

    /**
     * Also drops the watchdog and every post on bufferingHandler and countdownHandler together
     * with the player.
     */
    private void releaseExoPlayer() {
        stopExoFrameWatchdog();
        bufferingHandler.removeCallbacksAndMessages(null);
        countdownHandler.removeCallbacksAndMessages(null);
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * True only for live TV on ExoPlayer with a player present.
     */
    boolean isExoLiveTv() {
        return "tv".equalsIgnoreCase(category) && !isUsingVlcPlayer && player != null;
    }

    /**
     * Walks the cause chain and matches either the exception type or "timestamp discontinuity" in
     * a message, ignoring case.
     */
    boolean containsAudioTimestampDiscontinuity(PlaybackException error) {
        for (Throwable t = error; t != null; t = t.getCause()) {
            if (t instanceof AudioSink.UnexpectedDiscontinuityException) return true;
            if (t.getMessage() != null && t.getMessage().toLowerCase(Locale.US).contains("timestamp discontinuity")) return true;
        }
        return false;
    }

    /**
     * Matches the error code, or a BehindLiveWindowException anywhere in the cause chain.
     */
    boolean containsBehindLiveWindow(PlaybackException error) {
        if (error.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) return true;
        for (Throwable t = error; t != null; t = t.getCause()) {
            if (t instanceof BehindLiveWindowException) return true;
        }
        return false;
    }

    /**
     * Restarts a live stream at its live edge, one attempt at a time, waiting longer each time;
     * after five attempts the channel goes to VLC.
     */
    void recoverExoLivePlayback(String reason) {
        // liveRecoveryPending keeps overlapping triggers, such as the frame watchdog and the
        // buffering timeout, to a single scheduled attempt.
        if (!isExoLiveTv() || isFinishing() || liveRecoveryPending) return;
        // After five attempts the sixth call hands the channel to VLC.
        if (liveRecoveries >= MAX_LIVE_RECOVERIES) {
            fallbackExoLiveToVlc(reason);
            return;
        }
        // The count resets at READY (hideFreezeFrameAfterChannelChange) and on each new channel,
        // so it counts one outage at a time.
        liveRecoveries++;
        liveRecoveryPending = true;
        isReconnecting = true;
        setVisible(progressBar, true);
        DebugLog.w(TAG, "Recuperando a TV ao vivo (" + reason + "), tentativa " + liveRecoveries);
        // The wait grows with each attempt: attempts 1 to 5 wait 1, 2, 3, 4 and 5 seconds.
        handler.postDelayed(() -> {
            liveRecoveryPending = false;
            if (player == null || isFinishing()) return;
            player.prepare();
            player.seekToDefaultPosition();
            player.setPlayWhenReady(true);
        }, 1000L * liveRecoveries);
    }

    void fallbackExoLiveToVlc(String reason) {
        // Does nothing if VLC already plays or there is no address to hand over; lastVideoUrl is
        // the address ExoPlayer was playing.
        if (isUsingVlcPlayer || TextUtils.isEmpty(lastVideoUrl)) return;
        DebugLog.w(TAG, "TV ao vivo no VLC: " + reason);
        playInVlc(lastVideoUrl);
    }

    /** A live picture whose position stops moving for ten seconds is restarted. */
    private void checkFrameAdvances() {
        // Returns without reposting, so the watchdog stops once live ExoPlayer playback is over.
        if (!isExoLiveTv()) return;
        long position = player.getCurrentPosition();
        // Only a player that is READY and meant to play, whose position equals the last sample,
        // counts as frozen; buffering or paused never triggers. Samples of 52000 and then 52000 ms
        // start a recovery.
        if (player.getPlaybackState() == Player.STATE_READY && player.getPlayWhenReady() && position == lastWatchdogPosition) {
            recoverExoLivePlayback("imagem parada");
        }
        lastWatchdogPosition = position;
        handler.postDelayed(frameWatchdog, 10000);
    }

    /**
     * The next sample starts fresh, since -1 matches no position.
     */
    void stopExoFrameWatchdog() {
        handler.removeCallbacks(frameWatchdog);
        lastWatchdogPosition = -1L;
    }

    /** READY: the loading cover of a channel change goes away. */
    void hideFreezeFrameAfterChannelChange() {
        setVisible(bootOverlay, false);
        setVisible(progressBar, false);
        // Reaching READY ends the outage, so the recovery count starts over.
        liveRecoveries = 0;
        // The play/pause refocus applies only to VOD.
        if (pendingRefocusPlayPause && !"tv".equalsIgnoreCase(category)) {
            pendingRefocusPlayPause = false;
            focusPlayPauseSafe();
        }
    }

    // ------------------------------------------------------------------------------------------
    // VLC
    // ------------------------------------------------------------------------------------------

    void startVlcPlayback(String url) {
        // An empty address leaves any current VLC player untouched.
        if (TextUtils.isEmpty(url)) return;
        releaseVlcPlayer();
        lastVideoUrl = url;
        try {
            vlcPlayer = new MediaPlayer(VLCInstance.get(this));
            vlcPlayer.attachViews(vlcVideoLayout, null, false, false);
            Media media = new Media(VLCInstance.get(this), Uri.parse(url));
            vlcPlayer.setMedia(media);
            media.release();
            vlcPlayer.setEventListener(this::onVlcEvent);
            vlcPlayer.play();
            // Set only after play() returns without throwing.
            isUsingVlcPlayer = true;
            setVisible(progressBar, true);
        } catch (Throwable t) {
            // No LibVLC on this device: nothing else can play the stream.
            DebugLog.e(TAG, "VLC indisponível", t);
            releaseVlcPlayer();
            isUsingVlcPlayer = false;
            showChannelUnavailable();
        }
    }

    /**
     * Playing clears the covers and resets the reconnect count; Buffering shows the spinner below
     * 100%.
     */
    private void onVlcEvent(MediaPlayer.Event event) {
        switch (event.type) {
            case MediaPlayer.Event.Playing:
                isPlaying = true;
                vlcReconnects = 0;
                setVisible(progressBar, false);
                setVisible(bootOverlay, false);
                setVisible(reconnectMessage, false);
                break;
            case MediaPlayer.Event.Buffering:
                setVisible(progressBar, event.getBuffering() < 100f);
                break;
            case MediaPlayer.Event.EncounteredError:
            case MediaPlayer.Event.EndReached:
                isPlaying = false;
                // On live TV up to five retries, waiting 2, 4, 6, 8 and 10 seconds. For VOD, or
                // after the fifth retry, the reconnect message shows instead.
                if ("tv".equalsIgnoreCase(category) && vlcReconnects < MAX_LIVE_RECOVERIES) {
                    vlcReconnects++;
                    String url = lastVideoUrl;
                    // The retry captures the address and the sequence, so a channel change in
                    // between, or a switch back to ExoPlayer, cancels it.
                    int seq = vlcSwitchSeq;
                    handler.postDelayed(() -> {
                        if (seq == vlcSwitchSeq && isUsingVlcPlayer) startVlcPlayback(url);
                    }, 2000L * vlcReconnects);
                } else {
                    setVisible(reconnectMessage, true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The listener is removed before stop so no events reach onVlcEvent during release; a failure
     * is logged and the field is still cleared.
     */
    private void releaseVlcPlayer() {
        if (vlcPlayer == null) return;
        try {
            vlcPlayer.setEventListener(null);
            vlcPlayer.stop();
            vlcPlayer.detachViews();
            vlcPlayer.release();
        } catch (Throwable t) {
            DebugLog.w(TAG, "Falha ao liberar o VLC", t);
        }
        vlcPlayer = null;
    }

    // ------------------------------------------------------------------------------------------
    // Controls
    // ------------------------------------------------------------------------------------------

    /** Live TV hides the movie controls and the seek bar; episodes show their buttons. */
    void applyControlsForCategory() {
        // Reads category and episodes as they are when called.
        boolean tv = "tv".equalsIgnoreCase(category);
        boolean series = "tvseries".equalsIgnoreCase(category);
        setVisible(findViewById(R.id.exo_vod_controls), !tv);
        setVisible(findViewById(R.id.seekbar_layout), !tv);
        setVisible(btnToggleEpisodes, series);
        setVisible(findViewById(R.id.next_episode), series && episodes != null && currentEpisodeIndex < episodes.size() - 1);
        setVisible(findViewById(R.id.back_episode), series && currentEpisodeIndex > 0);
        // The record button shows on live TV only.
        setVisible(recordButton, tv);
    }

    /**
     * A hide still pending is cancelled too, so it cannot fire on controls shown later.
     */
    void hideAllControlsImediatamente() {
        overlayHandler.removeCallbacks(hideOverlayRunnable);
        if (exoPlayerView != null) exoPlayerView.hideController();
        setVisible(findViewById(R.id.info_layout), false);
        setVisible(findViewById(R.id.control_layout), false);
    }

    /**
     * On live TV the banner stands in for the controls.
     */
    void showAllControlsTemporariamente() {
        if ("tv".equalsIgnoreCase(category)) {
            showChannelBanner();
            return;
        }
        setVisible(findViewById(R.id.info_layout), true);
        setVisible(findViewById(R.id.control_layout), true);
        setVisible(findViewById(R.id.seekbar_layout), true);
        exoPlayerView.showController();
    }

    /** The VOD buffering shows the title alone. */
    void showVodPreparingInfoOnly() {
        // The controller is made visible, but only the title block shows inside it.
        exoPlayerView.showController();
        setVisible(findViewById(R.id.info_layout), true);
        setVisible(findViewById(R.id.control_layout), false);
    }

    /**
     * Runs through runOnUiThread, so other threads can call it. setUseController(false) keeps
     * ExoPlayer's controller from showing until restoreExoTvControllerAfterListClosed enables it
     * again.
     */
    void forceHideExoTvLayoutOnlyLoading(boolean showLoading) {
        runOnUiThread(() -> {
            if (!"tv".equalsIgnoreCase(category)) return;
            overlayHandler.removeCallbacks(hideOverlayRunnable);
            exoPlayerView.hideController();
            exoPlayerView.setUseController(false);
            setVisible(findViewById(R.id.info_layout), false);
            setVisible(findViewById(R.id.control_layout), false);
            setVisible(progressBar, showLoading);
            if (showLoading) progressBar.bringToFront();
        });
    }

    /**
     * On the main thread runOnUiThread runs the hide at once, so the controller is enabled again
     * after it, not before.
     */
    void restoreExoTvControllerAfterListClosed() {
        if (!"tv".equalsIgnoreCase(category)) return;
        forceHideExoTvLayoutOnlyLoading(false);
        if (!isChannelListVisible) {
            exoPlayerView.setUseController(true);
            exoPlayerView.hideController();
            exoPlayerView.setFocusable(true);
            exoPlayerView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        }
    }

    /** The live overlays (list, banner, loading) stay above the video surface. */
    void scheduleExoTvOverlayLayering() {
        // Posted so it runs after the pending view changes; the spinner is raised last and ends on
        // top.
        mainHandler.post(() -> {
            if (isChannelListVisible) channelsListLayout.bringToFront();
            if (channelBanner.getVisibility() == View.VISIBLE) channelBanner.bringToFront();
            progressBar.bringToFront();
        });
    }

    /**
     * Picks pause while playing and play otherwise, since only the visible one can take focus;
     * does nothing while seeking or on live TV.
     */
    void focusPlayPauseSafe() {
        if (isSeeking || exoPlayerView == null || "tv".equalsIgnoreCase(category)) return;
        View target = exoPlayerView.findViewById(player != null && player.isPlaying()
                ? R.id.exo_pause : R.id.exo_play);
        if (target != null && target.getVisibility() == View.VISIBLE) target.requestFocus();
    }

    /**
     * Only while the seek bar had focus: the controller comes back and the seek bar is focused
     * again.
     */
    void restoreVodSeekFocusAfterStateChange() {
        if (!vodSeekFocusActive) return;
        exoPlayerView.showController();
        View timeBar = findViewById(R.id.exo_progress);
        if (timeBar != null) timeBar.requestFocus();
    }

    // ------------------------------------------------------------------------------------------
    // Audio and subtitle tracks
    // ------------------------------------------------------------------------------------------

    private void showTrackDialog(int trackType) {
        // Nothing to choose without a player.
        if (player == null) return;
        List<String> labels = new ArrayList<>();
        List<TrackSelectionOverride> choices = new ArrayList<>();
        List<String> languages = new ArrayList<>();
        // Subtitles get an "off" entry first, with a null override. The three lists stay
        // index-aligned, so the chosen index picks from all of them.
        if (trackType == C.TRACK_TYPE_TEXT) {
            labels.add(getString(R.string.subtitles_off));
            choices.add(null);
            languages.add("off");
        }
        for (Tracks.Group group : player.getCurrentTracks().getGroups()) {
            if (group.getType() != trackType) continue;
            for (int i = 0; i < group.length; i++) {
                // Unsupported tracks are not offered.
                if (!group.isTrackSupported(i)) continue;
                Format format = group.getTrackFormat(i);
                // Label, else the language's display name, else "Faixa n", where n counts the
                // entries so far: the first unlabelled audio track is "Faixa 1", the first
                // unlabelled subtitle "Faixa 2" because "off" comes first.
                labels.add(format.label != null ? format.label
                        : format.language != null ? new Locale(format.language).getDisplayLanguage() : "Faixa " + (labels.size() + 1));
                choices.add(new TrackSelectionOverride(group.getMediaTrackGroup(), i));
                languages.add(format.language);
            }
        }
        new AlertDialog.Builder(this, R.style.AlertDialogCustom)
                .setTitle(trackType == C.TRACK_TYPE_AUDIO ? R.string.ui_audio : R.string.ui_subtitles)
                .setItems(labels.toArray(new String[0]), (dialog, which) -> {
                    // Earlier overrides of this type are cleared; the type is disabled only for
                    // "off", otherwise the chosen track is pinned.
                    DefaultTrackSelector.Parameters.Builder parameters = trackSelector.buildUponParameters()
                            .clearOverridesOfType(trackType)
                            .setTrackTypeDisabled(trackType, choices.get(which) == null);
                    if (choices.get(which) != null) parameters.addOverride(choices.get(which));
                    trackSelector.setParameters(parameters);
                    // Saves the language ("off" for no subtitles, null for a track without a
                    // language), which applySavedTrackLanguagePreferences reads for the next
                    // title.
                    getSharedPreferences("player_prefs", MODE_PRIVATE).edit()
                            .putString(trackType == C.TRACK_TYPE_AUDIO ? "audio_language" : "text_language", languages.get(which))
                            .apply();
                })
                .show();
    }

    /** The audio and subtitle languages last chosen apply to the next title too. */
    void applySavedTrackLanguagePreferences() {
        // No player or no selector: nothing to apply yet.
        if (player == null || trackSelector == null) return;
        SharedPreferences prefs = getSharedPreferences("player_prefs", MODE_PRIVATE);
        String audio = prefs.getString("audio_language", null);
        String text = prefs.getString("text_language", null);
        // Nothing saved: marked as applied so the retries stop.
        if (audio == null && text == null) {
            savedTrackPrefsApplied = true;
            return;
        }
        // Tracks are not known yet; it returns without marking, so a retry tries again.
        if (player.getCurrentTracks().isEmpty()) return;
        DefaultTrackSelector.Parameters.Builder parameters = trackSelector.buildUponParameters();
        if (audio != null) parameters.setPreferredAudioLanguage(audio);
        // "off" disables subtitles; any other saved language enables them and prefers that
        // language.
        if ("off".equals(text)) {
            parameters.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true);
        } else if (text != null) {
            parameters.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false).setPreferredTextLanguage(text);
        }
        trackSelector.setParameters(parameters);
        savedTrackPrefsApplied = true;
    }

    void scheduleSavedTrackPreferenceRetries() {
        // Retries 0.5, 1.5 and 3 seconds after the call; each does nothing once the preferences
        // are applied.
        for (long delay : new long[]{500L, 1500L, 3000L}) {
            handler.postDelayed(() -> {
                if (!savedTrackPrefsApplied) applySavedTrackLanguagePreferences();
            }, delay);
        }
    }

    // ------------------------------------------------------------------------------------------
    // Connectivity watchdog (PlayerActivity$13) and network speed
    // ------------------------------------------------------------------------------------------

    boolean hasActiveInternetConnection() {
        // Asks NetworkInst whether the device has a network.
        return new NetworkInst(this).isNetworkAvailable();
    }

    /** The API server answers (any HTTP status) within six seconds. */
    boolean isBackendReachable() {
        String base = AppConfig.getBaseUrl();
        if (TextUtils.isEmpty(base)) return false;
        long started = System.currentTimeMillis();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(base).openConnection();
            connection.setConnectTimeout(6000);
            connection.setReadTimeout(6000);
            // Any response code counts, even an error page; only a failure to connect or a timeout
            // returns false, and only success updates the latency. It blocks, so it cannot run on
            // the main thread.
            connection.getResponseCode();
            lastBackendLatencyMs = System.currentTimeMillis() - started;
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    boolean isInternetSlow() {
        // Over three seconds is slow: 3500 ms is slow, 3000 ms is not.
        return lastBackendLatencyMs > 3000;
    }

    /**
     * Posted to the main thread, so a background check can call it.
     */
    void showInternetWarning() {
        runOnUiThread(() -> {
            setVisible(internetWarning, true);
            internetWarning.bringToFront();
        });
    }

    /** Back online after a drop: the channel list is loaded again (PlayerActivity$23). */
    void hideInternetWarning() {
        // Read at call time: only a previous check that found no internet counts as a recovery, so
        // a normal good check does not reload the channel list.
        boolean recovered = Boolean.FALSE.equals(lastInternetStatus);
        runOnUiThread(() -> {
            setVisible(internetWarning, false);
            if (recovered && "tv".equalsIgnoreCase(category)) {
                isReconnecting = true;
                setVisible(bootOverlay, true);
                fetchAndUpdateChannelData();
            }
        });
    }

    /** After a reconnect the list marks the playing channel again and it plays anew. */
    void syncUiWithCurrentChannelAfterVlcReconnect(String reason) {
        if (currentChannel == null) return;
        refreshChannelUiForCurrentChannel(reason);
        // Plays again only when neither engine exists.
        if (player == null && vlcPlayer == null) playChannel(currentChannel);
    }

    /**
     * The estimate is in bits per second: 4,500,000 shows "4.50 Mbps".
     */
    private void updateNetworkSpeed() {
        long bitrate = DefaultBandwidthMeter.getSingletonInstance(this).getBitrateEstimate();
        ((TextView) findViewById(R.id.network_speed)).setText(String.format(Locale.US, "%.2f Mbps", bitrate / 1_000_000f));
    }

    // ------------------------------------------------------------------------------------------
    // Recording (TvRecordingManager)
    // ------------------------------------------------------------------------------------------

    /**
     * Starts recording the playing channel (with the programme now on, from the guide) to the
     * recording destination, or stops the recording under way.
     */
    void toggleRecording() {
        // The same listener is reused for stop and start.
        TvRecordingManager recorder = TvRecordingManager.get();
        if (recordingListener == null) recordingListener = new PlayerActivity$34(this);
        if (recorder.isRecording()) {
            recorder.stop(this, recordingListener);
            return;
        }
        // A channel and an address are both needed; lastVideoUrl is the address the player has,
        // the resolved one for play_stream channels.
        if (currentChannel == null || TextUtils.isEmpty(lastVideoUrl)) {
            Toast.makeText(this, R.string.channel_unavailable, Toast.LENGTH_SHORT).show();
            return;
        }
        EpgProgram now = currentProgram();
        // With no programme airing now, the title is null and both times are 0.
        recorder.start(this, currentChannel.getLiveTvId(), currentChannel.getTvName(), currentChannel.getThumbnailUrl(),
                now != null ? now.getTitle() : null, now != null ? now.getStartTime().getTime() : 0L,
                now != null ? now.getEndTime().getTime() : 0L, lastVideoUrl, recordingListener);
    }

    // ------------------------------------------------------------------------------------------
    // Maintenance menu (MaintenanceController.Callback)
    // ------------------------------------------------------------------------------------------

    @Override
    public boolean isTvMode() {
        // Live TV is the only mode counted as TV.
        return "tv".equalsIgnoreCase(category);
    }

    @Override
    public int getChannelCount() {
        return channels.size();
    }

    @Override
    public int getCurrentChannelPosition() {
        return currentChannelPosition;
    }

    @Override
    public void switchToChannel(int index) {
        // Goes through zapTo, so wrapping and the paid-content check apply.
        zapTo(index);
    }

    @Override
    public void restartCurrentChannel() {
        // playChannel resets the recovery state and starts the stream again.
        if (currentChannel != null) playChannel(currentChannel);
    }

    /**
     * Example: "reproduzindo • 1920x1080 • reconexões 0", with " • áudio MPEG" added when
     * exoMpegAudioDetected is set.
     */
    @Override
    public String getPlaybackInfo() {
        if (isUsingVlcPlayer) return vlcPlayer != null && vlcPlayer.isPlaying() ? "VLC reproduzindo" : "VLC parado";
        if (player == null) return "sem player";
        String state;
        switch (player.getPlaybackState()) {
            case Player.STATE_BUFFERING: state = "carregando"; break;
            case Player.STATE_READY: state = isPlaying ? "reproduzindo" : "pronto"; break;
            case Player.STATE_ENDED: state = "encerrado"; break;
            default: state = "parado"; break;
        }
        Format video = player.getVideoFormat();
        return state + (video != null ? " • " + video.width + "x" + video.height : "")
                + (exoMpegAudioDetected ? " • áudio MPEG" : "") + " • reconexões " + reconnectAttempts;
    }

    @Override
    public String getLastVideoUrl() {
        return lastVideoUrl;
    }

    @Override
    public boolean isUsingVlc() {
        return isUsingVlcPlayer;
    }

    @Override
    public String getNetworkExtraInfo() {
        // " • sem internet" is added only when the last check found no internet.
        long bitrate = DefaultBandwidthMeter.getSingletonInstance(this).getBitrateEstimate();
        return String.format(Locale.US, "Banda estimada: %.2f Mbps", bitrate / 1_000_000f)
                + (Boolean.FALSE.equals(lastInternetStatus) ? " • sem internet" : "");
    }

    // ------------------------------------------------------------------------------------------
    // Keys and lifecycle
    // ------------------------------------------------------------------------------------------

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The maintenance controller sees every key first and may consume it.
        if (maintenanceController != null && maintenanceController.handleKeyEvent(event)) return true;
        // Only key-down on live TV is handled here; key-up events and VOD go straight to super.
        if ("tv".equalsIgnoreCase(category) && event.getAction() == KeyEvent.ACTION_DOWN) {
            int key = event.getKeyCode();
            // The remote's record key works whether or not the list is open.
            if (key == KeyEvent.KEYCODE_MEDIA_RECORD) {
                toggleRecording();
                return true;
            }
            if (isChannelListVisible) {
                View focused = getCurrentFocus();
                // List keys are handled only when focus is on a row of the channel list; anything
                // else falls through to super.
                if (focused != null && focused.getParent() == channelsRecyclerView && channelListKeys.onKey(focused, key, event)) {
                    return true;
                }
            } else if (key == KeyEvent.KEYCODE_DPAD_CENTER || key == KeyEvent.KEYCODE_ENTER) {
                if (channelAdapter != null && categoryAdapter != null) {
                    showLoadingDialog();
                    channelListToggle.onClick(exoPlayerView);
                }
                return true;
            } else if (key == KeyEvent.KEYCODE_DPAD_UP || key == KeyEvent.KEYCODE_CHANNEL_UP) {
                // Up goes to the next position and down to the previous; zapTo wraps at both ends.
                zapTo(currentChannelPosition + 1);
                return true;
            } else if (key == KeyEvent.KEYCODE_DPAD_DOWN || key == KeyEvent.KEYCODE_CHANNEL_DOWN) {
                zapTo(currentChannelPosition - 1);
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        // Back closes the list, then the episode list, before leaving the player.
        if (isChannelListVisible) {
            closeChannelsList();
            return;
        }
        if (episodesRecyclerView.getVisibility() == View.VISIBLE) {
            toggleEpisodesList();
            return;
        }
        if (fromLiveTvLauncher) {
            // The shortcut started this task; nothing lies beneath it.
            finishAndRemoveTask();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both engines resume only if they exist.
        if (player != null) player.setPlayWhenReady(true);
        if (vlcPlayer != null && !vlcPlayer.isPlaying()) vlcPlayer.play();
    }

    @Override
    protected void onPause() {
        // Progress is saved before pausing, while the player still reports its position.
        saveVodProgress();
        if (player != null) player.setPlayWhenReady(false);
        if (vlcPlayer != null) vlcPlayer.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // All six handlers are cleared, so no delayed step runs on a destroyed screen.
        for (Handler h : new Handler[]{mainHandler, handler, overlayHandler, bufferingHandler, countdownHandler, internetCheckHandler}) {
            h.removeCallbacksAndMessages(null);
        }
        internetCheckHandler = null;
        // shutdownNow stops the connectivity worker.
        if (internetCheckExecutor != null) internetCheckExecutor.shutdownNow();
        if (epgCall != null) epgCall.cancel();
        if (maintenanceController != null) maintenanceController.release();
        // Both engines are released last, after every callback that could use them is gone.
        releaseExoPlayer();
        releaseVlcPlayer();
        super.onDestroy();
    }

    // ------------------------------------------------------------------------------------------
    // Helpers
    // ------------------------------------------------------------------------------------------

    private ApiService api() {
        // An IllegalArgumentException while building the client means no server; callers check for
        // null.
        try {
            return RetrofitClient.getRetrofitInstance().create(ApiService.class);
        } catch (IllegalArgumentException e) {
            DebugLog.w(TAG, "Servidor não configurado", e);
            return null;
        }
    }

    /** The MAC the server knows the device by (eth0, else wlan0), as the activation uses it. */
    private static String deviceMac() {
        // Reads the address from sysfs, eth0 before wlan0: "aa:bb:cc:dd:ee:ff" becomes
        // "AABBCCDDEEFF". A file that cannot be read moves on to the next interface, and "" means
        // neither gave one.
        for (String iface : new String[]{"eth0", "wlan0"}) {
            try (BufferedReader reader = new BufferedReader(new FileReader("/sys/class/net/" + iface + "/address"))) {
                String mac = reader.readLine();
                if (mac != null && !mac.isEmpty()) return mac.replace(":", "").toUpperCase(Locale.ROOT);
            } catch (Exception ignored) {
            }
        }
        return "";
    }

    /**
     * Null views are ignored; hidden means GONE, so hidden views take no space.
     */
    private static void setVisible(View view, boolean visible) {
        if (view != null) view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setText(int id, String text) {
        TextView view = findViewById(id);
        if (view != null) view.setText(nonNull(text));
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    /**
     * Rounded to the nearest pixel: 16dp is 24px at density 1.5 and 32px at density 2.0.
     */
    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
