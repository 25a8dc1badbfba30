package com.lorvevik.playoneplus.view;

/**
 * Countdown to the end of a movie or an episode, scheduled by PlayerActivity$57 once the duration
 * is known: it checks a movie's position every interval and offers the suggested movies in its
 * last seconds.
 */
final class CountdownRunnable implements Runnable {
    private static final long SUGGESTIONS_BEFORE_END_MS = 20000L;

    private final PlayerActivity$57 owner;
    private final long durationMs;
    private final int intervalMs;

    CountdownRunnable(PlayerActivity$57 owner, long durationMs, int intervalMs) {
        this.owner = owner;
        this.durationMs = durationMs;
        this.intervalMs = intervalMs;
    }

    @Override
    public void run() {
        PlayerActivity activity = owner.playerActivity;
        // Episodes end into the next one (PlayerActivity$57 on ENDED): nothing to count down.
        if (activity.player == null || activity.isFinishing() || !"movie".equalsIgnoreCase(activity.category)) {
            return;
        }
        long remaining = durationMs - activity.player.getCurrentPosition();
        if (remaining <= SUGGESTIONS_BEFORE_END_MS) {
            activity.showMovieRecommendationsIfReady();
            return;
        }
        if (remaining > 0) {
            activity.countdownHandler.postDelayed(this, intervalMs);
        }
    }
}
