/*
 * Carries out the meter detail storage contract against a Room database on the mtrdtlentity table.
 * The constructor prepares an insert adapter, an update adapter that matches rows by kno, and a
 * reusable delete statement. Insert, update and delete each run inside a transaction that is
 * marked successful only after the statement returns. The three reads bind their arguments into a
 * pooled query and map cursor rows to entities through column indexes looked up by name. Each read
 * closes the cursor and releases the query, and the upload flag is stored as 1 or 0.
 */
package com.tcs.djb.mr.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.tcs.djb.mr.db.entities.MtrDtlEntity;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MtrDtlDao_Impl implements MtrDtlDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<MtrDtlEntity> __insertionAdapterOfMtrDtlEntity;

  // Writes every column of an existing row, locating it by the kno value the entity carries.
  private final EntityDeletionOrUpdateAdapter<MtrDtlEntity> __updateAdapterOfMtrDtlEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteMtrDtl;

  public MtrDtlDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMtrDtlEntity = new EntityInsertionAdapter<MtrDtlEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `MtrDtlEntity` (`kno`,`mtrModel`,`mtrNumber`,`isUploaded`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MtrDtlEntity value) {
        if (value.kno == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.kno);
        }
        if (value.getMtrModel() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getMtrModel());
        }
        if (value.getMtrNumber() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMtrNumber());
        }
        final int _tmp;
        _tmp = value.isUploaded() ? 1 : 0;
        stmt.bindLong(4, _tmp);
      }
    };
    this.__updateAdapterOfMtrDtlEntity = new EntityDeletionOrUpdateAdapter<MtrDtlEntity>(__db) {
      @Override
      public String createQuery() {
        // kno appears both in SET and in WHERE, so the update only reaches a row whose stored kno
        // equals the entity's kno. A null kno matches no row, since kno = NULL is never true.
        return "UPDATE OR ABORT `MtrDtlEntity` SET `kno` = ?,`mtrModel` = ?,`mtrNumber` = ?,`isUploaded` = ? WHERE `kno` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MtrDtlEntity value) {
        if (value.kno == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.kno);
        }
        if (value.getMtrModel() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getMtrModel());
        }
        if (value.getMtrNumber() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMtrNumber());
        }
        final int _tmp;
        _tmp = value.isUploaded() ? 1 : 0;
        stmt.bindLong(4, _tmp);
        // Position 5 is the WHERE key; it repeats the kno bound at position 1.
        if (value.kno == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.kno);
        }
      }
    };
    this.__preparedStmtOfDeleteMtrDtl = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM mtrdtlentity";
        return _query;
      }
    };
  }

  @Override
  public void insertMtrDtl(MtrDtlEntity dtlEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Inserting a kno that already exists raises a constraint error under OR ABORT. Without
      // setTransactionSuccessful, the transaction is then rolled back.
      __insertionAdapterOfMtrDtlEntity.insert(dtlEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateMtrDtl(MtrDtlEntity newMtrDtl) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the update. When no row has the given kno it changes nothing and inserts
      // nothing, and the affected-row count it yields is not kept.
      __updateAdapterOfMtrDtlEntity.handle(newMtrDtl);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteMtrDtl() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMtrDtl.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is released after endTransaction, so the compiled delete can be reused by
      // the next call.
      __preparedStmtOfDeleteMtrDtl.release(_stmt);
    }
  }

  @Override
  public List<MtrDtlEntity> getNewMtrDtlList(boolean isUploaded) {
    // SQLite LIKE compares the column as text with the bound 1 or 0, so true matches rows holding
    // 1 and false matches rows holding 0.
    final String _sql = "SELECT * FROM mtrdtlentity WHERE isUploaded LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final int _tmp;
    _tmp = isUploaded ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    __db.assertNotSuspendingTransaction();
    // false asks DBUtil not to copy the cursor into memory, and null means no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each lookup throws if the column is absent from the result, so a schema missing any of
      // these four columns fails here before any row is read.
      final int _cursorIndexOfKno = CursorUtil.getColumnIndexOrThrow(_cursor, "kno");
      final int _cursorIndexOfMtrModel = CursorUtil.getColumnIndexOrThrow(_cursor, "mtrModel");
      final int _cursorIndexOfMtrNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "mtrNumber");
      final int _cursorIndexOfIsUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isUploaded");
      final List<MtrDtlEntity> _result = new ArrayList<MtrDtlEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MtrDtlEntity _item;
        _item = new MtrDtlEntity();
        _item.kno = _cursor.getString(_cursorIndexOfKno);
        _item.setMtrModel(_cursor.getString(_cursorIndexOfMtrModel));
        _item.setMtrNumber(_cursor.getString(_cursorIndexOfMtrNumber));
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsUploaded);
        // Any nonzero stored value reads back as true; 0 reads as false.
        _item.setUploaded(_tmp_1 != 0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public MtrDtlEntity getMtrDtl(String kno) {
    // With LIKE, matching ignores ASCII letter case by default and treats % and _ in kno as
    // wildcards. For example, a kno of 12% would match both 123 and 1299.
    final String _sql = "SELECT * FROM mtrdtlentity WHERE kno LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null kno binds NULL, and NULL LIKE anything is never true, so the method then returns
    // null.
    if (kno == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, kno);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfKno = CursorUtil.getColumnIndexOrThrow(_cursor, "kno");
      final int _cursorIndexOfMtrModel = CursorUtil.getColumnIndexOrThrow(_cursor, "mtrModel");
      final int _cursorIndexOfMtrNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "mtrNumber");
      final int _cursorIndexOfIsUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isUploaded");
      final MtrDtlEntity _result;
      // Only the first matching row is mapped; further matches are ignored, and no match yields
      // null.
      if(_cursor.moveToFirst()) {
        _result = new MtrDtlEntity();
        _result.kno = _cursor.getString(_cursorIndexOfKno);
        _result.setMtrModel(_cursor.getString(_cursorIndexOfMtrModel));
        _result.setMtrNumber(_cursor.getString(_cursorIndexOfMtrNumber));
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsUploaded);
        _result.setUploaded(_tmp != 0);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query goes back to the pool, both on success and when an
      // exception is thrown.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<MtrDtlEntity> getMtrDtlList() {
    final String _sql = "SELECT * FROM mtrdtlentity";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfKno = CursorUtil.getColumnIndexOrThrow(_cursor, "kno");
      final int _cursorIndexOfMtrModel = CursorUtil.getColumnIndexOrThrow(_cursor, "mtrModel");
      final int _cursorIndexOfMtrNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "mtrNumber");
      final int _cursorIndexOfIsUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isUploaded");
      // The list is presized to the row count, so an empty table gives an empty list, never null.
      final List<MtrDtlEntity> _result = new ArrayList<MtrDtlEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MtrDtlEntity _item;
        _item = new MtrDtlEntity();
        _item.kno = _cursor.getString(_cursorIndexOfKno);
        _item.setMtrModel(_cursor.getString(_cursorIndexOfMtrModel));
        _item.setMtrNumber(_cursor.getString(_cursorIndexOfMtrNumber));
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsUploaded);
        _item.setUploaded(_tmp != 0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
