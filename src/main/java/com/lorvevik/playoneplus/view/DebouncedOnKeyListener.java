/*
 * A key listener base that drops key events arriving within a set delay of the last accepted one;
 * subclasses put their handling in onKeyEvent.
 */
package com.lorvevik.playoneplus.view;

import android.view.KeyEvent;
import android.view.View;

abstract class DebouncedOnKeyListener implements View.OnKeyListener {

    private long lastEventTime = 0;
    private final long debounceDelay;

    public DebouncedOnKeyListener(long debounceDelay) {
        this.debounceDelay = debounceDelay;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        long currentTime = System.currentTimeMillis();

        // The test is strictly greater. With a 300 ms delay, events at t and t+300 give one call,
        // and t+301 gives a second. Dropped events return true, so they are consumed; down and up
        // events are counted alike.
        if ((currentTime - lastEventTime) > debounceDelay) {
            lastEventTime = currentTime;
            return onKeyEvent(v, keyCode, event);
        }
        return true;
    }

    public abstract boolean onKeyEvent(View v, int keyCode, KeyEvent event);

}
