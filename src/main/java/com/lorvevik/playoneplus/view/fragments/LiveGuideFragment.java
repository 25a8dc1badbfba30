/*
 * Builds a remote-driven live TV guide with a vertical strip of category chips, a channel list and
 * a small preview player. Category data comes from an activity-scoped view model and is regrouped
 * per category. Adult channels are split into a separate list that a PIN unlocks, and each list is
 * sorted by the stored sort mode before it reaches the adapter. Tuning a channel fills the preview
 * header, fetches the current programme, asks a URL service for a playable link and starts an
 * ExoPlayer, which a watchdog and a backoff reconnect loop keep alive; pressing OK on the tuned
 * channel opens the full player activity. Delayed work runs through one main-thread Handler, is
 * guarded by generation counters and is cancelled on pause and view destruction, while shared
 * preferences keep the last category and channel so the selection comes back after the player
 * closes.
 */
package com.lorvevik.playoneplus.view.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.lorvevik.playoneplus.AppConfig;
import com.lorvevik.playoneplus.R;
import com.lorvevik.playoneplus.database.DatabaseHelper;
import com.lorvevik.playoneplus.database.live_tv.LiveTvList;
import com.lorvevik.playoneplus.database.live_tv.LiveTvViewModel;
import com.lorvevik.playoneplus.model.Channel;
import com.lorvevik.playoneplus.model.LiveTv;
import com.lorvevik.playoneplus.model.PlayUrlResponse;
import com.lorvevik.playoneplus.model.PlaybackModel;
import com.lorvevik.playoneplus.model.api.ApiService;
import com.lorvevik.playoneplus.utils.CategoryDisplayLabels;
import com.lorvevik.playoneplus.utils.CustomRenderersFactory;
import com.lorvevik.playoneplus.utils.LoginAlertDialog;
import com.lorvevik.playoneplus.utils.PaidDialog;
import com.lorvevik.playoneplus.utils.PreferenceUtils;
import com.lorvevik.playoneplus.utils.RetrofitClient;
import com.lorvevik.playoneplus.utils.UiText;
import com.lorvevik.playoneplus.view.PlayerActivity;
import com.lorvevik.playoneplus.view.adapter.DeviceIdGenerator;
import com.lorvevik.playoneplus.view.fragments.testFolder.HomeNewActivity;
import com.lorvevik.playoneplus.view.fragments.testFolder.ModernPinDialog;
import com.lorvevik.playoneplus.view.live.LiveChannelListAdapter;
import com.lorvevik.playoneplus.view.live.LiveEpgNowRepository;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps all guide state in instance fields and works on the main thread. Because many steps run
 * later through previewHandler or view posts, those callbacks check isAdded, isResumed and the
 * generation counters before they touch views.
 */
public class LiveGuideFragment extends Fragment {

    /**
     * Sentinel keys are stored next to the server category ids, both in categoryChannels and as
     * chip tags. The ALL key holds the de-duplicated set of normal channels. The PLAYHOT key holds
     * the adult list, which stays empty until a PIN check succeeds.
     */
    private static final String CATEGORY_ALL = "__all__";
    private static final String CATEGORY_PLAYHOT = "__playhot__";

    /**
     * The first value is how long the restored channel waits after data loads before it starts
     * playing. The second is how long the list may sit idle before focus is pulled back to the
     * playing row.
     */
    private static final long INITIAL_AUTOPLAY_DELAY_MS = 2500L;
    private static final long LIST_IDLE_RETURN_MS = 9000L;
    /**
     * Preference keys in LiveGuideUiPrefs for the last normal category and the last normal channel
     * id. Every writer in this class skips the PLAYHOT key and channels flagged as adult.
     */
    private static final String PREF_CATEGORY = "last_normal_category_key";
    private static final String PREF_CATEGORY_CHANNEL = "last_normal_channel_id";

    /**
     * The sort modes double as the row indexes of the three choices in showSortDialog, so the
     * chosen row index is stored directly. A stored value outside 0..2 is reset to SORT_CATEGORY
     * when it is read back in onViewCreated.
     */
    private static final int SORT_NUMBER = 0;
    private static final int SORT_ALPHA = 1;
    private static final int SORT_CATEGORY = 2;

    private RecyclerView channelList;
    private TextView sortButton;
    private ScrollView categoryScroll;
    private LinearLayout categoryContainer;
    private PlayerView previewView;
    private ImageView previewLogo;
    private ProgressBar previewLoading;
    private TextView previewChannel;
    private TextView previewEpg;
    private TextView previewOpening;
    private View previewPanel;

    private LiveChannelListAdapter adapter;

    /**
     * Mirrors the chip views in categoryContainer in display order. Index 0 is always the ALL chip
     * and the last entry is the PLAYHOT chip.
     */
    private final List<TextView> categoryItems = new ArrayList<>();
    private final List<LiveTv> categories = new ArrayList<>();
    /**
     * Maps each category id, plus the two sentinel keys, to its channel list. The map is rebuilt
     * on every data emission.
     */
    private final Map<String, List<Channel>> categoryChannels = new LinkedHashMap<>();
    /**
     * categoryRanks gives each category its position after sorting. channelCategoryRanks gives
     * each unique channel the rank of the first category it appeared in, and the by-category sort
     * of the ALL view uses it.
     */
    private final Map<String, Integer> categoryRanks = new LinkedHashMap<>();
    private final Map<String, Integer> channelCategoryRanks = new LinkedHashMap<>();

    private String currentCategoryKey = CATEGORY_ALL;
    private int currentSortMode = SORT_CATEGORY;
    /**
     * tunedChannel is the channel shown in the preview and marked as playing in the adapter.
     * focusedChannel follows D-pad focus in the list and is used to restore the list position
     * after a refresh.
     */
    private Channel tunedChannel;
    private Channel focusedChannel;

    /**
     * Collects channels flagged "1" as adult from every category, without duplicates.
     * playHotUnlockedSession becomes true only after a successful PIN entry and is cleared again
     * in onPause.
     */
    private final List<Channel> adultChannels = new ArrayList<>();
    private boolean playHotUnlockedSession = false;

    /**
     * All delayed guide work is posted to this main-looper handler. Each runnable is kept in its
     * own field so it can be removed on its own without clearing the others.
     */
    private final Handler previewHandler = new Handler(Looper.getMainLooper());
    private SimpleExoPlayer previewPlayer;
    private Runnable returnToPlayingRunnable;
    private Runnable pendingPreview;
    private Runnable initialAutoplayRunnable;
    private Call<PlayUrlResponse> pendingPlayCall;
    private Runnable previewReconnectRunnable;
    private Runnable previewWatchdogRunnable;

    /**
     * Incremented whenever a preview is scheduled, the screen pauses or the view is destroyed.
     * Delayed starts and URL responses carry the value they were created with and return early
     * once it no longer matches, so only the newest request can start playback.
     */
    private int previewGeneration = 0;
    private boolean liveDataReady = false;
    /**
     * Set when the full player is started; openChannel refuses to run while it is set, and
     * onResume clears it.
     */
    private boolean launchedPlayer = false;
    private boolean initialAutoplayScheduled = false;
    /**
     * previewReconnectAttempts indexes the reconnect backoff table and is reset when playback
     * reaches READY. The other two fields are watchdog state that stopPreviewWatchdog resets.
     */
    private int previewReconnectAttempts = 0;
    private long lastPreviewPositionMs = -1L;
    private int stagnantPreviewTicks = 0;
    /**
     * True while the player is being stopped or replaced on purpose. Reconnects are skipped while
     * it is set, so a release that reports IDLE or an error does not start a retry loop. It is
     * cleared when a new stream URL is about to start, when the URL request for the current
     * preview fails, or when the player reaches READY.
     */
    private boolean intentionalPreviewStop = false;
    /**
     * Incremented by any user focus change or list interaction. The delayed entry-focus runnables
     * compare against it, so they do nothing once the user has moved focus.
     */
    private int entryFocusGeneration = 0;

    /**
     * Converts dp to pixels with rounding. For example, 6 gives 12 at density 2.0 and 9 at density
     * 1.5.
     */
    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_live_guide, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        channelList = view.findViewById(R.id.live_channel_list);
        sortButton = view.findViewById(R.id.live_sort_button);
        categoryScroll = view.findViewById(R.id.live_category_scroll_vertical);
        categoryContainer = view.findViewById(R.id.live_category_container_vertical);
        previewView = view.findViewById(R.id.live_preview_player);
        previewLogo = view.findViewById(R.id.live_preview_logo);
        previewLoading = view.findViewById(R.id.live_preview_loading);
        previewChannel = view.findViewById(R.id.live_preview_channel);
        previewEpg = view.findViewById(R.id.live_preview_epg);
        previewOpening = view.findViewById(R.id.live_preview_opening);
        previewPanel = view.findViewById(R.id.live_preview_panel);

        // Restores the saved sort mode and category. The PLAYHOT key is never restored, so the
        // adult list always needs a fresh unlock.
        SharedPreferences prefs = requireContext()
                .getSharedPreferences("LiveGuideUiPrefs", Context.MODE_PRIVATE);
        currentSortMode = prefs.getInt("sort_mode", SORT_CATEGORY);
        currentCategoryKey = prefs.getString(PREF_CATEGORY, CATEGORY_ALL);
        if (CATEGORY_PLAYHOT.equals(currentCategoryKey)) currentCategoryKey = CATEGORY_ALL;
        if (currentSortMode < SORT_NUMBER || currentSortMode > SORT_CATEGORY) {
            currentSortMode = SORT_CATEGORY;
        }

        // Turning off the item animator and fixing the size keep rebinding plain when the list is
        // resubmitted after a sort or category change. The vertical padding keeps the first and
        // last rows off the list's edges.
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        channelList.setLayoutManager(layoutManager);
        channelList.setItemAnimator(null);
        channelList.setHasFixedSize(true);
        channelList.setItemViewCacheSize(10);
        channelList.setClipToPadding(false);
        channelList.setPadding(channelList.getPaddingLeft(), dp(6), channelList.getPaddingRight(), dp(8));

