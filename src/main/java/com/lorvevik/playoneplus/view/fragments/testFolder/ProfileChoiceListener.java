/*
 * Sends a settings choice to ProfileActivity, together with the activity, preferences and value
 * array it was built with, and picks the save method by mode.
 */
package com.lorvevik.playoneplus.view.fragments.testFolder;

import android.content.SharedPreferences;

public final class ProfileChoiceListener
implements ProfileActivity.SettingsChoiceListener {
    public final int mode;
    public final ProfileActivity activity;
    public final SharedPreferences preferences;
    public final int[] values;

    public ProfileChoiceListener(ProfileActivity activity, SharedPreferences preferences, int[] values, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.preferences = preferences;
        this.values = values;
    }

    @Override
    public final void onChoice(int which) {
        int n = this.mode;
        ProfileActivity profileActivity = this.activity;
        int[] nArray = this.values;
        SharedPreferences sharedPreferences = this.preferences;
        // Mode 0 saves the subtitle position, and any other mode, not only 1, saves the subtitle
        // size; which is passed through unchanged in both cases.
        switch (n) {
            case 0: {
                ProfileActivity.saveSubtitlePosition(profileActivity, sharedPreferences, nArray, which);
                break;
            }
            default: {
                ProfileActivity.saveSubtitleSize(profileActivity, sharedPreferences, nArray, which);
            }
        }
    }
}
