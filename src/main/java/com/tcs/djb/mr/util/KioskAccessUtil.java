/*
 * Switches device features on and off for a kiosk-style setup: Wi-Fi, Bluetooth, media volume, app
 * installing and uninstalling, GPS, factory reset, the volume keys, kiosk mode and notifications.
 * Every method is static and stands alone. Each one looks up the system service or policy object
 * it needs from the passed Context at call time, so nothing is kept between calls and the methods
 * can run in any order. Outcomes are never returned. They are at most logged, and the caught
 * exceptions are logged rather than rethrown, so a caller cannot tell from the call whether a
 * change took effect.
 */
package com.tcs.djb.mr.util;

import android.app.admin.DevicePolicyManager;
import android.app.enterprise.ApplicationPolicy;
import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.LocationPolicy;
import android.app.enterprise.RestrictionPolicy;
import android.app.enterprise.kioskmode.KioskMode;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

public class KioskAccessUtil {

    public ComponentName componentName;
    private DevicePolicyManager devicePolicyManager;
    public WifiManager wifiManager;

    private static EnterpriseDeviceManager enterpriseDeviceManager;
    private static Context mContext;

    private ApplicationPolicy mApplicationPolicy;
    private RestrictionPolicy mRestrictionPolicy;
    private LocationPolicy mLocationPolicy;

    /*Add App Shortcut*/
    public static void shortcutCreated(Context context){
        // Adds a home-screen shortcut for this app's own package, and the null second argument is
        // passed to addHomeShortcut as it stands. Only SecurityException is caught, so if
        // getSystemService returns null, the NullPointerException from getApplicationPolicy
        // reaches the caller.
        String packageName=context.getPackageName();
        try{
            ApplicationPolicy appPolicy =  ((EnterpriseDeviceManager)context.getSystemService("enterprise_policy")).getApplicationPolicy();
            boolean result = appPolicy.addHomeShortcut(packageName, null);
            if(result){
                Logger.debug("addHomeShortcut has succeeded!");
            }else {
                Logger.debug("addHomeShortcut has failed.");
            }
        }catch(SecurityException ex){
            Logger.err(ex);
        }
    }

    /*Wifi Access*/
    public static void enableWifi(Context context){
        try {
            WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // setWifiEnabled is only called when the current state differs, so repeated calls do
            // nothing. Because the catch is for any Exception, a null WifiManager is logged
            // instead of thrown.
            if (wifiMgr.isWifiEnabled() == false)
                wifiMgr.setWifiEnabled(true);
        }catch(Exception ex){
            Logger.err(ex);
        }
    }

    public static void disableWifi(Context context){
        try {
            WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // This mirrors enableWifi: it only acts when Wi-Fi is on, and any failure is logged.
            if (wifiMgr.isWifiEnabled() == true)
                wifiMgr.setWifiEnabled(false);
        }catch(Exception ex){
            Logger.err(ex);
        }
    }

    public static void setMaxVolume(Context context) {
        try{
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Only the music stream is changed, and it is set to that stream's own maximum, so a
            // device reporting 15 is set to 15. The flags value 0 asks for no volume UI to be
            // shown.
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
        }catch(Exception ex){
            Logger.err(ex);
        }
    }

