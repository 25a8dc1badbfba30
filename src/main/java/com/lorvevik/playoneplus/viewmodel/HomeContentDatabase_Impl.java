/*
 * Defines the Room database that holds one table, home_content_table, which has an integer primary
 * key and a nullable text column named data. createOpenHelper builds a RoomOpenHelper whose
 * delegate creates, drops and validates that schema at version 1 and passes lifecycle events on to
 * any registered callbacks. The platform helper itself comes from the configured factory, with the
 * RoomOpenHelper as its callback. onOpen stores the open database and starts the invalidation
 * tracker, which watches home_content_table. The DAO is created lazily, once per database
 * instance.
 */
package com.lorvevik.playoneplus.viewmodel;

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

@SuppressWarnings({"unchecked", "deprecation"})
public final class HomeContentDatabase_Impl extends HomeContentDatabase {
  // Volatile so that a DAO published inside the synchronized block of homeContentDao is fully
  // visible to threads that read it on the unlocked fast path.
  private volatile HomeContentDao _homeContentDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate's argument is schema version 1. The two strings passed after the delegate are
    // the identity hash and the legacy hash, which RoomOpenHelper checks against the hash stored
    // in room_master_table.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `home_content_table` (`home_content_id` INTEGER NOT NULL, `data` TEXT, PRIMARY KEY(`home_content_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The stored hash must equal the identity hash given to RoomOpenHelper below, so a schema
        // change has to update both together or opening fails.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '02475a57d31f9a522b4650e9d709e1d6')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `home_content_table`");
        // mCallbacks is null when no callbacks were registered. Each callback is told of the
        // destructive migration only after the table has been dropped.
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
        // The database handle and the invalidation tracker are set up before any callback's onOpen
        // runs.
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
        // Removes Room's FTS content-sync triggers before a migration runs. No FTS table is
        // declared here.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected schema: home_content_id is INTEGER, not null, and primary-key position 1. data
        // is nullable TEXT at position 0, meaning it is not part of the key. There are no foreign
        // keys or indices.
        final HashMap<String, TableInfo.Column> _columnsHomeContentTable = new HashMap<String, TableInfo.Column>(2);
        _columnsHomeContentTable.put("home_content_id", new TableInfo.Column("home_content_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHomeContentTable.put("data", new TableInfo.Column("data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHomeContentTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHomeContentTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHomeContentTable = new TableInfo("home_content_table", _columnsHomeContentTable, _foreignKeysHomeContentTable, _indicesHomeContentTable);
        final TableInfo _existingHomeContentTable = TableInfo.read(_db, "home_content_table");
        // The expected schema is compared with TableInfo.read from the live file. Any difference,
        // for example data declared NOT NULL on disk, returns an invalid result whose message
        // shows Expected and Found, and Room refuses the open.
        if (! _infoHomeContentTable.equals(_existingHomeContentTable)) {
          return new RoomOpenHelper.ValidationResult(false, "home_content_table(com.lorvevik.playoneplus.model.HomeContentList).\n"
                  + " Expected:\n" + _infoHomeContentTable + "\n"
                  + " Found:\n" + _existingHomeContentTable);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "02475a57d31f9a522b4650e9d709e1d6", "c335f28968a438049fdb1de1d54736b0");
    // Because the RoomOpenHelper is the callback, the create, upgrade and open events from SQLite
    // all flow through the delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openHelper).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables and no views, so the tracker reports changes for
    // home_content_table only.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "home_content_table");
  }

  @Override
  public void clearAllTables() {
    // Rejects calls from the main thread, since the delete, checkpoint and VACUUM below all block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `home_content_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint flushes the deletions into the main
      // file. VACUUM then reclaims the space, but it cannot run inside a transaction, so it is
      // skipped when an enclosing transaction is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // No auto-migrations are declared, so this returns an empty list.
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Registers whatever converters HomeContentDao_Impl reports as required, keyed by the DAO
    // interface.
    _typeConvertersMap.put(HomeContentDao.class, HomeContentDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public HomeContentDao homeContentDao() {
    // Double-checked locking: the unlocked read serves the common case, and the second check under
    // the lock stops two threads from each building a DAO.
    if (_homeContentDao != null) {
      return _homeContentDao;
    } else {
      synchronized(this) {
        if(_homeContentDao == null) {
          _homeContentDao = new HomeContentDao_Impl(this);
        }
        return _homeContentDao;
      }
    }
  }
}
