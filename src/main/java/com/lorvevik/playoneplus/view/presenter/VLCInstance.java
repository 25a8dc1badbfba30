/*
 * Lazily builds one process-wide LibVLC with fixed options and returns that same instance to every
 * caller. After release() clears it, the next get() builds a new one. The static field has no
 * synchronization.
 */
package com.lorvevik.playoneplus.view.presenter;

import android.content.Context;

import java.util.ArrayList;

import org.videolan.libvlc.LibVLC;

public class VLCInstance {
    private static LibVLC libVLC;

    public static LibVLC get(Context context) {
        if (libVLC == null) {
            ArrayList<String> options = new ArrayList<>();
            options.add("--aout=opensles");
            options.add("--network-caching=300"); // buffer de rede (ms)
            options.add("--no-drop-late-frames");
            options.add("--no-skip-frames");
            options.add("--no-mediacodec");
            options.add("--codec=any");
            // Uses the application context so the cached engine does not keep the calling Activity
            // alive.
            libVLC = new LibVLC(context.getApplicationContext(), options);
        }
        return libVLC;
    }

    public static void release() {
        if (libVLC != null) {
            libVLC.release();
            libVLC = null;
        }
    }
}
