/*
 * Listens to the activity's ExoPlayer and turns its play/pause, playback-state and error callbacks
 * into changes on the activity's shared fields (isPlaying, isReconnecting, reconnectAttempts,
 * pendingRefocusPlayPause) and on its views. The play/pause and playback-state callbacks move to
 * the UI thread before touching any view. On non-live content, errors go to attemptReconnect,
 * which queues retries on the activity handler with a growing delay, and every READY state sets
 * the attempt counter back to zero. A STATE_ENDED event either retries, rebuilds the player near
 * the old position, or moves on to the next episode or to an end screen. The url and type passed
 * to the constructor are reused whenever playback is rebuilt outside a TV channel.
 */
package com.lorvevik.playoneplus.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.lorvevik.playoneplus.R;
import com.lorvevik.playoneplus.utils.DebugLog;

// Listener de eventos do player: trata fim de vídeo, erros e estados.
class PlayerActivity$57 implements Player.Listener {
   private boolean isReconnectDialogShowing = false;

   final PlayerActivity playerActivity;
   final ImageButton audioButton;
   final ImageButton subtitleButton;
   final Button customizeSubtitleButton;
   /**
    * The source URL and type are handed back to initVideoPlayer when startVideoPlayer rebuilds
    * playback for anything that is not a TV channel.
    */
   final String url;
   final String type;

   public PlayerActivity$57(PlayerActivity playerActivity, ImageButton audioButton, ImageButton subtitleButton, Button customizeSubtitleButton, String url, String type) {
      this.playerActivity = playerActivity;
      this.audioButton = audioButton;
      this.subtitleButton = subtitleButton;
      this.customizeSubtitleButton = customizeSubtitleButton;
      this.url = url;
      this.type = type;
   }

   // 🔁 Tentativa de reconexão com backoff progressivo
   private void attemptReconnect(final long position) {
      // The player can already be released by the time an error arrives, so a missing player ends
      // the retry chain.
      if (playerActivity.player == null) return;

      // Verifica se a Activity ainda está ativa
      if (playerActivity.isFinishing() || playerActivity.isDestroyed()) {
         return;
      }

      // isReconnecting stays true across every queued retry. It is cleared only by the finally
      // block of an attempt that did not queue another one, or by a READY state in the TV
      // category.
      playerActivity.isReconnecting = true;
      // Executar no UI thread
      playerActivity.runOnUiThread(this::showProgressBar);

      // Calcular pausa baseada no número de tentativas (progressiva)
      long delayMillis = Math.min(30000L, (1L << Math.min(this.playerActivity.reconnectAttempts, 5)) * 1000L); // Máx 30s

      // Tenta reconectar após o delay (progressivo)
      this.playerActivity.handler.postDelayed(new Runnable() {
         // The runnable runs on the activity handler after 2^min(attempts, 5) seconds, capped at
         // 30 s. For example, 1 attempt gives 2 s, 3 attempts give 8 s, and 5 or more give 32 s,
         // which the cap lowers to 30 s.
         @Override
         public void run() {
            // The player may have been released during the delay.
            if (playerActivity.player == null) return;

            // Verificar conectividade de rede
            if (!playerActivity.hasActiveInternetConnection()) {
               // Sem conexão, tentar novamente após delay progressivo
               playerActivity.runOnUiThread(PlayerActivity$57.this::showProgressBar);
               // With no network, the attempt is counted and another one is queued with a longer
               // delay. Calling attemptReconnect from inside the runnable only posts a new
               // runnable, so the stack does not grow. isReconnecting and the spinner are left as
               // they are.
               playerActivity.reconnectAttempts++;
               attemptReconnect(position);
               return;
            }

            // Tells the finally block whether a new attempt is already queued, so it does not
            // clear the reconnecting state too early.
            boolean retryScheduled = false;
            try {
               // Tentativa de reconexão
               playerActivity.player.setPlayWhenReady(false);
               // Play stays off while the player prepares and seeks, and is turned back on only
               // after the position has been set.
               playerActivity.player.prepare();
               // Live TV goes to the player's default position instead of the saved one.
               if (playerActivity.isExoLiveTv()) {
                  playerActivity.player.seekToDefaultPosition();
               } else {
                  // A negative saved position is clamped to 0.
                  playerActivity.player.seekTo(Math.max(0L, position));
               }
               playerActivity.player.setPlayWhenReady(true);
            } catch (Exception e) {
               // Se a reconexão falhar, tenta novamente (com backoff progressivo)
               retryScheduled = true;
               // Any exception while preparing or seeking counts as a failed attempt and queues
               // the next one with a longer delay.
               playerActivity.reconnectAttempts++;
               attemptReconnect(position);
            } finally {
               // These run unless another retry was scheduled. They hide the spinner, clear
               // the reconnecting flag and request play/pause refocus.
               if (!retryScheduled) {
                  playerActivity.runOnUiThread(() -> playerActivity.progressBar.setVisibility(View.GONE));
                  playerActivity.isReconnecting = false;
                  playerActivity.pendingRefocusPlayPause = true;
               }
            }
         }
      }, delayMillis);
   }

