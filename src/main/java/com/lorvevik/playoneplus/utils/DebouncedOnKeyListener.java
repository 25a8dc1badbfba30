/*
 * Debounces key events by cancelling any pending callback on the main thread and rescheduling it,
 * so only the last key in a burst reaches onDebouncedKey. For example, with a 300 ms delay, keys
 * at 0 and 100 ms give a single call at 400 ms.
 */
package com.lorvevik.playoneplus.utils;

import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

public abstract class DebouncedOnKeyListener implements View.OnKeyListener {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long delayMillis;
    private Runnable runnable;

    public DebouncedOnKeyListener(long delayMillis) {
        this.delayMillis = delayMillis;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }
        runnable = () -> onDebouncedKey(v, keyCode, event);
        handler.postDelayed(runnable, delayMillis);
        // The debounced callback still runs later, whatever happens to the event now.
        return false; // eventi yakalamıyoruz (bırakıyoruz üstteki handler'a da gitsin)
    }

    public abstract void onDebouncedKey(View v, int keyCode, KeyEvent event);
}
