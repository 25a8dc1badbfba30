package com.lorvevik.playoneplus.view;

import com.lorvevik.playoneplus.model.Channel;
import com.lorvevik.playoneplus.model.LiveTv;
import com.lorvevik.playoneplus.offline.OfflineLibraryStore;

import java.util.Comparator;

/** Merged lambda implementation; {@code kind} selects the call. */
public final class ComparatorRouter implements Comparator {
    public final int kind;

    public ComparatorRouter(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object o1, Object o2) {
        switch (kind) {
            case 0: return LiveTvLauncherActivity$3.compareByChannelNumber((Channel) o1, (Channel) o2);
            case 1: return PlayerActivity$18.compareByNumber((Channel) o1, (Channel) o2);
            case 2: return PlayerActivity$23.compareCategories((LiveTv) o1, (LiveTv) o2);
            case 3: return CategoryAdapter.compareCategories((LiveTv) o1, (LiveTv) o2);
            case 4: return OfflineLibraryActivity.compareByCreatedDesc((OfflineLibraryStore.Item) o1, (OfflineLibraryStore.Item) o2);
            case 5: return PlayerActivity.compareChannelsForCategory((Channel) o1, (Channel) o2);
            case 6: return PlayerActivity.compareLiveTvsAscending((LiveTv) o1, (LiveTv) o2);
            case 7: return PlayerActivity.compareLiveTvsDescending((LiveTv) o1, (LiveTv) o2);
            default: return PlayerActivity.relayCompareAllChannels((Channel) o1, (Channel) o2);
        }
    }
}
