/*
 * Checks that readings saved while offline are billed in one batch once the network returns.
 * network() swaps the active NetworkInfo on the connectivity shadow and returns the previous one,
 * which the test keeps as on so it can restore it later. generate() presses the generate button
 * and confirms the prompt. The test saves two readings offline and sees a first batch attempt
 * refused with KNO2 still SAVED. It then restores the network and checks that both become BILLED,
 * with their bill rows and nothing left for image sync. BillGenActivityTest supplies the search,
 * save, drawer and database helpers and the KNO1, KNO2 and ROUND constants.
 */
package com.tcs.djb.mr.activity;

import static com.tcs.djb.mr.activity.BillGenActivityTest.KNO1;
import static com.tcs.djb.mr.activity.BillGenActivityTest.KNO2;
import static com.tcs.djb.mr.activity.BillGenActivityTest.ROUND;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tcs.djb.mr.AppRun;
import com.tcs.djb.mr.R;
import com.tcs.djb.mr.db.DbTransactionManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Group billing of the readings that were saved while the phone had no network. */
@RunWith(RobolectricTestRunner.class)
public class GroupBillingActivityTest {
    @Rule
    public final TestRule app = AppRun.eachTest();

    /**
     * Passing null makes the app see no active network, and the returned value is what brings the
     * connection back.
     */
    private static NetworkInfo network(Activity screen, NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo old = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(info);
        return old;
    }

    private static void generate(GroupBillingActivity group) {
        group.findViewById(R.id.group_printing_listView_generatebill).performClick();
        AppRun.waitForDialog("generate bills").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void savedReadingsAreBilledTogether() throws Exception {
        ConsumerSearchResultActivity result = BillGenActivityTest.search();
        // This swap happens before any reading is saved, so on holds the original, connected
        // network info.
        NetworkInfo on = network(result, null);
        BillGenActivity gen = BillGenActivityTest.openRow(result, 0, BillGenActivity.class);
        BillGenActivityTest.save(gen, KNO1, "1210");
        // Each offline save ends in a "No network" dialog, and the reading stays on the phone for
        // group billing.
        AppRun.waitForDialog("No network");
        gen = BillGenActivityTest.openRow(BillGenActivityTest.back(gen), 1, BillGenActivity.class);
        BillGenActivityTest.save(gen, KNO2, "560");
        AppRun.waitForDialog("No network");
        GroupBillingActivity group = BillGenActivityTest.drawer(BillGenActivityTest.back(gen), 4, GroupBillingActivity.class);
        network(group, null);
        // The network is still null here, so this batch attempt must be refused.
        generate(group);
        AppRun.waitForDialog("No network");
        DbTransactionManager db = BillGenActivityTest.db(group);
        // The refused batch leaves the reading SAVED, so the second attempt can still pick it up.
        assertEquals("SAVED", db.getBillingDetails(KNO2, ROUND).getStatus());

        network(group, on);
        generate(group);
        AppRun.waitForDialog("Summary");
        assertEquals("BILLED", db.getBillingDetails(KNO1, ROUND).getStatus());
        assertEquals("BILLED", db.getBillingDetails(KNO2, ROUND).getStatus());
        // The back end returns 16 bill lines for KNO2 in this round, and all of them must be
        // stored.
        assertEquals(16, db.fetchBillDetails(KNO2, ROUND).getRowDetailsList().size());
        // A null list from getBillingDetailsListForImageSync means no billing record waits for an
        // image upload, so the images went up with the batch.
        assertNull("images uploaded", db.getBillingDetailsListForImageSync());
    }
}
