/*
 * Runs one of four OfflinePlayerActivity static routines as a Runnable, chosen by kind and handed
 * the stored activity.
 */
package unnamed;

import com.lorvevik.playoneplus.view.OfflinePlayerActivity;

public final class OfflinePlayerTask implements Runnable {
    public final int kind;
    public final OfflinePlayerActivity activity;

    public OfflinePlayerTask(OfflinePlayerActivity offlinePlayerActivity, int i) {
        this.kind = i;
        this.activity = offlinePlayerActivity;
    }

    @Override
    public final void run() {
        // Kinds 0 to 2 are explicit. Kind 3 and every other value, negatives included, go to
        // runDeferredTask.
        switch (this.kind) {
            case 0:
                OfflinePlayerActivity.runDelayedTask(this.activity);
                return;
            case 1:
                OfflinePlayerActivity.runUiTask(this.activity);
                return;
            case 2:
                OfflinePlayerActivity.runScheduledTask(this.activity);
                return;
            default:
                OfflinePlayerActivity.runDeferredTask(this.activity);
                return;
        }
    }
}
