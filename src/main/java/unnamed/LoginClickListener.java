/*
 * Four of the handlers are static methods that take the activity explicitly, while the fallback
 * calls an instance method on the same activity.
 */
package unnamed;

import android.view.View;

import com.lorvevik.playoneplus.view.LoginActivity;

/**
 * Click listener that forwards the click to a LoginActivity handler chosen by action index.
 */
public final class LoginClickListener implements View.OnClickListener {

    public final int clickAction;
    public final LoginActivity activity;

    public LoginClickListener(LoginActivity activity, int i) {
        this.clickAction = i;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Indices 0 to 3 select fixed handlers, and any other value, 4 or otherwise, ends in
        // sendVerificationCode.
        switch (clickAction) {
            case 0: LoginActivity.onTestImageClick(activity, view);           return;
            case 1: LoginActivity.onTestAudioClick(activity, view);           return;
            case 2: LoginActivity.continueWithActiveCode(activity, view);     return;
            case 3: LoginActivity.startLoginWithMac(activity, view);          return;
            default:  activity.sendVerificationCode(view);                       return;
        }
    }
}
