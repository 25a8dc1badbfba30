/*
 * OnShowListener that dispatches a dialog's show event to a player-screen handler chosen by the
 * which code, passing along the activity, the dialog and an untyped extra. The activity and extra
 * are cast only inside the chosen branch. Codes 0 and 1 require a PlayerActivity with a
 * LinearLayout extra, for the track-names and subtitle-customization dialogs, while any other code
 * requires an OfflinePlayerActivity with a List extra for the track chooser.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.lorvevik.playoneplus.view.OfflinePlayerActivity;
import com.lorvevik.playoneplus.view.PlayerActivity;

import java.util.List;

public final class PlayerDialogShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final Object extra;
    public final FragmentActivity activity;
    public final int which;

    public PlayerDialogShowListener(FragmentActivity fragmentActivity, AlertDialog alertDialog, Object extra, int which) {
        this.which = which;
        this.activity = fragmentActivity;
        this.dialog = alertDialog;
        this.extra = extra;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        int i = this.which;
        AlertDialog alertDialog = this.dialog;
        Object content = this.extra;
        FragmentActivity fragmentActivity = this.activity;
        switch (i) {
            case 0:
                PlayerActivity.onTrackNamesDialogShown((PlayerActivity) fragmentActivity, alertDialog, (LinearLayout) content, dialogInterface);
                return;
            case 1:
                PlayerActivity.onSubtitleCustomizationDialogShown((PlayerActivity) fragmentActivity, alertDialog, (LinearLayout) content, dialogInterface);
                return;
            default:
                // The cast to a raw List checks no element types, so wrong elements fail later
                // inside the handler.
                OfflinePlayerActivity.onTrackChooserDialogShown((OfflinePlayerActivity) fragmentActivity, alertDialog, (List) content, dialogInterface);
                return;
        }
    }
}
