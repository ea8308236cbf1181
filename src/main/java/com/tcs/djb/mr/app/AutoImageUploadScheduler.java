/*
 * Runs periodic image uploads through AlarmManager. scheduleAutoImageUpload registers an inexact
 * repeating wake-up alarm that broadcasts to this receiver with AUTO_IMAGE_UPLOAD set to ON. On
 * each firing, onReceive starts AutoImageUploadService. cancelAutoImageUpload builds a
 * PendingIntent with the same target and request code to remove that alarm. Extras play no part in
 * PendingIntent matching, so the OFF intent identifies the same alarm.
 */
package com.tcs.djb.mr.app;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.tcs.djb.mr.R;
import com.tcs.djb.mr.async.AutoImageUploadService;
import com.tcs.djb.mr.db.DbTransactionManager;
import com.tcs.djb.mr.util.Logger;
import com.tcs.djb.mr.util.UtilityForAll;

public class AutoImageUploadScheduler extends BroadcastReceiver {

	/**
	 * Shared by scheduling and cancelling. Changing it in only one place would leave cancel unable
	 * to find the scheduled alarm.
	 */
	public static final int REQUEST_CODE = 12346;

	public AutoImageUploadScheduler() {
	}

	public static synchronized void cancelAutoImageUpload(Context context) {

		Logger.begin();

		AlarmManager alarmManager = null;

		PendingIntent pendingIntent = null;

		Intent alarmIntent = null;

		try {

			alarmIntent = new Intent(context, AutoImageUploadScheduler.class);

			alarmIntent.putExtra("AUTO_IMAGE_UPLOAD", "OFF");

			pendingIntent = PendingIntent.getBroadcast(context, REQUEST_CODE, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

			// Only removes the alarm. A service that is already running is not stopped here.
			alarmManager.cancel(pendingIntent);

		} catch (Exception e) {

			Logger.err(e);
		}

		Logger.end();

	}

	public static synchronized void scheduleAutoImageUpload(Context context, DbTransactionManager dbTxnManager) {

		Logger.begin();

		AlarmManager alarmManager = null;

		PendingIntent pendingIntent = null;

		Intent alarmIntent = null;

		String title = null;

		String message = null;

		String intervalStr = null;

		// interval in seconds, converted to milliseconds when scheduling
		long intervalMillis = 300;

		try {

			alarmIntent = new Intent(context, AutoImageUploadScheduler.class);

			alarmIntent.putExtra("AUTO_IMAGE_UPLOAD", "ON");

			pendingIntent = PendingIntent.getBroadcast(context, REQUEST_CODE, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			long startTime = System.currentTimeMillis();

			alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

			// Uses the single-argument getConfig, which never loads. If the configuration has not
			// been populated yet, the default of 300 seconds applies.
			intervalStr = AppConfig.getConfig("AUTO_IMAGE_UPLOAD_RECURRENT_TIME");
			Logger.debug("intervalStr>>" + intervalStr);

			if (!UtilityForAll.isEmptyString(intervalStr)) {
				// A configured "600" becomes 600, scheduled as 600 * 1000 = 600000 ms. Non-numeric
				// text throws NumberFormatException, so nothing is scheduled and the error dialog
				// is shown instead.
				intervalMillis = Long.parseLong(intervalStr);
			}

			// The first firing is due at the current time, so an upload starts almost at once. The
			// inexact repeat lets the system shift firings.
			alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, startTime, intervalMillis * 1000, pendingIntent);

		} catch (Exception e) {

			Logger.err(e);

			message = e.getLocalizedMessage() == null ? context.getResources().getString(R.string.msg_exception) : e.getLocalizedMessage();
			// The title adds the line numbers of the top four stack frames to the error text.
			title = context.getResources().getString(R.string.title_error) + " [2.0." + e.getStackTrace()[0].getLineNumber() + "<"
					+ e.getStackTrace()[1].getLineNumber() + "<" + e.getStackTrace()[2].getLineNumber() + "<" + e.getStackTrace()[3]
					.getLineNumber() + "]";

			new AlertDialog.Builder(context).setTitle(title).setIcon(R.drawable.error).setMessage(message)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					}).show();

		}

		Logger.end();

	}

	@Override
	public void onReceive(Context context, Intent intent) {

		Logger.begin();

		String status = null;

		Intent intentService = null;

		try {

			status = intent.getStringExtra("AUTO_IMAGE_UPLOAD");

			Logger.debug("status>>" + status);

			// Any status other than exactly "OFF", including a missing extra, starts the service.
			if ("OFF".equals(status)) {

				Logger.debug("Stopping Service");

				intentService = new Intent(context, AutoImageUploadService.class);

				context.stopService(intentService);

			} else {

				Logger.debug("Starting Service");

				intentService = new Intent(context, AutoImageUploadService.class);

				context.startService(intentService);

			}

		} catch (Exception e) {

			Logger.err(e);
		}


		Logger.end();


	}
}
