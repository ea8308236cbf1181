/*
 * Shows one device's registration details and lets the user view, edit and send them. onCreate
 * fills the device ID, IMEI and Android version from the device and loads the status choices from
 * the local DB. It then fills the other fields from a background server fetch, or from the local
 * DB when there is no connection, and any record with a non-empty status opens read-only. The
 * single save button acts on its current label: Edit unlocks the fields, and any other label
 * confirms and then runs updateToServer. After a successful send, saveInDb stores the form locally
 * and locks the fields again.
 */
package com.tcs.djb.mr.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.tcs.djb.mr.R;
import com.tcs.djb.mr.app.AppConfig;
import com.tcs.djb.mr.app.AppContext;
import com.tcs.djb.mr.db.DbTransactionManager;
import com.tcs.djb.mr.fragment.FragmentDatePicker;
import com.tcs.djb.mr.model.DeviceDetails;
import com.tcs.djb.mr.model.DropDown;
import com.tcs.djb.mr.net.DeviceRegService;
import com.tcs.djb.mr.net.GetDeviceDetailService;
import com.tcs.djb.mr.util.CommonUtil;
import com.tcs.djb.mr.util.Logger;
import com.tcs.djb.mr.util.UtilityForAll;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Calendar;

/**
 * The activity owns the DB manager for its whole lifetime: onCreate opens it and onDestroy closes
 * it. Both inner tasks and the save path use that same manager. The activity is its own spinner
 * selection listener, but selection only matters when the form is read at save time.
 */
