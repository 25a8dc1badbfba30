/*
 * Animator update listener that calls updateValues on its owner each frame, ignoring the
 * animator's own current value.
 */
package unnamed;

import android.animation.ValueAnimator;

public final class ValuesUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final ValuesAnimatorOwner target;

    public ValuesUpdateListener(ValuesAnimatorOwner owner) {
        this.target = owner;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        this.target.updateValues();
    }
}
