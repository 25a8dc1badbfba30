/*
 * Packs a subtitle-dialog callback's receiver, dialog and three ints into a Runnable so the call
 * can be posted and run later, with run() picking the static method by kind. The first constructor
 * fixes kind at 13, which reaches the default branch, and stores a String in the dialog slot. The
 * second takes kind from its caller along with an AlertDialog. All fields are final, so each
 * instance always makes one fixed call with the values captured at construction.
 */
package com.lorvevik.playoneplus.view;

import android.app.AlertDialog;

/** Shared by several call sites; {@code kind} selects the call. */
public final class AlertDialogRunnable implements Runnable {
    /**
     * Selects the branch in run(): values 0 to 12 go to PlayerActivity helpers, and every other
     * value, including the 13 set by the first constructor, goes to
     * PlayerActivity$38.onStatusChanged.
     */
    public final int kind;
    /**
     * Holds either a PlayerActivity or a PlayerActivity$38, and run() casts it according to kind,
     * so a kind paired with the wrong receiver throws ClassCastException only when run() executes.
     */
    public final Object activity;
    public final int first;
    public final int second;
    /**
     * Holds an AlertDialog for kinds 0 to 12 and a String for the default branch; which one
     * depends on the constructor used.
     */
    public final Object dialog;
    public final int third;

    /**
     * Example: new AlertDialogRunnable(owner, 1, 2, text, 3) stores kind 13, so run() calls
     * onStatusChanged(owner, 1, 2, text, 3) with the ints in the same order.
     */
    public AlertDialogRunnable(PlayerActivity$38 owner, int first, int second, String text, int third) {
        this.kind = 13;
        this.activity = owner;
        this.first = first;
        this.second = second;
        this.dialog = text;
        this.third = third;
    }

    /**
     * The caller must pass a kind from 0 to 12 to reach a PlayerActivity helper; first, second and
     * third reach that helper in this order.
     */
    public AlertDialogRunnable(PlayerActivity activity, AlertDialog dialog, int first, int second, int third, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.dialog = dialog;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                PlayerActivity.onSubtitleSizeChanged((PlayerActivity) activity, (AlertDialog) dialog, first, second, third);
                break;
            }
            case 1: {
                PlayerActivity.dispatchSubtitleDialogPrimary((PlayerActivity) activity, (AlertDialog) dialog, first, second, third);
                break;
            }
            case 2: {
                PlayerActivity.relaySubtitleCustomizationChange163((PlayerActivity) activity, (AlertDialog) dialog, first, second, third);
                break;
            }
            case 3: {
                PlayerActivity.dispatchSubtitleDialogSecondary((PlayerActivity) activity, (AlertDialog) dialog, first, second, third);
                break;
            }
            case 4: {
                PlayerActivity.onSubtitleBackgroundChanged((PlayerActivity) activity, (AlertDialog) dialog, first, second, third);
                break;
            }
            case 5: {
                PlayerActivity.onSubtitleFontChanged((PlayerActivity) activity, (AlertDialog) dialog, first, second, third);
                break;
            }
            case 6: {
                PlayerActivity.onSubtitleColorChanged((PlayerActivity) activity, (AlertDialog) dialog, first, second, third);
                break;
            }
            case 7: {
                PlayerActivity.forwardSubtitleColorChange((PlayerActivity) activity, (AlertDialog) dialog, first, second, third);
                break;
            }
            case 8: {
                PlayerActivity.onSubtitleOutlineChanged((PlayerActivity) activity, (AlertDialog) dialog, first, second, third);
                break;
            }
            case 9: {
                PlayerActivity.forwardSubtitleSizeChange((PlayerActivity) activity, (AlertDialog) dialog, first, second, third);
                break;
            }
            case 10: {
                PlayerActivity.relaySubtitleCustomizationChange159((PlayerActivity) activity, (AlertDialog) dialog, first, second, third);
                break;
            }
            case 11: {
                PlayerActivity.reopenSubtitleCustomizationDialog((PlayerActivity) activity, (AlertDialog) dialog, first, second, third);
                break;
            }
            case 12: {
                PlayerActivity.onSubtitleSeekChanged((PlayerActivity) activity, (AlertDialog) dialog, first, second, third);
                break;
            }
            default: {
                PlayerActivity$38.onStatusChanged((PlayerActivity$38) activity, first, second, (String) dialog, third);
                break;
            }
        }
    }
}
