/*
 * Listens to one ExoPlayer instance on behalf of a player activity and the stream URL it was built
 * with. It reacts to playback state changes, errors, media item changes and track changes. State
 * changes are handed to the UI thread, where it shows or hides overlays depending on whether the
 * category is "tv". Errors lead to delayed reconnects, with retries capped through the activity's
 * reconnectAttempts and isReconnecting fields, or to a switch to VLC. The private methods are
 * reached by helper runnables and lambdas through the static invoke* bridges. bufferingStartTime,
 * the pending progress runnable and the one-time focus flag persist across callbacks.
 */
package com.lorvevik.playoneplus.view;

import android.text.TextUtils;
import android.view.View;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.util.MimeTypes;
import com.lorvevik.playoneplus.R;
import com.lorvevik.playoneplus.utils.DebugLog;


/**
 * Each instance is tied to one activity and one URL; the URL is what the audio-timestamp error
 * path hands to VLC unchanged.
 */
class PlayerActivity$55 implements Player.Listener {
    /**
     * Also the fallback URL for fallbackToVlcAfterError when activity.lastVideoUrl is empty.
     */
    final String url;
    final PlayerActivity activity;

    /**
     * Set to the current time on BUFFERING and reset to 0 on READY, so 0 means no buffering period
     * is being timed by this listener.
     */
    long bufferingStartTime = 0L;
    /**
     * Delay in milliseconds before checkBufferingTimeoutRunnable runs on bufferingHandler after
     * BUFFERING starts; a READY within these 20000 ms removes it.
     */
    private final long MAX_BUFFERING_DURATION = 20000; // 20 segundos
    private static final long MAX_BUFFERING_DURATION_VLC = 9000; // 9 segundos

    /**
     * Bound to the main looper, so the progress runnable it posts touches views on the UI thread
     * whatever thread posted it.
     */
    private final android.os.Handler uiHandler = new android.os.Handler(android.os.Looper.getMainLooper());
    /**
     * Keeps the delayed runnable posted on BUFFERING so that READY and IDLE can cancel it; null
     * when none is pending after those states.
     */
    private Runnable showProgressBarRunnable;

    /**
     * Created once so that the exact instance posted on BUFFERING can be removed on READY, because
     * Handler.removeCallbacks matches by identity.
     */
    private final Runnable checkBufferingTimeoutRunnable = new PlayerActivity$55$1(this);
    /**
     * Makes the non-tv first-READY block in handlePlaybackState run once per listener, not on
     * every later READY after a seek or reconnect.
     */
    private boolean didInitialPlayPauseFocus = false;
    private boolean suppressNextPlayPauseFocus = false;

    public PlayerActivity$55(PlayerActivity playerActivity, String url) {
        this.activity = playerActivity;
        this.url = url;
    }

    /**
     * The static invoke* methods let helper runnables and lambdas call this listener's private
     * methods; each one forwards its arguments unchanged.
     */
    public static void invokeFocusPlayPause(PlayerActivity$55 listener) { listener.focusPlayPause(); }
    /**
     * runOnUiThread runs the helper at once when already on the UI thread and queues it otherwise,
     * so callers on any thread may use this.
     */
    private void applyControlsForCategory() { activity.runOnUiThread(new PlayerActivity55Runnable(this, 14)); }
    public static void invokeRecoverLivePlayback(PlayerActivity$55 listener, int attempt) { listener.recoverExoLiveAfterSourceError(attempt); }
    public static void invokeReconnectOnUiThread(PlayerActivity$55 listener, long positionMs) { listener.reconnectOnUiThread(positionMs); }
    public static void invokeRestoreVodSeekFocus(PlayerActivity activity) { restoreVodSeekFocusOnPlaybackChange(activity); }
    public static void invokeReconnectVod(PlayerActivity$55 listener, long positionMs) { listener.reconnectVodAt(positionMs); }
    public static void invokeHideControlsOnPlaying(PlayerActivity$55 listener, View infoLayout, View controlLayout, View seekbarLayout) { listener.hideControlsOnPlayingState(infoLayout, controlLayout, seekbarLayout); }
    /**
     * Does nothing while activity.isSeeking is set or the player view is absent; otherwise targets
     * pause while playing and play when not.
     */
    private void focusPlayPause() {
        if (activity.isSeeking) {
            return;
        }
        if (activity.exoPlayerView == null) {
            return;
        }

        View exo_play = activity.exoPlayerView.findViewById(R.id.exo_play);
        View exo_pause = activity.exoPlayerView.findViewById(R.id.exo_pause);

        // A null player counts as not playing, so the play button becomes the target.
        boolean isPlaying = activity.player != null && activity.player.isPlaying();

        android.view.View focusTarget = isPlaying ? exo_pause : exo_play;

        // A target that is missing or not VISIBLE is left alone, so focus is never requested on a
        // hidden view.
        if (focusTarget != null && focusTarget.getVisibility() == View.VISIBLE) {
            focusTarget.requestFocus();
        }
    }

