/*
 * Holds one error event with its time and a selector so that a listener set can replay it later to
 * each registered listener; invoke casts the listener and hands all three values to a static
 * collector method.
 */
package unnamed;

import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector;
import com.google.android.exoplayer2.util.ListenerSet;

/**
 * Forwards a playback error to a listener through one of the static handlers
 * DefaultAnalyticsCollector#bb or DefaultAnalyticsCollector#P, chosen by event type.
 */
public final class AnalyticsEventInvoker implements ListenerSet.Event {
    public final int eventType;
    public final AnalyticsListener.EventTime eventTime;
    public final PlaybackException error;

    public AnalyticsEventInvoker(AnalyticsListener.EventTime eventTime, PlaybackException error, int i) {
        this.eventType = i;
        this.eventTime = eventTime;
        this.error = error;
    }

    @Override
    public final void invoke(Object obj) {

        // Only 0 selects bb, and every other value, negatives included, goes to P, so any new
        // selector needs its own case above default.
        switch (this.eventType) {
            case 0: {
                DefaultAnalyticsCollector.bb(this.eventTime, this.error, (AnalyticsListener) obj);
                return;
            }
            default: {
                DefaultAnalyticsCollector.P(this.eventTime, this.error, (AnalyticsListener) obj);
                return;
            }
        }
    }
}
