/*
 * Runs DatabaseHelper's subscription-status storage against a fresh Robolectric database. An empty
 * store reads null, two inserts read back as the second one, and deleteAllActiveStatusData makes
 * the read null again.
 */
package com.lorvevik.playoneplus.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lorvevik.playoneplus.model.subscription.ActiveStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The stored subscription status: the latest one is read back, and a wipe leaves none. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Test
    public void readsTheLatestStatusAndNoneAfterTheWipe() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        assertNull(db.getActiveStatusData());
        db.insertActiveStatusData(status("inactive", "01-01-2024 00:00:00"));
        // Both fields differ from the first insert, so reading "active" with the 2030 date shows
        // the last insert is returned, not the first.
        db.insertActiveStatusData(status("active", "31-12-2030 23:59:59"));

        ActiveStatus read = db.getActiveStatusData();
        assertEquals("active", read.getStatus());
        assertEquals("31-12-2030 23:59:59", read.getExpireDate());

        db.deleteAllActiveStatusData();
        assertNull(db.getActiveStatusData());
    }

    /**
     * Only status and expiry are set; every other field keeps its default.
     */
    private static ActiveStatus status(String value, String expireDate) {
        ActiveStatus status = new ActiveStatus();
        status.setStatus(value);
        status.setExpireDate(expireDate);
        return status;
    }
}
