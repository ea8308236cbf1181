/*
 * Tests background work started by the reader's online login. Before each test, WorkManager is
 * swapped for an instance that runs work on one background thread and its internal tasks
 * immediately. Setup also posts a sticky battery broadcast at 90 of 100 and marks the active
 * network as internet-capable and validated, so any battery or network constraints are met. One
 * test stores meter rows and waits for the upload to mark the known ones. The other gives the GPS
 * provider a last fix and waits for it to be copied into LocationTracker.
 */
package com.tcs.djb.mr.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.BatteryManager;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.SynchronousExecutor;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.tcs.djb.mr.AppRun;
import com.tcs.djb.mr.activity.HomeActivity;
import com.tcs.djb.mr.db.AppDataBase;
import com.tcs.djb.mr.db.dao.MtrDtlDao;
import com.tcs.djb.mr.db.entities.MtrDtlEntity;
import com.tcs.djb.mr.util.LocationTracker;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** The workers that the reader's online login enqueues, run by WorkManager as soon as it is told. */
@RunWith(RobolectricTestRunner.class)
public class WorkersTest {
    private Context context;

    @Before
    public void start() throws Exception {
        context = AppRun.start();
        // Work runs on a single background executor, while SynchronousExecutor runs WorkManager's
        // own task queue on the calling thread.
        Configuration cfg = new Configuration.Builder().setDefaultProcessName(context.getPackageName())
                .setExecutor(Executors.newSingleThreadExecutor()).setTaskExecutor(new SynchronousExecutor()).build();
        // setDelegate replaces the instance that WorkManager hands out, so the app's enqueue calls
        // reach this configured one.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(context, cfg, new WorkManagerTaskExecutor(cfg.getTaskExecutor()), true));
        // Level 90 over scale 100 is 90 percent. Sending it sticky lets later receivers read it
        // straight away.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 90).putExtra(BatteryManager.EXTRA_SCALE, 100));
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // The capabilities are attached to the network that getActiveNetwork reports.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    @After
    public void stop() throws Exception {
        AppRun.stop();
    }


    @Test
    public void meterDetailsLeftFromBillingAreUploadedAtLogin() {
        MtrDtlDao dao = AppDataBase.getInstance(context).mtrDtlDao();
        // Two meters changed at billing, and one of a K No that the back end does not know.
        for (String kno : new String[] {"1000000001", "1000000002", "9999999999"}) {
            MtrDtlEntity e = new MtrDtlEntity();
            e.setKno(kno);
            e.setMtrModel("MMA");
            e.setMtrNumber("NEW" + kno);
            // Each insert runs off the main thread; the lambda returns null only because a
            // Callable must return a value.
            off(() -> { dao.insertMtrDtl(e); return null; });
        }
        AppRun.loginAs(AppRun.READER, AppRun.READER_PASSWORD, HomeActivity.class);
        // One pending row out of three means two were uploaded; the next two checks show which one
        // is left.
        AppRun.waitFor("two meters uploaded", () -> off(() -> dao.getNewMtrDtlList(false)).size() == 1);
        assertTrue(off(() -> dao.getMtrDtl("1000000002")).isUploaded());
        assertFalse(off(() -> dao.getMtrDtl("9999999999")).isUploaded());
    }

    /** Room refuses the main thread, as the app's own calls know. */
    private static <T> T off(Callable<T> call) {
        // Uses a new executor for each call and blocks on get. Any failure, including a DAO
        // exception, is rethrown as an AssertionError so waits and assertions fail plainly.
        try {
            return Executors.newSingleThreadExecutor().submit(call).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void locationWorkerCopiesTheLastGpsFix() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(28.61);
        fix.setLongitude(77.2);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // Both are cleared so the wait below can pass only after the worker has written them.
        LocationTracker.lat = LocationTracker.lon = null;
        AppRun.loginAs(AppRun.READER, AppRun.READER_PASSWORD, HomeActivity.class);
        AppRun.waitFor("the fix copied", () -> LocationTracker.lat != null);
        // Joined with a slash, the two values must read exactly as the fix was set.
        assertEquals("28.61/77.2", LocationTracker.lat + "/" + LocationTracker.lon);
    }
}
