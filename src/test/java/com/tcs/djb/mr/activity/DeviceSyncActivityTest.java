/*
 * Exercises the reader's device sync screen: uploading meter images, syncing print status against
 * the server's answer, and the encrypted backup started from the drawer. Most tests bill KNO1 and
 * KNO2 through the billing screen with BillGenActivityTest's helpers, then rewrite their rows so
 * they look printed with images not yet uploaded, and reach sync through the drawer. The
 * group-billing test instead inserts two saved readings and bills them from the group billing
 * screen. The db field is set by whichever setup a test uses and is queried afterwards to see what
 * the sync changed. The bill ids passed in decide the print-sync answer: "B1"/"B2" for the passing
 * tests and unknown ids for the failing one.
 */
package com.tcs.djb.mr.activity;

import static com.tcs.djb.mr.activity.BillGenActivityTest.KNO1;
import static com.tcs.djb.mr.activity.BillGenActivityTest.KNO2;
import static com.tcs.djb.mr.activity.BillGenActivityTest.ROUND;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Environment;


import com.tcs.djb.mr.AppRun;
import com.tcs.djb.mr.R;
import com.tcs.djb.mr.db.DbHelper;
import com.tcs.djb.mr.db.DbTransactionManager;
import com.tcs.djb.mr.model.BillingDetails;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.lingala.zip4j.core.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Device sync from the reader's home drawer: meter images and print status of billed readings. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSyncActivityTest {
    /**
     * Set during setup, either by openWithTwoBills or by the group-billing test, and null until
     * one of those runs.
     */
    private DbTransactionManager db;

    @Rule
    public final TestRule app = AppRun.eachTest();

    /** Bills two readings on the billing screen, leaves them printed with their image upload not gone through, and opens device sync. */
    private DeviceSyncActivity openWithTwoBills(String... billIds) throws Exception {
        // The first consumer is billed from a fresh search. back() confirms leaving the bill
        // screen and searches again, which gives the list the second consumer is taken from, at
        // row 1.
        BillDetailsActivity details = BillGenActivityTest.bill(BillGenActivityTest.search(), 0, KNO1, "1210");
        details = BillGenActivityTest.bill(BillGenActivityTest.back(details), 1, KNO2, "560");
        db = BillGenActivityTest.db(details);
        // Clearing image_sync on every billing_detail row puts both bills back in the image-sync
        // queue, even though billing already attempted the uploads.
        DbHelper.getInstance(details).getWritableDatabase().execSQL("update billing_detail set image_sync = null"); // their own uploads did not go through
        for (int i = 0; i < 2; i++) {
            BillingDetails b = db.getBillingDetails(i == 0 ? KNO1 : KNO2, ROUND);
            b.setStatus("PRINTED"); // as PrintBillAsyncTask marks a printed bill
            // billIds needs at least two entries: index 0 goes to KNO1 and index 1 to KNO2.
            b.setBillId(billIds[i]);
            b.setPrintCount(1);
            db.updateBillingDetails(b);
        }
        // One more back to the search screen, then drawer position 6 opens device sync.
        return BillGenActivityTest.drawer(BillGenActivityTest.back(details), 6, DeviceSyncActivity.class);
    }

    private static void confirm(DeviceSyncActivity screen, int button) {
        screen.findViewById(button).performClick();
        // Each sync button first asks for msg_confirm_long, and only the positive answer starts
        // the sync.
        AppRun.waitForDialog(screen.getString(R.string.msg_confirm_long)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void uploadsTheImagesOfTwoBills() throws Exception {
        DeviceSyncActivity screen = openWithTwoBills("B1", "B2");
        assertEquals(2, db.getBillingDetailsListForImageSync().size());
        // Clearing the log leaves only this sync's lines, so the check below cannot be met by the
        // uploads billing made earlier.
        ShadowLog.clear(); // the billing's own uploads named their zips from memory
        confirm(screen, R.id.btn_device_sync);
        AppRun.waitForDialog(screen.getString(R.string.title_success));
        // Once every image has gone, the image-sync query returns null, not an empty list.
        assertNull(db.getBillingDetailsListForImageSync());
        for (String kno : new String[] {KNO1, KNO2}) { // the back end's answer names the zip it received
            // Each KNO must be acknowledged by a log line naming images.<KNO>_NORMAL.zip, for
            // example images.1000000001_NORMAL.zip.
            assertTrue(kno, ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("File images." + kno + "_NORMAL.zip received")));
        }
    }

    @Test
    public void printSyncOnAFailedAnswerLeavesTheRowsUnsynced() throws Exception {
        DeviceSyncActivity screen = openWithTwoBills("B_UNKNOWN1", "B_UNKNOWN2");
        confirm(screen, R.id.btn_print_status_sync);
        AppRun.waitForDialog(screen.getString(R.string.msg_print_status_update_fail));
        // With a failed answer both rows are still queued for the print status update.
        assertEquals(2, db.getBillingDetailsListForPrintStatusUpdate(null, null).size());
    }

    @Test
    public void backupFromTheDrawerZipsTheDatabaseAndTheImagesEncrypted() throws Exception {
        DeviceSyncActivity screen = openWithTwoBills("B1", "B2");
        AppRun.tapDrawerItem(screen, 8);
        Dialog progress = ShadowDialog.getLatestDialog();
        // The backup runs in the background, and its progress dialog closing marks the end of the
        // run.
        AppRun.waitFor("the backup", () -> !progress.isShowing());

        // Reads only the first day folder and its first file, so this relies on this run's backup
        // being the only one there.
        File day = new File(Environment.getExternalStorageDirectory(), "djb/backup").listFiles()[0];
        File out = new File(screen.getCacheDir(), "restore");
        ZipFile all = new ZipFile(day.listFiles()[0]);
        assertTrue(all.isEncrypted());
        all.setPassword(screen.getString(R.string.zip_password));
        // The outer zip is protected with the app's zip_password string and holds
        // AllData/AllDatabackup.sqlite3 plus an inner mtr_images zip.
        all.extractAll(out.getPath());
        assertTrue(new File(out, "AllData/AllDatabackup.sqlite3").length() > 0);
        ZipFile images = new ZipFile(new File(out, "AllData").listFiles((d, n) -> n.startsWith("mtr_images"))[0]);
        images.setPassword(screen.getString(R.string.zip_password));
        images.extractAll(out.getPath());
        // The inner zip opens with the same password and holds two images, one for each billed
        // reading.
        assertEquals(2, new File(out, "mtr_images").list().length);
    }

    @Test
    public void syncsThePrintStatusOfTwoBillsBilledAsAGroup() throws Exception {
        HomeActivity home = AppRun.loginAs(AppRun.READER, AppRun.READER_PASSWORD, HomeActivity.class);
        MrdDownloadActivity download = EditProfileActivityTest.download(home);
        // The dialog comes from EditProfileActivityTest.done, which its download helper fills in;
        // the negative answer leads back to the home screen.
        EditProfileActivityTest.done[0].getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        home = AppRun.open(AppRun.nextStarted(download), HomeActivity.class);
        db = new DbTransactionManager(home);
        db.open();
        // Both readings are inserted as SAVED, the state group billing picks up; here 1000000001
        // reads 1250.
        BillingDetails[] rows = {saved("1000000001", "1250"), saved("1000000002", "560")};
        GroupBillingActivity group = AppRun.open(AppRun.drawer(home, 4), GroupBillingActivity.class);
        group.findViewById(R.id.group_printing_listView_generatebill).performClick();
        AppRun.waitForDialog(group.getString(R.string.msg_confirm_group_billing)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The summary dialog marks the end of group billing, and the rows from saved() are then
        // written back as printed.
        AppRun.waitForDialog(group.getString(R.string.title_summary));
        for (BillingDetails b : rows) {
            b.setStatus("PRINTED"); // as PrintBillAsyncTask marks a printed bill
            b.setPrintCount(1);
            db.updateBillingDetails(b);
        }
        AppRun.tapDrawerItem(group, 6);
        // Leaving group billing asks for msg_confirm_nav_change before device sync opens.
        AppRun.waitForDialog(group.getString(R.string.msg_confirm_nav_change)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        DeviceSyncActivity screen = AppRun.open(AppRun.nextStarted(group), DeviceSyncActivity.class);
        confirm(screen, R.id.btn_print_status_sync);
        AppRun.waitForDialog(screen.getString(R.string.msg_print_status_update_success));
        // A successful print status sync empties the queue, and the query then returns null.
        assertNull(db.getBillingDetailsListForPrintStatusUpdate(null, null));
    }

    /** A reading as BillGenActivity saves it for group billing. */
    private BillingDetails saved(String kno, String read) {
        BillingDetails b = new BillingDetails();
        b.setKno(kno);
        b.setBillRnd("202412");
        b.setMtrRd(read);
        b.setMtrRdDt(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
        b.setMtrRdRem("OK");
        b.setConsumerStatus("60");
        b.setStatus("SAVED");
        b.setMode("Normal");
        b.setImgReadType("NORMAL");
        b.setImageReadyToSync("N");
        db.insertIntoBillingDetail(b);
        return b;
    }
}
