/*
 * Defers one of several UI or login calls. The constructor stores five untyped arguments and a
 * kind code. run() casts the arguments back and passes them, in constructor order, to the static
 * method that the kind selects. The argument types are not checked when the object is built, so a
 * mismatch only shows up as a ClassCastException once run() executes.
 */
package unnamed;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvevik.playoneplus.model.movieDetails.MovieSingleDetails;
import com.lorvevik.playoneplus.utils.TvNotificationCenterDialog;
import com.lorvevik.playoneplus.utils.TvNotificationClient;
import com.lorvevik.playoneplus.view.LoginActivity;
import com.lorvevik.playoneplus.view.fragments.CustomVideoDetailsFragment;

import java.util.List;

public final class ActionRunnable implements Runnable {

    /**
     * Chooses the target in run(). Codes 0 to 3 pick specific calls, and every other value,
     * negatives included, falls to the fragment branch.
     */
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object fifth;

    /**
     * The kind code comes last while the five payload objects come first, and the payload
     * references are stored as given.
     */
    public ActionRunnable(Object obj, Object obj2, Object obj3, Object obj4, Object obj5, int i) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
        this.fourth = obj4;
        this.fifth = obj5;
    }

    @Override
    public final void run() {
        int i = this.kind;
        Object obj = this.fifth;
        Object obj2 = this.fourth;
        Object obj3 = this.third;
        Object obj4 = this.second;
        // The locals are named in reverse, so obj5 holds first and obj holds fifth. Each branch
        // still passes first through fifth in that order.
        Object obj5 = this.first;
        switch (i) {
            case 0:
                TvNotificationCenterDialog.markItemRead((TvNotificationClient.NotificationItem) obj5, (TextView) obj4, (Activity) obj3, (LinearLayout) obj2, (Runnable) obj);
                return;
            case 1:
                LoginActivity.loadPublicNetworkInfo((LoginActivity) obj5, (TextView) obj4, (TextView) obj3, (TextView) obj2, (TextView) obj);
                return;
            case 2:
                LoginActivity.loginWithMacFallback((LoginActivity) obj5, (String) obj4, (String) obj3, (String) obj2, (Runnable) obj);
                return;
            case 3:
                LoginActivity.retryLegacyLogin((LoginActivity) obj5, (String) obj4, (String) obj3, (String) obj2, (String) obj);
                return;
            default:
                // Reached for kind 4 and any value outside 0 to 3. second must be an int array and
                // the last two arguments Lists.
                CustomVideoDetailsFragment.applyLoadedDetails((CustomVideoDetailsFragment) obj5, (int[]) obj4, (MovieSingleDetails) obj3, (List) obj2, (List) obj);
                return;
        }
    }
}
