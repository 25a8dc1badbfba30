/*
 * Focus listener that passes each focus change, with the view and its focus flag, to one of two
 * static handlers on the offline player activity, chosen by the which code set at construction.
 */
package unnamed;

import android.view.View;

import com.lorvevik.playoneplus.view.OfflinePlayerActivity;

public final class OfflinePlayerFocusListener implements View.OnFocusChangeListener {
    public final OfflinePlayerActivity activity;
    public final int which;

    public OfflinePlayerFocusListener(OfflinePlayerActivity offlinePlayerActivity, int which) {
        this.which = which;
        this.activity = offlinePlayerActivity;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        int i = this.which;
        OfflinePlayerActivity offlinePlayerActivity = this.activity;
        switch (i) {
            case 0:
                OfflinePlayerActivity.onPrimaryFocusChange(offlinePlayerActivity, view, hasFocus);
                return;
            // Every code other than 0, not only 1, reaches the secondary handler.
            default:
                OfflinePlayerActivity.onSecondaryFocusChange(offlinePlayerActivity, view, hasFocus);
                return;
        }
    }
}
