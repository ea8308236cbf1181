/*
 * Lets an administrator switch the device's kiosk mode on or off through the enterprise device
 * management API, using two buttons. Turning it on shows a progress dialog and starts the kiosk
 * switch through KioskAccessUtil. A runnable posted for 10 s later then rechecks the mode and
 * applies a fixed sequence of device restrictions and app disables. Turning it off lifts most of
 * those restrictions at once and closes the screen. Both paths need the device manager built in
 * onCreate, and each records the result as a value under the preference key "KIOSK_MODE_DEFAULT"
 * through the static session manager on LoginActivity.
 */
package com.tcs.djb.mr.activity;

import android.app.AlertDialog;
import android.app.enterprise.ApplicationPolicy;
import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.RestrictionPolicy;
import android.app.enterprise.kioskmode.KioskMode;
import android.app.enterprise.license.EnterpriseLicenseManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.tcs.djb.mr.R;
import com.tcs.djb.mr.app.SessionManager;
import com.tcs.djb.mr.util.CommonUtil;
import com.tcs.djb.mr.util.KioskAccessUtil;
import com.tcs.djb.mr.util.Logger;
import com.tcs.djb.mr.util.ProgressUtil;

public class MdmSettingsActivity extends AppCompatActivity {

    /**
     * Built once in onCreate; both toggle methods fetch their RestrictionPolicy and
     * ApplicationPolicy from it on each call, so they must not run before onCreate has set it.
     */
    private EnterpriseDeviceManager enterpriseDeviceManager;
    /**
     * Null while no progress dialog exists; showMDMProgressDialog sets it and
     * cancelMDMProgressDialog dismisses and clears it.
     */
    private ProgressUtil progressUtil;
    private EnterpriseLicenseManager enterpriseLicenseManager;
    Button btnEnableKiosk, btnDisableKiosk;

