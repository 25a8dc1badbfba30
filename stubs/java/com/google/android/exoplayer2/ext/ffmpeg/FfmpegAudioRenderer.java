// Stand-in for ExoPlayer's FFmpeg extension renderer (com.google.android.exoplayer2.ext.ffmpeg,
// not served on Maven Central and needing a native FFmpeg build). It is a real ExoPlayer 2.19.1
// audio renderer that supports no format, so ExoPlayer never picks it and its own renderers play.
package com.google.android.exoplayer2.ext.ffmpeg;

import android.os.Handler;

import com.google.android.exoplayer2.BaseRenderer;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.audio.AudioSink;

public final class FfmpegAudioRenderer extends BaseRenderer {

    private static final String TAG = "FfmpegAudioRenderer";

    public FfmpegAudioRenderer(Handler eventHandler, AudioRendererEventListener eventListener,
                               AudioSink audioSink) {
        super(C.TRACK_TYPE_AUDIO);
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public int supportsFormat(Format format) {
        return RendererCapabilities.create(C.FORMAT_UNSUPPORTED_TYPE);
    }

    @Override
    public void render(long positionUs, long elapsedRealtimeUs) {
        // Never enabled: no track is ever selected for a renderer that supports no format.
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public boolean isEnded() {
        return true;
    }
}