   // Esconde os botões do controlador na TV
   private void hideExoTvButtons() {
      // Only the "tv" category, in any letter case, is affected; in other categories the views are
      // left alone.
      if (!"tv".equalsIgnoreCase(playerActivity.category)) {
         return;
      }
      int[] ids = {R.id.btnToggleEpisodes, R.id.back_episode, R.id.btnRetroceder, R.id.exo_ffwd, R.id.next_episode,
              R.id.resize_button, R.id.audio_track_selection, R.id.subtitle_track_selection, R.id.img_subtitle,
              R.id.customize_subtitle_button};
      // An id that is absent from the current layout gives null and is skipped.
      for (int id : ids) {
         View button = playerActivity.findViewById(id);
         if (button != null) {
            button.setVisibility(View.GONE);
         }
      }
      View seekbarLayout = playerActivity.findViewById(R.id.seekbar_layout);
      if (seekbarLayout != null) {
         seekbarLayout.setVisibility(View.GONE);
      }
   }

   // Esconde e desabilita os botões do controlador na TV, inclusive play/pause
   private void hideExoTvButtonsForce() {
      if (!"tv".equalsIgnoreCase(playerActivity.category)) {
         return;
      }
      // Unlike hideExoTvButtons, this list also covers play and pause, and each view is also
      // disabled and made unfocusable, so D-pad focus cannot land on a hidden button.
      int[] ids = {R.id.btnToggleEpisodes, R.id.back_episode, R.id.btnRetroceder, R.id.exo_play, R.id.exo_pause,
              R.id.exo_ffwd, R.id.next_episode, R.id.resize_button, R.id.audio_track_selection,
              R.id.subtitle_track_selection, R.id.img_subtitle, R.id.customize_subtitle_button};
      for (int id : ids) {
         View button = playerActivity.findViewById(id);
         if (button != null) {
            button.setVisibility(View.GONE);
            button.setEnabled(false);
            button.setFocusable(false);
            button.setFocusableInTouchMode(false);
         }
      }
      View seekbarLayout = playerActivity.findViewById(R.id.seekbar_layout);
      if (seekbarLayout != null) {
         seekbarLayout.setVisibility(View.GONE);
      }
   }

