/*
 * Listens for a license status broadcast and shows its status extra in both a toast and the log.
 * Broadcasts with any other action are ignored.
 */
package com.tcs.djb.mr.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tcs.djb.mr.util.CommonUtil;
import com.tcs.djb.mr.util.Logger;

public class KioskLicenseReceiver extends BroadcastReceiver {

	public KioskLicenseReceiver() {
	}

	public void onReceive(Context context, Intent intent) {
		try {
			// equals is called on the action, so an intent with no action lands in the catch and
			// is only logged.
			if (intent.getAction().equals("edm.intent.action.license.status")) {
				String message = intent.getStringExtra("edm.intent.extra.license.status");
				Logger.debug("License activation:" + message);
				CommonUtil.showToast(context, "License activation: " + message, 1);
			}
		} catch (Exception e) {
			Logger.err(e);
		}
	}
}
