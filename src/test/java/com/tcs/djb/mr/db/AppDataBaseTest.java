/*
 * Exercises the Room database through three DAOs in one test. Meter details are inserted, read as
 * not yet uploaded, marked uploaded and then deleted. Meter makes are bulk-inserted and read back
 * in order. A plot detail is stored, looked up by K number and cleared. All DAO calls run inside a
 * single task on a separate thread.
 */
package com.tcs.djb.mr.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tcs.djb.mr.db.entities.MtrDtlEntity;
import com.tcs.djb.mr.db.entities.MtrMakeEntity;
import com.tcs.djb.mr.db.entities.PlotDtlEntity;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The Room file mtr.db through the DAOs, as the login, download and upload jobs use them (off the main thread). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppDataBaseTest {

    /**
     * Runs the task on a new single-thread executor and blocks on get. An assertion that fails
     * inside the task therefore comes back wrapped in an ExecutionException and fails the test.
     */
    private static <T> T offMain(Callable<T> c) throws Exception {
        return Executors.newSingleThreadExecutor().submit(c).get();
    }

    @Test
    public void daosStoreAndReadBack() throws Exception {
        // The instance is fetched on the main thread; only the DAO calls are moved off it.
        final AppDataBase db = AppDataBase.getInstance(RuntimeEnvironment.getApplication());
        offMain(() -> {
            // BillGen stores a reading's meter; MtrDtlUploadWorker sends the new ones and marks them uploaded
            MtrDtlEntity m = new MtrDtlEntity();
            m.setKno("1234567890");
            m.setMtrModel("M1");
            m.setMtrNumber("N9");
            db.mtrDtlDao().insertMtrDtl(m);
            // Passing false returns only rows not yet uploaded, so the new row is the single match
            // here and none remain after the update.
            List<MtrDtlEntity> news = db.mtrDtlDao().getNewMtrDtlList(false);
            assertEquals(1, news.size());
            assertEquals("N9", news.get(0).getMtrNumber());
            news.get(0).setUploaded(true);
            db.mtrDtlDao().updateMtrDtl(news.get(0));
            assertTrue(db.mtrDtlDao().getNewMtrDtlList(false).isEmpty());
            assertTrue(db.mtrDtlDao().getMtrDtl("1234567890").isUploaded());
            // deleteMtrDtl takes no key and empties the table, as the list check after it shows.
            db.mtrDtlDao().deleteMtrDtl();
            assertTrue(db.mtrDtlDao().getMtrDtlList().isEmpty());

            // login stores the meter makes once, with generated ids
            MtrMakeEntity a = new MtrMakeEntity(), b = new MtrMakeEntity();
            a.setMtrModel("Select meter make");
            a.setMtrModelCode("dummy");
            b.setMtrModel("Make B");
            b.setMtrModelCode("B");
            db.mtrMakeDao().insertDetails(Arrays.asList(a, b));
            List<MtrMakeEntity> makes = db.mtrMakeDao().getMtrMakeList();
            assertEquals(2, makes.size());
            // Index 1 is the second make inserted, so the list comes back in insertion order.
            assertEquals("B", makes.get(1).getMtrModelCode());
            db.mtrMakeDao().deleteMtrMakeDtl();
            assertTrue(db.mtrMakeDao().getMtrMakeList().isEmpty());

            // MRD download clears the plot details
            PlotDtlEntity p = new PlotDtlEntity();
            p.setKno("1234567890");
            p.setPlotArea("120");
            db.plotDtlDao().insertPlotDtl(p);
            assertEquals("120", db.plotDtlDao().getPlotDtl("1234567890").getPlotArea());
            db.plotDtlDao().deletePlotDtl();
            // A lookup after the delete gives null rather than throwing.
            assertNull(db.plotDtlDao().getPlotDtl("1234567890"));
            // A Callable must produce a value, so the task returns null.
            return null;
        });
    }
}
