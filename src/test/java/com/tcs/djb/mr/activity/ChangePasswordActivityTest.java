/*
 * Walks the admin's change-password screen through a mismatched confirmation and then a successful
 * change. It proves the change by logging in as the reader with the new password. The submit
 * helper fills all three fields, presses submit and accepts the confirm dialog, and every dialog
 * is answered through AdminHomeActivityTest.answer.
 */
package com.tcs.djb.mr.activity;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.widget.EditText;

import com.tcs.djb.mr.AppRun;
import com.tcs.djb.mr.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The admin sets a meter reader's password (updateMr) from the admin home screen. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {
    @Rule
    public final TestRule app = AppRun.eachTest();

    /**
     * Each call ends by accepting the msg_confirm dialog, so the caller must expect that dialog
     * after every press of submit, whether or not the passwords match.
     */
    private static void submit(ChangePasswordActivity cp, String user, String pwd, String confirm) {
        ((EditText) cp.findViewById(R.id.change_password_user_id)).setText(user);
        ((EditText) cp.findViewById(R.id.change_password_new_pwd)).setText(pwd);
        ((EditText) cp.findViewById(R.id.change_password_confirm_pwd)).setText(confirm);
        cp.findViewById(R.id.change_password_button_submit).performClick();
        AdminHomeActivityTest.answer(cp, R.string.msg_confirm, AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void adminSetsAReadersPasswordOnTheServer() {
        AdminHomeActivity home = AdminHomeActivityTest.admin();
        home.findViewById(R.id.btn_change_password_mr).performClick();
        ChangePasswordActivity cp = AppRun.open(AppRun.nextStarted(home), ChangePasswordActivity.class);
        // The fingerprint-connection failure dialog appears as the screen opens and is dismissed
        // with its neutral button before the form is used.
        AdminHomeActivityTest.answer(cp, R.string.msg_connect_fp_failed, AlertDialog.BUTTON_NEUTRAL);

        submit(cp, AppRun.READER, "newpass1", "newpass2");
        EditText confirm = cp.findViewById(R.id.change_password_confirm_pwd);
        // A mismatch is reported as an error on the confirm field itself, not in a dialog.
        assertEquals(cp.getString(R.string.msg_confirm_password_match_fail), confirm.getError().toString());

        submit(cp, AppRun.READER, "newpass1", "newpass1");
        // Declining the fingerprint capture prompt lets the change go on to the server without a
        // fingerprint.
        AdminHomeActivityTest.answer(cp, R.string.msg_fp_capture_prompt, AlertDialog.BUTTON_NEGATIVE);
        AppRun.waitForDialog(cp.getString(R.string.msg_password_changed_mr));

        // the reader's new password now passes the server
        AppRun.loginAs(AppRun.READER, "newpass1", HomeActivity.class);
    }
}
