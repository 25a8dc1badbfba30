/*
 * Passes a focus change on a card to the static focus handler of one of two presenters. The
 * presenter, view holder and item are captured when the listener is built, and an integer kind
 * chooses the handler.
 */
package com.lorvevik.playoneplus.view.presenter;

import android.view.View;

import androidx.leanback.widget.Presenter;

import com.lorvevik.playoneplus.model.Channel;
import com.lorvevik.playoneplus.model.VideoContent;

import java.io.Serializable;

public final class CardFocusChangeListener implements View.OnFocusChangeListener {
    /**
     * 0 selects the live TV handler and is paired with a Channel. Any other value selects the
     * TvPresenter handler and is paired with a VideoContent.
     */
    public final int kind;

    public final Serializable item;

    public final Presenter.ViewHolder viewHolder;

    public final Presenter presenter;

    public CardFocusChangeListener(Presenter presenter, Presenter.ViewHolder viewHolder, Serializable item, int kind) {
        this.kind = kind;
        this.presenter = presenter;
        this.viewHolder = viewHolder;
        this.item = item;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        // The casts below rely on kind matching the captured objects. A mismatch throws
        // ClassCastException when focus changes, not when the listener is built.
        switch (this.kind) {
            case 0:
                LiveTvCardPresenter.onFocusChanged((LiveTvCardPresenter) this.presenter, (LiveTvCardPresenter.ViewHolder) this.viewHolder, (Channel) this.item, view, hasFocus);
                return;
            default:
                TvPresenter.onCardFocusChanged((TvPresenter) this.presenter, (TvPresenter.ViewHolder) this.viewHolder, (VideoContent) this.item, view, hasFocus);
                return;
        }
    }
}
