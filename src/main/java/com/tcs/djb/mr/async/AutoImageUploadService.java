/*
 * Decides, each time an intent is delivered, whether to start an automatic image upload.
 * onHandleIntent requires an active login session first. Without one it cancels the scheduled
 * uploads through AutoImageUploadScheduler and stops itself. It also skips the run when there is
 * no network. runAutoImageUpload reopens the database and counts the billing records awaiting
 * image sync. It hands the work to MtrImageAutoUploadAsyncTask only when at least one exists. The
 * memory callbacks only log heap figures before and after CommonUtil.freeMemory.
 */
package com.tcs.djb.mr.async;

import android.app.AlertDialog;
import android.app.IntentService;
import android.content.DialogInterface;
import android.content.Intent;

import com.tcs.djb.mr.R;
import com.tcs.djb.mr.activity.LoginActivity;
import com.tcs.djb.mr.app.AutoImageUploadScheduler;
import com.tcs.djb.mr.db.DbTransactionManager;
import com.tcs.djb.mr.model.BillingDetails;
import com.tcs.djb.mr.util.CommonUtil;
import com.tcs.djb.mr.util.Logger;

import java.util.List;

/**
 * 
 * {@code AutoImageUploadService} is being used for this class is for creating a service for auto image upload
 */
public class AutoImageUploadService extends IntentService {

	private String errorTitle, errorMsg;
	/**
	 * Kept between intents so reopenDb can be handed the previous manager, with its result stored
	 * back here.
	 */
	private DbTransactionManager dbTransactionManager;
	private List<BillingDetails> billingDetailsList;

	public AutoImageUploadService() {
		super("AutoImageUploadService");
	}

	@Override
	public void onCreate() {
		Logger.begin();
		super.onCreate();
		Logger.end();
	}

	@Override
	public void onDestroy() {
		Logger.begin();
		super.onDestroy();
		Logger.end();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Logger.begin();
		try {
			// Runs on the IntentService worker thread. A missing session manager, a missing
			// application context or an inactive session all count as a timed-out session.
			if (LoginActivity.getSessionManager() == null || getApplicationContext() == null
					|| !LoginActivity.getSessionManager().isActive(getApplicationContext())) {
				Logger.debug("User Session timed out!!");
				try {
					Logger.debug("Stopping Service>> cancel Auto Image Upload");
					if (getApplicationContext() != null) {
						AutoImageUploadScheduler.cancelAutoImageUpload(getApplicationContext());
					}
					stopSelf();
				} catch (Exception e) {
					Logger.err(e);
				}
				Logger.end();
				return;
			}
			try {
				if (!CommonUtil.hasNetConnection(this)) {
					Logger.debug("No Internet !!!!!!!!!!!!!!!!");
					Logger.end();
					return;
				}
			} catch (Exception e) {
				// If the network check itself throws, the error is only printed and the upload is
				// still attempted; runAutoImageUpload checks the network again before opening the
				// database.
				e.printStackTrace();
			}
			try {
				runAutoImageUpload();
			} catch (Exception e) {
				Logger.err(e);
			}
		} catch (Exception e) {
			Logger.err(e);
			try {
				Logger.debug("Stopping Service>> cancel Auto Image Upload");
				AutoImageUploadScheduler.cancelAutoImageUpload(getApplicationContext());
				stopSelf();
			} catch (Exception e1) {
			}
		}
		Logger.end();
	}

	private void runAutoImageUpload() {
		int i = 0;
		Logger.begin();
		try {
			if (CommonUtil.hasNetConnection(this)) {
				dbTransactionManager = CommonUtil.reopenDb(this, dbTransactionManager);
				// The list is used only for its size, because the upload task is constructed with
				// nothing but this service.
				List<BillingDetails> billingDetailsListForImageSync = dbTransactionManager.getBillingDetailsListForImageSync();
				// A null or empty list means nothing is pending, so no task is started and only a
				// debug line is logged.
				if (billingDetailsListForImageSync != null && billingDetailsListForImageSync.size() >= 1) {
					Logger.debug("Number of images is " + billingDetailsListForImageSync.size());
					new MtrImageAutoUploadAsyncTask(this).execute();
				} else {
					Logger.debug("Number of images is less than 1 ");
				}
			}
		} catch (Exception e) {
			Logger.err(e);
			String errorMsg = e.getLocalizedMessage() == null ? getResources().getString(R.string.msg_exception)
					: e.getLocalizedMessage();
			// Title carries the line numbers of the top four stack frames, e.g. frames at 40, 25,
			// 12 and 9 give the title_error text followed by " [12.0.40<25<12<9]". A trace with
			// fewer than four frames throws here, and that exception is logged by the catch in
			// onHandleIntent.
			errorTitle = getResources().getString(R.string.title_error) + " [12.0."
					+ e.getStackTrace()[i].getLineNumber() + "<" + e.getStackTrace()[i + 1].getLineNumber() + "<"
					+ e.getStackTrace()[i + 2].getLineNumber() + "<" + e.getStackTrace()[i + 3].getLineNumber() + "]";
			new AlertDialog.Builder(this).setTitle(errorTitle).setIcon(R.drawable.error).setMessage(errorMsg)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					}).show();
		}
		Logger.end();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		try {
			Logger.debug("onLowMemory is called>>" + "totalMemory>>" + Runtime.getRuntime().totalMemory() + ">>"
					+ "maxMemory>>" + Runtime.getRuntime().maxMemory() + ">>" + "freeMemory>>"
					+ Runtime.getRuntime().freeMemory());
			CommonUtil.freeMemory();
			Logger.debug("After freeMemory>>" + "totalMemory>>" + Runtime.getRuntime().totalMemory() + ">>"
					+ "maxMemory>>" + Runtime.getRuntime().maxMemory() + ">>" + "freeMemory>>"
					+ Runtime.getRuntime().freeMemory());
		} catch (Exception e) {
			Logger.err(e);
		}
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		try {
			// Same logging and freeMemory call as onLowMemory, with the trim level added to the
			// first line.
			Logger.debug("onTrimMemory is called>>" + level + ">>" + "totalMemory>>"
					+ Runtime.getRuntime().totalMemory() + ">>" + "maxMemory>>" + Runtime.getRuntime().maxMemory()
					+ ">>" + "freeMemory>>" + Runtime.getRuntime().freeMemory());
			CommonUtil.freeMemory();
			Logger.debug("After freeMemory>>" + "totalMemory>>" + Runtime.getRuntime().totalMemory() + ">>"
					+ "maxMemory>>" + Runtime.getRuntime().maxMemory() + ">>" + "freeMemory>>"
					+ Runtime.getRuntime().freeMemory());
		} catch (Exception e) {
			Logger.err(e);
		}
	}
}
