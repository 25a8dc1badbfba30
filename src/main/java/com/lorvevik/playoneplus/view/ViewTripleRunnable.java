/*
 * Passes three views and their PlayerActivity$55 owner to one of two static helpers: kind 0
 * selects invokeHideControlsOnPlaying, and any other kind selects invokeHideControlsUnlessTv.
 */
package com.lorvevik.playoneplus.view;

import android.view.View;

/** Shared by several call sites; {@code kind} selects the call. */
public final class ViewTripleRunnable implements Runnable {
    public final int kind;
    public final PlayerActivity$55 owner;
    public final View firstView;
    public final View secondView;
    public final View thirdView;

    /**
     * The views are forwarded in constructor order, first, second, third, in both branches, and
     * kind is the last parameter here.
     */
    public ViewTripleRunnable(PlayerActivity$55 owner, View firstView, View secondView, View thirdView, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.firstView = firstView;
        this.secondView = secondView;
        this.thirdView = thirdView;
    }

    @Override
    public void run() {
        // Example: kind 1, or any value other than 0, calls invokeHideControlsUnlessTv(owner,
        // firstView, secondView, thirdView).
        switch (kind) {
            case 0: {
                PlayerActivity$55.invokeHideControlsOnPlaying(owner, firstView, secondView, thirdView);
                break;
            }
            default: {
                PlayerActivity$55.invokeHideControlsUnlessTv(owner, firstView, secondView, thirdView);
                break;
            }
        }
    }
}
