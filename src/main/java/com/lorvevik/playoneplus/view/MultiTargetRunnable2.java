/*
 * Defers one of seventeen numbered one-argument calls, or a default one, so each can be posted as
 * a Runnable. The calls cover channel start, EPG and recording updates, favorites, login, updates,
 * offline library work and player UI. target is the receiver or first argument and argument the
 * second, both cast in run(), so kind must match the stored types. Values 17 and up, and negative
 * ones, fall to the VideoDetailsViewHolder branch.
 */
package com.lorvevik.playoneplus.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorvevik.playoneplus.model.Channel;
import com.lorvevik.playoneplus.model.config.UpdateInfo;
import com.lorvevik.playoneplus.offline.OfflineLibraryStore;
import com.lorvevik.playoneplus.offline.TvRecordingManager;

import java.util.List;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.MediaPlayer;

/** Shared by several call sites; {@code kind} selects the call. */
public final class MultiTargetRunnable2 implements Runnable {
    public final int kind;
    public final Object target;
    /**
     * Its type depends on kind: a Channel, List, session, Runnable, EditText, UpdateInfo array,
     * View, library item, Context, String, AlertDialog, LibVLC, TextView or ScrollView.
     */
    public final Object argument;

    /**
     * The order is kind, target, argument; nothing is checked here, so a mismatched pair fails
     * with ClassCastException when run() executes.
     */
    public MultiTargetRunnable2(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                LiveTvLauncherActivity.FirstChannelCallback.invokeStartPlayerFromChannel((LiveTvLauncherActivity.FirstChannelCallback) target, (Channel) argument);
                break;
            }
            case 1: {
                PlayerActivity$33.invokeUpdateEpgUi((PlayerActivity$33) target, (List) argument);
                break;
            }
            case 2: {
                PlayerActivity$34.onSessionUpdated((PlayerActivity$34) target, (TvRecordingManager.Session) argument);
                break;
            }
            case 3: {
                // Kinds 3 and 4 take a Runnable as argument and pass it on to the adapter helper.
                CategoryAdapter.promptPasswordThenRun((CategoryAdapter) target, (Runnable) argument);
                break;
            }
            case 4: {
                ChannelAdapter.syncFavoritesThen((ChannelAdapter) target, (Runnable) argument);
                break;
            }
            case 5: {
                LoginActivity.clearActiveCodeInput((LoginActivity) target, (EditText) argument);
                break;
            }
            case 6: {
                // argument must be an UpdateInfo array, and it is cast and passed as a whole.
                MainActivity.showUpdateDialogFor((MainActivity) target, (UpdateInfo[]) argument);
                break;
            }
            case 7: {
                MainActivity.onApiNoticeShown((MainActivity) target, (View) argument);
                break;
            }
            case 8: {
                // Here target is a ScrollView rather than an owning object; kind 11 likewise uses
                // a TextView as target.
                ModernFilterDialog.scrollToChild((ScrollView) target, (View) argument);
                break;
            }
            case 9: {
                OfflineLibraryActivity.deleteConfirmedItem((OfflineLibraryActivity) target, (OfflineLibraryStore.Item) argument);
                break;
            }
            case 10: {
                // argument is passed as a plain Context, separate from the activity in target.
                OfflineLibraryActivity.scanLibraryInBackground((OfflineLibraryActivity) target, (Context) argument);
                break;
            }
            case 11: {
                PlayerActivity.setNetworkSpeedText((TextView) target, (String) argument);
                break;
            }
            case 12: {
                PlayerActivity.keepVodSeekControlsVisibleOnFocus((PlayerActivity) target, (View) argument);
                break;
            }
            case 13: {
                PlayerActivity.callShowNetflixTrackMenu((PlayerActivity) target, (AlertDialog) argument);
                break;
            }
            case 14: {
                // target is the libVLC MediaPlayer and argument the LibVLC instance, both handed
                // to the player's static helper.
                PlayerActivity.releaseVlcPlayerSafely2((MediaPlayer) target, (LibVLC) argument);
                break;
            }
            case 15: {
                PlayerActivity.updateNetworkSpeedView((PlayerActivity) target, (TextView) argument);
                break;
            }
            case 16: {
                // Here the player activity is target and the ScrollView is argument, the reverse
                // of the kind 8 layout.
                PlayerActivity.centerTodayEpgTabScroll((PlayerActivity) target, (ScrollView) argument);
                break;
            }
            default: {
                // Reached by any kind outside 0 to 16, so target must then be a
                // VideoDetailsViewHolder and argument a TextView.
                VideoDetailsViewHolder.onTextViewReady((VideoDetailsViewHolder) target, (TextView) argument);
                break;
            }
        }
    }
}
