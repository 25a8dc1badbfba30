/*
 * A Runnable that carries a kind, a target and a boolean, and on run passes the boolean to the
 * handler that kind selects. Kind 0 sets side menu visibility, kind 1 sets loading visibility, and
 * any other kind goes to HomeNewActivity$6.onResultDelivered.
 */
package com.lorvevik.playoneplus.view.fragments.testFolder;

// Runnable that passes a stored flag to the task selected by kind.
public final class ToggleTask implements Runnable {
    public final int kind;
    public final Object target;
    public final boolean maybe_alert;

    public ToggleTask(int kind, Object aBlock, boolean alert) {
        this.kind = kind;
        this.target = aBlock;
        this.maybe_alert = alert;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        boolean alert = this.maybe_alert;
        Object aBlock = target;
        // The target is cast per kind, so it must match that kind, or run throws
        // ClassCastException.
        switch (kind) {
            case 0:
                HomeNewActivity.setSideMenuVisible((HomeNewActivity) aBlock, alert);
                return;
            case 1:
                HomeNewActivity.setLoadingVisible((HomeNewActivity) aBlock, alert);
                return;
            default: 
                HomeNewActivity$6.onResultDelivered((HomeNewActivity$6) aBlock, alert);
                return;
        }
    }
}
