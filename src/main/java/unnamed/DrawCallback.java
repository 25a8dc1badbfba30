/*
 * Callback for drawing onto a canvas with a paint and bitmap, and for bounds changes.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public interface DrawCallback {
    void onDraw(Canvas canvas, Paint paint, Bitmap bitmap);

    void onBoundsChange(Rect rect);
}
