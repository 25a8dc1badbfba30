/*
 * Contract for handling content delivered to a view, returning a ContentInfoCompat result.
 */
package unnamed;

import android.view.View;

import androidx.core.view.ContentInfoCompat;

public interface ContentReceiver {
    ContentInfoCompat onReceiveContent(View view, ContentInfoCompat payload);
}
