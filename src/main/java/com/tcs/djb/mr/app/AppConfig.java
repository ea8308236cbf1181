/*
 * Keeps the app's key/value configuration in one static map shared by the whole process. populate
 * reopens the database if needed, reads the stored configuration and passes it to setConfigMap.
 * The single-argument getConfig only reads what is already loaded. The three-argument overload
 * loads the map on first use and then looks the key up.
 */
package com.tcs.djb.mr.app;

import android.content.Context;

import com.tcs.djb.mr.db.DbTransactionManager;
import com.tcs.djb.mr.util.CommonUtil;
import com.tcs.djb.mr.util.Logger;

import java.util.Map;

public class AppConfig {

	private static Map<String, String> configMap = null;

	/**
	 * Returns null when the map is null or empty, or when the key is absent. It never starts a
	 * load.
	 */
	public synchronized static String getConfig(String key) {

		String configValue = null;

		try {
			if (configMap != null && !configMap.isEmpty()) {
				configValue = configMap.get(key);
			} else {

				Logger.debug("Unable to fetch config as Config map is null !!!!!!!!");
			}
		} catch (Exception e) {

			Logger.err(e);

		}

		return configValue;

	}

	/**
	 * An empty map is treated like a null one, so while the stored configuration is empty, every
	 * call reloads from the database before the lookup.
	 */
	public synchronized static String getConfig(String key, Context context, DbTransactionManager dbTxnManager) {

		boolean ret = false;

		String configValue = null;

		try {
			if (configMap != null && !configMap.isEmpty()) {
				configValue = configMap.get(key);
			} else {

				Logger.debug("Populating config as Config map is null !!!!!!!!");

				ret = populate(context, dbTxnManager);

				Logger.debug("Config Population Success>>" + ret);

				// If the load fails, null is returned without any lookup.
				if (ret) {
					configValue = getConfig(key);
				}

			}
		} catch (Exception e) {

			Logger.err(e);

		}

		return configValue;

	}

	/**
	 * Returns the live map rather than a copy, so changes made through it are seen by every
	 * getConfig caller.
	 */
	public static Map<String, String> getConfigMap() {
		return configMap;
	}

	public static int getConfigMapSize() {

		int mapSize = 0;

		if (configMap != null) {
			mapSize = configMap.size();
		}

		return mapSize;

	}

	public synchronized static boolean populate(Context context, DbTransactionManager dbTxnManager) {

		Logger.begin();

		boolean ret = false;

		try {
			dbTxnManager = CommonUtil.reopenDb(context, dbTxnManager);
			Map<String, String> storedConfigMap = dbTxnManager.getConfigDetails();
			ret = setConfigMap(storedConfigMap);
		} catch (Exception e) {
			Logger.err(e);
		}

		Logger.end();

		return ret;

	}

	/**
	 * Returns true unless clear throws. The given map, which may be null, becomes the shared map.
	 */
	public synchronized static boolean setConfigMap(Map<String, String> configMapParam) {

		Logger.begin();

		boolean ret = false;

		try {
			if (configMap != null) {
				configMap.clear();
				configMap = null;
			}
			configMap = configMapParam;
			ret = true;
		} catch (Exception e) {
			Logger.err(e);
		}

		Logger.end();

		return ret;

	}

}
