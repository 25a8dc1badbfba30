/*
 * Calls one static CustomVideoDetailsFragment method on a stored fragment, picked by an action
 * index, so a single Runnable class can stand in for eight different deferred fragment calls.
 */
package unnamed;

import com.lorvevik.playoneplus.view.fragments.CustomVideoDetailsFragment;

public final class FragmentActionRunnable implements Runnable {

    public final int action;
    public final CustomVideoDetailsFragment fragment;

    public FragmentActionRunnable(CustomVideoDetailsFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // Indices 0 to 6 map to fixed methods, and 7 or any other value, negatives included, falls
        // through to updateWatchProgress.
        switch (action) {
            case 0: CustomVideoDetailsFragment.refreshDetails(fragment); return;
            case 1: CustomVideoDetailsFragment.updatePlayerState(fragment);   return;
            case 2: CustomVideoDetailsFragment.updateFavoriteButton(fragment);   return;
            case 3: CustomVideoDetailsFragment.loadRelatedItems(fragment);   return;
            case 4: CustomVideoDetailsFragment.showContent(fragment);   return;
            case 5: CustomVideoDetailsFragment.hideLoading(fragment);   return;
            case 6: CustomVideoDetailsFragment.updateEpisodeList(fragment);  return;
            default:  CustomVideoDetailsFragment.updateWatchProgress(fragment);    return;
        }
    }
}
