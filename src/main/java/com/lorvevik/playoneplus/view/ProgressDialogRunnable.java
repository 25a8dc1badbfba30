/*
 * Posts a progress update carrying two ints: kinds 0 and 1 both call
 * PlayerActivity$38.onProgressChanged, and any other kind updates a ProgressDialog through
 * MainActivity.
 */
package com.lorvevik.playoneplus.view;

import android.app.ProgressDialog;

/** Shared by several call sites; {@code kind} selects the call. */
public final class ProgressDialogRunnable implements Runnable {
    public final int kind;
    /**
     * Cast to PlayerActivity$38 for kinds 0 and 1 and to ProgressDialog otherwise.
     */
    public final Object target;
    public final int first;
    public final int second;

    /**
     * The order is first, second, kind, target; first and second reach the handler in that order.
     */
    public ProgressDialogRunnable(int first, int second, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                PlayerActivity$38.onProgressChanged((PlayerActivity$38) target, first, second);
                break;
            }
            case 1: {
                PlayerActivity$38.onProgressChanged((PlayerActivity$38) target, first, second);
                break;
            }
            default: {
                MainActivity.updateDownloadProgress((ProgressDialog) target, first, second);
                break;
            }
        }
    }
}
