/*
 * Shows a splash screen that plays a video streamed through a LocalProxyServer on the loopback
 * address, with a label for the version and a device number. onCreateView starts the proxy, binds
 * the views, fills the label, fades in the loading bar and then builds the ExoPlayer. The player
 * listener switches the bar from indeterminate to real playback progress once the stream is ready.
 * If the player fails, or is not ready within ten seconds, the video view is swapped for a still
 * image. Separately, after five seconds the host activity is notified, and onDestroyView tears
 * down callbacks, animator, player and proxy in that order.
 */
package com.lorvevik.playoneplus.view.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.lorvevik.playoneplus.R;
import com.lorvevik.playoneplus.utils.DebugLog;
import com.lorvevik.playoneplus.utils.LocalProxyServer;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class SplashFragment extends Fragment {

    private static final String TAG = "SplashFragment";
    /**
     * Fixed delay before the host is notified, counted from view creation; it is not extended
     * while the video is still loading.
     */
    private static final long SPLASH_MIN_DURATION_MS = 5000L;

    /**
     * The host activity must implement this; otherwise the delayed notification in onCreateView is
     * skipped without any error.
     */
    public interface SplashFinishedListener {
        void onSplashFinished();
    }

    /**
     * The player reads from the in-process proxy, so the proxy has to exist before initPlayer
     * prepares this item.
     */
    private static final String LOCAL_PROXY_URL =
            "http://127.0.0.1:2082/video";

    private LocalProxyServer proxyServer;
    /**
     * Set true on the first STATE_READY; the timeout checks and progress callbacks read it to
     * decide whether the fallback image is still needed.
     */
    private boolean hasStartedVideo = false;

    private PlayerView playerView;
    private ImageView fallbackImageView;
    private ProgressBar loadingBar;
    private ValueAnimator progressAnimator;
    private ExoPlayer player;

    /**
     * All delayed work shares this main-thread handler, so onDestroyView can drop every pending
     * callback with one call.
     */
    private final Handler mainHandler = new android.os.Handler(Looper.getMainLooper());

    /**
     * Reposts itself every 150 ms until the video starts or the player or bar is gone; each tick
     * does nothing but reschedule.
     */
    private final Runnable realProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (hasStartedVideo || player == null || loadingBar == null) {
                return;
            }

            mainHandler.postDelayed(this, 150L);
        }
    };

    /**
     * Kept in a field so the same instance can be passed to removeCallbacks in showFallback.
     */
    private final Runnable timeoutRunnable = this::checkStartTimeout;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_splash, container, false);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        Configuration configuration = getResources().getConfiguration();

        DebugLog.d(TAG, "densityDpi = " + metrics.densityDpi);
        DebugLog.d(TAG, "smallestScreenWidthDp = " + configuration.smallestScreenWidthDp);
        DebugLog.d(TAG, "screenWidthDp = " + configuration.screenWidthDp);
        DebugLog.d(TAG, "screenHeightDp = " + configuration.screenHeightDp);

        // A failed proxy start is only logged; the player is still built, and the error and
        // timeout paths handle a stream that never becomes ready.
        try {
            proxyServer = new LocalProxyServer();
        } catch (IOException exception) {
            DebugLog.e(TAG, "Erro ao iniciar proxy", exception);
        }

        playerView = view.findViewById(R.id.splash_player);
        fallbackImageView = view.findViewById(R.id.fallback_image);
        loadingBar = view.findViewById(R.id.loadingIcon);

        // Order matters: the views must be bound first, and the bar is made visible and
        // indeterminate before initPlayer can switch it to determinate progress.
        setupAppInfo(view);
        setupLoadingBarVisual();
        initPlayer(view);

        // isAdded guards against the fragment having been removed while the callback waited;
        // onDestroyView also removes it from the handler.
        mainHandler.postDelayed(() -> {
            if (isAdded() && getActivity() instanceof SplashFinishedListener) {
                ((SplashFinishedListener) getActivity()).onSplashFinished();
            }
        }, SPLASH_MIN_DURATION_MS);

        return view;
    }

    /**
     * Builds the label from the package version and a decimal device number; any exception, such
     * as a missing view or a failed package lookup, is swallowed and leaves the layout's own text.
     */
    private void setupAppInfo(View view) {
        try {
            String versionName = requireActivity()
                    .getPackageManager()
                    .getPackageInfo(requireActivity().getPackageName(), 0)
                    .versionName;

            TextView versionView = view.findViewById(R.id.app_version);

            String macAddress;

            // API 30 and above read eth0 from sysfs; older releases enumerate the network
            // interfaces instead.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                macAddress = getEthMacAddress();
            } else {
                macAddress = getMacAddress();
            }

            // Both readers return null on any failure, and getMacAddress gives an empty string for
            // a zero-length hardware address, so both cases fall back to the stored value.
            if (macAddress == null || macAddress.isEmpty()) {
                macAddress = getGeneratedMacAddress();
            }

            // The hex string is shown as a decimal number, so 00000000000A appears as 10.
            String decimalMac = convertMacToDecimal(macAddress);

            versionView.setText(
                    getString(
                            R.string.splash_version_uuid,
                            versionName,
                            decimalMac
                    )
            );

        } catch (Exception ignored) {
        }
    }

    /**
     * Fades the bar in from transparent and 85% horizontal scale to full size over 450 ms, as an
     * indeterminate spinner until playback begins.
     */
    private void setupLoadingBarVisual() {
        if (loadingBar == null) {
            return;
        }

        loadingBar.setIndeterminate(true);
        loadingBar.setVisibility(View.VISIBLE);
        loadingBar.setAlpha(0f);
        loadingBar.setScaleX(0.85f);

        loadingBar.animate()
                .alpha(1f)
                .scaleX(1f)
                .setDuration(450L)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .start();
    }

    /**
     * Without a context nothing is built and player stays null, which the other player accesses
     * check for.
     */
    private void initPlayer(View view) {
        if (getContext() == null) {
            return;
        }

        // This is the same view as loadingBar, looked up again for use inside the local runnable
        // and the listener.
        ProgressBar progressBar = view.findViewById(R.id.loadingIcon);

        player = new ExoPlayer.Builder(getContext()).build();

        playerView.setPlayer(player);

        MediaItem mediaItem = MediaItem.fromUri(LOCAL_PROXY_URL);

        player.setMediaItem(mediaItem);
        player.prepare();

        Handler handler = mainHandler;

        // Polls every 200 ms while playing and stops rescheduling once isPlaying is false, so
        // pausing or ending halts the loop.
        Runnable updateProgress = new Runnable() {
            @Override
            public void run() {
                if (player == null) {
                    return;
                }

                long duration = player.getDuration();
                long position = player.getCurrentPosition();

                // Duration is not positive until the media is ready, so no percentage is written
                // before then. For example, 3000 ms into 12000 ms gives 25; multiplying before
                // dividing keeps integer precision.
                if (duration > 0) {
                    int progress = (int) ((position * 100) / duration);
                    progressBar.setProgress(progress);
                }

                if (player.isPlaying()) {
                    handler.postDelayed(this, 200);
                }
            }
        };

        player.addListener(new Player.Listener() {

            @Override
            public void onPlaybackStateChanged(int state) {

                // Marking the video as started turns the pending ten-second check into a no-op and
                // reveals the player over the still image.
                if (state == Player.STATE_READY) {
                    hasStartedVideo = true;

                    playerView.setVisibility(View.VISIBLE);
                    fallbackImageView.setVisibility(View.GONE);

                    player.play();
                    // Leaving indeterminate mode lets the setProgress values from updateProgress
                    // show.
                    progressBar.setIndeterminate(false);
                    handler.post(updateProgress);
                }

                // The last 200 ms tick may land below 100, so the bar is filled explicitly at the
                // end.
                if (state == Player.STATE_ENDED) {
                    progressBar.setProgress(100);
                }
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                showFallback();
            }
        });

        // Fallback deadline counted from player creation; it acts only if STATE_READY never
        // arrived.
        handler.postDelayed(this::checkPlaybackTimeout, 10000L);
    }

    /**
     * Maps the buffered percentage into the 5 to 95 range before playback starts, e.g. 2 becomes 5
     * and 99 becomes 95; with nothing buffered it keeps at least 5.
     */
    private void updateRealLoadingProgress() {
        if (player == null || loadingBar == null || hasStartedVideo) {
            return;
        }

        int bufferedPercentage = player.getBufferedPercentage();
        int currentProgress = loadingBar.getProgress();

        // The computed target is not applied to the bar.
        if (bufferedPercentage > 0) {
            int targetProgress = Math.min(95, Math.max(5, bufferedPercentage));

            return;
        }

        int targetProgress = Math.max(currentProgress, 5);
    }

    /**
     * Animates the bar from its current value to the target clamped to 0..100, so 130 becomes 100.
     * A running animation is cancelled first so two animators never drive the bar; a started
     * animator also reports onAnimationEnd when cancelled, so the replaced call's endAction still
     * runs.
     */
    private void animateProgressTo(int targetProgress, long durationMs, @Nullable Runnable endAction) {
        if (loadingBar == null) {
            return;
        }

        int clampedProgress = Math.max(0, Math.min(100, targetProgress));

        if (progressAnimator != null) {
            progressAnimator.cancel();
        }

        progressAnimator = ValueAnimator.ofInt(loadingBar.getProgress(), clampedProgress);
        progressAnimator.setDuration(durationMs);
        progressAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        progressAnimator.addUpdateListener(animation ->
                loadingBar.setProgress((int) animation.getAnimatedValue())
        );

        progressAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (endAction != null) {
                    endAction.run();
                }
            }
        });

        progressAnimator.start();
    }

    /**
     * Immediate counterpart of animateProgressTo, with the same 0..100 clamp.
     */
    private void setProgressDirect(int progress) {
        if (loadingBar == null) {
            return;
        }

        loadingBar.setProgress(Math.max(0, Math.min(100, progress)));
    }

    /**
     * Both timeout checks act only while the video has not started, so a late callback after
     * STATE_READY leaves the player visible.
     */
    private void checkStartTimeout() {
        if (!hasStartedVideo) {
            showFallback();
        }
    }

    private void checkPlaybackTimeout() {
        if (!hasStartedVideo) {
            showFallback();
        }
    }

    /**
     * Stops the player rather than releasing it, so onDestroyView still releases it later. The two
     * progress runnables are removed so nothing reschedules once the still image shows, and errors
     * from stop are ignored so the view swap still happens.
     */
    private void showFallback() {
        try {
            if (player != null) {
                player.stop();
            }
        } catch (Exception ignored) {
        }

        mainHandler.removeCallbacks(realProgressRunnable);
        mainHandler.removeCallbacks(timeoutRunnable);

        playerView.setVisibility(View.GONE);
        fallbackImageView.setVisibility(View.VISIBLE);
    }

    /**
     * Parses the string as base 16; null or non-hex input gives "0", so the label still gets a
     * number for a malformed address.
     */
    private String convertMacToDecimal(String macAddress) {
        try {
            return new java.math.BigInteger(macAddress, 16)
                    .toString();
        } catch (Exception e) {
            return "0";
        }
    }

    /**
     * Reads the first line of the sysfs address file, strips the colons and uppercases it, so
     * aa:bb:cc:dd:ee:ff becomes AABBCCDDEEFF.
     */
    private String getEthMacAddress() {

        try (java.io.BufferedReader br =
                    new java.io.BufferedReader(
                            new java.io.FileReader(
                                    "/sys/class/net/eth0/address"
                            )
                    )) {

            // A missing file or empty read throws, which is caught and gives null below, so the
            // stored generated address is used.
            String macAddress =
                    br.readLine()
                            .replace(":", "")
                            .toUpperCase();

            br.close();

            return macAddress;

        } catch (Exception ignored) {
        }

        return null;
    }

    /**
     * Returns the first interface, in enumeration order, that reports a hardware address, and
     * writes each byte as two uppercase hex digits, so a byte of -1 becomes FF.
     */
    private String getMacAddress() {

        try {

            List<java.net.NetworkInterface> interfaces =
                    Collections.list(
                            java.net.NetworkInterface.getNetworkInterfaces()
                    );

            for (java.net.NetworkInterface nif : interfaces) {

                byte[] mac = nif.getHardwareAddress();

                if (mac == null) {
                    continue;
                }

                StringBuilder builder = new StringBuilder();

                for (byte b : mac) {
                    builder.append(
                            String.format("%02X", b)
                    );
                }

                return builder.toString();
            }

        } catch (Exception ignored) {
        }

        return null;
    }

    /**
     * Reads the value stored in the device_info preferences; if none has been stored, the constant
     * default is returned.
     */
    private String getGeneratedMacAddress() {
        android.content.SharedPreferences prefs =
                requireContext().getSharedPreferences(
                        "device_info",
                        android.content.Context.MODE_PRIVATE
                );

        return prefs.getString("fake_mac_address", "C0DAABBCCD11");
    }

    /**
     * Picks the bucket label in priority order: a smallest width of 720 dp wins regardless of
     * density, then 320 dpi and up, then 240 dpi and up. For example, swDp 540 at 320 dpi gives
     * values-xhdpi, while 213 dpi falls through to the last label.
     */
    private String getScreenDebugInfo() {

        DisplayMetrics metrics =
                getResources().getDisplayMetrics();

        Configuration configuration =
                getResources().getConfiguration();

        int densityDpi =
                metrics.densityDpi;

        int swDp =
                configuration.smallestScreenWidthDp;

        int width =
                configuration.screenWidthDp;

        int height =
                configuration.screenHeightDp;

        String bucket;

        if (swDp >= 720) {
            bucket = "values-sw720dp";

        } else if (densityDpi >= DisplayMetrics.DENSITY_XHIGH) {
            bucket = "values-xhdpi";

        } else if (densityDpi >= DisplayMetrics.DENSITY_HIGH) {
            bucket = "values-hdpi";

        } else {
            bucket = "values-tvdpi/mdpi";
        }

        return "DPI: " + densityDpi + "\n"
                + "swDp: " + swDp + "\n"
                + "wDp: " + width + "\n"
                + "hDp: " + height + "\n"
                + "Bucket: " + bucket;
    }

    @Override
    public void onDestroyView() {
        // Clearing the handler first removes any pending splash callback, timeouts and progress
        // loops before the player they use is released.
        mainHandler.removeCallbacksAndMessages(null);

        if (progressAnimator != null) {
            progressAnimator.cancel();
            progressAnimator = null;
        }

        // Nulling the player after release makes the null checks in the runnables and showFallback
        // skip it.
        if (player != null) {
            player.release();
            player = null;
        }

        // The proxy is stopped last, after the player that reads from it has been released;
        // failures here are ignored.
        try {
            if (proxyServer != null) {
                proxyServer.stop();
                proxyServer = null;
            }
        } catch (Exception ignored) {
        }

        super.onDestroyView();
    }
}
