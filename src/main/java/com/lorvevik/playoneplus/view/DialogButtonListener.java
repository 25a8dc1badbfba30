package com.lorvevik.playoneplus.view;

import android.content.DialogInterface;

/** Merged lambda implementation; {@code kind} selects the call. */
public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public DialogButtonListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                MainActivity.onUpdateLaterClicked((MainActivity) target, dialog, which);
                break;
            }
            case 1: {
                MainActivity.openDisplaySettings((MainActivity) target, dialog, which);
                break;
            }
            default: {
                PlayerActivity$57.onReconnectConfirmed((PlayerActivity$57) target, dialog, which);
                break;
            }
        }
    }
}
