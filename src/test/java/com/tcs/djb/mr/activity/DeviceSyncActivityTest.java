package com.tcs.djb.mr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Environment;


import com.tcs.djb.mr.AppRun;
import com.tcs.djb.mr.R;
import com.tcs.djb.mr.db.DbTransactionManager;
import com.tcs.djb.mr.model.BillingDetails;
import com.tcs.djb.mr.util.CommonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.lingala.zip4j.core.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Device sync from the reader's home drawer: meter images and print status of billed readings. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSyncActivityTest {
    private DbTransactionManager db;

    @Rule
    public final TestRule app = AppRun.eachTest();

    /** Logs in, leaves two billed and printed readings with images to upload, and opens device sync. */
    private DeviceSyncActivity openWithTwoBills(String... billIds) throws Exception {
        HomeActivity home = AppRun.loginAs(AppRun.READER, AppRun.READER_PASSWORD, HomeActivity.class);
        db = new DbTransactionManager(home);
        db.open();
        for (int i = 0; i < 2; i++) {
            billed(home, "100000000" + (i + 1), billIds[i]);
        }
        return AppRun.open(AppRun.drawer(home, 6), DeviceSyncActivity.class);
    }

    /** A reading billed and printed once whose image upload has not gone through yet (as the tasks leave it). */
    private void billed(Context context, String kno, String billId) throws Exception {
        BillingDetails b = saved(kno, "1300");
        b.setStatus("PRINTED");
        b.setBillId(billId);
        b.setImageReadyToSync("Y");
        b.setPrintCount(1);
        db.updateBillingDetails(b);
        new File(CommonUtil.getImageDir(context)).mkdirs();
        try (FileOutputStream out = new FileOutputStream(CommonUtil.getImageDir(context) + kno + "202412.bmp")) {
            out.write(("BM image of " + kno).getBytes());
        }
    }

    private static void confirm(DeviceSyncActivity screen, int button) {
        screen.findViewById(button).performClick();
        AppRun.waitForDialog(screen.getString(R.string.msg_confirm_long)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void uploadsTheImagesOfTwoBills() throws Exception {
        DeviceSyncActivity screen = openWithTwoBills("B1", "B2");
        assertEquals(2, db.getBillingDetailsListForImageSync().size());
        confirm(screen, R.id.btn_device_sync);
        AppRun.waitForDialog(screen.getString(R.string.title_success));
        assertNull(db.getBillingDetailsListForImageSync());
    }

    @Test
    public void printSyncOnAFailedAnswerLeavesTheRowsUnsynced() throws Exception {
        DeviceSyncActivity screen = openWithTwoBills("B_UNKNOWN1", "B_UNKNOWN2");
        confirm(screen, R.id.btn_print_status_sync);
        AppRun.waitForDialog(screen.getString(R.string.msg_print_status_update_fail));
        assertEquals(2, db.getBillingDetailsListForPrintStatusUpdate(null, null).size());
    }

    @Test
    public void backupFromTheDrawerZipsTheDatabaseAndTheImagesEncrypted() throws Exception {
        DeviceSyncActivity screen = openWithTwoBills("B1", "B2");
        AppRun.tapDrawerItem(screen, 8);
        Dialog progress = ShadowDialog.getLatestDialog();
        AppRun.waitFor("the backup", () -> !progress.isShowing());

        File day = new File(Environment.getExternalStorageDirectory(), "djb/backup").listFiles()[0];
        File out = new File(screen.getCacheDir(), "restore");
        ZipFile all = new ZipFile(day.listFiles()[0]);
        assertTrue(all.isEncrypted());
        all.setPassword(screen.getString(R.string.zip_password));
        all.extractAll(out.getPath());
        assertTrue(new File(out, "AllData/AllDatabackup.sqlite3").length() > 0);
        ZipFile images = new ZipFile(new File(out, "AllData").listFiles((d, n) -> n.startsWith("mtr_images"))[0]);
        images.setPassword(screen.getString(R.string.zip_password));
        images.extractAll(out.getPath());
        assertEquals(2, new File(out, "mtr_images").list().length);
    }

    @Test
    public void syncsThePrintStatusOfTwoBillsBilledAsAGroup() throws Exception {
        HomeActivity home = AppRun.loginAs(AppRun.READER, AppRun.READER_PASSWORD, HomeActivity.class);
        MrdDownloadActivity download = EditProfileActivityTest.download(home);
        EditProfileActivityTest.done[0].getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        home = AppRun.open(AppRun.nextStarted(download), HomeActivity.class);
        db = new DbTransactionManager(home);
        db.open();
        BillingDetails[] rows = {saved("1000000001", "1250"), saved("1000000002", "560")};
        GroupBillingActivity group = AppRun.open(AppRun.drawer(home, 4), GroupBillingActivity.class);
        group.findViewById(R.id.group_printing_listView_generatebill).performClick();
        AppRun.waitForDialog(group.getString(R.string.msg_confirm_group_billing)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.waitForDialog(group.getString(R.string.title_summary));
        for (BillingDetails b : rows) {
            b.setStatus("PRINTED"); // as PrintBillAsyncTask marks a printed bill
            b.setPrintCount(1);
            db.updateBillingDetails(b);
        }
        AppRun.tapDrawerItem(group, 6);
        AppRun.waitForDialog(group.getString(R.string.msg_confirm_nav_change)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        DeviceSyncActivity screen = AppRun.open(AppRun.nextStarted(group), DeviceSyncActivity.class);
        confirm(screen, R.id.btn_print_status_sync);
        AppRun.waitForDialog(screen.getString(R.string.msg_print_status_update_success));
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