    public static void enableBluetooth(){
        try{
            // getDefaultAdapter returns null on devices without Bluetooth. The
            // NullPointerException from isEnabled is then caught by the generic catch below and
            // logged.
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter.isEnabled() == false)
                bluetoothAdapter.enable();
        }catch(Exception ex){
            Logger.err(ex);
        }
    }

    public static void disableBluetooth(){
        try{
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // This mirrors enableBluetooth: disable is only called when the adapter reports it is
            // on.
            if (bluetoothAdapter.isEnabled() == true)
                bluetoothAdapter.disable();
        }catch(Exception ex){
            Logger.err(ex);
        }
    }

    public static void disableInstallation(Context context){
        try {
            ApplicationPolicy appPolicy = ((EnterpriseDeviceManager) context.getSystemService("enterprise_policy")).getApplicationPolicy();
            // The mode value is passed straight to the policy. Which message is logged depends
            // only on whether the call returned true, not on the mode requested.
            boolean result = appPolicy.setApplicationInstallationMode(0);
            if (result) {
                Logger.debug("application packages can be installed on device");
            } else {
                Logger.debug("application packages cannot be installed on device");
            }
        }catch(SecurityException ex){
            Logger.err(ex);
        }
    }

    public static void enableInstallation(Context context){
        try {
            ApplicationPolicy appPolicy = ((EnterpriseDeviceManager) context.getSystemService("enterprise_policy")).getApplicationPolicy();
            // This is the same call as in disableInstallation with the other mode value, and the
            // log messages are picked only by the returned boolean.
            boolean result = appPolicy.setApplicationInstallationMode(1);
            if (result) {
                Logger.debug("application packages can be installed on device");
            } else {
                Logger.debug("application packages cannot be installed on device");
            }
        }catch(SecurityException ex){
            Logger.err(ex);
        }
    }

    public static void disableUnInstallation(Context context){
        try {
            ApplicationPolicy appPolicy = ((EnterpriseDeviceManager) context.getSystemService("enterprise_policy")).getApplicationPolicy();
            // Uninstallation uses its own mode setter, but it follows the same pattern as the
            // installation pair above, with the result only logged.
            boolean result = appPolicy.setApplicationUninstallationMode(0);
            if (result) {
                Logger.debug("application packages can be uninstalled from device");
            } else {
                Logger.debug("application packages cannot be uninstalled from device");
            }
        }catch(SecurityException ex){
            Logger.err(ex);
        }
    }

    public static void enableUnInstallation(Context context){
        try {
            ApplicationPolicy appPolicy = ((EnterpriseDeviceManager) context.getSystemService("enterprise_policy")).getApplicationPolicy();
            // This is the counterpart of disableUnInstallation and differs only in the mode value
            // passed.
            boolean result = appPolicy.setApplicationUninstallationMode(1);
            if (result) {
                Logger.debug("application packages can be uninstalled from device");
            } else {
                Logger.debug("application packages cannot be uninstalled from device");
            }
        }catch(SecurityException ex){
            Logger.err(ex);
        }
    }

    public static void enableGPS(Context context){
        try {
            LocationPolicy locationPolicy = ((EnterpriseDeviceManager) context.getSystemService("enterprise_policy")).getLocationPolicy();
            // startGPS(true) asks the location policy to turn GPS on, and the boolean it returns
            // is only logged.
            boolean result = locationPolicy.startGPS(true);
            if(result){
                Logger.debug("GPS started Successfully !!!");
            }else{
                Logger.debug("GPS failed to start !!!");
            }
        }catch(SecurityException ex){
            Logger.err(ex);
        }
    }

    public static void disableFactoryReset(Context context){
        try {
            RestrictionPolicy restrictPolicy = ((EnterpriseDeviceManager) context.getSystemService("enterprise_policy")).getRestrictionPolicy();
            // Only success is logged. A false result passes silently, with no message at all.
            boolean result = restrictPolicy.allowFactoryReset(false);
            if (result) {
                Logger.debug("factory reset is disabled and cannot be enabled by user");
            }
        }catch(SecurityException ex){
            Logger.err(ex);
        }
    }

    public static void enableFactoryReset(Context context){
        try {
            RestrictionPolicy restrictPolicy = ((EnterpriseDeviceManager) context.getSystemService("enterprise_policy")).getRestrictionPolicy();
            // As in disableFactoryReset, a false return is not reported.
            boolean result = restrictPolicy.allowFactoryReset(true);
            if (result) {
                Logger.debug("factory reset is enabled");
            }
        }catch(SecurityException ex){
            Logger.err(ex);
        }

    }

    public static void disableVolButton(Context context){
        try{
            KioskMode kioskMode = KioskMode.getInstance(context);
            // The list holds exactly the two volume key codes, and it is passed with false to
            // allowHardwareKeys. enableVolButton builds the same list and passes true, so the two
            // methods toggle the same pair of keys.
            List<Integer> liAddHardwareKeys = new ArrayList<Integer>();
            liAddHardwareKeys.add(new Integer(KeyEvent.KEYCODE_VOLUME_UP));
            liAddHardwareKeys.add(new Integer(KeyEvent.KEYCODE_VOLUME_DOWN));
            kioskMode.allowHardwareKeys(liAddHardwareKeys, false);
        }catch(SecurityException ex){
            Logger.err(ex);
        }
    }

    public static void enableVolButton(Context context){
        try{
            KioskMode kioskMode = KioskMode.getInstance(context);
            List<Integer> liAddHardwareKeys = new ArrayList<Integer>();
            liAddHardwareKeys.add(new Integer(KeyEvent.KEYCODE_VOLUME_UP));
            liAddHardwareKeys.add(new Integer(KeyEvent.KEYCODE_VOLUME_DOWN));
            // The true flag re-allows the same two keys that disableVolButton blocks.
            kioskMode.allowHardwareKeys(liAddHardwareKeys, true);
        }catch(SecurityException ex){
            Logger.err(ex);
        }
    }

    public static void kioskModeEnable(Context context){
        Logger.begin();
        try{
            KioskMode kioskMode = KioskMode.getInstance(context);
            // The catch does not rethrow, so Logger.end still runs after a SecurityException and
            // begin and end stay paired.
            kioskMode.enableKioskMode();
        }catch (SecurityException ex){
            Logger.err(ex);
        }
        Logger.end();
    }

    public static void kioskModeDisable(Context context){
        Logger.begin();
        try{
            KioskMode kioskMode = KioskMode.getInstance(context);
            // This is paired with kioskModeEnable and uses the same begin and end logging around a
            // single policy call.
            kioskMode.disableKioskMode();
        }catch (SecurityException ex){
            Logger.err(ex);
        }
        Logger.end();
    }

    public static void disableNotifications(Context context){
        Logger.begin();
        try{
            EnterpriseDeviceManager edm = (EnterpriseDeviceManager) context.getSystemService("enterprise_policy");
            ApplicationPolicy appPolicy = edm.getApplicationPolicy();

            List<String> packages = new ArrayList<String>();
            // The single "*" entry serves as the package list. The same wildcard list is used for
            // the blacklist here and for the whitelist and removal calls in enableNotifications.
            packages.add("*");

            boolean notificationPackage = appPolicy.addPackagesToNotificationBlackList(packages);
            Logger.debug("notification blacklist status >>>>" + notificationPackage);
            // The blacklist is read back only so that its contents can be logged.
            List blockedPackages = appPolicy.getPackagesFromNotificationBlackList();
            Logger.debug("packages blocked are >>>> " + blockedPackages);

            // The notification mode is set whether or not the blacklist call succeeded, and its
            // return value is ignored. The message below reflects only the blacklist result.
            appPolicy.setApplicationNotificationMode(2);
            if(notificationPackage){
                Logger.debug("Notification disabled");
            }else{
                Logger.debug("Notification still enabled");
            }

        }catch(SecurityException ex){
            Logger.err(ex);
        }
        Logger.end();
    }

    public static void enableNotifications(Context context){
        Logger.begin();
        try{
            EnterpriseDeviceManager edm = (EnterpriseDeviceManager) context.getSystemService("enterprise_policy");
            ApplicationPolicy appPolicy = edm.getApplicationPolicy();

            List<String> packages = new ArrayList<String>();
            packages.add("*");

            // The wildcard is first added to the whitelist and the list is logged, and then the
            // wildcard is removed from both the whitelist and the blacklist. The removals run even
            // if this add returned false, and their results are not checked.
            boolean notificationEnabledPack = appPolicy.addPackagesToNotificationWhiteList(packages);
            Logger.debug("notification whitelist status >>>>" + notificationEnabledPack);

            List whitelistPackages = appPolicy.getPackagesFromNotificationWhiteList();
            Logger.debug("packages unblocked are >>>> " + whitelistPackages);

            appPolicy.removePackagesFromNotificationWhiteList(packages);
            Logger.debug("packages removed from whitelist");
            appPolicy.removePackagesFromNotificationBlackList(packages);

            // The message reports only the earlier whitelist add result, not the outcome of the
            // two removals.
            if(notificationEnabledPack){
                Logger.debug("Notification enabled");
            }else{
                Logger.debug("Notification still disabled");
            }

        }catch(SecurityException ex){
            Logger.err(ex);
        }
        Logger.end();
    }

}
