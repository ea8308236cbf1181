/*
 * Downloads the MRDs named by mrKeys through MrdDownloadService in the background, then lets the
 * user choose where to go next. onPreExecute stops auto billing and shows a spinner.
 * doInBackground stores the service's two-slot reply in msg, where a non-null msg[0] means
 * success, and maps each kind of exception to an error text in msg[1] and a title in errorTitle.
 * On success, onPostExecute shows a dialog with three navigation buttons and starts
 * MrdDownloadAckAsyncTask. On failure, it deletes the MRD detail for mrKeys and shows an error
 * dialog. Its finally block clears the auto-billing stop and closes the database manager.
 */
package com.tcs.djb.mr.async;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import com.tcs.djb.mr.R;
import com.tcs.djb.mr.activity.ConsumerSearchActivity;
import com.tcs.djb.mr.activity.HomeActivity;
import com.tcs.djb.mr.activity.MrdDownloadActivity;
import com.tcs.djb.mr.app.AppContext;
import com.tcs.djb.mr.db.DbTransactionManager;
import com.tcs.djb.mr.exception.WebServiceException;
import com.tcs.djb.mr.net.MrdDownloadService;
import com.tcs.djb.mr.util.CommonUtil;
import com.tcs.djb.mr.util.Logger;

import java.io.IOException;
import java.net.SocketTimeoutException;

public class MrdDownloadAsyncTask extends AsyncTask<Void, Void, String> {
	private Context context;
	ProgressDialog progressDialog;
	DbTransactionManager dbTransactionManager;
	private String mrKeys;
	// [0] success message, [1] error message
	private String[] msg = new String[2];
	private String  errorTitle;
	/**
	 * Written in each branch of doInBackground and read by onPostExecute to choose between the
	 * success and error dialogs.
	 */
	private static boolean isSuccess;

	public MrdDownloadAsyncTask(Context context, String mrKeys) {

		this.context = context;
		this.mrKeys = mrKeys;
	}

	/**
	 * Removes the MRD detail rows for the given code after a failed download. It reopens the
	 * database itself and only logs failures, so the caller still goes on to show its error
	 * dialog.
	 */
	private void deleteMrdDetail(String mrdCd) {
		Logger.begin();
		try {

			dbTransactionManager = CommonUtil.reopenDb(context, dbTransactionManager);

			long rowsDeleted = dbTransactionManager.deleteMrdDetail(mrdCd);

			Logger.debug("rowsDeleted>>" + rowsDeleted);

		} catch (Exception e) {
			Logger.err(e);
		}

		Logger.end();

	}

	@Override
	protected String doInBackground(Void... params) {
		Logger.begin();
		try {

			dbTransactionManager = CommonUtil.reopenDb(context, dbTransactionManager);

			MrdDownloadService svc = new MrdDownloadService(context,
					mrKeys, dbTransactionManager);

			// The service returns a new array, which replaces the initial one; if call throws, msg
			// keeps its two null slots and the handlers below fill slot 1.
			msg = svc.call();

			isSuccess = msg[0] != null;
			// On a failed reply the service's error text doubles as the title: a reply of {null,
			// "X"} shows the title "X" and the message "X".
			if (!isSuccess)
				errorTitle = msg[1];

		} catch (SocketTimeoutException e) {
			
			// Listed before the IOException handler because SocketTimeoutException is a subclass
			// of IOException.
			Logger.err(e);
			isSuccess = false;
			msg[1] = "Socket timeout please retry";

			// Same title format in every handler: the error string, " [3.1.", the line numbers of
			// the top four stack frames joined by "<", then "]".
			errorTitle = context.getResources().getString(R.string.title_error)
					+ " [3.1."
					+ e.getStackTrace()[0].getLineNumber()
					+ "<"
					+ e.getStackTrace()[1].getLineNumber()
					+ "<"
					+ e.getStackTrace()[2].getLineNumber()
					+ "<"
					+ e.getStackTrace()[3].getLineNumber() +"]";

		} catch (IOException e) {

			Logger.err(e);
			isSuccess = false;
			msg[1] = "Connection timeout please retry";
			errorTitle = context.getResources().getString(R.string.title_error)
					+ " [3.1."
					+ e.getStackTrace()[0].getLineNumber()
					+ "<"
					+ e.getStackTrace()[1].getLineNumber()
					+ "<"
					+ e.getStackTrace()[2].getLineNumber()
					+ "<"
					+ e.getStackTrace()[3].getLineNumber() + "]";
		} catch (WebServiceException e) {
			Logger.err(e);
			isSuccess = false;

			// A message of exactly "true" is replaced by the msg_only_intranet text; any other
			// message is shown as it is.
			if ("true".equals(e.getLocalizedMessage()))
				msg[1] = context.getResources().getString(
						R.string.msg_only_intranet);
			else
				msg[1] = e.getLocalizedMessage();

			errorTitle = context.getResources().getString(R.string.title_error)
					+ " [3.1."
					+ e.getStackTrace()[0].getLineNumber()
					+ "<"
					+ e.getStackTrace()[1].getLineNumber()
					+ "<"
					+ e.getStackTrace()[2].getLineNumber()
					+ "<"
					+ e.getStackTrace()[3].getLineNumber() + "]";
		}

		catch (Exception e) {

			Logger.err(e);
			isSuccess = false;
			// Falls back from getLocalizedMessage to getMessage; the dialog message can still be
			// null.
			msg[1] = e.getLocalizedMessage();

			if (msg[1] == null)
				msg[1] = e.getMessage();

			errorTitle = context.getResources().getString(R.string.title_error)
					+ " [3.1."
					+ e.getStackTrace()[0].getLineNumber()
					+ "<"
					+ e.getStackTrace()[1].getLineNumber()
					+ "<"
					+ e.getStackTrace()[2].getLineNumber()
					+ "<"
					+ e.getStackTrace()[3].getLineNumber() + "]";
		}

		Logger.end();
		return null;
	}

