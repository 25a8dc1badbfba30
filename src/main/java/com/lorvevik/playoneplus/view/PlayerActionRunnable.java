package com.lorvevik.playoneplus.view;

/** Shared by several call sites; {@code kind} selects the call. */
public final class PlayerActionRunnable implements Runnable {
    public final int kind;
    public final PlayerActivity activity;

    public PlayerActionRunnable(PlayerActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1: {
                PlayerActivity$55.invokeRestoreVodSeekFocus(activity);
                break;
            }
            case 6: {
                activity.focusPlayPauseSafe();
                break;
            }
            case 8: {
                activity.closeChannelsList();
                break;
            }
            case 11: {
                activity.hideAllControlsImediatamente();
                break;
            }
            case 24: {
                activity.hideLoadingDialog();
                break;
            }
            case 28: {
                activity.hideLoadingDialog();
                break;
            }
            case 0: case 2: case 3: case 4: case 5: case 7: case 9: case 10: case 12: case 13: case 14:
            case 15: case 16: case 17: case 18: case 19: case 20: case 21: case 22: case 23: case 25:
            case 26: case 27: {
                // 0 was PlayerActivity$38.onActivityReady, a class the program lacks; the others the
                // player's setupInactivityCheckNow, applyPendingUiState (3 to 5),
                // callShowRecordingUsbDiagnostic, onCreateInitialized, runPendingPlayerTask,
                // onInitStepSeven, runDeferredInit, forwardNewLambda, relayInitialSetupLambda,
                // invokeInitLambda, initializeAfterCreate, runInitCallback,
                // forwardInitialPlaybackStep, forwardHideVlcOverlay, finishTvTourAndOpenChannelsNow,
                // fallbackToVlcPlayer, callShowSubtitleCustomizationDialog and
                // showTvChannelOverlayNow (25 to 27): the player has no such step, and no caller
                // builds these kinds.
                throw new IllegalArgumentException("No player task of kind " + kind);
            }
            default: {
                activity.refreshChannelUiForCurrentChannel("PlayerActionRunnable");
                break;
            }
        }
    }
}
