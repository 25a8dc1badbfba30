/*
 * Runs one of six static calls on HomeNewFragment, HomeNewActivity or ProfileActivity, chosen by
 * type when run is called, and passes arg1 and arg2 cast to the types that call expects. With the
 * general constructor the caller must pair the type with matching arguments, or run throws a
 * ClassCastException.
 */
package com.lorvevik.playoneplus.view.fragments.testFolder;

import android.widget.EditText;
import android.widget.LinearLayout;

import com.lorvevik.playoneplus.utils.DataProvider;

import org.json.JSONObject;

public final class DispatchRunnable
implements Runnable {
    public final int type;
    public final Object arg1;
    public final Object arg2;

    public DispatchRunnable(int type, Object arg1, Object arg2) {
        this.type = type;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    /**
     * Shortcut for type 1: the fragment goes in arg2 and the callback in arg1, which is the order
     * run reads them back in for fetchIp.
     */
    public DispatchRunnable(HomeNewFragment f, HomeNewFragment.IPCallback callback) {
        this.type = 1;
        this.arg2 = f;
        this.arg1 = callback;
    }

    @Override
    public final void run() {
        int n = this.type;
        Object object = this.arg2;
        Object object2 = this.arg1;
        switch (n) {
            case 0: {
                HomeNewFragment.notifyIpResult((HomeNewFragment.IPCallback)object2, (String)object);
                break;
            }
            case 1: {
                HomeNewFragment.fetchIp((HomeNewFragment)object, (HomeNewFragment.IPCallback)object2);
                break;
            }
            case 2: {
                HomeNewActivity.onOptionalAppFetched((HomeNewActivity)object2, (JSONObject)object);
                break;
            }
            case 3: {
                HomeNewFragment.applyText((HomeNewFragment)object2, (String)object);
                break;
            }
            case 4: {
                HomeNewFragment.applyDataProvider((HomeNewFragment)object2, (DataProvider)object);
                break;
            }
            // Every type other than 0 to 4 lands here, so arg1 must then be a LinearLayout and
            // arg2 an EditText.
            default: {
                ProfileActivity.revealEmailInputStep((LinearLayout)object2, (EditText)object);
            }
        }
    }
}
