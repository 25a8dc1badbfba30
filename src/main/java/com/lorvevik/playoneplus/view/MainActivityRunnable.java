/*
 * Posts one of two MainActivity calls through the ConfigCallback's activity field: kind 0 checks
 * subscription status, and any other kind calls getConfigData.
 */
package com.lorvevik.playoneplus.view;

/** Shared by several call sites; {@code kind} selects the call. */
public final class MainActivityRunnable implements Runnable {
    public final int kind;
    /**
     * Its activity field is read when run() executes, not when this object is built.
     */
    public final MainActivity.ConfigCallback owner;

    public MainActivityRunnable(MainActivity.ConfigCallback owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                owner.activity.checkSubscriptionStatus();
                break;
            }
            default: {
                owner.activity.getConfigData();
                break;
            }
        }
    }
}
