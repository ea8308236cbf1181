package com.tcs.djb.mr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.tcs.djb.mr.AppRun;
import com.tcs.djb.mr.R;
import com.tcs.djb.mr.app.AppContext;
import com.tcs.djb.mr.app.KioskAdminReceiver;
import com.tcs.djb.mr.db.DbTransactionManager;
import com.tcs.djb.mr.model.BillingDetails;
import com.tcs.djb.mr.util.CommonUtil;
import com.tcs.djb.mr.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

/** The admin's jobs on the admin home screen, from the admin login against the stand-in back end. */
@RunWith(RobolectricTestRunner.class)
public class AdminHomeActivityTest {
    @Rule
    public final TestRule app = AppRun.eachTest();

    static AdminHomeActivity admin() {
        return AppRun.loginAs(AppRun.ADMIN, AppRun.ADMIN_PASSWORD + "@admin", AdminHomeActivity.class);
    }

    /** Presses a button of the dialog that shows the text. */
    static void answer(Activity a, int text, int button) {
        AlertDialog dialog = AppRun.waitForDialog(a.getString(text));
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Two billed consumers, each with the meter image the bill screen stores. */
    static void twoBills(Activity a) throws Exception {
        DbTransactionManager db = new DbTransactionManager(a);
        db.open();
        for (String kno : new String[] {"1000000001", "1000000002"}) {
            BillingDetails b = new BillingDetails();
            b.setKno(kno);
            b.setBillRnd("202412");
            db.insertIntoBillingDetail(b);
            File img = new File(CommonUtil.getImageDir(a) + kno + "202412.bmp");
            img.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(img)) {
                out.write(new byte[] {'B', 'M', 1, 2});
            }
        }
    }

    static int bills(Activity a) throws Exception {
        DbTransactionManager db = new DbTransactionManager(a);
        db.open();
        java.util.List<BillingDetails> list = db.getBillingDetailsListForAllImageSync();
        return list == null ? 0 : list.size();
    }

    @Test
    public void adminLogsInAndAWrongPasswordIsRefused() {
        LoginActivity login = AppRun.launch();
        AppRun.typeLogin(login, AppRun.ADMIN, "wrong@admin");
        AppRun.waitForDialog("Invalid user id or password");
        AdminHomeActivity home = AppRun.open(AppRun.login(login, AppRun.ADMIN, AppRun.ADMIN_PASSWORD + "@admin"),
                AdminHomeActivity.class);
        assertEquals("ADMIN", AppContext.getUser(home).getRole());
    }

    @Test
    public void backsUpAndRestoresTheDeviceThroughTheFilePicker() throws Exception {
        AdminHomeActivity home = admin();
        twoBills(home);
        home.findViewById(R.id.btn_backup_device).performClick();
        answer(home, R.string.msg_confirm_backup, AlertDialog.BUTTON_POSITIVE);
        AppRun.waitForDialog(home.getString(R.string.msg_backup_success));
        DbTransactionManager db = new DbTransactionManager(home);
        db.open();
        db.resetBillingTables();
        File image = new File(CommonUtil.getImageDir(home) + "1000000001202412.bmp");
        assertTrue(image.delete());

        home.findViewById(R.id.btn_restore_device).performClick();
        Intent pick = AppRun.nextStarted(home);
        FilePickerActivity picker = AppRun.open(pick, FilePickerActivity.class);
        ListView list = picker.getListView();
        while (!picker.isFinishing()) {
            list.performItemClick(null, 1, 0); // the newest folder, then its device zip
        }
        Intent chosen = shadowOf(picker).getResultIntent();
        assertTrue(chosen.getStringExtra("init_path").endsWith(".zip"));
        shadowOf(home).receiveResult(pick, shadowOf(picker).getResultCode(), chosen);
        answer(home, R.string.msg_restore, AlertDialog.BUTTON_POSITIVE);
        AppRun.waitForDialog(home.getString(R.string.msg_restore_success));
        assertEquals(2, bills(home));
        assertTrue(image.exists());
    }

    @Test
    public void restoreOpensThePickerAgainAfterAWrongFilePick() {
        AdminHomeActivity home = admin();
        home.findViewById(R.id.btn_restore_device).performClick();
        Intent pick = AppRun.nextStarted(home);
        shadowOf(home).receiveResult(pick, 1, new Intent().putExtra("init_path", "/sdcard/djb/backup/notes.txt"));
        home.findViewById(R.id.btn_restore_device).performClick();
        assertEquals(pick.getComponent(), AppRun.nextStarted(home).getComponent());
    }

    @Test
    public void backsUpAndRestoresTheBillingData() throws Exception {
        AdminHomeActivity home = admin();
        twoBills(home);
        home.findViewById(R.id.btn_backup_billing_data).performClick();
        answer(home, R.string.msg_confirm_backup_billing_data, AlertDialog.BUTTON_POSITIVE);
        AppRun.waitForDialog(home.getString(R.string.msg_backup_success));
        DbTransactionManager db = new DbTransactionManager(home);
        db.open();
        BillingDetails after = new BillingDetails();
        after.setKno("1000000003");
        after.setBillRnd("202412");
        db.insertIntoBillingDetail(after);
        home.findViewById(R.id.btn_restore_billing_data).performClick();
        answer(home, R.string.msg_confirm_restore_billing_data, AlertDialog.BUTTON_POSITIVE);
        AppRun.waitForDialog(home.getString(R.string.msg_restore_success));
        assertEquals(2, bills(home));
    }

