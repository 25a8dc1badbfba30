/*
 * Lets several views share one focus listener class, with the kind given at construction picking
 * which static handler receives the view and its focus state.
 */
package com.lorvevik.playoneplus.view;

import android.view.View;

/** Shared by several call sites; {@code kind} selects the call. */
public final class FocusChangeRouter implements View.OnFocusChangeListener {
    public final int kind;

    public FocusChangeRouter(int kind) {
        this.kind = kind;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Kinds 0 to 2 select fixed handlers, and every other value, negative ones included, falls
        // to the VideoDetailsViewHolder handler, so an unknown kind does not throw.
        switch (kind) {
            case 0: {
                StarDetailsActivity$1$1.animateFocusScale(v, hasFocus);
                break;
            }
            case 1: {
                MoviesAdapter.onFocusChanged(v, hasFocus);
                break;
            }
            case 2: {
                PlayerActivity.showMovieRecommendationsWhenReady(v, hasFocus);
                break;
            }
            default: {
                VideoDetailsViewHolder.onCardFocusChanged(v, hasFocus);
                break;
            }
        }
    }
}
