/*
 * Generates a bill for one BillingDetails record off the UI thread. onPreExecute marks auto
 * billing as stopped in AppContext and shows a non-cancellable progress dialog. doInBackground
 * calls BillGenService and records success or an error message and title. onPostExecute, on the UI
 * thread, reports success to the handler or shows the error in an AlertDialog. Its finally block
 * always clears the auto-billing flag and dismisses the progress dialog.
 */
package com.tcs.djb.mr.async;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;

import com.tcs.djb.mr.R;
import com.tcs.djb.mr.app.AppContext;
import com.tcs.djb.mr.db.DbTransactionManager;
import com.tcs.djb.mr.model.BillDetails;
import com.tcs.djb.mr.model.BillingDetails;
import com.tcs.djb.mr.model.Response;
import com.tcs.djb.mr.net.BillGenService;
import com.tcs.djb.mr.util.Logger;

import java.io.IOException;
import java.net.SocketTimeoutException;

/**
 * 
 * {@code BillGenAsyncTask} is being used for this class is for creating a service for bill generation
 */
public class BillGenAsyncTask extends AsyncTask<Void, Void, String> {

	/**
	 * Result code put in the Response sent to the handler after a bill is generated; failures
	 * never reach the handler and are shown as a dialog instead.
	 */
	public static final int RET_SUCCESS = 1; 

	private Context context;
	private BillDetails billDetails;
	private BillingDetails billingDetails;
	private DbTransactionManager dbTransactionManager;
	private Handler handler;
	private ProgressDialog progressDialog;

	/**
	 * Kept when BillGenService returns null without throwing; each catch block in doInBackground
	 * overwrites it.
	 */
	private String errorMsg = "Network error. Please try after some time.";
	private String errorTitle;

	/**
	 * Written in doInBackground and read in onPostExecute, which AsyncTask runs after
	 * doInBackground returns, so the outcome crosses from the worker thread to the UI thread.
	 */
	private boolean isBillGenSuccessful = false;


	public BillGenAsyncTask(Context context, DbTransactionManager dbTransactionManager, Handler handler,
			ProgressDialog progressDialog, BillingDetails billingDetails) {
		this.context = context;
		this.dbTransactionManager = dbTransactionManager;
		this.handler = handler;
		this.progressDialog = progressDialog;		
		this.billingDetails = billingDetails;
	}



	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected String doInBackground(Void... params) {
		Logger.begin();
		try {
			// A non-null BillDetails is the only success signal; the String this method returns is
			// always null and onPostExecute does not use it.
			billDetails = new BillGenService(context, billingDetails, dbTransactionManager).call();
			if(billDetails != null)
			{
				isBillGenSuccessful = true;
			}
		} catch (SocketTimeoutException e) {
			Logger.err(e);
			errorMsg = "Socket timeout please retry";
			// Title ends with the line numbers of the top four stack frames, e.g. 88, 41, 30 and
			// 12 give " [5.1.88<41<30<12]".
			errorTitle = context.getResources().getString(R.string.title_error) + " [5.1." 
					+e.getStackTrace()[0].getLineNumber()+"<"+e.getStackTrace()[1].getLineNumber()+"<"
					+e.getStackTrace()[2].getLineNumber()+"<"+e.getStackTrace()[3].getLineNumber()+"]";
		} catch (IOException e) {
			Logger.err(e);
			errorMsg = "Connection timeout please retry";
			errorTitle = context.getResources().getString(R.string.title_error) + " [5.1." 
					+e.getStackTrace()[0].getLineNumber()+"<"+e.getStackTrace()[1].getLineNumber()+"<"
					+e.getStackTrace()[2].getLineNumber()+"<"+e.getStackTrace()[3].getLineNumber()+"]";
		} catch (Exception e) {
			Logger.err(e);
			errorMsg = e.getLocalizedMessage() == null ? context.getResources()
					.getString(R.string.msg_exception) : e.getLocalizedMessage();
					errorTitle = context.getResources().getString(R.string.title_error) + " [5.1." 
							+e.getStackTrace()[0].getLineNumber()+"<"+e.getStackTrace()[1].getLineNumber()+"<"
							+e.getStackTrace()[2].getLineNumber()+"<"+e.getStackTrace()[3].getLineNumber()+"]";
		}
		Logger.end();
		return null;
	}


	protected void onProgressUpdate(Integer... values) {
		Logger.begin();
		Logger.end();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(String result) {
		Logger.begin();
		try {
			if(isBillGenSuccessful) {
				if(handler != null) {
					// Message code 3 carries a Response with RET_SUCCESS and the success text;
					// with a null handler a success produces no notification.
					handler.obtainMessage(3, new Response(RET_SUCCESS, context.getResources().getString(R.string.msg_bill_gen_success))).sendToTarget();
				}
			}else {
				// Reached both after a caught exception and when the service returned null; in the
				// latter case errorTitle is still null and errorMsg holds the default network
				// text.
				Logger.debug("Error>>" + errorMsg);
				new AlertDialog.Builder(context)
				.setTitle(errorTitle)
				.setIcon(R.drawable.error)
				.setMessage(errorMsg)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.cancel();
							}
						}).show();
			}

		} catch (Exception e) {
			Logger.err(e);
			String errorMsg = e.getLocalizedMessage() == null ? context.getResources()
					.getString(R.string.msg_exception) : e.getLocalizedMessage();
					errorTitle = context.getResources().getString(R.string.title_error) + " [5.1." 
							+e.getStackTrace()[0].getLineNumber()+"<"+e.getStackTrace()[1].getLineNumber()+"<"
							+e.getStackTrace()[2].getLineNumber()+"<"+e.getStackTrace()[3].getLineNumber()+"]";
					new AlertDialog.Builder(context)
					.setTitle(errorTitle)
					.setIcon(R.drawable.error)
					.setMessage(errorMsg)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					}).show();
		}finally{
			// Runs whatever the outcome and undoes the flag set in onPreExecute; no other method
			// here clears it.
			Logger.debug("Enabling Auto Billing");
			AppContext.setIsAutoBillingStopped(false);
			if(progressDialog != null && progressDialog.isShowing()){
				progressDialog.dismiss();
			}
		}
	}

	@Override
	protected void onPreExecute() {
		Logger.begin();
		try {
			Logger.debug("Disabling Auto Billing On");
			// Set before any dialog work, so the flag is on even if showing the dialog fails
			// below.
			AppContext.setIsAutoBillingStopped(true);
			Logger.debug("Auto Billing Disabled");
			// A dialog passed in by the caller is reused, otherwise a spinner is created;
			// disabling cancel keeps it on screen until onPostExecute dismisses it.
			if(progressDialog == null){
				progressDialog = new ProgressDialog(context);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			}
			progressDialog.setMessage(context.getResources()
					.getString(R.string.msg_please_wait));
			progressDialog.setCancelable(false);
			progressDialog.show();
		} catch (Exception e) {
			Logger.err(e);
			String errorMsg = e.getLocalizedMessage() == null ? context.getResources()
					.getString(R.string.msg_exception) : e.getLocalizedMessage();
					errorTitle = context.getResources().getString(R.string.title_error) + " [5.1." 
							+e.getStackTrace()[0].getLineNumber()+"<"+e.getStackTrace()[1].getLineNumber()+"<"
							+e.getStackTrace()[2].getLineNumber()+"<"+e.getStackTrace()[3].getLineNumber()+"]";
					new AlertDialog.Builder(context)
					.setTitle(errorTitle)
					.setIcon(R.drawable.error)
					.setMessage(errorMsg)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					}).show();
		}
		Logger.end();
	}
}
