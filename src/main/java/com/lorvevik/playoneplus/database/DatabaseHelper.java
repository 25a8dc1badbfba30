/*
 * Keeps account data in the SQLite file account.db through SQLiteOpenHelper, in three tables that
 * each have an autoincrement id. The insert methods add a row and never replace one. The getters
 * read only the row with the highest id, so the newest insert wins. The delete methods empty a
 * whole table.
 */
package com.lorvevik.playoneplus.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorvevik.playoneplus.model.subscription.ActiveStatus;
import com.lorvevik.playoneplus.model.subscription.User;

/**
 * Local store of the signed-in account: its subscription status (the gate of paid content), the
 * user and the app configuration.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "account.db";
    /**
     * Raising this number makes onUpgrade run, which drops every table and rebuilds it, so the
     * stored status and user are lost.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_ACTIVE_STATUS = "active_status";
    private static final String TABLE_USER = "user";
    private static final String TABLE_APP_CONFIG = "app_config";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // All columns are TEXT, so the expiry date is stored as the same string the model holds.
        db.execSQL("CREATE TABLE " + TABLE_ACTIVE_STATUS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, status TEXT, expire_date TEXT, package_title TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_USER + " (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, name TEXT, email TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_APP_CONFIG + " (id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ACTIVE_STATUS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_APP_CONFIG);
        onCreate(db);
    }

    public void insertActiveStatusData(ActiveStatus activeStatus) {
        // A null status is ignored and the table stays as it was. Otherwise a new row is added
        // even when one already exists.
        if (activeStatus == null) return;
        ContentValues values = new ContentValues();
        values.put("status", activeStatus.getStatus());
        values.put("expire_date", activeStatus.getExpireDate());
        values.put("package_title", activeStatus.getPackageTitle());
        getWritableDatabase().insert(TABLE_ACTIVE_STATUS, null, values);
    }

    /**
     * The latest stored status, or null when none is stored.
     */
    public ActiveStatus getActiveStatusData() {
        // Ordering by id descending with a limit of "1" selects only the newest row.
        // Try-with-resources closes the cursor on both returns.
        try (Cursor cursor = getReadableDatabase().query(TABLE_ACTIVE_STATUS,
                new String[]{"status", "expire_date", "package_title"}, null, null, null, null, "id DESC", "1")) {
            // An empty table has no first row, which gives null.
            if (!cursor.moveToFirst()) return null;
            ActiveStatus activeStatus = new ActiveStatus();
            // The column indexes follow the projection order: 0 status, 1 expire_date, 2
            // package_title.
            activeStatus.setStatus(cursor.getString(0));
            activeStatus.setExpireDate(cursor.getString(1));
            activeStatus.setPackageTitle(cursor.getString(2));
            return activeStatus;
        }
    }

    /**
     * Removes every stored status, so getActiveStatusData returns null afterwards.
     */
    public void deleteAllActiveStatusData() {
        getWritableDatabase().delete(TABLE_ACTIVE_STATUS, null, null);
    }

    /**
     * The stored user, or null when nobody is stored.
     */
    public User getUserData() {
        // Uses the same newest-row query as the status, so after two inserts the later user is
        // returned.
        try (Cursor cursor = getReadableDatabase().query(TABLE_USER,
                new String[]{"user_id", "name", "email"}, null, null, null, null, "id DESC", "1")) {
            if (!cursor.moveToFirst()) return null;
            User user = new User();
            user.setUserId(cursor.getString(0));
            user.setName(cursor.getString(1));
            user.setEmail(cursor.getString(2));
            return user;
        }
    }

    public void insertUserData(User user) {
        // A null user is skipped. Each call adds a row rather than updating the stored one.
        if (user == null) return;
        ContentValues values = new ContentValues();
        values.put("user_id", user.getUserId());
        values.put("name", user.getName());
        values.put("email", user.getEmail());
        getWritableDatabase().insert(TABLE_USER, null, values);
    }

    public void deleteUserData() {
        getWritableDatabase().delete(TABLE_USER, null, null);
    }

    public void deleteAllAppConfig() {
        getWritableDatabase().delete(TABLE_APP_CONFIG, null, null);
    }
}
