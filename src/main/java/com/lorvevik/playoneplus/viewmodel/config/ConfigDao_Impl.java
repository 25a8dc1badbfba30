/*
 * Implements ConfigDao over a RoomDatabase. The constructor prepares an insert adapter, an update
 * adapter and a shared delete statement, and both adapters bind the same six Configuration fields.
 * Each write runs inside a database transaction that commits only when the statement completes
 * without an exception. getConfigData maps the first cursor row back into a Configuration.
 * AppConfig crosses the column as JSON through AppConfigConverter, and Boolean fields are stored
 * as 0 or 1, with SQL NULL kept for the nullable cpuid_enable.
 */
package com.lorvevik.playoneplus.viewmodel.config;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lorvevik.playoneplus.model.config.AppConfig;
import com.lorvevik.playoneplus.model.config.Configuration;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ConfigDao_Impl implements ConfigDao {
  // The database that every adapter, statement and query here runs against, supplied by the owning
  // RoomDatabase.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Configuration> __insertionAdapterOfConfiguration;

  private final EntityDeletionOrUpdateAdapter<Configuration> __updateAdapterOfConfiguration;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public ConfigDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfConfiguration = new EntityInsertionAdapter<Configuration>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE replaces any existing row with the same id. The placeholder order must
        // match bind indices 1 to 6 below.
        return "INSERT OR REPLACE INTO `configuration_table` (`id`,`app_config`,`supported_devices`,`cpuid_models`,`cpuid_enable`,`showBanner`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Configuration value) {
        stmt.bindLong(1, value.getId());
        // AppConfig is serialized to JSON text before binding.
        final String _tmp = AppConfigConverter.fromList(value.getAppConfig());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        if (value.getSupportedDevices() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSupportedDevices());
        }
        if (value.getCpuidModels() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCpuidModels());
        }
        // cpuid_enable is a nullable Boolean. True binds 1, false binds 0 and null binds SQL NULL,
        // so all three states survive the round trip through getConfigData.
        final Integer _tmp_1;
        if (value.getCpuidEnable() == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = value.getCpuidEnable() ? 1 : 0;
        }
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp_1);
        }
        // showBanner is a primitive boolean, so it is always bound as 1 or 0 and never as NULL.
        final int _tmp_2 = value.isShowBanner() ? 1 : 0;
        stmt.bindLong(6, _tmp_2);
      }
    };
    this.__updateAdapterOfConfiguration = new EntityDeletionOrUpdateAdapter<Configuration>(__db) {
      @Override
      public String createQuery() {
        // There are seven placeholders: six SET values and then the id again for the WHERE clause.
        // Only the row whose id matches is changed, and if no row has that id, nothing changes. OR
        // ABORT stops the statement on a constraint violation.
        return "UPDATE OR ABORT `configuration_table` SET `id` = ?,`app_config` = ?,`supported_devices` = ?,`cpuid_models` = ?,`cpuid_enable` = ?,`showBanner` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Configuration value) {
        stmt.bindLong(1, value.getId());
        final String _tmp = AppConfigConverter.fromList(value.getAppConfig());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        if (value.getSupportedDevices() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSupportedDevices());
        }
        if (value.getCpuidModels() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCpuidModels());
        }
        final Integer _tmp_1;
        if (value.getCpuidEnable() == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = value.getCpuidEnable() ? 1 : 0;
        }
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp_1);
        }
        final int _tmp_2 = value.isShowBanner() ? 1 : 0;
        stmt.bindLong(6, _tmp_2);
        // Index 7 binds the WHERE id, so a Configuration with id 1 updates only the row whose id
        // is 1.
        stmt.bindLong(7, value.getId());
      }
    };
    // A SharedSQLiteStatement reuses one compiled DELETE across calls. deleteAll must pair every
    // acquire with a release.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM configuration_table";
        return _query;
      }
    };
  }

  @Override
  public void inset(final Configuration configuration) {
    // Room's check that this blocking call is not made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfConfiguration.insert(configuration);
      // If the insert throws, this line is skipped and endTransaction rolls the transaction back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Configuration configuration) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows changed, and that count is discarded here.
      __updateAdapterOfConfiguration.handle(configuration);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction begins and released in finally after the
    // transaction ends, so it goes back to the pool even when the delete fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public Configuration getConfigData() {
    final String _sql = "SELECT * FROM configuration_table";
    // The query has zero bind arguments.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The cursor is not copied into memory, and no cancellation signal is used.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indices are resolved by name once, before the row is read. A missing column throws.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfAppConfig = CursorUtil.getColumnIndexOrThrow(_cursor, "app_config");
      final int _cursorIndexOfSupportedDevices = CursorUtil.getColumnIndexOrThrow(_cursor, "supported_devices");
      final int _cursorIndexOfCpuidModels = CursorUtil.getColumnIndexOrThrow(_cursor, "cpuid_models");
      final int _cursorIndexOfCpuidEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "cpuid_enable");
      final int _cursorIndexOfShowBanner = CursorUtil.getColumnIndexOrThrow(_cursor, "showBanner");
      final Configuration _result;
      // Only the first row is mapped, and an empty table yields null.
      if (_cursor.moveToFirst()) {
        _result = new Configuration();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final AppConfig _tmpAppConfig;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfAppConfig)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfAppConfig);
        }
        // The converter is called even when the column is NULL, in which case it receives a null
        // string.
        _tmpAppConfig = AppConfigConverter.jsonList(_tmp);
        _result.setAppConfig(_tmpAppConfig);
        final String _tmpSupportedDevices;
        if (_cursor.isNull(_cursorIndexOfSupportedDevices)) {
          _tmpSupportedDevices = null;
        } else {
          _tmpSupportedDevices = _cursor.getString(_cursorIndexOfSupportedDevices);
        }
        _result.setSupportedDevices(_tmpSupportedDevices);
        final String _tmpCpuidModels;
        if (_cursor.isNull(_cursorIndexOfCpuidModels)) {
          _tmpCpuidModels = null;
        } else {
          _tmpCpuidModels = _cursor.getString(_cursorIndexOfCpuidModels);
        }
        _result.setCpuidModels(_tmpCpuidModels);
        final Boolean _tmpCpuidEnable;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfCpuidEnable)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfCpuidEnable);
        }
        if (_tmp_1 == null) {
          _tmpCpuidEnable = null;
        } else {
          // Any non-zero integer reads as true, so a stored 2 gives true. NULL stays null.
          _tmpCpuidEnable = _tmp_1 != 0;
        }
        _result.setCpuidEnable(_tmpCpuidEnable);
        final boolean _tmpShowBanner;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfShowBanner);
        _tmpShowBanner = _tmp_2 != 0;
        _result.setShowBanner(_tmpShowBanner);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query is released in finally, so both are freed even
      // if mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    // AppConfigConverter is called through static methods, so no converter instance is requested
    // from the database.
    return Collections.emptyList();
  }
}
