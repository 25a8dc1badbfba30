package unnamed;

import android.view.View;

public interface ContentReceiver {
    /**
     * Handles a payload aimed at a view and returns a payload.
     */
    ContentPayload onReceiveContent(View view, ContentPayload payload);
}
