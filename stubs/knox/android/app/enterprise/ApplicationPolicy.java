// Stand-in for the device-management SDK (android.app.enterprise.ApplicationPolicy), written from this app's callers.
package android.app.enterprise;

import android.app.enterprise.license.EnterpriseLicenseManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Records modes, disabled applications, home shortcuts and the notification lists; the lists read
 * back. A change needs the licence (SecurityException otherwise).
 */
public class ApplicationPolicy {
	private static final Map<String, Integer> modes = new HashMap<String, Integer>();
	private static final Set<String> disabledApplications = new HashSet<String>();
	private static final Set<String> homeShortcuts = new HashSet<String>();
	private static final List<String> notificationBlackList = new ArrayList<String>();
	private static final List<String> notificationWhiteList = new ArrayList<String>();

	private static boolean setMode(String name, int mode) {
		EnterpriseLicenseManager.enforceLicense();
		modes.put(name, mode);
		return true;
	}

	/**
	 * The launcher package is ignored here; in the SDK it names the home screen that receives the
	 * shortcut.
	 */
	public boolean addHomeShortcut(String packageName, String launcherPackageName) {
		EnterpriseLicenseManager.enforceLicense();
		return homeShortcuts.add(packageName);
	}

	public boolean setApplicationInstallationMode(int mode) {
		return setMode("installation", mode);
	}

	public boolean setApplicationUninstallationMode(int mode) {
		return setMode("uninstallation", mode);
	}

	public boolean setApplicationNotificationMode(int mode) {
		return setMode("notification", mode);
	}

	/**
	 * Only records the name; the SDK disables the application on the device.
	 */
	public boolean setDisableApplication(String packageName) {
		EnterpriseLicenseManager.enforceLicense();
		disabledApplications.add(packageName);
		return true;
	}

	public boolean setEnableApplication(String packageName) {
		EnterpriseLicenseManager.enforceLicense();
		disabledApplications.remove(packageName);
		return true;
	}

	public boolean addPackagesToNotificationBlackList(List<String> packages) {
		EnterpriseLicenseManager.enforceLicense();
		return notificationBlackList.addAll(packages);
	}

	public List<String> getPackagesFromNotificationBlackList() {
		return new ArrayList<String>(notificationBlackList);
	}

	public boolean addPackagesToNotificationWhiteList(List<String> packages) {
		EnterpriseLicenseManager.enforceLicense();
		return notificationWhiteList.addAll(packages);
	}

	public List<String> getPackagesFromNotificationWhiteList() {
		return new ArrayList<String>(notificationWhiteList);
	}

	public boolean removePackagesFromNotificationWhiteList(List<String> packages) {
		EnterpriseLicenseManager.enforceLicense();
		return notificationWhiteList.removeAll(packages);
	}

	public boolean removePackagesFromNotificationBlackList(List<String> packages) {
		EnterpriseLicenseManager.enforceLicense();
		return notificationBlackList.removeAll(packages);
	}
}
