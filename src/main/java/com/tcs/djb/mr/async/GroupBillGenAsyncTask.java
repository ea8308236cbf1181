/*
 * Bills a list of accounts one at a time on a background thread and writes each account's outcome
 * into that entry's status. When the run ends it shows a summary with the account number and
 * status of every entry. onPreExecute stops auto billing and shows a horizontal progress dialog
 * whose Cancel button lets the user pause the run, then either resume it or cancel the rest. The
 * flags isOnHold and isCancelled are written by those UI callbacks and read by the loop in
 * doInBackground. onPostExecute dismisses the dialog, re-enables auto billing and closes the
 * database manager in every case.
 */
package com.tcs.djb.mr.async;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.ArrayAdapter;

import com.tcs.djb.mr.R;
import com.tcs.djb.mr.activity.GroupBillingActivity;
import com.tcs.djb.mr.app.AppConfig;
import com.tcs.djb.mr.app.AppContext;
import com.tcs.djb.mr.db.DbTransactionManager;
import com.tcs.djb.mr.model.BillDetails;
import com.tcs.djb.mr.model.BillingDetails;
import com.tcs.djb.mr.net.BillGenService;
import com.tcs.djb.mr.util.Logger;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.List;

public class GroupBillGenAsyncTask extends AsyncTask<Void, Integer, String> {
	
	/**
	 * Holds the entry being billed; the value given to the constructor is replaced by each list
	 * entry as the loop advances.
	 */
	private BillingDetails billingDetails;
	
	BillDetails billDetails;
	
	DbTransactionManager dbTransactionManager;
	
	/**
	 * Counts service calls that returned without throwing; entries that fail or are cancelled do
	 * not add to it.
	 */
	int count =0;
	private String errorTitle;
	
	String errorMsg="Network error. Please try after some time.";
	
	List<BillingDetails> billingDetailsList;
	
	/** True when the user has confirmed cancelling the remaining bills */
	private boolean isCancelled = false;
	
	/**
	 * Set while the cancel confirmation is open so the loop waits before starting the next entry;
	 * either confirmation button clears it.
	 */
	private boolean isOnHold;
	
	private Context context;
	
	private ProgressDialog progressDialog;
	
	public GroupBillGenAsyncTask(Context context,DbTransactionManager dbTransactionManager,List<BillingDetails> billingDetailsList,
			BillingDetails billingDetails) {
		this.context = context;
		this.billingDetailsList = billingDetailsList;
		this.billingDetails = billingDetails;
		this.dbTransactionManager = dbTransactionManager;
	}

