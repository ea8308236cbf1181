/*
 * Drives the new-connection file entry. openForm() logs in, opens the screen from drawer item 7,
 * follows its two restarts and picks zone 1 in spZroCd. select() and type() change one view and
 * then drain the main looper, so the screen's listeners run before the next step. fill() sets the
 * fields the submit test needs and takes the mobile as a parameter. The first test checks
 * validation, a submit that marks file 5001 used, the next number 5002, and the back end's refusal
 * when 5001 is reused. The second checks that a saved draft is restored on return and that reset
 * clears it.
 */
package com.tcs.djb.mr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;


import com.tcs.djb.mr.AppRun;
import com.tcs.djb.mr.R;
import com.tcs.djb.mr.db.DbHelper;
import com.tcs.djb.mr.db.DbTransactionManager;
import com.tcs.djb.mr.model.NewConBookletDetails;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The new-connection file entry, reached from the reader's home drawer. */
@RunWith(RobolectricTestRunner.class)
public class NewConnectionActivityTest {
    @Rule
    public final TestRule app = AppRun.eachTest();

    /** Home → "New connection": lists and file numbers download, the screen restarts after each. */
    private static NewConnectionActivity openForm() {
        HomeActivity home = AppRun.loginAs(AppRun.READER, AppRun.READER_PASSWORD, HomeActivity.class);
        NewConnectionActivity screen = AppRun.open(AppRun.drawer(home, 7), NewConnectionActivity.class);
        // Each restart gives a new activity instance, so screen is reassigned to the one
        // nextStarted returns.
        screen = AppRun.open(AppRun.nextStarted(screen), NewConnectionActivity.class);
        return pickZro(AppRun.open(AppRun.nextStarted(screen), NewConnectionActivity.class));
    }

    private static NewConnectionActivity pickZro(NewConnectionActivity screen) {
        select(screen, R.id.spZroCd, 1);
        return screen;
    }

    private static void select(Activity screen, int id, int position) {
        ((Spinner) screen.findViewById(id)).setSelection(position);
        // Idling runs the selection callback the spinner posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    private static void fill(Activity s, String mobile) {
        select(s, R.id.new_connection_type_of_application_spin, 1);
        type(s, R.id.new_connection_first_name_edit, "Kiran");
        type(s, R.id.new_connection_last_name_edit, "Das");
        type(s, R.id.new_connection_spouse_name_edit, "Mohan Das");
        type(s, R.id.new_connection_contact_edit, mobile);
        type(s, R.id.new_connection_pincode_edit, "110001");
        type(s, R.id.new_connection_house_no_edit, "12");
        type(s, R.id.new_connection_name_of_bank_edit, "Sample Bank");
        type(s, R.id.new_connection_name_of_branch_edit, "North");
        type(s, R.id.new_connection_ifsc_edit, "SMPL0001234");
        type(s, R.id.new_connection_bank_account_edit, "123456789012");
        select(s, R.id.new_connection_proof_of_identity_spin, 1);
        type(s, R.id.new_connection_proof_of_identity_edit, "V123");
        select(s, R.id.new_connection_property_ownership_spin, 1);
        type(s, R.id.new_connection_property_ownership_edit, "S99");
    }