        // Adapter callbacks connect row focus and keys to the guide. Focusing a row only tracks
        // and centers it, OK on a row tunes the preview, and OK on the row that is already tuned
        // opens the full player.
        adapter = new LiveChannelListAdapter(new LiveChannelListAdapter.Listener() {
            @Override
            public void onFocused(Channel channel, View row) {
                focusedChannel = channel;
                centerFocusedRow(row);
            }

            @Override
            public void onTuneRequested(Channel channel) {
                // Rows are matched to the tuned channel by live TV id rather than by instance,
                // because the adapter holds copies of lists built on each data update.
                if (channel != null && tunedChannel != null
                        && TextUtils.equals(channel.getLiveTvId(), tunedChannel.getLiveTvId())) {
                    openChannel(channel);
                } else {
                    tuneChannel(channel, false);
                }
            }

            // Moving right or left out of the list cancels the idle return first, so focus is not
            // pulled back into the list after the user has left it.
            @Override
            public void onRightRequested() {
                cancelReturnToPlaying();
                if (previewPanel != null) previewPanel.requestFocus();
            }

            @Override
            public void onLeftRequested() {
                cancelReturnToPlaying();
                focusCurrentCategoryControl();
            }

            // These requests move focus to the other end of the list. focusChannelAtPosition also
            // wraps indexes that fall out of range.
            @Override
            public void onWrapToFirstRequested() {
                focusChannelAtPosition(0, true);
            }

            @Override
            public void onWrapToLastRequested() {
                if (adapter != null) {
                    focusChannelAtPosition(adapter.getItemCount() - 1, true);
                }
            }

            // Any list interaction cancels a pending entry focus, by raising the generation, and
            // restarts the idle timer that brings focus back to the playing row.
            @Override
            public void onListInteraction() {
                entryFocusGeneration++;
                scheduleReturnToPlaying();
            }
        });
        channelList.setAdapter(adapter);

