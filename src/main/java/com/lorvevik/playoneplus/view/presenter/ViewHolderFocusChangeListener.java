/*
 * Passes focus changes on a captured view holder to the focus handler of one of four card
 * presenters, chosen by an integer kind. Kinds 0 to 2 are named, and any other value goes to the
 * TV search presenter.
 */
package com.lorvevik.playoneplus.view.presenter;

import android.view.View;

import androidx.leanback.widget.Presenter;

public final class ViewHolderFocusChangeListener implements View.OnFocusChangeListener {
    public final int kind;

    public final Presenter.ViewHolder viewHolder;

    public ViewHolderFocusChangeListener(Presenter.ViewHolder viewHolder, int kind) {
        this.kind = kind;
        this.viewHolder = viewHolder;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        // The view holder must be the type that matches the kind, or the cast throws when focus
        // changes. Kind 1 calls an instance method on the holder, while the other kinds call
        // static handlers that take the holder.
        switch (this.kind) {
            case 0:
                MyListCardPresenter.updateFocusVisuals((MyListCardPresenter.ViewHolder) this.viewHolder, view, hasFocus);
                return;
            case 1:
                ((SearchCardPresenter.ViewHolder) this.viewHolder).applyFocusScale(view, hasFocus);
                return;
            case 2:
                SportsEventPresenter.onFocusChanged((SportsEventPresenter.SportsViewHolder) this.viewHolder, view, hasFocus);
                return;
            default:
                TvSearchPresenter.ViewHolder.onFocusChanged((TvSearchPresenter.ViewHolder) this.viewHolder, view, hasFocus);
                return;
        }
    }
}
