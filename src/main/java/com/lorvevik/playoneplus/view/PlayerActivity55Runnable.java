/*
 * Maps a kind to one of five parameterless actions of PlayerActivity$55, each called with only the
 * owner. Several kinds share an action: 0, 12 and 13 call invokeFocusPlayPauseSafe, while 2 to 4
 * and 6 to 11 call invokeHideExoTvButtonsForce. Kind 1 and kind 5 each have their own action, and
 * everything outside 0 to 13 applies the category controls.
 */
package com.lorvevik.playoneplus.view;

/** Shared by several call sites; {@code kind} selects the call. */
public final class PlayerActivity55Runnable implements Runnable {
    public final int kind;
    /**
     * Never reassigned after construction; every branch passes it as the only argument.
     */
    public final PlayerActivity$55 owner;

    public PlayerActivity55Runnable(PlayerActivity$55 owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void run() {
        // Any value outside 0 to 13, negative ones included, reaches
        // invokeApplyControlsForCategory instead of throwing.
        switch (kind) {
            case 0: {
                PlayerActivity$55.invokeFocusPlayPauseSafe(owner);
                break;
            }
            case 1: {
                // Kind 1 is the only one that selects invokeShowProgressBarIfBuffering.
                PlayerActivity$55.invokeShowProgressBarIfBuffering(owner);
                break;
            }
            case 2: {
                PlayerActivity$55.invokeHideExoTvButtonsForce(owner);
                break;
            }
            case 3: {
                PlayerActivity$55.invokeHideExoTvButtonsForce(owner);
                break;
            }
            case 4: {
                PlayerActivity$55.invokeHideExoTvButtonsForce(owner);
                break;
            }
            case 5: {
                // Kind 5 calls invokeFocusPlayPause, not the Safe variant used by kinds 0, 12 and
                // 13.
                PlayerActivity$55.invokeFocusPlayPause(owner);
                break;
            }
            case 6: {
                PlayerActivity$55.invokeHideExoTvButtonsForce(owner);
                break;
            }
            case 7: {
                PlayerActivity$55.invokeHideExoTvButtonsForce(owner);
                break;
            }
            case 8: {
                PlayerActivity$55.invokeHideExoTvButtonsForce(owner);
                break;
            }
            case 9: {
                PlayerActivity$55.invokeHideExoTvButtonsForce(owner);
                break;
            }
            case 10: {
                PlayerActivity$55.invokeHideExoTvButtonsForce(owner);
                break;
            }
            case 11: {
                PlayerActivity$55.invokeHideExoTvButtonsForce(owner);
                break;
            }
            case 12: {
                PlayerActivity$55.invokeFocusPlayPauseSafe(owner);
                break;
            }
            case 13: {
                PlayerActivity$55.invokeFocusPlayPauseSafe(owner);
                break;
            }
            default: {
                // Example: kind 14 matches no case, so run() calls
                // invokeApplyControlsForCategory(owner).
                PlayerActivity$55.invokeApplyControlsForCategory(owner);
                break;
            }
        }
    }
}
