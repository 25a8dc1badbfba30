/*
 * Carries a message from PlayerActivity$34 to one of its two static methods: kind 0 selects
 * showRecordingStatus, and any other kind selects showRecordingError.
 */
package com.lorvevik.playoneplus.view;

/** Shared by several call sites; {@code kind} selects the call. */
public final class PlayerActivity34Runnable implements Runnable {
    public final int kind;
    public final PlayerActivity$34 owner;
    /**
     * Passed unchanged as the second argument in both branches.
     */
    public final String message;

    public PlayerActivity34Runnable(PlayerActivity$34 owner, String message, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                PlayerActivity$34.showRecordingStatus(owner, message);
                break;
            }
            default: {
                PlayerActivity$34.showRecordingError(owner, message);
                break;
            }
        }
    }
}
