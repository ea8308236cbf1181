/*
 * Drives the raise-concern dialog opened from the home drawer, finding its form by walking the
 * dialog's views. An invalid mobile number is rejected. A valid one first brings up a message that
 * no updated log exists, after which debug logging turns on. A second submission then uploads the
 * log, which the test follows through the progress dialog's text, and the mobile number is saved
 * on the stored user.
 */
package com.tcs.djb.mr.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;


import com.tcs.djb.mr.AppRun;
import com.tcs.djb.mr.R;
import com.tcs.djb.mr.activity.HomeActivity;
import com.tcs.djb.mr.activity.NewConnectionActivityTest;
import com.tcs.djb.mr.db.DbTransactionManager;
import com.tcs.djb.mr.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Raise a concern from the reader's home drawer: the form, then the log upload. */
@RunWith(RobolectricTestRunner.class)
public class HelpWindowTest {
    @Rule
    public final TestRule app = AppRun.eachTest();

    @Before
    public void loggingOff() {
        // File logging starts off in every test, so the first valid submission finds no log.
        Logger.setHasToWriteToFile(false);
    }

    /** Drawer item "Raise concern"; returns the form's text fields and buttons in their order. */
    private static List<TextView> raiseConcern(HomeActivity home) {
        AppRun.tapDrawerItem(home, 9);
        // The form is read from the latest dialog, so this has to come after the tap that opens
        // it.
        return views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<>());
    }

    /**
     * Depth-first walk that keeps EditText and Button views in layout order. This makes index 0
     * the mobile field, index 1 the issue field and index 2 the submit button, as submit uses
     * them.
     */
    private static List<TextView> views(View v, List<TextView> out) {
        if (v instanceof EditText || v instanceof Button) out.add((TextView) v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    /**
     * The issue text is fixed; only the mobile number changes between attempts.
     */
    private static void submit(List<TextView> form, String mobile) {
        form.get(0).setText(mobile);
        form.get(1).setText("printer_not_found");
        form.get(2).performClick();
    }

    @Test
    public void uploadsTheLogOnceLoggingIsOnAndTheMobileIsValid() throws Exception {
        HomeActivity home = AppRun.loginAs(AppRun.READER, AppRun.READER_PASSWORD, HomeActivity.class);
        List<TextView> form = raiseConcern(home);
        // Five digits fail validation and leave an error on the mobile field.
        submit(form, "12345");
        assertNotNull(form.get(0).getError());

        submit(form, "9876543210");
        // After the no-log message is confirmed, the test waits for file logging to turn on before
        // raising a second concern.
        AppRun.waitForDialog(home.getString(R.string.msg_no_updated_log_found)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.waitFor("the debug log switched on", Logger::hasToWriteToFile);
        // Opens a fresh raise-concern dialog and submits it with the same valid number.
        submit(raiseConcern(home), "9876543210");
        // The progress dialog is captured straight after the submit, before any later dialog
        // becomes the latest.
        Dialog progress = ShadowDialog.getLatestDialog();
        AppRun.waitFor("the log upload", () -> text(progress).contains(home.getString(R.string.msg_complete)));
        DbTransactionManager db = new DbTransactionManager(home);
        db.open();
        assertEquals("9876543210", db.getUserDetails(AppRun.READER).getContactNo());
    }

    /**
     * Joins the text of every TextView in the dialog, one per line, so the wait can find the
     * completion message anywhere in it.
     */
    private static String text(Dialog d) {
        StringBuilder s = new StringBuilder();
        collect(d.getWindow().getDecorView(), s);
        return s.toString();
    }

    private static void collect(View v, StringBuilder s) {
        if (v instanceof TextView) s.append(((TextView) v).getText()).append('\n');
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), s);
    }
}