    @Test
    public void restoreWithoutABillingBackupKeepsTheBilledReadings() throws Exception {
        BillGenActivityTest.bill(BillGenActivityTest.search(), 0, BillGenActivityTest.KNO1, "1210");
        AdminHomeActivity home = admin();
        home.findViewById(R.id.btn_restore_billing_data).performClick();
        answer(home, R.string.msg_confirm_restore_billing_data, AlertDialog.BUTTON_POSITIVE);
        AppRun.waitForDialog(home.getString(R.string.msg_exception_backup));
        DbTransactionManager db = BillGenActivityTest.db(home);
        assertEquals("1210", db.getBillingDetails(BillGenActivityTest.KNO1, BillGenActivityTest.ROUND).getMtrRd());
        assertFalse(db.fetchBillDetails(BillGenActivityTest.KNO1, BillGenActivityTest.ROUND).getRowDetailsList().isEmpty());
    }

    @Test
    public void loggingSwitchWritesTheLogFile() {
        AdminHomeActivity home = admin();
        View log = home.findViewById(R.id.btn_debug_log);
        log.performClick();
        answer(home, R.string.msg_logging_enable, AlertDialog.BUTTON_POSITIVE);
        Logger.debug("written to the file");
        File file = new File(AppContext.getStorageDirectory(), "djb/logs/application.log");
        assertTrue(file.length() > 0);
        log.performClick();
        assertFalse(Logger.hasToWriteToFile());
    }

    @Test
    public void mdmSettingsAreRefusedOnThisManufacturer() {
        AdminHomeActivity home = admin();
        home.findViewById(R.id.btn_mdm_settings).performClick();
        assertEquals(home.getString(R.string.msg_mdm_unaccessible), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void mdmSettingsOnTheAllowedManufacturerMeetTheRefusedLicence() {
        ShadowBuild.setManufacturer("samsung");
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getSystemService(DevicePolicyManager.class)).setActiveAdmin(new ComponentName(context, KioskAdminReceiver.class));
        LoginActivity gate = AppRun.launch();
        AppRun.waitFor("the licence's answer", () -> "License activation: fail".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(gate.findViewById(R.id.btn_login).hasOnClickListeners());
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, AppRun.nextStarted(gate).getAction());

        // Behind the gate, as AppRun.licenseSdk for the SDK: test code alone sets the state the gate leaves.
        LoginActivity.getSessionManager().setPreferences("KIOSK_MODE_DEFAULT", "KIOSK_MODE_DEFAULT_ENABLED");
        AdminHomeActivity home = admin();
        home.findViewById(R.id.btn_mdm_settings).performClick();
        MdmSettingsActivity mdm = AppRun.open(AppRun.nextStarted(home), MdmSettingsActivity.class);
        mdm.findViewById(R.id.btn_enable_kiosk).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        AppRun.waitForDialog(mdm.getString(R.string.title_error) + ": " + mdm.getString(R.string.hint_kiosk_mode));
    }

    @Test
    public void imageSyncListsZippedImagesAndSearchesByKno() throws Exception {
        AdminHomeActivity home = admin();
        twoBills(home);
        home.findViewById(R.id.btnImgSync).performClick();
        AllImagesListActivity images = AppRun.open(AppRun.nextStarted(home), AllImagesListActivity.class);
        ListView list = images.findViewById(R.id.lvAllImages);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(new File(CommonUtil.getStorageDirectory(home), "djb/upload/images.1000000002.zip").exists());
        ((EditText) images.findViewById(R.id.etKnoImgSearch)).setText("0002");
        images.findViewById(R.id.btnSearch).performClick();
        assertEquals(1, list.getAdapter().getCount());
        images.findViewById(R.id.btnReset).performClick();
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void imageSyncListKeepsTheOthersWhenAnImageIsMissing() throws Exception {
        AdminHomeActivity home = admin();
        twoBills(home);
        assertTrue(new File(CommonUtil.getImageDir(home) + "1000000001202412.bmp").delete());
        home.findViewById(R.id.btnImgSync).performClick();
        AllImagesListActivity images = AppRun.open(AppRun.nextStarted(home), AllImagesListActivity.class);
        assertEquals(1, ((ListView) images.findViewById(R.id.lvAllImages)).getAdapter().getCount());
    }

    @Test
    public void printerBatteryIsShownOnlyFromALicensedSdk() throws Exception {
        LoginActivity login = AppRun.launch();
        AppRun.connectPrinter().battery = 25;
        Intent next = AppRun.login(login, AppRun.ADMIN, AppRun.ADMIN_PASSWORD + "@admin");
        Button battery = AppRun.open(next, AdminHomeActivity.class).findViewById(R.id.btn_battery);
        AppRun.waitFor("the unlicensed answer", () -> battery.getVisibility() == View.INVISIBLE);
        assertEquals(login.getString(R.string.msg_connect_printer_failed), ShadowToast.getTextOfLatestToast());

        AppRun.licenseSdk();
        Button shown = AppRun.open(next, AdminHomeActivity.class).findViewById(R.id.btn_battery);
        AppRun.waitForDialog(login.getString(R.string.msg_printer_low_battery_warning).replace("XXX", "25% "));
        assertEquals("25%", shown.getText().toString());
    }
}