    /**
     * Asks for confirmation before leaving. OK finishes the activity, while Cancel only closes the
     * dialog and keeps the screen open. Any failure building the dialog is logged, and the back
     * press is then ignored.
     */
    public void onBackPressed() {
        Logger.begin();
        try {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.title_confirm)
                    .setIcon(R.drawable.left)
                    .setMessage(R.string.msg_back)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            }).show();
        } catch (Exception e) {
            Logger.err(e);
        }
        Logger.end();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        Logger.begin();
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_mdm_settings);

            // Replaces the static instance shared with LoginActivity; both toggle methods write
            // the kiosk state through this field, so it must be set before either button is
            // pressed.
            LoginActivity.sessionManager = new SessionManager(
                    getApplicationContext());

            enterpriseDeviceManager = new EnterpriseDeviceManager(MdmSettingsActivity.this);

            btnEnableKiosk = (Button) findViewById(R.id.btn_enable_kiosk);
            btnEnableKiosk.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {
                    enableKioskMode();
                }
            });

            btnDisableKiosk = (Button) findViewById(R.id.btn_disable_kiosk);
            btnDisableKiosk.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {
                    disableKioskMode();
                }
            });

        } catch (Exception e) {
            Logger.err(e);
        }
    }

    /**
     * Calling this when no dialog exists makes dismiss throw a NullPointerException, which is only
     * logged, so repeated calls have no further effect.
     */
    public void cancelMDMProgressDialog() {
        try {
            progressUtil.dismiss();
            progressUtil = null;
        } catch (Exception e) {
            Logger.err(e);
        }
    }

    /**
     * The three policy objects are fetched once and captured by the delayed runnable. Because of
     * this, a retry through run() reuses them, while a retry through enableKioskMode fetches fresh
     * ones.
     */
    private void enableKioskMode() {
        Logger.begin();
        try {

            final RestrictionPolicy restrictionPolicy = enterpriseDeviceManager
                    .getRestrictionPolicy();

            final KioskMode kioskMode = KioskMode
                    .getInstance(getApplicationContext());

            final ApplicationPolicy applicationPolicy = enterpriseDeviceManager
                    .getApplicationPolicy();

            // A null KioskMode also falls to the else branch, so the already-enabled toast appears
            // in that case too.
            if ((kioskMode != null) && (!kioskMode.isKioskModeEnabled())) {
                Logger.debug("Going to enable Kiosk Mode");
                // The dialog is non-cancelable and stays up across the 10 s wait; only the success
                // and SecurityException paths in the runnable close it.
                showMDMProgressDialog(getApplicationContext()
                        .getResources()
                        .getString(R.string.msg_mdm_enabling_kiosk_mode));

                // This call is not awaited; whether kiosk mode actually came on is only checked
                // inside the delayed runnable.
                KioskAccessUtil.kioskModeEnable(getApplicationContext());

                Logger.debug("Now wait for 10 secs");
                //After kioskModeEnable() starts, wait for this interval before applying the restrictions
                new Handler().postDelayed(new Runnable() {
                    // The Handler is created on the UI thread from the click listener, so this
                    // body runs on the main thread 10000 ms (10 s) after posting. By then the
                    // outer try and Logger.end have already completed.
                    public void run() {
                        Logger.debug("After 10 secs");
                        // Rechecks after the wait because kiosk mode may still be off, or a policy
                        // object may be missing. Retry reruns the whole method, including another
                        // enable call and another 10 s wait, or only this check once kiosk mode has
                        // come on since. The progress dialog is not dismissed on this path, so it
                        // stays up through the retry.
                        if ((kioskMode == null)
                                || (applicationPolicy == null)
                                || (restrictionPolicy == null)
                                || (!kioskMode.isKioskModeEnabled())) {
                            AlertDialog.Builder alert = new AlertDialog.Builder(MdmSettingsActivity.this);
                            alert.setTitle(R.string.title_error)
                                    .setIcon(R.drawable.error)
                                    .setCancelable(false)
                                    .setMessage(R.string.hint_kiosk_mode)
                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            finish();
                                        }
                                    })
                                    .setNegativeButton(R.string.retry,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    // run() resolves to the enclosing Runnable's method,
                                                    // because the click listener declares none. It
                                                    // repeats the check immediately, without another
                                                    // delay.
                                                    if ((kioskMode != null) && kioskMode.isKioskModeEnabled()) {
                                                        run();
                                                    } else {
                                                        enableKioskMode();
                                                    }
                                                }
                                            }
                                    ).show();
                            // This closes the logging for the runnable's early exit; the method's
                            // own Logger.end ran when the runnable was posted.
                            Logger.end();
                            return;
                        }
                        // Steps run in order. A SecurityException from any one stops the rest,
                        // leaving earlier restrictions in place and the preference unchanged; the
                        // progress dialog closes and the error is shown. Cellular data, maximum
                        // volume, visible status bar, wiped recents, Bluetooth on and GPS on are set
                        // here but are not changed back by disableKioskMode.
                        try {
                            //Kiosk mode is enabled, create the shortcut
                            KioskAccessUtil.shortcutCreated(getApplicationContext());
                            // Shortcut creation comes first, so a SecurityException from it leaves
                            // every restriction below unapplied.
                            Logger.debug("Shortcut created successfully");

                            // Disable camera
                            restrictionPolicy.setCameraState(false);

                            // Disable memory card
                            restrictionPolicy.setSdCardState(false);

                            // Enable cellular data
                            restrictionPolicy.setCellularData(true);

                            // Set maximum media volume
                            KioskAccessUtil.setMaxVolume(getApplicationContext());

                            // Disable usb media player
                            restrictionPolicy.setUsbMediaPlayerAvailability(false);

                            // Keep status bar visible
                            kioskMode.hideStatusBar(false);

                            // Disable airplane mode
                            restrictionPolicy.allowAirplaneMode(false);

                            // Blocks the task manager while in kiosk mode; disableKioskMode allows
                            // it again.
                            kioskMode.allowTaskManager(false);

                            //clear recent tasks
                            kioskMode.wipeRecentTasks();

                            // Blocks multi-window mode; disableKioskMode allows it again.
                            kioskMode.allowMultiWindowMode(false);

                            // Disable screen capture
                            restrictionPolicy.setScreenCapture(false);

                            // Disable to open status bar drop down menu
                            restrictionPolicy.allowStatusBarExpansion(false);

                            //Disable physical volume button
                            KioskAccessUtil.disableVolButton(getApplicationContext());

                            //Turn on Bluetooth
                            KioskAccessUtil.enableBluetooth();

                            //Turn on GPS
                            KioskAccessUtil.enableGPS(getApplicationContext());

                            //Turn off Wifi
                            KioskAccessUtil.disableWifi(getApplicationContext());

                            //disable app installation
                            KioskAccessUtil.disableInstallation(getApplicationContext());

                            //disable app uninstallation
                            KioskAccessUtil.disableUnInstallation(getApplicationContext());

                            //disable Factory Reset
                            KioskAccessUtil.disableFactoryReset(getApplicationContext());

                            //disable Notifications
                            KioskAccessUtil.disableNotifications(getApplicationContext());

                            //disable selected apps
                            applicationPolicy.setDisableApplication("com.android.contacts");
                            // These five packages must match the list that disableKioskMode
                            // re-enables, or an app disabled here stays disabled after kiosk mode
                            // is turned off.
                            applicationPolicy.setDisableApplication("com.samsung.android.app.bikemode");
                            applicationPolicy.setDisableApplication("com.android.chrome");
                            applicationPolicy.setDisableApplication("com.google.android.googlequicksearchbox");
                            applicationPolicy.setDisableApplication("com.opera.max.oem");

                            // Reached only when every step above succeeded. Only then are the
                            // dialog closed, the value "KIOSK_MODE_ADMIN_ENABLED" stored and the
                            // toast shown.
                            Logger.debug("Kiosk Mode Enabled");

                            //End progress loader
                            cancelMDMProgressDialog();

                            //set session manager value
                            LoginActivity.sessionManager.setPreferences("KIOSK_MODE_DEFAULT", "KIOSK_MODE_ADMIN_ENABLED");

                            // Unlike disable, enabling leaves the activity open after success.
                            CommonUtil.showToast(MdmSettingsActivity.this, getResources().getString(R.string.msg_kiosk_enabled));

                        } catch (SecurityException e) {
                            // Only SecurityException is handled here, and the outer try in
                            // enableKioskMode has already returned, so it cannot catch exceptions
                            // raised in this runnable.
                            Logger.err(e);
                            cancelMDMProgressDialog();
                            CommonUtil.showToast(MdmSettingsActivity.this, e.getMessage());
                        }
                    }
                }, 10000);
            } else {
                // Also reached for a null KioskMode, as noted above. No dialog is shown and
                // nothing is changed.
                Logger.debug("Kiosk Mode is already Enabled");
                CommonUtil.showToast(MdmSettingsActivity.this, getResources().getString(R.string.msg_kiosk_already_enabled));
            }
        } catch (SecurityException e) {
            Logger.err(e);
        } catch (Exception e) {
            Logger.err(e);
        }
        Logger.end();
    }



    /**
     * Runs synchronously, with no delay or progress dialog. If any of the three policy objects is
     * null or kiosk mode is off, it only shows the already-disabled toast. Otherwise it requests
     * the kiosk switch off, lifts the restrictions in order, stores "KIOSK_MODE_ADMIN_DISABLED"
     * and finishes the activity.
     */
    private void disableKioskMode() {
        Logger.begin();
        final RestrictionPolicy restrictionPolicy = enterpriseDeviceManager
                .getRestrictionPolicy();

        final ApplicationPolicy applicationPolicy = enterpriseDeviceManager
                .getApplicationPolicy();

        final KioskMode kioskMode = KioskMode.getInstance(getApplicationContext());

        if ((kioskMode == null) || (applicationPolicy == null)
                || (restrictionPolicy == null) || (!kioskMode.isKioskModeEnabled())) {
            Logger.debug("Kiosk Mode is already Disabled");
            CommonUtil.showToast(MdmSettingsActivity.this, getResources().getString(R.string.msg_kiosk_already_disabled));

        } else {
            try {

                // This runs before any restriction is lifted. A SecurityException at a later step
                // leaves the remaining restrictions in place and the preference at its old value.
                KioskAccessUtil.kioskModeDisable(getApplicationContext());

                // Enable camera
                restrictionPolicy.setCameraState(true);

                // Enable memory card
                restrictionPolicy.setSdCardState(true);

                // Enable airplane mode
                restrictionPolicy.allowAirplaneMode(true);

                // Allow user to access task manager
                kioskMode.allowTaskManager(true);

                // Allow user to use multi-window mode
                kioskMode.allowMultiWindowMode(true);

                // Enable usb media player
                restrictionPolicy.setUsbMediaPlayerAvailability(true);

                //Enable physical volume button
                KioskAccessUtil.enableVolButton(getApplicationContext());

                //Turn on Wifi
                KioskAccessUtil.enableWifi(getApplicationContext());

                //enable app installation
                KioskAccessUtil.enableInstallation(getApplicationContext());

                //enable app uninstallation
                KioskAccessUtil.enableUnInstallation(getApplicationContext());

                //enable Factory Reset
                KioskAccessUtil.enableFactoryReset(getApplicationContext());

                //enable notifications
                KioskAccessUtil.enableNotifications(getApplicationContext());

                // Enable screen capture
                restrictionPolicy.setScreenCapture(true);

                // Enable to open status bar drop down menu
                restrictionPolicy.allowStatusBarExpansion(true);

                //re-enable selected apps
                applicationPolicy.setEnableApplication("com.android.contacts");
                // These mirror the five packages disabled in enableKioskMode; keep both lists in
                // step.
                applicationPolicy.setEnableApplication("com.samsung.android.app.bikemode");
                applicationPolicy.setEnableApplication("com.android.chrome");
                applicationPolicy.setEnableApplication("com.google.android.googlequicksearchbox");
                applicationPolicy.setEnableApplication("com.opera.max.oem");

                Logger.debug("Kiosk Mode Disabled");

                //set session manager value
                LoginActivity.sessionManager.setPreferences("KIOSK_MODE_DEFAULT", "KIOSK_MODE_ADMIN_DISABLED");
                // Reads back the value just written, so the log shows what the session manager now
                // holds.
                Logger.debug("Kiosk mode >>>>>>" + LoginActivity.sessionManager.getString("KIOSK_MODE_DEFAULT"));

                CommonUtil.showToast(MdmSettingsActivity.this, getResources().getString(R.string.msg_kiosk_disabled));
                // Finishing happens only on success. After a SecurityException the screen stays
                // open and the error is shown.
                finish();
            } catch (final SecurityException e) {
                // Logged at debug level and shown to the user; nothing is undone, and the
                // preference is not written.
                Logger.debug("Exception: " + e);
                CommonUtil.showToast(MdmSettingsActivity.this, e.getMessage());
            }
        }
        Logger.end();
    }

    /**
     * Reuses the existing dialog only while it is showing, updating its message; otherwise it
     * creates a new one. For example, a retry that reruns enableKioskMode while the first dialog
     * is still up keeps that same dialog and resets its text. Setting it non-cancelable keeps the
     * back key from closing it during the wait.
     */
    public void showMDMProgressDialog(final String message) {
        Logger.begin();
        try {
            if ((progressUtil == null) || (!progressUtil.isShowing())) {
                progressUtil = new ProgressUtil(MdmSettingsActivity.this);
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
     * This and the onPause, onResume and onStop overrides only delegate to the superclass.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Logs heap figures from Runtime, in bytes, before and after CommonUtil.freeMemory, so its
     * effect can be compared in the log. Any failure is logged and ignored.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        try {
            Logger.debug("onLowMemory is called>>totalMemory>>" + Runtime.getRuntime().totalMemory() + ">>maxMemory>>" + Runtime.getRuntime().maxMemory() + ">>freeMemory>>" + Runtime.getRuntime().freeMemory());
            CommonUtil.freeMemory();
            Logger.debug("After freeMemory>>totalMemory>>" + Runtime.getRuntime().totalMemory() + ">>maxMemory>>" + Runtime.getRuntime().maxMemory() + ">>freeMemory>>" + Runtime.getRuntime().freeMemory());
        } catch (Exception e) {
            Logger.err(e);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Does the same work for every trim level; the level only appears in the log.
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        try {
            Logger.debug("onTrimMemory is called>>" + level + ">>totalMemory>>" + Runtime.getRuntime().totalMemory() + ">>maxMemory>>" + Runtime.getRuntime().maxMemory() + ">>freeMemory>>" + Runtime.getRuntime().freeMemory());
            CommonUtil.freeMemory();
            Logger.debug("After freeMemory>>totalMemory>>" + Runtime.getRuntime().totalMemory() + ">>maxMemory>>" + Runtime.getRuntime().maxMemory() + ">>freeMemory>>" + Runtime.getRuntime().freeMemory());
        } catch (Exception e) {
            Logger.err(e);
        }
    }
}
