/*
 * Shows one movie or series and handles its actions. onCreate reads the intent extras, sets up the
 * row presenters and starts the details request. A successful reply goes to showDetails, which
 * builds every row and then checks the my-list state and whether the movie is already saved.
 * details, the actions adapter, the bound download button and savedMovie are state shared by
 * showDetails, the button binding and the click handlers, and none of them exists until the reply
 * has arrived. Library look-ups run on one worker thread and return their results to the main
 * thread through runOnUiThread, checking first that the fragment is still attached.
 */
package com.lorvevik.playoneplus.view.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.DetailsOverviewRow;
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter;
import androidx.leanback.widget.FullWidthDetailsOverviewSharedElementHelper;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.Presenter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lorvevik.playoneplus.AppConfig;
import com.lorvevik.playoneplus.R;
import com.lorvevik.playoneplus.model.FavoriteModel;
import com.lorvevik.playoneplus.model.PlaybackModel;
import com.lorvevik.playoneplus.model.Video;
import com.lorvevik.playoneplus.model.api.ApiService;
import com.lorvevik.playoneplus.model.movieDetails.Episode;
import com.lorvevik.playoneplus.model.movieDetails.MovieSingleDetails;
import com.lorvevik.playoneplus.model.movieDetails.Season;
import com.lorvevik.playoneplus.offline.OfflineDownloadManager;
import com.lorvevik.playoneplus.offline.OfflineLibraryStore;
import com.lorvevik.playoneplus.offline.TvStorageDialog;
import com.lorvevik.playoneplus.utils.DebugLog;
import com.lorvevik.playoneplus.utils.LoginAlertDialog;
import com.lorvevik.playoneplus.utils.PreferenceUtils;
import com.lorvevik.playoneplus.utils.RetrofitClient;
import com.lorvevik.playoneplus.view.OfflineLibraryActivity;
import com.lorvevik.playoneplus.view.PlayerActivity;
import com.lorvevik.playoneplus.view.adapter.SeriesDataRepository;
import com.lorvevik.playoneplus.view.presenter.ActionButtonPresenter;
import com.lorvevik.playoneplus.view.presenter.EpisodPresenter;
import com.lorvevik.playoneplus.view.presenter.MovieDetailsDescriptionPresenter;
import com.lorvevik.playoneplus.view.presenter.RelatedPresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The details screen of a movie or series, loaded from single_details: the overview row (poster,
 * MovieDetailsDescriptionPresenter's text and the ActionButtonPresenter buttons Assistir, Minha
 * Lista and Baixar), one row of EpisodPresenter cards per season under a CustomHeaderPresenter
 * header, and the related titles (RelatedPresenter). The backdrop is the poster tinted with its
 * own colour (BackdropColorTarget). Downloads go through OfflineDownloadManager, each reporting to
 * a DownloadStatusListener that writes its progress on the button or episode line it came from.
 */
public class CustomVideoDetailsFragment extends VideoDetailsFragment {
    private static final String TAG = "CustomVideoDetails";
    /**
     * These action ids are how onActionClicked and the button binding tell the three buttons
     * apart.
     */
    private static final long ACTION_PLAY = 1;
    private static final long ACTION_MY_LIST = 2;
    private static final long ACTION_DOWNLOAD = 3;

    /** Library look-ups probe the storage, so they run here and not on the main thread. */
    private final ExecutorService libraryWorker = Executors.newSingleThreadExecutor();

    /**
     * id and type come from the intent and are sent unchanged to single_details and to the
     * favourite calls.
     */
    private String id;
    private String type;
    private String thumbImage;
    private String posterImage;
    /**
     * Stays null until a usable reply arrives. onActionClicked and
     * refreshMainDownloadButtonFromLibrary do nothing while it is null.
     */
    private MovieSingleDetails details;
    private ArrayObjectAdapter rowsAdapter;
    private ArrayObjectAdapter actionsAdapter;
    private Action myListAction;
    private boolean inMyList;
    /**
     * This is the view of the download action as last bound. It stays null until the overview row
     * binds its actions.
     */
    private TextView downloadButton;
    /**
     * Holds the library entry while the movie is saved, and null otherwise. When set, the download
     * button opens the library instead of downloading.
     */
    private OfflineLibraryStore.Item savedMovie;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = requireActivity().getIntent();
        id = intent.getStringExtra("id");
        type = intent.getStringExtra("type");
        thumbImage = intent.getStringExtra("thumbImage");
        posterImage = intent.getStringExtra("posterImage");

