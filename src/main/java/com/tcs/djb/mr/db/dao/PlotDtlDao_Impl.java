/*
 * Implements the plot detail storage contract on a Room database against the plotdtlentity table.
 * Insert and delete run prepared statements inside a transaction that is committed only when the
 * statement completes. The delete statement is borrowed from a shared slot and returned to it
 * afterwards. Both reads run a pooled query, copy id, kno and plotArea from each cursor row into a
 * fresh entity, and close the cursor and release the query whether or not mapping throws.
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

import com.tcs.djb.mr.db.entities.PlotDtlEntity;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PlotDtlDao_Impl implements PlotDtlDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<PlotDtlEntity> __insertionAdapterOfPlotDtlEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeletePlotDtl;

  public PlotDtlDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPlotDtlEntity = new EntityInsertionAdapter<PlotDtlEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so for an integer primary key SQLite assigns the key.
        // A preset id such as 42 is inserted as given and aborts if that key is already taken.
        return "INSERT OR ABORT INTO `PlotDtlEntity` (`id`,`kno`,`plotArea`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PlotDtlEntity value) {
        stmt.bindLong(1, value.id);
        if (value.getKno() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getKno());
        }
        if (value.getPlotArea() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPlotArea());
        }
      }
    };
    this.__preparedStmtOfDeletePlotDtl = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM plotdtlentity";
        return _query;
      }
    };
  }

  @Override
  public void insertPlotDtl(PlotDtlEntity details) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A constraint failure throws from insert and skips setTransactionSuccessful, so the finally
      // block's endTransaction rolls the insert back.
      __insertionAdapterOfPlotDtlEntity.insert(details);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deletePlotDtl() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePlotDtl.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Returning the statement after ending the transaction frees it for reuse by the next
      // delete.
      __preparedStmtOfDeletePlotDtl.release(_stmt);
    }
  }

  @Override
  public PlotDtlEntity getPlotDtl(String kno) {
    // LIKE makes the kno match ASCII case-insensitive by default and lets % or _ in the argument
    // act as wildcards.
    final String _sql = "SELECT * FROM plotdtlentity WHERE kno LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (kno == null) {
      // NULL never satisfies LIKE, so a null kno always yields a null result.
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, kno);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfKno = CursorUtil.getColumnIndexOrThrow(_cursor, "kno");
      final int _cursorIndexOfPlotArea = CursorUtil.getColumnIndexOrThrow(_cursor, "plotArea");
      final PlotDtlEntity _result;
      // Only the first row is read when several plots have a matching kno; with none, the method
      // returns null.
      if(_cursor.moveToFirst()) {
        _result = new PlotDtlEntity();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        _result.setKno(_cursor.getString(_cursorIndexOfKno));
        _result.setPlotArea(_cursor.getString(_cursorIndexOfPlotArea));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<PlotDtlEntity> getAllPlotDtl() {
    final String _sql = "SELECT * FROM plotdtlentity";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfKno = CursorUtil.getColumnIndexOrThrow(_cursor, "kno");
      final int _cursorIndexOfPlotArea = CursorUtil.getColumnIndexOrThrow(_cursor, "plotArea");
      // The list is presized to the row count, and an empty table returns an empty list.
      final List<PlotDtlEntity> _result = new ArrayList<PlotDtlEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PlotDtlEntity _item;
        _item = new PlotDtlEntity();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.setKno(_cursor.getString(_cursorIndexOfKno));
        _item.setPlotArea(_cursor.getString(_cursorIndexOfPlotArea));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
