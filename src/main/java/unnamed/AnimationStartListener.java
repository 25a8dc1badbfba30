/*
 * Animator listener that, at animation start, marks the controller's target as running through
 * setRunning(true); every other animator callback stays as the adapter's empty default.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class AnimationStartListener extends AnimatorListenerAdapter {
    public final AnimationController controller;

    public AnimationStartListener(AnimationController controller) {
        this.controller = controller;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        this.controller.target.setRunning(true);
    }
}
