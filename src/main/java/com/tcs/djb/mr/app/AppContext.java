/*
 * Holds session state in static fields shared by the whole process: the logged-in user, the device
 * record, printer details, signal strength, an auto-billing flag and a few strings. User and
 * device are cached in memory and also written to the app's private SharedPreferences. Each is
 * stored as a JSON object whose single key ("User" or "Device") holds Gson output, so getUser and
 * getDevice can rebuild them after a restart. The Context and package name used for preferences
 * are captured by getUser, getDevice, setUser or setDevice. setPreferences therefore needs one of
 * these to have run first. The printer is loaded from the database on demand.
 */
package com.tcs.djb.mr.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tcs.djb.mr.db.DbTransactionManager;
import com.tcs.djb.mr.model.BluetoothDeviceDetails;
import com.tcs.djb.mr.model.Device;
import com.tcs.djb.mr.model.User;
import com.tcs.djb.mr.util.CommonUtil;
import com.tcs.djb.mr.util.Logger;

import org.json.JSONObject;

public class AppContext {

	private static final String USER = "USER";

	private static final String DEVICE = "DEVICE";

	/**
	 * Once non-null, getUser returns this directly without reading preferences.
	 */
	private static User user = null;

	private static Device device = null;

	private static String deviceManufacturer;

	private static String allowedManufacturer;

	/**
	 * getUser and getDevice set this only while it is still null, whereas setUser(User, Context)
	 * and setDevice always overwrite it.
	 */
	private static Context context = null;

	/**
	 * Preferences file name, resolved from the application package the first time a context is
	 * present and reused afterwards.
	 */
	private static String packageName = null;

	private static boolean isAutoBillingStopped = false;

	private static BluetoothDeviceDetails printer = null;

	private static String signalStrength = null;
	
	private static String imei = null;
	
	private static String storageDirectory = null;


	public static String getImei() {
		return imei;
	}

	public static void setImei(String imei) {
		AppContext.imei = imei;
	}

	public static String getStorageDirectory() {
		return storageDirectory;
	}

	public static void setStorageDirectory(String storageDirectory) {
		AppContext.storageDirectory = storageDirectory;
	}

	/**
	 * Reads preferences only while the cached device is null. Stored text such as {"Device":"<gson
	 * text>"} is parsed twice: first as the wrapper object, then the inner string through Gson. A
	 * parse failure is logged and null is returned, and the read is tried again on the next call.
	 */
	public synchronized static Device getDevice(Context context) {

		try {

			if (device != null) {
				return device;
			}

			Logger.debug("Fetching from Shared Preferences!!!!");

			String jsonStr = null;
			String deviceStr = null;
			JSONObject jsonObj = null;

			// The caller's context is used only when none has been captured yet.
			if (AppContext.context == null) {
				AppContext.context = context;
			}

			jsonStr = AppContext.getString(DEVICE);

			if (jsonStr != null) {

				jsonObj = new JSONObject(jsonStr);

				deviceStr = jsonObj.getString("Device");

				if (deviceStr != null) {

					Gson gson = new Gson();

					device = gson.fromJson(deviceStr, new TypeToken<Device>() {
					}.getType());

				}

			}

		} catch (Exception e) {

			Logger.err(e);
		}

		Logger.debug(">>" + device);

		return device;

	}

	/**
	 * Loads the row keyed "PRINTER" once and then serves the cached value. A null result is looked
	 * up again on every call. The database is reopened with a null context.
	 */
	public synchronized static BluetoothDeviceDetails getPrinter(DbTransactionManager dbTxnManager) {

		if (printer == null) {
			dbTxnManager = CommonUtil.reopenDb(null, dbTxnManager);
			printer = dbTxnManager.getBluetoothDeviceDetails("PRINTER");
		}

		return printer;


	}

	public synchronized static String getSignalStrength() {

		return signalStrength;

	}

	public synchronized static void setSignalStrength(String signalStrength) {
		AppContext.signalStrength = signalStrength;
	}

	/**
	 * Returns null when no context has been captured yet or the key is missing. It resolves the
	 * package name the same way the setters do.
	 */
	public static String getString(String key) {

		String value = null;

		SharedPreferences sharedPrefs = null;

		try {
			if (context != null && packageName == null) {

				packageName = context.getApplicationContext().getPackageName();

			}

			if (context != null) {

				sharedPrefs = context.getSharedPreferences(packageName, Context.MODE_PRIVATE);

				value = sharedPrefs.getString(key, null);

			}

		} catch (Exception e) {

			Logger.err(e);
		}

		return value;

	}

