/*
 * Takes ActivationDisplayPolicy through three states: a stored activation code alone shows the
 * expiry, markMac hides it, and markCode shows it again. So each mark overrides the one before.
 */
package com.lorvevik.playoneplus.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The account screen shows the expiry for a code activation and hides it for a MAC one. */
@RunWith(RobolectricTestRunner.class)
public class ActivationDisplayPolicyTest {

    @Test
    public void expiryShowsForCodeAndHidesForMac() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("TvAccountCache", Context.MODE_PRIVATE)
                .edit().putString("activation_code", "123456").commit();
        assertTrue(ActivationDisplayPolicy.shouldShowExpiry(context));

        // markMac hides the expiry even though the activation code is still stored in
        // "TvAccountCache".
        ActivationDisplayPolicy.markMac(context);
        assertFalse(ActivationDisplayPolicy.shouldShowExpiry(context));

        ActivationDisplayPolicy.markCode(context);
        assertTrue(ActivationDisplayPolicy.shouldShowExpiry(context));
    }
}
