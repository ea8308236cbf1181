/*
 * Drives the edit-profile flow end to end under Robolectric. billing() logs the reader in, calls
 * download() for MR key 1001, presses the neutral "Start billing" button of the dialog that
 * download() left in done[0], then searches a KNO and confirms its single result to reach the
 * billing screen. shown() scans Robolectric's recorded dialogs for one whose neutral button
 * carries a given text, and download() polls it until that dialog appears. The test opens the
 * profile editor from billing, sees a short mobile refused, then submits a valid one and reads the
 * saved record back from the database. done is shared static state, so download() must run before
 * done[0] is read.
 */
package com.tcs.djb.mr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.TextView;

import com.tcs.djb.mr.AppRun;
import com.tcs.djb.mr.R;
import com.tcs.djb.mr.db.DbTransactionManager;
import com.tcs.djb.mr.model.soap.EditProfileDetails;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A consumer's mobile and e-mail, edited from the billing screen of that consumer. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileActivityTest {
    @Rule
    public final TestRule app = AppRun.eachTest();

    /** Home → MRD download of 1001 → Start billing → search the KNO → its billing screen. */
    static BillGenActivity billing(String kno) {
        HomeActivity home = AppRun.loginAs(AppRun.READER, AppRun.READER_PASSWORD, HomeActivity.class);
        MrdDownloadActivity download = download(home);
        // The neutral button of the download's answer is the one labelled start_billing, as
        // shown() matched it; clicking it starts the search screen that nextStarted picks up on
        // the next line.
        done[0].getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ConsumerSearchActivity search = AppRun.open(AppRun.nextStarted(download), ConsumerSearchActivity.class);
        ((TextView) search.findViewById(R.id.consumer_search_kno)).setText(kno);
        search.findViewById(R.id.consumer_search_searchbtn).performClick();
        ConsumerSearchResultActivity result = AppRun.open(AppRun.nextStarted(search), ConsumerSearchResultActivity.class);
        // Only one consumer matches the typed KNO, so the result screen asks to confirm that
        // single record before billing opens.
        AppRun.waitForDialog(result.getString(R.string.msg_only_one_record_found)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return AppRun.open(AppRun.nextStarted(result), BillGenActivity.class);
    }

    /**
     * A one-slot array lets the lambda in download() assign to it; being static, it outlives a
     * single call, and each download() overwrites it.
     */
    static final AlertDialog[] done = new AlertDialog[1];

    /** Home → MRD download of 1001; done[0] is its answer (Download more / Home / Start billing). */
    static MrdDownloadActivity download(HomeActivity home) {
        MrdDownloadActivity download = AppRun.open(AppRun.drawer(home, 2), MrdDownloadActivity.class);
        ((TextView) download.findViewById(R.id.mrd_download_et_mrkey)).setText("1001");
        download.findViewById(R.id.mrd_download_btn_mrd_downld).performClick();
        // The condition both stores and tests the lookup, so the poll ends on the first pass that
        // finds the dialog and leaves done[0] holding it.
        AppRun.waitFor("the download's answer", () -> (done[0] = shown(download.getString(R.string.start_billing))) != null);
        return download;
    }

    /** A shown dialog with a button of that text (the acknowledgement's progress shows after it). */
    static AlertDialog shown(String button) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // A dialog without a neutral button returns null from getButton, hence the null check
            // before its text is read; contentEquals compares the String with the button's
            // CharSequence directly.
            if (d instanceof AlertDialog && d.isShowing() && ((AlertDialog) d).getButton(AlertDialog.BUTTON_NEUTRAL) != null
                    && button.contentEquals(((AlertDialog) d).getButton(AlertDialog.BUTTON_NEUTRAL).getText())) {
                return (AlertDialog) d;
            }
        }
        // Null means the dialog isn't shown yet, and download()'s wait keeps polling on it.
        return null;
    }

    @Test
    public void updatesMobileAndEmailAfterRefusingABadMobile() throws Exception {
        BillGenActivity bill = billing("1000000002");
        bill.findViewById(R.id.bill_gen_btn_edit_profile).performClick();
        EditProfileActivity screen = AppRun.open(AppRun.nextStarted(bill), EditProfileActivity.class);
        // The current mobile comes from the data downloaded for key 1001 and belongs to KNO
        // 1000000002.
        assertEquals("9000000102", ((TextView) screen.findViewById(R.id.update_profile_phone)).getText().toString());

        ((TextView) screen.findViewById(R.id.update_profile_new_phone)).setText("12345");
        ((TextView) screen.findViewById(R.id.update_profile_new_email)).setText("ravi.k@mail.example");
        // Five digits fail the screen's own mobile check, so the dialog names "Mobile No" and
        // nothing is submitted.
        screen.findViewById(R.id.update_profile_searchbtn).performClick();
        assertTrue(AppRun.dialogText(), AppRun.dialogText().contains("Mobile No"));

        ((TextView) screen.findViewById(R.id.update_profile_new_phone)).setText("9812345678");
        screen.findViewById(R.id.update_profile_searchbtn).performClick();
        // The confirmation dialog quotes the KNO, and its positive button sends the update.
        AppRun.waitForDialog("1000000002").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.waitForDialog(screen.getString(R.string.title_success));
        // The database is opened only after the success dialog, so the update has already been
        // written when it is read.
        DbTransactionManager db = new DbTransactionManager(screen);
        db.open();
        EditProfileDetails stored = db.getEditProfileDetails("1000000002");
        // The record's "old" fields now hold the values just submitted, which shows the update was
        // stored locally.
        assertEquals("9812345678", stored.getOldMobileNumber());
        assertEquals("ravi.k@mail.example", stored.getOldEmail());
    }
}
