/*
 * One object that acts as either a settings choice listener or a PIN-change validator. The
 * interface the caller uses decides the argument types: onChoice needs a ProfileActivity and an
 * int[], and onSubmit needs a ProfileFragment and SharedPreferences.
 */
package com.lorvevik.playoneplus.view.fragments.testFolder;

import android.content.SharedPreferences;

public final class ProfileChangeListener
implements ProfileActivity.SettingsChoiceListener,
ModernPinDialog.ChangeValidator {
    public final Object arg1;
    public final Object arg2;

    public ProfileChangeListener(Object arg1, Object arg2) {
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    @Override
    public final void onChoice(int which) {
        ProfileActivity.saveCatalogMovieDelay((ProfileActivity) this.arg1, (int[]) this.arg2, which);
    }

    @Override
    public final boolean onSubmit(String s, String s2) {
        ProfileFragment profileFragment = (ProfileFragment) this.arg1;
        SharedPreferences sharedPreferences = (SharedPreferences) this.arg2;
        return ProfileFragment.onChangePinEntered(profileFragment, sharedPreferences, s, s2);
    }
}
