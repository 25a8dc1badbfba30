/*
 * Its static methods take the listener as their first argument and act on the host's
 * recordingStatus and recordButton. The three callbacks only post work to the main thread and do
 * nothing else.
 */
package com.lorvevik.playoneplus.view;

import android.view.View;
import android.widget.Toast;

import com.lorvevik.playoneplus.R;
import com.lorvevik.playoneplus.offline.TvRecordingManager;

/**
 * Listener of a recording started from the player. TvRecordingManager calls it from its worker
 * thread, so what it shows goes through the main thread: the "recording" badge while the session
 * runs, then the saved or error message.
 */
class PlayerActivity$34 implements TvRecordingManager.Listener {
    final PlayerActivity host;

    public PlayerActivity$34(PlayerActivity host) {
        this.host = host;
    }

    /**
     * Also called directly on the main thread by PlayerActivity.setupChannelList, for a recording
     * already running when the player opens; the badge shows the session's channel name.
     */
    public static void onSessionUpdated(PlayerActivity$34 listener, TvRecordingManager.Session session) {
        PlayerActivity host = listener.host;
        host.recordingStatus.setText(host.getString(R.string.recording_now, session.channelName));
        host.recordingStatus.setVisibility(View.VISIBLE);
        host.recordingStatus.bringToFront();
        host.recordButton.setText(R.string.stop_recording_button);
    }

    /**
     * The stop path and the error path behave the same: the badge hides, the button goes back to
     * "record", then the message shows in a long toast.
     */
    public static void showRecordingStatus(PlayerActivity$34 listener, String message) {
        listener.showIdle();
        Toast.makeText(listener.host, message, Toast.LENGTH_LONG).show();
    }

    public static void showRecordingError(PlayerActivity$34 listener, String message) {
        listener.showIdle();
        Toast.makeText(listener.host, message, Toast.LENGTH_LONG).show();
    }

    private void showIdle() {
        host.recordingStatus.setVisibility(View.GONE);
        host.recordButton.setText(R.string.record_button);
    }

    @Override
    public void onRecordingStarted(TvRecordingManager.Session item) {
        host.runOnUiThread(() -> onSessionUpdated(this, item));
    }

    @Override
    public void onRecordingStopped(TvRecordingManager.Session item, String message) {
        host.runOnUiThread(new PlayerActivity34Runnable(this, message, 0));
    }

    @Override
    public void onRecordingError(String message) {
        host.runOnUiThread(new PlayerActivity34Runnable(this, message, 1));
    }
}
