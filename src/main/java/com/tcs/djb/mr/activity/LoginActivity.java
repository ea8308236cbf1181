/*
 * Runs the login screen: credentials are checked by the server while a connection exists and no
 * server login has succeeded, otherwise by the local database; a fingerprint read through the
 * paired Bluetooth printer is required unless the id is on a configured bypass list, and the admin
 * or regular home screen opens. validateUser is re-entered after each asynchronous step (server
 * task, local task, pairing or fingerprint result posted to handler), with flags such as
 * isNwLoginDone and isFingerVerified recording what has passed. On allowed manufacturers onCreate
 * also drives device-admin, license and kiosk setup, and it can start a daily backup.
 */
package com.tcs.djb.mr.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.app.enterprise.ApplicationPolicy;
import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.RestrictionPolicy;
import android.app.enterprise.kioskmode.KioskMode;
import android.app.enterprise.license.EnterpriseLicenseManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.evdetra.api.Setup;
import com.tcs.djb.auth.Auth;
import com.tcs.djb.auth.AuthGenerator;
import com.tcs.djb.mr.R;
import com.tcs.djb.mr.app.AppConfig;
import com.tcs.djb.mr.app.AppContext;
import com.tcs.djb.mr.app.GlobalPool;
import com.tcs.djb.mr.app.KioskAdminReceiver;
import com.tcs.djb.mr.app.MessageManager;
import com.tcs.djb.mr.app.SessionManager;
import com.tcs.djb.mr.app.SoundManager;
import com.tcs.djb.mr.async.DeviceBackupAsyncTask;
import com.tcs.djb.mr.async.DeviceResetAsyncTask;
import com.tcs.djb.mr.async.FpVerifyAsyncTask;
import com.tcs.djb.mr.async.MrdDetailsAsyncTask;
import com.tcs.djb.mr.async.PairAsyncTask;
import com.tcs.djb.mr.bluetooth.BluetoothComm;
import com.tcs.djb.mr.db.DbTransactionManager;
import com.tcs.djb.mr.exception.BusinessValidationException;
import com.tcs.djb.mr.exception.PrinterException;
import com.tcs.djb.mr.model.BluetoothDeviceDetails;
import com.tcs.djb.mr.model.Device;
import com.tcs.djb.mr.model.Response;
import com.tcs.djb.mr.model.User;
import com.tcs.djb.mr.net.AuthServiceAdmin;
import com.tcs.djb.mr.net.AuthServiceMr;
import com.tcs.djb.mr.net.UpdateLocationWorker;
import com.tcs.djb.mr.util.CommonUtil;
import com.tcs.djb.mr.util.KioskAccessUtil;
import com.tcs.djb.mr.util.LocationTracker;
import com.tcs.djb.mr.util.Logger;
import com.tcs.djb.mr.util.ProgressUtil;
import com.tcs.djb.mr.util.UtilityForAll;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Login state lives in instance fields shared by the UI callbacks, the handler and the inner
 * tasks. The tasks write user from their background thread in doInBackground, and the main thread
 * reads it in onPostExecute after the task completes.
 */
