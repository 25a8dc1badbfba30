package com.lorvevik.playoneplus.view;

import com.lorvevik.playoneplus.model.Channel;
import com.lorvevik.playoneplus.model.LiveTv;
import com.lorvevik.playoneplus.offline.OfflineLibraryStore;

import java.util.Comparator;

/** Shared by several call sites; {@code kind} selects the call. */
public final class ComparatorRouter implements Comparator {
    public final int kind;

    public ComparatorRouter(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object o1, Object o2) {
        switch (kind) {
            // LiveTvLauncherActivity.FirstChannelCallback sorts by channel number in a lambda: the same order.
            case 0: return PlayerActivity.compareChannelsForCategory((Channel) o1, (Channel) o2);
            case 1: return PlayerActivity$18.compareByNumber((Channel) o1, (Channel) o2);
            case 2: return PlayerActivity$23.compareCategories((LiveTv) o1, (LiveTv) o2);
            case 3: return CategoryAdapter.compareCategories((LiveTv) o1, (LiveTv) o2);
            case 4: return OfflineLibraryActivity.compareByCreatedDesc((OfflineLibraryStore.Item) o1, (OfflineLibraryStore.Item) o2);
            case 5: return PlayerActivity.compareChannelsForCategory((Channel) o1, (Channel) o2);
            // 6, 7 and up were the player's compareLiveTvsAscending, compareLiveTvsDescending and
            // relayCompareAllChannels: the player has no such orders, and no caller builds them.
            default: throw new IllegalArgumentException("No comparator of kind " + kind);
        }
    }
}