        FullWidthDetailsOverviewRowPresenter overviewPresenter =
                new FullWidthDetailsOverviewRowPresenter(new MovieDetailsDescriptionPresenter());
        overviewPresenter.setBackgroundColor(Color.TRANSPARENT);
        overviewPresenter.setActionsBackgroundColor(Color.TRANSPARENT);
        // All three buttons are routed through onActionClicked, which matches them by action id.
        overviewPresenter.setOnActionClickedListener(this::onActionClicked);
        // The shared-element transition is only set up when the card passed an image, so there is
        // something to move.
        if (!TextUtils.isEmpty(thumbImage)) {
            // The card's image moves into the poster, which shows the same image.
            FullWidthDetailsOverviewSharedElementHelper sharedElement = new FullWidthDetailsOverviewSharedElementHelper();
            sharedElement.setSharedElementEnterTransition(requireActivity(), TRANSITION_NAME);
            overviewPresenter.setListener(sharedElement);
        }

        ListRowPresenter rowPresenter = new ListRowPresenter();
        rowPresenter.setHeaderPresenter(new CustomHeaderPresenter());
        rowPresenter.setShadowEnabled(false);

        // The overview row and the season or related rows share one adapter, and each is drawn by
        // the presenter chosen for its class.
        ClassPresenterSelector selector = new ClassPresenterSelector();
        selector.addClassPresenter(DetailsOverviewRow.class, overviewPresenter);
        selector.addClassPresenter(ListRow.class, rowPresenter);
        rowsAdapter = new ArrayObjectAdapter(selector);
        setAdapter(rowsAdapter);
        // The request starts in onCreate, before the view exists. loadBackdrop therefore skips any
        // URL it is given while getView is still not a ViewGroup.
        loadDetails();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Until the details arrive, the backdrop is taken from the card's poster image, or from
        // its thumbnail when no poster was passed.
        loadBackdrop(TextUtils.isEmpty(posterImage) ? thumbImage : posterImage);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every return to the screen, so a movie deleted in the offline library gets
        // its download button back. On the first resume details is still null, so showDetails
        // makes this call again once the details are loaded.
        refreshMainDownloadButtonFromLibrary();
    }

    @Override
    public void onDestroy() {
        // shutdown stops new tasks from being accepted but lets queued look-ups finish. Their
        // callbacks check getActivity and isAdded before touching the UI.
        libraryWorker.shutdown();
        super.onDestroy();
    }

    private ApiService api() {
        // A new ApiService is created on each call from the shared Retrofit instance.
        return RetrofitClient.getRetrofitInstance().create(ApiService.class);
    }

    private void loadDetails() {
        api().getSingleDetail(AppConfig.API_KEY, type, id).enqueue(new Callback<MovieSingleDetails>() {
            @Override
            public void onResponse(Call<MovieSingleDetails> call, Response<MovieSingleDetails> response) {
                if (!isAdded()) return;
                MovieSingleDetails body = response.body();
                // A reply without a videos id counts as unavailable, just like an HTTP failure,
                // and no rows are built.
                if (!response.isSuccessful() || body == null || TextUtils.isEmpty(body.getVideosId())) {
                    Toast.makeText(getContext(), R.string.details_unavailable, Toast.LENGTH_LONG).show();
                    return;
                }
                showDetails(body);
            }

            @Override
            public void onFailure(Call<MovieSingleDetails> call, Throwable t) {
                DebugLog.e(TAG, "single_details falhou", t);
                if (isAdded()) Toast.makeText(getContext(), R.string.details_unavailable, Toast.LENGTH_LONG).show();
            }
        });
    }

    private boolean isSeries() {
        return "tvseries".equals(type);
    }

    private void showDetails(MovieSingleDetails loaded) {
        details = loaded;
        // A series is also stored in SeriesDataRepository, replacing any series stored before it.
        if (isSeries()) SeriesDataRepository.getInstance().setSeriesDetails(loaded);

        DetailsOverviewRow overview = new DetailsOverviewRow(loaded);
        // Each time the download action binds, its view is captured again, and the saved look is
        // set once more if the movie is in the library.
        actionsAdapter = new ArrayObjectAdapter(new ActionButtonPresenter() {
            @Override
            public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
                super.onBindViewHolder(viewHolder, item);
                if (((Action) item).getId() == ACTION_DOWNLOAD) {
                    downloadButton = (TextView) viewHolder.view;
                    if (savedMovie != null) showMovieSaved();
                }
            }
        });
        // A series has no Assistir button, because its episodes are chosen from the season rows or
        // the download list. The download action is always added last, which
        // refreshMainDownloadButtonFromLibrary relies on.
        if (!isSeries()) actionsAdapter.add(new Action(ACTION_PLAY, getString(R.string.details_watch)));
        myListAction = new Action(ACTION_MY_LIST, getString(R.string.details_add_my_list));
        actionsAdapter.add(myListAction);
        actionsAdapter.add(new Action(ACTION_DOWNLOAD, getString(isSeries() ? R.string.details_download_episodes : R.string.ui_download)));
        overview.setActionsAdapter(actionsAdapter);
        rowsAdapter.add(overview);
        // The overview image prefers the server's thumbnail and falls back to the card's
        // thumbnail.
        loadPoster(overview, TextUtils.isEmpty(loaded.getThumbnailUrl()) ? thumbImage : loaded.getThumbnailUrl());
        if (!TextUtils.isEmpty(loaded.getPosterUrl())) loadBackdrop(loaded.getPosterUrl());

        if (isSeries() && loaded.getSeason() != null) {
            EpisodPresenter episodPresenter = new EpisodPresenter();
            for (Season season : loaded.getSeason()) {
                // A season without episodes gets an empty list. Its row then shows no cards, and
                // showEpisodeDownloads can loop over it without a null check.
                if (season.getEpisodes() == null) season.setEpisodes(new ArrayList<>());
                ArrayObjectAdapter episodes = new ArrayObjectAdapter(episodPresenter);
                for (Episode episode : season.getEpisodes()) {
                    // Every episode is given its season name, the series title and a background
                    // image. Here the poster is preferred and the thumbnail is the fallback.
                    episode.setSeasonName(season.getSeasonsName());
                    episode.setTvSeriesTitle(loaded.getTitle());
                    episode.setCardBackgroundUrl(TextUtils.isEmpty(loaded.getPosterUrl()) ? loaded.getThumbnailUrl() : loaded.getPosterUrl());
                    episodes.add(episode);
                }
                rowsAdapter.add(new ListRow(new HeaderItem(season.getSeasonsName()), episodes));
            }
        }
        // The related row is added only when the list has at least one title.
        if (loaded.getRelatedMovie() != null && !loaded.getRelatedMovie().isEmpty()) {
            ArrayObjectAdapter related = new ArrayObjectAdapter(new RelatedPresenter(requireActivity()));
            related.addAll(0, loaded.getRelatedMovie());
            rowsAdapter.add(new ListRow(new HeaderItem(getString(R.string.details_related)), related));
        }
        // Both calls start only once details is set. The refresh returns at once for a series.
        checkMyList();
        refreshMainDownloadButtonFromLibrary();
    }

    private void loadPoster(DetailsOverviewRow overview, String url) {
        if (TextUtils.isEmpty(url)) return;
        Glide.with(this).load(url).centerCrop().into(new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, Transition<? super Drawable> transition) {
                // The drawable Glide delivers becomes the overview row's image.
                overview.setImageDrawable(resource);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
                // When Glide clears the load, the row shows the placeholder it passes, which may
                // be null.
                overview.setImageDrawable(placeholder);
            }
        });
    }

    private void loadBackdrop(String url) {
        if (TextUtils.isEmpty(url) || !(getView() instanceof ViewGroup)) return;
        // The image is handed to BackdropColorTarget along with the fragment and its root view.
        Glide.with(this).load(url).into(new BackdropColorTarget(this, (ViewGroup) getView()));
    }

    private void onActionClicked(Action action) {
        // Clicks are ignored until the details have been loaded.
        if (details == null) return;
        if (action.getId() == ACTION_PLAY) {
            playMovie();
        } else if (action.getId() == ACTION_MY_LIST) {
            toggleMyList();
        } else if (action.getId() == ACTION_DOWNLOAD) {
            // For a series the download button opens the episode list; for a movie it downloads
            // the movie itself.
            if (isSeries()) showEpisodeDownloads();
            else downloadMovie();
        }
    }

    private Video movieVideo() {
        List<Video> videos = details.getVideos();
        // A movie plays and downloads its first video entry. With no entries it has no video at
        // all.
        return videos == null || videos.isEmpty() ? null : videos.get(0);
    }

    private void playMovie() {
        // A paid title, isPaid "1", asks a logged-out user to log in and does not start playback.
        if ("1".equals(details.getIsPaid()) && !PreferenceUtils.isLoggedIn(requireContext())) {
            showLoginDialog();
            return;
        }
        Video video = movieVideo();
        if (video == null || TextUtils.isEmpty(video.getFileUrl())) {
            Toast.makeText(getContext(), R.string.details_no_video, Toast.LENGTH_SHORT).show();
            return;
        }
        PlaybackModel model = new PlaybackModel();
        // The videos id is parsed to a long for the playback id. For example, "123" becomes 123.
        model.setId(Long.parseLong(details.getVideosId()));
        model.setTitle(details.getTitle());
        model.setDescription(details.getDescription());
        model.setVideoType(video.getFileType());
        model.setCategory("movie");
        model.setVideoUrl(video.getFileUrl());
        model.setCardImageUrl(details.getThumbnailUrl());
        model.setBgImageUrl(details.getPosterUrl());
        model.setIsPaid(details.getIsPaid());
        startActivity(new Intent(requireContext(), PlayerActivity.class)
                .putExtra("com.lorvevik.playoneplus.recommendations.extra.MOVIE", model));
    }

    private void showLoginDialog() {
        Dialog dialog = new LoginAlertDialog(requireActivity());
        // The dialog window gets a transparent background and is stretched to fill the screen.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.show();
    }

    // ------------------------------------------------------------------------------------------
    // Minha Lista
    // ------------------------------------------------------------------------------------------

    private void checkMyList() {
        // Logged-out users never ask the server, so inMyList stays false and the button keeps its
        // add label.
        if (!PreferenceUtils.isLoggedIn(requireContext())) return;
        api().verifyFavoriteList(AppConfig.API_KEY, PreferenceUtils.getUserId(requireContext()), id, type)
                .enqueue(new Callback<FavoriteModel>() {
                    @Override
                    public void onResponse(Call<FavoriteModel> call, Response<FavoriteModel> response) {
                        if (!isAdded() || response.body() == null) return;
                        // Only the status "success" marks the title as in the list. Any other
                        // status leaves it out.
                        inMyList = "success".equals(response.body().getStatus());
                        updateMyListButton();
                    }

                    @Override
                    public void onFailure(Call<FavoriteModel> call, Throwable t) {
                        DebugLog.w(TAG, "verify_favorite_list falhou", t);
                    }
                });
    }

    private void toggleMyList() {
        Context context = requireContext();
        if (!PreferenceUtils.isLoggedIn(context)) {
            showLoginDialog();
            return;
        }
        String userId = PreferenceUtils.getUserId(context);
        // The request is chosen from the current inMyList: remove when the title is in the list,
        // add when it is not.
        Call<FavoriteModel> call = inMyList
                ? api().removeFromFavorite(AppConfig.API_KEY, userId, id, type)
                : api().addToFavorite(AppConfig.API_KEY, userId, id, type);
        call.enqueue(new Callback<FavoriteModel>() {
            @Override
            public void onResponse(Call<FavoriteModel> call, Response<FavoriteModel> response) {
                if (!isAdded()) return;
                FavoriteModel answer = response.body();
                if (answer == null || !"success".equals(answer.getStatus())) {
                    Toast.makeText(getContext(), R.string.details_my_list_failed, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The local state flips only after the server answers "success", so a failed call
                // leaves the label as it was.
                inMyList = !inMyList;
                updateMyListButton();
                if (!TextUtils.isEmpty(answer.getMessage())) Toast.makeText(getContext(), answer.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<FavoriteModel> call, Throwable t) {
                if (isAdded()) Toast.makeText(getContext(), R.string.details_my_list_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void updateMyListButton() {
        myListAction.setLabel1(getString(inMyList ? R.string.details_in_my_list : R.string.details_add_my_list));
        // Only the my-list action is rebound, at its own index in the actions adapter.
        actionsAdapter.notifyArrayItemRangeChanged(actionsAdapter.indexOf(myListAction), 1);
    }

    // ------------------------------------------------------------------------------------------
    // Downloads
    // ------------------------------------------------------------------------------------------

    private void downloadMovie() {
        // While the movie is saved, pressing the button opens its entry in the offline library.
        if (savedMovie != null) {
            openOfflineLibraryAt(savedMovie);
            return;
        }
        // When paidContentAllowed returns false, no download starts.
        if (!LiveGuideFragment.paidContentAllowed(requireContext(), details.getIsPaid())) return;
        Video video = movieVideo();
        if (video == null || downloadButton == null) {
            Toast.makeText(getContext(), R.string.details_no_video, Toast.LENGTH_SHORT).show();
            return;
        }
        // The button is disabled before the download starts, so a second press cannot start it
        // again. true marks the main button, where the episode lines pass false.
        downloadButton.setEnabled(false);
        OfflineDownloadManager.download(requireContext(), "movie", details.getVideosId(), details.getTitle(), "",
                artwork(), video.getFileUrl(),
                new DownloadStatusListener(this, downloadButton, true, downloadButton.getText().toString()));
    }

    private String artwork() {
        // Downloads use the same artwork rule as the poster: the server's thumbnail first, then
        // the card's thumbnail.
        return TextUtils.isEmpty(details.getThumbnailUrl()) ? thumbImage : details.getThumbnailUrl();
    }

    /**
     * The episodes of every season, one line each. A line already in the library opens it there;
     * any other starts its download (a paid title only on the terms it plays on), and the line
     * then shows the download's progress.
     */
    private void showEpisodeDownloads() {
        Context app = requireContext().getApplicationContext();
        // The library is read on the worker thread, and the dialog is then built on the main
        // thread. If the activity is gone by then, nothing is shown.
        libraryWorker.execute(() -> {
            List<OfflineLibraryStore.Item> items = OfflineLibraryStore.items(app);
            Activity activity = getActivity();
            if (activity != null) activity.runOnUiThread(() -> showEpisodeDownloads(items));
        });
    }

    private void showEpisodeDownloads(List<OfflineLibraryStore.Item> items) {
        if (!isAdded() || details.getSeason() == null) return;
        Map<String, OfflineLibraryStore.Item> saved = new HashMap<>();
        for (OfflineLibraryStore.Item item : items) {
            // Only series entries are indexed, keyed by content id, which is an episode's episodes
            // id.
            if ("tvseries".equals(item.type)) saved.put(item.contentId, item);
        }
        Context context = requireContext();
        // 12 dp is converted to pixels, for example 24 px at a density of 2.0. Half of it, 12 px,
        // spaces the lines apart.
        int padding = Math.round(12 * getResources().getDisplayMetrics().density);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setPadding(padding, padding, padding, padding);
        for (Season season : details.getSeason()) {
            for (Episode episode : season.getEpisodes()) {
                OfflineLibraryStore.Item item = saved.get(episode.getEpisodesId());
                String line = String.format(getString(R.string.season_episode), season.getSeasonsName(), episode.getEpisodesName());
                TextView option = new TextView(context);
                // The saved state is read once, when the dialog opens. A download finished while
                // the dialog is open does not turn its line into an "open in library" line.
                option.setText(item == null ? line : line + "\n✓ Baixado");
                option.setTextColor(Color.WHITE);
                option.setTextSize(16);
                option.setPadding(padding, padding, padding, padding);
                option.setFocusable(true);
                option.setBackground(downloadOptionBackground(false, item != null));
                option.setOnFocusChangeListener((v, focused) -> {
                    // A line that is downloading or done shows that state, whatever the focus.
                    OfflineDownloadManager.TaskState task = OfflineDownloadManager.getTask("tvseries", episode.getEpisodesId());
                    // While a task is running or has finished, focus changes leave the line's
                    // background alone. After a failure, focus colours apply again.
                    if (task != null && !"failed".equals(task.stage)) return;
                    v.setBackground(downloadOptionBackground(focused, item != null));
                });
                option.setOnClickListener(v -> {
                    if (item != null) {
                        openOfflineLibraryAt(item);
                    } else if (LiveGuideFragment.paidContentAllowed(context, details.getIsPaid())) {
                        v.setEnabled(false);
                        OfflineDownloadManager.download(context, "tvseries", episode.getEpisodesId(), details.getTitle(), line,
                                artwork(), episode.getFileUrl(), new DownloadStatusListener(this, option, false, line));
                    }
                });
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.bottomMargin = padding / 2;
                list.addView(option, params);
            }
        }
        ScrollView scroll = new ScrollView(context);
        scroll.addView(list);
        new AlertDialog.Builder(context, R.style.AlertDialogCustom)
                .setTitle(details.getTitle())
                .setView(scroll)
                .setNegativeButton(R.string.back_button, null)
                .show();
    }

    /**
     * While the library holds the movie, the download button says so and opens it there; once it
     * is deleted from the library, the button downloads again.
     */
    void refreshMainDownloadButtonFromLibrary() {
        // Only movies use this check. Before the details arrive there is no movie id to look up.
        if (details == null || isSeries() || getContext() == null) return;
        Context app = getContext().getApplicationContext();
        String movieId = details.getVideosId();
        libraryWorker.execute(() -> {
            OfflineLibraryStore.Item item = OfflineLibraryStore.find(app, "movie", movieId);
            Activity activity = getActivity();
            // When the movie is not in the library and was not saved before, nothing has changed,
            // so the UI is left as it is.
            if (activity == null || (item == null && savedMovie == null)) return;
            activity.runOnUiThread(() -> {
                if (!isAdded()) return;
                savedMovie = item;
                if (item != null) {
                    showMovieSaved();
                } else if (downloadButton != null) {
                    downloadButton.setBackgroundResource(R.drawable.bg_button_secondary_selector);
                    // The download action is the last one added, so the last index rebinds exactly
                    // that button.
                    actionsAdapter.notifyArrayItemRangeChanged(actionsAdapter.size() - 1, 1);
                }
            });
        });
    }

    private void showMovieSaved() {
        if (downloadButton == null) return;
        // The button is enabled again, because downloadMovie disabled it when the download
        // started.
        downloadButton.setEnabled(true);
        downloadButton.setText("✓ Baixado");
        // A saved movie shows a full bar in the done colour.
        applyDownloadProgressBackground(downloadButton, 100, true);
    }

    void openOfflineLibraryAt(OfflineLibraryStore.Item item) {
        startActivity(new Intent(requireContext(), OfflineLibraryActivity.class)
                .putExtra(OfflineLibraryActivity.EXTRA_FOCUS_ITEM_ID, item.id));
    }

    /** The button or line fills from the left as the download goes: percent of its width. */
    void applyDownloadProgressBackground(TextView view, int percent, boolean completed) {
        Context context = view.getContext();
        GradientDrawable track = rounded(ContextCompat.getColor(context, R.color.details_option));
        GradientDrawable fill = rounded(ContextCompat.getColor(context, completed ? R.color.details_option_done : R.color.details_progress));
        ClipDrawable bar = new ClipDrawable(fill, Gravity.START, ClipDrawable.HORIZONTAL);
        // ClipDrawable levels run from 0 to 10000. Percent is first clamped to 0 to 100, so 45
        // gives 4500 (the left 45% filled) and 130 gives 10000.
        bar.setLevel(Math.max(0, Math.min(100, percent)) * 100);
        view.setBackground(new LayerDrawable(new Drawable[]{track, bar}));
    }

    Drawable downloadOptionBackground(boolean focused, boolean downloaded) {
        // Focus wins over the downloaded state: a focused line is always red.
        int color = focused ? R.color.redplayone : downloaded ? R.color.details_option_done : R.color.details_option;
        return rounded(ContextCompat.getColor(requireContext(), color));
    }

    private GradientDrawable rounded(int color) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        // The corner radius is 6 dp in pixels, for example 12 px at a density of 2.0.
        shape.setCornerRadius(6 * getResources().getDisplayMetrics().density);
        return shape;
    }

    void showDownloadStorageWarning(String message) {
        // The dialog offers the offline library, so space can be freed there, and a cancel button
        // that does nothing.
        TvStorageDialog.show(getActivity(), getString(R.string.details_storage_title), message,
                getString(R.string.offline_mode_library),
                () -> startActivity(new Intent(requireContext(), OfflineLibraryActivity.class)),
                getString(R.string.ui_cancel), null);
    }

    /** Time left of a download: "" while unknown (negative). */
    String formatDownloadEta(long seconds) {
        // A negative value means unknown and gives an empty string.
        if (seconds < 0) return "";
        if (seconds < 60) return seconds + " s restantes";
        if (seconds < 3600) return (seconds / 60) + " min restantes";
        // Hours and whole minutes are shown: 3725 s gives "1 h 2 min restantes", and 125 s gives
        // "2 min restantes" on the line before.
        return (seconds / 3600) + " h " + (seconds % 3600 / 60) + " min restantes";
    }

    // ------------------------------------------------------------------------------------------
    // Backdrop tint (BackdropColorTarget)
    // ------------------------------------------------------------------------------------------

    Bitmap drawableToBitmap(Drawable drawable) {
        // A bitmap drawable returns its own bitmap, with no copy made.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1, such as a ColorDrawable. Math.max turns
        // that into a 1 by 1 bitmap, so createBitmap never gets a zero or negative size.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    boolean isColorLight(int color) {
        // A colour counts as light when its relative luminance is above 0.5. White, at 1.0, is
        // light and black, at 0.0, is not.
        return ColorUtils.calculateLuminance(color) > 0.5;
    }
}
