/*
 * Maps AppModel objects to and from app_table rows in a Room database. Inserts and multi-row
 * deletes go through entity adapters. The fixed UPDATE and DELETE statements go through shared
 * prepared statements that are reused across calls. Reads build AppModel lists from cursors. Every
 * write runs in a transaction on __db that commits only if the statement finishes without
 * throwing. The two limited reads return LiveData that re-runs its query whenever APP_TABLE is
 * reported changed, so writes made here refresh those lists, while selectAll returns a single
 * snapshot.
 */
package tk.zalmelix.ui.share.jetpack.daos;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import tk.zalmelix.ui.share.jetpack.entities.AppModel;
import tk.zalmelix.ui.share.jetpack.extras.Converters;

public class AppDao_Impl implements AppDao {
  /**
   * Shared by every adapter, statement and query below; transactions, cursors and invalidation
   * observers all go through it.
   */
  final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfAppModel;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfAppModel;

  private final SharedSQLiteStatement __preparedStmtOfUpdateCount;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteMostly;

  private final SharedSQLiteStatement __preparedStmtOfDeleteRecently;

  public AppDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAppModel = new EntityInsertionAdapter<AppModel>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE means a row that would break a constraint of app_table is skipped without
        // error, and the rest of the batch is still written.
        return "INSERT OR IGNORE INTO `app_table`(`name`,`packageName`,`recentCount`,`recentDate`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppModel value) {
        // Absent strings are bound as SQL NULL rather than passed to bindString.
        if (value.getName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getName());
        }
        if (value.getPackageName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPackageName());
        }
        // recentCount is a primitive and is bound directly, while the date is turned into a Long
        // through Converters and stored as NULL when that gives null.
        stmt.bindLong(3, value.getRecentCount());
        final Long _tmp;
        _tmp = Converters.dateToTimestamp(value.getRecentDate());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp);
        }
      }
    };
    this.__deletionAdapterOfAppModel = new EntityDeletionOrUpdateAdapter<AppModel>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched on packageName alone, so deleting a model removes every row with that
        // package name, whatever its other fields hold.
        return "DELETE FROM `app_table` WHERE `packageName` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppModel value) {
        if (value.getPackageName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPackageName());
        }
      }
    };
    this.__preparedStmtOfUpdateCount = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The increment happens in SQL from the stored value, e.g. recentCount 3 becomes 4.
        // Parameter 1 is the date and parameter 2 the package name, matching the binding order in
        // updateCount.
        final String _query = "UPDATE APP_TABLE SET recentCount = recentCount+1, recentDate=? WHERE packageName= ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "Delete From APP_TABLE";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteMostly = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Resets the counter on every row instead of removing rows, so getMostlyApp, which keeps
        // only recentCount > 0, then yields an empty list while the rows remain.
        final String _query = "UPDATE APP_TABLE SET recentCount = 0";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteRecently = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Clears dates without removing rows, so getRecentlyApp, which skips NULL dates, yields an
        // empty list afterwards.
        final String _query = "UPDATE APP_TABLE SET recentDate = null";
        return _query;
      }
    };
  }

  @Override
  public void insert(ArrayList<AppModel> models) {
    // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls back, so no
    // part of the list is kept.
    __db.beginTransaction();
    try {
      __insertionAdapterOfAppModel.insert(models);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteMulitple(ArrayList<AppModel> models) {
    __db.beginTransaction();
    try {
      // handleMultiple runs the DELETE once per model, all inside this one transaction.
      __deletionAdapterOfAppModel.handleMultiple(models);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateCount(String packageName, String recentDate) {
    // The shared statement is acquired before the transaction and released in finally, so it is
    // handed back for reuse even when execution fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateCount.acquire();
    __db.beginTransaction();
    try {
      // Bindings follow the placeholder order of the UPDATE: date first, then package name, each
      // as NULL when absent.
      int _argIndex = 1;
      if (recentDate == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, recentDate);
      }
      _argIndex = 2;
      if (packageName == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, packageName);
      }
      // A packageName with no matching row changes nothing and raises no error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateCount.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Removes every row; the table itself stays.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void deleteMostly() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMostly.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteMostly.release(_stmt);
    }
  }

  @Override
  public void deleteRecently() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteRecently.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteRecently.release(_stmt);
    }
  }

  @Override
  public LiveData<List<AppModel>> getRecentlyApp(int limit) {
    // For example, with 8 dated rows and limit 5, the 5 with the largest recentDate come back, and
    // rows with a NULL date are never included.
    final String _sql = "SELECT * FROM APP_TABLE WHERE recentDate IS NOT NULL ORDER BY recentDate DESC LIMIT ?";
    // The query is bound once here and reused by every recomputation, so limit stays fixed for the
    // life of the returned LiveData.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, limit);
    return new ComputableLiveData<List<AppModel>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<AppModel> compute() {
        // The observer is created on the first compute and kept in a field. The tracker holds it
        // only weakly, so this field is what keeps it alive while the LiveData exists.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("APP_TABLE") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              // invalidate() schedules compute to run again, which is how writes to APP_TABLE
              // reach observers of this LiveData.
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          // Columns are located by name once per query, so table column order does not matter, and
          // a missing column throws.
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("packageName");
          final int _cursorIndexOfRecentCount = _cursor.getColumnIndexOrThrow("recentCount");
          final int _cursorIndexOfRecentDate = _cursor.getColumnIndexOrThrow("recentDate");
          // The list is sized from the cursor's row count, so each mapped row is appended without
          // regrowth.
          final List<AppModel> _result = new ArrayList<AppModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final AppModel _item;
            _item = new AppModel();
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.setName(_tmpName);
            final String _tmpPackageName;
            _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
            _item.setPackageName(_tmpPackageName);
            final int _tmpRecentCount;
            _tmpRecentCount = _cursor.getInt(_cursorIndexOfRecentCount);
            _item.setRecentCount(_tmpRecentCount);
            final Long _tmp;
            // Checked explicitly because getLong reads a NULL as 0, which would give an epoch
            // value instead of null.
            if (_cursor.isNull(_cursorIndexOfRecentDate)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfRecentDate);
            }
            final Date _tmpRecentDate;
            _tmpRecentDate = Converters.fromTimestamp(_tmp);
            _item.setRecentDate(_tmpRecentDate);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query is released only when this object is collected, since compute may reuse
        // it any number of times before then.
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public LiveData<List<AppModel>> getMostlyApp(int limit) {
    // Rows with recentCount 0, including every row after deleteMostly, are left out; rows tied on
    // recentCount come back in no set order.
    final String _sql = "SELECT * FROM APP_TABLE WHERE recentCount > 0 ORDER BY recentCount DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, limit);
    return new ComputableLiveData<List<AppModel>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<AppModel> compute() {
        // Same lazy, weakly held observer as in getRecentlyApp, so any change to APP_TABLE
        // recomputes this list too.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("APP_TABLE") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("packageName");
          final int _cursorIndexOfRecentCount = _cursor.getColumnIndexOrThrow("recentCount");
          final int _cursorIndexOfRecentDate = _cursor.getColumnIndexOrThrow("recentDate");
          final List<AppModel> _result = new ArrayList<AppModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final AppModel _item;
            _item = new AppModel();
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.setName(_tmpName);
            final String _tmpPackageName;
            _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
            _item.setPackageName(_tmpPackageName);
            final int _tmpRecentCount;
            _tmpRecentCount = _cursor.getInt(_cursorIndexOfRecentCount);
            _item.setRecentCount(_tmpRecentCount);
            final Long _tmp;
            // A NULL date stays null instead of being read as 0 by getLong.
            if (_cursor.isNull(_cursorIndexOfRecentDate)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfRecentDate);
            }
            final Date _tmpRecentDate;
            _tmpRecentDate = Converters.fromTimestamp(_tmp);
            _item.setRecentDate(_tmpRecentDate);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public List<AppModel> selectAll() {
    final String _sql = "SELECT * FROM APP_TABLE";
    // Takes no arguments. Unlike the LiveData reads, it runs once on the calling thread and gives
    // no updates.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("packageName");
      final int _cursorIndexOfRecentCount = _cursor.getColumnIndexOrThrow("recentCount");
      final int _cursorIndexOfRecentDate = _cursor.getColumnIndexOrThrow("recentDate");
      final List<AppModel> _result = new ArrayList<AppModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AppModel _item;
        _item = new AppModel();
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        _item.setPackageName(_tmpPackageName);
        final int _tmpRecentCount;
        _tmpRecentCount = _cursor.getInt(_cursorIndexOfRecentCount);
        _item.setRecentCount(_tmpRecentCount);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfRecentDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfRecentDate);
        }
        final Date _tmpRecentDate;
        _tmpRecentDate = Converters.fromTimestamp(_tmp);
        _item.setRecentDate(_tmpRecentDate);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The statement is released here, together with the cursor, since nothing reuses it after
      // this call.
      _statement.release();
    }
  }
}
