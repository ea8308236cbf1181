/*
 * Implements the meter make storage contract on a Room database by turning each call into SQL on
 * the mtrmakeentity table. The constructor builds an insert adapter and a reusable delete
 * statement once. The write methods run these inside a transaction that is marked successful only
 * when the statement finishes without throwing. The read method runs a pooled query, maps each
 * cursor row onto a new entity, and closes the cursor and returns the query to its pool on every
 * exit path.
 */
package com.tcs.djb.mr.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.tcs.djb.mr.db.entities.MtrMakeEntity;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MeterMakeDao_Impl implements MeterMakeDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<MtrMakeEntity> __insertionAdapterOfMtrMakeEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteMtrMakeDtl;

  public MeterMakeDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMtrMakeEntity = new EntityInsertionAdapter<MtrMakeEntity>(__db) {
      @Override
      public String createQuery() {
        // A zero id is sent as NULL through nullif, so for an integer primary key SQLite picks the
        // next rowid. For example, id 0 lets the database choose, while id 5 is stored as 5.
        return "INSERT OR ABORT INTO `MtrMakeEntity` (`id`,`mtrModel`,`mtrModelCode`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MtrMakeEntity value) {
        stmt.bindLong(1, value.id);
        if (value.getMtrModel() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getMtrModel());
        }
        if (value.getMtrModelCode() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMtrModelCode());
        }
      }
    };
    this.__preparedStmtOfDeleteMtrMakeDtl = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM mtrmakeentity";
        return _query;
      }
    };
  }

  @Override
  public void insertDetails(List<MtrMakeEntity> details) {
    __db.assertNotSuspendingTransaction();
    // If any row in the list breaks a constraint, OR ABORT throws before setTransactionSuccessful.
    // endTransaction then rolls back the whole batch, including rows from the same list that were
    // already inserted.
    __db.beginTransaction();
    try {
      __insertionAdapterOfMtrMakeEntity.insert(details);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteMtrMakeDtl() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMtrMakeDtl.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The shared statement is handed back only after the transaction ends, so a later call can
      // reuse the compiled delete.
      __preparedStmtOfDeleteMtrMakeDtl.release(_stmt);
    }
  }

  @Override
  public List<MtrMakeEntity> getMtrMakeList() {
    final String _sql = "SELECT * FROM mtrmakeentity";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMtrModel = CursorUtil.getColumnIndexOrThrow(_cursor, "mtrModel");
      final int _cursorIndexOfMtrModelCode = CursorUtil.getColumnIndexOrThrow(_cursor, "mtrModelCode");
      final List<MtrMakeEntity> _result = new ArrayList<MtrMakeEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MtrMakeEntity _item;
        _item = new MtrMakeEntity();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.setMtrModel(_cursor.getString(_cursorIndexOfMtrModel));
        _item.setMtrModelCode(_cursor.getString(_cursorIndexOfMtrModelCode));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
