/*
 * A Runnable that holds a target, two objects and an int, and when run hands them to one of three
 * static methods. Each constructor fixes caseIndex together with the types it stores, so the casts
 * in run match that case. Case 0 goes to CategoryViewHolder.openIfFocused, case 1 to
 * ChannelAdapter$ChannelViewHolder$2.updateProgramAndProgress, and case 2 to
 * PlayerActivity.attachVideoLayout. The values are read only when the task runs, which may be well
 * after construction.
 */
package com.lorvevik.playoneplus.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.lorvevik.playoneplus.model.LiveTv;

import org.videolan.libvlc.util.VLCVideoLayout;

public final class PostedTask implements Runnable {
    public final int caseIndex;
    public final Object target;
    public final Object first;
    public final Object second;
    public final int intValue;

    /**
     * Stores the view as first and the LiveTv as second, which is the order case 0 casts them back
     * in.
     */
    public PostedTask(CategoryAdapter.CategoryViewHolder categoryViewHolder, View view, int i, LiveTv liveTv) {
        caseIndex = 0;
        this.target = categoryViewHolder;
        this.first = view;
        this.intValue = i;
        this.second = liveTv;
    }

    @Override
    public final void run() {
        int i = caseIndex;
        switch (i) {
            case 0:
                CategoryAdapter.CategoryViewHolder.openIfFocused((CategoryAdapter.CategoryViewHolder) target, (View) first, intValue, (LiveTv) second);
                return;
            case 1:
                // Here first is the String and second the ProgressBar, as set by the second
                // constructor.
                ChannelAdapter$ChannelViewHolder$2.updateProgramAndProgress((ChannelAdapter$ChannelViewHolder$2) target, (String) first, (ProgressBar) second, intValue);
                return;
            default:
                // Here first is the video layout and second the container, as set by the third
                // constructor.
                PlayerActivity.attachVideoLayout((PlayerActivity) target, intValue, (VLCVideoLayout) first, (ViewGroup) second);
                return;
        }
    }


    public PostedTask(ChannelAdapter$ChannelViewHolder$2 channelViewHolder, String str, ProgressBar progressBar, int i) {
        caseIndex = 1;
        this.target = channelViewHolder;
        this.first = str;
        this.second = progressBar;
        this.intValue = i;
    }
    public PostedTask(PlayerActivity playerActivity, int i, VLCVideoLayout vLCVideoLayout, ViewGroup viewGroup) {
        caseIndex = 2;
        this.target = playerActivity;
        this.intValue = i;
        this.first = vLCVideoLayout;
        this.second = viewGroup;
    }
}
