/*
 * Covers the admin's three reset buttons, each confirmed with the neutral button of its dialog and
 * followed by its success dialog. Before every test the admin logs in, two bills are put in place
 * through AdminHomeActivityTest.twoBills and the reset screen is opened, so each test starts with
 * billing data to remove. The checks go past the success message: the database keeps its tables,
 * the bill count drops to zero, a dated backup zip appears, and DbTransactionManager's restore
 * methods bring back the removed bills or settings.
 */
package com.tcs.djb.mr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tcs.djb.mr.AppRun;
import com.tcs.djb.mr.R;
import com.tcs.djb.mr.db.DbTransactionManager;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The admin resets all data, the billing data or the settings, each with a backup first ("safe delete"). */
@RunWith(RobolectricTestRunner.class)
public class DeviceResetActivityTest {
    private AdminHomeActivity home;
    private DeviceResetActivity reset;

    @Rule
    public final TestRule app = AppRun.eachTest();

    @Before
    public void openResetScreen() throws Exception {
        home = AdminHomeActivityTest.admin();
        AdminHomeActivityTest.twoBills(home);
        home.findViewById(R.id.btn_reset_device).performClick();
        reset = AppRun.open(AppRun.nextStarted(home), DeviceResetActivity.class);
    }

    /**
     * Takes the view id of the button to press, the string id of the confirmation its dialog shows
     * and the string id of the success message to wait for.
     */
    private void safeDelete(int button, int confirm, int done) {
        reset.findViewById(button).performClick();
        AdminHomeActivityTest.answer(reset, confirm, AlertDialog.BUTTON_NEUTRAL);
        AppRun.waitForDialog(reset.getString(done));
    }

    private int tables() {
        // Opens mr.db directly, alongside the app's own connection, and counts the sqlite_master
        // entries of type 'table'.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(reset.getDatabasePath("mr.db").getPath(), null, 0);
        try (Cursor c = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type = 'table'", null)) {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            db.close();
        }
    }

    @Test
    public void resetAllDataBacksUpFirstAndLeavesEveryTable() throws Exception {
        int before = tables();
        safeDelete(R.id.btn_reset_device_details, R.string.msg_confirm_reset_all_data_image, R.string.msg_reset_all_data_success);
        // An equal table count before and after shows that the reset empties the tables rather
        // than dropping them.
        assertEquals(before, tables());
        assertEquals(0, AdminHomeActivityTest.bills(reset));
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The backup path is djb/backup/<today as yyyy-MM-dd>/AllData.<upper-cased device id>.zip,
        // so a device id "ab12" gives a name ending in AllData.AB12.zip.
        File zip = new File(Environment.getExternalStorageDirectory(), "djb/backup/" + today + "/AllData." + AppRun.DEVICE_ID.toUpperCase() + ".zip");
        assertTrue(zip.exists());
    }

    @Test
    public void resetBillingDataKeepsABackupCopy() throws Exception {
        safeDelete(R.id.btn_reset_device_billing_data, R.string.msg_confirm_reset_billing_data,
                R.string.msg_reset_billing_data_success);
        assertEquals(0, AdminHomeActivityTest.bills(reset));
        DbTransactionManager db = new DbTransactionManager(reset);
        db.open();
        // Restoring the billing tables brings both bills back, which shows that the reset copied
        // them before deleting.
        db.restoreBillingTables();
        assertEquals(2, AdminHomeActivityTest.bills(reset));
    }

    @Test
    public void resetSettingsKeepsABackupCopy() throws Exception {
        DbTransactionManager db = new DbTransactionManager(reset);
        db.open();
        assertEquals("202412", db.getConfigDetails("OPEN_BILL_ROUND"));
        safeDelete(R.id.btn_reset_device_settings, R.string.msg_confirm_reset_settings, R.string.msg_reset_config_success);
        // The settings reset removes the round setting entirely, so it reads as null rather than
        // empty, and restoreConfig brings back 202412.
        assertEquals(null, db.getConfigDetails("OPEN_BILL_ROUND"));
        db.restoreConfig();
        assertEquals("202412", db.getConfigDetails("OPEN_BILL_ROUND"));
    }
}
