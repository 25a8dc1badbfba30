/*
 * Plays one offline video full screen with remote-friendly controls. onCreate checks the path,
 * builds every view in code (video surface, title strip, bottom control panel, exit hint and
 * end-of-playback overlay) and hands the file to an ExoPlayer whose data sources are
 * ProtectedMediaDataSource instances for that path. All timed behaviour runs as Runnables on one
 * main-thread Handler: a 500 ms progress ticker, a 6 s control auto-hide, a 2.2 s back-press
 * confirm window and a 1 s return countdown once playback ends. The playbackEnded flag moves key
 * handling, onResume and auto-hide from the playing mode to the finished mode. Audio and subtitle
 * choices are made in dialogs that write overrides into the shared DefaultTrackSelector.
 */
package com.lorvevik.playoneplus.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.lorvevik.playoneplus.R;
import com.lorvevik.playoneplus.offline.PortableUsbStore;
import com.lorvevik.playoneplus.offline.ProtectedMediaDataSource;
import com.lorvevik.playoneplus.utils.TvDisplayCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OfflinePlayerActivity extends androidx.fragment.app.FragmentActivity {

    /**
     * Set only in onCreate and cleared by releasePlayer, so every method that touches it checks
     * for null first.
     */
    private SimpleExoPlayer player;
    private PlayerView playerView;
    private FrameLayout rootView;
    private LinearLayout controlPanel;
    private View titleOverlay;
    private TextView exitHintView;
    private View playbackFinishedOverlay;
    private TextView playbackFinishedCountdown;
    private TextView playPauseButton;
    private TextView audioButton;
    private TextView subtitleButton;
    private TextView positionView;
    private TextView durationView;
    private SeekBar seekBar;
    /**
     * Kept in a field so refreshTrackButtons and showTrackDialog can read the mapped track info
     * and write selection overrides to the same selector the player uses.
     */
    private DefaultTrackSelector trackSelector;

    /**
     * Serves both as the longest gap between two BACK presses that still exits and as the delay
     * before the hint is hidden. Hiding the hint also zeroes lastBackPressedAt, so both end the
     * confirm window at the same moment.
     */
    private static final long EXIT_CONFIRM_WINDOW_MS = 2200L;

    /**
     * Starts true to match the panel's initial visibility; the delayed showControlsAndFocusPlay
     * call from onCreate arms the first auto-hide.
     */
    private boolean controlsVisible = true;
    /**
     * True while a finger drags the seek bar, so updateProgress stops overwriting the thumb and
     * the position label the user is moving.
     */
    private boolean userSeeking = false;
    /**
     * Set once by showPlaybackFinished and never cleared here; it gates dispatchKeyEvent,
     * onResume, armAutoHide and the countdown itself.
     */
    private boolean playbackEnded = false;
    private int returnSeconds = 5;
    /**
     * Zero means no BACK press is waiting for confirmation.
     */
    private long lastBackPressedAt = 0L;
    /**
     * Set by onStop only when the player was going to play, then read and cleared by onResume.
     */
    private boolean resumePlaybackOnReturn = false;

    /**
     * Every timer Runnable below is posted here, which lets onDestroy cancel them all with one
     * call.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    private final Runnable hideControls = () -> setControlsVisible(false, false);
    /**
     * Ticks once a second after playback ends. showPlaybackFinished sets returnSeconds to 5 and
     * posts it after 1 s; the runs show 4, 3, 2 and 1, and the run that reaches 0 finishes the
     * activity, about 5 s after the end. The guard stops the chain if the activity is already
     * going away.
     */
    private final Runnable returnToLibraryCountdown = new Runnable() {
        @Override
        public void run() {
            if (!playbackEnded || isFinishing() || isDestroyed()) return;
            returnSeconds--;
            if (returnSeconds <= 0) {
                finish();
                return;
            }
            if (playbackFinishedCountdown != null) {
                playbackFinishedCountdown.setText("Voltando aos seus downloads em " + returnSeconds + " segundos");
            }
            uiHandler.postDelayed(this, 1000L);
        }
    };
    /**
     * Reposts itself every 500 ms until onStop or showPlaybackFinished removes it; onResume
     * restarts it.
     */
    private final Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            uiHandler.postDelayed(this, 500L);
        }
    };
    private final Runnable hideExitHintRunnable = this::resetExitHint;

    @Override
    public void attachBaseContext(Context newBase) {
        // Every resource lookup in this activity, including the density used by dp(), goes through
        // the context returned by TvDisplayCompat.wrap.
        super.attachBaseContext(TvDisplayCompat.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // Black status and navigation bars match the black root so no coloured strip shows around
        // the video.
        window.setStatusBarColor(Color.BLACK);
        window.setNavigationBarColor(Color.BLACK);

        String filePath = getIntent().getStringExtra("file_path");
        String title = getIntent().getStringExtra("title");
        String subtitle = getIntent().getStringExtra("subtitle");

        // An empty path or one PortableUsbStore does not report as existing ends the activity
        // before any view or player is built. onDestroy still runs later, and releasePlayer copes
        // with the null player.
        if (TextUtils.isEmpty(filePath) || !PortableUsbStore.exists(this, filePath)) {
            Toast.makeText(this, "Conteúdo offline indisponível. Verifique o armazenamento.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        rootView = new FrameLayout(this);
        rootView.setBackgroundColor(Color.BLACK);
        // The root must be able to take focus, because setControlsVisible moves focus to it when
        // the panel is hidden.
        rootView.setFocusable(true);
        rootView.setFocusableInTouchMode(true);

        playerView = new PlayerView(this);
        // The built-in controller is off; the custom panel from buildControls drives playback
        // instead.
        playerView.setUseController(false);
        playerView.setFocusable(false);
        rootView.addView(playerView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        // Kept as a plain View field because setControlsVisible only toggles its visibility; the
        // local cast is used for building it.
        titleOverlay = new LinearLayout(this);
        LinearLayout titleBox = (LinearLayout) titleOverlay;
        titleBox.setOrientation(LinearLayout.VERTICAL);
        titleBox.setPadding(dp(18), dp(10), dp(18), dp(10));
        titleBox.setBackground(panelBackground(0xD9000000, false));

        TextView titleText = label(title == null ? "" : title, 17, true);
        titleBox.addView(titleText);
        if (!TextUtils.isEmpty(subtitle)) {
            // Line breaks in the subtitle become bullet separators so the text fits the single
            // line it is limited to.
            TextView sub = label(subtitle.replace("\n", " • "), 11, false);
            sub.setTextColor(0xCCFFFFFF);
            sub.setMaxLines(1);
            titleBox.addView(sub);
        }
        FrameLayout.LayoutParams titleLp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START);
        titleLp.setMargins(dp(22), dp(20), dp(22), 0);
        rootView.addView(titleBox, titleLp);

        // Children are added in z-order: video, title, controls, exit hint, and finally the end
        // overlay on top of all of them.
        controlPanel = buildControls();
        FrameLayout.LayoutParams controlsLp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        controlsLp.setMargins(dp(28), 0, dp(28), dp(24));
        rootView.addView(controlPanel, controlsLp);

        exitHintView = new TextView(this);
        exitHintView.setText(getString(R.string.java_pressione_voltar_novamente_para_sair));
        exitHintView.setTextColor(Color.WHITE);
        exitHintView.setTextSize(13f);
        exitHintView.setGravity(Gravity.CENTER);
        exitHintView.setPadding(dp(18), dp(8), dp(18), dp(8));
        exitHintView.setBackground(panelBackground(0xE6000000, true));
        exitHintView.setVisibility(View.GONE);
        FrameLayout.LayoutParams exitHintLp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        exitHintLp.bottomMargin = dp(26);
        rootView.addView(exitHintView, exitHintLp);

        buildPlaybackFinishedOverlay(rootView);

        setContentView(rootView);

        final String sourcePath = filePath;
        // Every DataSource the progressive source opens is a new ProtectedMediaDataSource for this
        // same path. The URI built on the next line only identifies the MediaItem.
        DataSource.Factory dataSourceFactory = () -> new ProtectedMediaDataSource(OfflinePlayerActivity.this, sourcePath);
        // Strings that PortableUsbStore recognises as URIs are parsed as they are; anything else
        // is treated as a file-system path.
        Uri source = PortableUsbStore.isUri(filePath) ? Uri.parse(filePath) : Uri.fromFile(new File(filePath));
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(MediaItem.fromUri(source));

        trackSelector = new DefaultTrackSelector(this);
        player = new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).build();
        playerView.setPlayer(player);
        player.setMediaSource(mediaSource);
        // A state change refreshes the play/pause glyph. READY re-checks which track buttons to
        // show, because mapped track info is known once the media is prepared. ENDED switches to
        // the finished overlay.
        player.addListener(new Player.Listener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                updatePlayPause();
                if (playbackState == Player.STATE_READY) refreshTrackButtons();
                if (playbackState == Player.STATE_ENDED) OfflinePlayerActivity.this.showPlaybackFinished();
            }

            @Override
            public void onTracksChanged(Tracks tracks) {
                refreshTrackButtons();
            }
        });
        // Playback starts as soon as the source is prepared, without waiting for user input.
        player.prepare();
        player.play();

        // Shows the controls and focuses play/pause 180 ms after creation; the callback skips this
        // if playback already ended or the activity is finishing.
        rootView.postDelayed(this::showControlsAndFocusPlay, 180L);
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        // Once playback has ended, a BACK press leaves at once. Other keys pass through so the
        // overlay's "Voltar agora" button can be focused and pressed.
        if (playbackEnded) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                finish();
                return true;
            }
            return super.dispatchKeyEvent(event);
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            final int keyCode = event.getKeyCode();
            // Every BACK down event is consumed, so the system back action never runs during
            // playback. Example: a press at t=1000 ms and another at t=2500 ms gives a gap of 1500
            // ≤ 2200, so the activity finishes. If the second press comes at t=3500 ms, the hint
            // timer has already zeroed the timestamp at t=3200 ms, and the press starts a new
            // window instead.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                long now = System.currentTimeMillis();
                if (lastBackPressedAt > 0 && now - lastBackPressedAt <= EXIT_CONFIRM_WINDOW_MS) {
                    finish();
                    return true;
                }
                lastBackPressedAt = now;
                // The panel is hidden first so the exit hint, which sits at the bottom, is not
                // covered by it.
                if (controlsVisible) setControlsVisible(false, false);
                showExitHint();
                return true;
            }
            // While the panel is hidden, the first OK or D-pad press only brings it back and is
            // consumed, so it does not also click or seek something unseen.
            if (!controlsVisible) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER
                        || keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                        || keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    setControlsVisible(true, true);
                    // Focus is requested in a later message so the panel's visibility change is
                    // applied first.
                    uiHandler.post(this::focusPlayPauseDelayed);
                    return true;
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER
                    || keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                    || keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                // With the panel showing, navigation keys restart the 6 s hide timer and then go
                // on to normal focus handling.
                armAutoHide();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // After the end, the countdown resumes from its current value, not from 5, so leaving and
        // returning does not extend the wait.
        if (playbackEnded) {
            uiHandler.removeCallbacks(returnToLibraryCountdown);
            uiHandler.postDelayed(returnToLibraryCountdown, 1000L);
        } else {
            if (resumePlaybackOnReturn && player != null) player.play();
            // Removing before posting keeps a single ticker chain even if onResume runs twice
            // without an onStop.
            uiHandler.removeCallbacks(progressTicker);
            uiHandler.post(progressTicker);
        }
        resumePlaybackOnReturn = false;
    }

    @Override
    public void onStop() {
        // Both timers stop while the activity is not visible; onResume restarts whichever one
        // applies.
        uiHandler.removeCallbacks(progressTicker);
        uiHandler.removeCallbacks(returnToLibraryCountdown);
        // Checking getPlayWhenReady means a video the user had paused stays paused after
        // returning.
        if (player != null && player.getPlayWhenReady()) {
            resumePlaybackOnReturn = true;
            player.pause();
        }
        super.onStop();
        // The player is released here only when the activity is finishing; otherwise it stays so
        // onResume can continue the same session.
        if (isFinishing()) {
            releasePlayer();
        }
    }

    @Override
    public void onDestroy() {
        // A null token removes every pending Runnable on uiHandler, including the hide, exit-hint
        // and countdown callbacks that onStop leaves alone.
        uiHandler.removeCallbacksAndMessages(null);
        // Safe to repeat after onStop's release because releasePlayer clears the field.
        releasePlayer();
        super.onDestroy();
    }

    /**
     * Also assigns positionView, durationView, seekBar, playPauseButton, audioButton and
     * subtitleButton, which the update and track methods use later.
     */
    private LinearLayout buildControls() {
        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setPadding(dp(22), dp(14), dp(22), dp(16));
        container.setBackground(panelBackground(0xE6000000, false));

        LinearLayout timeRow = new LinearLayout(this);
        timeRow.setGravity(Gravity.CENTER_VERTICAL);

        positionView = label("00:00", 11, true);
        durationView = label("00:00", 11, true);
        timeRow.addView(positionView, new LinearLayout.LayoutParams(dp(64), dp(38)));

        // Progress is expressed in thousandths of the media duration.
        seekBar = new SeekBar(this);
        seekBar.setMax(1000);
        seekBar.setFocusable(true);
        // Weight 1 with zero width makes the seek bar fill the space between the fixed 64 dp and
        // 70 dp time labels.
        LinearLayout.LayoutParams seekLp = new LinearLayout.LayoutParams(0, dp(44), 1f);
        timeRow.addView(seekBar, seekLp);
        timeRow.addView(durationView, new LinearLayout.LayoutParams(dp(70), dp(38)));
        container.addView(timeRow);

        LinearLayout buttonRow = new LinearLayout(this);
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        buttonRow.setGravity(Gravity.CENTER);

        TextView rewind = controlButton("−10s");
        playPauseButton = controlButton("❚❚");
        TextView forward = controlButton("+10s");
        audioButton = controlButton(getString(R.string.ui_audio));
        subtitleButton = controlButton(getString(R.string.ui_subtitles));
        // Both track buttons start hidden; refreshTrackButtons shows them once the media reports
        // enough tracks.
        audioButton.setVisibility(View.GONE);
        subtitleButton.setVisibility(View.GONE);

        rewind.setOnClickListener(this::onRewindClick);
        playPauseButton.setOnClickListener(this::onPlayPauseClick);
        forward.setOnClickListener(this::onForwardClick);
        audioButton.setOnClickListener(this::onAudioClick);
        subtitleButton.setOnClickListener(this::onSubtitleClick);

        buttonRow.addView(rewind, actionLp());
        buttonRow.addView(playPauseButton, actionLp());
        buttonRow.addView(forward, actionLp());
        buttonRow.addView(audioButton, actionLp());
        buttonRow.addView(subtitleButton, actionLp());
        container.addView(buttonRow);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // During a drag only the label follows the thumb; the actual seek waits for
                // release. Example: with a duration of 600000 ms and progress 250, the label shows
                // 150000 ms as "02:30".
                if (fromUser && player != null && player.getDuration() > 0) {
                    long pos = player.getDuration() * progress / 1000L;
                    positionView.setText(formatTime(pos));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                userSeeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                userSeeking = false;
                if (player != null && player.getDuration() > 0) {
                    // Seeks to the same thousandths-of-duration position the label previewed, then
                    // restarts the hide timer.
                    player.seekTo(player.getDuration() * seekBar.getProgress() / 1000L);
                }
                armAutoHide();
            }
        });
        // On the seek bar, D-pad left and right jump 10 s through seekBy, not by the bar's own
        // step.
        seekBar.setOnKeyListener(this::onSeekKey);
        return container;
    }

    /**
     * Every panel button swaps its background when focus changes and restarts auto-hide when it
     * gains focus, so moving between buttons keeps the panel open.
     */
    private TextView controlButton(String value) {
        TextView view = label(value, 13, true);
        view.setGravity(Gravity.CENTER);
        view.setPadding(dp(18), 0, dp(18), 0);
        view.setMinWidth(dp(92));
        view.setFocusable(true);
        // Not focusable in touch mode, so a touch clicks the button at once instead of only
        // focusing it.
        view.setFocusableInTouchMode(false);
        view.setClickable(true);
        view.setBackground(buttonBackground(false));
        view.setOnFocusChangeListener(this::onButtonFocusChanged);
        return view;
    }

    private LinearLayout.LayoutParams actionLp() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dp(48));
        lp.setMargins(dp(5), 0, dp(5), 0);
        return lp;
    }

    private TextView label(String value, int sp, boolean bold) {
        TextView view = new TextView(this);
        // A null value becomes an empty string so callers can pass intent extras directly.
        view.setText(value == null ? "" : value);
        view.setTextColor(Color.WHITE);
        view.setTextSize(sp);
        if (bold) view.setTypeface(view.getTypeface(), android.graphics.Typeface.BOLD);
        view.setGravity(Gravity.CENTER_VERTICAL);
        return view;
    }

    /**
     * Builds the overlay hidden; showPlaybackFinished makes it visible. It is clickable so touches
     * do not reach the controls under it, and not focusable so focus goes to its back button.
     */
    private void buildPlaybackFinishedOverlay(FrameLayout parent) {
        FrameLayout overlay = new FrameLayout(this);
        overlay.setBackgroundColor(0xE7000000);
        overlay.setVisibility(View.GONE);
        overlay.setClickable(true);
        overlay.setFocusable(false);
        playbackFinishedOverlay = overlay;
        parent.addView(overlay, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        LinearLayout panel = new LinearLayout(this);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER_HORIZONTAL);
        panel.setPadding(dp(28), dp(26), dp(28), dp(28));
        GradientDrawable panelBg = panelBackground(0xFF191919, false);
        panelBg.setStroke(dp(1), 0xFF484848);
        panel.setBackground(panelBg);
        // The panel width is the screen width minus 60 dp, capped at 490 dp and never below 250
        // dp. At density 1 on a 960 px screen, min(490, 900) gives 490; on a 280 px screen,
        // min(490, 220) gives 220, which is raised to 250.
        int max = Math.max(dp(250), Math.min(dp(490), getResources().getDisplayMetrics().widthPixels - dp(60)));
        FrameLayout.LayoutParams panelLp = new FrameLayout.LayoutParams(max, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        overlay.addView(panel, panelLp);

        TextView eyebrow = label("PLAYONE+  •  OFFLINE", 11, true);
        eyebrow.setTextColor(getResources().getColor(R.color.redplayone));
        eyebrow.setGravity(Gravity.CENTER);
        panel.addView(eyebrow);

        TextView title = label("Reprodução concluída", 23, true);
        title.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleLp.topMargin = dp(22);
        panel.addView(title, titleLp);

        // The starting text matches the value 5 that showPlaybackFinished puts in returnSeconds;
        // later text comes from the countdown Runnable.
        playbackFinishedCountdown = label("Voltando aos seus downloads em 5 segundos", 14, false);
        playbackFinishedCountdown.setTextColor(0xFFCACACA);
        playbackFinishedCountdown.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams countdownLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        countdownLp.topMargin = dp(12);
        panel.addView(playbackFinishedCountdown, countdownLp);

        TextView back = controlButton("Voltar agora");
        back.setGravity(Gravity.CENTER);
        back.setMinHeight(dp(52));
        back.setOnClickListener(this::onReturnClick);
        LinearLayout.LayoutParams backLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, dp(52));
        backLp.topMargin = dp(24);
        panel.addView(back, backLp);
        // showPlaybackFinished finds the button through this tag to give it focus.
        back.setTag("offline_end_back");
    }

    private GradientDrawable panelBackground(int color, boolean border) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        d.setCornerRadius(dp(12));
        // Only the exit hint asks for the red border; the panels pass false.
        if (border) d.setStroke(dp(2), getResources().getColor(R.color.redplayone));
        return d;
    }

    private GradientDrawable buttonBackground(boolean focused) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(Color.parseColor(focused ? "#292929" : "#161616"));
        d.setCornerRadius(dp(8));
        // Focus is shown by a lighter fill and a 3 dp red stroke, in place of a 1 dp grey one.
        d.setStroke(dp(focused ? 3 : 1), focused ? getResources().getColor(R.color.redplayone) : Color.parseColor("#444444"));
        return d;
    }

    /**
     * Walks up the parent chain from the view, stopping when the parent is not a View, such as the
     * root's view parent. Returns true as soon as the ancestor is met, including when both
     * arguments are the same view.
     */
    private boolean isDescendantOf(View view, View ancestor) {
        if (view == null || ancestor == null) return false;
        while (view != null) {
            if (view == ancestor) return true;
            ViewParent parent = view.getParent();
            view = parent instanceof View ? (View) parent : null;
        }
        return false;
    }

    /**
     * Deltas are in milliseconds, so the rewind and forward buttons move 10 s each way.
     */
    private void onRewindClick(View v) { seekBy(-10000); }

    private void onPlayPauseClick(View v) { togglePlayPause(); }

    private void onForwardClick(View v) { seekBy(10000); }

    private void onAudioClick(View v) { showTrackDialog(C.TRACK_TYPE_AUDIO); }

    private void onSubtitleClick(View v) { showTrackDialog(C.TRACK_TYPE_TEXT); }

    boolean onSeekKey(View v, int keyCode, KeyEvent event) {
        // Only key-down events act, so one press seeks once. Other keys return false and keep
        // their normal handling, including focus moves up and down out of the bar.
        if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            seekBy(-10000);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            seekBy(10000);
            return true;
        }
        return false;
    }

    private void onButtonFocusChanged(View v, boolean hasFocus) {
        v.setBackground(buttonBackground(hasFocus));
        if (hasFocus) armAutoHide();
    }

    private void onReturnClick(View v) { finish(); }

    private void onTrackChoiceFocusChanged(View view, boolean hasFocus) {
        // The selected flag is read from the view itself, as buildOfflineTrackChoice set it, so
        // the selected look survives focus changes.
        view.setBackground(trackChoiceBackground(hasFocus, view.isSelected()));
    }

    /**
     * Runs the row's action; each action also dismisses the dialog.
     */
    private void onTrackChoiceClick(View view, Runnable action) {
        action.run();
    }

    /**
     * Posted from dispatchKeyEvent after the panel is revealed, and requests focus only if the
     * button can take it.
     */
    private void focusPlayPauseDelayed() {
        if (playPauseButton != null && playPauseButton.getVisibility() == View.VISIBLE && playPauseButton.isFocusable()) {
            playPauseButton.requestFocus();
        }
    }

    private void resetExitHint() {
        // Zeroing the timestamp closes the double-press window along with hiding the hint.
        lastBackPressedAt = 0L;
        if (exitHintView != null) exitHintView.setVisibility(View.GONE);
    }

    private void showControlsAndFocusPlay() {
        // The guard keeps the delayed call from onCreate from bringing the controls back over the
        // finished overlay.
        if (playbackEnded || isFinishing()) return;
        setControlsVisible(true, true);
        if (playPauseButton != null) playPauseButton.requestFocus();
    }

    private void focusPlayPauseIfVisible() {
        // Run through post from setControlsVisible, so it checks controlsVisible again in case the
        // panel was hidden in between.
        if (controlsVisible && playPauseButton.getVisibility() == View.VISIBLE && playPauseButton.isFocusable()) {
            playPauseButton.requestFocus();
        }
    }

    private void togglePlayPause() {
        if (player == null) return;
        // isPlaying is false while buffering, so a press during buffering calls play() instead of
        // pause().
        if (player.isPlaying()) player.pause();
        else player.play();
        updatePlayPause();
        armAutoHide();
    }

    private void updatePlayPause() {
        if (playPauseButton != null && player != null) {
            // The glyph shows the current state: bars while playing, a triangle when not.
            playPauseButton.setText(player.isPlaying() ? "❚❚" : "▶");
        }
    }

    /**
     * Refreshes both time labels and the thumb from the player. Example: position 90500 ms and
     * duration 3600000 ms give progress 90500·1000/3600000 = 25 and labels "01:30" and "1:00:00".
     * An unknown duration shows "00:00" and leaves the thumb where it is.
     */
    private void updateProgress() {
        if (player == null || userSeeking) return;
        long position = Math.max(0L, player.getCurrentPosition());
        long duration = player.getDuration();
        if (duration == C.TIME_UNSET || duration < 0L) duration = 0L;
        if (positionView != null) positionView.setText(formatTime(position));
        if (durationView != null) durationView.setText(formatTime(duration));
        // The cap at 1000 keeps a position reported past the duration from overrunning the bar's
        // range.
        if (seekBar != null && duration > 0L) seekBar.setProgress((int) Math.min(1000L, position * 1000L / duration));
    }

    /**
     * The target never goes below 0, and is capped at the duration only when the duration is
     * known. Example: at 5000 ms a -10000 ms step gives max(0, -5000) = 0. The panel is shown
     * without moving focus, so the focused control keeps focus.
     */
    private void seekBy(long deltaMs) {
        if (player == null) return;
        long duration = player.getDuration();
        long target = Math.max(0L, player.getCurrentPosition() + deltaMs);
        if (duration > 0 && duration != C.TIME_UNSET) target = Math.min(duration, target);
        player.seekTo(target);
        setControlsVisible(true, false);
        updateProgress();
        armAutoHide();
    }

    /**
     * Shows or hides the panel and the title strip together.
     */
    private void setControlsVisible(boolean visible, boolean focusPlay) {
        controlsVisible = visible;
        if (controlPanel != null) controlPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (titleOverlay != null) titleOverlay.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            armAutoHide();
            // Posting lets the visibility change be applied before focus is requested.
            if (focusPlay && playPauseButton != null) playPauseButton.post(this::focusPlayPauseIfVisible);
        } else {
            // When hiding, the pending hide is dropped and focus goes to the root view, so it does
            // not stay on a button inside the hidden panel.
            uiHandler.removeCallbacks(hideControls);
            if (rootView != null) {
                rootView.setFocusable(true);
                rootView.setFocusableInTouchMode(true);
                rootView.requestFocus();
            }
        }
    }

    private void armAutoHide() {
        uiHandler.removeCallbacks(hideControls);
        // After playback ends nothing is re-armed, so a stray call cannot hide anything over the
        // finished overlay.
        if (!playbackEnded) uiHandler.postDelayed(hideControls, 6000L);
    }

    private void showExitHint() {
        if (exitHintView == null) return;
        exitHintView.setVisibility(View.VISIBLE);
        // bringToFront puts the hint above the control panel and title, which were added to the
        // root later.
        exitHintView.bringToFront();
        uiHandler.removeCallbacks(hideExitHintRunnable);
        // Removing first restarts the 2.2 s window on every new first press.
        uiHandler.postDelayed(hideExitHintRunnable, EXIT_CONFIRM_WINDOW_MS);
    }

    /**
     * The guard makes this run at most once. It stops the hide and progress timers, hides the
     * controls and the exit hint, shows the overlay with its back button focused, and starts the 5
     * s countdown.
     */
    private void showPlaybackFinished() {
        if (playbackEnded || isFinishing() || isDestroyed()) return;
        playbackEnded = true;
        returnSeconds = 5;
        uiHandler.removeCallbacks(hideControls);
        uiHandler.removeCallbacks(progressTicker);
        setControlsVisible(false, false);
        if (exitHintView != null) exitHintView.setVisibility(View.GONE);
        if (playbackFinishedOverlay != null) {
            playbackFinishedOverlay.setVisibility(View.VISIBLE);
            playbackFinishedOverlay.bringToFront();
            View backButton = playbackFinishedOverlay.findViewWithTag("offline_end_back");
            if (backButton != null) backButton.requestFocus();
        }
        uiHandler.removeCallbacks(returnToLibraryCountdown);
        uiHandler.postDelayed(returnToLibraryCountdown, 1000L);
    }

    /**
     * The audio button appears only when there is more than one audio track to choose between; the
     * subtitle button appears when there is at least one text track. Example: one audio track and
     * no text track hides both.
     */
    private void refreshTrackButtons() {
        if (trackSelector == null) return;
        MappingTrackSelector.MappedTrackInfo mapped = trackSelector.getCurrentMappedTrackInfo();
        if (mapped == null) return;
        int audio = countTracks(mapped, C.TRACK_TYPE_AUDIO);
        int text = countTracks(mapped, C.TRACK_TYPE_TEXT);
        if (audioButton != null) audioButton.setVisibility(audio > 1 ? View.VISIBLE : View.GONE);
        if (subtitleButton != null) subtitleButton.setVisibility(text > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Adds up the tracks of every group of every renderer of the given type. Example: one audio
     * renderer with groups of 1 and 2 tracks gives 3.
     */
    private int countTracks(MappingTrackSelector.MappedTrackInfo mapped, int type) {
        int count = 0;
        for (int r = 0; r < mapped.getRendererCount(); r++) {
            if (mapped.getRendererType(r) != type) continue;
            TrackGroupArray groups = mapped.getTrackGroups(r);
            for (int g = 0; g < groups.length; g++) count += groups.get(g).length;
        }
        return count;
    }

    /**
     * Uses the first renderer of the requested type that has track groups. The current selection
     * for that renderer index is read from the player to mark the active row.
     */
    private void showTrackDialog(int trackType) {
        if (trackSelector == null || player == null) return;
        MappingTrackSelector.MappedTrackInfo mapped = trackSelector.getCurrentMappedTrackInfo();
        if (mapped == null) return;

        int renderer = -1;
        for (int r = 0; r < mapped.getRendererCount(); r++) {
            if (mapped.getRendererType(r) == trackType && mapped.getTrackGroups(r).length > 0) {
                renderer = r;
                break;
            }
        }
        if (renderer < 0) return;

        final int rendererIndex = renderer;
        final TrackGroupArray groups = mapped.getTrackGroups(renderer);
        TrackSelectionArray selected = player.getCurrentTrackSelections();
        // The bounds check gives a null selection when the player reports fewer selections than
        // renderers; that marks no track row and, for subtitles, marks "Desativadas".
        TrackSelection selection = renderer < selected.length ? selected.get(renderer) : null;

        // The list gets a fixed 330 dp height, and longer track lists scroll inside it.
        int listHeight = dp(330);

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(dp(26), dp(20), dp(26), dp(22));
        content.setBackground(panelBackground(0xFF111111, false));

        TextView title = label(getString(trackType == C.TRACK_TYPE_AUDIO ? R.string.ui_audio : R.string.ui_subtitles), 22, true);
        title.setPadding(0, 0, 0, dp(10));
        content.addView(title);

        TextView hint = label("Use ↑ ↓ e OK para selecionar", 12, false);
        hint.setTextColor(0xBFFFFFFF);
        hint.setPadding(0, 0, 0, dp(10));
        content.addView(hint);

        ScrollView scrollView = new ScrollView(this);
        scrollView.setFillViewport(false);
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(list, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        content.addView(scrollView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, listHeight));

        // The dialog is created before the rows so their actions can dismiss it.
        final AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.PlayerTheme))
                .setView(content)
                .create();

        final List<TextView> choiceViews = new ArrayList<>();
        if (trackType == C.TRACK_TYPE_TEXT) {
            // For subtitles an off row comes first. It is marked when the renderer is disabled in
            // the selector or nothing is selected.
            boolean subtitlesDisabled = trackSelector.getParameters().getRendererDisabled(rendererIndex);
            TextView off = buildOfflineTrackChoice("Desativadas", subtitlesDisabled || selection == null,
                    () -> onDisableTrackSelected(rendererIndex, dialog));
            choiceViews.add(off);
            list.addView(off);
        }

        for (int group = 0; group < groups.length; group++) {
            TrackGroup trackGroup = groups.get(group);
            for (int track = 0; track < trackGroup.length; track++) {
                final Format format = trackGroup.getFormat(track);
                final int finalGroup = group;
                final int finalTrack = track;
                final TrackGroupArray finalGroups = groups;
                // A row is marked when the active selection uses this exact TrackGroup object and
                // contains this format.
                final boolean isSelected = selection != null && selection.getTrackGroup() == trackGroup && selection.indexOf(format) >= 0;
                TextView item = buildOfflineTrackChoice(friendlyTrackName(format, trackType), isSelected, () -> {
                    // Re-enables the renderer, in case "Desativadas" was picked before, and
                    // replaces any earlier override with this single group and track before
                    // applying the parameters.
                    DefaultTrackSelector.Parameters.Builder builder = trackSelector.buildUponParameters();
                    builder.setRendererDisabled(rendererIndex, false);
                    builder.clearSelectionOverrides(rendererIndex);
                    builder.setSelectionOverride(rendererIndex, finalGroups, new DefaultTrackSelector.SelectionOverride(finalGroup, finalTrack));
                    trackSelector.setParameters(builder);
                    dialog.dismiss();
                    if (trackType == C.TRACK_TYPE_AUDIO && audioButton != null) audioButton.requestFocus();
                    else if (subtitleButton != null) subtitleButton.requestFocus();
                });
                choiceViews.add(item);
                list.addView(item);
            }
        }

        // The dismiss listener runs after every dismissal, including the row actions, so it shows
        // the controls again, puts focus on the button that opened the dialog, and restarts
        // auto-hide.
        dialog.setOnShowListener(di -> onTrackDialogShown(dialog, choiceViews, di));
        dialog.setOnDismissListener(di -> {
            setControlsVisible(true, false);
            if (trackType == C.TRACK_TYPE_AUDIO && audioButton != null) audioButton.requestFocus();
            else if (subtitleButton != null) subtitleButton.requestFocus();
            armAutoHide();
        });
        dialog.show();
    }

    /**
     * Disables the whole text renderer without clearing its override; choosing a track later
     * clears overrides and re-enables the renderer.
     */
    private void onDisableTrackSelected(int renderer, AlertDialog dialog) {
        DefaultTrackSelector.Parameters.Builder builder = trackSelector.buildUponParameters();
        builder.setRendererDisabled(renderer, true);
        trackSelector.setParameters(builder);
        dialog.dismiss();
        subtitleButton.requestFocus();
    }

    private void onTrackDialogShown(AlertDialog dialog, List<TextView> views, DialogInterface di) {
        if (dialog.getWindow() != null) {
            // A transparent window background lets the rounded panel from showTrackDialog be the
            // only visible frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The width is the screen width minus 70 dp, capped at 600 dp.
            int width = Math.min(dp(600), getResources().getDisplayMetrics().widthPixels - dp(70));
            dialog.getWindow().setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.CENTER);
        }
        TextView selectedView = null;
        for (TextView view : views) {
            if (view.isSelected()) {
                selectedView = view;
                break;
            }
        }
        // Focus starts on the marked row, or on the first row when none is marked.
        if (selectedView != null) selectedView.requestFocus();
        else if (!views.isEmpty()) views.get(0).requestFocus();
    }

    private TextView buildOfflineTrackChoice(String text, boolean selected, Runnable action) {
        // Unmarked rows get spaces in place of the check mark so all labels line up.
        TextView view = label((selected ? "✓  " : "     ") + text, 17, true);
        view.setFocusable(true);
        view.setFocusableInTouchMode(false);
        view.setClickable(true);
        view.setSelected(selected);
        view.setSingleLine(true);
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setPadding(dp(18), 0, dp(18), 0);
        view.setBackground(trackChoiceBackground(false, selected));
        view.setOnFocusChangeListener(this::onTrackChoiceFocusChanged);
        view.setOnClickListener(v -> onTrackChoiceClick(v, action));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(54));
        lp.setMargins(0, dp(4), 0, dp(4));
        view.setLayoutParams(lp);
        return view;
    }

    private GradientDrawable trackChoiceBackground(boolean focused, boolean selected) {
        GradientDrawable d = new GradientDrawable();
        // The selected fill wins over the focused fill, while the focused white 3 dp stroke wins
        // over the selected red 2 dp one.
        d.setColor(Color.parseColor(selected ? "#2A171A" : focused ? "#292929" : "#181818"));
        d.setCornerRadius(dp(8));
        int stroke = focused ? 0xFFFFFFFF : selected ? getResources().getColor(R.color.redplayone) : Color.parseColor("#3A3A3A");
        d.setStroke(dp(focused ? 3 : selected ? 2 : 1), stroke);
        return d;
    }

    /**
     * Names a track from its label first, then from its language shown in Brazilian Portuguese,
     * for example "en" becomes "inglês". A null format, an empty language or "und" falls back to
     * the generic audio or subtitle string.
     */
    private String friendlyTrackName(Format format, int trackType) {
        if (format == null) return trackType == C.TRACK_TYPE_AUDIO ? getString(R.string.ui_audio) : getString(R.string.ui_subtitle);
        if (!TextUtils.isEmpty(format.label)) return format.label;
        String language = format.language;
        if (TextUtils.isEmpty(language) || "und".equalsIgnoreCase(language)) {
            return trackType == C.TRACK_TYPE_AUDIO ? getString(R.string.ui_audio) : getString(R.string.ui_subtitle);
        }
        try {
            java.util.Locale loc = new java.util.Locale(language);
            String display = loc.getDisplayLanguage(new java.util.Locale("pt", "BR"));
            if (!TextUtils.isEmpty(display)) return display;
        } catch (Throwable ignored) {}
        // Reached when the display name comes back empty or building it throws; the raw code is
        // shown in capitals.
        return language.toUpperCase(java.util.Locale.ROOT);
    }

    /**
     * Clears the field after release, so repeated calls from onStop and onDestroy do nothing.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private int dp(int value) {
        // Converts dp to pixels with rounding; at density 2.0, dp(18) gives 36.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /**
     * Negative input counts as zero, and hours appear only when non-zero. Example: 3725000 ms is
     * 3725 s, shown as "1:02:05"; 65000 ms is shown as "01:05".
     */
    private String formatTime(long millis) {
        long totalSeconds = Math.max(0L, millis) / 1000L;
        long h = totalSeconds / 3600L;
        long m = (totalSeconds % 3600L) / 60L;
        long s = totalSeconds % 60L;
        if (h > 0L) return String.format(java.util.Locale.getDefault(), "%d:%02d:%02d", h, m, s);
        return String.format(java.util.Locale.getDefault(), "%02d:%02d", m, s);
    }
}
