/*
 * The concrete Room database behind AppDataBase. It creates the three tables through a Room open
 * helper and registers them with the invalidation tracker. It also deletes all their rows in one
 * transaction and creates each DAO once, on first request.
 */
package com.tcs.djb.mr.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.tcs.djb.mr.db.dao.MeterMakeDao;
import com.tcs.djb.mr.db.dao.MeterMakeDao_Impl;
import com.tcs.djb.mr.db.dao.MtrDtlDao;
import com.tcs.djb.mr.db.dao.MtrDtlDao_Impl;
import com.tcs.djb.mr.db.dao.PlotDtlDao;
import com.tcs.djb.mr.db.dao.PlotDtlDao_Impl;

/**
 * Written by hand in place of room-compiler output (the DAO *_Impl classes are in the sources).
 * The tables follow the columns the DAO *_Impl classes read and write.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDataBase_Impl extends AppDataBase {
  // volatile lets the double-checked creation in the DAO getters hand a fully built DAO to other
  // threads.
  private volatile MeterMakeDao _meterMakeDao;

  private volatile MtrDtlDao _mtrDtlDao;

  private volatile PlotDtlDao _plotDtlDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The version passed here is 1, the same as the version in AppDataBase's @Database annotation.
    final RoomOpenHelper.Delegate _delegate = new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MtrMakeEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `mtrModel` TEXT, `mtrModelCode` TEXT)");
        // kno is the primary key, so MtrDtlEntity holds at most one row per kno. The other two
        // tables use autoincrement ids, so PlotDtlEntity can hold several rows with the same kno.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MtrDtlEntity` (`kno` TEXT NOT NULL, `mtrModel` TEXT, `mtrNumber` TEXT, `isUploaded` INTEGER NOT NULL, PRIMARY KEY(`kno`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PlotDtlEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `kno` TEXT, `plotArea` TEXT)");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Room calls this when it recreates the schema instead of migrating it.
        _db.execSQL("DROP TABLE IF EXISTS `MtrMakeEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `MtrDtlEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `PlotDtlEntity`");
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the tracker is initialised so the tracker works on this
        // connection.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    };
    // Room checks these identity hash strings against the one stored in the database file when it
    // opens it.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, _delegate, "mtr-1", "mtr-1");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // These table names must match the created tables, so that observers of those tables are told
    // about changes.
    return new InvalidationTracker(this, "MtrMakeEntity", "MtrDtlEntity", "PlotDtlEntity");
  }

  @Override
  public void clearAllTables() {
    // This throws if it is called on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The three deletes commit together or not at all; endTransaction in the finally block
      // always closes the transaction.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `MtrMakeEntity`");
      _db.execSQL("DELETE FROM `MtrDtlEntity`");
      _db.execSQL("DELETE FROM `PlotDtlEntity`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public MeterMakeDao mtrMakeDao() {
    // The fast path returns without taking the lock once the DAO exists.
    if (_meterMakeDao != null) {
      return _meterMakeDao;
    } else {
      synchronized(this) {
        // Checked again under the lock, because another thread may have created the DAO while this
        // one waited.
        if(_meterMakeDao == null) {
          _meterMakeDao = new MeterMakeDao_Impl(this);
        }
        return _meterMakeDao;
      }
    }
  }

  @Override
  public MtrDtlDao mtrDtlDao() {
    if (_mtrDtlDao != null) {
      return _mtrDtlDao;
    } else {
      synchronized(this) {
        if(_mtrDtlDao == null) {
          _mtrDtlDao = new MtrDtlDao_Impl(this);
        }
        return _mtrDtlDao;
      }
    }
  }

  @Override
  public PlotDtlDao plotDtlDao() {
    if (_plotDtlDao != null) {
      return _plotDtlDao;
    } else {
      synchronized(this) {
        if(_plotDtlDao == null) {
          _plotDtlDao = new PlotDtlDao_Impl(this);
        }
        return _plotDtlDao;
      }
    }
  }
}