	@Override
	protected void onPreExecute() {
		Logger.begin();
		try {
			
			// Auto billing stays stopped until the finally block in onPostExecute clears the flag.
			AppContext.setIsAutoBillingStopped(true);
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(context.getResources().getString(
					R.string.msg_please_wait));
			progressDialog.setCancelable(false);
			progressDialog.show();

		} catch (Exception e) {

			Logger.err(e);
		}
		Logger.end();
	}

	@Override
	protected void onPostExecute(String result) {
		Logger.begin();
		try {

			Logger.debug("isSuccess>>"+isSuccess);
			// Each button starts another screen and finishes the current one, so context must be
			// an Activity. The dialog cannot be cancelled, so the user must pick one of the three
			// buttons.
			if (isSuccess) {

				new AlertDialog.Builder(context)
				.setMessage(msg[0])
				.setTitle(R.string.title_success)
				.setIcon(R.drawable.success)
				.setCancelable(false)
				.setPositiveButton(R.string.download_more, new DialogInterface.OnClickListener()
				{	
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						Intent intent = new Intent(context, MrdDownloadActivity.class);
						context.startActivity(intent);
						((Activity)context).finish();
					}
				})
				.setNegativeButton(R.string.home, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						Intent intent = new Intent(context, HomeActivity.class);
						context.startActivity(intent);
						((Activity)context).finish();
					}
				}).setNeutralButton(R.string.start_billing, new DialogInterface.OnClickListener() 
				{	
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						Intent intent = new Intent(context, ConsumerSearchActivity.class);
						context.startActivity(intent);
						((Activity)context).finish();
					}
				}).show();

			}
			else {
				// If the background step set no title, this one has no space before "[3.1." and
				// carries one line number, taken from frame 2 of the current thread's trace.
				if (errorTitle == null)
					errorTitle = context.getResources().getString(R.string.title_error)+"[3.1."+
							Thread.currentThread().getStackTrace()[2].getLineNumber()+"]";
				// Runs before the error dialog is built; mrKeys is passed as the MRD code to
				// delete.
				deleteMrdDetail(mrKeys);

				new AlertDialog.Builder(context)
						.setTitle(errorTitle)
						.setIcon(R.drawable.error)
						.setMessage(msg[1])
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();

									}
								}).show();

			}

			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();

			// acknowledge the downloaded MRDs to the server
			if (isSuccess)
				new MrdDownloadAckAsyncTask(context, mrKeys).execute();

		} catch (Exception e) {

			// Covers failures while building or showing the result dialogs, and reports them in
			// the same four-frame title format.
			Logger.err(e);
			String localizedMessage = e.getLocalizedMessage() == null ? context
					.getResources().getString(R.string.msg_exception) : e
					.getLocalizedMessage();

			errorTitle = context.getResources().getString(R.string.title_error)
					+ " [3.1."
					+ e.getStackTrace()[0].getLineNumber()
					+ "<"
					+ e.getStackTrace()[1].getLineNumber()
					+ "<"
					+ e.getStackTrace()[2].getLineNumber()
					+ "<"
					+ e.getStackTrace()[3].getLineNumber() + "]";

			new AlertDialog.Builder(context)
					.setTitle(errorTitle)
					.setIcon(R.drawable.error)
					.setMessage(localizedMessage)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();

		}
		finally
		{
			Logger.debug("Enabling Auto Billing");
			// Cleared on every path, including after an exception in the try above.
			AppContext.setIsAutoBillingStopped(false);
			// Closes whichever manager the field last held, from doInBackground or from
			// deleteMrdDetail's reopen.
			if (dbTransactionManager != null)
				dbTransactionManager.close();
		}

		Logger.end();
	}

	/**
	 * Not an override: the progress type is Void, so AsyncTask never calls this Integer method.
	 */
	protected void onProgressUpdate(Integer... values) {

	}

}
