package com.lorvevik.playoneplus.database.live_tv;

import com.lorvevik.playoneplus.model.LiveTv;

import java.util.List;

/**
 * The channel categories of the live guide, as last loaded.
 */
public class LiveTvList {
    private final List<LiveTv> liveTvList;

    public LiveTvList(List<LiveTv> liveTvList) {
        this.liveTvList = liveTvList;
    }

    public List<LiveTv> getLiveTvList() {
        return liveTvList;
    }
}
