package com.lorvevik.playoneplus.utils;

import android.content.Context;

/**
 * Logs why a server request failed: an HTTP status or a transport error.
 */
public class NetworkDiagnostics {
    private static final String TAG = "NetworkDiagnostics";

    public static void captureHttp(String request, int code) {
        DebugLog.w(TAG, request + ": HTTP " + code);
    }

    public static void captureFailure(Context context, String request, Throwable t) {
        DebugLog.w(TAG, request + ": falha de transporte", t);
    }
}
