/*
 * Acts either as a settings choice listener for ProfileActivity or as a PIN validator for
 * ProfileFragment. host and payload are cast to fit whichever interface is called, and flag and
 * preferences go to both targets unchanged.
 */
package com.lorvevik.playoneplus.view.fragments.testFolder;

import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

public final class ProfilePinListener
implements ProfileActivity.SettingsChoiceListener,
ModernPinDialog.Validator {
    public final Object host;
    public final SharedPreferences preferences;
    public final boolean flag;
    public final Object payload;

    public ProfilePinListener(Object host, SharedPreferences preferences, boolean flag, Object payload) {
        this.host = host;
        this.preferences = preferences;
        this.flag = flag;
        this.payload = payload;
    }

    @Override
    public final void onChoice(int which) {
        // For a choice, the host must be a ProfileActivity and the payload a String[].
        ProfileActivity activity = (ProfileActivity) host;

        String[] languages = (String[]) payload;
        ProfileActivity.savePlaybackLanguage(activity, this.preferences, this.flag, languages, which);
    }

    @Override
    public final boolean onSubmit(String pin) {
        // For PIN entry, the host must be a ProfileFragment and the payload an AlertDialog, and
        // the result is whatever checkEnteredPin returns.
        ProfileFragment fragment = (ProfileFragment) this.host;
        return ProfileFragment.checkEnteredPin(fragment,
                this.preferences, this.flag,
                (AlertDialog) this.payload, pin);
    }
}