public class DeviceRegActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
	private Button btnBack;
	private Spinner spStatus;
	/**
	 * Backing array for the status spinner, in the same order as the adapter. Because ArrayAdapter
	 * uses the position as the item id, spStatus.getSelectedItemId() can index this array
	 * directly.
	 */
	private DropDown[] spStatusArray;
	private EditText etDeviceId;
	private EditText etModelNo;
	private EditText etImeiNo;
	private EditText etSimNo;
	private EditText etAndroidVersion;
	private EditText etMadeBy;
	private EditText etSupplier;
	private TextView etDateOfPurchase;
	private TextView etWarrantEndDate;
	private TextView etOperationReceiveDate;
	private EditText etAssetDescription;

	private String simNo;
	private long count;
	/**
	 * Object that updateToServer fills and sends. onCreate creates it with only the device ID set,
	 * or replaces it with the stored record when offline. saveInDb replaces it with a fresh copy
	 * built from the form.
	 */
	private DeviceDetails deviceDetails;
	/**
	 * Last record shown or saved. It is updated after each load from the server or DB and after
	 * each local save.
	 */
	private DeviceDetails deviceDetailsTemp;
	private Button btnSave;
	private DbTransactionManager dbTransactionManager;
	/**
	 * Current label of the save button, and the mode switch for it. onCreate sets Save,
	 * setEditMode sets Update and setReadOnlyMode sets Edit. The click handler compares against
	 * Edit to decide whether to unlock the fields or to send.
	 */
	private String btnText;
	private String task;
	private Context context;
	private String errorTitle;
	private String errorMsg;
	private int year;
	private int month;
	private int day;
	/**
	 * One dialog field shared by both background tasks: each onPreExecute creates and shows a new
	 * one, and each onPostExecute dismisses whatever this field holds at that moment.
	 */
	ProgressDialog progressDialog;

	/**
	 * Asks for confirmation before leaving. OK opens AdminHomeActivity and finishes this screen;
	 * Cancel does nothing, so the user stays here with the form as it was.
	 */
	@Override
	public void onBackPressed() {

		Logger.begin();
		new AlertDialog.Builder(DeviceRegActivity.this).setTitle(R.string.title_confirm).setIcon(R.drawable.left)
				.setMessage(R.string.msg_back).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent lIntent = new Intent(DeviceRegActivity.this, AdminHomeActivity.class);
						startActivity(lIntent);
						finish();
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// do nothing
					}
				}).show();
		Logger.end();
	}

	/**
	 * Builds the screen in a fixed order. The DB is opened before AppConfig.populate and the
	 * status lookup, the adapter is set before any setDetails call picks a spinner index, and the
	 * read-only fields are filled before the record loads. Any exception inside the try is logged
	 * and shown in a dialog instead of ending the activity.
	 */
	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		Logger.begin();
		super.onCreate(pSavedInstanceState);
		try {
			setContentView(R.layout.activity_device_reg);

			getSupportActionBar().setTitle(R.string.header_reg_device);
			getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.attention));

			dbTransactionManager = new DbTransactionManager(getApplicationContext());
			// AppConfig.populate on the next line receives this manager, so it must be opened
			// first.
			dbTransactionManager.open();
			AppConfig.populate(getApplicationContext(), dbTransactionManager);

			etDeviceId = (EditText) findViewById(R.id.device_reg_et_device_id);
			etModelNo = (EditText) findViewById(R.id.device_reg_et_model_no);
			etImeiNo = (EditText) findViewById(R.id.device_reg_et_imei_no);
			etSimNo = (EditText) findViewById(R.id.device_reg_et_sim_no);
			etAndroidVersion = (EditText) findViewById(R.id.device_reg_et_android_version);

			etMadeBy = (EditText) findViewById(R.id.device_reg_et_made_by);
			etSupplier = (EditText) findViewById(R.id.device_reg_et_supplier);
			etDateOfPurchase = (TextView) findViewById(R.id.device_reg_et_date_of_purchase);
			etWarrantEndDate = (TextView) findViewById(R.id.device_reg_et_warranty_end_date);
			etOperationReceiveDate = (TextView) findViewById(R.id.device_reg_et_operation_receive_date);

			etAssetDescription = (EditText) findViewById(R.id.device_reg_et_asset_description);

			// Button
			btnBack = (Button) findViewById(R.id.device_reg_btn_back);
			
			// Spinner
			spStatus = (Spinner) findViewById(R.id.device_reg_sp_status);

			btnSave = (Button) findViewById(R.id.device_reg_btn_save);
			btnText = getResources().getString(R.string.btn_save);
			btnSave.setText(btnText);

			Calendar lCalendar = Calendar.getInstance();
			year = lCalendar.get(Calendar.YEAR);
			month = lCalendar.get(Calendar.MONTH);
			day = lCalendar.get(Calendar.DAY_OF_MONTH);

			// Spinner for device status
			spStatus.setOnItemSelectedListener(this);
			// The manager returned by CommonUtil.reopenDb replaces the field before each DB use
			// here and in saveInDb. Later calls and the close in onDestroy therefore use whichever
			// instance was returned last.
			dbTransactionManager = CommonUtil.reopenDb(this, dbTransactionManager);
			spStatusArray = dbTransactionManager.getDropDown("DROP_DOWN_DEVICE_DETAILS_STATUS");

			// The spinner shows each DropDown through the adapter's default text rendering. Its
			// positions match spStatusArray indexes, which is what setDetails and the save paths
			// rely on.
			ArrayAdapter<DropDown> spStatusAdapter = new ArrayAdapter<DropDown>(this, R.layout.spinner_layout, spStatusArray);
			spStatus.setAdapter(spStatusAdapter);

			// The device ID, IMEI and, further down, the Android version come from the device and
			// are disabled here. Neither setEditMode nor setReadOnlyMode touches them, so they
			// stay read-only in every mode.
			etDeviceId.setText(CommonUtil.getDeviceId(this));
			etDeviceId.setEnabled(false);
			etImeiNo.setText(AppContext.getImei());
			etImeiNo.setEnabled(false);

			// Each of the three date fields opens a FragmentDatePicker. The picker is given the
			// field to write into, the format string and the current time in milliseconds.
			etDateOfPurchase.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// Creating fragment object which is the DialogFragment
					FragmentDatePicker fragment = new FragmentDatePicker(etDateOfPurchase, "dd-mm-yyyy",
							System.currentTimeMillis());
					FragmentManager fragmentManager = getSupportFragmentManager();
					fragment.show(fragmentManager, "Date Picker");
				}
			});

			etWarrantEndDate.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {

					// Unlike the other two pickers, the warranty end date picker also receives an
					// extra 0L argument.
					FragmentDatePicker fragment = new FragmentDatePicker(etWarrantEndDate, "dd-mm-yyyy",
							System.currentTimeMillis(), 0L);
					FragmentManager fragmentManager = getSupportFragmentManager();
					fragment.show(fragmentManager, "Date Picker");
				}
			});

			etOperationReceiveDate.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					Logger.debug("Calling view Id>>" + etOperationReceiveDate.getId());

					FragmentDatePicker fragment = new FragmentDatePicker(etOperationReceiveDate, "dd-mm-yyyy",
							System.currentTimeMillis());
					FragmentManager fragmentManager = getSupportFragmentManager();
					fragment.show(fragmentManager, "Date Picker");
				}
			});

			etAndroidVersion.setText(CommonUtil.getAndroidVersion());
			etAndroidVersion.setEnabled(false);

			// Load details from the server, or from the local DB when offline
			String deviceId = CommonUtil.getDeviceId(this);
			Logger.debug("deviceId>>>>>>>"+deviceId);
			// Only the device ID is set before the fetch, so that object carries the key the
			// server lookup uses.
			deviceDetails = new DeviceDetails();
			deviceDetails.setDeviceId(deviceId);

			// Online, the fields are filled later in GetDeviceDetailsAsyncTask.onPostExecute;
			// offline, they are filled right away from the record stored locally.
			if (CommonUtil.hasNetConnection(this)) {
				new GetDeviceDetailsAsyncTask(this, deviceDetails).execute();

			} else {
				dbTransactionManager = CommonUtil.reopenDb(this, dbTransactionManager);
				deviceDetails = dbTransactionManager.getDeviceDetails();
				setDetails(deviceDetails);
				deviceDetailsTemp = deviceDetails;
				// A record with a non-empty status counts as already registered and opens locked
				// with the Edit label. Otherwise the form stays editable and the button keeps the
				// Save label.
				if (null != deviceDetails && !UtilityForAll.isEmptyString(deviceDetails.getStatus())) {
					setReadOnlyMode();
				}
			}

		} catch (Exception pE) {
			Logger.err(pE);

			String errorMsg = getResources().getString(R.string.msg_exception);
			if (pE.getLocalizedMessage() != null) {
				errorMsg = pE.getLocalizedMessage();
			}
			// The title adds the line numbers of the first four stack frames. For example, frames
			// at 120, 95, 40 and 12 give the suffix " [7.1.120<95<40<12]".
			errorTitle = getResources().getString(R.string.title_error) + " [7.1." + pE.getStackTrace()[0].getLineNumber() + "<"
					+ pE.getStackTrace()[1].getLineNumber() + "<" + pE.getStackTrace()[2].getLineNumber() + "<"
					+ pE.getStackTrace()[3].getLineNumber() + "]";
			new AlertDialog.Builder(DeviceRegActivity.this).setTitle(errorTitle).setIcon(R.drawable.error).setMessage(errorMsg)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

						/**
						 * On Click Listener Interface implemented with
						 * onClick(...) method
						 */
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					}).show();
		}

		// This listener is attached after the try, so it is set even when part of the setup above
		// failed.
		btnSave.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {

				Logger.debug("Button Text>>" + btnSave.getText());
				// Labels are compared ignoring case. With the Edit label, the click only unlocks
				// the fields; with Save or Update, it asks for confirmation first.
				try {
					// In view mode the edit button switches the screen to
					// editable mode
					if (btnText.equalsIgnoreCase(getResources().getString(R.string.btn_edit))) {
						setEditMode();
					} else {

						// set confirmation
						new AlertDialog.Builder(DeviceRegActivity.this).setTitle(R.string.title_confirm)
								.setIcon(R.drawable.warning).setMessage(getResources().getString(R.string.msg_confirm_save))
								.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Nothing is sent until the user confirms; Cancel closes
										// the dialog and leaves the form unchanged.
										updateToServer();
									}
								}).setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								}).show();

					}
				} catch (Exception pE) {
					Logger.err(pE);
					String errorMsg = getResources().getString(R.string.msg_exception);
					if (pE.getLocalizedMessage() != null) {
						errorMsg = pE.getLocalizedMessage();
					}
					errorTitle = getResources().getString(R.string.title_error) + " [7.1." + pE.getStackTrace()[0].getLineNumber()
							+ "<" + pE.getStackTrace()[1].getLineNumber() + "<" + pE.getStackTrace()[2].getLineNumber() + "<"
							+ pE.getStackTrace()[3].getLineNumber() + "]";
					new AlertDialog.Builder(DeviceRegActivity.this).setTitle(errorTitle).setIcon(R.drawable.error).setMessage(errorMsg)
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

								/**
								 * On Click Listener Interface implemented with
								 * onClick(...) method
								 */
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.dismiss();
								}
							}).show();

				}

			}
		});


		// The on-screen back button reuses onBackPressed, so both routes show the same
		// confirmation.
		btnBack.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) {
		onBackPressed(); } });

		Logger.end();
	}
 


	@Override
	protected void onDestroy() {
		Logger.begin();
		// Closes the manager currently held in the field, which may be a later instance returned
		// by reopenDb.
		dbTransactionManager.close();
		super.onDestroy();
		Logger.end();
	}


	/**
	 * The choice is only logged here. Save paths read the spinner's current selection directly
	 * rather than tracking it through this callback.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		Logger.begin();
		Logger.debug("position>>>" + position + ">>>id>>>.>" + id);
		Logger.end();
	}

	/**
	 * Logs the runtime's total, max and free memory before and after CommonUtil.freeMemory.
	 * Failures are only logged so the callback never throws.
	 */
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		try {
			Logger.debug("onLowMemory is called>>"
                    + "totalMemory>>" + Runtime.getRuntime().totalMemory()
                    + ">>maxMemory>>" + Runtime.getRuntime().maxMemory()
                    + ">>freeMemory>>" + Runtime.getRuntime().freeMemory());
			CommonUtil.freeMemory();
			Logger.debug("After freeMemory>>"
                    + "totalMemory>>" + Runtime.getRuntime().totalMemory()
                    + ">>maxMemory>>" + Runtime.getRuntime().maxMemory()
                    + ">>freeMemory>>" + Runtime.getRuntime().freeMemory());
		} catch (Exception e) {
			Logger.err(e);
		}
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Reapplies the label for the current mode, so the button's text and the mode kept in
		// btnText match whenever the screen comes back.
		btnSave.setText(btnText);
		super.onResume();
	}

	/**
	 * Same before-and-after memory logging as onLowMemory, with the trim level added to the first
	 * message.
	 */
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		try {
			
			Logger.debug("onTrimMemory is called>>"+level+">>"
                    + "totalMemory>>" + Runtime.getRuntime().totalMemory()
                    + ">>maxMemory>>" + Runtime.getRuntime().maxMemory()
                    + ">>freeMemory>>" + Runtime.getRuntime().freeMemory());
			CommonUtil.freeMemory();
			Logger.debug("After freeMemory>>"
                    + "totalMemory>>" + Runtime.getRuntime().totalMemory()
                    + ">>maxMemory>>" + Runtime.getRuntime().maxMemory()
                    + ">>freeMemory>>" + Runtime.getRuntime().freeMemory());
		} catch (Exception e) {
			Logger.err(e);
		}
		
	}

	/**
	 * Sends the device record to the server in the background. doInBackground always returns null;
	 * the outcome travels through the isSuccess and errorMsg fields, which onPostExecute reads on
	 * the UI thread.
	 */
	public class DeviceRegAsyncTask extends AsyncTask<Void, Void, String> {

		/**
		 * Default message, kept when the service returns without throwing but with a result other
		 * than "Y".
		 */
		String errorMsg = "Network error. Please try after some time.";
		private Context context;
		/**
		 * Result of DeviceRegService.callService; only "Y", ignoring case, counts as success. It
		 * stays null when the call throws.
		 */
		private String isSuccess;
		/**
		 * This field hides the activity's deviceDetails inside this class; it holds the object
		 * updateToServer passed in.
		 */
		private DeviceDetails deviceDetails;
		private String errorTitle;

		public DeviceRegAsyncTask(Context context, DeviceDetails deviceDetails) {
			this.context = context;
			this.deviceDetails = deviceDetails;
		}

		@Override
		protected String doInBackground(Void... params) {
			Logger.begin();

			try {

				// Runs off the UI thread and is given the activity's shared DB manager.
				DeviceRegService deviceRegService = new DeviceRegService(DeviceRegActivity.this, this.deviceDetails,
						dbTransactionManager);
				isSuccess = deviceRegService.callService();

			} catch (SocketTimeoutException ste) {

				Logger.err(ste);
				errorMsg = "Connection Timed out after 600 sec.";
				errorTitle = context.getResources().getString(R.string.title_error) + " [3.1." + ste.getStackTrace()[0].getLineNumber()
						+ "<" + ste.getStackTrace()[1].getLineNumber() + "<" + ste.getStackTrace()[2].getLineNumber() + "<"
						+ ste.getStackTrace()[3].getLineNumber() + "]";
			} catch (IOException ioe) {

				Logger.err(ioe);
				// Only a 404 status keeps the exception text. Every other I/O failure, and every
				// socket timeout, shows the fixed timeout message.
				if (ioe.getLocalizedMessage() != null && ioe.getLocalizedMessage().contains("HTTP status: 404")) {
					errorMsg = ioe.getLocalizedMessage();
				} else {
					errorMsg = "Connection Timed out after 600 sec.";
				}
				errorTitle = context.getResources().getString(R.string.title_error) + " [3.1." + ioe.getStackTrace()[0].getLineNumber()
						+ "<" + ioe.getStackTrace()[1].getLineNumber() + "<" + ioe.getStackTrace()[2].getLineNumber() + "<"
						+ ioe.getStackTrace()[3].getLineNumber() + "]";
			} catch (Exception e) {
				Logger.err(e);
				errorMsg = e.getLocalizedMessage();
				if (errorMsg == null) {
					errorMsg = e.getMessage();
				}
				errorTitle = context.getResources().getString(R.string.title_error) + " [3.1." + e.getStackTrace()[0].getLineNumber()
						+ "<" + e.getStackTrace()[1].getLineNumber() + "<" + e.getStackTrace()[2].getLineNumber() + "<"
						+ e.getStackTrace()[3].getLineNumber() + "]";
			}
			Logger.end();
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			Logger.begin();
			try {

				if (progressDialog != null) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
				// This check fails when the call threw, because isSuccess is still null, as well
				// as for any reply other than "Y". The title built here replaces the one made in
				// doInBackground, so the dialog shows only frame 2 of the current thread's stack.
				if (!"Y".equalsIgnoreCase(isSuccess)) {
					errorTitle = context.getResources().getString(R.string.title_error) + "[3.1."
							+ Thread.currentThread().getStackTrace()[2].getLineNumber() + "]";
					new AlertDialog.Builder(context).setTitle(errorTitle).setIcon(R.drawable.error).setMessage(errorMsg)
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

								/**
								 * On Click Listener Interface implemented with
								 * onClick(...) method
								 */
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.dismiss();
								}
							}).show();
				} else {
					// On success the form is also stored locally and the screen is locked.
					saveInDb();
				}
			} catch (Exception pE) {
				Logger.err(pE);
				String eErrorMsg = getResources().getString(R.string.msg_exception);
				
				if (pE.getLocalizedMessage() != null) {
					eErrorMsg = pE.getLocalizedMessage();
				}
				errorTitle = getResources().getString(R.string.title_error) + " [7.2." + pE.getStackTrace()[0].getLineNumber() + "<"
						+ pE.getStackTrace()[1].getLineNumber() + "<" + pE.getStackTrace()[2].getLineNumber() + "<"
						+ pE.getStackTrace()[3].getLineNumber() + "]";
				new AlertDialog.Builder(DeviceRegActivity.this).setTitle(errorTitle).setIcon(R.drawable.error).setMessage(eErrorMsg)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

							/**
							 * On Click Listener Interface implemented with
							 * onClick(...) method
							 */
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
							}
						}).show();
			}
			Logger.end();
		}

		@Override
		protected void onPreExecute() {
			Logger.begin();
			try {
				progressDialog = new ProgressDialog(DeviceRegActivity.this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage(getApplicationContext().getResources().getString(R.string.msg_please_wait));
				// Not cancelable, so the user cannot dismiss it while the request runs; only
				// onPostExecute closes it.
				progressDialog.setCancelable(false);
				progressDialog.show();
			} catch (Exception pE) {
				Logger.err(pE);
				String eErrorMsg = getResources().getString(R.string.msg_exception);
				if (pE.getLocalizedMessage() != null) {
					eErrorMsg = pE.getLocalizedMessage();
				}
				errorTitle = getResources().getString(R.string.title_error) + " [7.2." + pE.getStackTrace()[0].getLineNumber() + "<"
						+ pE.getStackTrace()[1].getLineNumber() + "<" + pE.getStackTrace()[2].getLineNumber() + "<"
						+ pE.getStackTrace()[3].getLineNumber() + "]";
				new AlertDialog.Builder(DeviceRegActivity.this).setTitle(errorTitle).setIcon(R.drawable.error).setMessage(eErrorMsg)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

							/**
							 * On Click Listener Interface implemented with
							 * onClick(...) method
							 */
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
							}
						}).show();
			}

			Logger.end();
		}

		protected void onProgressUpdate(Integer... values) {
			Logger.begin();

			Logger.end();
		}
	}

	/**
	 * Saves the entered device details in the local DB and switches the
	 * screen to read-only mode.
	 */
	private void saveInDb() {
		Logger.begin();
		
		// Builds a new object from the form instead of reusing the one that was sent, so only the
		// fields copied below are in the local record.
		deviceDetails = new DeviceDetails();

		// Because the ArrayAdapter's item id is the position, getSelectedItemId here is the
		// selected index into spStatusArray.
		Logger.debug("spStatusArray[(int) spStatus.getSelectedItemId()].getId()>>>>>>>>>>" + spStatusArray[(int) spStatus.getSelectedItemId()].getId());
		try {
			deviceDetails.setStatus(spStatusArray[(int) spStatus.getSelectedItemId()].getId());
			deviceDetails.setDeviceId(etDeviceId.getText().toString());
			deviceDetails.setSimNo(etSimNo.getText().toString());
			deviceDetails.setAndroidVersion(etAndroidVersion.getText().toString());
			deviceDetails.setImeiNo(etImeiNo.getText().toString());
			deviceDetails.setModelNo(etModelNo.getText().toString());
			deviceDetails.setMadeBy(etMadeBy.getText().toString());
			deviceDetails.setSupplier(etSupplier.getText().toString());
			deviceDetails.setDateOfPurchase(etDateOfPurchase.getText().toString());
			deviceDetails.setWarrantyEndDate(etWarrantEndDate.getText().toString());
			deviceDetails.setOperationReceiveDate(etOperationReceiveDate.getText().toString());
			deviceDetails.setAssetDescription(etAssetDescription.getText().toString());

			Logger.debug("deviceDetails>>>>>>>>>>>>" + deviceDetails.toString());

			dbTransactionManager = CommonUtil.reopenDb(DeviceRegActivity.this, dbTransactionManager);
			// The returned value is kept in the count field.
			count = dbTransactionManager.insertDeviceDetails(deviceDetails);

			// Locks the fields with the Edit label before the success dialog appears, so
			// dismissing the dialog leaves the screen in view mode.
			setReadOnlyMode();
			deviceDetailsTemp = deviceDetails;
			new AlertDialog.Builder(DeviceRegActivity.this).setTitle(R.string.title_success).setIcon(R.drawable.success)
					.setMessage(R.string.msg_save_success).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

						/**
						 * On Click Listener Interface implemented with
						 * onClick(...) method
						 */
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).show();

		} catch (Exception pE) {
			Logger.err(pE);
			String eErrorMsg = getResources().getString(R.string.msg_exception);
			if (pE.getLocalizedMessage() != null) {
				eErrorMsg = pE.getLocalizedMessage();
			}
			String eErrorTitle = getResources().getString(R.string.title_error) + " [7.1." + pE.getStackTrace()[0].getLineNumber() + "<"
					+ pE.getStackTrace()[1].getLineNumber() + "<" + pE.getStackTrace()[2].getLineNumber() + "<"
					+ pE.getStackTrace()[3].getLineNumber() + "]";
			new AlertDialog.Builder(DeviceRegActivity.this).setTitle(eErrorTitle).setIcon(R.drawable.error).setMessage(eErrorMsg)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

						/**
						 * On Click Listener Interface implemented with
						 * onClick(...) method
						 */
						public void onClick(DialogInterface dialog, int whichButton) {

						}
					}).show();

		}
		Logger.end();
	}

	/**
	 * Fetches the stored record for this device in the background and fills the form with it in
	 * onPostExecute. Its deviceDetails field starts as the object from onCreate holding only the
	 * device ID.
	 */
	public class GetDeviceDetailsAsyncTask extends AsyncTask<Void, Void, String> {

		String errorMsg = "Network error. Please try after some time.";
		private Context context;
		/**
		 * The service's result replaces this value. If the call throws, it keeps the object passed
		 * in, which is still non-null.
		 */
		private DeviceDetails deviceDetails;
		private String errorTitle;

		public GetDeviceDetailsAsyncTask(Context context, DeviceDetails deviceDetails) {
			this.context = context;
			this.deviceDetails = deviceDetails;
		}

		@Override
		protected String doInBackground(Void... params) {
			Logger.begin();

			try {

				GetDeviceDetailService getDeviceDetailService = new GetDeviceDetailService(DeviceRegActivity.this, this.deviceDetails,
						dbTransactionManager);
				// Runs off the UI thread with the activity's shared DB manager.
				deviceDetails = getDeviceDetailService.callService();
				Logger.debug("deviceDetails>>>>" + deviceDetails);

			} catch (SocketTimeoutException ste) {

				Logger.err(ste);
				errorMsg = "Connection Timed out after 600 sec.";
				errorTitle = context.getResources().getString(R.string.title_error) + " [3.1." + ste.getStackTrace()[0].getLineNumber()
						+ "<" + ste.getStackTrace()[1].getLineNumber() + "<" + ste.getStackTrace()[2].getLineNumber() + "<"
						+ ste.getStackTrace()[3].getLineNumber() + "]";
			} catch (IOException ioe) {

				Logger.err(ioe);
				// A 404 and other I/O failures set different messages here. Errors are logged, and
				// onPostExecute decides from deviceDetails alone.
				if (ioe.getLocalizedMessage() != null && ioe.getLocalizedMessage().contains("HTTP status: 404")) {
					errorMsg = "HTTP status: 404600 sec.";
				} else {
					errorMsg = "Connection Timed out after 600 sec.";
				}
				errorTitle = context.getResources().getString(R.string.title_error) + " [3.1." + ioe.getStackTrace()[0].getLineNumber()
						+ "<" + ioe.getStackTrace()[1].getLineNumber() + "<" + ioe.getStackTrace()[2].getLineNumber() + "<"
						+ ioe.getStackTrace()[3].getLineNumber() + "]";
			} catch (Exception e) {
				Logger.err(e);
				errorMsg = e.getLocalizedMessage();
				if (errorMsg == null) {
					errorMsg = e.getMessage();
				}
				errorTitle = context.getResources().getString(R.string.title_error) + " [3.1." + e.getStackTrace()[0].getLineNumber()
						+ "<" + e.getStackTrace()[1].getLineNumber() + "<" + e.getStackTrace()[2].getLineNumber() + "<"
						+ e.getStackTrace()[3].getLineNumber() + "]";
			}
			Logger.end();
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			Logger.begin();
			try {

				if (progressDialog != null) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
				// A null result leaves the form as onCreate set it, with no error dialog. A
				// non-null result is shown, and locks the screen when its status is non-empty,
				// just like the offline path in onCreate.
				if (deviceDetails != null) {
					Logger.debug("inside set deviceDetails");
					setDetails(deviceDetails);
					// deviceDetailsTemp is the activity's field. The activity's deviceDetails
					// still holds the object made in onCreate, which updateToServer later fills
					// from the form.
					deviceDetailsTemp = deviceDetails;
					if (null != deviceDetails && !UtilityForAll.isEmptyString(deviceDetails.getStatus())) {
						setReadOnlyMode();
					}
				}
			} catch (Exception pE) {
				Logger.err(pE);

				String eErrorMsg = getResources().getString(R.string.msg_exception);
				if (pE.getLocalizedMessage() != null) {
					eErrorMsg = pE.getLocalizedMessage();
				}
				errorTitle = getResources().getString(R.string.title_error) + " [7.2." + pE.getStackTrace()[0].getLineNumber() + "<"
						+ pE.getStackTrace()[1].getLineNumber() + "<" + pE.getStackTrace()[2].getLineNumber() + "<"
						+ pE.getStackTrace()[3].getLineNumber() + "]";
				new AlertDialog.Builder(DeviceRegActivity.this).setTitle(errorTitle).setIcon(R.drawable.error).setMessage(eErrorMsg)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

							/**
							 * On Click Listener Interface implemented with
							 * onClick(...) method
							 */
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
							}
						}).show();
			}
			Logger.end();
		}

		@Override
		protected void onPreExecute() {
			Logger.begin();

			try {
				progressDialog = new ProgressDialog(DeviceRegActivity.this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage(getApplicationContext().getResources().getString(R.string.msg_please_wait));
				progressDialog.setCancelable(false);
				progressDialog.show();

			} catch (Exception pE) {
				Logger.err(pE);
				String eErrorMsg = getResources().getString(R.string.msg_exception);
				if (pE.getLocalizedMessage() != null) {
					eErrorMsg = pE.getLocalizedMessage();
				}
				errorTitle = getResources().getString(R.string.title_error) + " [7.2." + pE.getStackTrace()[0].getLineNumber() + "<"
						+ pE.getStackTrace()[1].getLineNumber() + "<" + pE.getStackTrace()[2].getLineNumber() + "<"
						+ pE.getStackTrace()[3].getLineNumber() + "]";
				new AlertDialog.Builder(DeviceRegActivity.this).setTitle(errorTitle).setIcon(R.drawable.error).setMessage(eErrorMsg)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

							/**
							 * On Click Listener Interface implemented with
							 * onClick(...) method
							 */
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
							}
						}).show();
			}
			Logger.end();
		}

		protected void onProgressUpdate(Integer... values) {
			Logger.begin();

			Logger.end();
		}
	}

	/**
	 * Copies the record into the editable fields, but not into the device ID, IMEI or Android
	 * version, which come from the device. The spinner position is found by matching the record's
	 * status against spStatusArray through CommonUtil.getSpinnerIndex.
	 */
	public void setDetails(DeviceDetails pDeviceDetails) {
		Logger.begin();
		Logger.debug("DeviceDetails>>>>>" + pDeviceDetails);
		spStatus.setSelection(CommonUtil.getSpinnerIndex(spStatusArray, pDeviceDetails.getStatus()));
		etSimNo.setText(pDeviceDetails.getSimNo());
		etModelNo.setText(pDeviceDetails.getModelNo());
		etMadeBy.setText(pDeviceDetails.getMadeBy());
		etSupplier.setText(pDeviceDetails.getSupplier());
		etDateOfPurchase.setText(pDeviceDetails.getDateOfPurchase());
		etWarrantEndDate.setText(pDeviceDetails.getWarrantyEndDate());
		etOperationReceiveDate.setText(pDeviceDetails.getOperationReceiveDate());
		etAssetDescription.setText(pDeviceDetails.getAssetDescription());
		Logger.end();
	}

	/**
	 * Unlocks the user-editable fields and gives them the editable background. It sets the Update
	 * label, so the next click confirms and sends instead of toggling. Any failure is only logged.
	 */
	private void setEditMode() {
		Logger.begin();
		try {

			spStatus.setEnabled(true);
			spStatus.setBackground(getResources().getDrawable(R.drawable.textlayout));

			etModelNo.setEnabled(true);
			etModelNo.setBackground(getResources().getDrawable(R.drawable.textlayout));

			etMadeBy.setEnabled(true);
			etMadeBy.setBackground(getResources().getDrawable(R.drawable.textlayout));

			etSimNo.setEnabled(true);
			etSimNo.setBackground(getResources().getDrawable(R.drawable.textlayout));

			etSupplier.setEnabled(true);
			etSupplier.setBackground(getResources().getDrawable(R.drawable.textlayout));

			etDateOfPurchase.setEnabled(true);
			etDateOfPurchase.setBackground(getResources().getDrawable(R.drawable.textlayout));

			etWarrantEndDate.setEnabled(true);
			etWarrantEndDate.setBackground(getResources().getDrawable(R.drawable.textlayout));

			etOperationReceiveDate.setEnabled(true);
			etOperationReceiveDate.setBackground(getResources().getDrawable(R.drawable.textlayout));

			etAssetDescription.setEnabled(true);
			etAssetDescription.setBackground(getResources().getDrawable(R.drawable.textlayout));

			// With this label, the click handler's Edit check no longer matches and the send path
			// runs.
			btnText = getResources().getString(R.string.btn_update);
			btnSave.setText(btnText);

		} catch (Exception e) {
			Logger.err(e);

		}
		Logger.end();
	}

	/**
	 * Disables the same fields that setEditMode enables and gives them the disabled background. It
	 * sets the Edit label first, so the next click unlocks the fields rather than sending. Any
	 * failure is only logged.
	 */
	private void setReadOnlyMode() {
		Logger.begin();
		try {

			btnText = getResources().getString(R.string.btn_edit);
			btnSave.setText(btnText);
			Logger.debug("btnText>>" + btnText);

			spStatus.setEnabled(false);
			spStatus.setBackground(getResources().getDrawable(R.drawable.disabledtextlayout));

			etModelNo.setEnabled(false);
			etModelNo.setBackground(getResources().getDrawable(R.drawable.disabledtextlayout));

			etSimNo.setEnabled(false);
			etSimNo.setBackground(getResources().getDrawable(R.drawable.disabledtextlayout));

			etMadeBy.setEnabled(false);
			etMadeBy.setBackground(getResources().getDrawable(R.drawable.disabledtextlayout));
			
			etSupplier.setEnabled(false);
			etSupplier.setBackground(getResources().getDrawable(R.drawable.disabledtextlayout));

			etDateOfPurchase.setEnabled(false);
			etDateOfPurchase.setBackground(getResources().getDrawable(R.drawable.disabledtextlayout));

			etWarrantEndDate.setEnabled(false);
			etWarrantEndDate.setBackground(getResources().getDrawable(R.drawable.disabledtextlayout));

			etOperationReceiveDate.setEnabled(false);
			etOperationReceiveDate.setBackground(getResources().getDrawable(R.drawable.disabledtextlayout));

			etAssetDescription.setEnabled(false);
			etAssetDescription.setBackground(getResources().getDrawable(R.drawable.disabledtextlayout));

		} catch (Exception e) {
			Logger.err(e);
		}
		Logger.end();
	}

	/**
	 * Copies the form into deviceDetails in place and sends it when it validates and a network is
	 * available. Otherwise it shows an error dialog and stores nothing locally.
	 */
	private void updateToServer() {
		Logger.begin();
		try {

			// Writes the form into the activity's deviceDetails object in place, so the task below
			// sends that same instance.
			deviceDetails.setStatus(spStatusArray[(int) spStatus.getSelectedItemId()].getId());
			deviceDetails.setDeviceId(etDeviceId.getText().toString());
			deviceDetails.setSimNo(etSimNo.getText().toString());
			// Two fixed values are added to every record sent; no form field supplies them.
			deviceDetails.setAssetRecordType("H");
			deviceDetails.setAssetType("MO");
			deviceDetails.setAndroidVersion(etAndroidVersion.getText().toString());
			deviceDetails.setImeiNo(etImeiNo.getText().toString());
			deviceDetails.setModelNo(etModelNo.getText().toString());
			deviceDetails.setMadeBy(etMadeBy.getText().toString());
			deviceDetails.setSupplier(etSupplier.getText().toString());
			deviceDetails.setDateOfPurchase(etDateOfPurchase.getText().toString());
			deviceDetails.setWarrantyEndDate(etWarrantEndDate.getText().toString());
			deviceDetails.setOperationReceiveDate(etOperationReceiveDate.getText().toString());
			deviceDetails.setAssetDescription(etAssetDescription.getText().toString());

			Logger.debug("deviceDetails>>>>>>>>>>>>" + deviceDetails.toString());

			// validate returns a string of messages, where an empty string means the record
			// passed. The network check and the send happen only after it passes.
			String errors = deviceDetails.validate();
			if (!errors.isEmpty()) {
				CommonUtil.showErr(this, errors, getResources().getString(R.string.title_error));
			} else if (CommonUtil.hasNetConnection(this)) {
				// The task's success path then calls saveInDb, which stores the form locally and
				// locks the screen.
				new DeviceRegAsyncTask(this, deviceDetails).execute();

			} else {
				// With no connection, the form stays as entered and editable, so the user can
				// retry the save later.
				new AlertDialog.Builder(DeviceRegActivity.this).setTitle(R.string.title_error).setIcon(R.drawable.error)
						.setMessage(R.string.msg_no_connectivity).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
						}).show();
			}

		} catch (Exception pE) {
			Logger.err(pE);
			String eErrorMsg = getResources().getString(R.string.msg_exception);
			if (pE.getLocalizedMessage() != null) {
				eErrorMsg = pE.getLocalizedMessage();
			}
			String eErrorTitle = getResources().getString(R.string.title_error) + " [7.1." + pE.getStackTrace()[0].getLineNumber() + "<"
					+ pE.getStackTrace()[1].getLineNumber() + "<" + pE.getStackTrace()[2].getLineNumber() + "<"
					+ pE.getStackTrace()[3].getLineNumber() + "]";
			new AlertDialog.Builder(DeviceRegActivity.this).setTitle(eErrorTitle).setIcon(R.drawable.error).setMessage(eErrorMsg)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

						/**
						 * On Click Listener Interface implemented with
						 * onClick(...) method
						 */
						public void onClick(DialogInterface dialog, int whichButton) {

						}
					}).show();

		}
		Logger.end();
	}

}