        sortButton.setOnClickListener(v -> showSortDialog());
        // Focus on the sort button counts as user navigation, so it cancels both the entry focus
        // and the idle return to the list.
        sortButton.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                entryFocusGeneration++;
                cancelReturnToPlaying();
            }
            sortButton.setTextColor(Color.WHITE);
        });
        // D-pad handling on the sort button: right goes to the channel list, left goes to the
        // host's side menu, and down goes to the first category chip. Any other key keeps its
        // default handling.
        sortButton.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                focusCurrentRow();
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                focusMainSideMenu();
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                if (!categoryItems.isEmpty()) {
                    categoryItems.get(0).requestFocus();
                    return true;
                }
            }
            return false;
        });

        // When the preview panel gains focus, bringToFront moves it to the top of its parent's
        // drawing order.
        previewPanel.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                entryFocusGeneration++;
                cancelReturnToPlaying();
                v.bringToFront();
            }
        });

        // Clicking the panel, or pressing OK on it, opens the tuned channel in the full player.
        // Repeats of a held key are ignored, so one press opens the player once.
        previewPanel.setOnClickListener(v -> openChannel(tunedChannel));
        previewPanel.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                focusCurrentRow();
                return true;
            }
            if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)
                    && event.getRepeatCount() == 0) {
                openChannel(tunedChannel);
                return true;
            }
            return false;
        });

        // The view model belongs to the activity, so its data outlives this fragment's view. The
        // observer is tied to the view lifecycle, and every emission goes through onLiveData.
        LiveTvViewModel viewModel = new ViewModelProvider(requireActivity()).get(LiveTvViewModel.class);
        viewModel.getLiveTvListLiveData().observe(getViewLifecycleOwner(), this::onLiveData);
    }

    @Override
    public void onDestroyView() {
        // Cancels every posted runnable and the pending URL call. It also raises the generation so
        // a response already in flight is dropped, and releases the player before the views are
        // torn down.
        cancelInitialAutoplay();
        cancelReturnToPlaying();
        cancelPreviewReconnect();
        stopPreviewWatchdog();
        if (adapter != null) adapter.cancelBackgroundPreload();
        previewGeneration++;
        if (pendingPreview != null) previewHandler.removeCallbacks(pendingPreview);
        if (pendingPlayCall != null) pendingPlayCall.cancel();
        stopPreviewPlayer();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // Hides the opening overlay that openChannel showed.
        super.onResume();
        if (previewOpening != null) {
            previewOpening.setVisibility(View.GONE);
            previewOpening.setAlpha(0f);
        }
        // Both branches post the same resume step after 180 ms, which reapplies any player return
        // selection and retunes the preview that onPause stopped. The first branch also clears
        // launchedPlayer, so the tuned channel can be opened again.
        if (launchedPlayer && liveDataReady) {
            launchedPlayer = false;
            previewHandler.postDelayed(() -> {
                resumeAfterPlayerNow();
            }, 180L);
        } else if (liveDataReady) {
            previewHandler.postDelayed(this::resumeAfterPlayerNow, 180L);
        }
    }

    @Override
    public void onPause() {
        // Leaving the screen locks PLAYHOT again: the session flag is cleared and the chip label
        // gets its lock back.
        playHotUnlockedSession = false;
        refreshPlayHotCategoryLabel();
        // If the adult list was showing, it is emptied, the saved normal category is restored (or
        // ALL if that category is gone), and both the focused and the tuned channel are cleared.
        if (CATEGORY_PLAYHOT.equals(currentCategoryKey) && isAdded()) {
            categoryChannels.put(CATEGORY_PLAYHOT, new ArrayList<>());
            currentCategoryKey = requireContext()
                    .getSharedPreferences("LiveGuideUiPrefs", Context.MODE_PRIVATE)
                    .getString(PREF_CATEGORY, CATEGORY_ALL);
            if (!categoryChannels.containsKey(currentCategoryKey) || CATEGORY_PLAYHOT.equals(currentCategoryKey)) {
                currentCategoryKey = CATEGORY_ALL;
            }
            focusedChannel = null;
            tunedChannel = null;
            if (adapter != null) refreshList(false);
            updateControlLabels();
        }
        // From here the steps match onDestroyView: cancel all pending work, drop responses in
        // flight and release the preview player, so the preview stops while the screen is not
        // resumed.
        entryFocusGeneration++;
        rememberNormalCategory();
        cancelInitialAutoplay();
        cancelReturnToPlaying();
        cancelPreviewReconnect();
        stopPreviewWatchdog();
        previewGeneration++;
        if (pendingPreview != null) previewHandler.removeCallbacks(pendingPreview);
        if (pendingPlayCall != null) pendingPlayCall.cancel();
        stopPreviewPlayer();
        super.onPause();
    }

    /**
     * Turns each emission into guide state. It rebuilds the category lists, ranks and adult list,
     * falls back to ALL when the saved category is missing or empty, then rebuilds the chips and
     * restores the selection. Null data, or data without a list, is ignored and leaves the current
     * state in place.
     */
    private void onLiveData(LiveTvList data) {
        if (data == null || data.getLiveTvList() == null) return;

        categories.clear();
        categories.addAll(data.getLiveTvList());
        // Categories are ordered by their sort order and then by numeric category id. The latam
        // API is the exception and keeps the server order.
        if (!"latam".equalsIgnoreCase(AppConfig.getActiveApi())) {
            Collections.sort(categories, (a, b) -> compareLiveTvs(a, b));
        }

        categoryChannels.clear();
        categoryRanks.clear();
        channelCategoryRanks.clear();
        adultChannels.clear();
        List<Channel> all = new ArrayList<>();
        Map<String, Channel> uniqueLive = new LinkedHashMap<>();
        int order = 0;

        // Each category gets a rank from its position after sorting. Channels flagged "1" go only
        // to adultChannels and never appear in a normal list or in ALL.
        for (LiveTv liveTv : categories) {
            if (liveTv == null) continue;
            String categoryId = liveTv.getLiveTvCategoryId();
            categoryRanks.put(categoryId, order++);
            List<Channel> list = new ArrayList<>();
            if (liveTv.getChannels() != null) {
                for (Channel channel : liveTv.getChannels()) {
                    if (channel == null) continue;
                    if ("1".equals(channel.getPorn())) {
                        addUniqueAdultChannel(channel);
                    } else {
                        list.add(channel);
                        // A channel without an id is keyed by number and name, for example
                        // "n:12:News". The first occurrence wins both for ALL and for the
                        // channel's category rank, so a channel listed in categories ranked 1 and
                        // 4 sorts with rank 1.
                        String uniqueKey = channel.getLiveTvId();
                        if (uniqueKey == null || uniqueKey.isEmpty()) {
                            uniqueKey = "n:" + channel.getNumber() + ":" + channel.getTvName();
                        }
                        if (!uniqueLive.containsKey(uniqueKey)) {
                            uniqueLive.put(uniqueKey, channel);
                            channelCategoryRanks.put(uniqueKey, categoryRanks.get(categoryId));
                        }
                    }
                }
            }
            // Per-category lists are sorted once here without by-category ordering. refreshList
            // sorts a copy again whenever a list is shown.
            sortForCurrentMode(list, false);
            categoryChannels.put(categoryId, list);
        }

        // ALL keeps first-seen order here; it is only sorted, possibly by category rank, when
        // refreshList shows it.
        all.addAll(uniqueLive.values());
        categoryChannels.put(CATEGORY_ALL, all);

        // PLAYHOT starts empty after every data update; openPlayHotCategory fills it from
        // adultChannels.
        categoryChannels.put(CATEGORY_PLAYHOT, new ArrayList<>());
        liveDataReady = true;
        if (CATEGORY_PLAYHOT.equals(currentCategoryKey)
                || !categoryChannels.containsKey(currentCategoryKey)
                || categoryChannels.get(currentCategoryKey).isEmpty()) {
            currentCategoryKey = CATEGORY_ALL;
        }

        // The order matters. Chips are built first, then the player return selection is applied,
        // which can change currentCategoryKey. Labels and the list follow, and then the initial
        // channel and entry focus, both of which read the category that may have just changed.
        buildVerticalCategoryItems();
        consumePlayerReturnSelection();
        updateControlLabels();
        refreshList(false);

        prepareInitialChannelAndScheduleAutoplay();
        requestPlayingFocusOnEntry();

        SharedPreferences prefs = requireContext()
                .getSharedPreferences("LiveGuideUiPrefs", Context.MODE_PRIVATE);
        // A one-shot preference flag asks for the PLAYHOT PIN flow once data is loaded. It is
        // removed before the flow is posted, so it fires only once.
        if (prefs.getBoolean("pending_open_playhot", false)) {
            prefs.edit().remove("pending_open_playhot").apply();
            if (getView() != null) {
                getView().postDelayed(this::requestPlayHotAccess, 180L);
            }
        }
    }

    /**
     * Skips the same instance, or a channel with an equal non-null id, so a channel listed in
     * several adult categories appears once. Channels without an id are only compared by instance.
     */
    private void addUniqueAdultChannel(Channel channel) {
        if (channel == null) return;
        String id = channel.getLiveTvId();
        for (Channel existing : adultChannels) {
            if (existing == channel) return;
            if (id != null && id.equals(existing.getLiveTvId())) return;
        }
        adultChannels.add(channel);
    }

    private String playHotCategoryLabel() {
        return playHotUnlockedSession ? "PLAYHOT" : "PLAYHOT  🔒";
    }

    /**
     * Rebuilds all chips. ALL comes first, then each category with a non-blank, non-adult title
     * and at least one normal channel, and PLAYHOT always comes last.
     */
    private void buildVerticalCategoryItems() {
        if (categoryContainer == null) return;

        categoryContainer.removeAllViews();
        categoryItems.clear();

        addVerticalCategoryItem(getString(R.string.ui_all), CATEGORY_ALL);

        for (LiveTv liveTv : categories) {
            if (liveTv == null) continue;
            String categoryTitle = liveTv.getTitle() == null ? "" : liveTv.getTitle().trim();
            if (categoryTitle.isEmpty() || isAdultCategoryTitle(categoryTitle)) continue;

            List<Channel> channels = categoryChannels.get(liveTv.getLiveTvCategoryId());
            if (channels == null || channels.isEmpty()) continue;

            String categoryId = liveTv.getLiveTvCategoryId();
            // Category titles are passed through UiText localisation unless the latam API is
            // active. CategoryDisplayLabels can then replace the title based on the category id.
            if (!"latam".equalsIgnoreCase(AppConfig.getActiveApi())) {
                categoryTitle = UiText.apiLabel(requireContext(), categoryTitle);
            }
            categoryTitle = CategoryDisplayLabels.forCategory(categoryId, categoryTitle);
            addVerticalCategoryItem(categoryTitle, liveTv.getLiveTvCategoryId());
        }

        addVerticalCategoryItem(playHotCategoryLabel(), CATEGORY_PLAYHOT);
        updateVerticalCategorySelection();
    }

    /**
     * Matches after trimming and lower-casing. For example, " Adultos " and "Filmes +18" both
     * match. Matching categories get no chip, but their normal channels still reach ALL.
     */
    private boolean isAdultCategoryTitle(String title) {
        if (title == null) return false;
        String value = title.trim().toLowerCase(Locale.ROOT);
        return value.equals("adulto")
                || value.equals("adultos")
                || value.equals("adults")
                || value.equals("playhot")
                || value.equals("play hot")
                || value.contains("+18");
    }

    /**
     * The chip's tag holds its category key, which the click, key and selection code read back.
     * The text is upper-cased with Brazilian Portuguese rules.
     */
    private void addVerticalCategoryItem(String title, String key) {
        TextView item = new TextView(requireContext());
        item.setId(View.generateViewId());
        item.setTag(key);
        item.setText(title == null ? "" : title.toUpperCase(Locale.forLanguageTag("pt-BR")));
        item.setTextColor(Color.parseColor("#E6FFFFFF"));
        item.setTextSize(12f);
        item.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        item.setGravity(Gravity.CENTER_VERTICAL);
        item.setSingleLine(true);
        // The chip is ellipsized at the end until it gains focus. The focus listener then switches
        // it to a marquee, and a repeat limit of -1 scrolls without end.
        item.setEllipsize(TextUtils.TruncateAt.END);
        item.setMarqueeRepeatLimit(-1);
        item.setHorizontallyScrolling(true);
        item.setPadding(dp(9), 0, dp(9), 0);
        item.setFocusable(true);
        item.setFocusableInTouchMode(false);
        item.setClickable(true);
        item.setBackgroundResource(R.drawable.bg_live_category_chip);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                dp(34)
        );
        lp.setMargins(0, 0, 0, dp(5));
        item.setLayoutParams(lp);

        // Focus makes the chip selected so its full title scrolls as a marquee, and posts a scroll
        // that brings it into view. On focus loss, updateVerticalCategorySelection restores color
        // and ellipsis from the active state.
        item.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                entryFocusGeneration++;
                cancelReturnToPlaying();
            }
            TextView chip = (TextView) v;
            chip.setSelected(hasFocus);
            chip.setEllipsize(hasFocus ? TextUtils.TruncateAt.MARQUEE : TextUtils.TruncateAt.END);
            if (hasFocus) {
                chip.setSelected(true);
                chip.setTextColor(Color.WHITE);
                if (categoryScroll != null) categoryScroll.post(() -> scrollCategoryItemVisible(v));
            } else {
                updateVerticalCategorySelection();
            }
        });

        // A click on PLAYHOT goes through the PIN flow. Any other chip switches category only when
        // the key changes: it saves the key and clears focusedChannel, so refreshList falls back
        // to the tuned channel or the first row. Focus is then requested back on the chip after
        // the rebuild.
        item.setOnClickListener(v -> {
            String clickedKey = String.valueOf(v.getTag());
            if (CATEGORY_PLAYHOT.equals(clickedKey)) {
                requestPlayHotAccess();
                return;
            }
            if (!TextUtils.equals(currentCategoryKey, clickedKey)) {
                currentCategoryKey = clickedKey;
                rememberNormalCategory();
                focusedChannel = null;
                updateVerticalCategorySelection();
                updateControlLabels();
                refreshList(false);
                v.post(() -> requestFocusIfVisible(v));
            }
        });

        item.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                focusCurrentRow();
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                focusMainSideMenu();
                return true;
            }
            // Up from the first chip goes to the sort button, which pairs with the sort button's
            // down key.
            int index = categoryItems.indexOf(v);
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP && index == 0) {
                sortButton.requestFocus();
                return true;
            }
            return false;
        });

        categoryContainer.addView(item);
        categoryItems.add(item);
    }

    /**
     * Requests focus only while the fragment is attached and the view is actually shown, since it
     * runs from posted callbacks.
     */
    private void requestFocusIfVisible(View view) {
        if (isAdded() && view.isShown()) {
            view.requestFocus();
        }
    }

    /**
     * Keeps a margin above and below the chip. For example, with scrollY 200, height 300 and a 24
     * px margin, a chip whose bottom is at 490 passes the 476 limit and scrolls to 490 - 300 + 24
     * = 214.
     */
    private void scrollCategoryItemVisible(View item) {
        int top = item.getTop();
        int bottom = item.getBottom();
        int scrollY = categoryScroll.getScrollY();
        int height = categoryScroll.getHeight();
        int visibleBottom = scrollY + height;

        int margin = dp(12);
        if (top < scrollY + margin) {
            categoryScroll.smoothScrollTo(0, Math.max(0, top - margin));
        } else if (bottom > visibleBottom - margin) {
            categoryScroll.smoothScrollTo(0, Math.max(0, bottom - height + margin));
        }
    }

    /**
     * Shows the current category. It sorts a copy (by-category ordering applies only in ALL),
     * submits it, and then keeps a row: the focused channel, else the tuned channel, else the
     * first row.
     */
    private void refreshList(boolean delayedFocus) {
        List<Channel> raw = categoryChannels.get(currentCategoryKey);
        // Copying keeps the lists stored in categoryChannels unchanged when the sort mode changes.
        List<Channel> list = raw == null ? new ArrayList<>() : new ArrayList<>(raw);
        sortForCurrentMode(list, CATEGORY_ALL.equals(currentCategoryKey));
        adapter.submit(list);
        channelList.setPadding(
                channelList.getPaddingLeft(),
                dp(6),
                channelList.getPaddingRight(),
                dp(8)
        );

        // An empty category clears both the player and the header; "Nenhum canal" is the text
        // shown in that case.
        if (list.isEmpty()) {
            focusedChannel = null;
            clearPreview("Nenhum canal");
            return;
        }

        int position = -1;
        if (focusedChannel != null) position = adapter.indexOfId(focusedChannel.getLiveTvId());
        if (position < 0 && tunedChannel != null) position = adapter.indexOfId(tunedChannel.getLiveTvId());
        if (position < 0) position = 0;

        focusedChannel = adapter.getItemAt(position);
        RecyclerView.LayoutManager layoutManager = channelList.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, dp(4));
        } else {
            channelList.scrollToPosition(position);
        }
        // When asked, for example after a sort change, focus moves to the kept row 70 ms later.
        if (delayedFocus) {
            int target = position;
            channelList.postDelayed(() -> focusChannelAtPosition(target, false), 70);
        }
    }

    private void updateControlLabels() {
        if (sortButton == null) return;
        if (currentSortMode == SORT_ALPHA) {
            sortButton.setText(getString(R.string.java_ordenar_aaz));
        } else if (currentSortMode == SORT_CATEGORY) {
            sortButton.setText(getString(R.string.java_ordenar_categoria));
        } else {
            sortButton.setText(getString(R.string.java_ordenar_naomero));
        }

        updateVerticalCategorySelection();
    }

    /**
     * SORT_ALPHA sorts by name, ignoring case. SORT_CATEGORY orders by category rank only in the
     * ALL view; in any other list it falls through to the number-then-name order that SORT_NUMBER
     * uses.
     */
    private void sortForCurrentMode(List<Channel> list, boolean allCategoryView) {
        if (list == null) return;
        if (currentSortMode == SORT_ALPHA) {
            Collections.sort(list, (a, b) -> compareNames(a, b));
        } else if (currentSortMode == SORT_CATEGORY && allCategoryView) {
            Collections.sort(list, (a, b) -> compareRankThenNumber(a, b));
        } else {
            Collections.sort(list, (a, b) -> compareNumberThenName(a, b));
        }
    }

    /**
     * The activated state marks the current category on every chip. A chip that has focus keeps
     * its focus styling and is skipped for color and ellipsis.
     */
    private void updateVerticalCategorySelection() {
        for (TextView item : categoryItems) {
            String key = String.valueOf(item.getTag());
            boolean active = TextUtils.equals(currentCategoryKey, key);
            item.setActivated(active);
            if (item.hasFocus()) continue;
            item.setSelected(false);
            item.setTextColor(active ? Color.WHITE : Color.parseColor("#D8D8D8"));
            item.setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    /**
     * A null channel sorts after all others through MAX_VALUE. Equal numbers fall back to a
     * case-insensitive name comparison.
     */
    private int compareNumberThenName(Channel a, Channel b) {
        int number = Integer.compare(a == null ? Integer.MAX_VALUE : a.getNumber(),
                b == null ? Integer.MAX_VALUE : b.getNumber());
        if (number != 0) return number;
        return safeName(a).compareToIgnoreCase(safeName(b));
    }

    private int compareNames(Channel a, Channel b) {
        return safeName(a).compareToIgnoreCase(safeName(b));
    }

    /**
     * Orders by category rank, then by number, then by name. For example, channel 5 of rank 2
     * sorts after channel 40 of rank 0.
     */
    private int compareRankThenNumber(Channel a, Channel b) {
        int rankCompare = Integer.compare(categoryRank(a), categoryRank(b));
        if (rankCompare != 0) return rankCompare;
        int number = Integer.compare(a == null ? Integer.MAX_VALUE : a.getNumber(),
                b == null ? Integer.MAX_VALUE : b.getNumber());
        if (number != 0) return number;
        return safeName(a).compareToIgnoreCase(safeName(b));
    }

    /**
     * Looks up the rank by channel id, then by the channel's own category id. Anything unknown
     * gets MAX_VALUE and sorts last.
     */
    private int categoryRank(Channel channel) {
        if (channel == null) return Integer.MAX_VALUE;
        String channelId = channel.getLiveTvId();
        if (channelId != null) {
            Integer channelRank = channelCategoryRanks.get(channelId);
            if (channelRank != null) return channelRank;
        }
        if (channel.getLiveTvCategoryId() == null) return Integer.MAX_VALUE;
        Integer rank = categoryRanks.get(channel.getLiveTvCategoryId());
        return rank == null ? Integer.MAX_VALUE : rank;
    }

    /**
     * Orders by getSortOrderSafe and then by the numeric category id. A null entry gets MAX_VALUE
     * on both keys and sorts last.
     */
    private static int compareLiveTvs(LiveTv a, LiveTv b) {
        int order = Integer.compare(a == null ? Integer.MAX_VALUE : a.getSortOrderSafe(),
                b == null ? Integer.MAX_VALUE : b.getSortOrderSafe());
        if (order != 0) return order;
        return Long.compare(a == null ? Long.MAX_VALUE : a.getLiveTvCategoryIdAsLong(),
                b == null ? Long.MAX_VALUE : b.getLiveTvCategoryIdAsLong());
    }

    private String safeName(Channel channel) {
        return channel == null || channel.getTvName() == null ? "" : channel.getTvName();
    }

    /**
     * The option order has to match SORT_NUMBER, SORT_ALPHA and SORT_CATEGORY, because the
     * selected index is stored as the mode.
     */
    private void showSortDialog() {
        if (!isAdded()) return;
        List<String> options = new ArrayList<>();
        options.add("Por número");
        options.add("Alfabética (A–Z)");
        options.add("Por categoria");
        showModernChoiceDialog("Ordenar canais", options, currentSortMode, which -> applySortModeValue(which));
    }

    /**
     * Saves the chosen index as the sort mode, then updates the button label and re-sorts with
     * delayed focus so focus lands on the kept row.
     */
    void applySortModeValue(int which) {
        currentSortMode = which;
        requireContext().getSharedPreferences("LiveGuideUiPrefs", Context.MODE_PRIVATE)
                .edit().putInt("sort_mode", currentSortMode).apply();
        updateControlLabels();
        refreshList(true);
    }

    public interface ChoiceHandler { void onSelected(int index); }

    /**
     * Builds a D-pad-friendly choice dialog in code. It has a title and a scrollable column of
     * rows, the checked row is marked with a check sign, and clicking a row reports its index to
     * the handler and dismisses the dialog.
     */
    private void showModernChoiceDialog(String title, List<String> options, int checkedItem, ChoiceHandler handler) {
        if (!isAdded()) return;

        Dialog dialog = new Dialog(requireContext());
        Window window = dialog.getWindow();

        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dp(16), dp(14), dp(16), dp(16));
        GradientDrawable rootBg = new GradientDrawable();
        rootBg.setColor(Color.parseColor("#101113"));
        rootBg.setCornerRadius(dp(16));
        rootBg.setStroke(dp(1), Color.parseColor("#3B3E44"));
        root.setBackground(rootBg);

        TextView titleView = new TextView(requireContext());
        titleView.setText(title);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(18f);
        titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);
        titleView.setPadding(dp(4), 0, dp(4), dp(14));
        root.addView(titleView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        ScrollView sv = new ScrollView(requireContext());
        sv.setFillViewport(false);
        sv.setVerticalScrollBarEnabled(false);
        LinearLayout optionsContainer = new LinearLayout(requireContext());
        optionsContainer.setOrientation(LinearLayout.VERTICAL);
        sv.addView(optionsContainer, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));

        final List<TextView> rows = new ArrayList<>();
        for (int i = 0; i < options.size(); i++) {
            final int index = i;
            TextView row = new TextView(requireContext());
            row.setId(View.generateViewId());
            // Rows that are not checked get four spaces in place of the check prefix, so the
            // labels start at roughly the same column.
            row.setText((i == checkedItem ? "✓  " : "    ") + options.get(i));
            row.setTextColor(Color.WHITE);
            row.setTextSize(16f);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setSingleLine(true);
            row.setEllipsize(TextUtils.TruncateAt.END);
            row.setPadding(dp(16), 0, dp(16), 0);
            row.setFocusable(true);
            row.setFocusableInTouchMode(false);
            row.setClickable(true);
            row.setBackgroundResource(R.drawable.bg_live_choice_row);
            LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    dp(44));
            rowLp.setMargins(0, 0, 0, dp(7));
            optionsContainer.addView(row, rowLp);
            rows.add(row);

            // A focused row is scrolled to about 80 dp below the top of the dialog's scroll area.
            row.setOnFocusChangeListener((v, hasFocus) -> {
                TextView tv = (TextView) v;
                tv.setTextColor(Color.WHITE);  // Texto SEMPRE branco (nunca fica escuro)
                if (hasFocus) {
                    sv.post(() -> scrollChoiceToTop(sv, tv));
                }
            });
            row.setOnClickListener(v -> {
                if (handler != null) handler.onSelected(index);
                dialog.dismiss();
            });
        }

        root.addView(sv, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0,
                1f));

        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(true);

        // Sizing happens once the dialog is shown, because the window layout is set there. The
        // width is the smaller of 460 dp and half the screen width; for example, 1920 px at
        // density 2 gives min(920, 960) = 920 px.
        dialog.setOnShowListener(d -> {
            if (window != null) {
                int width = Math.min(dp(460), (int) (getResources().getDisplayMetrics().widthPixels * 0.50f));
                int height = Math.min(dp(520), (int) (getResources().getDisplayMetrics().heightPixels * 0.78f));
                window.setLayout(width, height);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setDimAmount(0.62f);
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
            // Clamps the checked index into range before focusing it, so a checkedItem of 5 with
            // three rows gives 2 and -1 gives 0.
            int selected = Math.max(0, Math.min(checkedItem, rows.size() - 1));
            if (!rows.isEmpty()) {
                TextView selectedRow = rows.get(selected);
                selectedRow.post(() -> selectedRow.requestFocus());
            }
        });
        dialog.show();
    }

    private void scrollChoiceToTop(ScrollView sv, View row) {
        int y = row.getTop();
        int offset = dp(80);
        sv.smoothScrollTo(0, Math.max(0, y - offset));
    }

    /**
     * Picks the channel to show after loading: the last globally selected channel, else the last
     * normal channel, else the first channel of the current list (or of ALL when that list is
     * empty). For now it only shows the header, and playback starts after
     * INITIAL_AUTOPLAY_DELAY_MS.
     */
    private void prepareInitialChannelAndScheduleAutoplay() {
        if (!liveDataReady || !isAdded()) return;

        List<Channel> list = categoryChannels.get(currentCategoryKey);
        if (list == null || list.isEmpty()) list = categoryChannels.get(CATEGORY_ALL);
        if (list == null || list.isEmpty()) {
            clearPreview("Nenhum canal");
            return;
        }

        String lastChannelId = readLastSelectedChannelId();
        Channel target = findInList(list, lastChannelId);
        if (target == null) target = findInList(list, readNormalChannelForCategory());
        if (target == null) target = list.get(0);

        // The target may come from ALL while the adapter shows a different list, so a missing
        // index scrolls to the top.
        int position = adapter.indexOfId(target.getLiveTvId());
        if (position < 0) position = 0;

        tunedChannel = target;
        focusedChannel = target;

        adapter.setPlayingId(target.getLiveTvId());
        scrollChannelToCenter(position);
        showPreviewMetadataOnly(target);

        cancelInitialAutoplay();
        initialAutoplayScheduled = true;
        final Channel autoplayChannel = target;
        // The channel is captured so that autoplayInitialChannelNow can tell whether the user
        // tuned something else during the delay.
        initialAutoplayRunnable = () -> autoplayInitialChannelNow(autoplayChannel);
        previewHandler.postDelayed(initialAutoplayRunnable, INITIAL_AUTOPLAY_DELAY_MS);
    }

    /**
     * Starts playback only if the screen is still resumed, PLAYHOT is not showing, and the tuned
     * channel is still the one chosen at load.
     */
    private void autoplayInitialChannelNow(Channel channel) {
        initialAutoplayScheduled = false;
        initialAutoplayRunnable = null;
        if (!isAdded() || !isResumed() || !liveDataReady) return;
        if (CATEGORY_PLAYHOT.equals(currentCategoryKey)) return;
        if (tunedChannel == null || !TextUtils.equals(tunedChannel.getLiveTvId(), channel.getLiveTvId())) return;
        tuneChannel(channel, false);
    }

    private void showPreviewMetadataOnly(Channel channel) {
        if (channel == null) return;
        // A number of Integer.MAX_VALUE means the channel has no number, so only the name is
        // shown; otherwise, for example, 12 and "News" give "12  •  News".
        String number = channel.getNumber() == Integer.MAX_VALUE ? "" : channel.getNumber() + "  •  ";
        previewChannel.setText(new StringBuilder(number).append(safeName(channel)).toString());
        previewEpg.setText(getString(R.string.java_pressione_ok_em_um_canal_para_assistir));
        Glide.with(this)
                .load(channel.getThumbnailUrl())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .fitCenter()
                .into(previewLogo);
    }

    /**
     * Makes the channel the tuned one. It saves it as the last selection, marks it as playing,
     * fills the header, asks for the current programme and schedules the preview, and it can move
     * focus to the panel 80 ms later.
     */
    private void tuneChannel(Channel channel, boolean focusPanelAfter) {
        if (channel == null) return;

        cancelInitialAutoplay();
        tunedChannel = channel;
        focusedChannel = channel;
        saveLastSelectedChannelId(channel);
        if (adapter != null) adapter.setPlayingId(channel.getLiveTvId());

        String number = channel.getNumber() == Integer.MAX_VALUE ? "" : channel.getNumber() + "  •  ";
        previewChannel.setText(new StringBuilder(number).append(safeName(channel)).toString());
        previewEpg.setText(getString(R.string.java_carregando_programa_atual));
        previewEpg.setSelected(true);
        Glide.with(this)
                .load(channel.getThumbnailUrl())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .fitCenter()
                .into(previewLogo);

        // The programme lookup answers later; updateEpgTextIfTuned ignores the answer if another
        // channel has been tuned in the meantime.
        LiveEpgNowRepository.getNow(channel.getEpg(), now -> updateEpgTextIfTuned(channel, now));

        schedulePreview(channel);
        if (focusPanelAfter && previewPanel != null) {
            previewPanel.postDelayed(this::focusPreviewPanelNow, 80);
        }
    }

    private void updateEpgTextIfTuned(Channel channel, String now) {
        if (!isAdded() || tunedChannel == null
                || !TextUtils.equals(tunedChannel.getLiveTvId(), channel.getLiveTvId())) return;
        previewEpg.setText((now == null || now.isEmpty()) ? "Programação não disponível" : "Agora: " + now);
    }

    /**
     * Stops any current preview, marking the stop as intentional so its IDLE or error callbacks do
     * not reconnect, and takes a new generation. With previews disabled, only the logo is shown.
     */
    private void schedulePreview(Channel channel) {
        cancelPreviewReconnect();
        intentionalPreviewStop = true;
        final int generation = ++previewGeneration;

        if (pendingPreview != null) previewHandler.removeCallbacks(pendingPreview);
        if (pendingPlayCall != null) pendingPlayCall.cancel();
        stopPreviewPlayer();
        previewLogo.setVisibility(View.VISIBLE);
        previewLoading.setVisibility(View.GONE);

        boolean enabled = requireContext()
                .getSharedPreferences("LiveTvPrefs", Context.MODE_PRIVATE)
                .getBoolean("preview_enabled", true);
        if (!enabled) return;

        pendingPreview = () -> scheduleSelectedPreview(generation, channel);
        // Each new tune removes the earlier pendingPreview, so quick channel changes within 100 ms
        // request a URL only for the last channel.
        previewHandler.postDelayed(pendingPreview, 100);
    }

    /**
     * Drops the request if the generation moved on or another channel has been tuned since it was
     * posted.
     */
    private void scheduleSelectedPreview(int generation, Channel channel) {
        if (!isAdded() || generation != previewGeneration || tunedChannel == null) return;
        if (!TextUtils.equals(channel.getLiveTvId(), tunedChannel.getLiveTvId())) return;
        requestProtectedPreview(channel, generation);
    }

    /**
     * A channel without a playStream id plays its plain stream URL directly. Otherwise the URL
     * service is asked, with the API key, stream id, protocol, user, device identifiers and app
     * version, and the returned url is played.
     */
    private void requestProtectedPreview(Channel channel, int generation) {
        String correctLiveTvId = channel.getPlayStream();
        String playProtocol = channel.getPlayProtocol();

        if (TextUtils.isEmpty(correctLiveTvId)) {
            String fallbackUrl = channel.getStreamUrl();
            if (!TextUtils.isEmpty(fallbackUrl)) {
                intentionalPreviewStop = false;
                startPreview(fallbackUrl, generation);
            }
            return;
        }

        previewLoading.setVisibility(View.VISIBLE);
        ApiService api = RetrofitClient.getRetrofitInstance().create(ApiService.class);
        String mac = getMacAddress();
        String deviceId = generateDeviceId(mac);
        String appVersion = getAppVersion();
        String userId = getLoggedUserId();

        pendingPlayCall = api.getPlayChannelV2(
                AppConfig.getApiKey(),
                correctLiveTvId,
                playProtocol,
                userId,
                mac,
                deviceId,
                appVersion,
                android.os.Build.MODEL,
                android.os.Build.MANUFACTURER + " " + android.os.Build.DEVICE,
                "android",
                0,
                "",
                ""
        );

        pendingPlayCall.enqueue(new Callback<PlayUrlResponse>() {
            @Override
            public void onResponse(@NonNull Call<PlayUrlResponse> call,
                                   @NonNull Response<PlayUrlResponse> response) {
                // Responses for a cancelled call or an old generation are dropped without touching
                // the views.
                if (!isAdded() || generation != previewGeneration || call.isCanceled()) return;
                previewLoading.setVisibility(View.GONE);
                PlayUrlResponse body = response.body();
                // Anything other than a successful response with status "ok" and a non-empty url
                // counts as a failure. The intentional flag is cleared first so that the reconnect
                // actually runs.
                if (!response.isSuccessful() || body == null
                        || !"ok".equalsIgnoreCase(body.status)
                        || TextUtils.isEmpty(body.url)) {
                    intentionalPreviewStop = false;
                    schedulePreviewReconnect(channel);
                    return;
                }
                intentionalPreviewStop = false;
                startPreview(body.url, generation);
            }

            @Override
            public void onFailure(@NonNull Call<PlayUrlResponse> call, @NonNull Throwable t) {
                if (!isAdded() || generation != previewGeneration || call.isCanceled()) return;
                previewLoading.setVisibility(View.GONE);
                intentionalPreviewStop = false;
                schedulePreviewReconnect(channel);
            }
        });
    }

    /**
     * The backoff grows as 1.5 s, 3 s, 6 s and then 10 s for each further attempt, so the fourth
     * and fifth failures in a row both wait 10 s. The attempt count is reset once playback reaches
     * READY.
     */
    private void schedulePreviewReconnect(Channel channel) {
        if (intentionalPreviewStop) return;
        if (channel == null || !isAdded() || !isResumed()) return;
        boolean enabled = requireContext()
                .getSharedPreferences("LiveTvPrefs", Context.MODE_PRIVATE)
                .getBoolean("preview_enabled", true);
        if (!enabled) return;

        cancelPreviewReconnect();
        stopPreviewWatchdog();
        String channelId = channel.getLiveTvId();
        long delay;
        switch (previewReconnectAttempts) {
            case 0: delay = 1500L; break;
            case 1: delay = 3000L; break;
            case 2: delay = 6000L; break;
            default: delay = 10000L; break;
        }
        previewReconnectAttempts++;
        if (previewLoading != null) previewLoading.setVisibility(View.VISIBLE);
        previewReconnectRunnable = () -> reconnectPreviewFor(channelId);
        previewHandler.postDelayed(previewReconnectRunnable, delay);
    }

    /**
     * The reconnect is tied to the channel id, so it does nothing if the user tuned elsewhere. A
     * match reruns the whole schedulePreview path with a fresh URL request.
     */
    private void reconnectPreviewFor(String channelId) {
        previewReconnectRunnable = null;
        if (!isAdded() || !isResumed() || tunedChannel == null) return;
        if (!TextUtils.equals(channelId, tunedChannel.getLiveTvId())) return;
        schedulePreview(tunedChannel);
    }

    private void cancelPreviewReconnect() {
        if (previewReconnectRunnable != null) {
            previewHandler.removeCallbacks(previewReconnectRunnable);
            previewReconnectRunnable = null;
        }
    }

    /**
     * Builds a new player for each start with its own user agent. Its listener resets the backoff
     * and arms the watchdog on READY. ENDED, IDLE and errors reconnect unless the stop was
     * intentional or a reconnect is already pending.
     */
    private void startPreview(String url, int generation) {
        if (!isAdded() || generation != previewGeneration) return;
        try {
            DefaultHttpDataSource.Factory dataSourceFactory =
                    new DefaultHttpDataSource.Factory()
                            .setUserAgent("PlayOnePlus-TV");

            previewPlayer = new SimpleExoPlayer.Builder(
                    requireContext(),
                    new CustomRenderersFactory(requireContext())
            ).setMediaSourceFactory(
                    new DefaultMediaSourceFactory(dataSourceFactory)
            ).build();

            previewView.setPlayer(previewPlayer);

            previewPlayer.addListener(new Player.Listener() {
                @Override
                public void onPlaybackStateChanged(int state) {
                    if (state == Player.STATE_READY) {
                        intentionalPreviewStop = false;
                        previewReconnectAttempts = 0;
                        stagnantPreviewTicks = 0;
                        // Seeds the position that the watchdog compares against on its first READY
                        // tick.
                        lastPreviewPositionMs = previewPlayer != null ? previewPlayer.getCurrentPosition() : -1L;
                        previewLoading.setVisibility(View.GONE);
                        startPreviewWatchdog();
                    } else if (state == Player.STATE_ENDED || state == Player.STATE_IDLE) {
                        if (!intentionalPreviewStop && previewReconnectRunnable == null) schedulePreviewReconnect(tunedChannel);
                    }
                }

                @Override
                public void onPlayerError(@NonNull PlaybackException error) {
                    if (!intentionalPreviewStop && previewReconnectRunnable == null) schedulePreviewReconnect(tunedChannel);
                }
            });

            previewPlayer.setMediaItem(MediaItem.fromUri(url));
            previewPlayer.prepare();
            previewPlayer.setPlayWhenReady(true);
            restoreVolume(previewPlayer);

            previewLogo.setVisibility(View.GONE);
            // The watchdog is also armed right away, so a stream that never reaches READY still
            // gets caught by its stagnant ticks.
            startPreviewWatchdog();
        } catch (Throwable ignored) {
            schedulePreviewReconnect(tunedChannel);
        }
    }

    /**
     * Runs every 5 s. Buffering, any state other than READY, or a READY position that moved less
     * than 500 ms counts as a stagnant tick, and three ticks in a row trigger a reconnect and end
     * the loop. For example, positions 10000, 10200, 10300 and 10350 give three ticks.
     */
    private void startPreviewWatchdog() {
        stopPreviewWatchdog();
        previewWatchdogRunnable = new Runnable() {
            @Override public void run() {
                if (!isAdded() || !isResumed() || previewPlayer == null || tunedChannel == null) return;
                try {
                    int state = previewPlayer.getPlaybackState();
                    long pos = previewPlayer.getCurrentPosition();
                    if (state == Player.STATE_BUFFERING) {
                        stagnantPreviewTicks++;
                    } else if (state == Player.STATE_READY) {
                        if (lastPreviewPositionMs >= 0 && Math.abs(pos - lastPreviewPositionMs) < 500) {
                            stagnantPreviewTicks++;
                        } else {
                            stagnantPreviewTicks = 0;
                        }
                        lastPreviewPositionMs = pos;
                    } else {
                        stagnantPreviewTicks++;
                    }
                    if (stagnantPreviewTicks >= 3) {
                        stagnantPreviewTicks = 0;
                        schedulePreviewReconnect(tunedChannel);
                        return;
                    }
                    previewHandler.postDelayed(this, 5000L);
                } catch (Throwable ignored) {
                    schedulePreviewReconnect(tunedChannel);
                }
            }
        };
        previewHandler.postDelayed(previewWatchdogRunnable, 5000L);
    }

    /**
     * Also resets the stagnation state, so the next watchdog starts counting from zero.
     */
    private void stopPreviewWatchdog() {
        if (previewWatchdogRunnable != null) {
            previewHandler.removeCallbacks(previewWatchdogRunnable);
            previewWatchdogRunnable = null;
        }
        stagnantPreviewTicks = 0;
        lastPreviewPositionMs = -1L;
    }

    private void clearPreview(String text) {
        stopPreviewPlayer();
        previewLogo.setImageDrawable(null);
        previewChannel.setText(text);
        previewEpg.setText("");
    }

    /**
     * Clears the field before releasing the player, so later code sees no player.
     * intentionalPreviewStop is set only when a player was actually present.
     */
    private void stopPreviewPlayer() {
        stopPreviewWatchdog();
        previewLoading.setVisibility(View.GONE);
        SimpleExoPlayer player = previewPlayer;
        previewPlayer = null;
        if (player != null) {
            intentionalPreviewStop = true;
            try {
                player.setPlayWhenReady(false);
                player.stop();
                player.clearMediaItems();
                player.release();
            } catch (Throwable ignored) {
            }
        }
        if (previewView != null) previewView.setPlayer(null);
    }

    private void restoreVolume(SimpleExoPlayer player) {
        try {
            SharedPreferences prefs =
                    requireContext().getSharedPreferences("player_prefs", Context.MODE_PRIVATE);

            // Uses the stored custom volume, or 0.5 when none has been saved.
            float volume = prefs.getFloat("custom_volume", 0.50f);

            player.setVolume(volume);

        } catch (Throwable ignored) {
        }
    }

    /**
     * Paid content ("1") needs login and a stored "active" status; otherwise the login or the paid
     * dialog shows (the status is refreshed first) and false is returned. The player's zapping and
     * the details screen's downloads ask the same.
     */
    public static boolean paidContentAllowed(Context context, String isPaid) {
        // Any value other than "1" counts as free content, null included.
        if (!"1".equals(isPaid)) return true;
        if (!PreferenceUtils.isLoggedIn(context)) {
            LoginAlertDialog dialog = new LoginAlertDialog(context);
            dialog.show();
            return false;
        }
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        // A missing status row counts as inactive.
        String status = dbHelper.getActiveStatusData() != null
                ? dbHelper.getActiveStatusData().getStatus() : "inactive";
        if (!"active".equals(status)) {
            PreferenceUtils.updateSubscriptionStatus(context);
            PaidDialog dialog = new PaidDialog(context);
            dialog.show();
            return false;
        }
        return true;
    }

    /**
     * Opens the channel in PlayerActivity. It does nothing for a null channel, a detached fragment
     * or a player that is already launching, and it stops when the paid check fails or the id is
     * not numeric.
     */
    private void openChannel(Channel channel) {
        if (channel == null || getActivity() == null || launchedPlayer) return;

        // The channel is saved as the last selection before the paid check, so it is remembered
        // even when playback is refused.
        saveLastSelectedChannelId(channel);

        if (!paidContentAllowed(requireActivity(), channel.getIsPaid())) return;

        PlaybackModel model = new PlaybackModel();
        try {
            model.setId(Long.parseLong(channel.getLiveTvId()));
        } catch (Throwable throwable) {
            return;
        }

        model.setTitle(channel.getTvName());
        model.setDescription(channel.getDescription());
        model.setLiveTvId(channel.getLiveTvId());
        model.setVideoType(channel.getStreamFrom());
        model.setCategory("tv");
        model.setVideoUrl(channel.getStreamUrl());
        model.setPlaybackMode(channel.getPlaybackMode());
        model.setPlayStream(channel.getPlayStream());
        model.setPlayProtocol(channel.getPlayProtocol());
        model.setCardImageUrl(channel.getPosterUrl());
        model.setBgImageUrl(channel.getThumbnailUrl());
        model.setIsPaid(channel.getIsPaid());

        // Set before the activity starts, so extra OK presses during the launch do nothing;
        // onResume clears it.
        launchedPlayer = true;

        // Pauses the preview and marks the stop as intentional, so the player's state changes do
        // not start reconnects while the full player opens.
        if (previewPlayer != null) {
            try {
                intentionalPreviewStop = true;
                previewPlayer.setPlayWhenReady(false);
            } catch (Throwable ignored) {
            }
        }

        if (previewOpening != null) {
            previewOpening.setVisibility(View.VISIBLE);
            previewOpening.setAlpha(1f);
            previewOpening.bringToFront();
        }

        Intent intent = new Intent(requireContext(), PlayerActivity.class);
        intent.putExtra("com.lorvevik.playoneplus.recommendations.extra.MOVIE", model);
        intent.putExtra("EXTRA_LIVE_CHANNEL", channel);

        // The category title goes along with the channel; consumePlayerReturnSelection later
        // matches titles like these back to a category key.
        String currentCategoryTitle = "";
        if (CATEGORY_ALL.equals(currentCategoryKey)) {
            currentCategoryTitle = getString(R.string.all_channels);
        } else if (CATEGORY_PLAYHOT.equals(currentCategoryKey)) {
            currentCategoryTitle = getString(R.string.adults_category);
        } else {
            for (LiveTv category : categories) {
                if (category != null && currentCategoryKey.equals(category.getLiveTvCategoryId())) {
                    currentCategoryTitle = category.getTitle();
                    break;
                }
            }
        }

        intent.putExtra("EXTRA_LIVE_CATEGORY_TITLE", currentCategoryTitle);

        startActivity(intent);
    }

    /**
     * Runs after the screen resumes. It applies any return handoff first, so the channel restore
     * and entry focus see the category it selected.
     */
    private void resumeAfterPlayerNow() {
        consumePlayerReturnSelection();
        restoreLastPlayerChannel(false);
        requestPlayingFocusOnEntry();
    }

    /**
     * Restores the last selected or last normal channel in the current category, or its first
     * channel, and tunes it again. It does nothing in PLAYHOT or before data has arrived.
     */
    private void restoreLastPlayerChannel(boolean skipFocus) {
        if (!liveDataReady || CATEGORY_PLAYHOT.equals(currentCategoryKey)) return;

        List<Channel> list = categoryChannels.get(currentCategoryKey);
        if (list == null || list.isEmpty()) return;

        Channel target = findInList(list, readLastSelectedChannelId());
        if (target == null) target = findInList(list, readNormalChannelForCategory());
        if (target == null) target = list.get(0);

        int position = adapter.indexOfId(target.getLiveTvId());
        if (position < 0) return;

        focusedChannel = target;
        scrollChannelToCenter(position);
        if (!skipFocus) {
            channelList.postDelayed(() -> focusChannelAtPosition(position, false), 80L);
        }
        tuneChannel(target, false);
    }

    /**
     * Reads a one-shot return handoff from LiveGuidePlayerReturn (pending, channel_id,
     * category_title). The title is matched, ignoring case, against the ALL strings or the
     * category titles; the first matching category wins, and adult channels are rejected.
     */
    private void consumePlayerReturnSelection() {
        if (!isAdded() || !liveDataReady) return;

        SharedPreferences pref = requireContext()
                .getSharedPreferences("LiveGuidePlayerReturn", Context.MODE_PRIVATE);

        if (!pref.getBoolean("pending", false)) return;

        String channelId = pref.getString("channel_id", "");
        String categoryTitle = pref.getString("category_title", "");

        // The pending flag is removed before the values are checked, so a bad handoff is not tried
        // again.
        pref.edit().remove("pending").apply();

        if (TextUtils.isEmpty(channelId) || TextUtils.isEmpty(categoryTitle)) return;

        String returnCategoryKey = null;

        if (categoryTitle.equalsIgnoreCase(getString(R.string.all_channels))
                || categoryTitle.equalsIgnoreCase(getString(R.string.ui_all))) {
            returnCategoryKey = CATEGORY_ALL;
        } else {
            for (LiveTv category : categories) {
                if (category != null && categoryTitle.equalsIgnoreCase(category.getTitle())) {
                    returnCategoryKey = category.getLiveTvCategoryId();
                    break;
                }
            }
        }

        if (returnCategoryKey == null || CATEGORY_PLAYHOT.equals(returnCategoryKey)) {
            return;
        }

        List<Channel> channels = categoryChannels.get(returnCategoryKey);
        Channel returnChannel = findInList(channels, channelId);

        if (returnChannel == null || "1".equals(returnChannel.getPorn())) {
            return;
        }

        currentCategoryKey = returnCategoryKey;
        rememberNormalCategory();

        requireContext()
                .getSharedPreferences("LiveGuideUiPrefs", Context.MODE_PRIVATE)
                .edit()
                .putString(PREF_CATEGORY_CHANNEL, channelId)
                .apply();

        // Also stores the channel as the global last selection when its id is numeric; non-numeric
        // ids skip this step.
        try {
            requireContext()
                    .getSharedPreferences("MyFilmesTV", Context.MODE_PRIVATE)
                    .edit()
                    .putLong("SELECTED_CHANNEL_ID", Long.parseLong(channelId))
                    .apply();
        } catch (NumberFormatException ignored) {
        }

        Channel targetChannel = returnChannel;

        focusedChannel = targetChannel;
        tunedChannel = targetChannel;

        updateVerticalCategorySelection();
        updateControlLabels();
        refreshList(false);
    }

    /**
     * Saves the current category key unless PLAYHOT is showing.
     */
    private void rememberNormalCategory() {
        if (!isAdded() || CATEGORY_PLAYHOT.equals(currentCategoryKey)) return;
        requireContext().getSharedPreferences("LiveGuideUiPrefs", Context.MODE_PRIVATE)
                .edit().putString(PREF_CATEGORY, currentCategoryKey).apply();
    }

    /**
     * Proceeds only when parental control is off in preferences, which both PIN paths set before
     * calling it. It copies adultChannels into the PLAYHOT list, switches to it, tunes its first
     * channel and focuses the PLAYHOT chip.
     */
    private void openPlayHotCategory() {
        if (!isAdded()) return;
        boolean pinEnabled = requireContext()
                .getSharedPreferences("ParentalControlPrefs", Context.MODE_PRIVATE)
                .getBoolean("ParentalControlEnabled", true);
        if (pinEnabled) return;

        cancelInitialAutoplay();
        categoryChannels.put(CATEGORY_PLAYHOT, new ArrayList<>(adultChannels));
        currentCategoryKey = CATEGORY_PLAYHOT;
        focusedChannel = null;
        refreshPlayHotCategoryLabel();
        updateVerticalCategorySelection();
        updateControlLabels();
        refreshList(false);

        List<Channel> list = categoryChannels.get(CATEGORY_PLAYHOT);
        if (list != null && !list.isEmpty()) {
            tuneChannel(list.get(0), false);
        }

        for (TextView item : categoryItems) {
            if (CATEGORY_PLAYHOT.equals(String.valueOf(item.getTag()))) {
                item.post(() -> requestFocusIfVisible(item));
                break;
            }
        }
    }

    private void refreshPlayHotCategoryLabel() {
        for (TextView item : categoryItems) {
            if (CATEGORY_PLAYHOT.equals(String.valueOf(item.getTag()))) {
                item.setText(playHotCategoryLabel());
                return;
            }
        }
    }

    /**
     * Has three paths. If the session is already unlocked and control is off, the category opens
     * directly. If no valid 4-digit PIN is stored, the user creates one by entering it twice.
     * Otherwise the stored PIN is asked for, with title and button text depending on whether
     * control is on.
     */
    private void requestPlayHotAccess() {
        if (!isAdded() || getActivity() == null) return;
        SharedPreferences prefs = requireContext()
                .getSharedPreferences("ParentalControlPrefs", Context.MODE_PRIVATE);
        String savedPin = prefs.getString("ParentalControlPin", null);
        boolean pinEnabled = prefs.getBoolean("ParentalControlEnabled", true);

        if (playHotUnlockedSession && !pinEnabled) {
            openPlayHotCategory();
            return;
        }

        // A stored PIN counts as valid only if it is exactly four digits, for example "0420" but
        // not "42a0".
        if (savedPin == null || !savedPin.matches("\\d{4}")) {
            ModernPinDialog.showSingle(requireActivity(), "Criar PIN do PLAYHOT",
                    "Escolha um PIN de 4 números para proteger o conteúdo adulto.",
                    "Continuar",
                    newPin -> createNewPin(prefs, newPin));
            return;
        }

        FragmentActivity activity = requireActivity();
        ModernPinDialog.showSingle(activity, pinEnabled ? "Ativar PLAYHOT" : "Acessar PLAYHOT",
                "Digite seu PIN de 4 números.", pinEnabled ? "Ativar" : "Entrar",
                enteredPin -> checkExistingPin(savedPin, pinEnabled, prefs, enteredPin));
    }

    /**
     * Returns false on a mismatch. A correct PIN turns parental control off in preferences, which
     * persists, while the session flag is what onPause clears, so the PIN is asked for again on
     * the next visit.
     */
    private boolean checkExistingPin(String savedPin, boolean pinEnabled, SharedPreferences prefs, String enteredPin) {
        if (!savedPin.equals(enteredPin)) return false;
        if (pinEnabled) {
            prefs.edit()
                    .putBoolean("ParentalControlEnabled", false)
                    .apply();
        }
        playHotUnlockedSession = true;
        openPlayHotCategory();
        return true;
    }

    /**
     * The first entry must be four digits, and a second dialog then asks for the same PIN again.
     * Only a matching second entry stores the PIN, turns control off and opens the category. The
     * first step returns true once the PIN is valid.
     */
    private boolean createNewPin(SharedPreferences prefs, String newPin) {
        if (newPin == null || !newPin.matches("\\d{4}")) return false;
        ModernPinDialog.showSingle(requireActivity(), "Confirmar PIN",
                "Digite novamente o mesmo PIN de 4 números.", "Ativar PLAYHOT",
                confirmedPin -> {
                    if (confirmedPin == null || !newPin.equals(confirmedPin)) return false;
                    prefs.edit()
                            .putString("ParentalControlPin", newPin)
                            .putBoolean("ParentalControlEnabled", false)
                            .apply();
                    playHotUnlockedSession = true;
                    openPlayHotCategory();
                    return true;
                });
        return true;
    }

    /**
     * Rows 0 to 2 align with the top padding; later rows are centered on the assumption that rows
     * are 73 dp high. For example, a 600 px list with 146 px rows gives an offset of (600 - 146) /
     * 2 = 227.
     */
    private void scrollChannelToCenter(int position) {
        if (channelList == null || adapter == null || adapter.getItemCount() == 0) return;
        if (!(channelList.getLayoutManager() instanceof LinearLayoutManager)) return;

        LinearLayoutManager lm = (LinearLayoutManager) channelList.getLayoutManager();
        int itemHeight = dp(73);
        if (position <= 2) {
            lm.scrollToPositionWithOffset(position, channelList.getPaddingTop());
            return;
        }

        int desiredOffset = Math.max(channelList.getPaddingTop(), (channelList.getHeight() - itemHeight) / 2);
        lm.scrollToPositionWithOffset(position, desiredOffset);
    }

    private void centerFocusedRow(View row) {
        if (row == null || channelList == null) return;
        // Posting lets the row's layout position settle before it is measured.
        row.post(() -> centerFocusedRowNow(row));
    }

    /**
     * Acts only if the row still has focus. Offsets of 18 dp or less are left alone; larger ones
     * scroll the row's center onto the list's center.
     */
    private void centerFocusedRowNow(View row) {
        if (!row.hasFocus()) return;
        int listCenter = channelList.getHeight() / 2;
        int rowCenter = row.getTop() + (row.getHeight() / 2);
        int delta = rowCenter - listCenter;
        if (Math.abs(delta) > dp(18)) channelList.smoothScrollBy(0, delta);
    }

    /**
     * Focuses the chip of the current category if it is shown, and otherwise falls back to the
     * sort button.
     */
    private void focusCurrentCategoryControl() {
        cancelReturnToPlaying();
        for (TextView item : categoryItems) {
            if (item != null && TextUtils.equals(currentCategoryKey, String.valueOf(item.getTag())) && item.isShown()) {
                item.requestFocus();
                return;
            }
        }
        if (sortButton != null) sortButton.requestFocus();
    }

    private void focusMainSideMenu() {
        cancelReturnToPlaying();
        // Side-menu focus is only handed over when the host is HomeNewActivity.
        if (getActivity() instanceof HomeNewActivity) {
            ((HomeNewActivity) getActivity()).focusSideMenuFromContent();
        }
    }

    /**
     * Returns an empty string when the generator returns null or throws anything.
     */
    private String generateDeviceId(String macString) {
        try {
            String deviceId = new DeviceIdGenerator().generateDeviceIdNative(macString);
            return deviceId != null ? deviceId : "";
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * Falls back to "Unknown" if the package info cannot be read.
     */
    private String getAppVersion() {
        try {
            return requireContext()
                    .getPackageManager()
                    .getPackageInfo(requireContext().getPackageName(), 0)
                    .versionName;
        } catch (Throwable ignored) {
            return "Unknown";
        }
    }

    private String getLoggedUserId() {
        try {
            SharedPreferences prefs = requireContext()
                    .getSharedPreferences("login_status", Context.MODE_PRIVATE);
            return prefs.getString("userId", "");
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * Tries interfaces in order, wlan0 first on model X2 and eth0 first otherwise. For each one it
     * reads the sysfs address file and then NetworkInterface. The result is upper-case hex without
     * colons, for example aa:bb:cc:dd:ee:ff gives AABBCCDDEEFF, or an empty string if nothing is
     * found.
     */
    private String getMacAddress() {
        String[] devices;
        if ("X2".equals(android.os.Build.MODEL)) {
            devices = new String[] { "wlan0", "eth0" };
        } else {
            devices = new String[] { "eth0", "wlan0" };
        }

        for (String dev : devices) {
            try (BufferedReader br = new BufferedReader(new FileReader("/sys/class/net/" + dev + "/address"))) {
                String mac = br.readLine();
                if (mac != null && !mac.trim().isEmpty()) {
                    return mac.trim().toUpperCase().replace(":", "");
                }
            } catch (Throwable ignored) {
            }

            try {
                for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    if (!dev.equalsIgnoreCase(intf.getName())) continue;
                    byte[] macBytes = intf.getHardwareAddress();
                    if (macBytes == null) continue;
                    StringBuilder sb = new StringBuilder();
                    for (byte b : macBytes) sb.append(String.format("%02X", b));
                    if (sb.length() > 0) return sb.toString();
                }
            } catch (Throwable ignored) {
            }
        }

        return "";
    }

    /**
     * Focuses the focused channel's row, else the tuned channel's row, else the first row.
     */
    private void focusCurrentRow() {
        if (adapter == null || adapter.getItemCount() == 0) return;
        int target = focusedChannel == null ? -1 : adapter.indexOfId(focusedChannel.getLiveTvId());
        if (target < 0 && tunedChannel != null) target = adapter.indexOfId(tunedChannel.getLiveTvId());
        if (target < 0) target = 0;
        focusChannelAtPosition(target, false);
    }

    private void focusChannelAtPosition(int position, boolean delayed) {
        focusChannelAtPosition(position, delayed, true);
    }

    /**
     * Wraps indexes, so -1 becomes the last row and the item count becomes 0. With armReturn set,
     * it also starts the idle timer that returns focus to the playing row.
     */
    private void focusChannelAtPosition(int position, boolean delayed, boolean armReturn) {
        if (adapter == null || adapter.getItemCount() == 0) return;
        if (position < 0) position = adapter.getItemCount() - 1;
        if (position >= adapter.getItemCount()) position = 0;
        Channel channel = adapter.getItemAt(position);
        if (channel != null) focusedChannel = channel;
        scrollChannelToCenter(position);
        final int target = position;
        // The focus request waits 100 ms or 45 ms after the scroll, giving the target row a chance
        // to be bound.
        channelList.postDelayed(() -> focusRowOrRetry(target), delayed ? 100 : 45);
        if (armReturn) scheduleReturnToPlaying();
    }

    // Tenta focar a linha; se ainda não foi criada, tenta mais uma vez um pouco depois.
    private void focusRowOrRetry(int position) {
        RecyclerView.ViewHolder holder = channelList.findViewHolderForAdapterPosition(position);
        if (holder != null && holder.itemView != null) {
            holder.itemView.requestFocus();
            centerFocusedRow(holder.itemView);
            return;
        }
        // A second miss in focusRowOnce gives up without retrying again.
        channelList.postDelayed(() -> focusRowOnce(position), 90L);
    }

    private void focusRowOnce(int position) {
        RecyclerView.ViewHolder holder = channelList.findViewHolderForAdapterPosition(position);
        if (holder != null && holder.itemView != null) {
            holder.itemView.requestFocus();
            centerFocusedRow(holder.itemView);
        }
    }

    /**
     * On entry it picks the same target as the initial load and marks it as tuned without
     * restarting playback. It then makes two focus attempts at 140 ms and 420 ms; the second runs
     * only if focus is not already inside the list.
     */
    private void requestPlayingFocusOnEntry() {
        if (!liveDataReady || adapter == null || adapter.getItemCount() == 0) return;

        if (CATEGORY_PLAYHOT.equals(currentCategoryKey)) return;

        List<Channel> list = categoryChannels.get(currentCategoryKey);
        if (list == null || list.isEmpty()) return;

        String lastChannelId = readLastSelectedChannelId();
        Channel target = findInList(list, lastChannelId);
        if (target == null) target = findInList(list, readNormalChannelForCategory());
        if (target == null) target = list.get(0);

        int position = adapter.indexOfId(target.getLiveTvId());
        if (position < 0) return;

        tunedChannel = target;
        focusedChannel = target;
        adapter.setPlayingId(target.getLiveTvId());

        // Both attempts capture this generation, so any user navigation that raises
        // entryFocusGeneration cancels them.
        final int generation = ++entryFocusGeneration;
        previewHandler.postDelayed(() -> focusPlayingRowNow(generation, position), 140);
        previewHandler.postDelayed(() -> focusPlayingRowIfNotInList(generation, position), 420);
    }

    private void focusPlayingRowNow(int generation, int position) {
        if (!isAdded() || !isResumed()) return;
        if (generation != entryFocusGeneration) return;
        focusChannelAtPosition(position, false, false);
    }

    private void focusPlayingRowIfNotInList(int generation, int position) {
        if (!isAdded() || !isResumed()) return;
        if (generation != entryFocusGeneration) return;
        if (isFocusInsideChannelList()) return;
        focusChannelAtPosition(position, false, false);
    }

    /**
     * Restarts the idle timer; nothing is scheduled while no channel is tuned.
     */
    private void scheduleReturnToPlaying() {
        cancelReturnToPlaying();
        if (tunedChannel == null || channelList == null) return;
        returnToPlayingRunnable = this::returnToPlayingNow;
        previewHandler.postDelayed(returnToPlayingRunnable, LIST_IDLE_RETURN_MS);
    }

    private void cancelReturnToPlaying() {
        if (returnToPlayingRunnable != null) {
            previewHandler.removeCallbacks(returnToPlayingRunnable);
            returnToPlayingRunnable = null;
        }
    }

    /**
     * Moves focus back to the playing row only if focus is still in the list, the tuned channel is
     * in the shown list, and the focused row is a different channel.
     */
    private void returnToPlayingNow() {
        returnToPlayingRunnable = null;
        if (!isAdded() || !isResumed() || !isFocusInsideChannelList() || tunedChannel == null) return;
        int position = adapter == null ? -1 : adapter.indexOfId(tunedChannel.getLiveTvId());
        if (position < 0) return;
        if (focusedChannel != null && TextUtils.equals(focusedChannel.getLiveTvId(), tunedChannel.getLiveTvId())) return;
        focusedChannel = tunedChannel;
        focusChannelAtPosition(position, false, false);
    }

    /**
     * Walks up the parents of the activity's focused view until it reaches the channel list or
     * runs out of View parents.
     */
    private boolean isFocusInsideChannelList() {
        if (channelList == null || getActivity() == null) return false;
        View focused = getActivity().getCurrentFocus();
        if (focused == null) return false;
        View view = focused;
        while (view != null) {
            if (view == channelList) return true;
            Object parent = view.getParent();
            view = parent instanceof View ? (View) parent : null;
        }
        return false;
    }

    /**
     * Uses the same parent walk, but checks against the fragment's root view.
     */
    private boolean isFocusInsideLivePage() {
        if (getActivity() == null || getView() == null) return false;
        View focused = getActivity().getCurrentFocus();
        if (focused == null) return false;
        View view = focused;
        while (view != null) {
            if (view == getView()) return true;
            Object parent = view.getParent();
            view = parent instanceof View ? (View) parent : null;
        }
        return false;
    }

    private void focusPreviewPanelNow() {
        previewPanel.requestFocus();
    }

    private void cancelInitialAutoplay() {
        if (initialAutoplayRunnable != null) {
            previewHandler.removeCallbacks(initialAutoplayRunnable);
            initialAutoplayRunnable = null;
        }
        initialAutoplayScheduled = false;
    }

    /**
     * A missing or non-positive stored id reads as an empty string, which findInList treats as no
     * match.
     */
    private String readLastSelectedChannelId() {
        try {
            long channelId = requireContext().getSharedPreferences("MyFilmesTV", Context.MODE_PRIVATE)
                    .getLong("SELECTED_CHANNEL_ID", -1L);
            return channelId > 0 ? String.valueOf(channelId) : "";
        } catch (Throwable ignored) {
            return "";
        }
    }

    private String readNormalChannelForCategory() {
        if (!isAdded()) return "";
        return requireContext().getSharedPreferences("LiveGuideUiPrefs", Context.MODE_PRIVATE)
                .getString(PREF_CATEGORY_CHANNEL, "");
    }

    /**
     * Adult channels and channels without an id are not saved. Otherwise it saves the category,
     * the per-category channel id and, when the id is numeric, the global last selection.
     */
    private void saveLastSelectedChannelId(Channel channel) {
        if (channel == null || channel.getLiveTvId() == null || "1".equals(channel.getPorn())) return;
        rememberNormalCategory();
        requireContext().getSharedPreferences("LiveGuideUiPrefs", Context.MODE_PRIVATE)
                .edit().putString(PREF_CATEGORY_CHANNEL, channel.getLiveTvId()).apply();
        try {
            long channelId = Long.parseLong(channel.getLiveTvId());
            requireContext().getSharedPreferences("MyFilmesTV", Context.MODE_PRIVATE)
                    .edit().putLong("SELECTED_CHANNEL_ID", channelId).apply();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Returns null for a null list or an empty id, so callers can chain fallbacks.
     */
    private Channel findInList(List<Channel> list, String channelId) {
        if (list == null || TextUtils.isEmpty(channelId)) return null;
        for (Channel channel : list) {
            if (channel != null && TextUtils.equals(channel.getLiveTvId(), channelId)) return channel;
        }
        return null;
    }

    /**
     * Searches only the ALL list, so adult channels are never found here.
     */
    private Channel findChannelById(String channelId) {
        List<Channel> all = categoryChannels.get(CATEGORY_ALL);
        if (all == null) return null;
        for (Channel channel : all) {
            if (channel != null && TextUtils.equals(channelId, channel.getLiveTvId())) return channel;
        }
        return null;
    }

}
