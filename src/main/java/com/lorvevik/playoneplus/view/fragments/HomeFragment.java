/*
 * Builds a TV home screen of horizontal Leanback rows from a server home-content list and mixes in
 * rows kept on the device: favorite channels and continue watching. It also adds a sports row and
 * a My List row that are fetched on their own. Content flows one way: refreshHomeFromServer
 * fetches the list and inserts it into the activity-scoped HomeContentViewModel, and the LiveData
 * observer registered in onCreate passes each new value to loadRows, which rebuilds every row. The
 * selected row and card are saved per active API in SharedPreferences and restored by timed posts,
 * with suppressHomeFocusPersistence blocking saves while a restore runs. Two main-looper handlers
 * run an hourly silent refresh and a 9-second slider carousel; onPause and onDestroyView cancel
 * both, and onResume starts them again. Public static methods forward to private instance methods
 * so that lambdas, listeners and presenters can call them with a fragment reference.
 */
package com.lorvevik.playoneplus.view.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvevik.playoneplus.AppConfig;
import com.lorvevik.playoneplus.CardPresenter;
import com.lorvevik.playoneplus.DetailsActivity;
import com.lorvevik.playoneplus.R;
import com.lorvevik.playoneplus.database.DatabaseHelper;
import com.lorvevik.playoneplus.model.Channel;
import com.lorvevik.playoneplus.model.FavoriteModel;
import com.lorvevik.playoneplus.model.HomeContent;
import com.lorvevik.playoneplus.model.HomeContentList;
import com.lorvevik.playoneplus.model.Movie;
import com.lorvevik.playoneplus.model.PlaybackModel;
import com.lorvevik.playoneplus.model.SeeMoreItem;
import com.lorvevik.playoneplus.model.SportsEventsResponse;
import com.lorvevik.playoneplus.model.Video;
import com.lorvevik.playoneplus.model.VideoContent;
import com.lorvevik.playoneplus.model.VideoDetails;
import com.lorvevik.playoneplus.model.api.ApiService;
import com.lorvevik.playoneplus.model.movieDetails.Episode;
import com.lorvevik.playoneplus.model.movieDetails.MovieSingleDetails;
import com.lorvevik.playoneplus.model.movieDetails.Season;
import com.lorvevik.playoneplus.utils.BackgroundHelper;
import com.lorvevik.playoneplus.utils.Constants;
import com.lorvevik.playoneplus.utils.DebugLog;
import com.lorvevik.playoneplus.utils.LoginAlertDialog;
import com.lorvevik.playoneplus.utils.PaidDialog;
import com.lorvevik.playoneplus.utils.PreferenceUtils;
import com.lorvevik.playoneplus.utils.RetrofitClient;
import com.lorvevik.playoneplus.view.ErrorActivity;
import com.lorvevik.playoneplus.view.ItemGenreActivity;
import com.lorvevik.playoneplus.view.PlayerActivity;
import com.lorvevik.playoneplus.view.fragments.testFolder.CustomPageHostFragment;
import com.lorvevik.playoneplus.view.fragments.testFolder.HomeNewActivity;
import com.lorvevik.playoneplus.view.fragments.testFolder.HomeNewFragment;
import com.lorvevik.playoneplus.view.presenter.ContinueWatchingPresenter;
import com.lorvevik.playoneplus.view.presenter.MyListCardPresenter;
import com.lorvevik.playoneplus.view.presenter.SeeMorePresenter;
import com.lorvevik.playoneplus.view.presenter.SliderCardPresenter;
import com.lorvevik.playoneplus.view.presenter.SportsEventPresenter;
import com.lorvevik.playoneplus.view.presenter.TvPresenter;
import com.lorvevik.playoneplus.viewmodel.HomeContentViewModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Rows fragment whose adapter holds ListRows. Most lookups cast getAdapter() to ArrayObjectAdapter
 * and find rows by header title. The slider row is the one with a blank title, and the My List,
 * favorites and continue-watching rows are found by their fixed titles.
 */
public class HomeFragment extends RowsSupportFragment {
    private final String TAG = "HomeActivity";
    /**
     * Name of the SharedPreferences file that holds the saved home focus. Each key inside starts
     * with the prefix from getHomeFocusPrefix, so every active API keeps its own row, item, title
     * and key.
     */
    private static final String HOME_FOCUS_PREFS = "home_focus_state";
    /**
     * Delay between automatic slider advances: 9000 ms, or 9 seconds. The same delay is used again
     * each time the timer is restarted after a selection or a D-pad move in the slider.
     */
    private static final long SLIDER_CAROUSEL_INTERVAL_MS = 9000L;
    /**
     * 60 × 60 × 1000 = 3,600,000 ms, which is one hour between periodic silent refreshes. The
     * refresh happens only while the fragment is added and visible.
     */
    private static final long HOME_REFRESH_INTERVAL_MS = 60L * 60L * 1000L;
    /**
     * onResume starts a silent refresh only when the last successful refresh is at least 30,000 ms
     * old. This stops quick back-and-forth navigation from refetching the whole home list.
     */
    private static final long HOME_RESUME_REFRESH_DEBOUNCE_MS = 30L * 1000L;
    private static final long HOME_AWAY_REFRESH_MS = 5L * 60L * 1000L;
    /**
     * Bound to the main looper, so the periodic refresh and the adapter changes that follow it run
     * on the UI thread.
     */
    private final Handler homeRefreshHandler = new Handler(Looper.getMainLooper());
    /**
     * A separate main-looper handler for the carousel, so removing its callbacks never cancels the
     * refresh loop, and the reverse.
     */
    private final Handler sliderCarouselHandler = new Handler(Looper.getMainLooper());
    /**
     * Index of the slider item the carousel treats as current. It is updated by selection, by
     * D-pad navigation and by advanceSliderCarousel, and wrapped modulo the item count.
     */
    private int sliderCarouselIndex = 0;
    /**
     * Self-rescheduling carousel tick. The repost sits in finally, so an exception inside
     * advanceSliderCarousel does not end the loop. Only removeCallbacks in onPause, onDestroyView
     * or restartSliderCarouselTimer stops it.
     */
    private final Runnable sliderCarouselRunnable = new Runnable() {
        @Override public void run() {
            try { advanceSliderCarousel(); }
            finally { sliderCarouselHandler.postDelayed(this, SLIDER_CAROUSEL_INTERVAL_MS); }
        }
    };
    /**
     * Guards refreshHomeFromServer against overlapping requests. It is cleared in both Retrofit
     * callbacks and when the Retrofit instance cannot be obtained, so a failed call never leaves
     * it stuck at true.
     */
    private boolean homeRefreshInFlight = false;
    /**
     * Epoch milliseconds of the last HTTP 200 home response, where 0 means none is known yet.
     * onResume seeds it from the home_refresh_prefs file so the 30-second debounce still holds
     * after the fragment is recreated.
     */
    private long lastHomeRefreshAt = 0L;
    /**
     * Set to the current time in onPause and set back to 0 at the end of onResume.
     */
    private long homePausedAt = 0L;
    /**
     * While true, saveHomeFocus writes nothing. Selection events fired by a programmatic restore
     * or by a new adapter therefore cannot overwrite the focus being restored.
     * restoreLastHomeFocus clears it again after 700 ms.
     */
    private boolean suppressHomeFocusPersistence = false;
    /**
     * One-shot flag. A card click that opens a player or details screen sets it, and a See more
     * click clears it. onResume copies it into allowSavedFocusRestoreForCurrentHome and then
     * resets it.
     */
    private boolean preserveFocusForChildReturn = false;
    /**
     * Gates the saved-focus restore in loadRows and replaceSyntheticRow. It is true only during
     * the first resume after a child screen opened from a card. onPause clears it unless such a
     * return is pending, so rows rebuilt while paused do not jump focus.
     */
    private boolean allowSavedFocusRestoreForCurrentHome = false;
    /**
     * The preparing overlay currently shown on a continue-watching card. It is kept so a later
     * click on another card, the 10-second timeout or onResume can hide it.
     */
    private android.view.View continueWatchingPreparingView;
    /**
     * Stays false until the first loadRows finishes. After that, silent refreshes run
     * preserveFocusedRowIfMissing, so a focused server row that has dropped out of the new payload
     * is kept.
     */
    private boolean preserveFocusedHomeRow = false;
    /**
     * Refreshes only while the fragment is added and visible, but it reposts itself in every case.
     * The hourly loop therefore keeps going until onPause or onDestroyView removes it.
     */
    private final Runnable periodicHomeRefresh = new Runnable() {
        @Override public void run() {
            if (isAdded() && isVisible()) refreshHomeFromServer(true);
            homeRefreshHandler.postDelayed(this, HOME_REFRESH_INTERVAL_MS);
        }
    };
    private BackgroundHelper bgHelper;
    private Context mContext;
    /**
     * The host cast to HomeNewActivity in onCreate. The cast fails if the fragment is attached to
     * any other activity type. loadRows uses it to open ErrorActivity and finish.
     */
    private HomeNewActivity activity;
    /**
     * Scoped to the activity, so the last home list survives fragment recreation and is shared
     * with anything else in that activity that uses the same ViewModel.
     */
    private HomeContentViewModel homeContentViewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bgHelper = new BackgroundHelper(getActivity());
        activity = (HomeNewActivity) getActivity();
        // Both listeners are HomeCardItemViewClickedListener instances built with this fragment.
        // The static onHomeItemClicked and onHomeItemSelected bridges expose the private click and
        // selection handlers.
        setOnItemViewClickedListener(getDefaultItemViewClickedListener());
        setOnItemViewSelectedListener(getDefaultItemSelectedListener());
        // Installs an empty ArrayObjectAdapter first, so the casts in updateContinueWatching,
        // refreshMyListSection and the focus helpers find a row adapter before any content
        // arrives.
        setupRows();
        // requireNonNull throws if the fragment is not attached. The provider is keyed to the
        // activity, not the fragment.
        homeContentViewModel = new ViewModelProvider((ViewModelStoreOwner)
                Objects.requireNonNull(getActivity())).get(HomeContentViewModel.class);
        // Observed with the fragment itself as lifecycle owner. Each value inserted into the
        // ViewModel, including one from a later silent refresh, rebuilds all rows through
        // loadRows.
        homeContentViewModel.getHomeContentLiveData().observe(this, homeContentList -> {
            if (!isAdded() || getActivity() == null) return;
            // A cached list rebuilds the rows and then reloads continue watching from preferences.
            if (homeContentList != null) {
                loadRows(homeContentList.getHomeContentList());
                if (getActivity() != null) updateContinueWatching();
                return;
            }
            // A null value means nothing is stored yet. That triggers a non-silent fetch, whose
            // successful result comes back through this same observer.
            loadHomeContentDataFromServer();
        });
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override public void onDestroyView() {
        // Both loops post into the fragment's view, so they are cancelled before the view goes
        // away.
        homeRefreshHandler.removeCallbacks(periodicHomeRefresh);
        sliderCarouselHandler.removeCallbacks(sliderCarouselRunnable);
        super.onDestroyView();
    }

    @Override public void onPause() {
        homePausedAt = System.currentTimeMillis();
        homeRefreshHandler.removeCallbacks(periodicHomeRefresh);
        sliderCarouselHandler.removeCallbacks(sliderCarouselRunnable);
        // Keeps the restore allowance through the pause only when a card click is leading to a
        // child screen. Otherwise a My List row that arrives while paused would not restore focus.
        boolean keepFocusIgnoredAfterReturn = preserveFocusForChildReturn;
        if (!keepFocusIgnoredAfterReturn) allowSavedFocusRestoreForCurrentHome = false;
        super.onPause();
    }

