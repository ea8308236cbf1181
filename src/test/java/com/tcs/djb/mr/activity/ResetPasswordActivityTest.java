/*
 * Covers a first login that lands on the password reset screen. A confirmation that does not match
 * is rejected with an error on the confirm field. A matching one shows the success dialog and
 * leaves the screen finishing. The new password is then tried twice, first with the network cut
 * and then with it restored, and both logins must reach the home screen.
 */
package com.tcs.djb.mr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.tcs.djb.mr.AppRun;
import com.tcs.djb.mr.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A new reader's first login with the default password, which must be changed first (stubs/server data.json: MR002). */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Rule
    public final TestRule app = AppRun.eachTest();

    /**
     * Fills the three password fields and then clicks submit, so each call is one complete
     * attempt.
     */
    private static void submit(ResetPasswordActivity reset, String old, String pwd, String confirm) {
        ((EditText) reset.findViewById(R.id.reset_old_password)).setText(old);
        ((EditText) reset.findViewById(R.id.reset_new_password)).setText(pwd);
        ((EditText) reset.findViewById(R.id.reset_confirm_password)).setText(confirm);
        reset.findViewById(R.id.button_submit).performClick();
    }

    @Test
    public void defaultPasswordIsChangedWithTheFingerThenOfflineLoginTakesTheNewOne() throws Exception {
        // The same login screen object is reused for all three logins below.
        LoginActivity login = LoginActivityTest.launchWithFinger(context, "4D52303032");
        String defaultPassword = login.getString(R.string.default_password);
        ResetPasswordActivity reset = AppRun.open(AppRun.login(login, "MR002", defaultPassword), ResetPasswordActivity.class);

        // The new and confirm values differ only in their last digit, so the only expected outcome
        // is the mismatch error on the confirm field.
        submit(reset, defaultPassword, "Reader@2025", "Reader@2026");
        EditText confirm = reset.findViewById(R.id.reset_confirm_password);
        assertEquals("New Password and Confirmed Password did not match", confirm.getError().toString());

        submit(reset, defaultPassword, "Reader@2025", "Reader@2025");
        // Dismisses the success dialog; after it, the reset screen must be finishing.
        LoginActivityTest.press(AppRun.waitForDialog(reset.getString(R.string.msg_password_changed)));
        assertTrue(reset.isFinishing());

        // the device took the new password (offline login), and so did the server
        NetworkInfo network = LoginActivityTest.networkOff(context);
        // Finished so that it does not stay open while the next login runs.
        AppRun.open(AppRun.login(login, "MR002", "Reader@2025"), HomeActivity.class).finish();
        // Putting the saved network info back makes the second login an online one.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
        AppRun.open(AppRun.login(login, "MR002", "Reader@2025"), HomeActivity.class);
    }
}
