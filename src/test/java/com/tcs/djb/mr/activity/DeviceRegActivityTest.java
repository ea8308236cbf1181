/*
 * Registers a handheld from the admin home screen. The screen first asks the server about this
 * device and, when the device is unknown, shows an editable form with a Save button. It refuses to
 * save without an asset description, then saves, and when reopened shows the stored details with
 * an Edit button. The open helper presses the register button on the home screen and opens the
 * screen it starts. Waits on the progress dialog and on field contents let the background answers
 * arrive before anything is asserted.
 */
package com.tcs.djb.mr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.provider.Settings;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tcs.djb.mr.AppRun;
import com.tcs.djb.mr.R;
import com.tcs.djb.mr.db.DbTransactionManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The admin registers a device (getDetails, deviceReg) from the admin home screen. */
@RunWith(RobolectricTestRunner.class)
public class DeviceRegActivityTest {
    @Rule
    public final TestRule app = AppRun.eachTest();

    private static DeviceRegActivity open(AdminHomeActivity home) {
        home.findViewById(R.id.btn_reg_device).performClick();
        return AppRun.open(AppRun.nextStarted(home), DeviceRegActivity.class);
    }

    @Test
    public void registersANewDeviceOnceItsFormIsValidThenShowsItReadOnly() throws Exception {
        // A fixed ANDROID_ID is set before the screen opens, so the device lookup and the saved
        // record use a stable id.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "0f0e0d0c0b0a0908");
        AdminHomeActivity home = AdminHomeActivityTest.admin();
        DeviceRegActivity reg = open(home);
        Button save = reg.findViewById(R.id.device_reg_btn_save);
        // The Save label is only meaningful once the lookup has answered, so the test waits for
        // the progress dialog to close first.
        AppRun.waitFor("the unregistered device's answer", () -> !reg.progressDialog.isShowing());
        assertEquals(reg.getString(R.string.btn_save), save.getText().toString());
        ((EditText) reg.findViewById(R.id.device_reg_et_model_no)).setText("HHD-2");
        ((EditText) reg.findViewById(R.id.device_reg_et_supplier)).setText("Other Supplier");
        ((TextView) reg.findViewById(R.id.device_reg_et_date_of_purchase)).setText("01-02-2025");
        save.performClick();
        AdminHomeActivityTest.answer(reg, R.string.msg_confirm_save, AlertDialog.BUTTON_POSITIVE);
        // The asset description is left empty on purpose: the mandatory check fires only after the
        // save confirmation, and nothing reaches the local device table.
        AppRun.waitForDialog("Asset Description is Mandatory");
        DbTransactionManager db = new DbTransactionManager(reg);
        db.open();
        assertNull(db.getDeviceDetails());
        ((EditText) reg.findViewById(R.id.device_reg_et_asset_description)).setText("Spare handheld");
        save.performClick();
        AdminHomeActivityTest.answer(reg, R.string.msg_confirm_save, AlertDialog.BUTTON_POSITIVE);
        AppRun.waitForDialog(reg.getString(R.string.msg_save_success));
        // The model number read back from the local table shows that the second save went through.
        assertEquals("HHD-2", db.getDeviceDetails().getModelNo());

        DeviceRegActivity again = open(home);
        EditText model = again.findViewById(R.id.device_reg_et_model_no);
        // The reopened screen fills its fields asynchronously, so the test waits for the model
        // number before reading the rest; a registered device gets the Edit label instead of Save.
        AppRun.waitFor("the registered details", () -> "HHD-2".contentEquals(model.getText()));
        assertEquals("Other Supplier", ((EditText) again.findViewById(R.id.device_reg_et_supplier)).getText().toString());
        assertEquals(again.getString(R.string.btn_edit), ((Button) again.findViewById(R.id.device_reg_btn_save)).getText().toString());
    }
}