    @Test
    public void submitsFileEntryAfterTheValidatorRefusesABadMobileThenShowsTheBackEndsRefusalOfAUsedFile() throws Exception {
        NewConnectionActivity screen = openForm();
        // 5001 is the first file number offered after the download.
        assertEquals("5001", text(screen, R.id.new_connection_file_no_edit));
        fill(screen, "12345");
        screen.findViewById(R.id.new_connection_save).performClick();
        // A five-digit mobile is refused by the screen's validator before anything is sent.
        assertTrue(AppRun.dialogText(), AppRun.dialogText().contains("Mobile No"));

        type(screen, R.id.new_connection_contact_edit, "9876543210");
        screen.findViewById(R.id.new_connection_save).performClick();
        // The confirmation quotes file number 5001, and its positive button submits.
        AppRun.waitForDialog("5001").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.waitForDialog(screen.getString(R.string.msg_submit_success));
        DbTransactionManager db = new DbTransactionManager(screen);
        db.open();
        // Looks up booklet entries with "Y" in the filter; the first one returned must be file
        // 5001, now that it is used.
        NewConBookletDetails used = db.fetchNewConFileDetails(new NewConBookletDetails(null, null, "Y", null, null)).get(0);
        assertEquals(5001L, (long) used.getFileNo());

        screen.findViewById(R.id.new_connection_next).performClick();
        screen = pickZro(AppRun.open(AppRun.nextStarted(screen), NewConnectionActivity.class));
        // Once 5001 is used, the restarted screen offers 5002.
        assertEquals("5002", text(screen, R.id.new_connection_file_no_edit));

        used.setUsedFlag(null); // 5001 free on this phone, as on a second phone with the booklet; the back end holds it
        // Clearing the flag makes 5001 free again in the local database, while the back end
        // already holds it.
        db.updateNewConFileDetails(used);
        // Selecting position 0 and then 1 fires the zone selection again, and the screen now
        // offers 5001, as the confirmation below shows.
        select(screen, R.id.spZroCd, 0);
        pickZro(screen);
        fill(screen, "9876543210");
        screen.findViewById(R.id.new_connection_save).performClick();
        AppRun.waitForDialog("5001").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.waitForDialog("File No already exists in the system");
        // After the refusal the entry is still kept in the activity's preferences under
        // newConnFileEntryDetails.
        assertTrue(screen.getPreferences(Context.MODE_PRIVATE).contains("newConnFileEntryDetails"));
    }

    @Test
    public void draftIsRestoredForItsFileAndResetDropsIt() {
        NewConnectionActivity screen = openForm();
        // A locality row whose pincode, 110002, matches the one typed next, so the pincode lookup
        // finds locality South Block and sublocality South Park.
        DbHelper.getInstance(screen).getWritableDatabase().execSQL("INSERT INTO locality VALUES (?,?,?,?,?)",
                new Object[] {"A02", "South Block", "A02S2", "South Park", "110002"});
        type(screen, R.id.new_connection_first_name_edit, "Kiran");
        type(screen, R.id.new_connection_pincode_edit, "110002");
        select(screen, R.id.new_connection_sublocality_spin, 2);
        // The save menu item stores the draft that the reopened screen restores.
        shadowOf(screen).clickMenuItem(R.id.action_save);

        screen.onBackPressed();
        // Back asks for confirmation before leaving, and its positive button returns to Home.
        AppRun.waitForDialog(screen.getString(R.string.msg_back)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        HomeActivity home = AppRun.open(AppRun.nextStarted(screen), HomeActivity.class);
        screen = pickZro(AppRun.open(AppRun.drawer(home, 7), NewConnectionActivity.class));
        assertEquals("Kiran", text(screen, R.id.new_connection_first_name_edit));
        // The locality is restored as soon as the screen opens, but the sublocality appears only
        // after the wait below.
        assertEquals("South Block", ((Spinner) screen.findViewById(R.id.new_connection_locality_spin)).getSelectedItem().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the restore's end
        assertEquals("South Park", ((Spinner) screen.findViewById(R.id.new_connection_sublocality_spin)).getSelectedItem().toString());

        screen.findViewById(R.id.new_connection_reset).performClick();
        // Reset needs two confirmations, and the screen then restarts with an empty form.
        AppRun.waitForDialog(screen.getString(R.string.msg_confirm_reset)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.waitForDialog(screen.getString(R.string.msg_confirm)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        screen = pickZro(AppRun.open(AppRun.nextStarted(screen), NewConnectionActivity.class));
        // The first name is empty after the reset, so the draft is gone.
        assertEquals("", text(screen, R.id.new_connection_first_name_edit));
    }
}