    @Override public void onResume() {
        super.onResume();
        // Hides any "preparing" overlay left on a continue-watching card that opened the player.
        clearContinuePreparingRunnable.run();
        // onPause removed the carousel tick, so it is posted again with a full 9-second delay.
        restartSliderCarouselTimer();
        // Consumes the one-shot flag: saved focus is restored only on the first resume after a
        // child screen opened from a card, never on later resumes.
        boolean shouldRestoreFocusForThisHomeExposure = preserveFocusForChildReturn;
        allowSavedFocusRestoreForCurrentHome = shouldRestoreFocusForThisHomeExposure;
        preserveFocusForChildReturn = false;
        HomeContentList cachedHomeContentList = homeContentViewModel != null ? homeContentViewModel.getHomeContentLiveData().getValue() : null;
        // With cached content, the rows are rebuilt at once from it. loadRows also handles focus
        // and re-requests the My List row.
        if (cachedHomeContentList != null && cachedHomeContentList.getHomeContentList() != null) {
            loadRows(cachedHomeContentList.getHomeContentList());
        } else {
            // Without cached content, only My List is refreshed against the current adapter, and
            // the slider is pinned unless the user is coming back from a child screen.
            refreshMyListSection();
            if (!shouldRestoreFocusForThisHomeExposure) focusSliderAtTop();
        }
        SharedPreferences homePrefs = getActivity().getSharedPreferences("MyFilmesVOD", Context.MODE_PRIVATE);
        // The flag is cleared when it is set, but both branches rebuild the continue-watching row
        // from preferences, so progress saved while away is always shown.
        if (homePrefs.getBoolean("should_refresh_continue_watching", false)) {
            homePrefs.edit().putBoolean("should_refresh_continue_watching", false).apply();
            updateContinueWatching();
        } else {
            updateContinueWatching();
        }
        // On the first resume after creation, the field is 0. It takes the persisted time so the
        // debounce counts from the last refresh made by an earlier instance.
        if (getActivity() != null) {
            SharedPreferences refreshPrefs = getActivity().getSharedPreferences("home_refresh_prefs", Context.MODE_PRIVATE);
            long savedLastRefresh = refreshPrefs.getLong("last_home_refresh_ms", 0L);
            if (lastHomeRefreshAt == 0L) lastHomeRefreshAt = savedLastRefresh;
        }
        // Worked cases: home shown and last refresh 45 s ago gives 45,000 ≥ 30,000, so a silent
        // refresh runs. Home shown and 10 s ago gives no refresh. No rows cached gives a
        // non-silent refresh whose errors are toasted. No known time at all also refreshes
        // silently.
        long now = System.currentTimeMillis();
        boolean hasHomeOnScreen = cachedHomeContentList != null && cachedHomeContentList.getHomeContentList() != null && !cachedHomeContentList.getHomeContentList().isEmpty();
        boolean isFirstFetchSinceCreate = lastHomeRefreshAt == 0L;
        boolean shouldRefreshAfterBeingAway = hasHomeOnScreen && (isFirstFetchSinceCreate || (now - lastHomeRefreshAt) >= HOME_RESUME_REFRESH_DEBOUNCE_MS);
        if (shouldRefreshAfterBeingAway) {
            refreshHomeFromServer(true);
        } else if (!hasHomeOnScreen) {
            refreshHomeFromServer(false);
        }
        homePausedAt = 0L;
        // Removed before posting, so repeated resumes never stack several hourly loops.
        homeRefreshHandler.removeCallbacks(periodicHomeRefresh);
        homeRefreshHandler.postDelayed(periodicHomeRefresh, HOME_REFRESH_INTERVAL_MS);
        // Re-pins the slider row to the top edge over the next few hundred milliseconds, in case
        // the grid re-laid out while away.
        forceSliderRowToPhysicalTopSoon();
    }
    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The grid exists only once the view is created, so edge and alignment settings are
        // applied here. The initial slider focus is posted to run after the first layout pass.
        configureHomeGridEdges();
        view.post(this::runSliderTopFocusNow);
    }
    /**
     * Removes vertical padding and child clipping so the slider can touch the top edge and scaled
     * focused cards are not cut off. Both-edge window alignment keeps the first and last rows
     * flush against the edges. Failures are logged and ignored.
     */
    private void configureHomeGridEdges() {
        try {
            androidx.leanback.widget.VerticalGridView grid = getVerticalGridView();
            if (grid == null) return;
            grid.setClipChildren(false);
            grid.setClipToPadding(false);
            grid.setPadding(grid.getPaddingLeft(), 0, grid.getPaddingRight(), 0);
            grid.setWindowAlignment(BaseGridView.WINDOW_ALIGN_BOTH_EDGE);
            grid.setWindowAlignmentOffset(0);
            grid.setItemAlignmentOffset(0);
            applyHomeRowAlignment(grid, grid.getSelectedPosition());
        } catch (Throwable t) {
            DebugLog.w(TAG, "HOME_GRID: falha ao ajustar bordas", t);
        }
    }
    private void runSliderTopFocusNow() { applySliderTopFocus(); }

    /**
     * Placeholder adapter with row shadows and the selection dim effect turned off. loadRows later
     * replaces it with an adapter whose presenter has the same settings.
     */
    private void setupRows() {
        ListRowPresenter listRowPresenter = new ListRowPresenter();
        listRowPresenter.setShadowEnabled(false);
        listRowPresenter.setSelectEffectEnabled(false);
        setAdapter(new ArrayObjectAdapter(listRowPresenter));
    }

    /**
     * Initial load path; a non-silent refresh so failures reach the user as a toast.
     */
    private void loadHomeContentDataFromServer() {
        refreshHomeFromServer(false);
    }

    /**
     * Rebuilds the whole row list on each call. Example server order [slider, movies, tv, series]:
     * slider, movies, sports (if enabled), tv, favorites, continue watching, series. Without any
     * tv entry, sports and favorites are never added and continue watching goes last. A null list
     * opens ErrorActivity and finishes the host.
     */
    private void loadRows(List<HomeContent> homeContents) {
        if (!isAdded() || getActivity() == null) return;
        if (homeContents != null) {
            // Flags that keep each extra row to at most one copy, even when the server sends
            // several tv sections; only the first tv section triggers them.
            boolean addedContinueWatching = false, addedFavoriteRow = false, addedSportsRow = false, addedPlayHotRow = false;
            ListRowPresenter rowPresenter = new ListRowPresenter();
            rowPresenter.setShadowEnabled(false);
            rowPresenter.setSelectEffectEnabled(false);
            ArrayObjectAdapter rowsAdapter = new ArrayObjectAdapter(rowPresenter);
            CardPresenter cardPresenter = new CardPresenter();
            SeeMorePresenter seeMorePresenter = new SeeMorePresenter();
            // The slider presenter gets its own click listener in addition to the fragment-level
            // one.
            Presenter sliderPresenter = new SliderCardPresenter(new HomeCardItemViewClickedListener(this));
            Presenter tvPresenter = new TvPresenter();
            for (int rowIndex = 0; rowIndex < homeContents.size(); rowIndex++) {
                HomeContent home = homeContents.get(rowIndex);
                // The type is lowercased, and a null type becomes "", which falls into the default
                // branch with ordinary cards.
                String contentType = home.getType() == null ? "" : home.getType().toLowerCase();
                ArrayObjectAdapter listRowAdapter;
                HeaderItem header;
                switch (contentType) {
                    // The slider gets a blank header title. isSliderRow, findSliderRowIndex and
                    // applySliderTopFocus all locate the slider by that blank title.
                    case "slider" -> {
                        listRowAdapter = new ArrayObjectAdapter(sliderPresenter);
                        header = new HeaderItem(rowIndex, "");
                    }
                    case "tv" -> {
                        // The sports row is added before the first tv row, so it sits directly
                        // above the live channels.
                        if (!addedSportsRow) {
                            addSportsEventsSection(rowsAdapter);
                            addedSportsRow = true;
                        }
                        // A mixed adapter, so channel cards and the trailing See more tile share
                        // one row with different presenters.
                        listRowAdapter = mixedAdapter(tvPresenter, seeMorePresenter);
                        header = new HeaderItem(rowIndex, com.lorvevik.playoneplus.utils.UiText.apiLabel(requireContext(), home.getTitle()));
                    }
                    default -> {
                        listRowAdapter = mixedAdapter(cardPresenter, seeMorePresenter);
                        header = new HeaderItem(rowIndex, com.lorvevik.playoneplus.utils.UiText.apiLabel(requireContext(), home.getTitle()));
                    }
                }
                if (home.getContent() != null) {
                    int contentSize = home.getContent().size();
                    for (int contentIndex = 0; contentIndex < contentSize; contentIndex++) {
                        VideoContent videoContent = home.getContent().get(contentIndex);
                        // Normalizes the type field that handleVideoContentClick and
                        // getHomeItemKey depend on. In tv rows every item becomes "tv". Elsewhere
                        // isTvseries "1" gives "tvseries" and anything else gives "movie".
                        if (!"tv".equalsIgnoreCase(contentType)) {
                            if ("1".equals(videoContent.getIsTvseries())) videoContent.setType("tvseries");
                            else videoContent.setType("movie");
                        } else {
                            videoContent.setType("tv");
                        }
                        // Each slider item records its position and the row size; for example, the
                        // third of five items gets index 2 and count 5.
                        if ("slider".equalsIgnoreCase(contentType)) {
                            videoContent.setSliderIndex(contentIndex);
                            videoContent.setSliderCount(contentSize);
                        }
                        listRowAdapter.add(videoContent);
                    }
                }
                // buildSeeMoreItem receives rowIndex, the index in the server list, not the position
                // in rowsAdapter. Synthetic rows added so far do not shift the numbering it uses.
                if (!"slider".equals(contentType)) {
                    SeeMoreItem seeMoreItem = buildSeeMoreItem(home, rowIndex);
                    if (seeMoreItem != null) listRowAdapter.add(seeMoreItem);
                }
                // The PLAYHOT tile is appended after the See more tile of the first tv row only.
                // handleSeeMore marks it pending in LiveGuideUiPrefs before switching to the live
                // section.
                if ("tv".equalsIgnoreCase(contentType) && !addedPlayHotRow) {
                    listRowAdapter.add(new SeeMoreItem("playhot", "PLAYHOT", "Conteúdo protegido", "", true));
                    addedPlayHotRow = true;
                }
                rowsAdapter.add(new ListRow(header, listRowAdapter));
                // Favorites go right after the first tv row, and continue watching right after
                // favorites.
                if ("tv".equalsIgnoreCase(contentType) && !addedFavoriteRow) {
                    addFavoritesSection(rowsAdapter, homeContents);
                    addedFavoriteRow = true;
                }
                if ("tv".equalsIgnoreCase(contentType) && !addedContinueWatching) {
                    addContinueWatchingSection(rowsAdapter);
                    addedContinueWatching = true;
                }
            }
            // Without a tv section, continue watching is still shown, but at the end.
            if (!addedContinueWatching) addContinueWatchingSection(rowsAdapter);
            // Decided before setAdapter, so the selection events that setAdapter fires are not
            // saved over the focus that is about to be restored.
            boolean shouldRestoreFocusOnThisReload =
                    allowSavedFocusRestoreForCurrentHome && hasSavedHomeFocus();
            suppressHomeFocusPersistence = shouldRestoreFocusOnThisReload;
            // Swapping the adapter drops every earlier row, including the My List row, which
            // refreshMyListSection adds back asynchronously at the end of this method.
            setAdapter(rowsAdapter);
            // Tells the Leanback host fragment that this page has data, so the host can finish its
            // own loading state.
            if (getMainFragmentAdapter() != null && getMainFragmentAdapter().getFragmentHost() != null) {
                getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());
            }
            // Either restore the saved row and card, or clear suppression and put focus on the
            // first slider item.
            if (shouldRestoreFocusOnThisReload) restoreLastHomeFocus();
            else {
                suppressHomeFocusPersistence = false;
                focusSliderAtTop();
            }
            // From now on, silent refreshes keep a focused row that is missing from the new
            // payload.
            preserveFocusedHomeRow = true;
            refreshMyListSection();
        } else {
            // A null list is treated as fatal for the home screen.
            startActivity(new Intent(activity, ErrorActivity.class));
            activity.finish();
        }
    }
    /**
     * The selector returns the See more presenter for SeeMoreItem instances and the given
     * presenter for everything else. getPresenters lists both so Leanback can create view holders
     * of each type.
     */
    final ArrayObjectAdapter mixedAdapter(Presenter presenter, SeeMorePresenter seeMorePresenter) {
        PresenterSelector selector = new PresenterSelector() {
            private final Presenter[] presenters = new Presenter[]{presenter, seeMorePresenter};
            @Override public Presenter getPresenter(Object item) {
                return item instanceof SeeMoreItem ? seeMorePresenter : presenter;
            }
            @Override public Presenter[] getPresenters() { return presenters; }
        };
        return new ArrayObjectAdapter(selector);
    }
    /**
     * Builds the favorites row from channels saved on the device. Each channel prefers its fresh
     * server copy, so updated stream data is used, and falls back to the stored copy. Nothing is
     * added when the setting is off, the list is empty or no card could be built.
     */
    private void addFavoritesSection(ArrayObjectAdapter rowsAdapter, List<HomeContent> homeContentList) {
        if (!shouldShowFavoriteChannelsOnHome()) return;
        List<Channel> favoriteChannels = getFavoriteChannels();
        if (favoriteChannels.isEmpty()) return;
        TvPresenter favoritesPresenter = new TvPresenter();
        ArrayObjectAdapter favoritesAdapter = new ArrayObjectAdapter(favoritesPresenter);
        for (Channel favoriteChannel : favoriteChannels) {
            VideoContent freshChannel = findFreshFavoriteChannel(favoriteChannel, homeContentList);
            if (freshChannel != null) {
                freshChannel.setType("tv");
                favoritesAdapter.add(freshChannel);
            } else {
                VideoContent staleChannel = channelToHomeVideoContent(favoriteChannel);
                if (staleChannel != null) favoritesAdapter.add(staleChannel);
            }
        }
        if (favoritesAdapter.size() > 0) {
            // The header id is the row's position at insertion time.
            HeaderItem favoritesHeader = new HeaderItem(rowsAdapter.size(), getString(R.string.ui_favorite_channels));
            rowsAdapter.add(new ListRow(favoritesHeader, favoritesAdapter));
        }
    }

    /**
     * Matches on liveTvId, falling back to id, trimmed and compared case-insensitively, across
     * every tv section; the first match wins. A match flagged "1" by getPorn returns null, which
     * makes addFavoritesSection use the stored channel instead.
     */
    private VideoContent findFreshFavoriteChannel(Channel favoriteChannel, List<HomeContent> homeContentList) {
        if (favoriteChannel == null || homeContentList == null) return null;
        String favoriteId = favoriteChannel.getLiveTvId();
        if (favoriteId == null || favoriteId.trim().isEmpty()) return null;
        for (HomeContent homeContent : homeContentList) {
            if (homeContent == null || homeContent.getType() == null) continue;
            if (!"tv".equalsIgnoreCase(homeContent.getType()) || homeContent.getContent() == null) continue;
            for (VideoContent channel : homeContent.getContent()) {
                if (channel == null) continue;
                String channelId = channel.getLiveTvId();
                if (channelId == null || channelId.trim().isEmpty()) channelId = channel.getId();
                if (channelId == null || !favoriteId.equalsIgnoreCase(channelId.trim())) continue;
                if ("1".equals(channel.getPorn())) return null;
                return channel;
            }
        }
        return null;
    }

    /**
     * Keeps the My List row in step with the server. The row is removed when the setting is off,
     * the fragment is detached or no user id is stored. Otherwise page 1 of favorites is fetched;
     * an empty or failed reply removes the row, and a non-empty one replaces it in place.
     */
    private void refreshMyListSection() {
        if (!isAdded() || getActivity() == null || !shouldShowMyListOnHome()) {
            removeSyntheticRow("Minha Lista");
            return;
        }
        String userId = PreferenceUtils.getUserId(getContext());
        if (userId == null || userId.trim().isEmpty()) {
            removeSyntheticRow("Minha Lista");
            return;
        }
        RetrofitClient.getRetrofitInstance().create(ApiService.class)
                .getFavoriteList(AppConfig.API_KEY, userId.trim(), 1)
                .enqueue(new Callback<List<Movie>>() {
                    @Override public void onResponse(Call<List<Movie>> call, Response<List<Movie>> response) {
                        // The response can arrive after the fragment is detached, so the adapter
                        // is not touched then.
                        if (!isAdded() || getActivity() == null) return;
                        if (!response.isSuccessful() || response.body() == null || response.body().isEmpty()) {
                            removeSyntheticRow("Minha Lista");
                            return;
                        }
                        // Each card's presenter gets a callback that opens the remove dialog for
                        // that item.
                        ArrayObjectAdapter myListAdapter = mixedAdapter(new MyListCardPresenter(HomeFragment.this::showRemoveMyListDialog), new SeeMorePresenter());
                        for (Movie movie : response.body()) {
                            VideoContent item = movieToHomeVideoContent(movie);
                            if (item != null) myListAdapter.add(item);
                        }
                        // All returned entries were rejected by movieToHomeVideoContent because
                        // they had no videos id.
                        if (myListAdapter.size() == 0) {
                            removeSyntheticRow("Minha Lista");
                            return;
                        }
                        // The trailing tile targets "favorites", which handleSeeMore maps to host
                        // page 8.
                        myListAdapter.add(new SeeMoreItem("favorites", "VER LISTA", "Abrir Minha Lista", "", false));
                        // The title "Minha Lista" is the key that removeSyntheticRow and
                        // replaceSyntheticRow match on.
                        HeaderItem tvHeader = new HeaderItem("Minha Lista".hashCode(), "Minha Lista");
                        replaceSyntheticRow("Minha Lista", new ListRow(tvHeader, myListAdapter));
                    }

                    @Override public void onFailure(Call<List<Movie>> call, Throwable t) {
                        if (isAdded()) removeSyntheticRow("Minha Lista");
                    }
                });
    }

    /**
     * Converts a favorite-list entry into a home card. The videos id is copied into both id and
     * liveTvId, so getHomeItemKey and the click and remove paths find it by either. isPaid and
     * isTvseries default to "0", and the type follows isTvseries.
     */
    final VideoContent movieToHomeVideoContent(Movie movie) {
        if (movie == null || movie.getVideosId() == null || movie.getVideosId().trim().isEmpty()) return null;
        VideoContent content = new VideoContent();
        content.setId(movie.getVideosId());
        content.setLiveTvId(movie.getVideosId());
        content.setTitle(movie.getTitle());
        content.setDescription(movie.getDescription());
        content.setSlug(movie.getSlug());
        content.setEpg(movie.getEpg());
        content.setIsPaid(movie.getIsPaid() == null ? "0" : movie.getIsPaid());
        content.setIsTvseries(movie.getIsTvseries() != null ? movie.getIsTvseries() : "0");
        content.setRelease(movie.getRelease());
        content.setRuntime(movie.getRuntime());
        content.setVideoQuality(movie.getVideoQuality());
        content.setThumbnailUrl(movie.getThumbnailUrl());
        content.setPosterUrl(movie.getPosterUrl());
        content.setRating(movie.getRating());
        content.setIdade(movie.getIdade());
        content.setType(("1".equals(movie.getIsTvseries())) ? "tvseries" : "movie");
        return content;
    }
    /**
     * Walks from the end, so removing row i never shifts rows still to be visited. Every ListRow
     * whose trimmed title matches case-insensitively is removed, duplicates included.
     */
    final void removeSyntheticRow(String rowTitle) {
        if (!(getAdapter() instanceof ArrayObjectAdapter homeRows)) return;
        for (int i = homeRows.size() - 1; i >= 0; i--) {
            Object row = homeRows.get(i);
            if (!(row instanceof ListRow)) continue;
            HeaderItem header = ((ListRow) row).getHeaderItem();
            if (header != null && sameHomeTitle(rowTitle, header.getName())) {
                homeRows.removeItems(i, 1);
            }
        }
    }

    /**
     * Removes any old copy and inserts the new row. The default position is min(size, 3). Example
     * rows [slider, sports, tv, Canais Favoritos, continue watching, ...]: the favorites row at 3
     * sets 4, then the continue-watching row at 4 sets 5 and stops, so the row goes in at 5.
     */
    final void replaceSyntheticRow(String rowTitle, ListRow replacement) {
        if (!(getAdapter() instanceof ArrayObjectAdapter homeRows) || replacement == null) return;
        // Saves are suppressed while rows shift, and the saved focus is reapplied after insertion,
        // when this home exposure allows a restore.
        boolean shouldRestoreAfterReplacement = allowSavedFocusRestoreForCurrentHome && hasSavedHomeFocus();
        if (shouldRestoreAfterReplacement) suppressHomeFocusPersistence = true;
        removeSyntheticRow(rowTitle);
        int insertionIndex = Math.min(homeRows.size(), 3);
        for (int i = 0; i < homeRows.size(); i++) {
            Object row = homeRows.get(i);
            if (!(row instanceof ListRow)) continue;
            HeaderItem header = ((ListRow) row).getHeaderItem();
            String name = header == null ? "" : header.getName();
            if (getString(R.string.continue_watching).equalsIgnoreCase(name)) {
                insertionIndex = i + 1;
                break;
            }
            if ("Canais Favoritos".equalsIgnoreCase(name)) {
                insertionIndex = i + 1;
            }
        }
        // Clamped to [0, size] because removeSyntheticRow may have shortened the list after the
        // default was taken.
        insertionIndex = Math.max(0, Math.min(insertionIndex, homeRows.size()));
        homeRows.add(insertionIndex, replacement);
        if (shouldRestoreAfterReplacement) restoreLastHomeFocus();
    }

    /**
     * Chooses the See more target for a server row. Any tv section gets "live". Index 2 gets
     * "movies", even if its type is tvseries. Index 3, or any tvseries row, gets "series". A movie
     * row at index 4 or later gets "genre" with the row's title and id. Anything else, such as a
     * movie row at index 1, gets null.
     */
    private SeeMoreItem buildSeeMoreItem(HomeContent home, int rowIndex) {
        String contentType = home.getType() == null ? "" : home.getType().toLowerCase();
        if ("tv".equals(contentType)) {
            return new SeeMoreItem("live", "VER MAIS", "Todos os canais", "", true);
        }
        if (rowIndex == 2) {
            return new SeeMoreItem("movies", "VER MAIS", "Todos os filmes", "", false);
        }
        if (rowIndex == 3 || "tvseries".equals(contentType)) {
            return new SeeMoreItem("series", "VER MAIS", "Todas as séries", "", false);
        }
        if (rowIndex >= 4 && "movie".equals(contentType)) {
            return new SeeMoreItem("genre", "VER MAIS", home.getTitle(), home.getId(), false);
        }
        return null;
    }
    /**
     * Header id 1. The row is skipped entirely when no continue-watching entries are stored.
     */
    private void addContinueWatchingSection(ArrayObjectAdapter rowsAdapter) {
        List<VideoDetails> list = getContinueWatchingVideos();
        if (list.isEmpty()) return;
        Presenter presenter = new ContinueWatchingPresenter(new HomeCardItemViewClickedListener(this));
        ArrayObjectAdapter adapter = new ArrayObjectAdapter(presenter);
        for (VideoDetails video : list) adapter.add(video);
        HeaderItem header = new HeaderItem(1, getString(R.string.continue_watching));
        rowsAdapter.add(new ListRow(header, adapter));
    }

    /**
     * Reads the JSON list from MyFilmesVOD under "videoList_" plus the active API in upper case
     * (default LATAM), falling back to the unscoped "videoList" key. The list is reversed so its
     * last stored entry shows first.
     */
    private List<VideoDetails> getContinueWatchingVideos() {
        if (getActivity() == null) return new ArrayList<>();
        String apiType = getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                .getString("active_api", "LATAM");
        String scopedKey = "videoList_" + apiType.toUpperCase();
        android.content.SharedPreferences prefs = getActivity()
                .getSharedPreferences("MyFilmesVOD", Context.MODE_PRIVATE);
        String json = prefs.getString(scopedKey, null);
        if (json == null) json = prefs.getString("videoList", null);
        if (json != null) {
            List<VideoDetails> list = new Gson().fromJson(json, new TypeToken<List<VideoDetails>>() {}.getType());
            java.util.Collections.reverse(list);
            return list;
        }
        return new ArrayList<>();
    }

    /**
     * Finds the first row titled "Continue Assistindo" and refreshes its cards in place instead of
     * rebuilding every row.
     */
    private void updateContinueWatching() {
        ArrayObjectAdapter homeAdapter = (ArrayObjectAdapter) getAdapter();
        if (homeAdapter == null) return;
        for (int i = 0; i < homeAdapter.size(); i++) {
            Object row = homeAdapter.get(i);
            if (row instanceof ListRow) {
                ListRow listRow = (ListRow) row;
                if ("Continue Assistindo".equals(listRow.getHeaderItem().getName())) {
                    updateRow(listRow);
                    return;
                }
            }
        }
    }

    /**
     * Replaces the cards only when stored entries exist; with an empty stored list, the row keeps
     * what it already shows.
     */
    private void updateRow(ListRow row) {
        ArrayObjectAdapter rowAdapter = (ArrayObjectAdapter) row.getAdapter();
        List<VideoDetails> videos = getContinueWatchingVideos();
        if (!videos.isEmpty()) {
            rowAdapter.clear();
            rowAdapter.addAll(0, videos);
            rowAdapter.notifyArrayItemRangeChanged(0, videos.size());
        }
    }

    /**
     * Removes one entry from whichever key actually holds the list (scoped first, then legacy) and
     * writes the list back to that same key. The last matching entry is removed, the per-URL
     * progress keys are dropped and the card leaves the row. A parse failure or no match changes
     * nothing and shows no toast.
     */
    private void removeContinueWatchingItem(VideoDetails video) {
        if (video == null || getActivity() == null || !isAdded()) return;
        android.content.SharedPreferences appPrefs = getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        String apiType = appPrefs.getString("active_api", "LATAM");
        if (apiType != null) apiType = apiType.toUpperCase();
        android.content.SharedPreferences prefs = getActivity().getSharedPreferences("MyFilmesVOD", Context.MODE_PRIVATE);
        String scopedKey = "videoList_" + (apiType != null ? apiType : "LATAM");
        String json = prefs.getString(scopedKey, null);
        if (json == null) {
            scopedKey = "videoList";
            json = prefs.getString(scopedKey, null);
        }
        if (json == null || json.trim().isEmpty()) return;
        Gson gson = new Gson();
        java.lang.reflect.Type listType = new TypeToken<List<VideoDetails>>() {}.getType();
        List<VideoDetails> list;
        try {
            list = gson.fromJson(json, listType);
        } catch (Throwable t) {
            return;
        }
        if (list == null) return;
        boolean removed = false;
        for (int i = list.size() - 1; i >= 0; i--) {
            if (sameContinueWatchingVideo(list.get(i), video)) {
                list.remove(i);
                removed = true;
                break;
            }
        }
        if (!removed) return;
        android.content.SharedPreferences.Editor editor = prefs.edit();
        editor.putString(scopedKey, gson.toJson(list));
        clearContinueWatchingPosition(editor, video);
        // Clears the flag that onResume checks for a continue-watching refresh.
        editor.putBoolean("should_refresh_continue_watching", false);
        editor.apply();
        removeContinueWatchingCardFromAdapter(video);
        Toast.makeText(getActivity(), "Removido de Continuar Assistindo", Toast.LENGTH_SHORT).show();
    }

    /**
     * Two entries are the same video when both video ids are non-null and equal, or failing that,
     * when both URLs are non-null and equal. A null entry never matches.
     */
    private boolean sameContinueWatchingVideo(VideoDetails current, VideoDetails requested) {
        if (current == null || requested == null) return false;
        String currentId = current.getVideoId();
        String requestedId = requested.getVideoId();
        if (currentId != null && requestedId != null && currentId.equals(requestedId)) return true;
        String currentUrl = current.getVideoUrl();
        String requestedUrl = requested.getVideoUrl();
        return currentUrl != null && requestedUrl != null && currentUrl.equals(requestedUrl);
    }

    /**
     * Progress keys use the URL without its query, so "a/b.mp4?t=1" gives the key "a/b.mp4". These
     * are the same suffixed keys that fetchSeriesDetails reads back.
     */
    private void clearContinueWatchingPosition(android.content.SharedPreferences.Editor editor, VideoDetails video) {
        if (editor == null || video == null) return;
        String videoUrl = video.getVideoUrl();
        if (videoUrl == null || videoUrl.trim().isEmpty()) return;
        String key = videoUrl.split("\\?")[0];
        editor.remove(key + "_id");
        editor.remove(key + "_serieid");
        editor.remove(key + "_episodeid");
        editor.remove(key + "_title");
        editor.remove(key + "_thumbnail_url");
        editor.remove(key + "_cardimage_url");
        editor.remove(key + "_description");
        editor.remove(key + "_category");
        editor.remove(key + "_videotype");
        editor.remove(key + "_position");
        editor.remove(key + "_total_duration");
    }

    /**
     * Acts on the first row with the continue-watching title only. The first matching card is
     * removed, and if the row is now empty, the row itself is removed.
     */
    private void removeContinueWatchingCardFromAdapter(VideoDetails removedVideo) {
        if (!(getAdapter() instanceof ArrayObjectAdapter homeAdapter)) return;
        for (int i = 0; i < homeAdapter.size(); i++) {
            Object row = homeAdapter.get(i);
            if (!(row instanceof ListRow)) continue;
            HeaderItem header = ((ListRow) row).getHeaderItem();
            String title = header == null ? null : header.getName();
            if (!getString(R.string.continue_watching).equalsIgnoreCase(title)) continue;
            if (!(((ListRow) row).getAdapter() instanceof ArrayObjectAdapter rowAdapter)) return;
            Object remove = null;
            for (int x = 0; x < rowAdapter.size(); x++) {
                Object item = rowAdapter.get(x);
                if (item instanceof VideoDetails && sameContinueWatchingVideo((VideoDetails) item, removedVideo)) {
                    remove = item;
                    break;
                }
            }
            if (remove != null) rowAdapter.remove(remove);
            if (rowAdapter.size() == 0) homeAdapter.removeItems(i, 1);
            return;
        }
    }
    /**
     * Adds an empty sports row at once, which fixes its place in the order, then fills it when the
     * events response arrives. If the Retrofit instance is not ready, or the call fails or returns
     * no data, the row stays empty.
     */
    private void addSportsEventsSection(ArrayObjectAdapter rowsAdapter) {
        if (!isAdded() || getContext() == null) return;
        if (!shouldShowSportsOnHome()) return;
        Presenter sportsPresenter = new SportsEventPresenter();
        ArrayObjectAdapter sportsAdapter = new ArrayObjectAdapter(sportsPresenter);
        HeaderItem sportsHeader = new HeaderItem(rowsAdapter.size(), getString(R.string.sports));
        rowsAdapter.add(new ListRow(sportsHeader, sportsAdapter));
        Retrofit retrofitInstance;
        try {
            retrofitInstance = RetrofitClient.getRetrofitInstance();
        } catch (IllegalArgumentException e) {
            // A API ainda não foi inicializada; a linha fica vazia.
            DebugLog.w("HomeFragment", "Minha Lista aguardando inicialização da API.", e);
            return;
        }
        // The adapter is captured by the callback, so a late response fills this row object even
        // after loadRows has built a new one.
        retrofitInstance.create(ApiService.class).getSportsEvents(AppConfig.API_KEY).enqueue(new Callback<SportsEventsResponse>() {
            @Override
            public void onResponse(Call<SportsEventsResponse> call, Response<SportsEventsResponse> response) {
                if (!isAdded() || getActivity() == null) return;
                if (response.isSuccessful() && response.body() != null) {
                    SportsEventsResponse body = response.body();
                    if (body.getData() != null && !body.getData().isEmpty()) {
                        sportsAdapter.clear();
                        for (VideoContent event : body.getData()) {
                            // Events become "tv", so clicks take the live path with the start and
                            // end timestamp gate in handleItemViewClickedImpl.
                            event.setType("tv");
                            sportsAdapter.add(event);
                        }
                        sportsAdapter.notifyArrayItemRangeChanged(0, sportsAdapter.size());
                    }
                }
            }
            @Override
            public void onFailure(Call<SportsEventsResponse> call, Throwable t) {}
        });
    }

    /**
     * The latam API hides sports no matter what the preference says. Exceptions from getActiveApi
     * are ignored, the setting defaults to shown and no activity also counts as shown.
     */
    private boolean shouldShowSportsOnHome() {
        // Esportes ficam ocultos na API latam.
        try { if ("latam".equalsIgnoreCase(AppConfig.getActiveApi())) return false; } catch (Throwable ignored) {}
        if (getActivity() == null) return true;
        return getActivity().getSharedPreferences("HomeDisplayPrefs", Context.MODE_PRIVATE)
                .getBoolean("show_sports", true);
    }

    /**
     * Defaults to shown when the preference is missing or the fragment has no activity.
     */
    private boolean shouldShowMyListOnHome() {
        if (getActivity() == null) return true;
        return getActivity().getSharedPreferences("HomeDisplayPrefs", Context.MODE_PRIVATE)
                .getBoolean("show_my_list", true);
    }

    /**
     * Same default as the other display toggles: shown unless explicitly turned off.
     */
    private boolean shouldShowFavoriteChannelsOnHome() {
        if (getActivity() == null) return true;
        return getActivity().getSharedPreferences("HomeDisplayPrefs", Context.MODE_PRIVATE)
                .getBoolean("show_favorite_channels", true);
    }
    /**
     * Reads the per-API key from favorites_prefs, falling back to the legacy "favorites" key and
     * then to "[]". Null entries and channels flagged "1" by getPorn are dropped before the home
     * rows see them.
     */
    private List<Channel> getFavoriteChannels() {
        if (getActivity() == null) return new ArrayList<>();
        android.content.SharedPreferences prefs = getActivity().getSharedPreferences("favorites_prefs", Context.MODE_PRIVATE);
        String key = getActiveFavoritesKey();
        String json = prefs.getString(key, null);
        if (json == null) json = prefs.getString("favorites", "[]");
        java.lang.reflect.Type type = new TypeToken<List<Channel>>() {}.getType();
        List<Channel> channels = new Gson().fromJson(json, type);
        if (channels == null) return new ArrayList<>();
        List<Channel> safeChannels = new ArrayList<>();
        for (Channel channel : channels) {
            if (channel == null) continue;
            if ("1".equals(channel.getPorn())) continue;
            safeChannels.add(channel);
        }
        return safeChannels;
    }
    /**
     * Example: an active API "LATAM" gives "favorites_latam". A null result or an exception from
     * getActiveApi also falls back to latam.
     */
    private String getActiveFavoritesKey() {
        String api = "latam";
        try { api = com.lorvevik.playoneplus.AppConfig.getActiveApi(); } catch (Throwable ignored) {}
        return "favorites_" + (api == null ? "latam" : api.toLowerCase());
    }
    /**
     * Turns a stored favorite into a "tv" home card. A blank liveTvId yields null so the row skips
     * it. The channel number is converted to a String with String.valueOf.
     */
    private VideoContent channelToHomeVideoContent(Channel channel) {
        if (channel == null || channel.getLiveTvId() == null || channel.getLiveTvId().trim().isEmpty()) return null;
        VideoContent content = new VideoContent();
        content.setId(channel.getLiveTvId());
        content.setLiveTvId(channel.getLiveTvId());
        content.setTitle(channel.getTvName());
        content.setDescription(channel.getDescription());
        content.setEpg(channel.getEpg());
        content.setIsPaid(channel.getIsPaid());
        content.setThumbnailUrl(channel.getThumbnailUrl());
        content.setPosterUrl(channel.getPosterUrl());
        content.setStreamFrom(channel.getStreamFrom());
        content.setPlayer(channel.getPlayer());
        content.setStreamLabel(channel.getStreamLabel());
        content.setStreamUrl(channel.getStreamUrl());
        content.setNumber(String.valueOf(channel.getNumber()));
        content.setPorn(channel.getPorn());
        content.setType("tv");
        content.setPlaybackMode(channel.getPlaybackMode());
        content.setPlayStream(channel.getPlayStream());
        content.setPlayProtocol(channel.getPlayProtocol());
        return content;
    }

    /**
     * A fresh listener object is created per call, holding this fragment.
     */
    public OnItemViewSelectedListener getDefaultItemSelectedListener() { return new HomeCardItemViewClickedListener(this); }

    /**
     * On each selection: saves focus, aligns the grid, syncs the carousel for the slider and sets
     * a black background. The row index comes from the adapter when the row is found there, since
     * the selected position can lag behind the event.
     */
    private void handleItemSelectedImpl(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        saveHomeFocus(item, row);
        try {
            int rowIndex = getSelectedPosition();
            if (getAdapter() instanceof ArrayObjectAdapter homeAdapter && row != null) {
                int foundRow = homeAdapter.indexOf(row);
                if (foundRow >= 0) rowIndex = foundRow;
            }
            applyHomeRowAlignment(getVerticalGridView(), rowIndex);
        } catch (Throwable ignored) {}
        // Selecting a slider card makes it the carousel's current item and restarts the 9-second
        // wait, so auto-advance continues from where the user stopped.
        if (isSliderRow(row)) {
            sliderCarouselIndex = sliderItemIndex(row, item);
            restartSliderCarouselTimer();
            forceSliderRowToPhysicalTopSoon();
        }
        // Both card types set a black fragment background.
        if (item instanceof VideoContent) { getView().setBackgroundColor(Color.BLACK); } else if (item instanceof Channel) { getView().setBackgroundColor(Color.BLACK); }
    }

    /**
     * Identity or equals match; 0 when the item is not in the row.
     */
    private int sliderItemIndex(Object row, Object item) {
        if (!(row instanceof ListRow)) return 0;
        ListRow listRow = (ListRow) row;
        if (listRow.getAdapter() == null) return 0;
        for (int i = 0; i < listRow.getAdapter().size(); i++) {
            Object candidate = listRow.getAdapter().get(i);
            if (candidate == item || (candidate != null && candidate.equals(item))) return i;
        }
        return 0;
    }

    /**
     * Any ListRow with a null or blank header name counts as the slider.
     */
    private boolean isSliderRow(Object row) {
        if (!(row instanceof ListRow)) return false;
        HeaderItem header = ((ListRow) row).getHeaderItem();
        String title = header == null || header.getName() == null ? "" : header.getName().trim();
        return title.isEmpty();
    }

    /**
     * Example: row 0 puts its top at the window top (0% offsets). Row 3 places the row's vertical
     * middle (item 50%) at 48% of the grid height, just above the screen's centre.
     */
    private void applyHomeRowAlignment(androidx.leanback.widget.VerticalGridView grid, int rowIndex) {
        if (grid == null) return;
        try {
            // A primeira linha encosta no topo da tela; as demais ficam alinhadas ao centro.
            if (rowIndex <= 0) {
                grid.setWindowAlignmentOffsetPercent(0f);
                grid.setItemAlignmentOffsetPercent(0f);
            } else {
                grid.setWindowAlignmentOffsetPercent(48f);
                grid.setItemAlignmentOffsetPercent(50f);
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Targets the first blank-title row, or row 0 if there is none, selecting its first card
     * without smooth scrolling. An empty or non-array adapter does nothing.
     */
    private void applySliderTopFocus() {
        try {
            if (!(getAdapter() instanceof ArrayObjectAdapter)) return;
            ArrayObjectAdapter homeAdapter = (ArrayObjectAdapter) getAdapter();
            if (homeAdapter.size() == 0) return;
            int targetRow = 0;
            for (int i = 0; i < homeAdapter.size(); i++) {
                Object row = homeAdapter.get(i);
                if (!(row instanceof ListRow)) continue;
                ListRow item = (ListRow) row;
                HeaderItem header = item.getHeaderItem();
                String title = header == null || header.getName() == null ? "" : header.getName().trim();
                if (title.isEmpty()) { targetRow = i; break; }
            }
            Object targetRowObj = homeAdapter.get(targetRow);
            if (targetRowObj instanceof ListRow && ((ListRow) targetRowObj).getAdapter() != null && ((ListRow) targetRowObj).getAdapter().size() > 0) {
                ListRowPresenter.SelectItemViewHolderTask delta = new ListRowPresenter.SelectItemViewHolderTask(0);
                delta.setSmoothScroll(false);
                setSelectedPosition(targetRow, false, delta);
            } else {
                setSelectedPosition(targetRow, false);
            }
            forceSliderRowToPhysicalTopSoon();
        } catch (Throwable t) { DebugLog.w(TAG, "HOME_SLIDER: falha não fatal ao posicionar topo", t); }
    }

    /**
     * Runs on the next frame and again 260 ms later; the second call covers rows that were still
     * being laid out the first time.
     */
    private void focusSliderAtTop() {
        View root = getView();
        if (root == null) return;
        root.post(() -> applySliderTopFocus());
        root.postDelayed(() -> applySliderTopFocus(), 260);
    }


    /**
     * Acts only while the slider row is the selected row, so it never takes focus away from
     * another row. It reapplies the zero-offset, both-edge settings and scrolls the slider into
     * position.
     */
    private void forceSliderRowToPhysicalTop() {
        try {
            androidx.leanback.widget.VerticalGridView grid = getVerticalGridView();
            if (grid == null || !(getAdapter() instanceof ArrayObjectAdapter)) return;
            int targetRow = findSliderRowIndex();
            if (targetRow < 0) return;
            if (getSelectedPosition() != targetRow) return;
            // Mantém a linha do slider encostada no topo da grade.
            grid.setClipChildren(false);
            grid.setClipToPadding(false);
            grid.setPadding(grid.getPaddingLeft(), 0, grid.getPaddingRight(), 0);
            grid.setWindowAlignment(BaseGridView.WINDOW_ALIGN_BOTH_EDGE);
            grid.setWindowAlignmentOffset(0);
            grid.setItemAlignmentOffset(0);
            grid.setWindowAlignmentOffsetPercent(0f);
            grid.setItemAlignmentOffsetPercent(0f);
            grid.scrollToPosition(targetRow);
            grid.requestLayout();
            grid.invalidate();
        } catch (Throwable t) {
            DebugLog.w(TAG, "HOME_SLIDER_TOP: falha não fatal ao forçar topo", t);
        }
    }

    /**
     * Four attempts at 0, 60, 180 and 360 ms, because the grid can re-align after each layout pass
     * while rows bind.
     */
    private void forceSliderRowToPhysicalTopSoon() {
        View root = getView();
        if (root == null) return;
        root.post(() -> forceSliderRowToPhysicalTop());
        root.postDelayed(() -> forceSliderRowToPhysicalTop(), 60);
        root.postDelayed(() -> forceSliderRowToPhysicalTop(), 180);
        root.postDelayed(() -> forceSliderRowToPhysicalTop(), 360);
    }

    /**
     * -1 when the adapter has no blank-title row.
     */
    private int findSliderRowIndex() {
        if (!(getAdapter() instanceof ArrayObjectAdapter)) return -1;
        ArrayObjectAdapter adapter = (ArrayObjectAdapter) getAdapter();
        for (int i = 0; i < adapter.size(); i++) {
            Object row = adapter.get(i);
            if (isSliderRow(row)) return i;
        }
        return -1;
    }

    /**
     * Advances only while the fragment is resumed and the slider row is the selected row.
     */
    private void advanceSliderCarousel() {
        if (!isAdded() || !isResumed()) return;
        // Não movemos o foco do usuário contra a vontade dele. O carrossel roda somente quando a própria
        // linha do slider está ativa; se o usuário navegar para outra categoria, a rotação para até voltar.
        if (!(getAdapter() instanceof ArrayObjectAdapter)) return;
        int sliderRowIndex = findSliderRowIndex();
        if (sliderRowIndex < 0) return;
        if (getSelectedPosition() != sliderRowIndex) return;
        Object rowObj = ((ArrayObjectAdapter) getAdapter()).get(sliderRowIndex);
        if (!(rowObj instanceof ListRow)) return;
        ListRow sliderRow = (ListRow) rowObj;
        int count = sliderRow.getAdapter() == null ? 0 : sliderRow.getAdapter().size();
        // With one item or none, there is nothing to rotate.
        if (count <= 1) return;

        // Example: 5 items and index 4 give (4 + 1) % 5 = 0, wrapping back to the first slide.
        sliderCarouselIndex = (sliderCarouselIndex + 1) % count;

        try {
            ListRowPresenter.SelectItemViewHolderTask delta = new ListRowPresenter.SelectItemViewHolderTask(sliderCarouselIndex);
            delta.setSmoothScroll(true);
            setSelectedPosition(sliderRowIndex, true, delta);
        } catch (Throwable t) {
            DebugLog.w(TAG, "HOME_SLIDER: falha não fatal no carrossel automático", t);
        }
    }

    /**
     * Removes any pending tick first, so each restart leaves exactly one tick queued, a full
     * interval away.
     */
    private void restartSliderCarouselTimer() {
        sliderCarouselHandler.removeCallbacks(sliderCarouselRunnable);
        sliderCarouselHandler.postDelayed(sliderCarouselRunnable, SLIDER_CAROUSEL_INTERVAL_MS);
    }

    /**
     * Static bridges: each takes the fragment (or dialog) and calls the matching private method,
     * so lambdas, presenters and listener classes can reach them.
     */
    public static void runSliderTopFocus(HomeFragment fragment) { fragment.runSliderTopFocusNow(); }
    public static void styleDialogAction(HomeFragment fragment, boolean selected, TextView button, View root, boolean hasFocus) { fragment.applyDialogActionStyleNow(selected, button, root, hasFocus); }
    public static void dismissMyListDialog(Dialog dialog, View view) { dismissDialogNow(dialog, view); }
    public static void focusSliderTop(HomeFragment fragment) { fragment.applySliderTopFocus(); }
    public static void promptRemoveContinueWatching(HomeFragment fragment, VideoDetails video) { fragment.showRemoveContinueWatchingDialog(video); }
    public static void hideContinueWatchingPreparing(HomeFragment fragment) { fragment.hideContinueWatchingPreparingNow(); }
    public static void layoutMyListDialog(HomeFragment fragment, Dialog dialog, TextView actionCancel, DialogInterface dialogInterface) { fragment.layoutRemoveMyListDialogNow(dialog, actionCancel, dialogInterface); }
    public static void dismissContinueDialog(Dialog dialog, View view) { dismissContinueDialogNow(dialog, view); }
    public static void configureGridEdges(HomeFragment fragment) { fragment.configureHomeGridEdges(); }
    public static void navigateSlider(HomeFragment fragment, int direction, int itemCount, int globalPosition) { fragment.navigateSliderFromDpad(direction, itemCount, globalPosition); }
    public static void onHomeItemSelected(HomeFragment fragment, Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) { fragment.handleItemSelectedImpl(itemViewHolder, item, rowViewHolder, row); }
    public static void layoutContinueWatchingDialog(HomeFragment fragment, Dialog dialog, TextView actionCancel, DialogInterface dialogInterface) { fragment.layoutRemoveContinueWatchingDialogNow(dialog, actionCancel, dialogInterface); }
    public static void onHomeItemClicked(HomeFragment fragment, Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) { fragment.handleItemViewClickedImpl(itemViewHolder, item, rowViewHolder, row); }
    public static void confirmRemoveMyList(HomeFragment fragment, Dialog dialog, VideoContent video, View view) { fragment.confirmRemoveMyListNow(dialog, video, view); }
    public static void restoreSavedFocusQuietly(HomeFragment fragment) { fragment.applySavedHomeFocusQuietlyNow(); }
    public static void endFocusRestore(HomeFragment fragment) { fragment.resetSuppressHomeFocusNow(); }
    public static void forceSliderTop(HomeFragment fragment) { fragment.forceSliderRowToPhysicalTop(); }
    public static void restoreSavedFocusVerbose(HomeFragment fragment) { fragment.applySavedHomeFocusVerboseNow(); }
    public static void confirmRemoveContinueWatching(HomeFragment fragment, Dialog dialog, VideoDetails video, View view) { fragment.confirmRemoveContinueWatchingNow(dialog, video, view); }
    /**
     * direction is the step and globalPosition is the current item. Example: 5 items, position 4,
     * step +1 gives 5, which wraps to 0. Position 0, step -1 gives -1, which is ignored. Each move
     * restarts the timer, so auto-advance waits a full interval.
     */
    private void navigateSliderFromDpad(int direction, int itemCount, int globalPosition) {
        if (!(getAdapter() instanceof ArrayObjectAdapter)) return;
        int sliderRowIndex = findSliderRowIndex();
        if (sliderRowIndex < 0 || itemCount <= 0) return;

        int next = globalPosition + direction;
        if (next < 0) return;
        if (next >= itemCount) next = 0;
        sliderCarouselIndex = next;
        restartSliderCarouselTimer();

        try {
            ListRowPresenter.SelectItemViewHolderTask delta = new ListRowPresenter.SelectItemViewHolderTask(next);
            delta.setSmoothScroll(true);
            setSelectedPosition(sliderRowIndex, true, delta);
        } catch (Throwable t) {
            DebugLog.w(TAG, "HOME_SLIDER: falha ao navegar pelo D-pad", t);
        }
    }
    /**
     * Shown over the whole window with a transparent background, so the dialog layout draws its
     * own frame.
     */
    private void showLoginAlertDialog() { Dialog dialog = new LoginAlertDialog(getActivity()); dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT); dialog.show(); }
    /**
     * Same full-window, transparent presentation as the login dialog.
     */
    private void showPaidDialog() { Dialog dialog = new PaidDialog(getActivity()); dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT); dialog.show(); }

    private void setCustomPadding() { }

    private OnItemViewClickedListener getDefaultItemViewClickedListener() { return new HomeCardItemViewClickedListener(this); }

    /**
     * Focus is saved before any navigation, so the restore after a child screen returns to this
     * card. The branch is chosen by the item's runtime type.
     */
    private void handleItemViewClickedImpl(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        saveHomeFocus(item, row);
        if (item instanceof SeeMoreItem) {
            // See more switches sections or opens a genre list, so returning should pin the slider
            // rather than restore this tile.
            preserveFocusForChildReturn = false;
            handleSeeMore((SeeMoreItem) item);
        } else if (item instanceof VideoDetails) {
            // Continue-watching cards show a preparing overlay while the details request runs,
            // then start the player directly.
            preserveFocusForChildReturn = true;
            showContinueWatchingPreparing(itemViewHolder == null ? null : itemViewHolder.view);
            handleVideoDetailsClick((VideoDetails) item);
        } else if (item instanceof VideoContent) {
            preserveFocusForChildReturn = true;
            VideoContent videoContent = (VideoContent) item;
            // A live item with both start and end timestamps is a sports event; it can open only
            // when SportsEventPresenter allows it.
            if ("tv".equalsIgnoreCase(videoContent.getType())
                    && videoContent.getInicioTimestamp() != null && videoContent.getFimTimestamp() != null
                    && !SportsEventPresenter.isEventClickable(videoContent)) {
                Toast.makeText(getContext(), "Este jogo estará disponível 15 minutos antes do início.", Toast.LENGTH_SHORT).show();
                return;
            }
            handleVideoContentClick(videoContent, itemViewHolder.view);
        } else if (item instanceof Channel) {
            preserveFocusForChildReturn = true;
            handleChannelClick((Channel) item);
        }
    }

    /**
     * Targets map to host page positions: movies 2, series 3, live and playhot 1, favorites 8.
     * "genre" opens ItemGenreActivity with the row id and title stored in the tile. Unknown
     * targets do nothing.
     */
    private void handleSeeMore(SeeMoreItem item) {
        if (item == null) return;
        switch (item.getTarget()) {
            case "movies" -> selectMainSection(2);
            case "series" -> selectMainSection(3);
            // playhot shares the live branch but first leaves a pending flag in LiveGuideUiPrefs
            // for the live screen to read.
            case "live", "playhot" -> {
                if ("playhot".equals(item.getTarget()) && getActivity() != null) {
                    getActivity().getSharedPreferences("LiveGuideUiPrefs", Context.MODE_PRIVATE)
                            .edit()
                            .putBoolean("pending_open_playhot", true)
                            .apply();
                }
                selectMainSection(1);
            }
            case "favorites" -> selectMainSection(8);
            case "genre" -> {
                Intent intent = new Intent(getActivity(), ItemGenreActivity.class);
                intent.putExtra("id", item.getTargetId());
                intent.putExtra("title", item.getSubtitle());
                startActivity(intent);
            }
        }
    }

    /**
     * Finds who can switch pages, in this order: a HomeNewActivity host, then the nearest parent
     * CustomPageHostFragment or HomeNewFragment, then the page_list_fragment in the activity. Any
     * exception is swallowed, leaving the current page unchanged.
     */
    private void selectMainSection(int position) {
        try {
            if (getActivity() instanceof HomeNewActivity) {
                ((HomeNewActivity) getActivity()).navigateToPageFromContent(position);
                return;
            }
            Fragment parent = getParentFragment();
            while (parent != null) {
                if (parent instanceof CustomPageHostFragment) {
                    ((CustomPageHostFragment) parent).setSelectedPosition(position, false);
                    return;
                }
                if (parent instanceof HomeNewFragment) {
                    ((HomeNewFragment) parent).setSelectedPosition(position);
                    return;
                }
                parent = parent.getParentFragment();
            }
            // Sem host entre os fragments pais: procura o fragment de páginas na atividade.
            if (getActivity() != null) {
                // Reached only when no parent fragment in the chain is a page host.
                Fragment host = getActivity().getSupportFragmentManager()
                        .findFragmentById(R.id.page_list_fragment);
                if (host instanceof CustomPageHostFragment) {
                    ((CustomPageHostFragment) host).setSelectedPosition(position, false);
                } else if (host instanceof HomeNewFragment) {
                    ((HomeNewFragment) host).setSelectedPosition(position);
                }
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Uses liveTvId, falling back to id. The value must parse as a long, otherwise the click is
     * ignored; for example, "12a" does nothing. The id is stored under a type-specific key in
     * MyFilmesTV before any login or payment check.
     */
    private void handleVideoContentClick(VideoContent videoContent, View itemView) {
        if (videoContent == null || !isAdded() || getActivity() == null) return;
        String rawId = videoContent.getLiveTvId();
        if (rawId == null || rawId.trim().isEmpty()) rawId = videoContent.getId();
        if (rawId == null || rawId.trim().isEmpty()) return;
        long realId;
        try { realId = Long.parseLong(rawId.trim()); } catch (NumberFormatException e) { return; }
        String type = videoContent.getType();
        boolean isTv = "tv".equalsIgnoreCase(type);
        // Three spellings mark a series: isTvseries "1", type "tvseries" or type "series".
        boolean isSeries = "1".equals(videoContent.getIsTvseries()) || "tvseries".equalsIgnoreCase(type) || "series".equalsIgnoreCase(type);
        boolean isPaid = "1".equals(videoContent.getIsPaid());
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("MyFilmesTV", Context.MODE_PRIVATE).edit();
        if (isTv) editor.putLong("SELECTED_CHANNEL_ID", realId);
        else if (isSeries) editor.putLong("SELECTED_SERIES_ID", realId);
        else editor.putLong("SELECTED_MOVIE_ID", realId);
        editor.apply();
        // Paid content: a logged-in user with status "active" proceeds. Logged in but inactive
        // updates the status and shows the paid dialog. Not logged in shows the login dialog.
        if (isPaid) {
            DatabaseHelper databaseHelper = new DatabaseHelper(getContext());
            // No stored status row counts as "inactive".
            String subscriptionStatus = databaseHelper.getActiveStatusData() != null
                    ? databaseHelper.getActiveStatusData().getStatus() : "inactive";
            boolean isLoggedIn = PreferenceUtils.isLoggedIn(getActivity());
            if (isLoggedIn) {
                if (!"active".equals(subscriptionStatus)) {
                    PreferenceUtils.updateSubscriptionStatus(getActivity());
                    showPaidDialog();
                    return;
                }
            } else {
                showLoginAlertDialog();
                return;
            }
        }
        // Live channels open the player directly; movies and series open the details screen.
        if (isTv) navigateToPlayerActivity(videoContent);
        else navigateToDetailsActivity(videoContent, itemView);
    }

    /**
     * A missing video type is filled from streamFrom before the model is built. The player
     * receives both the PlaybackModel and the Channel itself.
     */
    private void handleChannelClick(Channel channel) {
        if (channel.getVideoType() == null || channel.getVideoType().isEmpty()) channel.setVideoType(channel.getStreamFrom());
        PlaybackModel playbackModel = new PlaybackModel();
        playbackModel.setId(Long.parseLong(channel.getLiveTvId()));
        playbackModel.setLiveTvId(channel.getLiveTvId());
        playbackModel.setTitle(channel.getTvName());
        playbackModel.setDescription(channel.getDescription());
        playbackModel.setVideoType(channel.getVideoType());
        playbackModel.setCategory("tv");
        playbackModel.setLiveTvId(channel.getLiveTvId());
        playbackModel.setVideoUrl(channel.getStreamUrl());
        playbackModel.setPlaybackMode(channel.getPlaybackMode());
        playbackModel.setPlayStream(channel.getPlayStream());
        playbackModel.setPlayProtocol(channel.getPlayProtocol());
        playbackModel.setCardImageUrl(channel.getPosterUrl());
        playbackModel.setBgImageUrl(channel.getThumbnailUrl());
        playbackModel.setIsPaid(channel.getIsPaid());
        playbackModel.setEpg(channel.getEpg());
        Intent playerIntent = new Intent(getActivity(), PlayerActivity.class);
        playerIntent.putExtra("com.lorvevik.playoneplus.recommendations.extra.MOVIE", playbackModel);
        playerIntent.putExtra("EXTRA_LIVE_CHANNEL", channel);
        startActivity(playerIntent);
    }

    /**
     * Hides and forgets the overlay; calling it with no overlay shown does nothing.
     */
    private void hideContinueWatchingPreparingNow() {
        if (continueWatchingPreparingView != null) continueWatchingPreparingView.setVisibility(View.INVISIBLE);
        continueWatchingPreparingView = null;
    }

    /**
     * Kept as one Runnable instance so removeCallbacks can cancel the pending 10-second timeout.
     * onResume also calls it directly.
     */
    private final Runnable clearContinuePreparingRunnable = this::hideContinueWatchingPreparingNow;

    /**
     * Looks for the preparing_state view inside the card. A different card's overlay is hidden
     * first. Clicking the same card again cancels and restarts the 10,000 ms timeout.
     */
    private void showContinueWatchingPreparing(View itemView) {
        if (itemView == null) return;
        View overlay = itemView.findViewById(R.id.preparing_state);
        if (overlay == null) return;
        if (continueWatchingPreparingView != null && continueWatchingPreparingView != overlay) {
            continueWatchingPreparingView.setVisibility(View.INVISIBLE);
        }
        continueWatchingPreparingView = overlay;
        overlay.setVisibility(View.VISIBLE);
        overlay.bringToFront();
        overlay.removeCallbacks(clearContinuePreparingRunnable);
        overlay.postDelayed(clearContinuePreparingRunnable, 10000);
    }

    /**
     * The video id and category passed here are re-derived inside fetchSeriesDetails from the
     * entry and stored preferences.
     */
    private void handleVideoDetailsClick(VideoDetails videoDetails) {
        String videoId = videoDetails.getVideoId();
        String category = videoDetails.getCategory();
        fetchSeriesDetails(videoId, category, videoDetails);
    }

    /**
     * Resolves what to play for a continue-watching entry and opens the player. Category "movie"
     * uses the video id, and any other category uses the series id. Stored preference values fill
     * blank fields. A blank id or category sends no request, and the overlay then hides after its
     * timeout.
     */
    private void fetchSeriesDetails(String videoId, String mediaCategory, VideoDetails watchedVideo) {
        SharedPreferences prefs = getActivity().getSharedPreferences("MyFilmesVOD", Context.MODE_PRIVATE);
        // The query-free URL is the prefix for this entry's stored _category, _episodeid, _id and
        // _serieid keys.
        String videoKey = watchedVideo.getVideoUrl().split("\\?")[0];
        String category = prefs.getString(videoKey + "_category", "");
        String episodeId = watchedVideo.getEpisodeId();
        if (episodeId == null || episodeId.trim().isEmpty()) {
            episodeId = prefs.getString(videoKey + "_episodeid", "");
        }
        if ("movie".equalsIgnoreCase(category)) {
            videoId = watchedVideo.getVideoId();
            if (videoId == null || videoId.trim().isEmpty()) {
                videoId = prefs.getString(videoKey + "_id", "");
            }
        } else {
            videoId = watchedVideo.getSerieId();
            if (videoId == null || videoId.trim().isEmpty()) {
                videoId = prefs.getString(videoKey + "_serieid", "");
            }
        }
         if (videoId != null && !videoId.isEmpty() && category != null && !category.isEmpty()) {
            String apiType = category.equalsIgnoreCase("movie") ? "movie" : "tvseries";
            ApiService apiService = RetrofitClient.getRetrofitInstance().create(ApiService.class);
            // The anonymous callback can only capture effectively final locals, and episodeId was
            // reassigned above, so a final copy is taken.
            String finalEpisodeId = episodeId;
            apiService.getSingleDetail(AppConfig.API_KEY, apiType, videoId).enqueue(new Callback<MovieSingleDetails>() {
                @Override public void onResponse(Call<MovieSingleDetails> call, Response<MovieSingleDetails> response) {
                    if (!isAdded() || getActivity() == null) return;
                    // An error is only logged; the user sees nothing beyond the timed-out overlay.
                    if (!response.isSuccessful() || response.body() == null) {
                        if (response.errorBody() != null) {
                            try { DebugLog.e(TAG, "homecategory: Error details: " + response.errorBody().string()); } catch (IOException ignored) {}
                        }
                        return;
                    }
                    MovieSingleDetails seriesDetails = response.body();
                    // The type is stamped onto the response so preparePlaybackModel can check for
                    // "tvseries".
                    seriesDetails.setType(apiType);
                    List<Episode> allEpisodes = new ArrayList<>();
                    if (seriesDetails.getSeason() != null) {
                        for (Season season : seriesDetails.getSeason()) {
                            if (season.getEpisodes() != null) allEpisodes.addAll(season.getEpisodes());
                        }
                        // Every episode gets its season name, the series title and the series
                        // thumbnail before they reach the player.
                        assignSeasonNamesTitlesAndBackgroundsToEpisodes(seriesDetails.getSeason(), seriesDetails.getTitle(), seriesDetails.getThumbnailUrl());
                    }
                    // The index is a flat position across all seasons, matching the order of
                    // allEpisodes.
                    Episode currentEpisode = findEpisodeById(seriesDetails.getSeason(), finalEpisodeId);
                    int currentEpisodeIndex = findEpisodeIndexById(seriesDetails.getSeason(), finalEpisodeId);
                    if (currentEpisode != null) {
                        PlaybackModel playbackModel = preparePlaybackModel(seriesDetails, watchedVideo, currentEpisode, allEpisodes, seriesDetails.getSeason());
                        playbackModel.setCurrentEpisodeIndex(currentEpisodeIndex);
                        startPlayerActivity(playbackModel, currentEpisodeIndex);
                    } else {
                        DebugLog.e(TAG, "Episódio não encontrado para ID: " + finalEpisodeId);
                        // Without a matching episode, playback uses the first file in the details'
                        // videos list; with no videos either, nothing starts.
                        PlaybackModel playbackModel = preparePlaybackModel(seriesDetails, watchedVideo, null,null, null);
                        if (playbackModel == null) return;
                        startPlayerActivity(playbackModel, -1);
                    }
                }
                @Override public void onFailure(Call<MovieSingleDetails> call, Throwable t) {}
            });
        }
    }

    /**
     * Called only when the season list is non-null; seasons or episode lists that are null are
     * skipped.
     */
    private void assignSeasonNamesTitlesAndBackgroundsToEpisodes(List<Season> seasons, String parentTitle, String parentThumbUrl) {
        for (Season season : seasons) {
            if (season == null || season.getEpisodes() == null) continue;
            for (Episode episode : season.getEpisodes()) {
                episode.setSeasonName(season.getSeasonsName());
                episode.setTvSeriesTitle(parentTitle);
                episode.setCardBackgroundUrl(parentThumbUrl);
            }
        }
    }

    /**
     * The first episode across all seasons whose id equals the requested one; null when seasons is
     * null or nothing matches.
     */
    private Episode findEpisodeById(List<Season> seasons, String episodeId) {
        if (seasons == null) return null;
        for (Season season : seasons) if (season != null && season.getEpisodes() != null) for (Episode episode : season.getEpisodes()) if (episode.getEpisodesId().equals(episodeId)) return episode;
        return null;
    }

    /**
     * Example: seasons with 3 and 4 episodes, target the second episode of season 2, gives 3 + 1 =
     * 4. Null episodes still count, keeping positions aligned with allEpisodes, which addAll fills
     * the same way. Null seasons and episode lists are skipped without counting.
     */
    private int findEpisodeIndexById(List<Season> seasons, String episodeId) {
        if (seasons == null || episodeId == null) return -1;
        int index = 0;
        for (Season season : seasons) {
            if (season == null || season.getEpisodes() == null) continue;
            for (Episode episode : season.getEpisodes()) {
                if (episode != null && episodeId.equals(episode.getEpisodesId())) return index;
                index++;
            }
        }
        return -1;
    }

    /**
     * Besides returning the season name, it writes that name onto the matched episode.
     */
    private String findSeasonNameFromEpisodeId(String episodeId, List<Season> seasons) {
        for (Season season : seasons) if (season != null && season.getEpisodes() != null) for (Episode episode : season.getEpisodes()) if (episode.getEpisodesId().equals(episodeId)) { episode.setSeasonName(season.getSeasonsName()); return season.getSeasonsName(); }
        return null;
    }

    /**
     * 1-based season ordinal; for example, an episode in the third season gives 3. Returns -1 when
     * no season contains the id.
     */
    private int findSeasonNumberFromEpisodeId(String episodeId, List<Season> seasons) {
        int seasonNumber = 1;
        for (Season season : seasons) { for (Episode episode : season.getEpisodes()) { if (episode.getEpisodesId().equals(episodeId)) return seasonNumber; } seasonNumber++; }
        return -1;
    }

    /**
     * Base fields come from the details response and the continue-watching entry, including its
     * saved position. A series with a found episode switches the ids, URL and description to the
     * episode. Anything else plays the first video file. With neither, the result is null.
     */
    private PlaybackModel preparePlaybackModel(MovieSingleDetails seriesDetails, VideoDetails videoDetails, Episode currentEpisode, List<Episode> allEpisodes, List<Season> seasons) {
        PlaybackModel playbackModel = new PlaybackModel();
        boolean isTvSeries = "tvseries".equals(seriesDetails.getType());
        playbackModel.setId(Long.parseLong(seriesDetails.getVideosId()));
        playbackModel.setTitle(videoDetails.getTitle());
        playbackModel.setDescription(seriesDetails.getDescription());
        playbackModel.setCardImageUrl(videoDetails.getCardImageUrl());
        playbackModel.setBgImageUrl(videoDetails.getThumbnailUrl());
        playbackModel.setCategory(seriesDetails.getType());
        // The saved resume position from the entry is passed on, so the player can continue where
        // the user stopped.
        playbackModel.setPosition(videoDetails.getPosition());
        playbackModel.setIsPaid(seriesDetails.getIsPaid());
        playbackModel.setEpisodeList(allEpisodes);
        playbackModel.setSeasons(seasons);
        if (isTvSeries && currentEpisode != null) {
            playbackModel.setSeriesId(Long.parseLong(seriesDetails.getVideosId()));
            playbackModel.setEpisodeId(Long.parseLong(currentEpisode.getEpisodesId()));
            playbackModel.setId(Long.parseLong(currentEpisode.getEpisodesId()));
            playbackModel.setVideoUrl(currentEpisode.getFileUrl());
            playbackModel.setVideoType(currentEpisode.getFileType());
            // Example: season "Temporada 2" and episode "Piloto" give "<season label>: 2 -
            // <episode label> Piloto". Without a season number label, only the episode part is
            // used.
            String seasonLabel = extractSeasonNumberLabel(findSeasonNameFromEpisodeId(currentEpisode.getEpisodesId(), seasons));
            if (seasonLabel != null && !seasonLabel.isEmpty()) {
                playbackModel.setDescription(getString(R.string.ui_season) + ": " + seasonLabel + " - " + getString(R.string.ui_episode) + " " + currentEpisode.getEpisodesName());
            } else {
                playbackModel.setDescription(getString(R.string.ui_episode) + " " + currentEpisode.getEpisodesName());
            }
        } else if (seriesDetails.getVideos() != null && !seriesDetails.getVideos().isEmpty()) {
            Video video = seriesDetails.getVideos().get(0);
            playbackModel.setVideoUrl(video.getFileUrl());
            playbackModel.setVideoType(video.getFileType());
        } else {
            return null;
        }
        return playbackModel;
    }

    /**
     * Takes the first run of digits, so "Season 12 (HD)" gives "12". Text without digits comes
     * back trimmed, and a null or blank name gives null.
     */
    private String extractSeasonNumberLabel(String seasonName) {
        if (seasonName == null) return null;
        String text = seasonName.trim();
        if (text.isEmpty()) return null;
        // The pattern is compiled on each call; find() locates the first digit run anywhere in the
        // text.
        java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("([0-9]+)").matcher(text);
        return matcher.find() ? matcher.group(1) : text;
    }

    /**
     * Passes the card's fields as extras and starts a shared-element transition from the clicked
     * card under the name "imageTransition".
     */
    private void navigateToDetailsActivity(VideoContent videoContent, View itemView) {
        Intent intent = new Intent(getActivity(), DetailsActivity.class);
        intent.putExtra("id", videoContent.getId());
        intent.putExtra("type", videoContent.getType());
        intent.putExtra("title", videoContent.getTitle());
        intent.putExtra("description", videoContent.getDescription());
        intent.putExtra("videoUrl", videoContent.getStreamUrl());
        intent.putExtra("thumbImage", videoContent.getThumbnailUrl());
        intent.putExtra("posterImage", videoContent.getPosterUrl());
        intent.putExtra("releaseDate", videoContent.getRelease());
        intent.putExtra("runtime", videoContent.getRuntime());
        intent.putExtra("rating", videoContent.getRating());
        intent.putExtra("ageRating", videoContent.getIdade());
        startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), itemView, "imageTransition").toBundle());
    }

    /**
     * The id comes from liveTvId, falling back to id, and must parse as a long. The stream source
     * becomes the video type, and the category is always "tv".
     */
    private void navigateToPlayerActivity(VideoContent videoContent) {
        PlaybackModel playbackModel = new PlaybackModel();
        String liveTvIdSource = videoContent.getLiveTvId();
        if (liveTvIdSource == null || liveTvIdSource.isEmpty()) liveTvIdSource = videoContent.getId();
        String liveTvId = liveTvIdSource;
        playbackModel.setId(Long.parseLong(liveTvId));
        playbackModel.setLiveTvId(liveTvId);
        playbackModel.setTitle(videoContent.getTitle());
        playbackModel.setDescription(videoContent.getDescription());
        playbackModel.setVideoType(videoContent.getStreamFrom());
        playbackModel.setCategory("tv");
        playbackModel.setVideoUrl(videoContent.getStreamUrl());
        playbackModel.setCardImageUrl(videoContent.getPosterUrl());
        playbackModel.setBgImageUrl(videoContent.getThumbnailUrl());
        playbackModel.setIsPaid(videoContent.getIsPaid());
        playbackModel.setPlaybackMode(videoContent.getPlaybackMode());
        playbackModel.setPlayStream(videoContent.getPlayStream());
        playbackModel.setPlayProtocol(videoContent.getPlayProtocol());
        Intent playerIntent = new Intent(getActivity(), PlayerActivity.class);
        playerIntent.putExtra("com.lorvevik.playoneplus.recommendations.extra.MOVIE", playbackModel);
        startActivity(playerIntent);
    }

    /**
     * The episode index is sent with the model; -1 means no episode was matched.
     */
    private void startPlayerActivity(PlaybackModel playbackModel, int currentEpisodeIndex) {
        Intent intent = new Intent(getActivity(), PlayerActivity.class);
        intent.putExtra("com.lorvevik.playoneplus.recommendations.extra.MOVIE", playbackModel);
        intent.putExtra("currentEpisodeIndex", currentEpisodeIndex);
        getActivity().startActivity(intent);
    }

    /**
     * Examples: 3,725,000 ms is 3725 s and gives "1:02:05"; 65,000 ms gives "01:05"; a negative
     * value gives "00:00".
     */
    private String formatContinueTime(long millis) {
        long totalSeconds = Math.max(0L, millis / 1000L);
        long hours = totalSeconds / 3600L;
        long minutes = totalSeconds % 3600L / 60L;
        long seconds = totalSeconds % 60L;
        if (hours > 0L) {
            return String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
    }

    /**
     * Builds the confirmation dialog in code, showing the title, watched progress and Cancel and
     * Remove buttons. Nothing is removed unless Remove is pressed.
     */
    private void showRemoveContinueWatchingDialog(VideoDetails video) {
        if (video == null || getActivity() == null || !isAdded()) return;
        android.app.Dialog dialog = new android.app.Dialog(getActivity());
        dialog.setCancelable(true);
        android.widget.LinearLayout root = new android.widget.LinearLayout(getActivity());
        root.setOrientation(android.widget.LinearLayout.VERTICAL);
        root.setPadding(dpHome(28), dpHome(24), dpHome(28), dpHome(22));
        android.graphics.drawable.GradientDrawable cardBackground = new android.graphics.drawable.GradientDrawable();
        cardBackground.setColor(Color.rgb(20, 20, 24));
        cardBackground.setCornerRadius(dpHome(18));
        cardBackground.setStroke(dpHome(1), Color.rgb(62, 62, 70));
        root.setBackground(cardBackground);
        TextView eyebrow = dialogText("CONTINUAR ASSISTINDO", 12, Color.rgb(229, 9, 20));
        eyebrow.setTypeface(eyebrow.getTypeface(), Typeface.BOLD);
        root.addView(eyebrow);
        TextView title = dialogText(getString(R.string.ui_remove_from_list), 24, Color.WHITE);
        title.setTypeface(title.getTypeface(), Typeface.BOLD);
        android.widget.LinearLayout.LayoutParams titleParams = new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.topMargin = dpHome(8);
        root.addView(title, titleParams);
        String videoTitle = video.getTitle();
        TextView videoName = dialogText(videoTitle == null || videoTitle.trim().isEmpty() ? "Este conteúdo" : videoTitle, 18, Color.rgb(238, 238, 242));
        videoName.setMaxLines(2);
        videoName.setEllipsize(android.text.TextUtils.TruncateAt.END);
        android.widget.LinearLayout.LayoutParams nameParams = new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nameParams.topMargin = dpHome(12);
        root.addView(videoName, nameParams);
        // Example: position 1,800,000 ms and duration 3,600,000 ms give 50% and "Assistido: 30:00
        // de 1:00:00 • 50%".
        long position = Math.max(0L, video.getPosition());
        long duration = video.getTotalDuration();
        // When the entry has no duration, it is looked up by the video URL through
        // ContinueWatchingPresenter.getTotalDuration.
        if (duration <= 0L && video.getVideoUrl() != null) duration = ContinueWatchingPresenter.getTotalDuration(getActivity(), video.getVideoUrl());
        // Raising the duration to at least the position keeps the percentage at 100 or below.
        if (duration < position) duration = position;
        int progress = duration > 0L ? (int) Math.min(100L, (position * 100L) / duration) : 0;
        // With no known duration, only the saved position is shown and the bar stays at 0.
        String progressText = duration > 0L ? "Assistido: " + formatContinueTime(position) + " de " + formatContinueTime(duration) + "  •  " + progress + "%" : "Progresso salvo: " + formatContinueTime(position);
        TextView progressLabel = dialogText(progressText, 14, Color.rgb(180, 180, 188));
        android.widget.LinearLayout.LayoutParams progressParams = new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        progressParams.topMargin = dpHome(8);
        root.addView(progressLabel, progressParams);
        android.widget.ProgressBar progressBar = new android.widget.ProgressBar(getActivity(), null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setProgress(progress);
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_horizontal));
        android.widget.LinearLayout.LayoutParams progressBarParams = new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpHome(5));
        progressBarParams.topMargin = dpHome(14);
        root.addView(progressBar, progressBarParams);
        TextView explanation = dialogText("O conteúdo será removido somente de Continuar Assistindo. Você poderá abri-lo novamente normalmente pela biblioteca.", 13, Color.rgb(170, 170, 178));
        android.widget.LinearLayout.LayoutParams explanationParams = new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        explanationParams.topMargin = dpHome(14);
        root.addView(explanation, explanationParams);
        android.widget.LinearLayout actions = new android.widget.LinearLayout(getActivity());
        actions.setOrientation(android.widget.LinearLayout.HORIZONTAL);
        actions.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        android.widget.LinearLayout.LayoutParams actionsParams = new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        actionsParams.topMargin = dpHome(22);
        root.addView(actions, actionsParams);
        TextView cancel = dialogAction(getString(R.string.ui_cancel), false);
        TextView confirm = dialogAction(getString(R.string.ui_remove), true);
        actions.addView(cancel);
        android.widget.LinearLayout.LayoutParams buttonParams = new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dpHome(48));
        buttonParams.leftMargin = dpHome(10);
        confirm.setLayoutParams(buttonParams);
        actions.addView(confirm);
        // Both buttons go through the static bridges, which receive the dialog and, for Remove,
        // the entry.
        cancel.setOnClickListener(view -> com.lorvevik.playoneplus.view.fragments.HomeFragment.dismissContinueDialog(dialog, view));
        confirm.setOnClickListener(view -> com.lorvevik.playoneplus.view.fragments.HomeFragment.confirmRemoveContinueWatching(this, dialog, video, view));
        dialog.setContentView(root);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // 610 dp wide, with 72% dimming behind the card.
            dialog.getWindow().setLayout(dpHome(610), ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            android.view.WindowManager.LayoutParams attrs = dialog.getWindow().getAttributes();
            attrs.dimAmount = 0.72f;
            dialog.getWindow().setAttributes(attrs);
        }
        // Once the dialog is showing, the width is applied again and Cancel takes focus, so a
        // stray confirm press does not remove the entry.
        dialog.setOnShowListener(dialogInterface -> com.lorvevik.playoneplus.view.fragments.HomeFragment.layoutContinueWatchingDialog(this, dialog, cancel, dialogInterface));
        dialog.show();
    }

    /**
     * Closes the dialog without touching stored data.
     */
    private static void dismissContinueDialogNow(Dialog dialog, View view) { dialog.dismiss(); }

    /**
     * The dialog is dismissed before the removal so the toast and row change appear over the home
     * screen.
     */
    private void confirmRemoveContinueWatchingNow(Dialog dialog, VideoDetails video, View view) {
        dialog.dismiss();
        removeContinueWatchingItem(video);
    }

    /**
     * Reapplies the 610 dp width and puts D-pad focus on Cancel.
     */
    private void layoutRemoveContinueWatchingDialogNow(Dialog dialog, TextView cancel, DialogInterface dialogInterface) {
        if (dialog.getWindow() != null) dialog.getWindow().setLayout(dpHome(610), ViewGroup.LayoutParams.WRAP_CONTENT);
        cancel.requestFocus();
    }

    /**
     * Same card layout as the continue-watching dialog, without progress. Remove calls
     * removeMyListItem for this item.
     */
    final void showRemoveMyListDialog(VideoContent content) {
        if (content == null || getActivity() == null || !isAdded()) return;
        Dialog dialog = new Dialog(getActivity());
        dialog.setCancelable(true);
        android.widget.LinearLayout root = new android.widget.LinearLayout(getActivity());
        root.setOrientation(android.widget.LinearLayout.VERTICAL);
        root.setPadding(dpHome(28), dpHome(24), dpHome(28), dpHome(22));
        android.graphics.drawable.GradientDrawable cardBackground = new android.graphics.drawable.GradientDrawable();
        cardBackground.setColor(Color.rgb(20, 20, 24));
        cardBackground.setCornerRadius(dpHome(18));
        cardBackground.setStroke(dpHome(1), Color.rgb(62, 62, 70));
        root.setBackground(cardBackground);
        TextView eyebrow = dialogText("MINHA LISTA", 12, Color.rgb(229, 9, 20));
        eyebrow.setTypeface(eyebrow.getTypeface(), Typeface.BOLD);
        root.addView(eyebrow);
        TextView title = dialogText(getString(R.string.ui_remove_my_list_question), 24, Color.WHITE);
        title.setTypeface(title.getTypeface(), Typeface.BOLD);
        android.widget.LinearLayout.LayoutParams titleParams = new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.topMargin = dpHome(8);
        root.addView(title, titleParams);
        String contentTitle = content.getTitle();
        TextView itemTitle = dialogText(contentTitle == null || contentTitle.trim().isEmpty() ? "Este conteúdo" : contentTitle, 18, Color.rgb(238, 238, 242));
        itemTitle.setMaxLines(2);
        itemTitle.setEllipsize(android.text.TextUtils.TruncateAt.END);
        android.widget.LinearLayout.LayoutParams nameParams = new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nameParams.topMargin = dpHome(12);
        root.addView(itemTitle, nameParams);
        TextView body = dialogText("Ele será removido da sua lista de favoritos. Você poderá adicioná-lo novamente pela página do conteúdo.", 13, Color.rgb(170, 170, 178));
        android.widget.LinearLayout.LayoutParams bodyParams = new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bodyParams.topMargin = dpHome(14);
        root.addView(body, bodyParams);
        android.widget.LinearLayout actions = new android.widget.LinearLayout(getActivity());
        actions.setOrientation(android.widget.LinearLayout.HORIZONTAL);
        actions.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        android.widget.LinearLayout.LayoutParams actionsParams = new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        actionsParams.topMargin = dpHome(22);
        root.addView(actions, actionsParams);
        TextView cancel = dialogAction(getString(R.string.ui_cancel), false);
        TextView confirm = dialogAction(getString(R.string.ui_remove), true);
        actions.addView(cancel);
        android.widget.LinearLayout.LayoutParams buttonParams = new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dpHome(48));
        buttonParams.leftMargin = dpHome(10);
        confirm.setLayoutParams(buttonParams);
        actions.addView(confirm);
        cancel.setOnClickListener(view -> com.lorvevik.playoneplus.view.fragments.HomeFragment.dismissMyListDialog(dialog, view));
        // The confirm bridge dismisses first, then sends the server removal.
        confirm.setOnClickListener(view -> com.lorvevik.playoneplus.view.fragments.HomeFragment.confirmRemoveMyList(this, dialog, content, view));
        dialog.setContentView(root);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(dpHome(610), ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            android.view.WindowManager.LayoutParams attrs = dialog.getWindow().getAttributes();
            attrs.dimAmount = 0.72f;
            dialog.getWindow().setAttributes(attrs);
        }
        dialog.setOnShowListener(dialogInterface -> com.lorvevik.playoneplus.view.fragments.HomeFragment.layoutMyListDialog(this, dialog, cancel, dialogInterface));
        dialog.show();
    }

    /**
     * Same width reapply and Cancel focus as the continue-watching dialog.
     */
    private void layoutRemoveMyListDialogNow(Dialog dialog, TextView cancel, DialogInterface dialogInterface) {
        if (dialog.getWindow() != null) dialog.getWindow().setLayout(dpHome(610), ViewGroup.LayoutParams.WRAP_CONTENT);
        cancel.requestFocus();
    }

    /**
     * Closes the dialog without any removal.
     */
    private static void dismissDialogNow(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Dismisses, then starts the server removal for the item.
     */
    private void confirmRemoveMyListNow(Dialog dialog, VideoContent content, View view) {
        dialog.dismiss();
        removeMyListItem(content);
    }

    /**
     * Removes the item on the server. The entity id comes from id, falling back to liveTvId, and
     * the type comes from isTvseries. Success requires an HTTP success with status "success" (any
     * case); the row is then fetched again and replaced. Any other outcome shows a failure toast.
     */
    private void removeMyListItem(VideoContent content) {
        if (!isAdded() || getContext() == null || content == null) return;
        String userId = PreferenceUtils.getUserId(getContext());
        if (userId == null || userId.trim().isEmpty()) {
            Toast.makeText(getContext(), "Não foi possível identificar sua conta.", Toast.LENGTH_SHORT).show();
            return;
        }
        String entityId = content.getId();
        if (entityId == null || entityId.trim().isEmpty()) entityId = content.getLiveTvId();
        if (entityId == null || entityId.trim().isEmpty()) return;
        // The series and movie types match the ones used when the card was built in
        // movieToHomeVideoContent.
        String entityType = "1".equals(content.getIsTvseries()) ? "tvseries" : "movie";
        ApiService apiService = RetrofitClient.getRetrofitInstance().create(ApiService.class);
        apiService.removeFromFavorite(AppConfig.API_KEY, userId.trim(), entityId.trim(), entityType)
                .enqueue(new Callback<FavoriteModel>() {
                    @Override public void onResponse(Call<FavoriteModel> call, Response<FavoriteModel> response) {
                        if (!isAdded() || getContext() == null) return;
                        if (response.isSuccessful() && response.body() != null && "success".equalsIgnoreCase(response.body().getStatus())) {
                            Toast.makeText(getContext(), getString(R.string.ui_removed_my_list), Toast.LENGTH_SHORT).show();
                            refreshMyListSection();
                        } else {
                            Toast.makeText(getContext(), getString(R.string.ui_remove_my_list_failed), Toast.LENGTH_SHORT).show();
                        }
                    }
                    @Override public void onFailure(Call<FavoriteModel> call, Throwable t) {
                        if (!isAdded() || getContext() == null) return;
                        Toast.makeText(getContext(), getString(R.string.ui_remove_my_list_failed), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Converts dp to pixels with rounding; for example, density 1.5 turns 610 into 915. Without an
     * activity, the value is returned unchanged.
     */
    private int dpHome(int value) {
        if (getActivity() == null) return value;
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /**
     * The size is in sp, since setTextSize with one argument uses scaled pixels.
     */
    private TextView dialogText(String value, int sizeSp, int color) {
        TextView text = new TextView(getActivity());
        text.setText(value);
        text.setTextSize(sizeSp);
        text.setTextColor(color);
        text.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        return text;
    }

    /**
     * Remove buttons are red and Cancel buttons are grey. Both are focusable for the D-pad, and
     * the focus listener restyles them through styleDialogAction.
     */
    private TextView dialogAction(String value, boolean positive) {
        TextView button = new TextView(getActivity());
        button.setText(value);
        button.setTextSize(15);
        button.setTextColor(Color.WHITE);
        button.setGravity(Gravity.CENTER);
        button.setFocusable(true);
        button.setFocusableInTouchMode(true);
        button.setPadding(dpHome(24), 0, dpHome(24), 0);
        button.setMinHeight(dpHome(48));
        button.setMinWidth(dpHome(132));
        android.graphics.drawable.GradientDrawable background = new android.graphics.drawable.GradientDrawable();
        background.setCornerRadius(dpHome(10));
        background.setColor(positive ? Color.rgb(145, 18, 28) : Color.rgb(48, 48, 56));
        background.setStroke(dpHome(1), positive ? Color.rgb(205, 40, 50) : Color.rgb(78, 78, 88));
        button.setBackground(background);
        button.setOnFocusChangeListener((view, hasFocus) -> com.lorvevik.playoneplus.view.fragments.HomeFragment.styleDialogAction(this, positive, button, view, hasFocus));
        return button;
    }

    /**
     * Builds a new background drawable on each focus change, so the two buttons never share or
     * leak drawable state.
     */
    private void applyDialogActionStyleNow(boolean positive, TextView button, View view, boolean hasFocus) {
        android.graphics.drawable.GradientDrawable background = new android.graphics.drawable.GradientDrawable();
        background.setCornerRadius(dpHome(10));

        if (hasFocus) {
            // Em foco: fundo destacado, contorno branco e leve ampliação.
            background.setColor(positive ? Color.rgb(229, 9, 20) : Color.rgb(238, 238, 242));
            background.setStroke(dpHome(2), Color.WHITE);
            button.setTextColor(positive ? Color.WHITE : Color.rgb(18, 18, 22));
            button.setScaleX(1.04f);
            button.setScaleY(1.04f);
        } else {
            background.setColor(positive ? Color.rgb(145, 18, 28) : Color.rgb(48, 48, 56));
            background.setStroke(dpHome(1), positive ? Color.rgb(205, 40, 50) : Color.rgb(78, 78, 88));
            button.setTextColor(Color.WHITE);
            button.setScaleX(1.0f);
            button.setScaleY(1.0f);
        }

        button.setBackground(background);
    }

    /**
     * Trimmed, case-insensitive title equality; null on either side never matches.
     */
    private boolean sameHomeTitle(String left, String right) {
        return left != null && right != null && left.trim().equalsIgnoreCase(right.trim());
    }

    /**
     * A silent refresh can return a list without the row the user had focused. That row is then
     * copied from the cached list at its old index, clamped to the new size. The synthetic titles
     * are skipped because they are never server rows.
     */
    private List<HomeContent> preserveFocusedRowIfMissing(List<HomeContent> rows) {
        if (rows == null || rows.isEmpty() || homeContentViewModel == null) return rows;
        android.content.SharedPreferences prefs = getHomeFocusPrefs();
        if (prefs == null) return rows;
        String focusedTitle = prefs.getString(getHomeFocusPrefix() + "row_title", "");
        // A blank saved title, or the title of a synthetic row, leaves the list unchanged.
        if (focusedTitle == null || focusedTitle.trim().isEmpty()
                || "Canais Favoritos".equalsIgnoreCase(focusedTitle)
                || "Minha Lista".equalsIgnoreCase(focusedTitle)
                || getString(R.string.continue_watching).equalsIgnoreCase(focusedTitle)) return rows;
        // The focused row is still present, so nothing needs to be kept.
        for (HomeContent row : rows) {
            if (row != null && sameHomeTitle(focusedTitle, row.getTitle())) return rows;
        }

        HomeContentList cached = homeContentViewModel.getHomeContentLiveData().getValue();
        if (cached == null || cached.getHomeContentList() == null) return rows;
        List<HomeContent> cachedRows = cached.getHomeContentList();
        HomeContent focusedRow = null;
        int insertIndex = -1;
        for (int i = 0; i < cachedRows.size(); i++) {
            HomeContent row = cachedRows.get(i);
            if (row != null && sameHomeTitle(focusedTitle, row.getTitle())) {
                focusedRow = row;
                insertIndex = i;
                break;
            }
        }
        if (focusedRow == null) return rows;

        List<HomeContent> merged = new ArrayList<>(rows);
        // Example: cached index 5 with 4 fresh rows inserts at 4, the end of the list.
        insertIndex = Math.max(0, Math.min(insertIndex, merged.size()));
        merged.add(insertIndex, focusedRow);
        DebugLog.d(TAG, "HOME_FOCUS: preservando categoria randômica ao atualizar: " + focusedTitle);
        return merged;
    }

    /**
     * Verbose variant: logs the restored row, item, title and key.
     */
    private void applySavedHomeFocusVerboseNow() { applySavedHomeFocus(true); }

    private void applySavedHomeFocusQuietlyNow() { applySavedHomeFocus(false); }

    private void resetSuppressHomeFocusNow() { suppressHomeFocusPersistence = false; }

    /**
     * Persistence stays suppressed until the last restore attempt runs. Without a view,
     * suppression is cleared at once so later focus changes are saved again.
     */
    private void restoreLastHomeFocus() {
        View root = getView();
        if (root == null) { suppressHomeFocusPersistence = false; return; }
        // Reaplica o foco salvo enquanto a grade termina de renderizar e depois volta a gravar o foco.
        root.postDelayed(this::applySavedHomeFocusQuietlyNow, 180);
        root.postDelayed(this::applySavedHomeFocusVerboseNow, 520);
        root.postDelayed(this::resetSuppressHomeFocusNow, 700);
    }

    /**
     * Fetches the home list and stores it in the ViewModel, whose observer rebuilds the rows.
     * silentRefresh suppresses error toasts, but an empty list still shows the no-data toast. A
     * call made while another is in flight returns at once.
     */
    private void refreshHomeFromServer(boolean silentRefresh) {
        if (homeRefreshInFlight) return;
        homeRefreshInFlight = true;
        Retrofit retrofitInstance;
        try {
            retrofitInstance = RetrofitClient.getRetrofitInstance();
        } catch (Throwable t) {
            // Getting the Retrofit instance can fail before the API is set up; the guard is
            // released so a later call can try again.
            homeRefreshInFlight = false;
            DebugLog.w(TAG, "HOME_REFRESH: API ainda não está pronta.", t);
            return;
        }
        retrofitInstance.create(ApiService.class).getHomeContent(AppConfig.API_KEY).enqueue(new Callback<List<HomeContent>>() {
            @Override public void onResponse(Call<List<HomeContent>> call, Response<List<HomeContent>> response) {
                // Cleared before the isAdded check, so a fragment detached mid-request can still
                // refresh later.
                homeRefreshInFlight = false;
                if (!isAdded()) return;
                if (getActivity() == null) return;
                if (response.code() == 200 && response.body() != null) {
                    // Only an HTTP 200 with a body counts as a refresh; the time is stored in the
                    // field and in preferences for the resume debounce.
                    lastHomeRefreshAt = System.currentTimeMillis();
                    if (getActivity() != null) getActivity().getSharedPreferences("home_refresh_prefs", Context.MODE_PRIVATE).edit().putLong("last_home_refresh_ms", lastHomeRefreshAt).apply();
                    List<HomeContent> rows = response.body();
                    DebugLog.d(TAG, "HOME_REFRESH: payload novo recebido, rows=" + rows.size());
                    // Done only for silent refreshes after the first load, to keep a focused row
                    // the new payload dropped.
                    if (silentRefresh && preserveFocusedHomeRow) rows = preserveFocusedRowIfMissing(rows);
                    if (rows.size() > 0) {
                        HomeContentList homeContentList = new HomeContentList();
                        homeContentList.setHomeContentId(1);
                        homeContentList.setHomeContentList(rows);
                        homeContentViewModel.insert(homeContentList);
                        // The third server row's content is also published through
                        // Constants.movieList.
                        if (rows.size() > 2 && rows.get(2).getContent() != null) {
                            Constants.movieList.clear();
                            Constants.movieList = rows.get(2).getContent();
                        }
                    } else {
                        Toast.makeText(getContext(), getResources().getString(R.string.no_data_found), Toast.LENGTH_SHORT).show();
                    }
                } else if (!silentRefresh && getContext() != null) {
                    // Only a user-started refresh reports an error response.
                    Toast.makeText(getContext(), getContext().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                }
            }
            // A network failure shows the exception message, again only for a non-silent refresh.
            @Override public void onFailure(Call<List<HomeContent>> call, Throwable t) {
                homeRefreshInFlight = false;
                if (!isAdded()) return;
                if (!silentRefresh && getContext() != null) {
                    Toast.makeText(getContext(), t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Saves the row index, item index, row title and item key under the current API's prefix. The
     * item index defaults to 0 when the item is not found. Nothing is saved while a restore is
     * running.
     */
    private void saveHomeFocus(Object item, Object row) {
        if (suppressHomeFocusPersistence || getAdapter() == null || !(row instanceof ListRow)) return;
        try {
            int rowIndex = ((ArrayObjectAdapter) getAdapter()).indexOf(row);
            if (rowIndex < 0) return;
            ListRow listRow = (ListRow) row;
            int itemIndex = 0;
            if (listRow.getAdapter() != null) {
                for (int i = 0; i < listRow.getAdapter().size(); i++) {
                    Object current = listRow.getAdapter().get(i);
                    if (current == item || (current != null && current.equals(item))) {
                        itemIndex = i;
                        break;
                    }
                }
            }
            HeaderItem header = listRow.getHeaderItem();
            String headerTitle = header == null || header.getName() == null ? "" : header.getName();
            String prefix = getHomeFocusPrefix();
            android.content.SharedPreferences prefs = getHomeFocusPrefs();
            if (prefs == null) return;
            prefs.edit()
                    .putInt(prefix + "row_index", rowIndex)
                    .putInt(prefix + "item_index", itemIndex)
                    .putString(prefix + "row_title", headerTitle)
                    .putString(prefix + "item_key", getHomeItemKey(item))
                    .apply();
        } catch (Throwable ignored) {}
    }

    /**
     * Resolves the target with title and key taking precedence over the saved indexes. Example:
     * saved row 7 with 5 rows clamps to 4, but a row whose title matches at 2 wins. The item index
     * is clamped the same way, then the key search overrides it. Failures are logged and ignored.
     */
    private void applySavedHomeFocus(boolean logEnabled) {
        try {
            if (!(getAdapter() instanceof ArrayObjectAdapter) || getAdapter().size() == 0) return;
            android.content.SharedPreferences prefs = getHomeFocusPrefs();
            if (prefs == null) return;
            String prefix = getHomeFocusPrefix();
            int savedRow = prefs.getInt(prefix + "row_index", 0);
            int savedItem = prefs.getInt(prefix + "item_index", 0);
            String savedRowTitle = prefs.getString(prefix + "row_title", "");
            String savedItemKey = prefs.getString(prefix + "item_key", "");
            ArrayObjectAdapter homeAdapter = (ArrayObjectAdapter) getAdapter();
            savedRow = Math.max(0, Math.min(savedRow, homeAdapter.size() - 1));
            if (savedRowTitle != null && !savedRowTitle.isEmpty()) {
                for (int i = 0; i < homeAdapter.size(); i++) {
                    Object row = homeAdapter.get(i);
                    if (!(row instanceof ListRow)) continue;
                    HeaderItem header = ((ListRow) row).getHeaderItem();
                    String title = header == null || header.getName() == null ? "" : header.getName();
                    if (sameHomeTitle(savedRowTitle, title)) {
                        savedRow = i;
                        break;
                    }
                }
            }
            // A non-ListRow target can only be selected as a whole row.
            Object row = homeAdapter.get(savedRow);
            if (!(row instanceof ListRow)) {
                setSelectedPosition(savedRow, false);
                return;
            }
            ListRow listRow = (ListRow) row;
            int itemCount = listRow.getAdapter() == null ? 0 : listRow.getAdapter().size();
            // Example: saved item 9 in a row of 6 clamps to 5 before the key search.
            savedItem = itemCount == 0 ? 0 : Math.max(0, Math.min(savedItem, itemCount - 1));
            if (itemCount > 0 && savedItemKey != null && !savedItemKey.isEmpty()) {
                for (int i = 0; i < itemCount; i++) {
                    String currentKey = getHomeItemKey(listRow.getAdapter().get(i));
                    if (savedItemKey.equals(currentKey)) {
                        savedItem = i;
                        break;
                    }
                }
            }
            if (itemCount > 0) {
                ListRowPresenter.SelectItemViewHolderTask delta = new ListRowPresenter.SelectItemViewHolderTask(savedItem);
                delta.setSmoothScroll(false);
                setSelectedPosition(savedRow, false, delta);
            } else {
                setSelectedPosition(savedRow, false);
            }
            if (logEnabled) DebugLog.d(TAG, "HOME_FOCUS: restaurado row=" + savedRow + " item=" + savedItem + " title=" + savedRowTitle + " key=" + savedItemKey);
        } catch (Throwable t) {
            DebugLog.w(TAG, "HOME_FOCUS: falha não fatal ao restaurar", t);
        }
    }

    /**
     * True when the current API has saved a row index.
     */
    private boolean hasSavedHomeFocus() {
        SharedPreferences prefs = getHomeFocusPrefs();
        if (prefs == null) return false;
        return prefs.contains(getHomeFocusPrefix() + "row_index");
    }

    /**
     * Builds a key that identifies a card across reloads, when its object is a new instance:
     * "video:<type>:<id>", "continue:<category>:<id>:<url>", "channel:<id>" or
     * "more:<target>:<id>". Other objects use their class name and toString.
     */
    private String getHomeItemKey(Object item) {
        if (item instanceof VideoContent) {
            VideoContent video = (VideoContent) item;
            String id = video.getLiveTvId();
            if (id == null || id.trim().isEmpty()) id = video.getId();
            return "video:" + (video.getType() == null ? "" : video.getType()) + ":" + (id == null ? "" : id);
        }
        if (item instanceof VideoDetails) {
            VideoDetails video = (VideoDetails) item;
            return "continue:" + (video.getCategory() == null ? "" : video.getCategory()) + ":"
                    + (video.getVideoId() == null ? "" : video.getVideoId()) + ":"
                    + (video.getVideoUrl() == null ? "" : video.getVideoUrl());
        }
        if (item instanceof Channel) {
            Channel channel = (Channel) item;
            return "channel:" + (channel.getLiveTvId() == null ? "" : channel.getLiveTvId());
        }
        if (item instanceof SeeMoreItem) {
            SeeMoreItem see = (SeeMoreItem) item;
            return "more:" + see.getTarget() + ":" + (see.getTargetId() == null ? "" : see.getTargetId());
        }
        return item == null ? "" : item.getClass().getName() + ":" + item.toString();
    }

    /**
     * Example: an active API "LATAM" gives the key "latam_row_index". A null result or an
     * exception falls back to "latam_".
     */
    private String getHomeFocusPrefix() {
        String api = "latam";
        try { api = AppConfig.getActiveApi(); } catch (Throwable ignored) {}
        return (api == null ? "latam" : api.toLowerCase()) + "_";
    }

    /**
     * Null when detached; each caller treats that as nothing saved.
     */
    private android.content.SharedPreferences getHomeFocusPrefs() {
        return getActivity() == null ? null : getActivity().getSharedPreferences(HOME_FOCUS_PREFS, Context.MODE_PRIVATE);
    }

}
