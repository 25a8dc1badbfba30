package com.lorvevik.playoneplus.service;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.lorvevik.playoneplus.StandInRule;
import com.lorvevik.playoneplus.database.DatabaseHelper;
import com.lorvevik.playoneplus.model.subscription.ActiveStatus;
import com.lorvevik.playoneplus.utils.PreferenceUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The subscription refresh stores the server's status, the one paid content is gated on. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionStatusUpdateTaskTest {

    @Rule
    public final StandInRule standIn = new StandInRule();

    @Test
    public void refreshReplacesTheStoredStatusWithTheServersInactiveOne() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("login_status", Context.MODE_PRIVATE)
                .edit().putString("userId", "101").commit();
        DatabaseHelper db = new DatabaseHelper(context);
        ActiveStatus stale = new ActiveStatus();
        stale.setStatus("active");
        db.insertActiveStatusData(stale);

        PreferenceUtils.updateSubscriptionStatus(context);

        // The wait is on a change of status rather than on a non-null row, because the seeded row
        // is already non-null and would pass at once.
        StandInRule.await(() -> db.getActiveStatusData() != null && !"active".equals(db.getActiveStatusData().getStatus()));
        ActiveStatus stored = db.getActiveStatusData();
        assertEquals("inactive", stored.getStatus());
        assertEquals("Plano Mensal", stored.getPackageTitle());
    }
}
