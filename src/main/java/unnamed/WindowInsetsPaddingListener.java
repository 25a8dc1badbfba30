/*
 * Moves a view's content below the system bars each time insets are applied, adding the top inset
 * to a base padding and optionally to a base height. Both bases are fixed at construction, so
 * repeated calls do not accumulate.
 */
package unnamed;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Adds the top system bar inset to the view's top padding and, when a height is given,
 * to its height.
 */
public final class WindowInsetsPaddingListener implements OnApplyWindowInsetsListener {

    public final int fixedHeight;
    public final View view;
    public final int paddingTop;

    public WindowInsetsPaddingListener(int i, View view, int i2) {
        this.fixedHeight = i;
        this.view = view;
        this.paddingTop = i2;
    }


    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        int topInset = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top;
        // The view passed in is ignored, and the stored view is the one changed.
        View target = this.view;
        int fixedHeight = this.fixedHeight;
        // A negative fixedHeight such as -1 leaves the height untouched, while 100 with a 24 inset
        // sets the height to 124.
        if (fixedHeight >= 0) {
            target.getLayoutParams().height = fixedHeight + topInset;
            target.setLayoutParams(target.getLayoutParams());
        }
        target.setPadding(target.getPaddingLeft(), this.paddingTop + topInset, target.getPaddingRight(), target.getPaddingBottom());
       
        return insets;
    }

}
