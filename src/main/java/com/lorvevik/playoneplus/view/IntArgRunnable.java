/*
 * Defers a call that takes a receiver and one int so it can be posted as a Runnable. run() casts
 * target to the type that kind expects and passes position unchanged.
 */
package com.lorvevik.playoneplus.view;

import android.content.Context;

import java.util.ArrayList;

/** Shared by several call sites; {@code kind} selects the call. */
public final class IntArgRunnable implements Runnable {
    public final int kind;
    public final Object target;
    /**
     * Every branch passes this as the int argument; for kind 6 it goes to deleteApkWithRetries and
     * for kind 7 to updateCompanionProgress, so it is not always a list position.
     */
    public final int position;

    /**
     * The parameter order is position, kind, target, so swapping the two ints still compiles but
     * selects another branch.
     */
    public IntArgRunnable(int position, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.position = position;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                LiveTvLauncherActivity.FirstChannelCallback.invokeFetchNextAttempt((LiveTvLauncherActivity.FirstChannelCallback) target, position);
                break;
            }
            case 1: {
                PlayerActivity$16.invokeScrollToPositionWithFocus((PlayerActivity$16) target, position);
                break;
            }
            case 2: {
                PlayerActivity$18.invokeFocusChannelInList((PlayerActivity$18) target, position);
                break;
            }
            case 3: {
                PlayerActivity$38.onStepChanged((PlayerActivity$38) target, position);
                break;
            }
            case 4: {
                CategoryAdapter.focusCategoryAt((CategoryAdapter) target, position);
                break;
            }
            case 5: {
                LiveTvLauncherActivity.invokeWaitForLastChannel((LiveTvLauncherActivity) target, position);
                break;
            }
            case 6: {
                // For this kind, target only needs to be a Context, not a MainActivity.
                MainActivity.deleteApkWithRetries((Context) target, position);
                break;
            }
            case 7: {
                MainActivity.updateCompanionProgress((MainActivity) target, position);
                break;
            }
            // Every kind above 7, and any negative kind, lands here, where target must be an
            // ArrayList.
            default: {
                OfflineLibraryActivity.focusSortChoice((ArrayList) target, position);
                break;
            }
        }
    }
}
