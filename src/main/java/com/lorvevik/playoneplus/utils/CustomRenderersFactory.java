/*
 * Builds the player's renderers with an FFmpeg audio decoder placed both ahead of and behind the
 * standard audio renderers. Video decoding goes through a selector that, on devices whose build
 * strings match any of a few listed substrings, keeps only software decoders. The selector lambda
 * is kept in a field and handed to the parent's video builder in place of the selector the player
 * passes in. Failures to create the FFmpeg renderer are ignored, so the standard renderers are
 * still built.
 */
package com.lorvevik.playoneplus.utils;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.audio.AudioSink;
import com.google.android.exoplayer2.ext.ffmpeg.FfmpegAudioRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecInfo;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CustomRenderersFactory extends DefaultRenderersFactory {

    private static final String TAG = "\ud83d\udd27";

    // Dinamik MediaCodecSelector
    private final MediaCodecSelector dynamicSelector = (mimeType, secure, tunneling) -> {
        // The check runs again on every decoder query. A device counts as matching if any one of
        // the four lower-cased build fields contains its listed substring.
        boolean isSunxi = Build.HARDWARE.toLowerCase(Locale.ROOT).contains("allwinner") ||
                          Build.BOARD.toLowerCase(Locale.ROOT).contains("sunxi") ||
                          Build.MODEL.toLowerCase(Locale.ROOT).contains("x96") ||
                          Build.MODEL.toLowerCase(Locale.ROOT).contains("titan");

        List<MediaCodecInfo> decoders;

        try {
            decoders = MediaCodecUtil.getDecoderInfos(mimeType, secure, tunneling);
        } catch (MediaCodecUtil.DecoderQueryException e) {
            // A failed query gives an empty list, so no MediaCodec decoder is offered for that
            // MIME type.
            return new ArrayList<>();
        }

        // On devices that do not match, the library's decoder list is returned unchanged.
        if (!isSunxi) return decoders;

        ArrayList<MediaCodecInfo> filtered = new ArrayList<>();
        for (MediaCodecInfo info : decoders) {
            String name = info.name.toLowerCase();

            // Allwinner cihazlarda yalnızca yazılım decoder'larını tut
            if (name.contains("omx.google") || name.contains("c2.android")) {
                filtered.add(info);
            }
        }

        // If the device has no software decoder for this type, the full list is returned so that
        // playback still has a decoder.
        return !filtered.isEmpty() ? filtered : decoders;
    };

    public CustomRenderersFactory(Context context) {
        super(context);
    }

    /**
     * The list order sets which renderer the player tries first. The first FFmpeg renderer goes in
     * at index 0, ahead of everything the parent adds, and a second one is appended after them.
     * Each creation failure is swallowed on its own.
     */
    @Override
    public void buildAudioRenderers(Context context, int extensionRendererMode,
                                       MediaCodecSelector mediaCodecSelector,
                                       boolean enableDecoderFallback,
                                       AudioSink audioSink, Handler eventHandler,
                                       AudioRendererEventListener eventListener,
                                       ArrayList<Renderer> outList) {

        try {
            FfmpegAudioRenderer ffmpegAudioRenderer = new FfmpegAudioRenderer(eventHandler, eventListener, audioSink);
            outList.add(0, ffmpegAudioRenderer);
        } catch (Exception e) {
        }

        super.buildAudioRenderers(context, extensionRendererMode, mediaCodecSelector,
                enableDecoderFallback, audioSink, eventHandler, eventListener, outList);
        
         try {
            FfmpegAudioRenderer ffmpegAudioRenderer = new FfmpegAudioRenderer(eventHandler, eventListener, audioSink);
            outList.add(ffmpegAudioRenderer);
        } catch (Exception e) {
        }
    }

    /**
     * The mediaCodecSelector argument is ignored and dynamicSelector is passed on instead. All
     * other arguments go to the parent unchanged.
     */
    @Override
    public void buildVideoRenderers(Context context, int extensionRendererMode,
                                       MediaCodecSelector mediaCodecSelector,
                                       boolean enableDecoderFallback,
                                       android.os.Handler eventHandler,
                                       VideoRendererEventListener eventListener,
                                       long allowedVideoJoiningTimeMs,
                                       ArrayList<Renderer> outList) {

        super.buildVideoRenderers(context, extensionRendererMode, dynamicSelector,
                enableDecoderFallback, eventHandler, eventListener,
                allowedVideoJoiningTimeMs, outList);
    }
}
