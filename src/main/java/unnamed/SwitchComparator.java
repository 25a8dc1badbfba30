/*
 * Comparator whose ordering is fixed by the kind code given at construction. Kind 0 compares byte
 * arrays inline. Kinds 1 to 6, and every other value, cast both arguments and delegate to a static
 * comparison on a library or app class. A collection must therefore be built with the kind that
 * matches its element type, or compare throws ClassCastException.
 */
package unnamed;

import com.google.android.exoplayer2.metadata.mp4.SlowMotionData;
import com.google.android.exoplayer2.source.dash.BaseUrlExclusionList;
import com.google.android.exoplayer2.source.dash.manifest.BaseUrl;
import com.google.android.exoplayer2.upstream.cache.CacheSpan;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.lorvevik.playoneplus.model.LiveTv;
import com.lorvevik.playoneplus.offline.OfflineLibraryStore;
import com.lorvevik.playoneplus.utils.DataProvider;
import com.lorvevik.playoneplus.view.fragments.CustomRowsFragment;
import com.lorvevik.playoneplus.view.fragments.LiveGuideFragment;

import java.util.Comparator;

// One comparator class that picks its ordering by kind.
public final class SwitchComparator implements Comparator {
    public final int kind;

    public SwitchComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object first, Object second) {
        switch (this.kind) {
            case 0:
                // Shorter arrays come first; equal lengths compare byte by byte.
                byte[] firstBytes = (byte[]) first;
                byte[] secondBytes = (byte[]) second;
                if (firstBytes.length != secondBytes.length) {
                    // Lengths are never negative, so the difference cannot overflow; lengths 3 and
                    // 5 give -2, putting the 3-byte array first.
                    return firstBytes.length - secondBytes.length;
                }
                for (int i = 0; i < firstBytes.length; i++) {
                    byte b = firstBytes[i];
                    byte b2 = secondBytes[i];
                    if (b != b2) {
                        // Bytes compare as signed values: comparing {1, -1} with {1, 2} gives -1 -
                        // 2 = -3 at index 1, so a byte of 0xFF sorts before 0x02.
                        return b - b2;
                    }
                }
                return 0;
            case 1:
                return SlowMotionData.Segment.a((SlowMotionData.Segment) first, (SlowMotionData.Segment) second);
            case 2:
                return BaseUrlExclusionList.a((BaseUrl) first, (BaseUrl) second);
            case 3:
                return LeastRecentlyUsedCacheEvictor.a((CacheSpan) first, (CacheSpan) second);
            case 4:
                return OfflineLibraryStore.compareNewestFirst((OfflineLibraryStore.Item) first, (OfflineLibraryStore.Item) second);
            case 5:
                return DataProvider.compareLiveTv((LiveTv) first, (LiveTv) second);
            case 6:
                return CustomRowsFragment.compareChannels((LiveTv) first, (LiveTv) second);
            // Kind 7 and any unmatched value, negatives included, use the live guide channel
            // order.
            default:
                return LiveGuideFragment.compareGuideChannels((LiveTv) first, (LiveTv) second);
        }
    }
}
