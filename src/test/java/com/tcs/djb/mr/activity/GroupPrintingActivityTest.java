/*
 * Bills two consumers through BillGenActivityTest.bill, licenses the printing SDK and connects the
 * Handheld printer, then opens group printing from drawer item 5 and confirms the print. The lines
 * the Handheld received in paper are joined and searched for both consumers' names, and both
 * billing records must then be PRINTED. The licence and the printer connection come before the
 * group screen opens.
 */
package com.tcs.djb.mr.activity;

import static com.tcs.djb.mr.activity.BillGenActivityTest.KNO1;
import static com.tcs.djb.mr.activity.BillGenActivityTest.KNO2;
import static com.tcs.djb.mr.activity.BillGenActivityTest.ROUND;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.evdetra.device.Handheld;
import com.tcs.djb.mr.AppRun;
import com.tcs.djb.mr.R;
import com.tcs.djb.mr.db.DbTransactionManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Group printing of the billed, unprinted bills on the paired printer. */
@RunWith(RobolectricTestRunner.class)
public class GroupPrintingActivityTest {
    @Rule
    public final TestRule app = AppRun.eachTest();

    @Test
    public void billedBillsArePrintedTogether() throws Exception {
        BillDetailsActivity details = BillGenActivityTest.bill(BillGenActivityTest.search(), 0, KNO1, "1210");
        // back() returns to the search results, so the second consumer is picked from row 1 of the
        // same list.
        details = BillGenActivityTest.bill(BillGenActivityTest.back(details), 1, KNO2, "560");
        AppRun.licenseSdk();
        Handheld printer = AppRun.connectPrinter();
        GroupPrintingActivity group = BillGenActivityTest.drawer(BillGenActivityTest.back(details), 5, GroupPrintingActivity.class);
        group.findViewById(R.id.group_printing_btn_print).performClick();
        // The print asks for confirmation first, and its positive button starts the batch.
        AppRun.waitForDialog("print the bills").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.waitForDialog("Summary");
        // Joining the lines with newlines lets a single contains check cover both bills; each name
        // is printed directly after its "Name" label, with nothing in between.
        String paper = String.join("\n", printer.paper);
        assertTrue(paper, paper.contains("NameAsha Rao") && paper.contains("NameRavi Kumar"));
        DbTransactionManager db = BillGenActivityTest.db(group);
        // Both statuses are read after the summary dialog, which comes at the end of the whole
        // batch.
        assertEquals("PRINTED", db.getBillingDetails(KNO1, ROUND).getStatus());
        assertEquals("PRINTED", db.getBillingDetails(KNO2, ROUND).getStatus());
    }
}
