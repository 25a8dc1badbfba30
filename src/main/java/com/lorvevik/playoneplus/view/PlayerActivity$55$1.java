package com.lorvevik.playoneplus.view;

import com.google.android.exoplayer2.Player;

/**
 * Buffering timeout of PlayerActivity$55: posted when buffering starts and removed when READY
 * comes. If it runs, the player has been buffering for MAX_BUFFERING_DURATION: a live channel is
 * restarted at its live edge; a movie or an episode is prepared again where it stopped.
 */
class PlayerActivity$55$1 implements Runnable {
    final PlayerActivity$55 owner;

    public PlayerActivity$55$1(PlayerActivity$55 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        PlayerActivity activity = owner.activity;
        // READY resets the start time to 0; a player released meanwhile has nothing to recover.
        if (owner.bufferingStartTime == 0L || activity.player == null || activity.isFinishing()) {
            return;
        }
        if (activity.player.getPlaybackState() != Player.STATE_BUFFERING) {
            return;
        }
        owner.bufferingStartTime = 0L;
        if (activity.isExoLiveTv()) {
            activity.recoverExoLivePlayback("buffering acima do limite");
        } else {
            activity.reconnectMessage.setVisibility(android.view.View.VISIBLE);
            long position = activity.player.getCurrentPosition();
            activity.player.stop();
            activity.player.prepare();
            activity.player.seekTo(position);
            activity.player.setPlayWhenReady(true);
        }
    }
}
