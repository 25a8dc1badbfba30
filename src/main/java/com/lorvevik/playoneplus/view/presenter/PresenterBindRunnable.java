/*
 * Defers a presenter bind into a Runnable. It holds a presenter, a view holder and an item, and
 * when run casts all three to the set chosen by kind and calls that presenter's onBindViewHolder.
 */
package com.lorvevik.playoneplus.view.presenter;

import androidx.leanback.widget.Presenter;

import com.lorvevik.playoneplus.model.Channel;
import com.lorvevik.playoneplus.model.VideoContent;

import java.io.Serializable;

public final class PresenterBindRunnable implements Runnable {
    public final Serializable item;
    public final Presenter.ViewHolder viewHolder;
    public final int kind;
    public final Presenter presenter;

    public PresenterBindRunnable(Presenter presenter, Presenter.ViewHolder viewHolder, Serializable item, int kind) {
        this.kind = kind;
        this.presenter = presenter;
        this.viewHolder = viewHolder;
        this.item = item;
    }

    @Override
    public final void run() {
        // kind selects between the live TV card and the video content presenter
        switch (kind) {
            // Kind 0 needs a LiveTvCardPresenter, its own ViewHolder and a Channel. Mismatched
            // types throw ClassCastException only when run, not at construction.
            case 0:
                ((LiveTvCardPresenter) presenter).onBindViewHolder((LiveTvCardPresenter.ViewHolder) viewHolder, (Channel) item);
                return;
            default:
                ((TvPresenter) presenter).onBindViewHolder((TvPresenter.ViewHolder) viewHolder, (VideoContent) item);
                return;
        }
    }
}
