package com.lorvevik.playoneplus.view;

import android.app.AlertDialog;
import android.view.View;

/** Shared by several call sites; {@code kind} selects the call. */
public final class LoginClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object dialog;
    public final Object extra;

    public LoginClickListener(LoginActivity target, AlertDialog dialog, String extra) {
        this.kind = 1;
        this.target = target;
        this.dialog = dialog;
        this.extra = extra;
    }

    public LoginClickListener(Object target, Object extra, int kind, Object dialog) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0: {
                LoginActivity.DeviceCheckCallback.dispatchConfirmClick((LoginActivity.DeviceCheckCallback) target, (String) extra, (String) dialog, v);
                break;
            }
            case 1: {
                LoginActivity.confirmVerificationEmail((LoginActivity) target, (AlertDialog) dialog, (String) extra, v);
                break;
            }
            default: {
                // 2, 3 and 4 were the player's onRelatedMovieClicked, relayCatalogMovieSuggestionClick
                // and showInactivityWarningFor: the player has no such dialogs, and no caller builds
                // these kinds.
                throw new IllegalArgumentException("No click handler of kind " + kind);
            }
        }
    }
}
