/*
 * Declares storage operations for meter make rows: a batch insert that aborts on a key conflict, a
 * delete of every row, and a read of all rows.
 */
package com.tcs.djb.mr.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.tcs.djb.mr.db.entities.MtrMakeEntity;

import java.util.List;

@Dao
public interface MeterMakeDao {
    @Insert (onConflict = OnConflictStrategy.ABORT)
    void insertDetails (List<MtrMakeEntity> details);

    @Query("DELETE FROM mtrmakeentity")
    void deleteMtrMakeDtl ();

    @Query("SELECT * FROM mtrmakeentity")
    List<MtrMakeEntity> getMtrMakeList ();
}
