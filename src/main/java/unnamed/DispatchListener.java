/*
 * Lets one small object stand in for several unrelated callbacks. The constructor stores a kind
 * code and two untyped arguments, and each interface method casts them and forwards them, with its
 * own parameters, to a fixed target. Only create, the one-argument invoke and onSelected switch on
 * kind, and each reads the codes through its own case table. For example, kind 1 reaches
 * DefaultAnalyticsCollector.f in invoke but CatalogFilterBar.selectTextOption in onSelected. A
 * method whose casts don't fit the stored arguments throws ClassCastException only when the
 * callback fires.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import com.google.android.exoplayer2.DeviceInfo;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.TracksInfo;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.util.FlagSet;
import com.google.android.exoplayer2.util.ListenerSet;
import com.google.android.exoplayer2.video.VideoSize;
import com.lorvevik.playoneplus.model.Movie;
import com.lorvevik.playoneplus.view.CatalogFilterBar;
import com.lorvevik.playoneplus.view.ModernFilterDialog;
import com.lorvevik.playoneplus.view.MoviesAdapter;
import com.lorvevik.playoneplus.view.PlayerActivity;
import com.lorvevik.playoneplus.view.SearchActivity;
import com.lorvevik.playoneplus.view.VideoDetailsViewHolder;

import java.util.List;

import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.AbstractVLCEvent;

public final class DispatchListener implements ModernFilterDialog.OnSelectedListener, MediaPlayer.EventListener, MoviesAdapter.OnMovieClickListener, RegisteredRouteProvider.ControllerCallback, ListenerSet.Event, ListenerSet.IterationFinishedEvent, DefaultTrackSelector.TrackInfo.Factory {

    /**
     * Read only by the switching methods, so the same code can serve different interfaces without
     * clashing.
     */
    public final int kind;
    public final Object first;
    public final Object second;

    public DispatchListener(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    /**
     * Kind 11 treats second as a String and calls DefaultTrackSelector.d. Any other kind treats
     * second as an int array and calls DefaultTrackSelector.c. Both also get first as the selector
     * Parameters plus the int, track group and int array passed in.
     */
    @Override // com.google.android.exoplayer2.trackselection.DefaultTrackSelector.TrackInfo.Factory
    public List create(int i, TrackGroup trackGroup, int[] iArr) {
        switch (this.kind) {
            case 11:
                return DefaultTrackSelector.d((DefaultTrackSelector.Parameters) this.first, (String) this.second, i, trackGroup, iArr);
            default:
                return DefaultTrackSelector.c((DefaultTrackSelector.Parameters) this.first, (int[]) this.second, i, trackGroup, iArr);
        }
    }

    /**
     * Every case passes first as the event time, second as a typed payload and the listener being
     * notified. Kinds 0, 4, 10 and any other unlisted value reach the default branch, which casts
     * second to a List.
     */
    @Override // com.google.android.exoplayer2.util.ListenerSet.Event
    public void invoke(Object listener) {
        switch (this.kind) {
            case 1:
                DefaultAnalyticsCollector.f((AnalyticsListener.EventTime) this.first, (Metadata) this.second, (AnalyticsListener) listener);
                return;
            case 2:
                DefaultAnalyticsCollector.n((AnalyticsListener.EventTime) this.first, (DeviceInfo) this.second, (AnalyticsListener) listener);
                return;
            case 3:
                DefaultAnalyticsCollector.g((AnalyticsListener.EventTime) this.first, (TrackSelectionParameters) this.second, (AnalyticsListener) listener);
                return;
            case 5:
                DefaultAnalyticsCollector.aa((AnalyticsListener.EventTime) this.first, (TracksInfo) this.second, (AnalyticsListener) listener);
                return;
            case 6:
                DefaultAnalyticsCollector.h((AnalyticsListener.EventTime) this.first, (VideoSize) this.second, (AnalyticsListener) listener);
                return;
            case 7:
                DefaultAnalyticsCollector.J((AnalyticsListener.EventTime) this.first, (AudioAttributes) this.second, (AnalyticsListener) listener);
                return;
            case 8:
                DefaultAnalyticsCollector.x((AnalyticsListener.EventTime) this.first, (Player.Commands) this.second, (AnalyticsListener) listener);
                return;
            case 9:
                DefaultAnalyticsCollector.a((AnalyticsListener.EventTime) this.first, (PlaybackParameters) this.second, (AnalyticsListener) listener);
                return;
            default:
                DefaultAnalyticsCollector.o((AnalyticsListener.EventTime) this.first, (List) this.second, (AnalyticsListener) listener);
                return;
        }
    }

    /**
     * Ignores kind. first must be a RouteProviderWatcher, whose callback field receives the
     * released controller with second cast to RegisteredRouteProvider.
     */
    @Override // RegisteredRouteProvider.ControllerCallback
    public void onControllerReleasedByProvider(RouteProvider.RouteController controller) {
        ((RouteProviderWatcher) this.first).callback.releaseProviderController((RegisteredRouteProvider) this.second, controller);
    }

    /**
     * Ignores kind and narrows the generic VLC event to MediaPlayer.Event before pairing it with
     * the stored activity and Handler.
     */
    @Override // org.videolan.libvlc.MediaPlayer.EventListener
    public void onEvent(AbstractVLCEvent event) {
        PlayerActivity.handleVlcEvent((PlayerActivity) this.first, (Handler) this.second, (MediaPlayer.Event) event);
    }

    /**
     * Ignores kind. The clicked movie goes to openMovie with first as the view holder and second
     * as the Context.
     */
    @Override // com.lorvevik.playoneplus.view.MoviesAdapter.OnMovieClickListener
    public void onMovieClick(Movie movie) {
        VideoDetailsViewHolder.openMovie((VideoDetailsViewHolder) this.first, (Context) this.second, movie);
    }

    /**
     * Kind 0 pairs the index with an int array of options and kind 1 with a String array, both on
     * CatalogFilterBar. Every other kind goes to SearchActivity with a String array. The index is
     * passed through as received.
     */
    @Override // com.lorvevik.playoneplus.view.ModernFilterDialog.OnSelectedListener
    public void onSelected(int index) {
        switch (this.kind) {
            case 0:
                CatalogFilterBar.selectNumericOption((CatalogFilterBar) this.first, (int[]) this.second, index);
                return;
            case 1:
                CatalogFilterBar.selectTextOption((CatalogFilterBar) this.first, (String[]) this.second, index);
                return;
            default:
                SearchActivity.selectFilterOption((SearchActivity) this.first, (String[]) this.second, index);
        }
    }

    /**
     * Ignores kind. first is the collector and second the Player, followed by the listener and the
     * FlagSet given when the iteration finishes.
     */
    @Override // com.google.android.exoplayer2.util.ListenerSet.IterationFinishedEvent
    public void invoke(Object listener, FlagSet flagSet) {
        DefaultAnalyticsCollector.b0((DefaultAnalyticsCollector) this.first, (Player) this.second, (AnalyticsListener) listener, flagSet);
    }
}
