/*
 * Builds one Room database per process on the first getInstance call and hands out its three DAOs
 * from that instance. The application context is used, so the instance does not hold the caller's
 * Activity.
 */
package com.tcs.djb.mr.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.tcs.djb.mr.db.dao.MeterMakeDao;
import com.tcs.djb.mr.db.dao.MtrDtlDao;
import com.tcs.djb.mr.db.dao.PlotDtlDao;
import com.tcs.djb.mr.db.entities.MtrDtlEntity;
import com.tcs.djb.mr.db.entities.MtrMakeEntity;
import com.tcs.djb.mr.db.entities.PlotDtlEntity;

/**
 * Room database of meter makes, meter details and plot details in the file
 * DbAttribute.MTR_DTL_DB_NAME. Room builds AppDataBase_Impl by reflection.
 */
@Database(entities = {MtrMakeEntity.class, MtrDtlEntity.class, PlotDtlEntity.class}, version = 1, exportSchema = false)
public abstract class AppDataBase extends RoomDatabase {

	// Holds the one built database; it is only assigned inside the synchronized getInstance.
	private static AppDataBase instance = null;

	public abstract MeterMakeDao mtrMakeDao();

	public abstract MtrDtlDao mtrDtlDao();

	public abstract PlotDtlDao plotDtlDao();

	// Synchronized so two threads cannot build two instances; the context passed in later calls is
	// ignored.
	public static synchronized AppDataBase getInstance(Context context) {
		if (null == instance) {
			instance = Room.databaseBuilder(context.getApplicationContext(), AppDataBase.class, DbAttribute.MTR_DTL_DB_NAME).build();
		}
		return instance;
	}
}
