package com.lorvevik.playoneplus.view;

/** Merged lambda implementation; {@code kind} selects the call. */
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
            case 0: {
                PlayerActivity$38.onActivityReady(activity);
                break;
            }
            case 1: {
                PlayerActivity$55.invokeRestoreVodSeekFocus(activity);
                break;
            }
            case 2: {
                PlayerActivity.setupInactivityCheckNow(activity);
                break;
            }
            case 3: {
                PlayerActivity.applyPendingUiState(activity);
                break;
            }
            case 4: {
                PlayerActivity.applyPendingUiState(activity);
                break;
            }
            case 5: {
                PlayerActivity.applyPendingUiState(activity);
                break;
            }
            case 6: {
                PlayerActivity.relayFocusPlayPause(activity);
                break;
            }
            case 7: {
                PlayerActivity.callShowRecordingUsbDiagnostic(activity);
                break;
            }
            case 8: {
                PlayerActivity.closeChannelsListNow(activity);
                break;
            }
            case 9: {
                PlayerActivity.onCreateInitialized(activity);
                break;
            }
            case 10: {
                PlayerActivity.runPendingPlayerTask(activity);
                break;
            }
            case 11: {
                PlayerActivity.invokeHideAllControls(activity);
                break;
            }
            case 12: {
                PlayerActivity.onInitStepSeven(activity);
                break;
            }
            case 13: {
                PlayerActivity.runDeferredInit(activity);
                break;
            }
            case 14: {
                PlayerActivity.forwardNewLambda(activity);
                break;
            }
            case 15: {
                PlayerActivity.relayInitialSetupLambda(activity);
                break;
            }
            case 16: {
                PlayerActivity.invokeInitLambda(activity);
                break;
            }
            case 17: {
                PlayerActivity.initializeAfterCreate(activity);
                break;
            }
            case 18: {
                PlayerActivity.runInitCallback(activity);
                break;
            }
            case 19: {
                PlayerActivity.forwardInitialPlaybackStep(activity);
                break;
            }
            case 20: {
                PlayerActivity.forwardHideVlcOverlay(activity);
                break;
            }
            case 21: {
                PlayerActivity.finishTvTourAndOpenChannelsNow(activity);
                break;
            }
            case 22: {
                PlayerActivity.fallbackToVlcPlayer(activity);
                break;
            }
            case 23: {
                PlayerActivity.callShowSubtitleCustomizationDialog(activity);
                break;
            }
            case 24: {
                PlayerActivity.dismissLoadingDialogSafely(activity);
                break;
            }
            case 25: {
                PlayerActivity.showTvChannelOverlayNow(activity);
                break;
            }
            case 26: {
                PlayerActivity.showTvChannelOverlayNow(activity);
                break;
            }
            case 27: {
                PlayerActivity.showTvChannelOverlayNow(activity);
                break;
            }
            case 28: {
                PlayerActivity.dismissLoadingDialogSafely(activity);
                break;
            }
            default: {
                PlayerActivity.refreshCurrentChannelUi(activity);
                break;
            }
        }
    }
}
