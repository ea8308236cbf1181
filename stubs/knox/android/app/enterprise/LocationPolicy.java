// Stand-in for the device-management SDK (android.app.enterprise.LocationPolicy), written from this app's callers.
package android.app.enterprise;

import android.app.enterprise.license.EnterpriseLicenseManager;

/** Records whether GPS was started; a change needs the licence (SecurityException otherwise). */
public class LocationPolicy {
	private static boolean gpsStarted;

	public boolean startGPS(boolean start) {
		EnterpriseLicenseManager.enforceLicense();
		gpsStarted = start;
		return true;
	}
}
