// Stand-in for the device-management SDK (android.app.enterprise.EnterpriseDeviceManager), written from this app's callers.
package android.app.enterprise;

import android.content.Context;

/** Hands out the policies; their state is kept for the device (static) and reads back. */
public class EnterpriseDeviceManager {
	public EnterpriseDeviceManager(Context context) {
	}

	public ApplicationPolicy getApplicationPolicy() {
		return new ApplicationPolicy();
	}

	public RestrictionPolicy getRestrictionPolicy() {
		return new RestrictionPolicy();
	}

	public LocationPolicy getLocationPolicy() {
		return new LocationPolicy();
	}
}
