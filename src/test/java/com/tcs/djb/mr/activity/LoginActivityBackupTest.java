/*
 * Covers two background jobs that LoginActivity runs. When a different reader's USER_ID is already
 * stored, login warns of data loss. Accepting it writes a zip of all data into today's backup
 * folder, deletes the bills but keeps the config, and records the new USER_ID. The daily backup
 * writes an AutoBkp zip on start and stores today's date under AUTO_BACKUP, and a second start on
 * the same day must not write it again. backup() builds the path both tests check from the folder
 * name and the upper-cased device id.
 */
package com.tcs.djb.mr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;

import com.tcs.djb.mr.AppRun;
import com.tcs.djb.mr.R;
import com.tcs.djb.mr.db.DbTransactionManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** LoginActivity's background jobs: backup and wipe for a new user, the daily backup at start. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityBackupTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The yyyy-MM-dd form is used for both the dated backup folder and the stored AUTO_BACKUP
     * value; it is computed once for each test instance.
     */
    private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    @Rule
    public final TestRule app = AppRun.eachTest();

    private static File backup(String folder) {
        return new File(Environment.getExternalStorageDirectory(),
                "djb/backup/" + folder + "/AllData." + AppRun.DEVICE_ID.toUpperCase() + ".zip");
    }

    @Test
    public void aNewUserBacksUpAndWipesThePreviousUsersData() throws Exception {
        // commit() writes synchronously, so the former reader's id is stored before the app
        // launches and reads it.
        context.getSharedPreferences(context.getPackageName(), 0).edit().putString("USER_ID", "MR002").commit(); // a former reader's phone
        AdminHomeActivity admin = AdminHomeActivityTest.admin();
        // Two bills exist before the switch, which gives the wipe something to remove; bills()
        // must count 0 afterwards.
        AdminHomeActivityTest.twoBills(admin);
        LoginActivity login = AppRun.launch();
        AppRun.typeLogin(login, AppRun.READER, AppRun.READER_PASSWORD);
        // Accepting the data-loss alert is what starts the backup and the wipe before Home opens.
        AdminHomeActivityTest.answer(login, R.string.msg_new_user_data_loss_alert, AlertDialog.BUTTON_POSITIVE);
        AppRun.open(AppRun.nextStarted(login), HomeActivity.class);
        assertTrue(backup(today).exists());
        assertEquals(0, AdminHomeActivityTest.bills(login));
        DbTransactionManager db = new DbTransactionManager(login);
        db.open();
        assertEquals("202412", db.getConfigDetails("OPEN_BILL_ROUND")); // the settings survive the wipe
        assertEquals(AppRun.READER, context.getSharedPreferences(context.getPackageName(), 0).getString("USER_ID", null));
    }

    @Test
    public void theDailyBackupRunsOnceADayAtStart() {
        File sd = Environment.getExternalStorageDirectory();
        // The external storage is set up as a removable, mounted card before the first launch.
        ShadowEnvironment.setExternalStorageRemovable(sd, true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppRun.launch();
        // The wait ends only once the backup job has stored today's date, which marks the daily
        // run as done.
        AppRun.waitFor("the daily backup", () -> today.equals(
                context.getSharedPreferences(context.getPackageName(), 0).getString("AUTO_BACKUP", null)));
        // delete() returning true both proves the first start wrote the file and removes it, so
        // the later exists check can only see a fresh write.
        assertTrue(backup("AutoBkp").delete());
        AppRun.launch();
        // This waitFor acts as a two-second pause: its condition turns true only when the deadline
        // passes, which leaves time for any second backup to appear.
        long end = System.currentTimeMillis() + 2000;
        AppRun.waitFor("two seconds of the second start", () -> System.currentTimeMillis() > end);
        assertFalse(backup("AutoBkp").exists());
    }
}
