/*
 * A Runnable that holds a target object and a kind. On run it casts the target to the type that
 * kind needs and calls the matching static handler. Kinds 0 to 2 are listed, and any other kind
 * goes to ProfileFragment.refreshProfile.
 */
package com.lorvevik.playoneplus.view.fragments.testFolder;

import android.content.Context;

// Runnable that forwards to the task selected by kind.
public final class DeferredTask implements Runnable {
    public final int kind;
    public final Object target;

    public DeferredTask(Object aBlock, int kind) {
        this.kind = kind;
        this.target = aBlock;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Object aBlock = this.target;
        // A target of the wrong type for its kind throws ClassCastException only when run.
        switch (kind) {
            case 0: HomeNewActivity$7.onDelayElapsed((HomeNewActivity$7) aBlock); return;
            case 1: HomeNewActivity$8.onRetryElapsed((HomeNewActivity$8) aBlock); return;
            case 2: HomeNewActivity.showStartupNotice((Context) aBlock); return;
            default: ProfileFragment.refreshProfile((ProfileFragment) aBlock); return;
        }
    }
}
