package com.lorvevik.playoneplus.offline;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * The storage screens' TV dialog: a title, a scrolling message and up to two buttons. A null
 * action only closes the dialog; a null negative text leaves that button out.
 */
public final class TvStorageDialog {

    public static void show(Activity activity, String title, String message,
                            String positiveText, Runnable positiveAction,
                            String negativeText, Runnable negativeAction) {
        if (activity == null || activity.isFinishing()) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Dialog_Alert)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, (dialog, which) -> {
                    if (positiveAction != null) positiveAction.run();
                });
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, (dialog, which) -> {
                if (negativeAction != null) negativeAction.run();
            });
        }
        builder.show();
    }

    private TvStorageDialog() { }
}
