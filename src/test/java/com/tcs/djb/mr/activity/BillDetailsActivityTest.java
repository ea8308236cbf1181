package com.tcs.djb.mr.activity;

import static com.tcs.djb.mr.activity.BillGenActivityTest.KNO1;
import static com.tcs.djb.mr.activity.BillGenActivityTest.ROUND;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import com.evdetra.device.Handheld;
import com.tcs.djb.mr.AppRun;
import com.tcs.djb.mr.R;
import com.tcs.djb.mr.db.DbTransactionManager;
import com.tcs.djb.mr.model.RowDetails;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Viewing, printing, reprinting and re-downloading a generated bill. */
@RunWith(RobolectricTestRunner.class)
public class BillDetailsActivityTest {
    @Rule
    public final TestRule app = AppRun.eachTest();

    @Test
    public void printStopsAtTheSdkLicenceCheck() throws Exception {
        ConsumerSearchResultActivity result = BillGenActivityTest.search();
        Handheld printer = AppRun.connectPrinter();
        BillDetailsActivity details = BillGenActivityTest.bill(result, 0, KNO1, "1210");
        Button print = details.findViewById(R.id.bill_details_btn_print_bill);
        print.performClick();
        AppRun.waitForDialog("Could not connect to the printer");
        assertEquals("Print", print.getText().toString());
        assertTrue(printer.paper.isEmpty());
        assertEquals("BILLED", BillGenActivityTest.db(details).getBillingDetails(KNO1, ROUND).getStatus());
    }

    @Test
    public void licensedPrintReachesPaperThenReprints() throws Exception {
        ConsumerSearchResultActivity result = BillGenActivityTest.search();
        AppRun.licenseSdk();
        Handheld printer = AppRun.connectPrinter();
        BillDetailsActivity details = BillGenActivityTest.bill(result, 0, KNO1, "1210");
        Button print = details.findViewById(R.id.bill_details_btn_print_bill);
        print.performClick();
        AppRun.waitForDialog("Print Success").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        int lines = printer.paper.size();
        assertTrue(String.join("\n", printer.paper), printer.paper.toString().contains("Amount125.00"));
        assertTrue(String.join("\n", printer.paper), printer.paper.contains("BARCODE 148 " + BillGenActivityTest.db(details).getBillingDetails(KNO1, ROUND).getBillId()));
        assertEquals("Reprint", print.getText().toString());
        assertEquals("PRINTED", BillGenActivityTest.db(details).getBillingDetails(KNO1, ROUND).getStatus());

        print.performClick();
        AppRun.waitForDialog("printed already").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.waitForDialog("Print Success");
        assertEquals(2 * lines, printer.paper.size());
    }

    @Test
    public void aLowPrinterBatteryLeavesPrintUsable() throws Exception {
        ConsumerSearchResultActivity result = BillGenActivityTest.search();
        AppRun.licenseSdk();
        Handheld printer = AppRun.connectPrinter();
        BillDetailsActivity details = BillGenActivityTest.bill(result, 0, KNO1, "1210");
        Button print = details.findViewById(R.id.bill_details_btn_print_bill);
        printer.battery = 5;
        print.performClick();
        AppRun.waitForDialog("before printing").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue("Print".equals(print.getText().toString()) && print.isEnabled());
        printer.battery = 25;
        print.performClick();
        AppRun.waitForDialog("charge the printer soon").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppRun.waitFor("Print usable", () -> "Print".equals(print.getText().toString()) && print.isEnabled());
        assertTrue(printer.paper.isEmpty());
    }

    @Test
    public void incompleteBillIsDownloadedAgain() throws Exception {
        BillDetailsActivity details = BillGenActivityTest.bill(BillGenActivityTest.search(), 0, KNO1, "1210");
        DbTransactionManager db = BillGenActivityTest.db(details);
        String billId = null;
        for (RowDetails r : db.fetchBillDetails(KNO1, ROUND).getRowDetailsList()) if (r.getLabel().equals("Bill Id")) billId = r.getValue();
        db.deleteBillDetail(KNO1, ROUND, billId, "16"); // a bill stored short of BILL_RECEIPT_ROW_SIZE rows
        details = BillGenActivityTest.openRow(BillGenActivityTest.back(details), 0, BillDetailsActivity.class);
        View download = details.findViewById(R.id.bill_details_btn_download_bill);
        assertEquals(View.VISIBLE, download.getVisibility());
        download.performClick();
        AppRun.waitForDialog("download the bill").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.waitFor("the downloaded bill", () -> download.getVisibility() == View.GONE);
        assertEquals(16, db.fetchBillDetails(KNO1, ROUND).getRowDetailsList().size());
    }
}
