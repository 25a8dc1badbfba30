/*
 * Packs one of four deferred calls into a single runnable: two mini-player toggles and a movie
 * suggestion on the player activity, or a download started from a details fragment. Arguments live
 * in untyped slots, and run casts them back to the types the chosen branch needs. Each constructor
 * must therefore fill the slots in the order its branch reads them.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.android.exoplayer2.ui.PlayerView;
import com.lorvevik.playoneplus.offline.OfflineStorageManager;
import com.lorvevik.playoneplus.view.PlayerActivity;
import com.lorvevik.playoneplus.view.fragments.CustomVideoDetailsFragment;

import java.util.Date;

import org.videolan.libvlc.util.VLCVideoLayout;

public final class PlayerActivityRunnable implements Runnable {
    public final int action;
    public final Object fourthArg;
    public final Object firstArg;
    public final Object thirdArg;
    public final Object secondArg;
    /**
     * Holds either the player activity or the details fragment; its type must match the action.
     */
    public final Object target;
    public final int intArg;

    /**
     * Used with action 1 or 2; the caller's code decides which mini-player toggle run performs,
     * and the view arguments land in the four slots in parameter order.
     */
    public PlayerActivityRunnable(PlayerActivity activity, int intArg, RelativeLayout layout, FrameLayout container, FrameLayout videoLayout, ViewGroup group, int action) {
        this.action = action;
        this.target = activity;
        this.intArg = intArg;
        this.firstArg = layout;
        this.secondArg = container;
        this.thirdArg = videoLayout;
        this.fourthArg = group;
    }

    @Override
    public final void run() {
        Object target = this.target;
        int action = this.action;
        Object thirdArg = this.thirdArg;
        Object fourthArg = this.fourthArg;
        Object secondArg = this.secondArg;
        Object firstArg = this.firstArg;
        switch (action) {
            // Reached for action 3, which the fragment constructor sets, and for any unmatched
            // code.
            default: {
                CustomVideoDetailsFragment.startDownloadToStorage((CustomVideoDetailsFragment)target, (Context)firstArg, (OfflineStorageManager.StorageLocation)secondArg, (Uri)thirdArg, this.intArg, (Runnable)fourthArg);
                break;
            }
            case 2: {
                PlayerActivity.invokeToggleMiniPlayer((PlayerActivity)target, this.intArg, (RelativeLayout)firstArg, (FrameLayout)secondArg, (PlayerView)thirdArg, (PlayerView)fourthArg);
                break;
            }
            case 1: {
                PlayerActivity.invokeToggleMiniPlayerVlc((PlayerActivity)target, this.intArg, (RelativeLayout)firstArg, (FrameLayout)secondArg, (VLCVideoLayout)thirdArg, (ViewGroup)fourthArg);
                break;
            }
            // Reads the date from the fourth slot and the last text from the third, matching how
            // the text-and-date constructor stores them.
            case 0: {
                PlayerActivity.scheduleCatalogMovieSuggestionNow((PlayerActivity)target, (String)firstArg, (String)secondArg, (Date)fourthArg, (String)thirdArg, this.intArg);
            }
        }
    }

    public PlayerActivityRunnable(PlayerActivity activity, String firstText, String secondText, Date date, String thirdText, int intArg) {
        this.action = 0;
        this.target = activity;
        this.firstArg = firstText;
        this.secondArg = secondText;
        this.fourthArg = date;
        this.thirdArg = thirdText;
        this.intArg = intArg;
    }

    /**
     * Sets action 3, which no case names, so run reaches the download call through the default
     * branch.
     */
    public PlayerActivityRunnable(CustomVideoDetailsFragment fragment, Context context, OfflineStorageManager.StorageLocation location, Uri uri, int intArg, Runnable callback) {
        this.action = 3;
        this.target = fragment;
        this.firstArg = context;
        this.secondArg = location;
        this.thirdArg = uri;
        this.intArg = intArg;
        this.fourthArg = callback;
    }
}
