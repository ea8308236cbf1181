/*
 * Drives printer setup from the admin home screen. It opens the setup screen, starts discovery,
 * fakes three discovery broadcasts in which one device is found twice, and clicks the second
 * listed device. It then checks the result code the screen hands back and the printer address
 * stored in the database. Finally, once the home screen receives that result, it checks which
 * activity the home screen starts next.
 */
package com.tcs.djb.mr.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ListView;

import com.tcs.djb.mr.AppRun;
import com.tcs.djb.mr.R;
import com.tcs.djb.mr.db.DbTransactionManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The admin searches for printers, picks one (stored in peripheral_device_details) and the app pairs it. */
@RunWith(RobolectricTestRunner.class)
public class PrinterSetupActivityTest {
    @Rule
    public final TestRule app = AppRun.eachTest();

    @Test
    public void picksADiscoveredPrinterAndPairsIt() throws Exception {
        AdminHomeActivity home = AdminHomeActivityTest.admin();
        home.findViewById(R.id.btn_setup_printer).performClick();
        Intent search = AppRun.nextStarted(home);
        PrinterSetupActivity setup = AppRun.open(search, PrinterSetupActivity.class);
        setup.findViewById(R.id.printer_setup_btn_search).performClick();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        AppRun.waitFor("the discovery", adapter::isDiscovering);
        // The first address is broadcast twice, so a list of two entries shows that repeated finds
        // are dropped. Each name ends with the last two characters of its address.
        for (String mac : new String[] {"00:11:22:33:44:55", "00:11:22:33:44:66", "00:11:22:33:44:55"}) {
            BluetoothDevice device = adapter.getRemoteDevice(mac);
            shadowOf(device).setName("Printer " + mac.substring(15));
            setup.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        }
        ListView list = setup.findViewById(R.id.printer_setup_lv_detected_devices);
        AppRun.waitFor("two printers listed", () -> list.getCount() == 2);
        // Position 1 is the second distinct device, which is the address the database check below
        // expects.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // The home screen is later fed this same code, 100, as the result of the search intent.
        assertEquals(100, shadowOf(setup).getResultCode());
        DbTransactionManager db = new DbTransactionManager(setup);
        db.open();
        assertEquals("00:11:22:33:44:66", db.getBluetoothDeviceDetails("PRINTER").getAddress());

        // This runs before the result is delivered to the home screen, which then starts the
        // activity checked on the last line.
        AppRun.connectPrinter();
        shadowOf(home).receiveResult(search, 100, null);
        assertEquals(AdminHomeActivity.class.getName(), AppRun.nextStarted(home).getComponent().getClassName());
    }
}
