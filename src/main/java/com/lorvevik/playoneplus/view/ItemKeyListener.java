/*
 * Routes a key event to one of two static key handlers, picked by the integer kind fixed at
 * construction. The stored target and anchor view are passed through with the event, cast to the
 * types that handler expects.
 */
package com.lorvevik.playoneplus.view;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

public final class ItemKeyListener implements View.OnKeyListener {
    public final View anchorView;
    public final int kind;
    public final Object target;

    public ItemKeyListener(Object target, View view, int kind) {
        this.kind = kind;
        this.target = target;
        this.anchorView = view;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        int kind = this.kind;
        View view = this.anchorView;
        Object target = this.target;
        // kind selects the key handler; target is a channel holder or the episodes list
        switch (kind) {
            case 0:
                return ChannelAdapter.ChannelViewHolder.onItemKey((ChannelAdapter.ChannelViewHolder) target, view, v, keyCode, event);
            default:
                // Any kind other than 0 takes this branch. Here the target must be a RecyclerView
                // and the anchor a Button, or the casts throw ClassCastException.
                return EpisodesAdapter.onEpisodeButtonKey((RecyclerView) target, (Button) view, v, keyCode, event);
        }
    }
}
