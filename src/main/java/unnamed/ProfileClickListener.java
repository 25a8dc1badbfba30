/*
 * Routes clicks on the profile screen's many controls to the matching profile-activity handler
 * through one listener class, with an action code fixed per instance selecting the handler.
 * Handlers cover clearing saved lists, subtitle and audio dialogs, section navigation, account
 * linking and sign-out, and QR pages; each receives the activity and the clicked view.
 */
package unnamed;

import android.view.View;

import com.lorvevik.playoneplus.view.fragments.testFolder.ProfileActivity;

public final class ProfileClickListener implements View.OnClickListener {
    /**
     * Expected in 0 to 27; besides the activity this code is the only state, so listeners for
     * different buttons differ just by this value.
     */
    public final int action;
    public final ProfileActivity activity;

    public ProfileClickListener(ProfileActivity profileActivity, int action) {
        this.action = action;
        this.activity = profileActivity;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        ProfileActivity profileActivity = this.activity;

        switch (action) {
            // Any code outside 0 to 27, such as 28 or -1, lands here and asks to clear
            // continue-watching; no named case does that.
            default:
                ProfileActivity.confirmClearContinueWatching(profileActivity, view);
                break;
            // Codes 25 to 27 cover the terms document and the confirmations to clear favorites and
            // history.
            case 27:
                ProfileActivity.confirmClearFavorites(profileActivity, view);
                break;
            case 26:
                ProfileActivity.confirmClearHistory(profileActivity, view);
                break;
            case 25:
                ProfileActivity.openTermsDocument(profileActivity, view);
                break;
            case 24:
                ProfileActivity.openCatalogDelayDialog(profileActivity, view);
                break;
            // Codes 18 to 23 each open one playback setting dialog: audio language, subtitle
            // language, size, position, text color and subtitle background.
            case 23:
                ProfileActivity.openSubtitleBackgroundDialog(profileActivity, view);
                break;
            case 22:
                ProfileActivity.openTextColorDialog(profileActivity, view);
                break;
            case 21:
                ProfileActivity.openSubtitlePositionDialog(profileActivity, view);
                break;
            case 20:
                ProfileActivity.openSubtitleSizeDialog(profileActivity, view);
                break;
            case 19:
                ProfileActivity.openSubtitleLanguageDialog(profileActivity, view);
                break;
            case 18:
                ProfileActivity.openAudioLanguageDialog(profileActivity, view);
                break;
            case 17:
                ProfileActivity.openSidebarSupportDialog(profileActivity, view);
                break;
            // Codes 12 to 16 switch the visible section; codes 9 and 10 open the account and adult
            // sections, and codes 4 and 5 are shortcuts from the account section.
            case 16:
                ProfileActivity.openTermsSection(profileActivity, view);
                break;
            case 15:
                ProfileActivity.openPreviewSection(profileActivity, view);
                break;
            case 14:
                ProfileActivity.openSupportSection(profileActivity, view);
                break;
            case 13:
                ProfileActivity.openProfileSection(profileActivity, view);
                break;
            case 12:
                ProfileActivity.openHomeSection(profileActivity, view);
                break;
            case 11:
                ProfileActivity.navigateToCleanup(profileActivity, view);
                break;
            case 10:
                ProfileActivity.openAdultSection(profileActivity, view);
                break;
            case 9:
                ProfileActivity.openAccountSection(profileActivity, view);
                break;
            // Codes 6 to 8 change the device's account state: link an email, confirm unlinking, or
            // sign out.
            case 8:
                ProfileActivity.signOutAccount(profileActivity, view);
                break;
            case 7:
                ProfileActivity.confirmUnlinkDevice(profileActivity, view);
                break;
            case 6:
                ProfileActivity.showLinkEmailDialog(profileActivity, view);
                break;
            case 5:
                ProfileActivity.openOfflineLibraryFromAccount(profileActivity, view);
                break;
            case 4:
                ProfileActivity.openSupportSectionFromAccount(profileActivity, view);
                break;
            case 3:
                ProfileActivity.openOfficialSiteQr(profileActivity, view);
                break;
            case 2:
                ProfileActivity.openCustomerAreaQr(profileActivity, view);
                break;
            case 1:
                ProfileActivity.openResellerSupportDialog(profileActivity, view);
                break;
            // Code 0 requests the adult-content toggle; as the last case it needs no break.
            case 0:
                ProfileActivity.requestAdultToggleFromView(profileActivity, view);
        }
    }
}
