/*
 * Implements HomeContentDao over a RoomDatabase. The single list of HomeContent is stored as one
 * text column, written through HomeContentConverter.fromList and read back through jsonList.
 * Writes reuse statements prepared once in the constructor, and each write runs in its own
 * transaction. The read returns LiveData that reruns the query when the table changes.
 */
package com.lorvevik.playoneplus.viewmodel;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lorvevik.playoneplus.model.HomeContent;
import com.lorvevik.playoneplus.model.HomeContentConverter;
import com.lorvevik.playoneplus.model.HomeContentList;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class HomeContentDao_Impl implements HomeContentDao {
  private final RoomDatabase __db;

  // These statement holders are built once and compile their SQL for reuse across calls.
  private final EntityInsertionAdapter<HomeContentList> __insertionAdapterOfHomeContentList;

  private final EntityDeletionOrUpdateAdapter<HomeContentList> __updateAdapterOfHomeContentList;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public HomeContentDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfHomeContentList = new EntityInsertionAdapter<HomeContentList>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a row with the same home_content_id give way to the new one.
        return "INSERT OR REPLACE INTO `home_content_table` (`home_content_id`,`data`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HomeContentList value) {
        stmt.bindLong(1, value.getHomeContentId());
        // A null result from the converter is stored as SQL NULL rather than as text.
        final String _tmp = HomeContentConverter.fromList(value.getHomeContentList());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
      }
    };
    this.__updateAdapterOfHomeContentList = new EntityDeletionOrUpdateAdapter<HomeContentList>(__db) {
      @Override
      public String createQuery() {
        // The id is bound twice: once as the new value and once as the WHERE key. If no row
        // matches, nothing changes.
        return "UPDATE OR ABORT `home_content_table` SET `home_content_id` = ?,`data` = ? WHERE `home_content_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HomeContentList value) {
        stmt.bindLong(1, value.getHomeContentId());
        final String _tmp = HomeContentConverter.fromList(value.getHomeContentList());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        // Binding the same id here keeps the row's key unchanged.
        stmt.bindLong(3, value.getHomeContentId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM home_content_table";
        return _query;
      }
    };
  }

  @Override
  public void insert(final HomeContentList homeContentList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfHomeContentList.insert(homeContentList);
      // Only a call that reaches setTransactionSuccessful commits; if insert throws,
      // endTransaction in finally rolls the write back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final HomeContentList homeContentList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows changed, which is not used here.
      __updateAdapterOfHomeContentList.handle(homeContentList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and returned in finally, so later
    // calls can reuse it.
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
  public LiveData<HomeContentList> getHomeContentLiveData() {
    final String _sql = "SELECT * FROM home_content_table";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The query reruns on Room's background executor each time home_content_table changes.
    return __db.getInvalidationTracker().createLiveData(new String[]{"home_content_table"}, false, new Callable<HomeContentList>() {
      @Override
      public HomeContentList call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfHomeContentId = CursorUtil.getColumnIndexOrThrow(_cursor, "home_content_id");
          final int _cursorIndexOfHomeContentList = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
          final HomeContentList _result;
          // Only the first row is read and any others are ignored; an empty table yields null.
          if (_cursor.moveToFirst()) {
            _result = new HomeContentList();
            _result.setHomeContentId(_cursor.getInt(_cursorIndexOfHomeContentId));
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfHomeContentList)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfHomeContentList);
            }
            final List<HomeContent> _tmpHomeContentList = HomeContentConverter.jsonList(_tmp);
            _result.setHomeContentList(_tmpHomeContentList);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed even when reading a column throws.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Releases the query statement when the Callable is garbage collected.
        _statement.release();
      }
    });
  }

  public static List<Class<?>> getRequiredConverters() {
    // No converter instances are needed, because HomeContentConverter is called through static
    // methods.
    return Collections.emptyList();
  }
}
