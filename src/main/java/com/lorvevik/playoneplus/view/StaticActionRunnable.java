/*
 * Runs one of six static calls that take no arguments, chosen only by kind; an instance holds
 * nothing besides kind.
 */
package com.lorvevik.playoneplus.view;

/** Shared by several call sites; {@code kind} selects the call. */
public final class StaticActionRunnable implements Runnable {
    public final int kind;

    public StaticActionRunnable(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        // Kinds 0 to 4 map to helpers of PlayerActivity$18, $33, $57 and OfflineLibraryActivity,
        // and every other value calls PlayerActivity.fetchEpgWeekDataNow.
        switch (kind) {
            case 0: {
                PlayerActivity$18.invokeChannelClickNoOp();
                break;
            }
            case 1: {
                PlayerActivity$33.invokeOnResponseNoOp();
                break;
            }
            case 2: {
                PlayerActivity$33.invokeOnFailureNoOp();
                break;
            }
            case 3: {
                PlayerActivity$57.doNothing();
                break;
            }
            case 4: {
                OfflineLibraryActivity.noOpSideMenuAction();
                break;
            }
            default: {
                PlayerActivity.fetchEpgWeekDataNow();
                break;
            }
        }
    }
}
