/*
 * Image button that keeps the visibility last set through its public setter apart from internal
 * changes, so a caller's choice can be restored.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

@SuppressLint(value={"AppCompatCustomView"})
public class UserVisibilityImageButton
extends ImageButton {
    // This initializer runs after the superclass constructor returns, so the field starts from
    // whatever visibility the base construction applied.
    public int userSetVisibility = this.getVisibility();

    public UserVisibilityImageButton(Context context) {
        this(context, null);
    }

    public UserVisibilityImageButton(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public UserVisibilityImageButton(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    // Passing false changes only what is shown: after setVisibility(GONE) then
    // internalSetVisibility(VISIBLE, false), the button shows but getUserSetVisibility still
    // returns GONE.
    public final void internalSetVisibility(int visibility, boolean setByUser) {
        super.setVisibility(visibility);
        if (setByUser) {
            this.userSetVisibility = visibility;
        }
    }

    public final int getUserSetVisibility() {
        return this.userSetVisibility;
    }

    @Override
    public void setVisibility(int visibility) {
        this.internalSetVisibility(visibility, true);
    }
}