	public synchronized static User getUser(Context context) {

		try {

			if (user != null) {
				return user;
			}

			Logger.debug("Fetching from Shared Preferences!!!!");

			String jsonStr = null;
			String userStr = null;
			JSONObject jsonObj = null;

			if (AppContext.context == null) {
				AppContext.context = context;
			}

			jsonStr = AppContext.getString(USER);

			if (jsonStr != null) {

				jsonObj = new JSONObject(jsonStr);

				userStr = jsonObj.getString("User");

				if (userStr != null) {

					Gson gson = new Gson();

					user = gson.fromJson(userStr, new TypeToken<User>() {
					}.getType());

				}

			}

		} catch (Exception e) {

			Logger.err(e);
		}

		Logger.debug(">>" + user);

		return user;

	}

	public synchronized static boolean isAutoBillingStopped() {
		return isAutoBillingStopped;
	}

	/**
	 * Unlike getPrinter, this always reloads the printer and replaces the cached value.
	 */
	public synchronized static void populateFromDb(DbTransactionManager dbTxnManager) {

		dbTxnManager = CommonUtil.reopenDb(null, dbTxnManager);

		printer = dbTxnManager.getBluetoothDeviceDetails("PRINTER");

	}

	/**
	 * Memory is updated before anything is persisted. If serialisation or the write fails, the
	 * in-memory device is still the new one.
	 */
	public synchronized static void setDevice(Device device, Context context) {

		try {

			AppContext.device = device;

			AppContext.context = context;

			if (AppContext.context != null && packageName == null) {

				packageName = AppContext.context.getApplicationContext().getPackageName();
			}

			Logger.debug("device>>" + AppContext.device);

			Gson gson = null;

			JSONObject jsonObj = new JSONObject();

			gson = new Gson();

			jsonObj.put("Device", gson.toJson(device, new TypeToken<Device>() {
			}.getType()));

			AppContext.setPreferences(DEVICE, jsonObj.toString());

		} catch (Exception e) {

			Logger.err(e);
		}

	}

	public synchronized static void setIsAutoBillingStopped(boolean isAutoBillingStopped) {
		AppContext.isAutoBillingStopped = isAutoBillingStopped;
	}

	/**
	 * Not synchronized, and it uses context and packageName without checks. With no context
	 * captured, the resulting exception is only logged and nothing is stored. commit writes
	 * synchronously.
	 */
	public static void setPreferences(String prefKey, String prefValue) {

		Logger.begin();

		SharedPreferences sharedPrefs = null;
		SharedPreferences.Editor editor = null;

		try {
			sharedPrefs = context.getSharedPreferences(packageName, Context.MODE_PRIVATE);
			editor = sharedPrefs.edit();
			editor.putString(prefKey, prefValue);
			editor.commit();
		} catch (Exception e) {
			Logger.err(e);
		}

		Logger.end();
	}

	/**
	 * Replaces the stored context before persisting, so the write uses this caller's context.
	 */
	public synchronized static void setUser(User user, Context context) {

		AppContext.user = user;
		AppContext.context = context;

		AppContext.setUser(AppContext.user);

	}

	/**
	 * Persists the given user without touching the in-memory cache. setUser(User, Context) calls
	 * this after it has set the cache.
	 */
	public static void setUser(User user) {

		Logger.begin();

		try {

			if (context != null && packageName == null) {
				packageName = context.getApplicationContext().getPackageName();
			}

			Logger.debug("user>>" + user);

			Gson gson = null;

			JSONObject jsonObj = new JSONObject();

			gson = new Gson();

			jsonObj.put("User", gson.toJson(user, new TypeToken<User>() {
			}.getType()));

			AppContext.setPreferences(USER, jsonObj.toString());

		} catch (Exception e) {
			Logger.err(e);
		}

		Logger.end();
	}

	public static String getDeviceManufacturer() {
		return deviceManufacturer;
	}

	public static void setDeviceManufacturer(String deviceManufacturer) {
		AppContext.deviceManufacturer = deviceManufacturer;
	}

	/**
	 * Returns what setAllowedManufacturer stored.
	 */
	public static String getAllowedManufacturer() {

		return allowedManufacturer;
	}

	public static void setAllowedManufacturer(String allowedManufacturer) {
		AppContext.allowedManufacturer = allowedManufacturer;
	}


}