   @Override
   public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
      // Handled on the UI thread because the handler changes views and activity flags.
      this.playerActivity.runOnUiThread(() -> handlePlayWhenReadyChanged(playWhenReady));
   }

   private void handlePlayWhenReadyChanged(boolean playWhenReady) {
      // Only a play request while already ready counts as playing, and anything else takes the
      // paused branch.
      if (playWhenReady && playerActivity.player.getPlaybackState() == Player.STATE_READY) {
         playerActivity.isPlaying = true;
         playerActivity.progressBar.setVisibility(View.GONE);
         // Cancels any pending banner and overlay hides, then hides the overlay again after 12 s,
         // unless VOD seek focus is active, in which case the overlay stays up.
         playerActivity.handler.removeCallbacks(playerActivity.hideBannerRunnable);
         playerActivity.overlayHandler.removeCallbacks(playerActivity.hideOverlayRunnable);
         if (!playerActivity.vodSeekFocusActive) {
            playerActivity.overlayHandler.postDelayed(playerActivity.hideOverlayRunnable, 12000L);
         }
      } else {
         // Pausado: mostra os controles e reaplica o layout da TV
         playerActivity.isPlaying = false;
         playerActivity.progressBar.setVisibility(View.GONE);
         playerActivity.showAllControlsTemporariamente();
         playerActivity.exoPlayerView.showController();
         playerActivity.applyControlsForCategory();
         // In the TV category the forced hide covers every view the plain hide does. Both are
         // no-ops outside "tv".
         hideExoTvButtons();
         hideExoTvButtonsForce();
         // The forced hide is repeated after 100, 500 and 1200 ms, so any of these views shown
         // again within that time ends up hidden.
         new Handler(Looper.getMainLooper()).postDelayed(this::hideExoTvButtonsForce, 100L);
         new Handler(Looper.getMainLooper()).postDelayed(this::hideExoTvButtonsForce, 500L);
         new Handler(Looper.getMainLooper()).postDelayed(this::hideExoTvButtonsForce, 1200L);
         playerActivity.focusPlayPauseSafe();
         // A pending overlay hide is cancelled, so the controls stay on screen while paused.
         playerActivity.overlayHandler.removeCallbacks(playerActivity.hideOverlayRunnable);
      }
   }

   @Override
   public void onPlaybackStateChanged(int state) {
      // Garante que o setup dos botões ocorra na UI thread
      this.playerActivity.runOnUiThread(() -> handlePlaybackState(state, audioButton, subtitleButton, customizeSubtitleButton));
   }

   @Override
   public void onPlayerError(PlaybackException error) {
      // No player means there is nothing to recover or reconnect.
      if (playerActivity.player == null) {
         return;
      }
      // Na TV ao vivo, recupera a live; nos demais casos tenta reconectar
      if (playerActivity.isExoLiveTv()) {
         // On live TV, audio timestamp discontinuities are ignored. Every other error goes to live
         // recovery, which has a separate reason string for BehindLiveWindow.
         if (playerActivity.containsAudioTimestampDiscontinuity(error)) {
            return;
         }
         if (playerActivity.containsBehindLiveWindow(error)) {
            playerActivity.recoverExoLivePlayback("BehindLiveWindow listener secund\u00e1rio");
         } else {
            playerActivity.recoverExoLivePlayback("erro listener secund\u00e1rio");
         }
         return;
      }
      // Resumes 2 s before the failure point: a position of 65,000 ms retries at 63,000, and 1,500
      // ms retries at 0. The counter is raised first, so the first retry waits 2 s.
      long currentPosition = playerActivity.player.getCurrentPosition();
      playerActivity.reconnectAttempts++;
      attemptReconnect(Math.max(0L, currentPosition - 2000L));
   }

   @Override
   public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
      if (reason != 1) {
         return;
      }
      playerActivity.runOnUiThread(() -> { });
   }

  // 🔹 Exibe a progress bar
  private void showProgressBar() {
    // Called on the UI thread by attemptReconnect while a retry is pending.
    this.playerActivity.progressBar.setVisibility(View.VISIBLE);
  }

  private void showSeriesEndLayout() {
        // Both views are expected in the layout. There is no null check before they are used.
        RelativeLayout endLayout = this.playerActivity.findViewById(R.id.end_of_series_layout);
        Button backButton = this.playerActivity.findViewById(R.id.btn_back_from_end);

        endLayout.setVisibility(View.VISIBLE);
        this.playerActivity.exoPlayerView.hideController();

        backButton.setOnClickListener(new View.OnClickListener() {
    @Override
      public final void onClick(View v) {
      playerActivity.finish();
  }
        });

        // ⏱️ Fecha após 15 segundos
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
          // Closes the activity after 15 s. The isFinishing check skips a second finish if the
          // back button has already closed it.
          if (!playerActivity.isFinishing()) {
            playerActivity.finish();
          }
        }, 15000L);
    }

  // 🎬 Exibe as recomendações de filmes, se houver, ou o layout de fim de filme
  private void showMovieEndLayout() {
        // When recommendations exist, the shown flag is reset so showMovieRecommendationsIfReady
        // can display them, and the end layout and its 15 s auto-close are skipped.
        if (this.playerActivity.movieRecommendations != null && !this.playerActivity.movieRecommendations.isEmpty()) {
            this.playerActivity.movieRecommendationsShown = false;
            this.playerActivity.showMovieRecommendationsIfReady();
            return;
        }
        // Same as the series end screen: a back button plus a 15 s auto-close.
        RelativeLayout endLayout = this.playerActivity.findViewById(R.id.end_of_movie_layout);
        Button backButton = this.playerActivity.findViewById(R.id.btn_back_from_movie);

        endLayout.setVisibility(View.VISIBLE);
        this.playerActivity.exoPlayerView.hideController();

        backButton.setOnClickListener(new View.OnClickListener() {
    @Override
      public final void onClick(View v) {
      playerActivity.finish();
  }
        });

        // ⏱️ Fecha após 15 segundos
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
          if (!playerActivity.isFinishing()) {
            playerActivity.finish();
          }
        }, 15000L);
    }

  /**
   * The button arguments are the views captured by the constructor. Runs on the UI thread through
   * onPlaybackStateChanged.
   */
  private void handlePlaybackState(int state, ImageButton audioButton, ImageButton subtitleButton, Button customizeSubtitleButton) {
    if (state == Player.STATE_READY) {
      // Recuperação de reconexão live da TV
      if ("tv".equalsIgnoreCase(this.playerActivity.category)) {
        // In the TV category, reaching READY ends the reconnecting state that BUFFERING set.
        this.playerActivity.restoreExoTvControllerAfterListClosed();
        this.playerActivity.isReconnecting = false;
      }
      // Player está pronto para reprodução
      this.playerActivity.hideFreezeFrameAfterChannelChange();
      // Resetting the counter means the next error starts the backoff again at 2 s.
      this.playerActivity.reconnectAttempts = 0; // Reset reconexões ao iniciar play
      this.playerActivity.reconnectMessage.setVisibility(View.GONE);
      // isPlaying follows the play-when-ready request and not actual frame output.
      this.playerActivity.isPlaying = this.playerActivity.player.getPlayWhenReady();

      // 📱 Esconde progress bar ao conectar
      if ("tv".equals(this.playerActivity.category)) {
        android.util.DisplayMetrics metrics = new android.util.DisplayMetrics();
        this.playerActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int centerX = this.playerActivity.exoPlayerView.getWidth() / 2;
      }
      this.playerActivity.progressBar.setVisibility(View.GONE);

      // 🆕 Séries e filmes com duração conhecida: agenda o countdown
      if (this.playerActivity.player != null &&
          ("tvseries".equalsIgnoreCase(this.playerActivity.category) ||
           "movie".equalsIgnoreCase(this.playerActivity.category))) {
        long duration = this.playerActivity.player.getDuration();
        // The countdown needs a known, positive duration. Live or unknown durations are
        // C.TIME_UNSET and are skipped.
        if (duration > 0 && duration != C.TIME_UNSET) {
          if ("movie".equalsIgnoreCase(this.playerActivity.category)) {
            this.playerActivity.requestMovieRecommendationsIfNeeded();
          }
          // Every READY creates a new countdown, so all pending callbacks are cleared first;
          // otherwise several countdown runnables would run at once.
          this.playerActivity.countdownHandler.removeCallbacksAndMessages(null);
          this.playerActivity.countdownRunnable = new CountdownRunnable(this, duration, 250);
          this.playerActivity.countdownHandler.postDelayed(this.playerActivity.countdownRunnable, 250);
        }
      }

      // Atualiza botões de áudio e legenda com base nas faixas disponíveis
      MappingTrackSelector.MappedTrackInfo trackInfo = this.playerActivity.trackSelector.getCurrentMappedTrackInfo();
      // Counts tracks, not groups: an audio renderer with two groups of one track each gives
      // audioTracks = 2.
      int audioTracks = 0, subtitleTracks = 0;
      if (trackInfo != null) {
        int rendererCount = trackInfo.getRendererCount();
        for (int i = 0; i < rendererCount; i++) {
          if (trackInfo.getRendererType(i) == C.TRACK_TYPE_AUDIO) {
            for (int j = 0; j < trackInfo.getTrackGroups(i).length; j++) {
              audioTracks += trackInfo.getTrackGroups(i).get(j).length;
            }
          }
          if (trackInfo.getRendererType(i) == C.TRACK_TYPE_TEXT) {
            for (int j = 0; j < trackInfo.getTrackGroups(i).length; j++) {
              subtitleTracks += trackInfo.getTrackGroups(i).get(j).length;
            }
          }
        }
      }
      // The audio button appears only when there is more than one track to choose from. The
      // subtitle button appears when there is at least one text track. The customize button is
      // always hidden here.
      audioButton.setVisibility(audioTracks > 1 ? View.VISIBLE : View.GONE);
      subtitleButton.setVisibility(subtitleTracks > 0 ? View.VISIBLE : View.GONE);
      customizeSubtitleButton.setVisibility(View.GONE);

    } else if (state == Player.STATE_BUFFERING) {
      // 🔨 Carregando: na TV, esconde o layout e mantém só o loading
      if ("tv".equalsIgnoreCase(this.playerActivity.category)) {
        // In TV buffering, only the loading view is kept. isReconnecting stays true until the next
        // READY.
        this.playerActivity.isReconnecting = true;
        this.playerActivity.forceHideExoTvLayoutOnlyLoading(true);
      }

      this.playerActivity.isPlaying = false;
      // Asks for playback to start again as soon as buffering ends.
      this.playerActivity.player.setPlayWhenReady(true);

      if ("tv".equals(this.playerActivity.category)) {
        android.util.DisplayMetrics metrics = new android.util.DisplayMetrics();
        this.playerActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int centerX = this.playerActivity.exoPlayerView.getWidth() / 2;
      }

    } else if (state == Player.STATE_ENDED) {
      if (this.playerActivity.player != null) {
        long endPosition = this.playerActivity.player.getCurrentPosition();
        long endDuration = this.playerActivity.player.getDuration();
        // Counts as a real end when the position is within 3 s of a known duration. For example,
        // with a duration of 600,000 ms, any position of 597,000 or more qualifies.
        boolean isEndedNear = endDuration > 0 && endDuration != C.TIME_UNSET &&
                endPosition >= endDuration - 3000;

        // Stopping more than 10 s before the end, such as at 500,000 of 600,000 ms, is treated as
        // a dropped stream. It is retried with the current attempt count, which this path does not
        // raise.
        if (!isEndedNear && endDuration != C.TIME_UNSET && endDuration > 0 &&
                endPosition < endDuration - 10_000) {
          attemptReconnect(endPosition);
          return;
        }

        // The rest, such as stopping between 3 and 10 s before the end (592,000 of 600,000 ms) or
        // an unknown duration, rebuilds the player 2 s back, at 590,000 ms. When there is no
        // player, both retry branches are skipped and the normal end handling runs.
        if (!isEndedNear) {
          DebugLog.w("PlayerActivity", "STATE_ENDED antes do fim. pos=" + endPosition
                  + " dur=" + endDuration + " -> tentando retomar");
          this.playerActivity.isReconnecting = true;
          startVideoPlayer(Math.max(0, endPosition - 2000));
          return;
        }
      }

      // 🎬 Limpar posição salva quando vídeo terminar
      if ("movie".equalsIgnoreCase(this.playerActivity.model.getCategory()) ||
              "tvseries".equalsIgnoreCase(this.playerActivity.model.getCategory())) {

        // By default, the saved position is keyed by the model's URL and id.
        String videoUrl = this.playerActivity.model.getVideoUrl();
        String videoId = String.valueOf(this.playerActivity.model.getId());

        // For a series with a valid current episode index, that episode's file URL and id are used
        // instead.
        if ("tvseries".equalsIgnoreCase(this.playerActivity.model.getCategory()) &&
                this.playerActivity.episodes != null &&
                this.playerActivity.currentEpisodeIndex >= 0 &&
                this.playerActivity.currentEpisodeIndex < this.playerActivity.episodes.size()) {

          com.lorvevik.playoneplus.model.movieDetails.Episode currentEpisode =
                  this.playerActivity.episodes.get(this.playerActivity.currentEpisodeIndex);

          videoUrl = currentEpisode.getFileUrl();
          videoId = currentEpisode.getEpisodesId();
        }

        this.playerActivity.clearSavedPosition(videoUrl, videoId);
      }

      if ("tvseries".equalsIgnoreCase(this.playerActivity.model.getCategory())) {
        // The next episode starts before currentEpisodeIndex is moved forward. The index only
        // grows when a next episode exists.
        int nextIndex = this.playerActivity.currentEpisodeIndex + 1;
        if (this.playerActivity.episodes != null && nextIndex < this.playerActivity.episodes.size()) {
          com.lorvevik.playoneplus.model.movieDetails.Episode nextEpisode = this.playerActivity.episodes.get(nextIndex);
          String nextUrl = nextEpisode.getFileUrl();
          String nextType = nextEpisode.getFileType();
          this.playerActivity.initVideoPlayer(nextUrl, nextType);
          this.playerActivity.updateUIWithEpisodeDetails(nextEpisode);
          this.playerActivity.currentEpisodeIndex = nextIndex;
        } else {
          // 🎊 ÚLTIMO EPISÓDIO: mostra tela de fim de série
          this.playerActivity.runOnUiThread(this::showSeriesEndLayout);
        }
      } else if ("movie".equalsIgnoreCase(this.playerActivity.model.getCategory())) {
        // 🎬 FIM DO FILME → mostra recomendações ou a tela de fim de filme
        this.playerActivity.runOnUiThread(this::showMovieEndLayout);
      }
    }
  }

  /**
   * Does nothing while the inactivity dialog is up or the activity is closing; otherwise it shows
   * the dialog on the UI thread.
   */
  private void showReconnectDialog() {
        if (this.playerActivity.isInactivityDialogShowing) {
            return; // Não mostra reconexão se inatividade já está mostrando
        }
        // Verifica se a Activity ainda está ativa
        if (this.playerActivity.isFinishing() || this.playerActivity.isDestroyed()) {
            return;
        }
        this.playerActivity.runOnUiThread(this::showReconnectErrorDialog);
  }

  private void startVideoPlayer(long positionMs) {
  // Stops and releases the old player and clears the field, so the init call below builds a new
  // one.
  if (this.playerActivity.player != null) {
      this.playerActivity.player.stop();
      this.playerActivity.player.clearMediaItems();
      this.playerActivity.player.release();
      this.playerActivity.player = null;
  }

    // A TV channel restarts from its own stream. Protected channels go through
    // requestProtectedPlay with the static channel position.
    if ("tv".equals(this.playerActivity.category) && this.playerActivity.currentChannel != null) {
        if (this.playerActivity.isProtectedChannel(this.playerActivity.currentChannel)) {
            this.playerActivity.requestProtectedPlay(this.playerActivity.currentChannel, true, PlayerActivity.currentChannelPosition);
        } else {
            this.playerActivity.initVideoPlayer(this.playerActivity.currentChannel.getStreamUrl(), this.playerActivity.currentChannel.getStreamFrom());
        }
    } else {
        this.playerActivity.initVideoPlayer(this.url, this.type);
    }

// The seek and play happen only if the init call left a player in the field; otherwise positionMs
// is not applied.
if (this.playerActivity.player != null) {
    this.playerActivity.player.seekTo(positionMs);
    this.playerActivity.player.setPlayWhenReady(true);
}
  }

  /**
   * Listener for the dialog's positive button. It resets the backoff and rebuilds at the current
   * position, and does nothing when there is no player.
   */
  void onReconnectConfirmed(DialogInterface dialogInterface, int whichButton) {
            this.playerActivity.reconnectAttempts = 0;
            if (this.playerActivity.player != null) {
                startVideoPlayer(this.playerActivity.player.getCurrentPosition());
            }
    }

  // Mostra um AlertDialog para o usuário escolher se quer tentar reconectar
  private void showReconnectErrorDialog() {
        // Verifica se a Activity ainda está ativa
        if (this.playerActivity.isFinishing() || this.playerActivity.isDestroyed()) {
            return;
        }
        // Built only while the activity is still alive, since a dialog needs a live window.
        AlertDialog.Builder builder = new AlertDialog.Builder(this.playerActivity, R.style.AlertDialogCustom);
        builder.setTitle(R.string.reconnect_error_title);
        builder.setMessage(R.string.reconnect_error_message);
        builder.setPositiveButton(R.string.reconnect_button, this::onReconnectConfirmed);
        builder.setNegativeButton(R.string.cancel_button, (dialog, which) -> dialog.dismiss());
        // Not cancelable, so only the reconnect or cancel buttons can close it.
        builder.setCancelable(false);
        builder.show();
    }
}
