/*
 * One focus-listener class that forwards each focus change, along with the stored target, to one
 * of three static handlers chosen by the kind given at construction. Kinds 0 and 1 go to
 * CustomVideoDetailsFragment's main and secondary view handlers, and any other kind goes to the
 * episode view holder handler. The target's type must match its kind, or the cast throws
 * ClassCastException.
 */
package com.lorvevik.playoneplus.view.fragments;

import android.view.View;

public final class FocusChangeDispatcher implements View.OnFocusChangeListener {
    public final int kind;
    public final Object target;

    public FocusChangeDispatcher(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    // kind selects which focus handler receives the event
    @Override
    public final void onFocusChange(View view, boolean z) {
        Object obj = this.target;
        int i = this.kind;
        switch (i) {
            case 0:
                CustomVideoDetailsFragment.onMainViewFocusChange((CustomVideoDetailsFragment) obj, view, z);
                return;
            case 1:
                CustomVideoDetailsFragment.onSecondaryViewFocusChange((CustomVideoDetailsFragment) obj, view, z);
                return;
            // Every kind other than 0 or 1, negative values included, lands here.
            default:
                CustomVideoDetailsFragment.EpisodeAdapter.EpisodeViewHolder.onItemFocusChange(
                        (CustomVideoDetailsFragment.EpisodeAdapter.EpisodeViewHolder) obj, view, z);
                return;
        }
    }
}
