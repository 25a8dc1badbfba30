/*
 * Packages a RecyclerView and an item position into a Runnable so that a static selection callback
 * can run later. The integer kind fixed at construction picks which of two callbacks receives
 * them.
 */
package com.lorvevik.playoneplus.view;

import androidx.recyclerview.widget.RecyclerView;

public final class RecyclerPositionRunnable implements Runnable {
    public final int kind;
    public final RecyclerView recyclerView;
    public final int position;

    public RecyclerPositionRunnable(RecyclerView recyclerView, int position, int kind) {
        this.kind = kind;
        this.recyclerView = recyclerView;
        this.position = position;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        int position = this.position;
        RecyclerView recyclerView = this.recyclerView;
        // kind selects which of the two callbacks receives the position
        switch (kind) {
            case 0:
                ChannelAdapter.ChannelViewHolder.selectPosition(recyclerView, position);
                return;
            // Every kind other than 0 lands here, not only 1.
            default:
                ChannelAdapter$ChannelViewHolder$1.selectPosition(recyclerView, position);
                return;
        }
    }
}