public class LoginActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Created in onCreate and closed in onDestroy. Several paths replace it with the instance
     * returned by CommonUtil.reopenDb before a query, so read this field at the point of use
     * instead of keeping a copy. The inner tasks hold their own reference, passed when they are
     * constructed.
     */
    DbTransactionManager dbTransactionManager;

    Button btnLogin, btnDevInfo, btnReset;
    EditText etUserId, etPswd;
    private TextView tvAppVersion;

    /**
     * The user being logged in, null between attempts. AuthServerAsyncTask sets it from the server
     * reply, and AuthLocalAsyncTask or the local lookup in validateUser set it from the database.
     * validateUser builds one for a first login. gotoLogin and resetLoginDetails clear it.
     */
    User user;

    private ProgressUtil progressUtil;

    SignalStrengthListener signalStrengthListener;

    /**
     * Incremented on each initRemoteDevices call and zeroed by resetLoginDetails.
     * startBiometricVerification reads it to pick its error text: from the fourth pairing attempt
     * on (value 4 or more) it asks for a restart instead of a plain retry.
     */
    int initRemoteDevicesCount = 0;
    /**
     * True only after AuthServerAsyncTask reports success for the current attempt. While it is
     * false and a connection exists, isServerLoginEnabled sends validateUser to the server.
     * gotoLogin, resetLoginDetails and populateAppContext set it back to false, so the next login
     * asks the server again.
     */
    boolean isNwLoginDone = false;
    /**
     * Cleared at the start of each validateUser run. After a fingerprint match, handler message 1
     * re-enters validateUser only while this is false.
     */
    boolean isCancelled;
    /**
     * Bluetooth address of the configured printer. Each initRemoteDevices call refreshes it, and
     * it is null when no printer is stored.
     */
    String printerMac;

    /**
     * Set once AuthLocalAsyncTask has loaded the user from the database; after that, validateUser
     * no longer launches that task. gotoLogin and resetLoginDetails leave it untouched, so a later
     * attempt in the same activity instance goes straight on to the checks that follow.
     */
    private boolean isLocalLoginDone;
    /**
     * Guards the login button and the keyboard action against starting a second attempt. gotoLogin
     * sets it. It is cleared on the paths that end an attempt: validation errors, dialogs that
     * wait for the user, resetLoginDetails and exceptions in validateUser.
     */
    private boolean isLoginInProgress = false;
    private boolean isNewUserChecked;
    /**
     * Outcome of the last pairing result (handler message 2): any code other than -1 sets it.
     * While it is false, startBiometricVerification pairs again instead of reading a fingerprint.
     * Its error path clears the flag, so a retry re-pairs.
     */
    private boolean isDevicePaired;
    private boolean isBypassed;
    /**
     * Set by the retry button of the biometric error dialog. When the next pairing succeeds,
     * handler message 2 then resumes validateUser instead of stopping after pairing.
     * startBiometricVerification clears it again when it fails.
     */
    private boolean isRetry;
    /**
     * Set by handler message 1 when the fingerprint task reports a match; validateUser starts no
     * further scan while it is true. Cleared by gotoLogin, resetLoginDetails and each new scan.
     */
    private boolean isFingerVerified;
    /**
     * Decided inside validateUser from the typed password and cleared by resetLoginDetails. It
     * selects the admin server service, skips the local key comparison and the new-user check, and
     * opens the admin home screen.
     */
    private boolean isAdmin; // if the login is with admin password

    private String pass;

    private GlobalPool mGP = null;
    /**
     * Code from the last handler message; -999 means no result yet. validateUser completes a
     * non-bypassed login only when this holds -5, the value handler message 1 treats as a
     * fingerprint match. startBiometricVerification and resetLoginDetails restore -999 so an old
     * match cannot be reused.
     */
    private int retVal = -999;
    /**
     * Either "AUTO" from runAutoBackup or "OLD_USER" from backupAndReset. Handler message 4 reads
     * it to choose between recording today's date and going on to config backup and device reset,
     * so it must be set before the backup task starts.
     */
    private String backupType;
    /**
     * Static, so one activated Setup instance outlives recreation of this screen. onCreate
     * activates the library only while this is null, and startBiometricVerification uses it to
     * talk to the printer.
     */
    static Setup setupInstance;
    private String appVersion; // Version name of the application
    private String allowedVersions;     // Allowed versions from server for kiosk mode


    /**
     * Static managers that other screens reach through the accessors below. onCreate builds new
     * messageManager and soundManager instances whenever it reaches its last block. sessionManager
     * is rebuilt in onCreate, and also in onResume when it is null.
     */
    static SoundManager soundManager;
    static MessageManager messageManager;
    static SessionManager sessionManager;

    // MDM Related Declarations
    static final int MDM_ADMIN_ADD_RESULT_ENABLE = 1;
    /**
     * Device-management handles. They are assigned only in onCreate, when the device's
     * manufacturer is in the allowed list, and stay null otherwise. mdmActivation, enableKioskMode
     * and the license retry paths use them.
     */
    private EnterpriseDeviceManager enterpriseDeviceManager;
    private ComponentName componentName;
    private DevicePolicyManager devicePolicyManager;
    private EnterpriseLicenseManager enterpriseLicenseManager;
    /**
     * Registered by activateMDMLicense; its own onReceive nulls it after the first license status
     * broadcast. kioskModeReceiver follows the same pattern with applyMDMPolicies.
     */
    private MDMLicenseReceiver mdmLicenseReceiver;
    private String mdmAllowedManufacturer;
    private KioskModeReceiver kioskModeReceiver;

    /**
     * These static accessors hand the managers to other classes. Each returns null until this
     * activity has assigned the field.
     */
    public static MessageManager getMessageManager() {
        return messageManager;
    }

    public static SessionManager getSessionManager() {
        return sessionManager;
    }

    public static Setup getSetupInstance() {
        return setupInstance;
    }

    public static SoundManager getSoundManager() {
        return soundManager;
    }

    public static void setMessageManager(MessageManager messageManager) {
        LoginActivity.messageManager = messageManager;
    }

    public static void setSessionManager(SessionManager sessionManager) {
        LoginActivity.sessionManager = sessionManager;
    }

    public static void setSetupInstance(Setup setupInstance) {
        LoginActivity.setupInstance = setupInstance;
    }

    public static void setSoundManager(SoundManager soundManager) {
        LoginActivity.soundManager = soundManager;
    }

    /**
     * Saves all data before a different user's login wipes the device. The task writes to external
     * storage under djb/backup, then a folder named by today's date in yyyy-MM-dd form, then
     * AllData/AllDatabackup.sqlite3. Its result returns as handler message 4, which for the
     * "OLD_USER" type goes on to config backup and DeviceResetAsyncTask.
     */
    private void backupAndReset() {
        Logger.begin();
        try {

            // Must be set before execute, so the handler's backup branch treats this as a
            // device-reset backup rather than the daily one.
            backupType = "OLD_USER";
            String filePath = Environment.getExternalStorageDirectory().toString()
                    + File.separator + "djb" + File.separator + "backup";
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String date = sdf.format(new Date());
            filePath = filePath + File.separator + date + File.separator + "AllData" + File.separator;
            String fullPath = filePath + "AllDatabackup.sqlite3";
            Logger.debug("Backup Data Initiated @path>>" + fullPath);
            new DeviceBackupAsyncTask(LoginActivity.this, handler, progressUtil, fullPath).execute();

        } catch (RuntimeException e) {
            String errorMsg = (e.getLocalizedMessage() == null) ? getResources().getString(R.string.msg_exception) : e.getLocalizedMessage();
            // The title appends "[1.0." and the source positions of the top four stack frames,
            // joined by "<", the same pattern as the other catch blocks. The message falls back to
            // msg_exception when the exception carries none.
            String errorTitle = getResources().getString(R.string.title_error) + " [1.0." + e.getStackTrace()[0].getLineNumber() + "<" + e.getStackTrace()[1].getLineNumber() + "<" + e.getStackTrace()[2].getLineNumber() + "<" + e.getStackTrace()[3].getLineNumber() + "]";
            new AlertDialog.Builder(LoginActivity.this)
                    .setTitle(errorTitle)
                    .setIcon(R.drawable.error)
                    .setMessage(errorMsg)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }).show();
        } catch (Exception e) {
            String errorMsg = (e.getLocalizedMessage() == null) ? getResources().getString(R.string.msg_exception) : e.getLocalizedMessage();
            String errorTitle = getResources().getString(R.string.title_error) + " [1.0." + e.getStackTrace()[0].getLineNumber() + "<" + e.getStackTrace()[1].getLineNumber() + "<" + e.getStackTrace()[2].getLineNumber() + "<" + e.getStackTrace()[3].getLineNumber() + "]";
            new AlertDialog.Builder(LoginActivity.this)
                    .setTitle(errorTitle)
                    .setIcon(R.drawable.error)
                    .setMessage(errorMsg)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }).show();
        }
        Logger.debug("isSuccess>>>" + false);
        Logger.end();
    }


    /**
     * Reads a string from the app-private preferences file named after the package. Returns null
     * when the key is absent or reading fails. This overload takes a String, so calls such as
     * getString(R.string.default_password) still reach the base class's resource lookup.
     */
    public String getString(String attribName) {
        String value = null;
        try {
            SharedPreferences settings = getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
            value = settings.getString(attribName, null);
        } catch (Exception e) {
            Logger.err(e);
        }
        return value;
    }

    /**
     * Starts an attempt. It marks the attempt in progress first, so a second tap is ignored. It
     * then clears the results of an earlier attempt (user, fingerprint, server login, new-user
     * prompt, bypass) and hands over to validateUser. isAdmin, retVal and isDevicePaired are left
     * for validateUser and the handler to set.
     */
    private void gotoLogin() {
        Logger.begin();
        try {
            isLoginInProgress = true;
            user = null;
            isFingerVerified = false;
            isNwLoginDone = false;
            isNewUserChecked = false;
            isBypassed = false;
            validateUser();
        } catch (Exception e) {
            Logger.err(e);
            String errorMsg = (e.getLocalizedMessage() == null) ? getResources().getString(R.string.msg_exception) : e.getLocalizedMessage();
            String errorTitle = getResources().getString(R.string.title_error) + " [1.0." + e.getStackTrace()[0].getLineNumber() + "<" + e.getStackTrace()[1].getLineNumber() + "<" + e.getStackTrace()[2].getLineNumber() + "<" + e.getStackTrace()[3].getLineNumber() + "]";
            new AlertDialog.Builder(LoginActivity.this)
                    .setTitle(errorTitle)
                    .setIcon(R.drawable.error)
                    .setMessage(errorMsg)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }).show();
        }
        Logger.end();
    }

    /**
     * Restarts the screen by launching a fresh LoginActivity and finishing this one, which
     * discards all instance state.
     */
    private void initActivity() {
        Logger.begin();
        try {
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            finish();
        } catch (Exception e) {
            Logger.err(e);
            String errorMsg = (e.getLocalizedMessage() == null) ? getResources().getString(R.string.msg_exception) : e.getLocalizedMessage();
            String errorTitle = getResources().getString(R.string.title_error) + " [1.0." + e.getStackTrace()[0].getLineNumber() + "<" + e.getStackTrace()[1].getLineNumber() + "<" + e.getStackTrace()[2].getLineNumber() + "<" + e.getStackTrace()[3].getLineNumber() + "]";
            new AlertDialog.Builder(LoginActivity.this)
                    .setTitle(errorTitle)
                    .setIcon(R.drawable.error)
                    .setMessage(errorMsg)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }).show();
        }
        Logger.end();
    }

    /**
     * Pairs with the stored printer. With no printer on record, a non-cancelable dialog offers
     * only printer setup, whose result (request code 10) comes back through onActivityResult.
     * Otherwise PairAsyncTask connects in the background and reports as handler message 2.
     */
    private void initRemoteDevices() {
        Logger.begin();
        try {

            Logger.debug("Biometric is Bypassed>>false");
            // Counted before the lookup, so even a failed or printer-less attempt adds to the
            // restart threshold used by startBiometricVerification.
            initRemoteDevicesCount++;
            BluetoothDeviceDetails bluetoothDeviceDetails = AppContext.getPrinter(dbTransactionManager);
            Logger.debug("printerDetails>>" + bluetoothDeviceDetails);
            // Cleared first, so an address from an earlier call is not reused when the lookup now
            // returns nothing.
            printerMac = null;
            if (bluetoothDeviceDetails == null) {
                new AlertDialog.Builder(LoginActivity.this)
                        .setTitle(R.string.title_confirm)
                        .setIcon(R.drawable.warning)
                        .setMessage(R.string.msg_confirm)
                        .setCancelable(false)
                        .setPositiveButton(R.string.btn_setup_printer, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                setupDevice(getApplicationContext());
                            }
                        }).show();
            } else {
                printerMac = bluetoothDeviceDetails.getAddress();
                Logger.debug("Address>>" + printerMac);
                // An empty stored address starts no pairing and posts no message, so
                // isDevicePaired keeps its earlier value.
                if (!UtilityForAll.isEmptyString(printerMac)) {
                    new PairAsyncTask(LoginActivity.this, mGP, handler, null).execute(printerMac);
                }
            }

        } catch (Exception e) {
            Logger.err(e);
            String errorMsg = (e.getLocalizedMessage() == null) ? getResources().getString(R.string.msg_exception) : e.getLocalizedMessage();
            String errorTitle = getResources().getString(R.string.title_error) + " [1.0." + e.getStackTrace()[0].getLineNumber() + "<" + e.getStackTrace()[1].getLineNumber() + "<" + e.getStackTrace()[2].getLineNumber() + "<" + e.getStackTrace()[3].getLineNumber() + "]";
            new AlertDialog.Builder(LoginActivity.this)
                    .setTitle(errorTitle)
                    .setIcon(R.drawable.error)
                    .setMessage(errorMsg)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }).show();
        }
        Logger.end();
    }


    /**
     * Reads the comma-separated USER_LIST_FOR_BIOMETRIC_BYPASS config and asks UtilityForAll
     * whether the typed id is one of its entries. For example, a list "MR01,MR07" with id "MR07"
     * yields true. validateUser then skips the fingerprint scan and goes on to the credential
     * checks.
     */
    private boolean isBypassed() {
        Logger.begin();
        boolean isBypassed = false;
        String biometricBypassedIds = AppConfig.getConfig("USER_LIST_FOR_BIOMETRIC_BYPASS", this, dbTransactionManager);
        Logger.debug("biometricBypassedIds>>" + biometricBypassedIds);
        if (UtilityForAll.isFoundInDelimitedString(biometricBypassedIds, ",", etUserId.getText().toString())) {
            isBypassed = true;
            Logger.debug("Biometric verification is bypassed for the User Id>>" + etUserId.getText());
        }
        Logger.debug("isBypasses>>" + isBypassed);
        Logger.end();
        return isBypassed;
    }

    /**
     * Compares the typed id with the USER_ID preference, ignoring case. With no stored id, the
     * typed one is saved and the result is false. Stored "mr01" against typed "MR01" gives false;
     * against typed "MR02" it gives true. The only other write of the preference happens when the
     * user accepts the data-loss prompt in validateUser.
     */
    private boolean isNewUser() {
        Logger.begin();
        boolean isNewUser = false;
        try {
            String previousUserId = getString("USER_ID");
            Logger.debug("Previous userId>>" + previousUserId + ">>Current userId>>" + etUserId.getText());
            if (UtilityForAll.isEmptyString(previousUserId)) {
                setPreferences("USER_ID", etUserId.getText().toString());
            } else {
                if (!previousUserId.equalsIgnoreCase(etUserId.getText().toString())) {
                    isNewUser = true;
                }
            }
        } catch (Exception e) {
            Logger.err(e);
        }
        Logger.debug("isNewUser>>" + isNewUser);
        Logger.end();
        return isNewUser;
    }

    /**
     * True only while a connection exists and no server login has succeeded in this attempt. An
     * exception from the connectivity check yields false, so callers treat the device as offline.
     * After AuthServerAsyncTask sets isNwLoginDone, the re-entered validateUser gets false here
     * and moves on to the biometric and credential checks.
     */
    private boolean isServerLoginEnabled() {
        boolean isServerLoginEnabled = false;
        try {
            if (CommonUtil.hasNetConnection(this) && !isNwLoginDone) {
                isServerLoginEnabled = true;
            }
        } catch (Exception e) {
        }
        return isServerLoginEnabled;
    }

    /**
     * Only request code 10, printer setup, is acted on. Result code 100 retries pairing through
     * initRemoteDevices; any other result closes the progress dialog. Results for request code 1
     * are only logged; that code is used by the home screens, password reset and the device-admin
     * request (MDM_ADMIN_ADD_RESULT_ENABLE).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.begin();
        Logger.debug("requestCode>>" + requestCode + ">>resultCode>>" + resultCode + ">>data>>" + data);
        if (10 == requestCode) {
            if (100 == resultCode) {
                Logger.debug("Printer Setup Done");
                initRemoteDevices();
            } else {
                Logger.debug("Printer Setup Failed or Cancelled");
                if (progressUtil != null && progressUtil.isShowing()) {
                    progressUtil.dismiss();
                }
            }
        }
        Logger.end();
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Replaces the default back action with a confirmation. super.onBackPressed is not called, so
     * back leaves this screen only through the exit button, which finishes the activity.
     */
    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(LoginActivity.this)
                .setTitle(R.string.title_confirm)
                .setIcon(R.drawable.warning)
                .setMessage(R.string.msg_confirm)
                .setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }
                }).setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        }).show();
    }

    /**
     * Sets up, in this order: storage, device management, configuration, the print library, views
     * and listeners, printer pairing, the signal listener, the managers and the daily backup. On
     * allowed manufacturers it returns early, skipping everything after the kiosk check, unless
     * kiosk mode has reached a final state. An exception caught in the first block shows an error
     * dialog, but the signal-listener and backup blocks still run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.begin();
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_login);

            // Logs an analytics event each time the screen is created, including when it is
            // recreated.
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);
            analytics.logEvent("login_activity_opened", new Bundle());

            // The storage directory is stored in AppContext first, so later code that reads it
            // finds it set.
            String storageDirectory = CommonUtil.getStorageDirectory(getApplicationContext());
            AppContext.setStorageDirectory(storageDirectory);

            mdmAllowedManufacturer = AppConfig.getConfig("ALLOWED_MANUFACTURER", getApplicationContext(), dbTransactionManager);
            // When ALLOWED_MANUFACTURER is missing, a fixed manufacturer name is used instead. The
            // checks below are a case-sensitive substring test against Build.MANUFACTURER. With an
            // allowed value "abc,def", a device reporting "def" matches and one reporting "DEF"
            // does not. A name that occurs anywhere inside the allowed string also matches.
            AppContext.setAllowedManufacturer(mdmAllowedManufacturer == null ? "samsung" : mdmAllowedManufacturer);
            AppContext.setDeviceManufacturer(Build.MANUFACTURER);
            Logger.debug("Allowed Manufacturer>>>>" + AppContext.getAllowedManufacturer() + ">>Device Manufacturer>>>>" + AppContext.getDeviceManufacturer() +
                    "mdm Allowed Manufacturer from server>>>>" + mdmAllowedManufacturer);

            // MDM part
            if (AppContext.getAllowedManufacturer().contains(AppContext.getDeviceManufacturer())) {
                Logger.debug("came inside>>>>>>>>");
                // Device-management objects are created only on this path. On other manufacturers
                // componentName, devicePolicyManager and the enterprise managers stay null, and
                // mdmActivation is not called.
                componentName = new ComponentName(this, KioskAdminReceiver.class);
                devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
                enterpriseDeviceManager = new EnterpriseDeviceManager(this);
                enterpriseLicenseManager = EnterpriseLicenseManager.getInstance(this);
                // A session manager and a progress dialog are needed this early because
                // mdmActivation reads the KIOSK_MODE_DEFAULT preference and shows progress before
                // the rest of onCreate runs. sessionManager is replaced later by an
                // application-context instance.
                sessionManager = new SessionManager(this);
                if (progressUtil == null) {
                    progressUtil = new ProgressUtil(this);
                }

                try {
                    // appVersion is a fixed string; mdmActivation compares it with
                    // ALLOWED_VERSIONS to decide on kiosk mode.
                    appVersion = "P.8.8";
                } catch (Exception e) {
                    Logger.err(e);
                }
                Logger.debug("appVersion>>" + appVersion);
                String versions = AppConfig.getConfig("ALLOWED_VERSIONS", LoginActivity.this, dbTransactionManager);
                // An empty ALLOWED_VERSIONS falls back to appVersion itself, for example "P.8.8"
                // against "P.8.8". mdmActivation's comparison then finds no difference, so kiosk
                // mode is not enabled on version grounds.
                allowedVersions = UtilityForAll.isEmptyString(versions) ? appVersion : versions;
                Logger.debug("allowedVersions>>" + allowedVersions);
                if (AppContext.getAllowedManufacturer().contains(AppContext.getDeviceManufacturer())) {
                    mdmActivation();
                }
            }
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            // The database and the configuration map are set up here; AppConfig lookups from this
            // point on read the populated configuration.
            dbTransactionManager = new DbTransactionManager(getApplicationContext());
            AppConfig.populate(getApplicationContext(), dbTransactionManager);


            try {

                // A configured ENC_KEY_LOG value becomes the logger's key; an empty value leaves
                // the logger as it was.
                String logEncKey = AppConfig.getConfig("ENC_KEY_LOG");
                if (!UtilityForAll.isEmptyString(logEncKey)) {
                    Logger.setKey(logEncKey);
                }
                // Inside the try, so a missing action bar is only logged instead of aborting
                // onCreate.
                getSupportActionBar().hide();
            } catch (Exception e) {
                Logger.err(e);
            }

            // Activates the Setup library once per process, since setupInstance is static; the
            // license comes from a raw resource. A failure only shows a dialog and the screen
            // keeps loading, but later fingerprint checks go through this instance.
            if (getSetupInstance() == null) {
                try {
                    setSetupInstance(new Setup());
                    boolean isLibActivated = getSetupInstance().blActivateLibrary(this, R.raw.licence_full);
                    Logger.debug("activate>>" + isLibActivated);
                    if (!isLibActivated) {
                        new AlertDialog.Builder(LoginActivity.this)
                                .setTitle(R.string.title_error)
                                .setIcon(R.drawable.error)
                                .setMessage(R.string.msg_print_lib_failed)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Nothing to do
                                    }
                                }).show();
                    }
                } catch (Exception e) {
                    Logger.err(e);
                    String errorMsg = (e.getLocalizedMessage() == null) ? getResources().getString(R.string.msg_exception) : e.getLocalizedMessage();
                    String errorTitle = getResources().getString(R.string.title_error) + " [1.0." + e.getStackTrace()[0].getLineNumber() + "<" + e.getStackTrace()[1].getLineNumber() + "<" + e.getStackTrace()[2].getLineNumber() + "<" + e.getStackTrace()[3].getLineNumber() + "]";
                    new AlertDialog.Builder(LoginActivity.this)
                            .setTitle(errorTitle)
                            .setIcon(R.drawable.error)
                            .setMessage(errorMsg)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
            }

            // The application object must be a GlobalPool. Pairing retries use its Bluetooth
            // connection, and onDestroy closes its connection.
            mGP = (GlobalPool) getApplicationContext();
            Logger.debug("GlobalPool>>" + mGP);

            if (AppContext.getAllowedManufacturer().contains(AppContext.getDeviceManufacturer())) {
                // On allowed manufacturers the screen is left unwired unless KIOSK_MODE_DEFAULT
                // holds one of three final values: KIOSK_MODE_DEFAULT_ENABLED,
                // KIOSK_MODE_ADMIN_ENABLED or KIOSK_MODE_ADMIN_DISABLED. For example, after
                // mdmActivation stores KIOSK_MODE_DEFAULT_TO_ENABLE on a first launch, this return
                // leaves onCreate entirely. That launch then sets up no buttons, pairing, signal
                // listener, managers or backup.
                if (sessionManager == null || !sessionManager.getString("KIOSK_MODE_DEFAULT").equals("KIOSK_MODE_DEFAULT_ENABLED") && !sessionManager.getString("KIOSK_MODE_DEFAULT").equals("KIOSK_MODE_ADMIN_ENABLED") && !sessionManager.getString("KIOSK_MODE_DEFAULT").equals("KIOSK_MODE_ADMIN_DISABLED")) {
                    Logger.debug("Kiosk Mode Status inside >>>>>>>>>" + sessionManager.getString("KIOSK_MODE_DEFAULT"));
                    return;
                } else {
                    Logger.debug("Kiosk Mode Status >>>>>>>>>" + sessionManager.getString("KIOSK_MODE_DEFAULT"));

                }
            }

            btnLogin = findViewById(R.id.btn_login);
            etUserId = findViewById(R.id.login_user_id);
            etPswd = findViewById(R.id.login_password);
            btnReset = findViewById(R.id.btn_reset);
            btnDevInfo = findViewById(R.id.btn_device_info);

            // setImeActionLabel registers the label "GO" with action id 66, the value the listener
            // below tests. Other action ids, including IME_ACTION_GO itself, fall through without
            // starting a login. Returning false lets the editor's default handling run as well.
            etPswd.setImeOptions(EditorInfo.IME_ACTION_GO);
            etPswd.setImeActionLabel("GO", 66);
            etPswd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    switch (actionId) {
                        case 66:
                            LoginActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isLoginInProgress) {
                                        Logger.debug("Login in progress");
                                    } else {
                                        gotoLogin();
                                    }
                                }
                            });
                    }
                    return false;
                }
            });

            TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);

            try {
                // getDeviceId throws SecurityException without the phone-state permission. The
                // catch then stores "Not available", so the device-info dialog still has text to
                // show.
                String deviceId = telephonyManager.getDeviceId();
                Logger.debug("device Imei>>" + deviceId);
                AppContext.setImei(deviceId);
            } catch (SecurityException e) {
                AppContext.setImei("Not available");
            }

            // The login button and the keyboard action share one path: both go through
            // runOnUiThread and start gotoLogin only when no attempt is in progress.
            btnLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    LoginActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isLoginInProgress) {
                                Logger.debug("Login in progress");
                            } else {
                                gotoLogin();
                            }
                        }
                    });

                }
            });

            btnDevInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeviceInfo();
                }
            });

            btnReset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetLoginDetails();
                }
            });

            // Pairing starts as soon as the screen is wired, before any login, so a later
            // fingerprint scan finds isDevicePaired already set by handler message 2.
            initRemoteDevices();
            // Replaces the session manager built earlier with one bound to the application
            // context, which the static field can hold beyond this activity.
            sessionManager = new SessionManager(getApplicationContext());
            tvAppVersion = findViewById(R.id.login_app_version);
            tvAppVersion.setText("smartBilling 5.4");

            // A fresh non-cancelable progress dialog replaces any built during MDM setup; its
            // dismiss handler only logs.
            progressUtil = new ProgressUtil(LoginActivity.this);
            progressUtil.setCancelable(false);
            progressUtil.showProgress(false);
            progressUtil.setOnDismissListener(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    Logger.debug("msg.what>>>" + msg.what);
                }
            });

        } catch (Exception e) {
            Logger.err(e);
            String errorMsg = (e.getLocalizedMessage() == null) ? getResources().getString(R.string.msg_exception) : e.getLocalizedMessage();
            String errorTitle = getResources().getString(R.string.title_error) + " [1.0." + e.getStackTrace()[0].getLineNumber() + "<" + e.getStackTrace()[1].getLineNumber() + "<" + e.getStackTrace()[2].getLineNumber() + "<" + e.getStackTrace()[3].getLineNumber() + "]";
            new AlertDialog.Builder(LoginActivity.this)
                    .setTitle(errorTitle)
                    .setIcon(R.drawable.error)
                    .setMessage(errorMsg)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }).show();
        }

        try {
            // Registered here and in onResume, removed in onPause. The listener stores a summary
            // of the signal in AppContext.
            signalStrengthListener = new SignalStrengthListener();
            TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.listen(signalStrengthListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        } catch (Exception e) {
            Logger.err(e);
        }


        try {
            // The managers and the daily backup sit in their own try, so an exception caught
            // earlier in onCreate does not stop them. runAutoBackup itself skips when today's
            // backup is already recorded.
            messageManager = new MessageManager(getApplicationContext());
            soundManager = new SoundManager(getApplicationContext());
            runAutoBackup();

        } catch (Exception e) {
            Logger.err(e);
        }
        Logger.end();

    }

    /**
     * Shows device details in a dialog: the upper-cased ANDROID_ID with the manufacturer, the IMEI
     * stored by onCreate, and the SIM serial and operator. The SIM queries throw SecurityException
     * without phone-state permission, and both fields then read "not available".
     */
    private void showDeviceInfo() {

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(LoginActivity.this);
        View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.device_details_dialog, null, false);
        builder.setView(view);
        TextView tvDeviceId, tvImei, tvSerialNo,tvSimOperator;

        tvImei = view.findViewById(R.id.login_device_imei);
        tvDeviceId = view.findViewById(R.id.login_device_id);
        tvSerialNo = view.findViewById(R.id.login_device_sim_num);
        tvSimOperator = view.findViewById(R.id.sim_operator);

        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);

        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.e("device id - ",deviceId);
        tvDeviceId.setText(deviceId.toUpperCase() + " Mfc:" + AppContext.getDeviceManufacturer());
        tvImei.setText(AppContext.getImei());
        try {

            tvSerialNo.setText(telephonyManager.getSimSerialNumber());
            tvSimOperator.setText(telephonyManager.getSimOperatorName());

        } catch (SecurityException e) {
            tvSerialNo.setText("not available");
            tvSimOperator.setText("not available");
        }

        builder.setPositiveButton("close", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        builder.create().show();

    }


    /**
     * Activating MDM
     */
    private void mdmActivation() {
        // Steps through a kiosk state machine kept in the KIOSK_MODE_DEFAULT preference. A null
        // value becomes "KIOSK_MODE_DEFAULT", which requests device-admin rights and moves to
        // "KIOSK_MODE_DEFAULT_TO_ENABLE". Once admin rights are active and kiosk mode is off, the
        // license is activated and MDMLicenseReceiver carries on to applyMDMPolicies. Its
        // enableKioskMode finally stores "KIOSK_MODE_DEFAULT_ENABLED". A version mismatch can also
        // call enableKioskMode directly. Exceptions are only logged.
        Logger.begin();
        try {
            // Get the KioskMode instance
            final KioskMode kioskMode = KioskMode.getInstance(getApplicationContext());

            if (progressUtil == null) {
                progressUtil = new ProgressUtil(LoginActivity.this);
            }

            if (sessionManager.getString("KIOSK_MODE_DEFAULT") == null) {
                sessionManager.setPreferences("KIOSK_MODE_DEFAULT", "KIOSK_MODE_DEFAULT");
                Logger.debug("sessionManager.setPreferences >>>>>>>>>" + sessionManager.getString("KIOSK_MODE_DEFAULT"));

            }
            // The state advances as soon as the admin request screen opens, without waiting for
            // the user's answer. So in this same call the license step below runs only if the app
            // already holds admin rights.
            if (sessionManager.getString("KIOSK_MODE_DEFAULT").equals("KIOSK_MODE_DEFAULT")) {
                activateMDMAdmin();
                sessionManager.setPreferences("KIOSK_MODE_DEFAULT", "KIOSK_MODE_DEFAULT_TO_ENABLE");
                Logger.debug("Kiosk mode after MDMAdmin activation >>>>>>" + sessionManager.getString("KIOSK_MODE_DEFAULT"));

            }

            // Activating MDM License if MDM Admin is active and kiosk mode is still to be enabled
            if (devicePolicyManager.isAdminActive(componentName) && (sessionManager.getString("KIOSK_MODE_DEFAULT").equals("KIOSK_MODE_DEFAULT_TO_ENABLE")) && !kioskMode.isKioskModeEnabled()) {
                Logger.debug("Kiosk mode before MDMLicense activation >>>>>>" + sessionManager.getString("KIOSK_MODE_DEFAULT"));
                activateMDMLicense();
            }

            // Enable kiosk mode if the app version is not an allowed one and kiosk mode was not disabled by admin
            if (appVersion != null && (!appVersion.equalsIgnoreCase(allowedVersions)) && !kioskMode.isKioskModeEnabled() && sessionManager.getString("KIOSK_MODE_DEFAULT") != null && !sessionManager.getString("KIOSK_MODE_DEFAULT").equals("KIOSK_MODE_ADMIN_DISABLED")) {
                // One whole-string, case-insensitive match decides this. appVersion "P.8.8"
                // against allowedVersions "P.8.9", or against a list such as "P.8.8,P.8.9", counts
                // as different and enables kiosk mode. The exceptions are when kiosk mode is
                // already on or an admin has set KIOSK_MODE_ADMIN_DISABLED.
                Logger.debug("App Versions are different, enabling Kiosk mode..");
                enableKioskMode();
            }
        } catch (Exception e) {
            Logger.err(e);
        }
        Logger.end();
    }

    //Activate MDM Admin
    private void activateMDMAdmin() {


        // Opens the system screen that asks the user to make KioskAdminReceiver a device
        // administrator, with MDM_ADMIN_ADD_RESULT_ENABLE as the request code. A progress dialog
        // with the enabling-admin message is shown before the request.
        Logger.begin();
        try {
            Logger.debug("Activate MDM device administrator.");
            showMDMProgressDialog(getApplicationContext().getResources().getString(R.string.msg_mdm_enabling_admin));
            Intent i = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            i.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, componentName);
            startActivityForResult(i, MDM_ADMIN_ADD_RESULT_ENABLE);
        } catch (Exception e) {
            Logger.err(e);
        }
        Logger.end();
    }


    //Activate MDM License
    public void activateMDMLicense() {
        Logger.begin();
        try {
            // The receiver is registered on the application context before activation starts, so a
            // status broadcast sent after that reaches it. MDMLicenseReceiver unregisters itself
            // through the same context.
            mdmLicenseReceiver = new MDMLicenseReceiver();
            getApplicationContext().registerReceiver(mdmLicenseReceiver, new IntentFilter("edm.intent.action.license.status"));
            EnterpriseLicenseManager.getInstance(getApplicationContext()).activateLicense("ELM_LICENSE_KEY_PLACEHOLDER", this.getPackageName());
            showMDMProgressDialog(getApplicationContext().getResources().getString(R.string.msg_mdm_activating_license));
        } catch (Exception e) {
            Logger.err(e);
        }
        Logger.end();
    }

    //Apply MDM Policies
    private void enableKioskMode() {
        // Asks KioskAccessUtil to turn kiosk mode on, then checks the result 10,000 ms later on
        // the calling thread. If kiosk mode is on, the restrictions and app disables below are
        // applied and KIOSK_MODE_DEFAULT becomes "KIOSK_MODE_DEFAULT_ENABLED". Otherwise a
        // non-cancelable dialog offers exit, which finishes the activity, or retry.
        Logger.begin();
        try {
            RestrictionPolicy restrictionPolicy = enterpriseDeviceManager.getRestrictionPolicy();
            final KioskMode kioskMode = KioskMode.getInstance(getApplicationContext());
            final ApplicationPolicy applicationPolicy = enterpriseDeviceManager.getApplicationPolicy();

            Logger.debug("Going to enable Kiosk Mode");
            KioskAccessUtil.kioskModeEnable(getApplicationContext());
            Logger.debug("Now wait for 10 secs");
            // Handler() binds to the calling thread's looper. The callers shown here run on the
            // main thread, so the delayed check and its dialog run there too.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Logger.debug("After 10 secs");
                    if (kioskMode != null && applicationPolicy != null && restrictionPolicy != null && kioskMode.isKioskModeEnabled()) {
                        try {
                            KioskAccessUtil.shortcutCreated(getApplicationContext());
                            Logger.debug("Shortcut created successfully");
                            // A SecurityException from any call in this block stops the remaining
                            // calls and skips the state write at its end, so KIOSK_MODE_DEFAULT
                            // keeps its earlier value.
                            restrictionPolicy.setCameraState(false);
                            restrictionPolicy.setSdCardState(false);
                            restrictionPolicy.setCellularData(true);
                            KioskAccessUtil.setMaxVolume(getApplicationContext());
                            restrictionPolicy.setUsbMediaPlayerAvailability(false);
                            kioskMode.hideStatusBar(false);
                            restrictionPolicy.allowAirplaneMode(false);
                            kioskMode.allowTaskManager(false);
                            kioskMode.wipeRecentTasks();
                            kioskMode.allowMultiWindowMode(false);
                            restrictionPolicy.setScreenCapture(false);
                            restrictionPolicy.allowStatusBarExpansion(false);
                            KioskAccessUtil.disableVolButton(getApplicationContext());
                            KioskAccessUtil.enableBluetooth();
                            KioskAccessUtil.enableGPS(getApplicationContext());
                            KioskAccessUtil.disableWifi(getApplicationContext());
                            KioskAccessUtil.disableInstallation(getApplicationContext());
                            KioskAccessUtil.disableUnInstallation(getApplicationContext());
                            KioskAccessUtil.disableFactoryReset(getApplicationContext());
                            KioskAccessUtil.disableNotifications(getApplicationContext());
                            // Application Policies
                            applicationPolicy.setDisableApplication("com.android.contacts");
                            applicationPolicy.setDisableApplication("com.samsung.android.app.bikemode");
                            applicationPolicy.setDisableApplication("com.android.chrome");
                            applicationPolicy.setDisableApplication("com.google.android.googlequicksearchbox");
                            applicationPolicy.setDisableApplication("com.opera.max.oem");

                            Logger.debug("Kiosk Mode Enabled");
                            // Storing this value is what lets onCreate's kiosk check pass and wire
                            // the login screen the next time the activity is created.
                            sessionManager.setPreferences("KIOSK_MODE_DEFAULT", "KIOSK_MODE_DEFAULT_ENABLED");
                            Logger.debug("Kiosk mode >>>>>>" + sessionManager.getString("KIOSK_MODE_DEFAULT"));
                        } catch (SecurityException e) {
                            Logger.err(e);
                        }

                    } else {
                        new AlertDialog.Builder(LoginActivity.this)
                                .setTitle(R.string.title_error)
                                .setIcon(R.drawable.error)
                                .setCancelable(false)
                                .setMessage(R.string.hint_kiosk_mode)
                                .setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        finish();
                                    }
                                }).setNegativeButton(R.string.retry, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Retry requests license activation again and calls
                                // enableKioskMode straight away, without waiting for the license
                                // broadcast. That call schedules another 10-second check.
                                enterpriseLicenseManager.activateLicense("ELM_LICENSE_KEY_PLACEHOLDER");

                                enableKioskMode();
                            }
                        }).show();
                        Logger.end();
                    }
                }
            }, 10 * 1000);
        } catch (SecurityException e) {
            // A SecurityException raised before the delayed check is posted triggers another
            // license activation; this path does not call enableKioskMode again itself.
            Logger.err(e);
            Logger.debug("There is some problem with License activation. Trying again to Activate License..");
            enterpriseLicenseManager.activateLicense("ELM_LICENSE_KEY_PLACEHOLDER");
        } catch (Exception e) {
            Logger.err(e);
        }
        Logger.end();
    }


    //MDM Policies setup
    public void applyMDMPolicies() {
        // Called by MDMLicenseReceiver after a successful license status. It shows progress,
        // registers KioskModeReceiver to close that dialog when the kiosk-mode result broadcast
        // arrives, and then starts enableKioskMode.
        Logger.begin();
        try {
            showMDMProgressDialog(getApplicationContext().getResources().getString(R.string.msg_mdm_enabling_kiosk_mode));
            kioskModeReceiver = new KioskModeReceiver();
            getApplicationContext().registerReceiver(kioskModeReceiver, new IntentFilter("edm.intent.action.enable.kiosk.mode.result"));
            enableKioskMode();
        } catch (Exception e) {
            Logger.err(e);
        }
        Logger.end();
    }

    /**
     * Reuses the progress dialog only when one is on screen, so a new message replaces the visible
     * text; otherwise it builds a new dialog. The dialog is non-cancelable either way.
     */
    public void showMDMProgressDialog(String message) {

        Logger.begin();
        try {
            if (progressUtil == null || !progressUtil.isShowing()) {
                progressUtil = new ProgressUtil(this);
            }
            progressUtil.setCancelable(false);
            progressUtil.setMessage(message);
            progressUtil.show();
        } catch (Exception e) {
            Logger.err(e);
        }
        Logger.end();
    }


    /**
     * Dismisses and discards the dialog. progressUtil is null afterwards, and callers that test
     * for null build a new one.
     */
    public void cancelMDMProgressDialog() {
        Logger.begin();
        try {
            progressUtil.dismiss();
            progressUtil = null;
        } catch (Exception e) {
            Logger.err(e);
        }
        Logger.end();
    }

    /**
     * Releases what the screen holds: the database, the GlobalPool connection and the static
     * Bluetooth connection, then switches Bluetooth off if it is on. Exceptions are logged, so a
     * failure skips the later items but destruction still completes.
     */
    @Override
    protected void onDestroy() {
        Logger.begin();
        try {
            super.onDestroy();
            if (dbTransactionManager != null) {
                dbTransactionManager.close();
            }
            if (mGP != null) {
                mGP.closeConn();
            }
            BluetoothComm.clearConn();

            // Disabling the adapter switches Bluetooth off for the whole device, not only for this
            // app.
            if (BluetoothAdapter.getDefaultAdapter() != null) {
                if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                    BluetoothAdapter.getDefaultAdapter().disable();
                }
            }
        } catch (Exception e) {
            Logger.err(e);
        }
        Logger.end();
    }


    /**
     * Logs the runtime's heap figures before and after CommonUtil.freeMemory, so the log shows how
     * much memory the call released.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        try {
            Logger.debug("onLowMemory is called>>" + "totalMemory>>" + Runtime.getRuntime().totalMemory() + ">>maxMemory>>" + Runtime.getRuntime().maxMemory() + ">>freeMemory>>" + Runtime.getRuntime().freeMemory());
            CommonUtil.freeMemory();
            Logger.debug("After freeMemory>>" + "totalMemory>>" + Runtime.getRuntime().totalMemory() + ">>maxMemory>>" + Runtime.getRuntime().maxMemory() + ">>freeMemory>>" + Runtime.getRuntime().freeMemory());
        } catch (Exception e) {
            Logger.err(e);
        }
    }

    /**
     * Stops signal-strength callbacks while the screen is not in the foreground; onResume
     * registers them again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.listen(signalStrengthListener, PhoneStateListener.LISTEN_NONE);
        } catch (Exception e) {
            Logger.err(e);
        }
    }

    /**
     * Recreates sessionManager when it is null, before anything uses it, so validateUser's session
     * renewal has an instance to work with.
     */
    @Override
    protected void onResume() {
        Logger.begin();
        if(sessionManager==null){
            sessionManager = new SessionManager(getApplicationContext());
        }
        super.onResume();

        try {
            if (signalStrengthListener == null) {
                signalStrengthListener = new SignalStrengthListener();
            }
            TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.listen(signalStrengthListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        } catch (Exception e) {
            Logger.err(e);
        }
        Logger.end();
    }

    /**
     * Same as onLowMemory, with the trim level also logged.
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        try {
            Logger.debug("onTrimMemory is called>>" + level + ">>" + "totalMemory>>" + Runtime.getRuntime().totalMemory() + ">>maxMemory>>" + Runtime.getRuntime().maxMemory() + ">>freeMemory>>" + Runtime.getRuntime().freeMemory());
            CommonUtil.freeMemory();
            Logger.debug("After freeMemory>>" + "totalMemory>>" + Runtime.getRuntime().totalMemory() + ">>maxMemory>>" + Runtime.getRuntime().maxMemory() + ">>freeMemory>>" + Runtime.getRuntime().freeMemory());
        } catch (Exception e) {
            Logger.err(e);
        }
    }


    /**
     * Receives results from the background tasks. Each message must carry a Response in obj,
     * because its message is read before the switch. A what of 1 is a fingerprint result, 2
     * pairing, 4 backup and 5 restore; other values are read and then ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Response response = (Response) msg.obj;
            String resp = response.getMessage();
            switch (msg.what) {

                case 1: // fingerprint verification result
                    retVal = response.getCode();
                    Logger.debug(retVal + ">>Message>>" + resp);

                    // -5 is the code treated as a match: the flag is set and validateUser runs
                    // again, where retVal -5 lets the credential checks proceed. Any other code
                    // closes the progress dialog, plays the error sound and offers cancel (which
                    // resets the form) or retry (a new scan).
                    if (-5 == retVal) {
                        isFingerVerified = true;
                        if (!isCancelled) {
                            validateUser();
                        }
                    } else {

                        if (progressUtil != null && progressUtil.isShowing()) {
                            progressUtil.dismiss();
                        }
                        try {
                            if (soundManager == null) {
                                soundManager = new SoundManager(LoginActivity.this);
                            }
                            soundManager.playError();
                        } catch (Exception e) {
                        }
                        new AlertDialog.Builder(LoginActivity.this)
                                .setTitle(R.string.title_error)
                                .setIcon(R.drawable.error)
                                .setCancelable(false)
                                .setMessage(getResources().getString(R.string.msg_invalid_fp) + "\n" + resp)
                                .setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                        resetLoginDetails();
                                    }
                                }).setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                startBiometricVerification();
                            }
                        })
                                .show();

                    }
                    break;

                case 2: // printer pairing result
                    retVal = response.getCode();
                    Logger.debug(retVal + ">>Message>>" + resp);

                    // -1 is the only code treated as a pairing failure; any other value marks the
                    // printer paired.
                    if (retVal == -1) {

                        isDevicePaired = false;
                        // The dialog depends on whether the logger writes to a file. With file
                        // logging off it is cancelable and offers setup, retry, and a retry that
                        // turns file logging on. With file logging on it cannot be cancelled and
                        // offers cancel, retry, and a retry that turns file logging off. Either
                        // way, the logging toggle also retries pairing.
                        if (!Logger.hasToWriteToFile()) {
                            new AlertDialog.Builder(LoginActivity.this)
                                    .setTitle(R.string.title_error)
                                    .setIcon(R.drawable.error)
                                    .setMessage(getResources().getString(R.string.msg_device_not_paired_printer_retry))
                                    .setNeutralButton(R.string.btn_setup_printer, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            if (progressUtil != null && progressUtil.isShowing()) {
                                                progressUtil.dismiss();
                                            }
                                            setupDevice(getApplicationContext());
                                        }
                                    })
                                    .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // Each retry refreshes the Bluetooth adapter and
                                            // closes the old connection before initRemoteDevices
                                            // pairs again, which also adds one to
                                            // initRemoteDevicesCount. The GlobalPool connection is
                                            // closed when present, otherwise the static one is
                                            // cleared.
                                            CommonUtil.refreshBluetooth(BluetoothAdapter.getDefaultAdapter());
                                            if (mGP != null && mGP.bluetoothComm != null) {
                                                Logger.debug(">>>mGP.bluetoothComm.closeConn()");
                                                mGP.bluetoothComm.closeConn();
                                            } else {
                                                Logger.debug(">>>BluetoothComm.clearConn()");
                                                BluetoothComm.clearConn();
                                            }
                                            initRemoteDevices();
                                        }
                                    })
                                    .setNegativeButton(R.string.retry_debug_y, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            Logger.setHasToWriteToFile(true);
                                            CommonUtil.refreshBluetooth(BluetoothAdapter.getDefaultAdapter());
                                            if (mGP != null && mGP.bluetoothComm != null) {
                                                Logger.debug(">>>mGP.bluetoothComm.closeConn()");
                                                mGP.bluetoothComm.closeConn();
                                            } else {
                                                Logger.debug(">>>BluetoothComm.clearConn()");
                                                BluetoothComm.clearConn();
                                            }
                                            initRemoteDevices();
                                        }
                                    })
                                    .show();
                        } else {
                            new AlertDialog.Builder(LoginActivity.this)
                                    .setTitle(R.string.title_error)
                                    .setIcon(R.drawable.error)
                                    .setCancelable(false)
                                    .setMessage(getResources().getString(R.string.msg_device_not_paired_printer_retry))
                                    .setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dialog.dismiss();
                                            if (progressUtil != null && progressUtil.isShowing()) {
                                                progressUtil.dismiss();
                                            }
                                        }
                                    })
                                    .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            CommonUtil.refreshBluetooth(BluetoothAdapter.getDefaultAdapter());
                                            if (mGP != null && mGP.bluetoothComm != null) {
                                                Logger.debug(">>>mGP.bluetoothComm.closeConn()");
                                                mGP.bluetoothComm.closeConn();
                                            } else {
                                                Logger.debug(">>>BluetoothComm.clearConn()");
                                                BluetoothComm.clearConn();
                                            }
                                            initRemoteDevices();
                                        }
                                    })
                                    .setNegativeButton(R.string.retry_debug_n, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            Logger.setHasToWriteToFile(false);
                                            CommonUtil.refreshBluetooth(BluetoothAdapter.getDefaultAdapter());
                                            if (mGP != null && mGP.bluetoothComm != null) {
                                                Logger.debug(">>>mGP.bluetoothComm.closeConn()");
                                                mGP.bluetoothComm.closeConn();
                                            } else {
                                                Logger.debug(">>>BluetoothComm.clearConn()");
                                                BluetoothComm.clearConn();
                                            }
                                            initRemoteDevices();
                                        }
                                    })
                                    .show();
                        }
                    } else {
                        isDevicePaired = true;
                        // Pairing success continues a login only when the user chose retry after a
                        // failed scan. The pairing started from onCreate just marks the printer
                        // paired.
                        if (isRetry) {
                            validateUser();
                        }
                    }
                    break;

                case 4: // device backup result
                    retVal = response.getCode();
                    Logger.debug(retVal + ">>Message>>" + resp);
                    // Code 1 is success. For the daily backup, today's date is stored under
                    // AUTO_BACKUP, so runAutoBackup skips later runs that day. For the new-user
                    // backup, the configuration is backed up and, only if that succeeds,
                    // DeviceResetAsyncTask clears the device.
                    if (1 == retVal) {
                        Logger.debug("backupType>>" + backupType);
                        if ("AUTO".equals(backupType)) {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            String date = sdf.format(new Date());
                            setPreferences("AUTO_BACKUP", date);
                            if (progressUtil.isShowing()) {
                                progressUtil.dismiss();
                            }
                        } else {
                            boolean isConfigBackedUp = CommonUtil.backupConfig(LoginActivity.this, dbTransactionManager);
                            Logger.debug("Config backup Success>>" + isConfigBackedUp);
                            if (isConfigBackedUp) {
                                new DeviceResetAsyncTask(LoginActivity.this, handler, progressUtil).execute();
                            }
                        }
                    } else {
                        try {
                            // On failure AUTO_BACKUP is not written, so the next creation of this
                            // screen tries the daily backup again.
                            if (progressUtil.isShowing()) {
                                progressUtil.dismiss();
                            }
                        } catch (Exception e) {
                            Logger.err(e);
                        }
                    }
                    break;

                case 5: // restore result
                    retVal = response.getCode();
                    Logger.debug(retVal + ">>Message>>" + resp);
                    // After a successful restore the saved configuration is put back, and
                    // populateAppContext completes the pending login with the current user and
                    // pass.
                    if (1 == retVal) {
                        boolean isConfigRestored = CommonUtil.restoreConfig(LoginActivity.this, dbTransactionManager);
                        Logger.debug("Restore Config Success>>" + isConfigRestored);
                        if (isConfigRestored) {
                            populateAppContext();
                        }
                    }
                    if (progressUtil.isShowing()) {
                        progressUtil.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * Final login step: records the user, fills AppContext with the user and the device, reloads
     * configuration and opens the home screen. For a meter reader, the locally hashed password is
     * saved with status "A": an update is tried first, and an insert follows when no row changed.
     * MrdDetailsAsyncTask then starts when online. An admin keeps the key returned by the server.
     */
    private void populateAppContext() {
        Logger.begin();
        // Cleared so the next attempt asks the server again instead of relying on this one.
        isNwLoginDone = false;

        // Let's update the latest password
        if (!isAdmin) {
            Logger.debug("Updating Password As of server");
            AuthGenerator authGenerator = new AuthGenerator();
            // Same formula as in validateUser and AuthServerAsyncTask: the MD5 of pass with a
            // fixed suffix appended. The stored key therefore equals what a later offline login
            // compares against.
            String key = authGenerator.getMD5(pass + "S#00124130620");
            user.setKey(key);
            user.setStatus("A");
            user.setLstUpdtOn("" + new Date());
            Logger.debug("user>>" + user);
            dbTransactionManager = CommonUtil.reopenDb(LoginActivity.this, dbTransactionManager);
            long rowsUpdated = dbTransactionManager.updateUserDetails(user);
            Logger.debug("rowsUpdated>>" + rowsUpdated);
            // An update that changes no rows means the user is not stored yet, so the same record
            // is inserted instead, as happens for a user known so far only from the server.
            if (rowsUpdated <= 0) {
                dbTransactionManager = CommonUtil.reopenDb(LoginActivity.this, dbTransactionManager);
                long rowsInserted = dbTransactionManager.insertUserDetails(user);
                Logger.debug("rowsInserted>>" + rowsInserted);
            }
        }

        AppContext.setUser(user, getApplicationContext());
        // The auth key is the plain password for a meter reader, but the server-issued key for an
        // admin, because AuthServerAsyncTask leaves an admin's key as received.
        if (!isAdmin) {
            user.setAuthKey(pass);
            try {
                if (CommonUtil.hasNetConnection(LoginActivity.this)) {
                    new MrdDetailsAsyncTask(LoginActivity.this, dbTransactionManager).execute();
                }
            } catch (Exception e) {
                Logger.err(e);
            }
        } else {
            Logger.debug("Setting Service Token");
            user.setAuthKey(user.getKey());
        }
        AppConfig.populate(LoginActivity.this, dbTransactionManager);
        Logger.debug("AppConfig.getConfigMapSize>>" + AppConfig.getConfigMapSize());

        Device device = new Device();

        try {
            // The upper-cased ANDROID_ID, the same form AuthServerAsyncTask compares with the
            // server's device id for meter readers.
            String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            device.setId(deviceId.toUpperCase());
        } catch (Exception e) {
            Logger.err(e);
            String errorMsg = (e.getLocalizedMessage() == null) ? getResources().getString(R.string.msg_exception) : e.getLocalizedMessage();
            String errorTitle = getResources().getString(R.string.title_error) + " [1.0." + e.getStackTrace()[0].getLineNumber() + "<" + e.getStackTrace()[1].getLineNumber() + "<" + e.getStackTrace()[2].getLineNumber() + "<" + e.getStackTrace()[3].getLineNumber() + "]";
            new AlertDialog.Builder(LoginActivity.this)
                    .setTitle(errorTitle)
                    .setIcon(R.drawable.error)
                    .setMessage(errorMsg)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }).show();
        }

        try {
            TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId can throw without the phone permission; the error is logged and the
            // device keeps no IMEI.
            String imeiNo = telephonyManager.getDeviceId();
            device.setImeiNo(imeiNo);
        } catch (Exception e) {
            Logger.err(e);
        }
        AppContext.setDevice(device, LoginActivity.this);
        AppContext.setUser(user);


        try {
            // Both home screens use request code 1, which onActivityResult only logs.
            if (isAdmin) {
                startActivityForResult(new Intent(getApplicationContext(), AdminHomeActivity.class), 1);
            } else {
                startActivityForResult(new Intent(getApplicationContext(), HomeActivity.class), 1);
            }

            // The form and flags are cleared right after the home screen opens, so returning here
            // shows an empty login screen with no attempt in progress.
            resetLoginDetails();
            sessionManager.renew(LoginActivity.this);
        } catch (Exception e) {
            Logger.err(e);
            String errorMsg = (e.getLocalizedMessage() == null) ? getResources().getString(R.string.msg_exception) : e.getLocalizedMessage();
            String errorTitle = getResources().getString(R.string.title_error) + " [1.0." + e.getStackTrace()[0].getLineNumber() + "<" + e.getStackTrace()[1].getLineNumber() + "<" + e.getStackTrace()[2].getLineNumber() + "<" + e.getStackTrace()[3].getLineNumber() + "]";
            new AlertDialog.Builder(LoginActivity.this)
                    .setTitle(errorTitle)
                    .setIcon(R.drawable.error)
                    .setMessage(errorMsg)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }).show();
        }


        Logger.end();
    }

    /**
     * Clears the form and the per-attempt state and hides any progress dialog. isLoginInProgress
     * is cleared last, so a new attempt can start. Pairing state, pass, isBypassed,
     * isNewUserChecked and isLocalLoginDone are kept.
     */
    private void resetLoginDetails() {
        Logger.begin();
        etPswd.setText("");
        etUserId.setText("");
        isFingerVerified = false;
        isNwLoginDone = false;
        isAdmin = false;
        initRemoteDevicesCount = 0;
        retVal = -999;
        user = null;
        if (progressUtil != null && progressUtil.isShowing()) {
            progressUtil.dismiss();
        }
        isLoginInProgress = false;
        Logger.end();
    }

    /**
     * Starts the backup unless one has already succeeded today: the yyyy-MM-dd date is compared
     * with AUTO_BACKUP, and the task runs only when they differ, writing under
     * djb/backup/AutoBkp/AllData on external storage. The date is stored only when handler message
     * 4 reports success, so a failed run is tried again at the next onCreate. Without writable
     * external media nothing happens.
     */
    private void runAutoBackup() {
        Logger.begin();
        try {

            if (!CommonUtil.hasWritableExternalMedia()) {
                Logger.debug("There is no SD Card available, " + "Auto backup failed!!!");
            } else {
                backupType = "AUTO";
                String lastBackupDate = getString("AUTO_BACKUP");
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String date = sdf.format(new Date());
                if (date != null && !date.equals(lastBackupDate)) {
                    String filePath = Environment.getExternalStorageDirectory().toString()
                            + File.separator + "djb" + File.separator + "backup";
                    filePath = filePath + File.separator + "AutoBkp"
                            + File.separator + "AllData" + File.separator;
                    String fullPath = filePath + "AllDatabackup.sqlite3";
                    Logger.debug("Auto Backup Initiated @path>>" + fullPath);
                    new DeviceBackupAsyncTask(LoginActivity.this, handler, progressUtil, fullPath).execute();
                }
            }
        } catch (Exception e) {
            Logger.err(e);
            String errorMsg = (e.getLocalizedMessage() == null) ? getResources().getString(R.string.msg_exception) : e.getLocalizedMessage();
            String errorTitle = getResources().getString(R.string.title_error) + " [1.0." + e.getStackTrace()[0].getLineNumber() + "<" + e.getStackTrace()[1].getLineNumber() + "<" + e.getStackTrace()[2].getLineNumber() + "<" + e.getStackTrace()[3].getLineNumber() + "]";
            new AlertDialog.Builder(LoginActivity.this)
                    .setTitle(errorTitle)
                    .setIcon(R.drawable.error)
                    .setMessage(errorMsg)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }).show();
        }
        Logger.end();
    }

    /**
     * Writes to the same preferences file that getString reads. commit writes synchronously, so an
     * immediate getString returns the new value.
     */
    public void setPreferences(String key, String value) {
        Logger.begin();
        try {
            SharedPreferences settings = getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(key, value);
            editor.commit(); // Commit the edits!
        } catch (Exception e) {
            Logger.err(e);
        }
        Logger.end();
    }

    /**
     * Opens PrinterSetupActivity with request code 10; onActivityResult retries pairing when it
     * returns 100. The context argument only addresses the intent, and the method is synchronized
     * on the activity.
     */
    private synchronized void setupDevice(Context context) {
        Logger.begin();
        try {
            Intent intent = new Intent(context, PrinterSetupActivity.class);
            startActivityForResult(intent, 10);
        } catch (Exception e) {
            Logger.err(e);
            String errorMsg = (e.getLocalizedMessage() == null) ? getResources().getString(R.string.msg_exception) : e.getLocalizedMessage();
            String errorTitle = getResources().getString(R.string.title_error) + " [1.0." + e.getStackTrace()[0].getLineNumber() + "<" + e.getStackTrace()[1].getLineNumber() + "<" + e.getStackTrace()[2].getLineNumber() + "<" + e.getStackTrace()[3].getLineNumber() + "]";
            new AlertDialog.Builder(LoginActivity.this)
                    .setTitle(errorTitle)
                    .setIcon(R.drawable.error)
                    .setMessage(errorMsg)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }).show();
        }
        Logger.end();
    }


    /**
     * Shows a borderless dialog with a transparent background and a full-screen outer column. An
     * inner column at least 80% of the screen width holds an OK button. On a screen 1080 pixels
     * wide, the inner column is at least 864 pixels wide.
     */
    public void showImage() {
        Logger.begin();
        try {
            final Dialog lDialog = new Dialog(this);
            lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            lDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            lDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int width = metrics.widthPixels;
            int buttonWidth = (int) (width * 0.8);
            LinearLayout lMainLinearLayout = new LinearLayout(this);
            lMainLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            lMainLinearLayout.setOrientation(LinearLayout.VERTICAL);
            lMainLinearLayout.setPadding(0, 0, 0, 0);
            lMainLinearLayout.setMinimumWidth(metrics.widthPixels);
            lMainLinearLayout.setMinimumHeight(metrics.heightPixels);
            lMainLinearLayout.setTop(0);
            lMainLinearLayout.setLeft(0);

            LinearLayout lSubLinearLayout = new LinearLayout(this);
            lSubLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            lSubLinearLayout.setOrientation(LinearLayout.VERTICAL);
            lSubLinearLayout.setPadding(0, 0, 0, 0);
            lSubLinearLayout.setMinimumWidth(buttonWidth);
            lSubLinearLayout.setMinimumHeight(metrics.heightPixels);
            lSubLinearLayout.setTop(0);
            lSubLinearLayout.setLeft(0);
            lSubLinearLayout.setBackground(getResources().getDrawable(R.drawable.table_header));

            Button lButton = new Button(this);
            lButton.setText(getResources().getString(R.string.ok));
            lButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            lButton.setBackground(getResources().getDrawable(R.drawable.table_header));
            lSubLinearLayout.addView(lButton);
            lMainLinearLayout.addView(lSubLinearLayout);

            lDialog.addContentView(lMainLinearLayout,
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT));
            lDialog.show();

        } catch (Exception e) {
            Logger.err(e);
        }
        Logger.end();
    }

    /**
     * Authenticates against the server off the main thread. The admin or meter-reader service is
     * called with the typed id and password, and a meter reader's returned device id must equal
     * this device's upper-cased ANDROID_ID. On success the flow continues through validateUser;
     * otherwise an error dialog appears. Auto billing is stopped while the task runs.
     */
    public class AuthServerAsyncTask extends AsyncTask<Void, Void, String> {

        /**
         * Shown when the service returns no user without throwing. errorTitle then stays null and
         * the dialog shows no title text.
         */
        String errorMsg = "Network error. Please try after some time.";
        private String errorTitle;
        boolean isSuccess = false;
        /**
         * Captured at construction; they shadow the activity fields of the same names inside the
         * task.
         */
        boolean isAdmin = false;
        DbTransactionManager dbTransactionManager;
        User userDetailsAsync;

        public AuthServerAsyncTask(final DbTransactionManager dbTransactionManager, final boolean isAdmin, final User userDetailsAsync) {
            this.dbTransactionManager = dbTransactionManager;
            this.isAdmin = isAdmin;
            this.userDetailsAsync = userDetailsAsync;
        }


        @Override
        protected String doInBackground(Void... params) {
            Logger.begin();

            try {
                if (isAdmin) {
                    // Writes the activity's user field from the background thread; onPostExecute
                    // reads it on the main thread after the task completes.
                    user = new AuthServiceAdmin(LoginActivity.this, userDetailsAsync, dbTransactionManager).call();
                } else {
                    user = new AuthServiceMr(LoginActivity.this, userDetailsAsync, dbTransactionManager).call();
                }

                Logger.debug("user>>" + user);
                if (user != null) {
                    String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID).toUpperCase();
                    Logger.debug("deviceId>>" + deviceId + ">>user.getDevId()>>" + user.getDevId());
                    // A device mismatch becomes a BusinessValidationException, which the generic
                    // catch below turns into an error message. Admins skip this check.
                    if (!isAdmin && !deviceId.equals(user.getDevId())) {
                        throw new BusinessValidationException(getResources().getString(R.string.msg_invalid_device));
                    } else {
                        isSuccess = true;
                    }
                }

            } catch (SocketTimeoutException e) {
                Logger.err(e);
                errorMsg = "Socket timeout please retry";
                errorTitle = getResources().getString(R.string.title_error) + " [1.5." + e.getStackTrace()[0].getLineNumber() + "<" + e.getStackTrace()[1].getLineNumber() + "<" + e.getStackTrace()[2].getLineNumber() + "<" + e.getStackTrace()[3].getLineNumber() + "]";
            } catch (IOException e) {
                Logger.err(e);
                // Any IOException whose message contains "404" is shown as msg_404; any other
                // reads as a connection timeout.
                if (e.getLocalizedMessage() != null && e.getLocalizedMessage().contains("404")) {
                    errorMsg = getApplicationContext().getResources().getString(R.string.msg_404);
                } else {
                    errorMsg = "Connection timeout please retry";
                }
                errorTitle = getResources().getString(R.string.title_error) + " [1.5." + e.getStackTrace()[0].getLineNumber() + "<" + e.getStackTrace()[1].getLineNumber() + "<" + e.getStackTrace()[2].getLineNumber() + "<" + e.getStackTrace()[3].getLineNumber() + "]";
            } catch (Exception e) {
                Logger.err(e);
                errorMsg = (e.getLocalizedMessage() == null) ? getResources().getString(R.string.msg_exception) : e.getLocalizedMessage();
                errorTitle = getResources().getString(R.string.title_error) + " [1.5." + e.getStackTrace()[0].getLineNumber() + "<" + e.getStackTrace()[1].getLineNumber() + "<" + e.getStackTrace()[2].getLineNumber() + "<" + e.getStackTrace()[3].getLineNumber() + "]";
            }
            Logger.end();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            Logger.begin();
            try {
                if (isSuccess) {
                    super.onPostExecute(result);
                    Logger.debug("user>>" + user);
                    // Marks the server login done, so the re-entered validateUser no longer takes
                    // the server branch. A meter reader's key is then replaced by the local hash
                    // of pass, the same value validateUser computes for its comparison.
                    isNwLoginDone = true;
                    AuthGenerator authGenerator = new AuthGenerator();
                    String key = null;
                    try {
                        key = authGenerator.getMD5(pass + "S#00124130620");
                    } catch (Exception e) {
                        Logger.err(e);
                    }
                    // Only a meter reader's key is replaced by the local hash
                    if (!isAdmin) {
                        user.setKey(key);
                    }
                    validateUser();

                } else {

                    user = null;
                    if (progressUtil != null && progressUtil.isShowing()) {
                        progressUtil.dismiss();
                    }
                    Logger.debug("Error>>" + errorMsg);
                    new AlertDialog.Builder(LoginActivity.this)
                            .setTitle(errorTitle)
                            .setIcon(R.drawable.error)
                            .setMessage(errorMsg)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.cancel();
                                }
                            }).show();
                }
            } catch (Exception e) {
                Logger.err(e);
                String errorMsg = (e.getLocalizedMessage() == null) ? getResources().getString(R.string.msg_exception) : e.getLocalizedMessage();
                errorTitle = getResources().getString(R.string.title_error) + " [1.5." + e.getStackTrace()[0].getLineNumber() + "<" + e.getStackTrace()[1].getLineNumber() + "<" + e.getStackTrace()[2].getLineNumber() + "<" + e.getStackTrace()[3].getLineNumber() + "]";
                new AlertDialog.Builder(LoginActivity.this)
                        .setTitle(errorTitle)
                        .setIcon(R.drawable.error)
                        .setMessage(errorMsg)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }).show();
            } finally {
                // Auto billing is switched back on whether the login succeeded, failed or threw.
                Logger.debug("Enabling Auto Billing");
                AppContext.setIsAutoBillingStopped(false);
            }
            Logger.end();
        }

        @Override
        protected void onPreExecute() {

            Logger.begin();
            try {
                Logger.debug("Disabling Auto Billing On");
                // Auto billing is stopped before the request starts; the finally block in
                // onPostExecute turns it back on.
                AppContext.setIsAutoBillingStopped(true);
                Logger.debug("Auto Billing Disabled");
                if (progressUtil == null || !progressUtil.isShowing()) {
                    progressUtil = new ProgressUtil(LoginActivity.this);
                }
                progressUtil.setMessage(getApplicationContext().getResources().getString(R.string.msg_authenticating_from_server));
                progressUtil.setCancelable(false);
                progressUtil.showProgress(false);
                if (!progressUtil.isShowing()) {
                    progressUtil.show();
                }
            } catch (Exception e) {
                Logger.err(e);
                String errorMsg = (e.getLocalizedMessage() == null) ? getResources().getString(R.string.msg_exception) : e.getLocalizedMessage();
                errorTitle = getResources().getString(R.string.title_error) + " [1.5." + e.getStackTrace()[0].getLineNumber() + "<" + e.getStackTrace()[1].getLineNumber() + "<" + e.getStackTrace()[2].getLineNumber() + "<" + e.getStackTrace()[3].getLineNumber() + "]";
                new AlertDialog.Builder(LoginActivity.this)
                        .setTitle(errorTitle)
                        .setIcon(R.drawable.error)
                        .setMessage(errorMsg)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }).show();
            }
            Logger.end();
        }

        protected void onProgressUpdate(Integer... progressCount) {
            Logger.begin();
            Logger.end();
        }
    }

    /**
     * Loads the user for the typed id from the local database off the main thread; validateUser
     * uses it when no server login is possible. A missing user still counts as success with user
     * null, and validateUser's later checks handle that case. Success also sets isLocalLoginDone,
     * requests a location update and enqueues the location worker.
     */
    public class AuthLocalAsyncTask extends AsyncTask<Void, Void, String> {

        String errorMsg = "Network error. Please try after some time.";
        private String errorTitle;
        boolean isSuccess = false;
        String id;
        DbTransactionManager dbTransactionManager;

        public AuthLocalAsyncTask(final DbTransactionManager dbTransactionManager, final boolean isAdmin, final String id) {
            this.dbTransactionManager = dbTransactionManager;
            this.id = id;
        }


        @Override
        protected String doInBackground(Void... params) {
            Logger.begin();

            try {
                Logger.debug("Fetching from Database");
                dbTransactionManager = CommonUtil.reopenDb(LoginActivity.this, dbTransactionManager);
                // Returns null for an unknown id; the re-entered validateUser builds a user with
                // the default key further on.
                user = dbTransactionManager.getUserDetails(id);

                isSuccess = true;

            } catch (Exception e) {
                Logger.err(e);
                errorMsg = (e.getLocalizedMessage() == null) ? getResources().getString(R.string.msg_exception) : e.getLocalizedMessage();
                errorTitle = getResources().getString(R.string.title_error) + " [1.5." + e.getStackTrace()[0].getLineNumber() + "<" + e.getStackTrace()[1].getLineNumber() + "<" + e.getStackTrace()[2].getLineNumber() + "<" + e.getStackTrace()[3].getLineNumber() + "]";
            }
            Logger.end();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            Logger.begin();
            try {
                if (isSuccess) {
                    super.onPostExecute(result);
                    Logger.debug("user>>" + user);
                    isLocalLoginDone = true;
                    // validateUser runs first and the location work is enqueued afterwards. KEEP
                    // leaves an already scheduled "location_worker" untouched, so repeated logins
                    // do not restart its period.
                    validateUser();
                    LocationTracker.getInstance(LoginActivity.this).updateLocation();
                    Constraints constraints = new Constraints.Builder()
                            .setRequiredNetworkType(NetworkType.NOT_REQUIRED)
                            .setRequiresBatteryNotLow(true)
                            .build();
                    PeriodicWorkRequest workRequest = new PeriodicWorkRequest.Builder(UpdateLocationWorker.class, 10, TimeUnit.MINUTES)
                            .setConstraints(constraints)
                            .setBackoffCriteria(BackoffPolicy.LINEAR, 10000, TimeUnit.MINUTES)
                            .build();

                    WorkManager.getInstance(LoginActivity.this).enqueueUniquePeriodicWork("location_worker", ExistingPeriodicWorkPolicy.KEEP, workRequest);

                } else {

                    user = null;
                    if (progressUtil != null && progressUtil.isShowing()) {
                        progressUtil.dismiss();
                    }
                    Logger.debug("Error>>" + errorMsg);
                    new AlertDialog.Builder(LoginActivity.this)
                            .setTitle(errorTitle)
                            .setIcon(R.drawable.error)
                            .setMessage(errorMsg)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.cancel();
                                }
                            }).show();
                }
            } catch (Exception e) {
                Logger.err(e);
                String errorMsg = (e.getLocalizedMessage() == null) ? getResources().getString(R.string.msg_exception) : e.getLocalizedMessage();
                errorTitle = getResources().getString(R.string.title_error) + " [1.5." + e.getStackTrace()[0].getLineNumber() + "<" + e.getStackTrace()[1].getLineNumber() + "<" + e.getStackTrace()[2].getLineNumber() + "<" + e.getStackTrace()[3].getLineNumber() + "]";
                new AlertDialog.Builder(LoginActivity.this)
                        .setTitle(errorTitle)
                        .setIcon(R.drawable.error)
                        .setMessage(errorMsg)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }).show();
            }
            Logger.end();
        }

        @Override
        protected void onPreExecute() {

            Logger.begin();
            try {
                if (progressUtil == null || !progressUtil.isShowing()) {
                    progressUtil = new ProgressUtil(LoginActivity.this);
                }
                progressUtil.setMessage(getApplicationContext().getResources().getString(R.string.msg_authenticating_from_local));
                progressUtil.setCancelable(false);
                progressUtil.showProgress(false);
                if (!progressUtil.isShowing()) {
                    progressUtil.show();
                }
            } catch (Exception e) {
                Logger.err(e);
                String errorMsg = (e.getLocalizedMessage() == null) ? getResources().getString(R.string.msg_exception) : e.getLocalizedMessage();
                errorTitle = getResources().getString(R.string.title_error) + " [1.5." + e.getStackTrace()[0].getLineNumber() + "<" + e.getStackTrace()[1].getLineNumber() + "<" + e.getStackTrace()[2].getLineNumber() + "<" + e.getStackTrace()[3].getLineNumber() + "]";
                new AlertDialog.Builder(LoginActivity.this)
                        .setTitle(errorTitle)
                        .setIcon(R.drawable.error)
                        .setMessage(errorMsg)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }).show();
            }
            Logger.end();
        }

        protected void onProgressUpdate(Integer... progressCount) {
            Logger.begin();
            Logger.end();
        }
    }

    /**
     * Reads a fingerprint through the printer, or pairs again when no printer is paired. When
     * paired, the link is tested through Setup. If that test does not return 10, the code taken as
     * connected, the streams are re-initialised once and tested again. A user without stored
     * fingerprints gets an exit / retry-with-new-user / cancel dialog. Otherwise FpVerifyAsyncTask
     * checks the scan and reports as handler message 1.
     */
    private void startBiometricVerification() {
        Logger.begin();
        try {
            if (isDevicePaired) {

                isFingerVerified = false; // resetting fp fingerVerification

                if (progressUtil == null) {
                    progressUtil = new ProgressUtil(LoginActivity.this);
                    progressUtil.setCancelable(false);
                }
                progressUtil.setMessage(getApplicationContext().getResources().getString(R.string.msg_place_finger));
                if (progressUtil != null && !progressUtil.isShowing()) {
                    progressUtil.show();
                }
                // Reset before scanning, so a -5 left from an earlier match cannot satisfy
                // validateUser.
                retVal = -999;

                int deviceRespCd = setupInstance.iIsDeviceConnected(BluetoothComm.getMosOut(), BluetoothComm.getMisIn());
                Logger.debug("1.deviceRespCd>>" + deviceRespCd + ">>" + CommonUtil.getPrinterResponse(deviceRespCd));

                if (10 != deviceRespCd) {
                    int reInitRespCd = setupInstance.iReInitializeStreams(BluetoothComm.getMosOut(), BluetoothComm.getMisIn());
                    Logger.debug("2.deviceRespCd>>" + reInitRespCd + ">>" + CommonUtil.getPrinterResponse(reInitRespCd));

                    deviceRespCd = setupInstance.iIsDeviceConnected(BluetoothComm.getMosOut(), BluetoothComm.getMisIn());
                    Logger.debug("3.deviceRespCd>>" + deviceRespCd + ">>" + CommonUtil.getPrinterResponse(deviceRespCd));
                }
                if (10 != deviceRespCd) {
                    throw new PrinterException(getResources().getString(R.string.msg_device_not_paired_printer));
                }

                Logger.debug("user.getFp()>>" + (user == null ? "Not Available" : user.getFp()));
                // No user, or an empty fingerprint list, ends the attempt here with
                // isLoginInProgress cleared.
                if (user == null || user.getFp() == null || user.getFp().size() <= 0) {
                    isLoginInProgress = false;
                    new AlertDialog.Builder(LoginActivity.this)
                            .setTitle(R.string.title_error)
                            .setIcon(R.drawable.error)
                            .setMessage(R.string.msg_no_fp_present_in_db)
                            .setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    finish();
                                }
                            }).setNegativeButton(R.string.retry_with_new_user, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            resetLoginDetails();
                            dialog.dismiss();
                        }
                    }).setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            if (progressUtil != null && progressUtil.isShowing()) {
                                progressUtil.dismiss();
                            }
                        }
                    }).show();
                    Logger.end();
                    return;
                } else {
                    new FpVerifyAsyncTask(getApplicationContext(), handler, user.getFp()).execute();
                }
            } else {
                initRemoteDevices();
            }
        } catch (Exception e) {
            Logger.err(e);
            // Pairing state is cleared so the retry button below re-pairs through
            // initRemoteDevices. The retry also sets isRetry, which makes the pairing result
            // resume validateUser.
            isDevicePaired = false;
            isRetry = false;
            String errorMsg = (e.getLocalizedMessage() == null) ? getResources().getString(R.string.msg_exception) : e.getLocalizedMessage();
            // A count above 3 means the fourth or later pairing attempt since the last reset.
            // Counts 1 to 3 append the fingerprint-connection hint; 4 and up append the restart
            // hint.
            if (initRemoteDevicesCount > 3) {
                errorMsg = errorMsg + "\n" + getResources().getString(R.string.msg_connect_printer_failed_restart_required);
            } else {
                errorMsg = errorMsg + "\n" + getResources().getString(R.string.msg_connect_fp_failed);
            }
            String errorTitle = getResources().getString(R.string.title_error) + " [1.0." + e.getStackTrace()[0].getLineNumber() + "<" + e.getStackTrace()[1].getLineNumber() + "<" + e.getStackTrace()[2].getLineNumber() + "<" + e.getStackTrace()[3].getLineNumber() + "]";
            new AlertDialog.Builder(LoginActivity.this)
                    .setTitle(errorTitle)
                    .setIcon(R.drawable.error)
                    .setMessage(errorMsg)
                    .setCancelable(false)
                    .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (mGP != null && mGP.bluetoothComm != null) {
                                Logger.debug(">>>mGP.bluetoothComm.closeConn()");
                                mGP.bluetoothComm.closeConn();
                            } else {
                                Logger.debug(">>>BluetoothComm.clearConn()");
                                BluetoothComm.clearConn();
                            }
                            isRetry = true;
                            if (isDevicePaired) {
                                validateUser();
                            } else {
                                initRemoteDevices();
                            }
                        }
                    })
                    .setNegativeButton(R.string.btn_setup_printer, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            setupDevice(getApplicationContext());
                        }
                    })
                    .setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            if (progressUtil != null && progressUtil.isShowing()) {
                                progressUtil.dismiss();
                            }
                        }
                    })
                    .show();
        }
        Logger.end();
    }

    /**
     * Central login check, re-entered after each asynchronous step, so every early return must
     * leave flags the next entry can continue from. Steps in order: location check, input checks,
     * local task when offline, admin marker, empty password, server task when online, and a
     * fingerprint scan unless bypassed. Default-password or status "D" users then go to password
     * reset. After that come the local lookup, the fingerprint outcome, the key comparison for
     * meter readers, the new-user data prompt and finally populateAppContext.
     */
    private void validateUser() {

        Logger.begin();
        LocationTracker locationTracker=LocationTracker.getInstance(this);
        // Every entry, including re-entries from the tasks and the handler, requests a location
        // update and enqueues the unique location worker; KEEP leaves an existing one unchanged.
        locationTracker.updateLocation();
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.NOT_REQUIRED)
                .setRequiresBatteryNotLow(true)
                .build();
        // WorkManager raises periodic intervals below its 15-minute minimum up to that minimum, so
        // this 10-minute request repeats every 15 minutes.
        PeriodicWorkRequest workRequest = new PeriodicWorkRequest.Builder(UpdateLocationWorker.class, 10, TimeUnit.MINUTES)
                .setConstraints(constraints)
                .setBackoffCriteria(BackoffPolicy.LINEAR, 10000, TimeUnit.MINUTES)
                .build();

        WorkManager.getInstance(this).enqueueUniquePeriodicWork("location_worker", ExistingPeriodicWorkPolicy.KEEP, workRequest);

        LocationManager lm = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        boolean enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // Without the GPS provider enabled, the attempt ends here and OK opens the location
        // settings screen; the user has to start the login again.
        if (!enabled) {
                isLoginInProgress = false;
                new AlertDialog.Builder(this)
                        .setTitle("Alert !")
                        .setIcon(R.drawable.warning)
                        .setMessage("Please enable location")
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            }
                        }).show();
                return;
        }


        try {
            if (progressUtil != null && !progressUtil.isShowing()) {
                progressUtil.show();
            }
            // The session is renewed on every entry, so sessionManager must already exist;
            // onCreate and onResume create it.
            sessionManager.renew(LoginActivity.this);


            // Validation starts here
            isCancelled = false;
            String userId = etUserId.getText().toString();
            // An empty id stops the attempt, with a message naming both fields when the password
            // is empty too. An empty password alone is checked further down, after the network
            // branches.
            if (UtilityForAll.isEmptyString(userId) && UtilityForAll.isEmptyString(etPswd.getText().toString())) {
                CommonUtil.showErr(this, getResources().getString(R.string.msg_mandatory_user_id) + "\n" + getResources().getString(R.string.msg_mandatory_pswd), getResources().getString(R.string.title_error));
                etUserId.setError("Enter User Id");
                isLoginInProgress = false;
                if (progressUtil.isShowing()) {
                    progressUtil.dismiss();
                }
                Logger.end();
                return;
            } else if (UtilityForAll.isEmptyString(userId)) {
                CommonUtil.showErr(this, getResources().getString(R.string.msg_mandatory_user_id), getResources().getString(R.string.title_error));
                etUserId.setError("Enter User Id");
                isLoginInProgress = false;
                if (progressUtil.isShowing()) {
                    progressUtil.dismiss();
                }
                Logger.end();
                return;
            }else if(!isServerLoginEnabled() && !isNwLoginDone && !isLocalLoginDone){
                // Offline and no login yet: the local task loads the user and re-enters this
                // method with isLocalLoginDone set, which skips this branch.
                AuthLocalAsyncTask authLocalAsyncTask= new AuthLocalAsyncTask(dbTransactionManager,isAdmin,userId);
                authLocalAsyncTask.execute();
                Logger.end();
                return;
            }

            Logger.debug("user>>>" + user);
            // This reads pass as stored by an earlier run of this method; the freshly typed
            // password is examined the same way below.
            if (!UtilityForAll.isEmptyString(pass) && pass.lastIndexOf("@admin") > -1) { // a password containing "@admin" is an Admin login, which needs the network
                if (!CommonUtil.hasNetConnection(LoginActivity.this)) {
                    new AlertDialog.Builder(LoginActivity.this)
                            .setTitle(R.string.title_error)
                            .setIcon(R.drawable.error)
                            .setCancelable(false)
                            .setMessage(R.string.hint_nw_conn)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                    if (progressUtil.isShowing()) {
                                        progressUtil.dismiss();
                                    }
                                }
                            }).show();
                    isLoginInProgress = false;
                    Logger.end();
                    return;
                }
            }

            if (UtilityForAll.isEmptyString(etPswd.getText().toString())) {
                CommonUtil.showErr(this, getResources().getString(R.string.msg_mandatory_pswd), getResources().getString(R.string.title_error));
                // The hint asks for the default password when no user is known or the user's key
                // equals the default_password resource, and only when the server route is
                // unavailable.
                if ((user == null || getString(R.string.default_password).equals(user.getKey())) && !isServerLoginEnabled()) {
                    etPswd.setError("Enter Default Password");
                } else {
                    etPswd.setError("Enter Your Password");
                }
                isLoginInProgress = false;
                if (progressUtil.isShowing()) {
                    progressUtil.dismiss();
                }
                Logger.end();
                return;
            } else {
                // isAdmin is recomputed from the typed password on every entry.
                pass = etPswd.getText().toString();
                isAdmin = false;

                if (!UtilityForAll.isEmptyString(pass) && pass.lastIndexOf("@admin") > -1) { // a password containing "@admin" is an Admin login
                    // lastIndexOf finds the last marker: "secret@admin" gives pass "secret", and
                    // "a@adminb@admin" gives "a@adminb". An admin login without a connection ends
                    // here.
                    isAdmin = true;
                    pass = pass.substring(0, pass.lastIndexOf("@admin")); // "@admin" and what follows are stripped off the password
                    if (!CommonUtil.hasNetConnection(LoginActivity.this)) {
                        new AlertDialog.Builder(LoginActivity.this)
                                .setTitle(R.string.title_error)
                                .setIcon(R.drawable.error)
                                .setCancelable(false)
                                .setMessage(R.string.hint_nw_conn)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                        if (progressUtil.isShowing()) {
                                            progressUtil.dismiss();
                                        }
                                    }
                                }).show();
                        isLoginInProgress = false;
                        Logger.end();
                        return;
                    }
                }
                // Validation ends here

                Auth authGenerator = new AuthGenerator();
                String key = null;
                try {
                    // key is the MD5 of pass with a fixed suffix appended, the same form
                    // populateAppContext stores. A failure leaves key null.
                    key = authGenerator.getMD5(pass + "S#00124130620");
                } catch (Exception e) {
                }

                // Server route: the plain password goes into the request user's key field. user is
                // cleared and the attempt flag released while AuthServerAsyncTask runs; its
                // onPostExecute re-enters this method with isNwLoginDone set.
                if (isServerLoginEnabled()) {
                    Logger.debug("Authenticating from Server");
                    User userDetailsAsync = new User();
                    userDetailsAsync.setId(etUserId.getText().toString());
                    userDetailsAsync.setKey(pass);
                    new AuthServerAsyncTask(dbTransactionManager,isAdmin, userDetailsAsync).execute(); // Checking UserId, Password online
                    user = null;
                    isLoginInProgress = false;
                    Logger.end();
                    return;
                }

                // Checking Bio Metric
                isBypassed = isBypassed();
                // The bypass comes from the config list checked by isBypassed. A bypassed user
                // skips the scan and later counts as verified.
                if (isBypassed) {
                    Logger.debug("Biometric verification is bypassed for the User !!!!!!");
                } else {
                    // A user already filled in by the server or local task must pass a fingerprint
                    // scan first; handler message 1 re-enters this method after a match.
                    if (!isFingerVerified && user != null) {
                        startBiometricVerification();
                        Logger.end();
                        return;
                    }
                }

                // Checking Validity
                if (getString(R.string.default_password).equals(pass) || (user != null && "D".equals(user.getStatus()))) {
                    // Typing the default_password resource value, or a user in status "D", leads
                    // to password reset. A missing user is created as "Meter Reader" with role "0"
                    // and status "D". An existing one takes the typed id and password as key. The
                    // record is inserted, and ResetPasswordActivity opens with it under
                    // USER_DETAILS.
                    if (user == null) {
                        user = new User();
                        user.setId(userId);
                        user.setKey(pass);
                        user.setStatus("D");
                        user.setName("Meter Reader");
                        user.setRole("0");
                        user.setLstUpdtOn("" + new Date());
                        dbTransactionManager = CommonUtil.reopenDb(LoginActivity.this, dbTransactionManager);
                        dbTransactionManager.insertUserDetails(user);
                    } else {
                        user.setId(userId);
                        user.setKey(pass);
                        user.setLstUpdtOn("" + new Date());
                        dbTransactionManager = CommonUtil.reopenDb(LoginActivity.this, dbTransactionManager);
                        dbTransactionManager.insertUserDetails(user);
                    }
                    Intent rpIntent = new Intent(getApplicationContext(), ResetPasswordActivity.class);
                    rpIntent.putExtra("USER_DETAILS", user);
                    startActivityForResult(rpIntent, 1);
                    resetLoginDetails();
                    if (progressUtil.isShowing()) {
                        progressUtil.dismiss();
                    }
                    Logger.end();
                    return;
                } else {
                    // Without a server login, the user is loaded from the database. An unknown id
                    // becomes a user keyed with the default_password_key resource and status "D".
                    // A known user who is not yet verified goes to the fingerprint scan first.
                    if (!isNwLoginDone) {
                        Logger.debug("Validating Locally as isNwLoginDone>>" + isNwLoginDone);
                        // Validating login ID password locally
                        dbTransactionManager = CommonUtil.reopenDb(getApplicationContext(), dbTransactionManager);
                        user = dbTransactionManager.getUserDetails(userId);
                        if (user == null) {
                            user = new User();
                            user.setId(userId);
                            user.setKey(getString(R.string.default_password_key));
                            user.setStatus("D");
                        } else {
                            Logger.debug("user @Local>>" + user);
                            if (!isFingerVerified && user != null) {
                                startBiometricVerification();
                                Logger.end();
                                return;
                            }
                        }
                    }

                    if (progressUtil != null && progressUtil.isShowing()) {
                        progressUtil.dismiss();
                        isLoginInProgress = false;
                    }
                    // Credentials are checked only after a fingerprint match (-5) or a bypass;
                    // otherwise an invalid-fingerprint dialog offers a new scan.
                    if (-5 == retVal || isBypassed) {

                        Logger.debug("isAdmin>>" + isAdmin);
                        if (!isAdmin) {
                            // Meter readers only: the hash of the typed password must equal the
                            // stored key, which for a server login AuthServerAsyncTask set to the
                            // same hash. Admin credentials were already accepted by the server.
                            if (key.equals(user.getKey())) {


                                // A matching key on a user still in status "D" goes to password
                                // reset instead of logging in.
                                if ("D".equals(user.getStatus())) {
                                    Intent intent = new Intent(getApplicationContext(), ResetPasswordActivity.class);
                                    intent.putExtra("USER_DETAILS", user);
                                    startActivityForResult(intent, 1);

                                    resetLoginDetails();
                                    if (progressUtil.isShowing()) {
                                        progressUtil.dismiss();
                                    }
                                    Logger.end();
                                    return;
                                }
                            } else {
                                CommonUtil.showErr(this, getResources().getString(R.string.msg_invalid_credentials), getResources().getString(R.string.title_error));
                                // This hint compares against the default_password_key resource,
                                // whereas the earlier empty-password hint uses default_password.
                                if (user == null || getString(R.string.default_password_key).equals(user.getKey())) {
                                    etPswd.setError("Enter Default Password");
                                } else {
                                    etPswd.setError("Enter Your Password");
                                }
                                isLoginInProgress = false;
                                if (progressUtil.isShowing()) {
                                    progressUtil.dismiss();
                                }
                                Logger.end();
                                return;
                            }
                        }

                        // Checking for the new user
                        boolean isNewUser = !isAdmin && isNewUser();
                        Logger.debug("isAdmin>>" + isAdmin + ">>isNewUserChecked>>" + isNewUserChecked + ">>isNewUser>>" + isNewUser);
                        // Only a meter reader whose id differs from the stored USER_ID is asked,
                        // and only once per attempt. "Yes" stores the new id and runs
                        // backupAndReset, whose chain continues through handler messages 4 and 5.
                        if (!isAdmin && !isNewUserChecked && isNewUser) { // prompting for deleting the data when new user is trying to login
                            new AlertDialog.Builder(LoginActivity.this)
                                    .setTitle(R.string.title_alert)
                                    .setIcon(R.drawable.warning)
                                    .setCancelable(false)
                                    .setMessage(R.string.msg_new_user_data_loss_alert)
                                    .setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dialog.dismiss();
                                            resetLoginDetails();
                                            if (progressUtil.isShowing()) {
                                                progressUtil.dismiss();
                                            }
                                        }
                                    }).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // isNewUserChecked keeps the prompt from appearing again in
                                    // this attempt; gotoLogin clears it for the next one.
                                    isNewUserChecked = true;
                                    setPreferences("USER_ID", etUserId.getText().toString());
                                    backupAndReset();
                                }
                            }).show();
                            isLoginInProgress = false;
                            Logger.end();
                            return;
                        }

                    } else {
                        new AlertDialog.Builder(LoginActivity.this)
                                .setTitle(R.string.title_error)
                                .setIcon(R.drawable.error)
                                .setCancelable(false)
                                .setMessage(R.string.msg_invalid_fp)
                                .setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                        if (progressUtil != null && progressUtil.isShowing()) {
                                            progressUtil.dismiss();
                                        }
                                    }
                                })
                                .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        startBiometricVerification();
                                    }
                                }).show();
                        isLoginInProgress = false;
                        Logger.end();
                        return;
                    }
                    // Reached by an admin, or by a meter reader whose key matched, whose status is
                    // not "D" and who needs no data prompt.
                    populateAppContext();
                }
            }
        } catch (Exception e) {
            Logger.err(e);
            // Any exception releases the attempt flag, so the user can try again.
            isLoginInProgress = false;
            String errorMsg = (e.getLocalizedMessage() == null) ? getResources().getString(R.string.msg_exception) : e.getLocalizedMessage();
            String errorTitle = getResources().getString(R.string.title_error) + " [1.0." + e.getStackTrace()[0].getLineNumber() + "<" + e.getStackTrace()[1].getLineNumber() + "<" + e.getStackTrace()[2].getLineNumber() + "<" + e.getStackTrace()[3].getLineNumber() + "]";
            new AlertDialog.Builder(LoginActivity.this)
                    .setTitle(errorTitle)
                    .setIcon(R.drawable.error)
                    .setMessage(errorMsg)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }).show();
        }

        Logger.end();
    }

    /**
     * Static nested listener, so it holds no reference to the activity. It turns each signal
     * update into a short text for AppContext.
     */
    public static class SignalStrengthListener extends PhoneStateListener{

        @Override
        public void onDataActivity(int direction) {
            super.onDataActivity(direction);
            Logger.debug("direction>>" + direction);

        }

        @Override
        public void onDataConnectionStateChanged(int state) {
            super.onDataConnectionStateChanged(state);
            Logger.debug("state>>>" + state);
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            try {
                super.onSignalStrengthsChanged(signalStrength);
                String signalStr = "-1";
                if (signalStrength != null) {
                    if (signalStrength.isGsm()) {
                        signalStr = "Strength=" + signalStrength.getGsmSignalStrength();
                    }
                    // GSM readings set the text first. For non-GSM signals the CDMA values are
                    // used when their dBm is negative, else the EVDO values when their dBm is
                    // negative, else the text stays "-1". For example, GSM strength 15 on SDK 23
                    // or later at level 3 gives "Level=3,Strength=15"; CDMA -85 dBm with Ec/Io -10
                    // gives "Strength=-85dBm -10Ec/lo".
                    if (!signalStrength.isGsm() && signalStrength.getCdmaDbm() < 0) {
                        signalStr = "Strength=" + signalStrength.getCdmaDbm() + "dBm ";
                        signalStr += signalStrength.getCdmaEcio() + "Ec/lo";
                    } else if (!signalStrength.isGsm() && signalStrength.getEvdoDbm() < 0) {
                        signalStr = "Strength=" + signalStrength.getEvdoDbm() + "dBm ";
                        signalStr += signalStrength.getEvdoEcio() + "Ec/lo ";
                        signalStr += signalStrength.getEvdoSnr() + "snr";
                    }
                }
                signalStr = (Build.VERSION.SDK_INT >= 23 ? "Level=" + signalStrength.getLevel() + "," : "") + signalStr;
                AppContext.setSignalStrength(signalStr);
            } catch (Exception e) {
                Logger.err(e);
            }
        }
    }

    /**
     * Inner class, so it can reach the activity's dialog and policy methods. On the license status
     * broadcast it shows the status and closes the progress dialog. It unregisters itself from the
     * application context it was registered on. A status equal to "success", ignoring case,
     * continues with applyMDMPolicies.
     */
    class MDMLicenseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("edm.intent.action.license.status")) {
                String status = intent.getStringExtra("edm.intent.extra.license.status");
                showToast(context, "License activation: " + status);
                LoginActivity.this.cancelMDMProgressDialog();
                context.getApplicationContext().unregisterReceiver(mdmLicenseReceiver);
                mdmLicenseReceiver = null;

                if(status.equalsIgnoreCase("success")){
                    applyMDMPolicies();
                }

            }
        }

        void showToast(Context context, CharSequence msg) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * When the kiosk-mode result broadcast arrives, it unregisters itself and closes the kiosk
     * progress dialog; it does not read the result's contents.
     */
    class KioskModeReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("edm.intent.action.enable.kiosk.mode.result")) {
                context.getApplicationContext().unregisterReceiver(kioskModeReceiver);
                kioskModeReceiver=null;
                LoginActivity.this.cancelMDMProgressDialog();
            }
        }
    }
}
