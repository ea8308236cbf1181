/*
 * Sends the server an acknowledgement for the MRDs selected by mrKeys, with the network call kept
 * off the UI thread. onPreExecute stops auto billing and shows a spinner the user cannot cancel.
 * doInBackground loads the MRD rows, packs their codes and demand counts into one request for
 * MrdDownloadAckService, and records the reply in msg and isSuccess. Failures there are logged and
 * turned into msg and errorTitle rather than thrown. onPostExecute only logs isSuccess; its
 * finally block dismisses the spinner, clears the auto-billing stop and closes the database
 * manager.
 */
package com.tcs.djb.mr.async;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.tcs.djb.mr.R;
import com.tcs.djb.mr.app.AppContext;
import com.tcs.djb.mr.db.DbTransactionManager;
import com.tcs.djb.mr.model.MrdDetails;
import com.tcs.djb.mr.model.soap.MrdAckRequestDetails;
import com.tcs.djb.mr.net.MrdDownloadAckService;
import com.tcs.djb.mr.util.CommonUtil;
import com.tcs.djb.mr.util.Logger;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.List;

public class MrdDownloadAckAsyncTask extends AsyncTask<Void, Void, String> {
	private Context context;
	ProgressDialog progressDialog;
	DbTransactionManager dbTransactionManager;
	/**
	 * Passed unchanged to getMrdDetailsList to choose which MRD rows are acknowledged.
	 */
	private String mrKeys;
	/**
	 * Set by doInBackground: msg holds the service reply or an error text, and errorTitle holds an
	 * error title with stack line numbers.
	 */
	private String msg, errorTitle;
	/**
	 * Static, but set back to false at the start of each run in doInBackground.
	 */
	private static boolean isSuccess;

	public MrdDownloadAckAsyncTask(Context context, String mrKeys) {
		this.context = context;
		this.mrKeys = mrKeys;
	}

	@Override
	protected String doInBackground(Void... params) {
		Logger.begin();
		isSuccess = false;
		try {

			// The manager returned here is kept in the field so that onPostExecute's finally block
			// can close it.
			dbTransactionManager = CommonUtil.reopenDb(context, dbTransactionManager);

			List<MrdDetails> mrdDetailsLst = dbTransactionManager
					.getMrdDetailsList(mrKeys);

			// With a null or empty list no request is sent, msg stays as it was and isSuccess
			// stays false.
			if (mrdDetailsLst != null && mrdDetailsLst.size() > 0) {
				// "mrdCd,noOfDmnd;" for each MRD
				StringBuffer input = new StringBuffer();
				// Two MRDs, code A1 with 30 demands and code B2 with 12, give "A1,30;B2,12;",
				// trailing semicolon included.
				for (int i = 0; i < mrdDetailsLst.size(); i++) {
					input.append(mrdDetailsLst.get(i).getMrdCd());
					input.append(",");
					input.append(mrdDetailsLst.get(i).getNoOfDmnd());
					input.append(";");
				}
				Logger.debug("input>>" + input.toString());
				MrdAckRequestDetails mrdAckRequestDetails = new MrdAckRequestDetails();
				mrdAckRequestDetails.setInput(input.toString());
				// The bill round comes from the first MRD only, so the whole request is sent under
				// that round.
				mrdAckRequestDetails.setBillRound(mrdDetailsLst.get(0).getBillRnd());
				mrdAckRequestDetails.setMtrRdrId(AppContext.getUser(context).getId());
				mrdAckRequestDetails.setSource(AppContext.getDevice(context).getId());
				mrdAckRequestDetails.setRemarks("Asynchronous Call from Android Device ");

				MrdDownloadAckService mrdDownAckService = new MrdDownloadAckService(
						context, mrdAckRequestDetails, dbTransactionManager);
				
				msg =mrdDownAckService.call();
				
				// Any non-null reply counts as success; its content is not checked.
				if(msg!=null)
				{
					isSuccess=true;	
				}
				

			}

		} catch (SocketTimeoutException e) {

			// SocketTimeoutException is a subclass of IOException, so this handler must stay ahead
			// of the IOException one to keep its own message.
			Logger.err(e);
			msg = "Socket timeout please retry";
			// The title is the error string plus the line numbers of the top four stack frames;
			// frames at 120, 85, 40 and 12 give "<title> [3.1.120<85<40<12]".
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
			msg = "Connection timeout please retry";
			errorTitle = context.getResources().getString(R.string.title_error)
					+ " [3.1."
					+ e.getStackTrace()[0].getLineNumber()
					+ "<"
					+ e.getStackTrace()[1].getLineNumber()
					+ "<"
					+ e.getStackTrace()[2].getLineNumber()
					+ "<"
					+ e.getStackTrace()[3].getLineNumber() + "]";
		} catch (Exception e) {
			// Other failures use the exception's own text, falling back from getLocalizedMessage
			// to getMessage; msg can still end up null.
			Logger.err(e);
			msg = e.getLocalizedMessage();

			if (msg == null)
				msg = e.getMessage();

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
			
			// Auto billing stays stopped until onPostExecute's finally block clears the flag.
			AppContext.setIsAutoBillingStopped(true);
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(context.getResources().getString(
					R.string.msg_acknowledging));
			// Not cancellable, so the user cannot dismiss the spinner while the acknowledgement is
			// in flight.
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
			
		} catch (Exception e) {
			// Reached only by exceptions thrown in this method's try; the msg and errorTitle set
			// in doInBackground are not shown here.
			Logger.err(e);

			// Falls back to the msg_exception string when the exception carries no message.
			String localizedMessage = e.getLocalizedMessage() == null ? context.getResources()
					.getString(R.string.msg_exception) : e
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
										int whichButton) {

									dialog.dismiss();

								}
							}).show();
		}

		finally {
			
			// Runs on every path, so the spinner is removed, auto billing resumes and the manager
			// is closed even after an error.
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			Logger.debug("Enabling Auto Billing");
			AppContext.setIsAutoBillingStopped(false);
			// Still null if reopenDb threw before assigning it.
			if (dbTransactionManager != null)
				dbTransactionManager.close();
		}

		Logger.end();
	}

	/**
	 * Not an override: the task's progress type is Void, so AsyncTask never calls this Integer
	 * method.
	 */
	protected void onProgressUpdate(Integer... values) {

	}

}