	@Override
	protected String doInBackground(Void... params) {
		Logger.begin();
		try {
			for(int i=0;i<billingDetailsList.size();i++){
				billingDetails = billingDetailsList.get(i);
				Logger.debug(i + ">>isOnHold>>" + isOnHold
						+ ">>isCancelled>>" + isCancelled);
				try {
					// While on hold, the index is stepped back so the for-increment lands on the
					// same entry again, and the loop spins there until a confirmation button
					// clears the flag. A bill already in progress when Cancel is pressed still
					// finishes first.
					if (isOnHold) {
						i=i-1;
						continue;
					}
					// After cancellation, each remaining entry is only marked and the service is
					// not called; the loop still runs to the end so that every entry gets a
					// status.
					if (isCancelled){
						//Bill Cancelled
						billingDetailsList.get(i).setStatus("Operation Cancelled");
						continue;
					}else{	
						Logger.debug(i + ">>billingDetails>>"
								+ billingDetails);
						billingDetails.setMode("Group");
						// The reply's remarks become the entry's status, so an accepted bill and a
						// server-side rejection both appear as text in the summary.
						billDetails = new BillGenService(context,billingDetails, dbTransactionManager).call();
						count++;
						//Set the BillingDetails Status >>
						billingDetailsList.get(i).setStatus(billDetails.getRemarks());
					}
			
				} catch (SocketTimeoutException st) {
					// A timeout only marks this entry and the loop goes on to the next one. This
					// catch must stay ahead of the IOException catch because
					// SocketTimeoutException is a subclass of it.
					Logger.err(st);
					errorMsg = "Socket timeout please retry";
					billingDetailsList.get(i).setStatus(errorMsg);
					//Set the BillingDetails Status
				} catch (IOException io) {
					Logger.err(io);
					errorMsg = "Connection timeout please retry";
					billingDetailsList.get(i).setStatus(errorMsg);
					//Set the BillingDetails Status
				} catch (Exception e) {
					Logger.err(e);
					//Set the BillingDetails Status
					billingDetailsList.get(i).setStatus((e.getLocalizedMessage() == null) ? "There was a problem performing the action"
							: e.getLocalizedMessage());
				}
				
				/*
				 * Increment progress Bar value
				 * 
				 */
				publishProgress(i+1);
				
				/*
				 * Check Image sync Status
				 * Group Billing stops
				 * when more images than the configured limit are not synced
				 */
				List<BillingDetails> imageSyncList = dbTransactionManager
						.getBillingDetailsListForImageSync();
				// Checked after every entry, cancelled ones included. If more entries wait for
				// image sync than IMAGE_SYNC_LIMIT (for example 11 pending with a limit of 10),
				// the loop stops and later entries keep whatever status they had. The check sits
				// outside the per-entry try, so a limit that does not parse as an integer ends the
				// whole loop through the outer catch.
				if (imageSyncList != null
						&& imageSyncList.size() > Integer
								.parseInt(AppConfig
										.getConfig("IMAGE_SYNC_LIMIT"))) {
					errorMsg = "Please sync image first";
					//Stop Group Billing
					break;
				}
				/* To check the Image Sync Status Ends Here*/
			}
			
		} catch (Exception e) {
			// Reached only by failures outside the per-entry try; the loop ends and onPostExecute
			// still shows the summary.
			Logger.err(e);
			errorMsg = (e.getLocalizedMessage() == null) ? context
					.getResources().getString(R.string.msg_exception)
					: e.getLocalizedMessage();
			// The title appends the line numbers of the top four stack frames after a fixed
			// prefix.
			errorTitle = context.getResources().getString(R.string.title_error)
					+ " [5.4." + e.getStackTrace()[0].getLineNumber() + "<"
					+ e.getStackTrace()[1].getLineNumber() + "<"
					+ e.getStackTrace()[2].getLineNumber() + "<"
					+ e.getStackTrace()[3].getLineNumber() + "]";
		}
		Logger.end();
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		Logger.begin();
		try {
			super.onPostExecute(result);
			// The dialog may already be gone if the user confirmed cancelling.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
					context,
					android.R.layout.simple_list_item_activated_1);
			// Each row shows the account number and, on a second line, the status set during the
			// loop; entries the loop never reached keep their earlier status.
			for(int i=0;i<billingDetailsList.size();i++){
				arrayAdapter.add(billingDetailsList.get(i).getKno() + "\n" + billingDetailsList.get(i).getStatus());
			}
            // Refresh opens a new Group Billing screen, and Cancel only closes the summary.
            new AlertDialog.Builder(context)
            		.setAdapter(arrayAdapter, null)
					.setTitle(R.string.title_summary)
					.setIcon(R.drawable.success)
					.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {										
									}
								})
					.setPositiveButton(R.string.refresh, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									//Reload the Group Billing screen
									Intent intent = new Intent(context, GroupBillingActivity.class);
									context.startActivity(intent);
								}
						})
					.show();
		} catch (Exception e) {
			Logger.err(e);
			
			String message = (e.getLocalizedMessage() == null) ? context
					.getResources().getString(R.string.msg_exception)
					: e.getLocalizedMessage();
			errorTitle = context.getResources().getString(R.string.title_error)
					+ " [5.4." + e.getStackTrace()[0].getLineNumber() + "<"
					+ e.getStackTrace()[1].getLineNumber() + "<"
					+ e.getStackTrace()[2].getLineNumber() + "<"
					+ e.getStackTrace()[3].getLineNumber() + "]";
			
			new AlertDialog.Builder(context)
					.setTitle(errorTitle)
					.setIcon(R.drawable.error)
					.setMessage(message)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
		} finally {
			Logger.debug("Enabling Auto Billing");
			// Runs whatever happens above, undoing the stop set in onPreExecute and closing the
			// manager, so the manager passed in cannot be used after the task ends.
			AppContext.setIsAutoBillingStopped(false);
			dbTransactionManager.close();
		}
	}

	@Override
	protected void onPreExecute() {
		try {
			Logger.debug("Disabling Auto Billing On");
			/*
			 * Disable Auto Billing Functionality
			 */
			AppContext.setIsAutoBillingStopped(true);
			Logger.debug("Auto Billing Disabled");
			
			// Max is the number of entries and doInBackground publishes i+1 after each one, so
			// with 5 entries the bar reads 3/5 after the third. The horizontal style set below
			// replaces the spinner style.
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(context.getResources().getString(
					R.string.msg_please_wait));
			// Back cannot dismiss the dialog, so stopping goes through the Cancel button.
			progressDialog.setCancelable(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setProgress(0);
			progressDialog.setMax(billingDetailsList.size());
			
			progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context
					.getResources().getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Logger.debug("  progressDialog.setButton onClick>>> Cancel ");
							// The hold is set before the confirmation appears so no new bill
							// starts while the user decides. Pressing a dialog button also
							// dismisses the progress dialog, which is why resuming shows it again.
							isOnHold = true;
							new AlertDialog.Builder(context)
									.setTitle(R.string.title_confirm)
									.setIcon(R.drawable.warning)
									.setMessage(
											context.getResources()
													.getString(
															R.string.msg_cancel_progress))
									.setPositiveButton(
											R.string.ok,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													// Confirming marks every entry not yet billed as
													// cancelled and releases the hold so the loop can
													// run to its end.
													isCancelled = true;
													isOnHold = false;
													Logger.debug(" isCancelled>>"
															+ isCancelled);
													if (progressDialog != null
															&& progressDialog
																	.isShowing()) {
														progressDialog
																.dismiss();
													}

													dialog.cancel();
												}
											})
									.setNegativeButton(
											R.string.cancel,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													Logger.debug("Resumed>>"
															+ isCancelled);
													isOnHold = false;
													dialog.cancel();
													if (progressDialog != null
															&& !progressDialog
																	.isShowing()) {
														progressDialog.show();
													}
												}
											}).show();
						}
					});
			
			// Unlike the Cancel button, this path does not set the hold, so billing continues
			// while this confirmation is open.
			progressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							Logger.debug("setOnCancelListener>>> Cancel ");

							new AlertDialog.Builder(context)
									.setTitle(R.string.title_confirm)
									.setIcon(R.drawable.warning)
									.setMessage(
											context.getResources()
													.getString(
															R.string.msg_cancel_progress))
									.setPositiveButton(
											R.string.ok,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													isCancelled = true;
													isOnHold = false;
													Logger.debug(" isCancelled>>"
															+ isCancelled);
													if (progressDialog != null
															&& progressDialog
																	.isShowing()) {
														progressDialog
																.dismiss();
													}

													dialog.cancel();
												}
											})
									.setNegativeButton(
											R.string.cancel,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													isOnHold = false;
													Logger.debug("Resumed>>"
															+ isCancelled);
													dialog.cancel();
													if (progressDialog != null
															&& !progressDialog
																	.isShowing()) {
														progressDialog.show();
													}

												}
											}).show();
						}
					});
			if (progressDialog != null && !progressDialog.isShowing()) {
				progressDialog.show();
			}
		} catch (Exception e) {
			// A failure here is only logged; the background work still runs.
			Logger.err(e);
		}
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		Logger.begin();
		super.onProgressUpdate(progress);
		Logger.debug("progress[0]>>>" + progress[0]);
		// progress[0] is the number of entries handled so far.
		progressDialog.setProgress(progress[0]);
		Logger.end();
	}
}
