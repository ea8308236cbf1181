/*
 * Shows a toast when device admin is turned on or off for this app. On enabling, it also starts
 * LoginActivity from the application context as a new task.
 */
package com.tcs.djb.mr.app;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import com.tcs.djb.mr.activity.LoginActivity;
import com.tcs.djb.mr.util.CommonUtil;
import com.tcs.djb.mr.util.Logger;

public class KioskAdminReceiver extends DeviceAdminReceiver {

	public KioskAdminReceiver() {
	}

	@Override
	public void onEnabled(Context context, Intent intent) {
		try {
			CommonUtil.showToast(context, "MDM Admin Enabled", 1);
			Intent launchIntent = new Intent(context.getApplicationContext(), LoginActivity.class);
			// NEW_TASK is required to start an activity from a non-activity context. CLEAR_TASK
			// drops whatever was already in that task.
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
			context.getApplicationContext().startActivity(launchIntent);
		}catch (Exception e) {
			Logger.err(e);
		}

	}

	@Override
	public void onDisabled(Context context, Intent intent) {
		CommonUtil.showToast(context, "MDM Admin Disabled", 1);
	}


}
