// Stand-in for the device-management SDK's licence manager (android.app.enterprise.license.EnterpriseLicenseManager): activation always refuses.
package android.app.enterprise.license;

import android.content.Context;
import android.content.Intent;

/**
 * Activation answers through the broadcast edm.intent.action.license.status, sent to the calling
 * package, with extra edm.intent.extra.license.status = "fail". No licence is ever activated, so
 * policy changes throw SecurityException.
 */
public class EnterpriseLicenseManager {
	private static boolean activated;
	private final Context context;

	private EnterpriseLicenseManager(Context context) {
		this.context = context;
	}

	public static EnterpriseLicenseManager getInstance(Context context) {
		return new EnterpriseLicenseManager(context);
	}

	public void activateLicense(String licenseKey) {
		activateLicense(licenseKey, context.getPackageName());
	}

	public void activateLicense(String licenseKey, String packageName) {
		Intent intent = new Intent("edm.intent.action.license.status");
		intent.setPackage(packageName);
		intent.putExtra("edm.intent.extra.license.status", "fail");
		context.sendBroadcast(intent);
	}

	/** Called by every policy change: without an active licence it throws SecurityException. */
	public static void enforceLicense() {
		if (!activated) {
			throw new SecurityException("No active device-management licence");
		}
	}
}
