/*
 * Declares storage operations for plot detail rows: a single insert that aborts on conflict, a
 * full delete, a lookup of one row by kno with LIKE matching, and a read of all rows.
 */
package com.tcs.djb.mr.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.tcs.djb.mr.db.entities.PlotDtlEntity;

import java.util.List;

@Dao
public interface PlotDtlDao {

    @Insert(onConflict = OnConflictStrategy.ABORT)
    void insertPlotDtl (PlotDtlEntity details);

    @Query("DELETE FROM plotdtlentity")
    void deletePlotDtl ();

    @Query("SELECT * FROM plotdtlentity WHERE kno LIKE :kno")
    PlotDtlEntity getPlotDtl (String kno);

    @Query("SELECT * FROM plotdtlentity")
    List<PlotDtlEntity> getAllPlotDtl ();
}
