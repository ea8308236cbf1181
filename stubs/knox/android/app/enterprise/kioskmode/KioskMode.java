// Stand-in for the device-management SDK (android.app.enterprise.kioskmode.KioskMode), written from this app's callers.
package android.app.enterprise.kioskmode;

import android.app.enterprise.license.EnterpriseLicenseManager;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Kiosk state of the device, read back by isKioskModeEnabled. Enabling answers with the broadcast
 * edm.intent.action.enable.kiosk.mode.result to the app. A change needs the licence
 * (SecurityException otherwise).
 */
public class KioskMode {
	private static boolean kioskModeEnabled;
	private static final Map<String, Boolean> state = new HashMap<String, Boolean>();
	private final Context context;

	private KioskMode(Context context) {
		this.context = context;
	}

	public static KioskMode getInstance(Context context) {
		return new KioskMode(context);
	}

	/**
	 * Only records the setting; unlike the SDK, the status bar, task manager, multi-window and
	 * keys are left unchanged.
	 */
	private static boolean set(String name, boolean value) {
		EnterpriseLicenseManager.enforceLicense();
		state.put(name, value);
		return true;
	}

	public boolean isKioskModeEnabled() {
		return kioskModeEnabled;
	}

	public void enableKioskMode() {
		EnterpriseLicenseManager.enforceLicense();
		kioskModeEnabled = true;
		Intent intent = new Intent("edm.intent.action.enable.kiosk.mode.result");
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	public void disableKioskMode() {
		EnterpriseLicenseManager.enforceLicense();
		kioskModeEnabled = false;
	}

	public boolean hideStatusBar(boolean hide) {
		return set("hideStatusBar", hide);
	}

	public boolean allowTaskManager(boolean allow) {
		return set("taskManager", allow);
	}

	public boolean allowMultiWindowMode(boolean allow) {
		return set("multiWindowMode", allow);
	}

	/**
	 * Clears nothing here and returns true; the SDK removes the device's recent tasks.
	 */
	public boolean wipeRecentTasks() {
		EnterpriseLicenseManager.enforceLicense();
		return true;
	}

	public boolean allowHardwareKeys(List<Integer> keys, boolean allow) {
		for (Integer key : keys) {
			set("hardwareKey" + key, allow);
		}
		return true;
	}
}
