/*
 * Declares storage operations for meter detail rows keyed by kno: a single insert and an update
 * that abort on conflict, a full delete, and reads filtered by upload flag, by kno, or unfiltered.
 */
package com.tcs.djb.mr.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.tcs.djb.mr.db.entities.MtrDtlEntity;

import java.util.List;

@Dao
public interface MtrDtlDao {

    @Insert(onConflict = OnConflictStrategy.ABORT)
    void insertMtrDtl (MtrDtlEntity dtlEntity);

    @Update(onConflict = OnConflictStrategy.ABORT)
    void updateMtrDtl (MtrDtlEntity newMtrDtl);

    @Query("DELETE FROM mtrdtlentity")
    void deleteMtrDtl ();

    /**
     * The boolean binds as 1 or 0, so this picks the rows whose flag was stored the same way.
     */
    @Query("SELECT * FROM mtrdtlentity WHERE isUploaded LIKE :isUploaded")
    List<MtrDtlEntity> getNewMtrDtlList (boolean isUploaded);

    @Query("SELECT * FROM mtrdtlentity WHERE kno LIKE :kno")
    MtrDtlEntity getMtrDtl (String kno);

    @Query("SELECT * FROM mtrdtlentity")
    List<MtrDtlEntity> getMtrDtlList ();
}