    private void focusPlayPauseSafe() {
        activity.focusPlayPauseSafe();
    }

    /**
     * Moves the work to the UI thread because callers such as onPlayerError may run elsewhere.
     */
    private void forceHideExoTvLayoutOnlyLoading(boolean showLoading) {
        activity.runOnUiThread(() -> invokeForceHideExoTvLayout(this, showLoading));
    }

    public static void invokeApplyControlsForCategory(PlayerActivity$55 listener) { listener.applyControlsForCategoryLayout(); }
    public static void invokeHideExoTvButtonsForce(PlayerActivity$55 listener) { listener.hideExoTvButtonsForce(); }
    /**
     * Acts only in the "tv" category: it hides the listed buttons and the seek bar, and skips any
     * id the current layout does not contain.
     */
    private void hideExoTvButtons() {
        if (!"tv".equalsIgnoreCase(activity.category)) {
            return;
        }

        int[] ids = {
                R.id.btnToggleEpisodes,
                R.id.back_episode,
                R.id.btnRetroceder,
                R.id.exo_ffwd,
                R.id.next_episode,
                R.id.resize_button,
                R.id.audio_track_selection,
                R.id.subtitle_track_selection,
                R.id.img_subtitle,
                R.id.customize_subtitle_button
        };

        for (int id : ids) {
            android.view.View v = activity.findViewById(id);
            if (v != null) {
                v.setVisibility(android.view.View.GONE);
            }
        }

        android.view.View seek = activity.findViewById(R.id.seekbar_layout);
        if (seek != null) seek.setVisibility(android.view.View.GONE);
    }

    /**
     * Differs from hideExoTvButtons by also covering play and pause, and by disabling each view
     * and clearing both focusable flags. A view hidden here therefore cannot take clicks or D-pad
     * focus until some other code re-enables it.
     */
    private void hideExoTvButtonsForce() {
        if (!"tv".equalsIgnoreCase(activity.category)) {
            return;
        }

        int[] ids = {
                R.id.btnToggleEpisodes,
                R.id.back_episode,
                R.id.btnRetroceder,
                R.id.exo_play,
                R.id.exo_pause,
                R.id.exo_ffwd,
                R.id.next_episode,
                R.id.resize_button,
                R.id.audio_track_selection,
                R.id.subtitle_track_selection,
                R.id.img_subtitle,
                R.id.customize_subtitle_button
        };

        for (int id : ids) {
            android.view.View v = activity.findViewById(id);
            if (v != null) {
                v.setVisibility(android.view.View.GONE);
                v.setEnabled(false);
                v.setFocusable(false);
                v.setFocusableInTouchMode(false);
            }
        }

        android.view.View seek = activity.findViewById(R.id.seekbar_layout);
        if (seek != null) seek.setVisibility(android.view.View.GONE);
    }

    public static void invokeFocusPlayPauseSafe(PlayerActivity$55 listener) { listener.focusPlayPauseSafe(); }
    public static void invokeShowProgressBarIfBuffering(PlayerActivity$55 listener) { listener.showProgressBarIfBuffering(); }
    public static void invokeStartVlcPlayback(PlayerActivity$55 listener, String url) { listener.fallbackToVlcWithUrl(url); }
    public static void invokeForceHideExoTvLayout(PlayerActivity$55 listener, boolean showLoading) { listener.forceHideExoTvLayoutOnlyLoadingOnUi(showLoading); }
    /**
     * Shows the VOD control row and the seek bar for every category except "tv", where both are
     * set to GONE; either view may be absent.
     */
    private void applyControlsForCategoryLayout() {
        boolean isTv = "tv".equalsIgnoreCase(activity.category);

        android.view.View controlLayout = activity.findViewById(R.id.exo_vod_controls);
        android.view.View seekbarLayout = activity.findViewById(R.id.seekbar_layout);

        if (controlLayout != null) {
            controlLayout.setVisibility(isTv ? android.view.View.GONE : android.view.View.VISIBLE);
        }

        if (seekbarLayout != null) {
            seekbarLayout.setVisibility(isTv ? android.view.View.GONE : android.view.View.VISIBLE);
        }
    }

