/*
 * Exercises login and the session it starts: online login, offline login against the stored user,
 * password change, admin refusal offline, a bill-round change at login, an alarm sound that fails
 * to start, session expiry and logout. printer() and launchWithFinger() store a paired printer and
 * give its sensor a finger before launch. networkOff() nulls the active network and returns the
 * old one, press() clicks positive and drains the main looper, and offMain() runs Room calls on a
 * worker thread. The offline tests first log in online so the reader is stored, finish Home, and
 * then go back to the same LoginActivity.
 */
package com.tcs.djb.mr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;


import com.evdetra.api.HexString;
import com.tcs.djb.mr.AppRun;
import com.tcs.djb.mr.R;
import com.tcs.djb.mr.app.AppContext;
import com.tcs.djb.mr.app.SessionManager;
import com.tcs.djb.mr.app.SoundManager;
import com.tcs.djb.mr.db.AppDataBase;
import com.tcs.djb.mr.db.DbTransactionManager;
import com.tcs.djb.mr.db.entities.MtrMakeEntity;
import com.tcs.djb.mr.model.BluetoothDeviceDetails;
import com.tcs.djb.mr.model.MrdDetails;
import com.tcs.djb.mr.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

/** The login screen's jobs and the session they start, from the launcher against the stand-in back end. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /** The sample reader's finger: the back end holds its captured template (stubs/server data.json). */
    static final String READER_FINGER = "4D52303031";
    private final Context context = RuntimeEnvironment.getApplication();

    @Rule
    public final TestRule app = AppRun.eachTest();

    static BluetoothDeviceDetails printer() {
        BluetoothDeviceDetails printer = new BluetoothDeviceDetails();
        // An address and the PRINTER type are all this record carries; launch pairs with it.
        printer.setAddress("00:11:22:33:44:55");
        printer.setType("PRINTER");
        return printer;
    }

    /** Launches the app with a stored, paired printer (SDK licensed by the test) and the reader's finger on its sensor. */
    static LoginActivity launchWithFinger(Context context, String finger) throws Exception {
        DbTransactionManager db = new DbTransactionManager(context);
        db.open();
        db.insertBluetoothDeviceDetails(printer());
        // hexToBuffer turns the hex text into bytes, and these are set on the connected device
        // before launch so the sensor already holds them when login asks.
        AppRun.connectPrinter().finger = HexString.hexToBuffer(finger);
        LoginActivity login = AppRun.launch();
        // The licence is applied after launch; the wait that follows ends once the pairing dialog
        // is no longer showing.
        AppRun.licenseSdk();
        AppRun.waitFor("the printer paired", () -> !ShadowDialog.getLatestDialog().isShowing());
        return login;
    }

    static void press(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the click posted, so the next wait starts from a
        // settled state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Room refuses the main thread. */
    static <T> T offMain(Callable<T> call) throws Exception {
        // get() blocks until the call ends and rethrows any failure wrapped in an
        // ExecutionException.
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    /** Takes the network away; returns it. */
    static NetworkInfo networkOff(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network is how the app is made to see no connection; the returned value
        // lets a test restore it, as the admin test does.
        shadowOf(cm).setActiveNetworkInfo(null);
        return network;
    }

    @Test
    public void readerLogsInOnlineToHome() throws Exception {
        // With the meter makes emptied, the MMA and MMB in the final list can only have come from
        // this login.
        offMain(() -> { AppDataBase.getInstance(context).mtrMakeDao().deleteMtrMakeDtl(); return null; }); // a new phone: no makes yet
        LoginActivity login = AppRun.launch();
        AppRun.typeLogin(login, AppRun.READER, "wrong123");
        // A wrong password is refused online, and the screen stays ready for the next attempt.
        AppRun.waitForDialog("Invalid user id or password");
        HomeActivity home = AppRun.open(AppRun.login(login, AppRun.READER, AppRun.READER_PASSWORD), HomeActivity.class);
        assertEquals(AppRun.READER, AppContext.getUser(home).getId());

        DbTransactionManager db = new DbTransactionManager(home);
        db.open();
        // The MRD list is stored in the background after Home opens, so the test polls until it
        // exists.
        AppRun.waitFor("the tagged MRD list", () -> db.fetchMrdDetails() != null);
        List<String> stored = new ArrayList<>();
        for (MrdDetails mrd : db.fetchMrdDetails()) stored.add(mrd.getMrdCd());
        for (MtrMakeEntity make : offMain(() -> AppDataBase.getInstance(home).mtrMakeDao().getMtrMakeList())) stored.add(make.getMtrModelCode());
        Map<String, String> config = db.getConfigDetails();
        stored.add(config.get("OPEN_BILL_ROUND") + "/" + config.get("OPEN_BILL_ROUND_BULK") + "/" + config.get("SESSION_TIME_OUT"));
        // The list holds the MRD codes, then the meter model codes, then the three config values
        // joined by "/".
        assertEquals("[1001, 1002, dummy, MMA, MMB, 202412/202412B/30]", stored.toString());
    }

    @Test
    public void readerAfterTheAdminOnAFreshDeviceIsNoNewUser() {
        AdminHomeActivityTest.admin();
        // Reaching Home is the whole check here: the admin's earlier login on this device must not
        // make the reader count as a new user.
        AppRun.loginAs(AppRun.READER, AppRun.READER_PASSWORD, HomeActivity.class);
    }

    @Test
    public void readerLogsInOfflineFromStoredUser() throws Exception {
        LoginActivity login = launchWithFinger(context, READER_FINGER);
        // The online login stores the reader for offline use; finishing Home returns control to
        // the original LoginActivity.
        AppRun.open(AppRun.login(login, AppRun.READER, AppRun.READER_PASSWORD), HomeActivity.class).finish();
        networkOff(context);
        AppRun.typeLogin(login, AppRun.READER, "wrong123");
        // Offline, a wrong password for a known user is refused with msg_invalid_credentials.
        AppRun.waitForDialog(login.getString(R.string.msg_invalid_credentials));
        AppRun.open(AppRun.login(login, AppRun.READER, AppRun.READER_PASSWORD), HomeActivity.class);
    }

    @Test
    public void offlineAttemptWithAnUnknownIdLeavesNothingForTheNext() throws Exception {
        LoginActivity login = launchWithFinger(context, READER_FINGER);
        AppRun.open(AppRun.login(login, AppRun.READER, AppRun.READER_PASSWORD), HomeActivity.class).finish();
        networkOff(context);
        AppRun.typeLogin(login, "MR999", AppRun.READER_PASSWORD);
        // Offline, an unknown id gets msg_invalid_fp, and the login that follows must still
        // succeed, so the failed attempt leaves nothing behind.
        AppRun.waitForDialog(login.getString(R.string.msg_invalid_fp));
        AppRun.open(AppRun.login(login, AppRun.READER, AppRun.READER_PASSWORD), HomeActivity.class);
    }

    @Test
    public void onlineLoginOnAFreshInstallStoresTheTaggedMrdList() throws Exception {
        LoginActivity login = AppRun.launch();
        AppRun.typeLogin(login, AppRun.READER, AppRun.READER_PASSWORD);
        // from here each background task ends before execute() returns, as on a fast network: the MRD fetch can't wait for the login's next lines
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            Thread thread = new Thread(task);
            thread.start();
            try {
                thread.join();
            } catch (InterruptedException e) {
                // The checked InterruptedException is wrapped because the executor lambda can't
                // throw it.
                throw new IllegalStateException(e);
            }
        });
        AppRun.nextStarted(login);
        DbTransactionManager db = new DbTransactionManager(login);
        db.open();
        // The reader has two tagged MRDs, 1001 and 1002, and both are stored once the login has
        // moved on.
        assertEquals(2, db.fetchMrdDetails().size());
    }


    @Test
    public void readerChangesOwnPasswordThenLogsInOfflineWithIt() throws Exception {
        LoginActivity login = launchWithFinger(context, READER_FINGER);
        HomeActivity home = AppRun.open(AppRun.login(login, AppRun.READER, AppRun.READER_PASSWORD), HomeActivity.class);
        home.findViewById(R.id.home_btn_change_password).performClick();
        ChangePasswordActivity cp = AppRun.open(AppRun.nextStarted(home), ChangePasswordActivity.class);
        ((EditText) cp.findViewById(R.id.change_password_new_pwd)).setText("Reader@2027");
        ((EditText) cp.findViewById(R.id.change_password_confirm_pwd)).setText("Reader@2027");
        cp.findViewById(R.id.change_password_button_submit).performClick();
        // Two dialogs come in order: one to confirm the change, then one to acknowledge it.
        press(AppRun.waitForDialog(cp.getString(R.string.msg_confirm)));
        press(AppRun.waitForDialog(cp.getString(R.string.msg_password_changed)));
        // The password screen must end with result code 999.
        assertEquals(999, shadowOf(cp).getResultCode());
        networkOff(context);
        // The new password also works offline, so the change was stored locally as well as on the
        // back end.
        AppRun.open(AppRun.login(login, AppRun.READER, "Reader@2027"), HomeActivity.class);
    }

    @Test
    public void anAdminLoginRefusedOfflineLeavesLoginWorking() throws Exception {
        LoginActivity login = AppRun.launch();
        NetworkInfo network = networkOff(context);
        // The admin logs in with the admin password followed by "@admin".
        AppRun.typeLogin(login, AppRun.ADMIN, AppRun.ADMIN_PASSWORD + "@admin");
        // Offline, the admin login is refused with the network hint, and pressing it dismisses the
        // dialog.
        press(AppRun.waitForDialog(login.getString(R.string.hint_nw_conn)));
        // Restoring the saved NetworkInfo brings the connection back for a second, successful
        // admin login.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
        AppRun.open(AppRun.login(login, AppRun.ADMIN, AppRun.ADMIN_PASSWORD + "@admin"), AdminHomeActivity.class);
    }

    @Test
    public void aNewBillRoundAtLoginClearsTheLastRoundsImagesOnly() throws Exception {
        AppRun.loginAs(AppRun.READER, AppRun.READER_PASSWORD, HomeActivity.class);
        DbTransactionManager db = new DbTransactionManager(context);
        db.open();
        // Setting an older round means the next login sees 202412 as a new round.
        db.insertConfigDetails("OPEN_BILL_ROUND", "202411");
        // no image folder yet
        AppRun.loginAs(AppRun.READER, AppRun.READER_PASSWORD, HomeActivity.class);
        // In the first pass no image directory exists, and login still moves the round to 202412.
        assertEquals("202412", db.getConfigDetails().get("OPEN_BILL_ROUND"));

        db.insertConfigDetails("OPEN_BILL_ROUND", "202411");
        // The bill round is the end of an image name, just before ".bmp". Here 1000000001202411
        // ends in 202411, the last round, so it goes. 2024110000202412 contains 202411 only at its
        // start and ends in 202412, so it stays.
        java.io.File last = new java.io.File(CommonUtil.getImageDir(context), "1000000001202411.bmp");
        java.io.File current = new java.io.File(CommonUtil.getImageDir(context), "2024110000202412.bmp");
        // mkdirs() returns true only if it creates the directory, so this also proves the first
        // pass created none.
        assertTrue(last.getParentFile().mkdirs() && last.createNewFile() && current.createNewFile());
        AppRun.loginAs(AppRun.READER, AppRun.READER_PASSWORD, HomeActivity.class);
        assertTrue(!last.exists() && current.exists());
    }

    @Test
    public void anAlarmSoundThatDoesNotStartLeavesTheFingerPromptFree() throws Exception {
        // The finger prompt sounds the alarm ringtone first; this one is found but does not start at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        // playAttention runs on a daemon thread so that a hang can't keep the JVM alive, and join
        // waits at most ten seconds for it.
        Thread attention = new Thread(new SoundManager(context)::playAttention);
        attention.setDaemon(true);
        attention.start();
        attention.join(10000);
        // The call must have returned within the ten seconds rather than blocking on the sound.
        assertFalse(attention.isAlive());
    }

    @Test
    public void sessionExpiresOnResume() {
        Intent intent = AppRun.login(AppRun.launch(), AppRun.READER, AppRun.READER_PASSWORD);
        // Building Home directly from the login intent gives the test control of pause and resume.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        home.pause();
        // 31 minutes away: the session started that long ago
        LoginActivity.getSessionManager().setPreferences(SessionManager.SESSION_START_TIME, System.currentTimeMillis() - 31 * 60000L);
        // On resume, a start time 31 minutes back exceeds the 30-minute session (SESSION_TIME_OUT
        // is 30), so the session expires.
        home.resume();
        press(AppRun.waitForDialog("after 30 minutes"));
        // Expiry finishes Home and stops auto billing.
        assertTrue(home.get().isFinishing() && AppContext.isAutoBillingStopped());
    }

    @Test
    public void drawerShowsAboutAndLogsOut() {
        HomeActivity home = AppRun.loginAs(AppRun.READER, AppRun.READER_PASSWORD, HomeActivity.class);
        // Drawer position 10 opens About, and position 12 below is Logout.
        AppRun.tapDrawerItem(home, 10);
        press(AppRun.waitForDialog("Version: 5.4"));
        AppRun.tapDrawerItem(home, 12);
        press(AppRun.waitForDialog(home.getString(R.string.msg_logout_confirmation)));
        // Logout finishes Home and stops auto billing, as session expiry does.
        assertTrue(home.isFinishing() && AppContext.isAutoBillingStopped());
    }
}
