/*
 * Builds and checks the SQLite file behind ConfigDatabase. createOpenHelper gives Room a delegate
 * that creates configuration_table, stores the identity hash, validates the table's shape on every
 * open and passes lifecycle events to the registered callbacks. The invalidation tracker watches
 * configuration_table, so observers learn of writes made through this database. clearAllTables
 * empties that table, and configDao lazily builds one ConfigDao_Impl that every caller shares.
 */
package com.lorvevik.playoneplus.viewmodel.config;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room implementation of ConfigDatabase, written in the generated style of HomeContentDatabase_Impl
 * (annotation processing is off). Its table matches ConfigDao_Impl's columns.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ConfigDatabase_Impl extends ConfigDatabase {
  // Set once, under the lock in configDao. It is volatile so a thread taking the unlocked fast
  // path sees a fully built instance.
  private volatile ConfigDao _configDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) is the schema version that RoomOpenHelper compares with the file's version to
    // choose create, upgrade or open. The hash passed twice after the delegate must equal the one
    // createAllTables writes into room_master_table, or opening an existing file fails Room's
    // identity check.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // id is the non-null primary key and showBanner is non-null; the other four columns are
        // nullable. Any change here needs the same change in onValidateSchema and in
        // ConfigDao_Impl's queries, or every open fails validation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `configuration_table` (`id` INTEGER NOT NULL, `app_config` TEXT, `supported_devices` TEXT, `cpuid_models` TEXT, `cpuid_enable` INTEGER, `showBanner` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // IF NOT EXISTS and OR REPLACE let this run again after a destructive drop without
        // duplicating the table or the row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3b3ebfb52e5b7e54fd4c11e38d8ed041')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only configuration_table is dropped; room_master_table stays and is rewritten when the
        // tables are recreated. The callbacks then hear of the destructive migration.
        _db.execSQL("DROP TABLE IF EXISTS `configuration_table`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored and the invalidation tracker is set up on this connection before
        // the callbacks run, so callbacks already see a working database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Room's FTS sync triggers are removed before any migration step touches the tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each column entry gives name, SQL type, not-null flag, primary-key position (1 for id, 0
        // for the rest) and a null default. The whole set is compared with what TableInfo.read
        // finds in the file.
        final HashMap<String, TableInfo.Column> _columnsConfigurationTable = new HashMap<String, TableInfo.Column>(6);
        _columnsConfigurationTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConfigurationTable.put("app_config", new TableInfo.Column("app_config", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConfigurationTable.put("supported_devices", new TableInfo.Column("supported_devices", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConfigurationTable.put("cpuid_models", new TableInfo.Column("cpuid_models", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConfigurationTable.put("cpuid_enable", new TableInfo.Column("cpuid_enable", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConfigurationTable.put("showBanner", new TableInfo.Column("showBanner", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysConfigurationTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesConfigurationTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoConfigurationTable = new TableInfo("configuration_table", _columnsConfigurationTable, _foreignKeysConfigurationTable, _indicesConfigurationTable);
        final TableInfo _existingConfigurationTable = TableInfo.read(_db, "configuration_table");
        // Example: a file whose showBanner column allows null differs in the not-null flag, so the
        // result is false and the message shows both shapes, which Room reports when the database
        // is opened.
        if (! _infoConfigurationTable.equals(_existingConfigurationTable)) {
          return new RoomOpenHelper.ValidationResult(false, "configuration_table(com.lorvevik.playoneplus.model.config.Configuration).\n"
                  + " Expected:\n" + _infoConfigurationTable + "\n"
                  + " Found:\n" + _existingConfigurationTable);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "3b3ebfb52e5b7e54fd4c11e38d8ed041", "3b3ebfb52e5b7e54fd4c11e38d8ed041");
    // The RoomOpenHelper becomes the SQLite callback, so the platform's create, upgrade and open
    // events reach the delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openHelper).build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // There are no shadow or view tables, so only writes to configuration_table trigger refreshes
    // of observed queries.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "configuration_table");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `configuration_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, the full WAL checkpoint copies the log into the main file.
      // VACUUM then shrinks the file, but it cannot run inside a transaction, so it is skipped
      // while a caller's outer transaction is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // The schema is at version 1 with no auto-migrations, so both lists are empty.
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Room checks this map against the converters given to the builder, so anything ConfigDao_Impl
    // requires must be supplied there.
    _typeConvertersMap.put(ConfigDao.class, ConfigDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public ConfigDao configDao() {
    // Double-checked creation: once the field is set it returns without locking, and the re-check
    // inside the lock makes two racing first callers still share one instance.
    if (_configDao != null) {
      return _configDao;
    } else {
      synchronized(this) {
        if(_configDao == null) {
          _configDao = new ConfigDao_Impl(this);
        }
        return _configDao;
      }
    }
  }
}