    /**
     * Only acts in the "tv" category. The overlay hide timer is cancelled before the controller is
     * switched off, so no earlier scheduled hide runs against the state set here. The progress bar
     * is shown and raised only when showLoading is true; otherwise it is hidden.
     */
    private void forceHideExoTvLayoutOnlyLoadingOnUi(boolean showLoading) {
        if (!"tv".equalsIgnoreCase(activity.category)) {
            return;
        }

        activity.overlayHandler.removeCallbacks(activity.hideOverlayRunnable);

        if (activity.exoPlayerView != null) {
            activity.exoPlayerView.hideController();
            activity.exoPlayerView.setUseController(false);
        }

        android.view.View infoLayout = activity.findViewById(com.lorvevik.playoneplus.R.id.info_layout);
        android.view.View controlLayout = activity.findViewById(com.lorvevik.playoneplus.R.id.control_layout);
        android.view.View seekbarLayout = activity.findViewById(R.id.seekbar_layout);

        if (infoLayout != null) infoLayout.setVisibility(android.view.View.GONE);
        if (controlLayout != null) controlLayout.setVisibility(android.view.View.GONE);
        if (seekbarLayout != null) seekbarLayout.setVisibility(android.view.View.GONE);

        // The forced call runs after the plain one, so play and pause end up disabled and
        // unfocusable together with the shared buttons.
        hideExoTvButtons();
        hideExoTvButtonsForce();

        if (activity.progressBar != null) {
            activity.progressBar.setVisibility(showLoading ? android.view.View.VISIBLE : android.view.View.GONE);
            if (showLoading) activity.progressBar.bringToFront();
        }
    }

    private static void restoreVodSeekFocusOnPlaybackChange(PlayerActivity playerActivity) {
        playerActivity.restoreVodSeekFocusAfterStateChange();
    }

    /**
     * In "tv" it only restores the controller. Elsewhere it hides the three layouts, but only
     * while no VOD seek focus is active and the player is READY with playWhenReady set.
     */
    private void hideControlsOnPlayingState(android.view.View infoLayout, android.view.View controlLayout, android.view.View seekbarLayout) {
        if ("tv".equalsIgnoreCase(activity.category)) {
            restoreExoTvControllerAfterListClosed();
            return;
        }
        if (activity.vodSeekFocusActive || activity.player == null) {
            return;
        }
        // A paused, buffering or idle player keeps its layouts, so controls stay visible while
        // playback is not actually running.
        if (activity.player.getPlaybackState() != Player.STATE_READY || !activity.player.getPlayWhenReady()) {
            return;
        }
        if (infoLayout != null) infoLayout.setVisibility(android.view.View.GONE);
        if (controlLayout != null) controlLayout.setVisibility(android.view.View.GONE);
        if (seekbarLayout != null) seekbarLayout.setVisibility(android.view.View.GONE);
    }

    /**
     * Rechecks the state when it runs, so a player that reached READY in the meantime never gets
     * the bar shown.
     */
    private void showProgressBarIfBuffering() {
        if (activity.player != null && activity.player.getPlaybackState() == Player.STATE_BUFFERING) {
            activity.progressBar.setVisibility(android.view.View.VISIBLE); // Exibe a ProgressBar
        }
    }

    /**
     * Same guards as hideControlsOnPlayingState, but in "tv" the seek bar is left as it is, while
     * the info and control layouts are still hidden.
     */
    private void hideControlsUnlessTvOnPlaying(View infoLayout, View controlLayout, View seekbarLayout) {
        if (activity.vodSeekFocusActive || activity.player == null) {
            return;
        }

        if (activity.player.getPlaybackState() != Player.STATE_READY || !activity.player.getPlayWhenReady()) {
            return;
        }

        if (infoLayout != null) infoLayout.setVisibility(android.view.View.GONE);
        if (controlLayout != null) controlLayout.setVisibility(android.view.View.GONE);

        if (seekbarLayout != null && !"tv".equalsIgnoreCase(activity.category)) {
            seekbarLayout.setVisibility(android.view.View.GONE);
        }
    }

