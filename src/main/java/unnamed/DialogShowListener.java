/*
 * Single OnShowListener class that routes a dialog's show event to one of three screen handlers,
 * picked by the which code fixed at construction. The owner and callback are stored untyped and
 * cast only inside the chosen branch. Each code therefore needs matching arguments: 0 takes a
 * Dialog and GridLayout for the catalog filter bar, 1 a MainActivity and AlertDialog, and any
 * other value an AlertDialog and TextView for the offline library.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.GridLayout;
import android.widget.TextView;

import com.lorvevik.playoneplus.view.CatalogFilterBar;
import com.lorvevik.playoneplus.view.MainActivity;
import com.lorvevik.playoneplus.view.OfflineLibraryActivity;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final KeyEvent.Callback callbackTarget;
    public final Object owner;
    public final int which;

    public DialogShowListener(Object owner, KeyEvent.Callback callback, int which) {
        this.which = which;
        this.owner = owner;
        this.callbackTarget = callback;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        int i = this.which;
        KeyEvent.Callback callback = this.callbackTarget;
        Object target = this.owner;
        switch (i) {
            case 0:
                CatalogFilterBar.onKeyboardDialogShown((Dialog) target, (GridLayout) callback, dialogInterface);
                return;
            case 1:
                MainActivity.onAdjustmentDialogShown((MainActivity) target, (AlertDialog) callback, dialogInterface);
                return;
            // Every value besides 0 and 1, negatives included, lands here, and mismatched
            // arguments throw ClassCastException at the casts.
            default:
                OfflineLibraryActivity.onDeleteDialogShown((AlertDialog) target, (TextView) callback, dialogInterface);
                return;
        }
    }
}
