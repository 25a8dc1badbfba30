/*
 * Serves as one DialogInterface.OnClickListener type for several dialog buttons, with kind
 * choosing the action on click and target giving the object it acts on.
 */
package com.lorvevik.playoneplus.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/** Shared by several call sites; {@code kind} selects the call. */
public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final int kind;
    /**
     * Cast to MainActivity for kinds 0 and 1 and to PlayerActivity$57 for every other kind.
     */
    public final Object target;

    public DialogButtonListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Kind 0 forwards to MainActivity's handler, kind 1 opens the system settings screen
        // through the target activity, and any other value goes to PlayerActivity$57.
        switch (kind) {
            case 0: {
                MainActivity.onUpdateLaterClicked((MainActivity) target, dialog, which);
                break;
            }
            case 1: {
                // The settings button of MainActivity's no-connection dialog.
                ((MainActivity) target).startActivity(new Intent(Settings.ACTION_SETTINGS));
                break;
            }
            default: {
                ((PlayerActivity$57) target).onReconnectConfirmed(dialog, which);
                break;
            }
        }
    }
}
