/*
 * Gives callers static logging entry points named after levels, with overloads for a message, a
 * message plus throwable, and, for w, a throwable alone. Every body is empty, so nothing is
 * written anywhere, although callers still build their argument strings before each call. The
 * private constructor keeps the class from being instantiated.
 */
package com.lorvevik.playoneplus.utils;

import androidx.annotation.Nullable;

/**
 * No-op logging facade; every call is discarded.
 */
public final class DebugLog {

    public static void v(@Nullable final String tag, @Nullable final String msg) {
    }

    public static void v(@Nullable final String tag, @Nullable final String msg, @Nullable final Throwable tr) {
    }

    public static void d(@Nullable final String tag, @Nullable final String msg) {
    }

    public static void d(@Nullable final String tag, @Nullable final String msg, @Nullable final Throwable tr) {
    }

    public static void i(@Nullable final String tag, @Nullable final String msg) {
    }

    public static void i(@Nullable final String tag, @Nullable final String msg, @Nullable final Throwable tr) {
    }

    public static void w(@Nullable final String tag, @Nullable final String msg) {
    }

    public static void w(@Nullable final String tag, @Nullable final String msg, @Nullable final Throwable tr) {
    }

    /**
     * Unlike the other methods, this overload takes no message.
     */
    public static void w(@Nullable final String tag, @Nullable final Throwable tr) {
    }

    public static void e(@Nullable final String tag, @Nullable final String msg) {
    }

    public static void e(@Nullable final String tag, @Nullable final String msg, @Nullable final Throwable tr) {
    }

    private DebugLog() {
        // no instances
    }

}
