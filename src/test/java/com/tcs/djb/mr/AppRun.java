package com.tcs.djb.mr;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import androidx.work.impl.WorkManagerImpl;

import com.evdetra.api.Rig;
import com.evdetra.device.Handheld;
import com.tcs.djb.mr.activity.LoginActivity;
import com.tcs.djb.mr.app.AppConfig;
import com.tcs.djb.mr.app.AppContext;
import com.tcs.djb.mr.bluetooth.BluetoothComm;
import com.tcs.djb.mr.db.AppDataBase;
import com.tcs.djb.mr.db.DbHelper;
import com.tcs.djb.mr.db.DbTransactionManager;
import com.tcs.djb.mr.util.RequestSingleton;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/**
 * Runs the app from its start for the jobs' tests: the stand-in back end on 127.0.0.1:443 (the hosts
 * file and trust store come from surefire's argLine), the phone as the app needs it (device id of the
 * sample device, GPS on), the launcher's LoginActivity, and the screens it starts.
 */
public final class AppRun {
    /** The sample device's ANDROID_ID (stubs/server data.json binds the sample users to it). */
    public static final String DEVICE_ID = "a1b2c3d4e5f60718";
    public static final String READER = "MR001", READER_PASSWORD = "reader123";
    public static final String ADMIN = "ADM001", ADMIN_PASSWORD = "admin123";

    private AppRun() { }

    /** Fresh back-end data and a phone as the app expects it; call first in each test. */
    public static Context start() throws Exception {
        freshSingletons();
        StubServer.start(443);
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return context;
    }

    /** Runs start() before and stop() after each test:  {@code @Rule public final TestRule app = AppRun.eachTest();} */
    public static TestRule eachTest() {
        return new ExternalResource() {
            @Override
            protected void before() throws Exception {
                start();
            }

            @Override
            protected void after() {
                try {
                    stop();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        };
    }

    /** Stops the back end and clears the process-wide singletons (each test gets a new Application). */
    public static void stop() throws Exception {
        StubServer.stop();
        freshSingletons();
        WorkManagerImpl.setDelegate(null);
        Field f = WorkManagerImpl.class.getDeclaredField("sDefaultInstance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** The manifest's launcher activity, started as a launcher starts it. */
    public static LoginActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /** Types the credentials into the login form and presses Login. */
    public static void typeLogin(LoginActivity login, String user, String password) {
        ((TextView) login.findViewById(R.id.login_user_id)).setText(user);
        ((TextView) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    /** Logs in and returns the intent of the screen that the login starts. */
    public static Intent login(LoginActivity login, String user, String password) {
        typeLogin(login, user, password);
        return nextStarted(login);
    }

    /** Launches the app, logs in and opens the screen that the login starts. */
    public static <T extends Activity> T loginAs(String user, String password, Class<T> expected) {
        Intent next = login(launch(), user, password);
        return open(next, expected);
    }

    public static <T extends Activity> T open(Intent intent, Class<T> expected) {
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            fail("started " + intent.getComponent().getClassName() + ", not " + expected.getName());
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Opens the screen's drawer and taps its item at the position. */
    public static void tapDrawerItem(Activity screen, int position) {
        ((DrawerLayout) screen.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        ((ListView) screen.findViewById(R.id.navList)).performItemClick(null, position, 0);
    }

    /** Taps a drawer item and returns the intent of the screen it starts. */
    public static Intent drawer(Activity screen, int position) {
        tapDrawerItem(screen, position);
        return nextStarted(screen);
    }

    /** Waits (running the main looper) until the activity starts another one, and returns its intent. */
    public static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor("a screen started by " + activity.getClass().getSimpleName(),
                () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Runs the main looper until the condition holds; background tasks run meanwhile. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what + "; last dialog: " + dialogText());
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Title and message of the newest dialog, or null. */
    public static String dialogText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null) return null;
        return shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage();
    }

    /** Waits for a dialog whose title or message holds the text. */
    public static AlertDialog waitForDialog(String text) {
        waitFor("a dialog with \"" + text + "\"", () -> dialogText() != null && dialogText().contains(text));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        return dialog;
    }

    /**
     * The app's process-wide database helpers, config map, stored printer, SDK instance and printer streams
     * outlive a test's Application: each test starts and ends without them.
     */
    public static void freshSingletons() throws Exception {
        DbHelper helper = (DbHelper) getStatic(DbHelper.class, "dbInstance");
        if (helper != null) helper.close();
        AppDataBase room = (AppDataBase) getStatic(AppDataBase.class, "instance");
        if (room != null) room.close();
        setStatic(DbHelper.class, "dbInstance", null);
        setStatic(AppDataBase.class, "instance", null);
        setStatic(RequestSingleton.class, "instance", null);
        setStatic(DbTransactionManager.class, "dbHelper", null);
        setStatic(DbTransactionManager.class, "ctx", null);
        setStatic(AppConfig.class, "configMap", null);
        setStatic(AppContext.class, "printer", null);
        setStatic(AppContext.class, "user", null);
        setStatic(LoginActivity.class, "setupInstance", null);
        BluetoothComm.clearConn();
    }

    /** A paired printer as the phone would give it: the stand-in handheld's streams in BluetoothComm. */
    public static Handheld connectPrinter() throws Exception {
        Handheld device = new Handheld();
        setStatic(BluetoothComm.class, "mosOut", device.getOutputStream());
        setStatic(BluetoothComm.class, "misIn", device.getInputStream());
        return device;
    }

    /**
     * Test code alone puts the SDK instance that LoginActivity made into its licensed state; the app
     * ships no licence, so without this every SDK call answers as unlicensed.
     */
    public static void licenseSdk() throws Exception {
        Rig.activate(LoginActivity.getSetupInstance(), true);
    }

    static Object getStatic(Class<?> cls, String field) throws Exception {
        Field f = cls.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(null);
    }

    static void setStatic(Class<?> cls, String field, Object value) throws Exception {
        Field f = cls.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }
}
