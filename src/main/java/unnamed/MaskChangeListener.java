package unnamed;

import android.graphics.RectF;

/**
 * Receives the current mask rectangle whenever it changes.
 */
public interface MaskChangeListener {
    /**
     * Called when the current mask is changed.
     *
     * @param mask The current mask.
     */
    void onMaskChanged(RectF mask);
}
