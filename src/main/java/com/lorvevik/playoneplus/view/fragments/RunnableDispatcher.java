package com.lorvevik.playoneplus.view.fragments;

import android.widget.TextView;

public final class RunnableDispatcher implements Runnable {
    public final int kind;
    public final Object target;

    public RunnableDispatcher(Object obj, int i2) {
        this.kind = i2;
        this.target = obj;
    }

    // kind selects which posted task runs on the target
    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                CustomVideoDetailsFragment$4.handlePostedTask((CustomVideoDetailsFragment$4) this.target);
                return;
            // Every kind other than 0 lands here, so target must then be a TextView or the cast
            // fails.
            default:
                LiveGuideFragment.refreshLabel((TextView) this.target);
                return;
        }
    }
}