    /**
     * Runs on the UI thread through onPlaybackStateChanged. A visible channel list in "tv" takes
     * priority over all other handling. READY arms the overlays, BUFFERING starts the timeout and
     * the delayed progress runnable, and IDLE forces playWhenReady back on.
     */
    private void handlePlaybackState(int state) {
        View channelsListLayout = activity.findViewById(R.id.channels_list_layout);
        boolean channelsListVisible = channelsListLayout != null && channelsListLayout.getVisibility() == View.VISIBLE;
        // While the channel list is open in "tv", the player view is stripped of controller and
        // focus so the D-pad stays in the list, and list focus returns to the playing channel's
        // position.
        if ("tv".equalsIgnoreCase(activity.category) && channelsListVisible) {
            activity.hideAllControlsImediatamente();
            if (activity.exoPlayerView != null) {
                activity.exoPlayerView.setUseController(false);
                activity.exoPlayerView.hideController();
                activity.exoPlayerView.setFocusable(false);
                activity.exoPlayerView.setFocusableInTouchMode(false);
                // FOCUS_BLOCK_DESCENDANTS stops the controller's child buttons from taking focus
                // even though the player view is already unfocusable.
                activity.exoPlayerView.setDescendantFocusability(android.view.ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            }
            if (activity.currentChannel != null && activity.channelAdapter != null) {
                int position = activity.channelAdapter.findPositionById(activity.currentChannel.getLiveTvId());
                activity.restoreChannelListFocusAfterPlayerChange(position);
            }

            // This branch returns for every state, so while the list is visible no buffering
            // timeout is armed and no overlays are scheduled. On READY only isReconnecting is
            // cleared and the progress bar is hidden.
            if (state == Player.STATE_READY) {
                if ("tv".equalsIgnoreCase(activity.category)) {
                    restoreExoTvControllerAfterListClosed();
                    activity.isReconnecting = false;
                }

                activity.progressBar.setVisibility(android.view.View.GONE); // Esconde a ProgressBar
            }
            return;
        }

        if (state == Player.STATE_READY) {
            // Outside "tv", saved audio and subtitle language choices are reapplied on each READY;
            // retries are scheduled only when the activity reports they did not take yet.
            if (!"tv".equalsIgnoreCase(activity.category)) {
                activity.applySavedTrackLanguagePreferences();
                if (!activity.savedTrackPrefsApplied) {
                    activity.scheduleSavedTrackPreferenceRetries();
                }
            }

            if (!"tv".equalsIgnoreCase(activity.category) && !didInitialPlayPauseFocus) {
                restoreExoTvControllerAfterListClosed();

                // Set before the delayed posts, so a READY arriving within the next 1200 ms does
                // not schedule the same helpers again.
                didInitialPlayPauseFocus = true;
                // Reaplicar foco UMA ÚNICA VEZ quando o vídeo começa a tocar
                activity.exoPlayerView.postDelayed(new PlayerActivity55Runnable(this, 0), 500);
                // Mostrar os controlos do player junto com o primeiro play.
                activity.exoPlayerView.showController();
                applyControlsForCategory();
                hideExoTvButtons();
                hideExoTvButtonsForce();

                // The same kind of helper is posted three times, at 100, 500 and 1200 ms, on a
                // fresh main-looper Handler; these posts are not kept and cannot be cancelled
                // here.
                new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(new PlayerActivity55Runnable(this, 6), 100);
                new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(new PlayerActivity55Runnable(this, 7), 500);
                new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(new PlayerActivity55Runnable(this, 8), 1200);
            }


            // Cancela o timeout de buffering
            bufferingStartTime = 0;
            // Clearing the start time and removing the timeout means a READY reached within 20000
            // ms of BUFFERING never triggers the buffering timeout.
            activity.bufferingHandler.removeCallbacks(checkBufferingTimeoutRunnable);
            // Se o ExoPlayer entrou em READY, a barra de progresso não pode continuar visível.
            if (showProgressBarRunnable != null) {
                // Cancelled and nulled so the BUFFERING runnable cannot run after READY, and so
                // IDLE or the next BUFFERING does not try to remove a stale one.
                uiHandler.removeCallbacks(showProgressBarRunnable);
                showProgressBarRunnable = null;
            }

            activity.progressBar.setVisibility(android.view.View.GONE);
            activity.updateChannelInfo(activity.currentChannel);

            applyControlsForCategory();

            android.view.View infoLayout = activity.findViewById(com.lorvevik.playoneplus.R.id.info_layout);
            android.view.View controlLayout = activity.findViewById(com.lorvevik.playoneplus.R.id.control_layout);
            android.view.View seekbarLayout = activity.findViewById(R.id.seekbar_layout);

            // No Live TV em reconexão, apenas restaurar o controller.
            if ("tv".equalsIgnoreCase(activity.category) && activity.isReconnecting) {
                restoreExoTvControllerAfterListClosed();
            } else {
                if (infoLayout != null) {
                    infoLayout.setVisibility(android.view.View.VISIBLE);
                    infoLayout.bringToFront();
                }

                if (controlLayout != null) {
                    controlLayout.setVisibility(android.view.View.VISIBLE);
                    controlLayout.bringToFront();
                    hideExoTvButtons();
                    hideExoTvButtonsForce();
                    // Staggered posts at 100, 500 and 1200 ms, only when the control layout
                    // exists.
                    new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(new PlayerActivity55Runnable(this, 9), 100);
                    new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(new PlayerActivity55Runnable(this, 10), 500);
                    new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(new PlayerActivity55Runnable(this, 11), 1200);
                }

                // The seek bar is shown only outside "tv"; in "tv" it is forced to GONE even if an
                // earlier call made it visible.
                if (seekbarLayout != null) {
                    if (!"tv".equalsIgnoreCase(activity.category)) {
                        seekbarLayout.setVisibility(android.view.View.VISIBLE);
                        seekbarLayout.bringToFront();
                    } else {
                        seekbarLayout.setVisibility(android.view.View.GONE);
                    }
                }

                if (!"tv".equalsIgnoreCase(activity.category) && activity.exoPlayerView != null) {
                    activity.exoPlayerView.showController();
                    // When VOD seek focus is active, a single immediate activity helper runs
                    // instead of the two delayed listener helpers at 120 and 350 ms.
                    if (activity.vodSeekFocusActive) {
                        activity.exoPlayerView.post(new PlayerActionRunnable(activity, 1));
                    } else {
                        activity.exoPlayerView.postDelayed(new PlayerActivity55Runnable(this, 12), 120);
                        activity.exoPlayerView.postDelayed(new PlayerActivity55Runnable(this, 13), 350);
                    }
                }

                // The overlay auto-hide is removed before being posted again, so only one 12000 ms
                // hide is pending after each READY in "tv".
                if ("tv".equalsIgnoreCase(activity.category)) {
                    activity.scheduleExoTvOverlayLayering();
                    activity.overlayHandler.removeCallbacks(activity.hideOverlayRunnable);
                    activity.overlayHandler.postDelayed(activity.hideOverlayRunnable, 12000);
                }

                // The helper receives the three views found now and runs 6000 ms later on a
                // main-looper Handler, with mode 0 for the READY path.
                new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(new ViewTripleRunnable(this, infoLayout, controlLayout, seekbarLayout, 0), 6000);
            }

        } else if (state == Player.STATE_BUFFERING) {
            // Each BUFFERING posts the timeout again without removing an earlier post; only READY
            // removes it.
            bufferingStartTime = System.currentTimeMillis();
            activity.bufferingHandler.postDelayed(checkBufferingTimeoutRunnable, MAX_BUFFERING_DURATION);

            // Records that play/pause focus should be restored later unless VOD seek focus is
            // currently held.
            activity.pendingRefocusPlayPause = !activity.vodSeekFocusActive;

            // Any earlier pending runnable is removed before a new one is stored, so one BUFFERING
            // period leaves at most one pending at a time.
            if (showProgressBarRunnable != null) {
                uiHandler.removeCallbacks(showProgressBarRunnable);
            }

            showProgressBarRunnable = new PlayerActivity55Runnable(this, 1);

            // The 1400 ms delay means a buffering period that ends in READY before then has its
            // runnable cancelled before it runs.
            uiHandler.postDelayed(showProgressBarRunnable, 1400);

            // Outside "tv", buffering either returns focus to the seek controls or shows only the
            // preparing info, depending on vodSeekFocusActive.
            if (!"tv".equalsIgnoreCase(activity.category)) {
                if (activity.vodSeekFocusActive) {
                    activity.restoreVodSeekFocusAfterStateChange();
                } else {
                    activity.showVodPreparingInfoOnly();
                }
            } else {
                // No Live TV, mostrar os controlos do player durante o buffering.
                activity.exoPlayerView.showController();

                applyControlsForCategory();
                hideExoTvButtons();
                hideExoTvButtonsForce();

                new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(new PlayerActivity55Runnable(this, 2), 100);
                new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(new PlayerActivity55Runnable(this, 3), 500);
                new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(new PlayerActivity55Runnable(this, 4), 1200);
                // One more helper runs on the player view's next message, with no delay.
                activity.exoPlayerView.post(new PlayerActivity55Runnable(this, 5));

                android.view.View infoLayout = activity.findViewById(com.lorvevik.playoneplus.R.id.info_layout);
                android.view.View controlLayout = activity.findViewById(com.lorvevik.playoneplus.R.id.control_layout);
                android.view.View seekbarLayout = activity.findViewById(R.id.seekbar_layout);

                if (infoLayout != null) {
                    infoLayout.setVisibility(android.view.View.VISIBLE);
                    infoLayout.bringToFront();
                }

                if (controlLayout != null) {
                    controlLayout.setVisibility(android.view.View.VISIBLE);
                    controlLayout.bringToFront();
                }

                // Applied again after the two layouts are made visible, so the category rule for
                // the VOD control row and seek bar wins over them.
                applyControlsForCategory();

                // This branch only runs in "tv", so the seek bar always ends as GONE here.
                if (seekbarLayout != null) {
                    if (!"tv".equalsIgnoreCase(activity.category)) {
                        seekbarLayout.setVisibility(android.view.View.VISIBLE);
                        seekbarLayout.bringToFront();
                    } else {
                        seekbarLayout.setVisibility(android.view.View.GONE);
                    }
                }

                // Always true in this branch, so every BUFFERING in "tv" restarts the 12000 ms
                // overlay auto-hide.
                if ("tv".equalsIgnoreCase(activity.category)) {
                    activity.scheduleExoTvOverlayLayering();
                    activity.overlayHandler.removeCallbacks(activity.hideOverlayRunnable);
                    activity.overlayHandler.postDelayed(activity.hideOverlayRunnable, 12000);
                }

                // Same delayed helper as on READY, with mode 1 for the buffering path.
                new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(new ViewTripleRunnable(this, infoLayout, controlLayout, seekbarLayout, 1), 6000);
            }
        } else if (state == Player.STATE_IDLE) {
            // Quando o volume está a ser ajustado, não forçar o play
            if (!activity.isAdjustingVolume) {
                // IDLE re-requests playback unless a volume change is in progress, and clears the
                // activity's playing flag.
                activity.isPlaying = false;
                activity.player.setPlayWhenReady(true);  // Forçar a configuração para true após IDLE
            }
            // Em IDLE a barra não pode continuar visível.
            if (showProgressBarRunnable != null) {
                // Both pending progress work and a visible bar are cleared, so IDLE never leaves
                // the loading indicator on screen.
                uiHandler.removeCallbacks(showProgressBarRunnable);
                showProgressBarRunnable = null;
            }

            activity.progressBar.setVisibility(android.view.View.GONE);
        }
    }


    /**
     * The player is read once into a local so the checks and calls all use the same instance.
     */
    private void reconnectVodAt(long positionMs) {
        SimpleExoPlayer simpleExoPlayer = activity.player;
        // A activity pode ter fechado enquanto o Handler estava agendado.
        if (simpleExoPlayer == null || activity.isFinishing() || activity.isDestroyed()) {
            activity.isReconnecting = false;
            return;
        }
        try {
            simpleExoPlayer.prepare();
            // Resumes 2 s before the failure point, clamped at zero: 65000 ms resumes at 63000 ms,
            // and 1500 ms resumes at 0.
            simpleExoPlayer.seekTo(Math.max(0L, positionMs - 2000));
            simpleExoPlayer.setPlayWhenReady(true);
        } catch (Throwable t) {
            DebugLog.e("EXO_RECONNECT", "Erro ao reconectar VOD", t);
        } finally {
            // Cleared in finally, so a failed prepare or seek still lets the next error start a
            // new reconnect.
            activity.isReconnecting = false;
        }
    }

    /**
     * Reached from activity.handler after the 3000 ms VOD delay; runOnUiThread makes sure
     * reconnectVodAt runs on the UI thread.
     */
    private void reconnectOnUiThread(long positionMs) {
        activity.runOnUiThread(() -> invokeReconnectVod(this, positionMs));
    }

    /**
     * Used for decoder errors. Errors from stop and release are ignored, and the player field is
     * nulled so a later onPlayerError returns at once.
     */
    private void fallbackToVlcAfterError(String url) {
        if (activity.player != null) {
            try {
                activity.player.stop();
                activity.player.release();
            } catch (Exception e) {
            }
            activity.player = null;
        }
        activity.exoPlayerView.setVisibility(android.view.View.GONE);
        activity.vlcVideoLayout.setVisibility(android.view.View.VISIBLE);
        if (activity.progressBar != null) {
            activity.progressBar.setVisibility(android.view.View.GONE);
        }
        // Prefers activity.lastVideoUrl when it is non-empty and otherwise uses the URL passed in.
        String vlcPlaybackUrl = !TextUtils.isEmpty(activity.lastVideoUrl) ? activity.lastVideoUrl : url;
        activity.startVlcPlayback(vlcPlaybackUrl);
    }

    /**
     * Used for the audio timestamp discontinuity case: it releases without stop or a catch and
     * always plays the URL it is given.
     */
    private void fallbackToVlcWithUrl(String url) {
        SimpleExoPlayer simpleExoPlayer = activity.player;
        if (simpleExoPlayer != null) {
            simpleExoPlayer.release();
            activity.player = null;
        }

        activity.exoPlayerView.setVisibility(android.view.View.GONE);
        activity.vlcVideoLayout.setVisibility(android.view.View.VISIBLE);
        if (activity.progressBar != null) {
            activity.progressBar.setVisibility(android.view.View.GONE);
        }
        activity.startVlcPlayback(url);
    }

    private void recoverExoLiveAfterSourceError(int attempt) {
        // The attempt number is put into the reason text passed to the activity, for example "erro
        // de fonte tentativa=3".
        activity.recoverExoLivePlayback("erro de fonte tentativa=" + attempt);
    }

    public static void invokeStartVlcPlaybackWithFallback(PlayerActivity$55 listener, String url) { listener.fallbackToVlcAfterError(url); }
    public static void invokeHandlePlaybackState(PlayerActivity$55 listener, int playbackState) { listener.handlePlaybackState(playbackState); }
    public static void invokeHideControlsUnlessTv(PlayerActivity$55 listener, View infoLayout, View controlLayout, View seekbarLayout) { listener.hideControlsUnlessTvOnPlaying(infoLayout, controlLayout, seekbarLayout); }
    /**
     * Only acts in "tv". The overlays are always forced hidden with the progress bar off, and the
     * controller is re-enabled but kept hidden when the channel list is not showing.
     */
    private void restoreExoTvControllerAfterListClosed() {
        if (!"tv".equalsIgnoreCase(activity.category)) {
            return;
        }

        View channelsListLayout = activity.findViewById(R.id.channels_list_layout);
        boolean channelsListVisible = channelsListLayout != null && channelsListLayout.getVisibility() == View.VISIBLE;

        // The overlays are hidden first, as that also disables the controller. The controller is
        // then re-enabled only when the channel list is hidden; it is left hidden either way.
        forceHideExoTvLayoutOnlyLoading(false);

        if (!channelsListVisible && activity.exoPlayerView != null) {
            activity.exoPlayerView.setUseController(true);
            activity.exoPlayerView.hideController();
        }

    }

    /**
     * A new media item starts with its saved track preferences marked as not applied, so the
     * retries run for it again.
     */
    @Override
    public void onMediaItemTransition(MediaItem mediaItem, int reason) {
        activity.savedTrackPrefsApplied = false;
        activity.scheduleSavedTrackPreferenceRetries();
    }

    /**
     * ExoPlayer may call this on its application thread, so the work is handed to the UI thread.
     */
    @Override
    public void onPlaybackStateChanged(int playbackState) {
        activity.runOnUiThread(() -> invokeHandlePlaybackState(this, playbackState));
    }

    /**
     * Checks run in a fixed order: live audio timestamp discontinuity goes to VLC, a live window
     * that fell behind recovers at once, decoder failures go to VLC, other live errors retry with
     * backoff, and VOD errors reconnect after 3000 ms.
     */
    @Override
    public void onPlayerError(PlaybackException playbackException) {
        // A null player means playback was already released, for example by a VLC fallback, so
        // errors still arriving are ignored.
        if (activity.player == null) {
            return;
        }

        String errorName = playbackException.getErrorCodeName();
        DebugLog.e("EXO_ERROR", "code=" + playbackException.errorCode + " name=" + errorName + " message=" + playbackException.getMessage(), playbackException);

        // No ExoLiveTV, quando há descontinuidade de timestamp de áudio, arrancar o mesmo stream no VLC.
        if (activity.isExoLiveTv() && activity.containsAudioTimestampDiscontinuity(playbackException)) {
            DebugLog.w("EXO_AUDIO_PTS", "Descontinuidade de timestamp de áudio detectada; alternando canal atual para VLC.", playbackException);
            activity.stopExoFrameWatchdog();
            // The frame watchdog is stopped first so it cannot act on the player while it is being
            // released.
            activity.runOnUiThread(() -> invokeStartVlcPlayback(this, url));
            return;
        }

        if (activity.isExoLiveTv() && activity.containsBehindLiveWindow(playbackException)) {
            // The attempt counter is reset here, so a live window that fell behind does not use up
            // the backoff retries.
            activity.reconnectAttempts = 0;
            activity.recoverExoLivePlayback("BehindLiveWindowException");
            return;
        }

        String message = playbackException.getMessage();
        String errorLower = message != null ? message.toLowerCase(java.util.Locale.US) : "";

        // Only these three decoder error codes count as unplayable in ExoPlayer and switch to VLC;
        // other codes fall through to reconnect handling.
        boolean needsFallback =
                playbackException.errorCode == PlaybackException.ERROR_CODE_DECODING_FAILED
                        || playbackException.errorCode == PlaybackException.ERROR_CODE_DECODER_INIT_FAILED
                        || playbackException.errorCode == PlaybackException.ERROR_CODE_DECODING_FORMAT_UNSUPPORTED;

        if (needsFallback) {
            activity.stopExoFrameWatchdog();
            activity.runOnUiThread(() -> invokeStartVlcPlaybackWithFallback(this, url));
            return;
        }

        if (activity.isExoLiveTv()) {
            // Backoff delay is min(4000, 500 × attempt): attempts 1 to 5 wait 500, 1000, 1500,
            // 2000 and 2500 ms. After five attempts further live errors are dropped until
            // something resets reconnectAttempts, as the live-window branch does.
            if (activity.reconnectAttempts < 5) {
                activity.reconnectAttempts++;
                // Copied into a local so the lambda sees the attempt number at the time of
                // scheduling, not a later value.
                int attempt = activity.reconnectAttempts;
                long delay = Math.min(4000L, 500L * attempt);
                activity.handler.postDelayed(() -> invokeRecoverLivePlayback(this, attempt), delay);
            }
            return;
        }

        // VOD
        if (activity.reconnectAttempts < 5 && activity.player != null) {
            activity.reconnectAttempts++;
            activity.isReconnecting = true;

            // Has an effect only in the "tv" category, because the UI-thread method returns for
            // any other category.
            forceHideExoTvLayoutOnlyLoading(true);

            long positionMs = activity.player.getCurrentPosition();
            activity.handler.postDelayed(() -> invokeReconnectOnUiThread(this, positionMs), 3000L);
        }
    }

    @Override
    public void onTracksChanged(Tracks tracksInfo) {
        // Track changes reapply saved language preferences first, then scan for MPEG audio.
        activity.applySavedTrackLanguagePreferences();
        if (!activity.savedTrackPrefsApplied) {
            activity.scheduleSavedTrackPreferenceRetries();
        }

        boolean mpegAudioDetected = false;
        for (Tracks.Group trackGroupInfo : tracksInfo.getGroups()) {
            for (int i = 0; i < trackGroupInfo.getMediaTrackGroup().length; i++) {
                Format format = trackGroupInfo.getMediaTrackGroup().getFormat(i);
                // The group type is checked per format, so every format of a non-audio group is
                // skipped, as are null formats.
                if (format == null || trackGroupInfo.getType() != C.TRACK_TYPE_AUDIO) {
                    continue;
                }

                // Lower-cased with Locale.US so the case mapping does not depend on the device
                // locale; null fields become empty strings.
                String mime = format.sampleMimeType == null ? "" : format.sampleMimeType.toLowerCase(java.util.Locale.US);
                String codecs = format.codecs == null ? "" : format.codecs.toLowerCase(java.util.Locale.US);

                // Any one match counts. codecs "mp3" or mime "audio/mpeg" matches, while codecs
                // "mp4a.40.2" with mime "audio/mp4a-latm" does not.
                boolean isMpegAudio =
                        MimeTypes.AUDIO_MPEG.equals(format.sampleMimeType)
                                || mime.contains("audio/mpeg")
                                || codecs.contains("mp2")
                                || codecs.contains("mp3")
                                || codecs.contains("mpga")
                                || codecs.contains("mpeg");

                if (isMpegAudio) {
                    mpegAudioDetected = true;
                    DebugLog.w("EXO_AUDIO_CODEC", "MPEG audio detectado; usando VLC. mime=" + mime + " codecs=" + codecs);
                    // The break only leaves the inner loop; the check after the loop then stops
                    // the outer one at the first match.
                    break;
                }
            }
            if (mpegAudioDetected) break;
        }

        // Written on every track change, so the flag returns to false when new tracks have no MPEG
        // audio.
        activity.exoMpegAudioDetected = mpegAudioDetected;
        // Only a live stream still on ExoPlayer is switched; VOD keeps playing in ExoPlayer with
        // the flag set.
        if (mpegAudioDetected && activity.isExoLiveTv() && !activity.isUsingVlcPlayer) {
            activity.fallbackExoLiveToVlc("audio MPEG/MP2/MP3 não suportado pela build FFmpeg");
        }
    }
}
