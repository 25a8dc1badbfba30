/*
 * A Runnable bound to one HomeNewActivity and a kind; run calls the static handler for that kind
 * and passes the activity. Several kinds share a handler. Any kind outside 0 to 21, negative
 * values included, falls to finishStartup.
 */
package com.lorvevik.playoneplus.view.fragments.testFolder;

// Runnable that runs the HomeNewActivity task selected by kind.
public final class HomeActivityTask implements Runnable {
    public final int kind;
    public final HomeNewActivity activity;

    public HomeActivityTask(HomeNewActivity aBlock, int kind) {
        this.kind = kind;
        this.activity = aBlock;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        HomeNewActivity aBlock = this.activity;
        switch(kind) {
            // Kind 0 alone goes to HomeNewActivity$4 rather than to HomeNewActivity itself.
            case 0: HomeNewActivity$4.runOnActivity(aBlock); return;
            case 1: HomeNewActivity.hideSplash(aBlock); return;
            case 2: HomeNewActivity.loadContent(aBlock); return;
            case 3: HomeNewActivity.updateClock(aBlock); return;
            case 4: HomeNewActivity.refreshAccountStatus(aBlock); return;
            case 5: HomeNewActivity.restoreSelectedPage(aBlock); return;
            case 6: HomeNewActivity.focusContent(aBlock); return;
            case 7: HomeNewActivity.showWelcome(aBlock); return;
            // Kinds 8 and 9 call the same handler, as do kinds 17 to 21, so callers may pass any
            // kind of a group.
            case 8: HomeNewActivity.requestSideMenuFocus(aBlock); return;
            case 9: HomeNewActivity.requestSideMenuFocus(aBlock); return;
            case 10: HomeNewActivity.collapseSideMenu(aBlock); return;
            case 11: HomeNewActivity.expandSideMenu(aBlock); return;
            case 12: HomeNewActivity.reloadCurrentPage(aBlock); return;
            case 13: HomeNewActivity.applyProfileTheme(aBlock); return;
            case 14: HomeNewActivity.updateProfileAvatar(aBlock); return;
            case 15: HomeNewActivity.scheduleNotificationPoll(aBlock); return;
            case 16: HomeNewActivity.dismissLoading(aBlock); return;
            case 17: HomeNewActivity.refreshSideMenu(aBlock); return;
            case 18: HomeNewActivity.refreshSideMenu(aBlock); return;
            case 19: HomeNewActivity.refreshSideMenu(aBlock); return;
            case 20: HomeNewActivity.refreshSideMenu(aBlock); return;
            case 21: HomeNewActivity.refreshSideMenu(aBlock); return;
            // The default covers every other int, so an unknown kind runs finishStartup rather
            // than failing.
            default: HomeNewActivity.finishStartup(aBlock); return;
        }
    }
}
