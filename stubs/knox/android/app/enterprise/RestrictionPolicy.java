// Stand-in for the device-management SDK (android.app.enterprise.RestrictionPolicy), written from this app's callers.
package android.app.enterprise;

import android.app.enterprise.license.EnterpriseLicenseManager;

import java.util.HashMap;
import java.util.Map;

/** Records each restriction; a change needs the licence (SecurityException otherwise). */
public class RestrictionPolicy {
	private static final Map<String, Boolean> state = new HashMap<String, Boolean>();

	/**
	 * Only records the value; unlike the SDK, the device's camera, SD card, data and other
	 * features stay as they are.
	 */
	private static boolean set(String restriction, boolean allowed) {
		EnterpriseLicenseManager.enforceLicense();
		state.put(restriction, allowed);
		return true;
	}

	public boolean allowFactoryReset(boolean allow) {
		return set("factoryReset", allow);
	}

	public boolean setCameraState(boolean enable) {
		return set("camera", enable);
	}

	public boolean setSdCardState(boolean enable) {
		return set("sdCard", enable);
	}

	public boolean setCellularData(boolean enable) {
		return set("cellularData", enable);
	}

	public boolean setUsbMediaPlayerAvailability(boolean enable) {
		return set("usbMediaPlayer", enable);
	}

	public boolean allowAirplaneMode(boolean allow) {
		return set("airplaneMode", allow);
	}

	public boolean setScreenCapture(boolean enable) {
		return set("screenCapture", enable);
	}

	public boolean allowStatusBarExpansion(boolean allow) {
		return set("statusBarExpansion", allow);
	}
}
