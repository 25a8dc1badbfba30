/*
 * Defers one of three fragment routines, chosen by an action code fixed at construction, so the
 * call can be posted or scheduled as a plain runnable.
 */
package unnamed;

import com.lorvevik.playoneplus.view.fragments.testFolder.HomeNewFragment;

public final class HomeNewFragmentRunnable implements Runnable {
    /**
     * Fixed per instance; the only input that selects the routine in run.
     */
    public final int action;
    public final HomeNewFragment fragment;

    public HomeNewFragmentRunnable(HomeNewFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        int action = this.action;
        HomeNewFragment fragment = this.fragment;
        // Code 0 runs the initial setup and code 3 the refresh; codes 1, 2, 4, 5 and 6 and any
        // other value, such as 7 or -1, all run the deferred update.
        switch (action) {
            default: {
                HomeNewFragment.runDeferredUpdate(fragment);
                break;
            }
            case 6: {
                HomeNewFragment.runDeferredUpdate(fragment);
                break;
            }
            case 5: {
                HomeNewFragment.runDeferredUpdate(fragment);
                break;
            }
            case 4: {
                HomeNewFragment.runDeferredUpdate(fragment);
                break;
            }
            case 3: {
                HomeNewFragment.runDeferredRefresh(fragment);
                break;
            }
            case 2: {
                HomeNewFragment.runDeferredUpdate(fragment);
                break;
            }
            case 1: {
                HomeNewFragment.runDeferredUpdate(fragment);
                break;
            }
            case 0: {
                HomeNewFragment.runInitialSetup(fragment);
            }
        }
    }
}
