/*
 * Wraps a target object and an integer action code in a Runnable, so one class can carry several
 * deferred UI calls. Codes 0, 1 and 2 cast the target to VlcPlayerActivity and call its
 * progress-bar methods.
 */
package com.lorvevik.playoneplus.view.presenter;

public final class RunnableDispatcher implements Runnable {
    public final int action;
    public final Object target;

    public RunnableDispatcher(Object obj, int i) {
        this.action = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                VlcPlayerActivity.showProgressBar((VlcPlayerActivity) this.target);
                return;
            case 1:
                VlcPlayerActivity.hideProgressBar((VlcPlayerActivity) this.target);
                return;
            case 2:
                VlcPlayerActivity.hideProgressBarOnPlaying((VlcPlayerActivity) this.target);
                return;
            // Every code other than 0–2 lands here, so the target must then be a
            // MyListCardPresenter.ViewHolder or the cast throws ClassCastException.
            default:
                MyListCardPresenter.bringOverlaysToFront((MyListCardPresenter.ViewHolder) this.target);
                return;
        }
    }
}
