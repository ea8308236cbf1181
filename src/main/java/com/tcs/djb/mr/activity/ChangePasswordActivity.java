/*
 * Runs the password-change screen, either for the signed-in user or for an admin changing another
 * user ID, chosen by the "ADMIN" intent extra. A submit goes through a confirmation dialog into
 * validateCredentials. While fpList holds no fingerprint, validation starts capture over the
 * Bluetooth device stored as the printer record, and the handler feeds capture and pairing results
 * back into validation. updateCredentials runs in two passes. The first starts AuthAsyncTask to
 * change the password on the server; that task's success sets isServerUpdateSuccess and calls
 * updateCredentials again to save a hashed key and the fingerprints in the local database. userId,
 * newPswd, fpList, deviceMac and the progress dialog are shared state: validation writes them and
 * the later steps read them.
 */
package com.tcs.djb.mr.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tcs.djb.auth.AuthGenerator;
import com.tcs.djb.mr.R;
import com.tcs.djb.mr.app.AppConfig;
import com.tcs.djb.mr.app.AppContext;
import com.tcs.djb.mr.app.AutoImageUploadScheduler;
import com.tcs.djb.mr.app.GlobalPool;
import com.tcs.djb.mr.app.SessionManager;
import com.tcs.djb.mr.async.FpCaptureAsyncTask;
import com.tcs.djb.mr.async.PairAsyncTask;
import com.tcs.djb.mr.bluetooth.BluetoothComm;
import com.tcs.djb.mr.db.DbTransactionManager;
import com.tcs.djb.mr.exception.DatabaseException;
import com.tcs.djb.mr.model.BluetoothDeviceDetails;
import com.tcs.djb.mr.model.Response;
import com.tcs.djb.mr.model.User;
import com.tcs.djb.mr.net.AuthServiceUpdateAdmin;
import com.tcs.djb.mr.net.AuthServiceUpdateMr;
import com.tcs.djb.mr.util.CommonUtil;
import com.tcs.djb.mr.util.Logger;
import com.tcs.djb.mr.util.UtilityForAll;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

public class ChangePasswordActivity extends AppCompatActivity
{
	/**
	 * Result returned by validateCredentials. It stays false on every early exit and becomes true
	 * only when the fingerprint step passes or an admin declines capture. gotoUpdate resets it
	 * before each attempt.
	 */
	boolean isValid = false;
	private String userId;
	/**
	 * Fingerprint templates stored by the handler from capture results. An empty non-null list
	 * makes validateCredentials start capture, and updateCredentials puts the list on the User
	 * saved locally.
	 */
	private List<String> fpList;
	/**
	 * Starts as the session User from the intent. gotoUpdate clears it, validation replaces it
	 * with the local database record for normal users, and updateCredentials rebuilds it as the
	 * record to send and save.
	 */
	User userDetails;
	private String role;
	/**
	 * Key of the intent user, read once in onCreate. AuthAsyncTask hashes it to form the
	 * old-password half of a normal user's server request.
	 */
	private String oldPwd;
	private String newPswd;
	private EditText etUserId;
	private EditText etNewPwd;
	private EditText etConfirmPwd;
	Button btnSubmit;
	EditText etPassword1, etPassword2;
	private TextView tvHintAdmin;

	private boolean isAdmin;
	private GlobalPool mGP = null;
	private BluetoothAdapter mBT;
	private int bioRespCd;
	/**
	 * Bluetooth address from the stored printer record. checkBiometric, initRemoteDevices and
	 * onActivityResult refresh it, and startCapturingBiometric opens its connection with it.
	 */
	private String deviceMac;
	/**
	 * Set after an admin's capture result arrives and cleared by gotoUpdate. validateCredentials
	 * checks it together with an empty fpList to decide whether to ask the admin about capture.
	 */
	private boolean isCapturedByAdmin;
	DbTransactionManager dbTransactionManager;
	private ProgressDialog progressDialog;

	/**
	 * Chooses the pass that updateCredentials runs. False sends the change to the server; true
	 * writes to the local database. Only a successful AuthAsyncTask sets it to true.
	 */
	private boolean isServerUpdateSuccess;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Logger.begin();
		try
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_change_password);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

			// Opened here and closed in onDestroy. Other methods may swap in a reopened manager
			// through CommonUtil.reopenDb, and onDestroy closes whichever instance is current.
			dbTransactionManager = new DbTransactionManager(getApplicationContext());
			dbTransactionManager.open();
			AppConfig.populate(getApplicationContext(), dbTransactionManager);

			userDetails = (User) (this.getIntent().getSerializableExtra("USER_DETAILS"));
			Logger.debug("" + userDetails);
			// Defaults to false, so an intent without the extra opens the normal-user flow.
			isAdmin = this.getIntent().getBooleanExtra("ADMIN", false);
			Logger.debug("isAdmin >>>" + isAdmin);

			tvHintAdmin = (TextView) findViewById(R.id.change_password_hint_change_password_mr);

			if (isAdmin)
			{
				// Admin mode uses its own header, background and visible hint, so the two flows
				// can be told apart on screen.
				getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.attention));
				getSupportActionBar().setTitle(getResources().getString(R.string.header_change_password_mr) );
				tvHintAdmin.setVisibility(View.VISIBLE);
			}
			else
			{
				getSupportActionBar().setTitle(getResources().getString(R.string.header_change_password));
				getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.header));
			}

			if (null != userDetails)
			{
				// set old password for old password validation
				oldPwd = userDetails.getKey();
			}
			btnSubmit = (Button) findViewById(R.id.change_password_button_submit);
			etNewPwd = (EditText) findViewById(R.id.change_password_new_pwd);
			etConfirmPwd = (EditText) findViewById(R.id.change_password_confirm_pwd);
			etUserId = (EditText) findViewById(R.id.change_password_user_id);

			Logger.debug("isAdmin>>>" + isAdmin);
			// A normal user's ID comes from the session User and the field is locked. With no user
			// or an empty ID, a dialog closes the screen, and the return skips creating fpList and
			// wiring the submit button.
			if (!isAdmin)
			{
				if (null == userDetails || UtilityForAll.isEmptyString(userDetails.getId()))
				{
					Logger.debug("userDetails is null>>" + userDetails);
					getSupportActionBar().setTitle(getResources().getString(R.string.msg_invalid_session));

					new AlertDialog.Builder(this).setTitle(R.string.title_error).setIcon(R.drawable.error).setMessage(getResources().getString(R.string.msg_invalid_session)).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							finish();
						}
					}).show();

					return;
				}
				else
				{
					etUserId.setText(userDetails.getId());
					etUserId.setBackground(getResources().getDrawable(R.drawable.disabledtextlayout));
					etUserId.setEnabled(false);
				}
			}
			else
			{
				// limit the password length to the default password length
				etNewPwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(getString(R.string.default_password).length())});
				etConfirmPwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(getString(R.string.default_password).length())});
			}
			// The list starts empty, so the first submit always leads into fingerprint capture.
			fpList = new ArrayList<String>();
			btnSubmit.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view)
				{
					try
					{
						// gotoUpdate runs only from the Update button. Cancel just dismisses, so
						// no state changes.
						new AlertDialog.Builder(ChangePasswordActivity.this).setTitle(R.string.title_confirm).setIcon(R.drawable.warning).setMessage(R.string.msg_confirm).setCancelable(false).setPositiveButton(R.string.btn_update, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int whichButton)
							{
								gotoUpdate();
							}
						}).setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int whichButton)
							{
								dialog.dismiss();
							}
						}).show();
					}
					catch (Exception e)
					{
						Logger.err(e);
					}
				}
			});

			// Runs on open, so a missing device record is reported, with an offer to set one up,
			// before the user submits.
			checkBiometric();


		}
		catch (RuntimeException e)
		{
			Logger.err(e);
			String message =
					(e.getLocalizedMessage() == null) ? this.getResources()
							.getString(R.string.msg_exception) : e.getLocalizedMessage();

			String errorTitle =
					this.getResources().getString(R.string.title_error) + " [1.2." + e.getStackTrace()[0].getLineNumber() + "<" +
							e.getStackTrace()[1].getLineNumber() + "<" +
							e.getStackTrace()[2].getLineNumber() + "<" +
							e.getStackTrace()[3].getLineNumber() + "]";

			new AlertDialog.Builder(this).setTitle(errorTitle).setIcon(R.drawable.error).setMessage(message).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			}).show();
		}
		catch (Exception e)
		{
			// Checked exceptions get the same message and title handling as the runtime branch
			// above.
			Logger.err(e);
			String message =
					(e.getLocalizedMessage() == null) ? this.getResources()
							.getString(R.string.msg_exception) : e.getLocalizedMessage();

			String errorTitle =
					this.getResources().getString(R.string.title_error) + " [1.2." + e.getStackTrace()[0].getLineNumber() + "<" +
							e.getStackTrace()[1].getLineNumber() + "<" +
							e.getStackTrace()[2].getLineNumber() + "<" +
							e.getStackTrace()[3].getLineNumber() + "]";

			new AlertDialog.Builder(this).setTitle(errorTitle).setIcon(R.drawable.error).setMessage(message).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			}).show();
		}
		Logger.end();
	}

	/**
	 * Check the Biometric presence
	 */
	private boolean checkBiometric()
	{
		Logger.begin();
		boolean isBiometricAvailable = false;
		// Only confirms that a device record exists in the database; no connection is opened here.
		// With no record it clears deviceMac, shows a dialog whose positive button opens printer
		// setup, and returns false.
		BluetoothDeviceDetails printerDetails = AppContext.getPrinter(dbTransactionManager);
		Logger.debug("printerDetails>>" + printerDetails);
		deviceMac = null;
		if (null == printerDetails)
		{
			new AlertDialog.Builder(this).setTitle(R.string.title_alert).setIcon(R.drawable.warning).setMessage(R.string.msg_connect_fp_failed).setCancelable(false).setPositiveButton(R.string.btn_setup_printer, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					launchPairing(getApplicationContext());
				}
			}).setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					dialog.dismiss();
				}
			}).show();
		}
		else
		{
			isBiometricAvailable = true;
			deviceMac = printerDetails.getAddress();
		}
		Logger.end();
		return isBiometricAvailable;
	}

	/**
	 * Validate the input and update the password
	 */
	private void gotoUpdate()
	{
		Logger.begin();
		// Each submit clears the flags and the user object so validation reloads them. fpList is
		// not cleared, so fingerprints captured on an earlier attempt are reused and capture is
		// skipped.
		isCapturedByAdmin = false;
		isValid = false;
		isServerUpdateSuccess = false;
		userDetails = null;
		// When a fingerprint is still needed, validation returns false here. The capture handler
		// later repeats validation and then calls the update itself.
		if (validateCredentials())
		{
			updateCredentials();
		}

		Logger.end();
	}


	/**
	 * Device PAIRING
	 */
	private void initRemoteDevices()
	{
		Logger.begin();
		try
		{

			Logger.debug("Biometric is Bypassed>>" + false);
			// Bluetooth is refreshed before the stored record is re-read and pairing starts.
			mBT = BluetoothAdapter.getDefaultAdapter();
			Logger.debug("mBT>>" + mBT);
			CommonUtil.refreshBluetooth(mBT);
			BluetoothDeviceDetails printerDetails = AppContext.getPrinter(dbTransactionManager);
			Logger.debug("printerDetails>>" + printerDetails);
			deviceMac = null;
			if (null == printerDetails)
			{


				// Without a device record, this dialog offers only printer setup and has no cancel
				// button.
				new AlertDialog.Builder(this).setTitle(R.string.title_confirm).setIcon(R.drawable.warning).setMessage(R.string.msg_confirm).setCancelable(false).setPositiveButton(R.string.btn_setup_printer, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						launchPairing(getApplicationContext());
					}
				}).show();
				return;
			}

			deviceMac = printerDetails.getAddress();
			Logger.debug("Address>>" + deviceMac);
			if (!UtilityForAll.isEmptyString(deviceMac))
			{
				if (progressDialog == null) progressDialog = new ProgressDialog(this);
				// Pairing runs in PairAsyncTask, which reports back through handler message 2.
				PairAsyncTask thread = new PairAsyncTask(this, mGP, handler, progressDialog);
				thread.execute(deviceMac);
			}

		}
		catch (Exception e)
		{
			Logger.err(e);
			String message =
					(e.getLocalizedMessage() == null) ? this.getResources()
							.getString(R.string.msg_exception) : e.getLocalizedMessage();
			String errorTitle =
					this.getResources().getString(R.string.title_error) + " [1.2." + e.getStackTrace()[0].getLineNumber() + "<" +
							e.getStackTrace()[1].getLineNumber() + "<" +
							e.getStackTrace()[2].getLineNumber() + "<" +
							e.getStackTrace()[3].getLineNumber() + "]";
			new AlertDialog.Builder(this).setTitle(errorTitle).setIcon(R.drawable.error).setMessage(message).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			}).show();
		}
		Logger.end();
	}

	/**
	 * Launch printer setup page
	 */
	private synchronized void launchPairing(Context activityContext)
	{
		Logger.begin();
		try
		{
			Intent intent = new Intent(activityContext, PrinterSetupActivity.class);
			// Request code 10 is sent, but onActivityResult does not check the request code and
			// reacts only to result code 100.
			startActivityForResult(intent, 10);
		}
		catch (Exception e)
		{
			Logger.err(e);
			String message =
					(e.getLocalizedMessage() == null) ? this.getResources()
							.getString(R.string.msg_exception) : e.getLocalizedMessage();
			String errorTitle =
					this.getResources().getString(R.string.title_error) + " [1.2." + e.getStackTrace()[0].getLineNumber() + "<" +
							e.getStackTrace()[1].getLineNumber() + "<" +
							e.getStackTrace()[2].getLineNumber() + "<" +
							e.getStackTrace()[3].getLineNumber() + "]";
			new AlertDialog.Builder(this).setTitle(errorTitle).setIcon(R.drawable.error).setMessage(message).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			}).show();
		}
		Logger.end();
	}

	/**
	 * OnActivity Result from the printer launch intent
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Logger.begin();

		Logger.debug("requestCode>>" + requestCode + ">>resultCode>>" + resultCode + ">>data>>" + data);

		// when returning from printer pairing activity and it is success
		if (100 == resultCode)
		{
			// Re-reads the saved record because the setup screen may have stored a new device.
			// Pairing then starts behind a non-cancelable progress dialog until handler message 2
			// arrives.
			BluetoothDeviceDetails printerDetails = AppContext.getPrinter(dbTransactionManager);
			Logger.debug("printerDetails>>" + printerDetails);
			this.deviceMac = null;
			if (null == printerDetails)
			{
				new AlertDialog.Builder(this).setTitle(R.string.title_confirm).setIcon(R.drawable.warning).setMessage(R.string.msg_confirm).setCancelable(false).setPositiveButton(R.string.btn_setup_printer, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						launchPairing(getApplicationContext());
					}
				}).setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						dialog.dismiss();
					}
				}).show();
				return;
			}
			this.deviceMac = printerDetails.getAddress();
			Logger.debug("Address>>" + this.deviceMac);
			if (!UtilityForAll.isEmptyString(this.deviceMac))
			{
				// mGP is taken from the application context here, so it is set only after a return
				// from printer setup.
				mGP = (GlobalPool) this.getApplicationContext();
				Logger.debug("GlobalPool>>" + mGP);
				mBT = BluetoothAdapter.getDefaultAdapter();
				Logger.debug("mBT>>" + mBT);
				if (progressDialog == null) progressDialog = new ProgressDialog(this);
				progressDialog.setCancelable(false);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
				PairAsyncTask thread = new PairAsyncTask(this, mGP, handler, progressDialog);
				thread.execute(this.deviceMac);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
		Logger.end();
	}

	@Override
	public void onBackPressed()
	{
		// Back asks for confirmation first. Yes opens the admin or user home screen and finishes
		// this one; No leaves everything as it was.
		new AlertDialog.Builder(this).setTitle(R.string.title_confirm).setIcon(R.drawable.left).setMessage(R.string.msg_back).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				try
				{
					if (isAdmin)
					{
						Intent primaryIntent = new Intent(getApplicationContext(), AdminHomeActivity.class);
						ChangePasswordActivity.this.startActivity(primaryIntent);
						ChangePasswordActivity.this.finish();
					}
					else
					{
						Intent primaryIntent = new Intent(getApplicationContext(), HomeActivity.class);
						ChangePasswordActivity.this.startActivity(primaryIntent);
						ChangePasswordActivity.this.finish();
					}
				}
				catch (Exception e)
				{
					Logger.err(e);
				}
			}
		}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
			}
		}).show();
	}

	@Override
	protected void onDestroy()
	{
		Logger.begin();
		super.onDestroy();
		// Closes whichever manager is current, including one reopened by CommonUtil.reopenDb
		// during validation or saving.
		dbTransactionManager.close();
		Logger.end();
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		try
		{
			// Heap figures are logged before and after CommonUtil.freeMemory so its effect can be
			// compared in the log.
			Logger.debug("onLowMemory is called>>totalMemory>>" + Runtime.getRuntime().totalMemory() + ">>maxMemory>>" + Runtime.getRuntime().maxMemory() + ">>freeMemory>>" + Runtime.getRuntime().freeMemory());
			CommonUtil.freeMemory();
			Logger.debug("After freeMemory>>totalMemory>>" + Runtime.getRuntime().totalMemory() + ">>maxMemory>>" + Runtime.getRuntime().maxMemory() + ">>freeMemory>>" + Runtime.getRuntime().freeMemory());
		}
		catch (Exception e)
		{
			Logger.err(e);
		}
	}

	@Override
	protected void onPause()
	{

		super.onPause();
	}

	@Override
	protected void onResume()
	{
		Logger.begin();
		super.onResume();
		try
		{
			// The static session manager is recreated if it was lost, then validated on every
			// resume.
			if (LoginActivity.sessionManager == null)
			{
				Logger.debug("LoginActivity.sessionManager re-initialized !!!");
				LoginActivity.sessionManager = new SessionManager(getApplicationContext());
			}
			LoginActivity.sessionManager.validate(getApplicationContext());
		}
		catch (Exception e)
		{
			Logger.err(e);
			// On a failed session check, OK clears the app user, cancels automatic image upload,
			// stops auto billing, invalidates the session and closes the screen.
			new AlertDialog.Builder(this).setTitle(R.string.title_session).setIcon(R.drawable.time_up).setMessage(e.getLocalizedMessage()).setCancelable(false).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					try
					{
						AppContext.setUser(null);
						AutoImageUploadScheduler.cancelAutoImageUpload(getApplicationContext());

						Logger.debug("Disabling Auto Billing On and stopping Auto Image upload");
						AppContext.setIsAutoBillingStopped(true);

						Logger.debug("Auto Billing Disabled");
						LoginActivity.sessionManager.invalidate();
						ChangePasswordActivity.this.finish();

					}
					catch (Exception e)
					{
						Logger.err(e);


					}
				}
			}).show();
		}
		Logger.end();
	}

	@Override
	public void onTrimMemory(int level)
	{
		super.onTrimMemory(level);
		try
		{
			Logger.debug("onTrimMemory is called>>" + level + ">>totalMemory>>" + Runtime.getRuntime().totalMemory() + ">>maxMemory>>" + Runtime.getRuntime().maxMemory() + ">>freeMemory>>" + Runtime.getRuntime().freeMemory());
			CommonUtil.freeMemory();
			Logger.debug("After freeMemory>>totalMemory>>" + Runtime.getRuntime().totalMemory() + ">>maxMemory>>" + Runtime.getRuntime().maxMemory() + ">>freeMemory>>" + Runtime.getRuntime().freeMemory());
		}
		catch (Exception e)
		{
			Logger.err(e);
		}
	}

	/**
	 * Clean all the Text Views under this Activity
	 */
	private void resetFields()
	{
		Logger.begin();
		etUserId.setText("");
		etNewPwd.setText("");
		etConfirmPwd.setText("");
		userId = "";
		// A null fpList makes validateCredentials treat fingerprints as not needed, because its
		// capture branch only runs on a non-null, empty list.
		fpList = null;
		Logger.end();
	}

	/**
	 * This method will start capturing fingerprint
	 */
	private void startCapturingBiometric()
	{
		Logger.begin();
		try
		{
			boolean isConnected = false;
			if (progressDialog == null) progressDialog = new ProgressDialog(this);
			// The prompt counts the next placement as fpList.size() + 1. With one template held,
			// it asks for the second placement.
			if (fpList.size() == 0)
			{
				progressDialog.setMessage("Place your finger on FPS ...");
			}
			else
			{
				if (fpList.size() == 1)
				{
					progressDialog.setMessage("Place your same finger on FPS for " + (fpList.size() + 1) + "st times..");
				}
				else if (fpList.size() == 2)
				{
					progressDialog.setMessage("Place your same finger on FPS for " + (fpList.size() + 1) + "nd times..");
				}
				else if (fpList.size() == 3)
				{
					progressDialog.setMessage("Place your same finger on FPS for " + (fpList.size() + 1) + "rd times..");
				}
				else
				{
					progressDialog.setMessage("Place your same finger on FPS for " + (fpList.size() + 1) + "th times..");
				}
			}
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();

			Logger.debug("BluetoothComm.getMosOut()>>" + BluetoothComm.getMosOut() + ">>BluetoothComm.getMisIn()>>" + BluetoothComm.getMisIn() + ">>isConnected>>" + isConnected);
			// Existing streams are reused. Otherwise any stale connection is cleared and a new one
			// is opened to deviceMac; if that fails, an error is shown and the progress dialog is
			// dismissed.
			if (null != BluetoothComm.getMisIn() && null != BluetoothComm.getMosOut())
			{
				isConnected = true;
			}
			else
			{
				BluetoothComm.clearConn();
				BluetoothComm bluetoothComm = new BluetoothComm(deviceMac);
				isConnected = bluetoothComm.createConn();
				Logger.debug("isConnected>>" + isConnected);
			}

			if (!isConnected)
			{
				new AlertDialog.Builder(this).setTitle(R.string.title_error).setIcon(R.drawable.error).setMessage(getResources().getString(R.string.msg_connect_fp_failed)).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				}).show();
				if (null != progressDialog && progressDialog.isShowing()) progressDialog.dismiss();
				return;
			}

			// initialize device
			int printerRespCd = LoginActivity.setupInstance.iIsDeviceConnected(BluetoothComm.getMosOut(), BluetoothComm.getMisIn());
			Logger.debug("1.printerRespCd>>" + printerRespCd + ">>" + CommonUtil.getPrinterResponse(printerRespCd));
			if (10 != printerRespCd)
			{
				printerRespCd = LoginActivity.setupInstance.iReInitializeStreams(BluetoothComm.getMosOut(), BluetoothComm.getMisIn());
				Logger.debug("2.printerRespCd>>" + printerRespCd + ">>" + CommonUtil.getPrinterResponse(printerRespCd));
			}
			if (10 != printerRespCd)
			{
				new AlertDialog.Builder(this).setTitle(R.string.title_error).setIcon(R.drawable.error).setMessage(getResources().getString(R.string.msg_connect_fp_failed)).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				}).show();
				if (null != progressDialog && progressDialog.isShowing()) progressDialog.dismiss();
				return;
			}
			// Capture runs in FpCaptureAsyncTask, which reports through handler message 1. The
			// progress dialog is left showing for the later steps to dismiss.
			FpCaptureAsyncTask fpCaptureAsyncTask = new FpCaptureAsyncTask(this, handler);
			fpCaptureAsyncTask.execute();
		}
		catch (Exception e)
		{
			Logger.err(e);
			String message =
					(e.getLocalizedMessage() == null) ? this.getResources()
							.getString(R.string.msg_exception) : e.getLocalizedMessage();
			String errorTitle =
					this.getResources().getString(R.string.title_error) + " [1.2." + e.getStackTrace()[0].getLineNumber() + "<" +
							e.getStackTrace()[1].getLineNumber() + "<" +
							e.getStackTrace()[2].getLineNumber
									() + "<" +
							e.getStackTrace()[3].getLineNumber() + "]";
			new AlertDialog.Builder(this).setTitle(errorTitle).setIcon(R.drawable.error).setMessage(message).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			}).show();
		}
		Logger.end();

	}

	/**
	 * This method will UPDATE CREDENTIALS on the server and then into Local Database
	 */
	private long updateCredentials()
	{
		Logger.begin();
		// Stays -1 on the server pass and on any failure. Only the local pass returns a real row
		// count.
		long rows = -1;
		try
		{
			AuthGenerator crypto = new AuthGenerator();
			// The stored key is an MD5 of the new password with a fixed suffix appended.
			// AuthGenerator also hashes the old password in AuthAsyncTask.
			String authKey = crypto.getMD5(newPswd + "S#00124130620");
			// A fresh User with status "A", the entered ID and fpList is built on each pass. The
			// object given to AuthAsyncTask and the one saved locally are therefore separate
			// instances.
			userDetails = new User();

			userDetails.setKey(authKey);
			userDetails.setStatus("A");
			userDetails.setId(userId);
			userDetails.setFp(fpList);
			Logger.debug("userDetails>>" + userDetails);

			if (isServerUpdateSuccess)
			{
				Logger.debug("Saving in Db");
				dbTransactionManager = CommonUtil.reopenDb(this, dbTransactionManager);
				rows = dbTransactionManager.updateUserDetails(userDetails);
				Logger.debug("rowsUpdated>>" + rows);
				// On success, an admin returns to the admin home screen with the ADMIN flag. A
				// normal user finishes with result code 999 for the calling screen.
				if (rows > 0)
				{
					new AlertDialog.Builder(this).setTitle(R.string.title_success).setIcon(R.drawable.success).setCancelable(false).setMessage(R.string.msg_password_changed).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							try
							{
								if (isAdmin)
								{
									Intent primaryIntent = new Intent(getApplicationContext(), AdminHomeActivity.class);
									primaryIntent.putExtra("ADMIN", true);
									ChangePasswordActivity.this.startActivity(primaryIntent);
									ChangePasswordActivity.this.finish();
								}
								else
								{
									ChangePasswordActivity.this.setResult(999);
									ChangePasswordActivity.this.finish();
								}
							}
							catch (Exception e)
							{
								Logger.err(e);
							}
						}
					}).show();
				}
				else
				{
					// This pass runs only after the server accepted the change. With no local row
					// updated, admins still get a success message and the screen restarts in admin
					// mode. For a normal user, the DatabaseException is caught below and shown as
					// an error.
					if(isAdmin){
						new AlertDialog.Builder(this).setTitle(R.string.title_success).setIcon(R.drawable.success).setCancelable(false).setMessage(R.string.msg_password_changed_mr).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
								Intent resultIntent = new Intent(getApplicationContext(), ChangePasswordActivity.class);
								resultIntent.putExtra("ADMIN", isAdmin);
								ChangePasswordActivity.this.startActivity(resultIntent);
								ChangePasswordActivity.this.finish();
							}
						}).show();
					} else{
						throw new DatabaseException(this.getResources().getString(R.string.msg_update_failed));
					}
				}

			}
			else
			{
				// The server pass needs a network connection. Without one, the progress dialog is
				// closed and an error dialog is shown instead.
				if (CommonUtil.hasNetConnection(this))
				{
					// The task gets the current database manager and admin flag. Its onPostExecute
					// is what re-enters this method for the local pass.
					new AuthAsyncTask(dbTransactionManager, isAdmin, userDetails).execute();
				}
				else
				{
					if (null != progressDialog && progressDialog.isShowing()) progressDialog.dismiss();
					new AlertDialog.Builder(this).setTitle(R.string.title_error).setIcon(R.drawable.error).setMessage(getResources().getString(R.string.msg_change_password_mandate)).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					}).show();
				}
			}
		}
		catch (Exception e)
		{
			Logger.err(e);
			String message =
					(e.getLocalizedMessage() == null) ? this.getResources()
							.getString(R.string.msg_exception) : e.getLocalizedMessage();
			String errorTitle =
					this.getResources().getString(R.string.title_error) + " [1.2." + e.getStackTrace()[0].getLineNumber() + "<" +
							e.getStackTrace()[1].getLineNumber() + "<" +
							e.getStackTrace()[2].getLineNumber
									() + "<" +
							e.getStackTrace()[3].getLineNumber() + "]";
			new AlertDialog.Builder(this).setTitle(errorTitle).setIcon(R.drawable.error).setMessage(message).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			}).show();
		}
		Logger.end();
		return rows;
	}

	/**
	 * Validate the Password and Authenticate it locally <code>User </code>
	 *
	 * @return it represents whether the credential is valid or not
	 */
	private boolean validateCredentials()
	{
		Logger.begin();
		try
		{
			// userDetails is null after gotoUpdate. For normal users, this placeholder is replaced
			// by the database lookup below.
			if (null == userDetails)
			{
				userDetails = new User();
			}
			userId = etUserId.getText().toString();
			newPswd = etNewPwd.getText().toString();
			String confirmPwd = etConfirmPwd.getText().toString();
			Logger.debug("userId>>>>>>>" + userId);
			// check empty userId
			if (UtilityForAll.isEmptyString(userId))
			{
				etUserId.setError(getResources().getString(R.string.msg_user_id_empty));
				return isValid;
			}
			// check logged in user checks in User Management
			if (isAdmin)
			{
				// An admin cannot change the signed-in account's password through this path.
				if (null != AppContext.getUser(this))
				{
					if (userId.equals(AppContext.getUser(this).getId()))
					{
						etUserId.setError(getResources().getString(R.string.msg_user_id_self));
						return isValid;
					}
				}
			}
			// check empty or not
			if (UtilityForAll.isEmptyString(newPswd))
			{
				etNewPwd.setError(getResources().getString(R.string.msg_new_password_empty));
				return isValid;
			}
			// check the password format
			if (!UtilityForAll.validatePasswordPattern(newPswd) && !isAdmin)
			{
				etNewPwd.setError(getResources().getString(R.string.msg_pswd_validation));
				return isValid;
			}
			if (UtilityForAll.isEmptyString(confirmPwd) || !confirmPwd.equals(newPswd))
			{
				etConfirmPwd.setError(getResources().getString(R.string.msg_confirm_password_match_fail));
				return isValid;
			}
			Logger.debug("isAdmin>>" + isAdmin);
			if (!isAdmin)
			{
				// check that the user exists locally
				dbTransactionManager = CommonUtil.reopenDb(this, dbTransactionManager);
				userDetails = dbTransactionManager.getUserDetails(userId);
				if (null == userDetails)
				{
					new AlertDialog.Builder(this).setTitle(R.string.title_error).setIcon(R.drawable.error).setMessage(R.string.msg_user_id_not_exist).setIcon(R.drawable.error).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					}).show();
					return isValid;
				}

			}

			// An empty non-null fpList means capture is still needed and the method returns false.
			// A null or non-empty list marks the input valid.
			if (null != fpList && fpList.size() < 1)
			{
				if (isAdmin && !isCapturedByAdmin)
				{
					// Admins are asked first. Yes starts capture after a three-second pause; No
					// sets isValid and goes straight to updateCredentials without fingerprints.
					new AlertDialog.Builder(this).setTitle(R.string.title_confirm).setIcon(R.drawable.info).setMessage(R.string.msg_fp_capture_prompt).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							try
							{
								SystemClock.sleep(3000);
								if (checkBiometric())
								{
									startCapturingBiometric();
								}
							}
							catch (Exception e)
							{
								Logger.err(e);
							}
						}
					}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							try
							{
								dialog.cancel();
								isValid = true;
								updateCredentials();
							}
							catch (Exception e)
							{
								Logger.err(e);
							}
						}
					}).show();
					return isValid;
				}
				else
				{
					// Normal users go straight to capture after the same pause. The capture
					// handler calls validateCredentials again once a template is stored.
					SystemClock.sleep(3000);
					if (checkBiometric())
					{
						startCapturingBiometric();
					}
					return isValid;
				}
			}
			else
			{
				isValid = true;
			}
		}
		catch (Exception e)
		{
			Logger.err(e);
			String message =
					(e.getLocalizedMessage() == null) ? this.getResources()
							.getString(R.string.msg_exception) : e.getLocalizedMessage();
			String errorTitle =
					this.getResources().getString(R.string.title_error) + " [1.2." + e.getStackTrace()[0].getLineNumber() + "<" +
							e.getStackTrace()[1].getLineNumber() + "<" +
							e.getStackTrace()[2].getLineNumber
									() + "<" +
							e.getStackTrace()[3].getLineNumber() + "]";
			new AlertDialog.Builder(this).setTitle(errorTitle).setIcon(R.drawable.error).setMessage(message).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			}).show();
		}
		return isValid;
	}

	Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// msg.obj is cast to Response. A what of 1 carries capture results and 2 carries
			// pairing results; other values do nothing.
			Response response = (Response) msg.obj;
			String message = response.getMessage();
			switch (msg.what)
			{
				// fingerprint capture result
				case 1:

					bioRespCd = response.getCode();
					Logger.debug("Message>>" + message);
					// Code -5 counts as a capture whose template is in the message text. An empty
					// message is not stored, so a first capture returning "" leaves the size at 0
					// and capture restarts.
					if (-5 == bioRespCd)
					{
						if (!UtilityForAll.isEmptyString(message))
							fpList.add(message);
						if (null != fpList && fpList.size() < 1)
						{
							if (null != progressDialog && progressDialog.isShowing())
								progressDialog.dismiss();

							startCapturingBiometric();
						}
						else
						{
							// With one template held, validation is rerun; the non-empty fpList
							// passes the fingerprint step and leads into the server update.
							Logger.debug("(!AppConstant.BYPASS_BIOMETRIC && null != fpList && fpList.size() < AppConstant.FP_TEMPLATE_SIZE)>>" + (null != fpList && fpList.size() < 1));

							if (isAdmin) isCapturedByAdmin = true;
							if (validateCredentials())
							{
								updateCredentials();
							}
						}
					}
					else if (-100 == bioRespCd)
					{
						// Code -100 offers device setup. Cancel closes both this dialog and the
						// progress dialog.
						new AlertDialog.Builder(ChangePasswordActivity.this).setTitle(R.string.title_confirm).setIcon(R.drawable.warning).setMessage(R.string.msg_confirm).setCancelable(false).setPositiveButton(R.string.btn_setup_printer, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int whichButton)
							{
								launchPairing(getApplicationContext());
							}
						}).setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int whichButton)
							{
								dialog.dismiss();
								if (null != progressDialog && progressDialog.isShowing())
									progressDialog.dismiss();
							}
						}).show();
					}
					else
					{
						// Any other code shows the returned message with a Retry button.
						new AlertDialog.Builder(ChangePasswordActivity.this).setTitle(R.string.title_error).setIcon(R.drawable.error).setCancelable(false).setMessage(message).setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int whichButton)
							{
								dialog.dismiss();
								if (null != progressDialog && progressDialog.isShowing())
									progressDialog.dismiss();
							}
						}).setPositiveButton(R.string.retry, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int whichButton)
							{
								try
								{
									// A message containing "Peripheral is inactive" closes or
									// clears the Bluetooth connection and re-pairs. Any other
									// failure restarts capture on the current connection.
									if (message.contains("Peripheral is inactive"))
									{
										if (mGP != null && mGP.bluetoothComm != null)
										{
											Logger.debug(">>>mGP.bluetoothComm.closeConn()");
											mGP.bluetoothComm.closeConn();
										}
										else
										{
											Logger.debug(">>>BluetoothComm.clearConn()");
											BluetoothComm.clearConn();
										}
										initRemoteDevices();
									}
									else startCapturingBiometric();
								}
								catch (Exception e)
								{
									Logger.err(e);
								}


							}

						}).show();
					}
					break;
				// pairing result
				case 2:
					bioRespCd = response.getCode();
					Logger.debug(bioRespCd + ">>Message>>" + message);
					if (null != progressDialog && progressDialog.isShowing())
						progressDialog.dismiss();
					// Code -1 offers a retry that resets the connection and pairs again. Any other
					// code goes straight to fingerprint capture.
					if (bioRespCd == -1)
					{
						new AlertDialog.Builder(ChangePasswordActivity.this).setTitle(R.string.title_error).setIcon(R.drawable.error).setCancelable(false).setMessage(getResources().getString(R.string.msg_device_not_paired_printer_retry)).setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int whichButton)
							{
								dialog.dismiss();
							}
						}).setPositiveButton(R.string.retry, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int whichButton)
							{
								try
								{
									if (mGP != null && mGP.bluetoothComm != null)
									{
										Logger.debug(">>>mGP.bluetoothComm.closeConn()");
										mGP.bluetoothComm.closeConn();
									}
									else
									{
										Logger.debug(">>>BluetoothComm.clearConn()");
										BluetoothComm.clearConn();
									}
									initRemoteDevices();
								}
								catch (Exception e)
								{
									Logger.err(e);
								}

							}

						}).show();

					}
					else
					{
						startCapturingBiometric();
					}

					break;

			}

		}
	};

	/**
	 * Updates the password on the server.
	 */
	public class AuthAsyncTask extends AsyncTask<Void, Void, String>
	{
		/**
		 * Stays null unless an exception occurs. A null reply with no exception shows the default
		 * errorMsg under a dialog with no title.
		 */
		private String errorTitle;
		String errorMsg = "Network error. Please try after some time.";
		/**
		 * isAdmin and dbTransactionManager shadow the activity fields with values captured at
		 * construction. newPswd and oldPwd are still read from the activity when the task runs.
		 */
		boolean isAdmin = false;
		boolean isSuccess = false;
		DbTransactionManager dbTransactionManager;
		/**
		 * Starts as the User built by updateCredentials and is replaced by the service reply. A
		 * non-null reply is the only success signal.
		 */
		User userDetailsAsync;


		public AuthAsyncTask(DbTransactionManager dbTransactionManager, boolean isAdmin, User userDetails)
		{
			this.dbTransactionManager = dbTransactionManager;
			this.isAdmin = isAdmin;
			this.userDetailsAsync = userDetails;
		}

		@Override
		protected String doInBackground(Void... voids)
		{
			Logger.begin();
			try
			{

				String oldPwdEnc = "";
				if (isAdmin)
				{
					// The admin request sends the entered new password as the key.
					userDetailsAsync.setKey(newPswd);
					AuthServiceUpdateAdmin authServiceUpdateAdmin = new AuthServiceUpdateAdmin(ChangePasswordActivity.this, userDetailsAsync, dbTransactionManager);
					userDetailsAsync = authServiceUpdateAdmin.call();
				}
				else
				{
					AuthGenerator crypto = new AuthGenerator();
					oldPwdEnc = crypto.getMD5(oldPwd + "<PASSWORD_SALT>");
					String newPwdEnc = newPswd;
					Logger.debug("oldPwdEnc computed");
					// The normal-user key joins the hashed old password and the new password with
					// "~#~". For example, hash "ab12" and new password "Pass@1" give
					// "ab12~#~Pass@1". Fingerprints are removed from this request.
					userDetailsAsync.setKey(oldPwdEnc + "~#~" + newPwdEnc);
					userDetailsAsync.setFp(null);
					AuthServiceUpdateMr authServiceUpdateMr = new AuthServiceUpdateMr(ChangePasswordActivity.this, userDetailsAsync, dbTransactionManager);
					userDetailsAsync = authServiceUpdateMr.call();
				}

				Logger.debug("userDetails>>" + userDetailsAsync);

				if (null != userDetailsAsync)
				{
					isSuccess = true;
				}
			}
			catch (SocketTimeoutException e)
			{
				Logger.err(e);
				errorMsg = "Socket timeout please retry";
				errorTitle =
						getResources().getString(R.string.title_error) + " [1.5." + e.getStackTrace()[0].getLineNumber() + "<" +
								e.getStackTrace()[1].getLineNumber() + "<" +
								e.getStackTrace()[2].getLineNumber() + "<" +
								e.getStackTrace()[3].getLineNumber() + "]";
			}
			catch (IOException e)
			{
				Logger.err(e);
				// Timeouts and other I/O failures get their own messages. An IOException whose
				// message contains "404" uses the not-found resource string.
				if (e.getLocalizedMessage() != null && e.getLocalizedMessage().contains("404"))
				{
					errorMsg = getApplicationContext().getResources().getString(R.string.msg_404);
				}
				else
				{
					errorMsg = "Connection timeout please retry";
				}
				errorTitle =
						getResources().getString(R.string.title_error) + " [1.5." + e.getStackTrace()[0].getLineNumber() + "<" +
								e.getStackTrace()[1].getLineNumber() + "<" +
								e.getStackTrace()[2].getLineNumber() + "<" +
								e.getStackTrace()[3].getLineNumber() + "]";
			}
			catch (Exception e)
			{
				Logger.err(e);
				errorMsg =
						(e.getLocalizedMessage() == null) ? getResources()
								.getString(R.string.msg_exception) : e.getLocalizedMessage();
				errorTitle =
						getResources().getString(R.string.title_error) + " [1.5." + e.getStackTrace()[0].getLineNumber() + "<" +
								e.getStackTrace()[1].getLineNumber() + "<" +
								e.getStackTrace()[2].getLineNumber() + "<" +
								e.getStackTrace()[3].getLineNumber() + "]";
			}
			Logger.end();
			// The returned value is always null; the outcome travels in isSuccess, errorMsg and
			// errorTitle.
			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			Logger.begin();

			try
			{
				if (isSuccess)
				{
					super.onPostExecute(result);
					Logger.debug("userDetails>>" + userDetails);
					isServerUpdateSuccess = true;
					// Success triggers the second updateCredentials pass, which now writes to the
					// local database.
					updateCredentials();
				}
				else
				{
					// Failure clears userDetails and shows the collected error.
					userDetails = null;
					Logger.debug("Error>>" + errorMsg);
					new AlertDialog.Builder(ChangePasswordActivity.this).setTitle(errorTitle).setIcon(R.drawable.error).setMessage(errorMsg).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.cancel();
						}
					}).show();
				}
			}
			catch (Exception e)
			{
				Logger.err(e);
				String message =
						(e.getLocalizedMessage() == null) ? getResources()
								.getString(R.string.msg_exception) : e.getLocalizedMessage();
				errorTitle =
						getResources().getString(R.string.title_error) + " [1.5." + e.getStackTrace()[0].getLineNumber() + "<" +
								e.getStackTrace()[1].getLineNumber() + "<" +
								e.getStackTrace()[2].getLineNumber() + "<" +
								e.getStackTrace()[3].getLineNumber() + "]";
				new AlertDialog.Builder(ChangePasswordActivity.this).setTitle(errorTitle).setIcon(R.drawable.error).setMessage(message).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();

					}
				}).show();
			}
			finally
			{

				Logger.debug("Enabling Auto Billing");
				// Auto billing, paused in onPreExecute, is re-enabled on every outcome, and the
				// progress dialog is closed.
				AppContext.setIsAutoBillingStopped(false);
				if (null != progressDialog && progressDialog.isShowing())
				{
					progressDialog.dismiss();
				}

			}

			Logger.end();
		}

		@Override
		protected void onPreExecute()
		{

			try
			{
				Logger.debug("Disabling Auto Billing On");
				// Auto billing is paused for the whole server call.
				AppContext.setIsAutoBillingStopped(true);
				Logger.debug("Auto Billing Disabled");

				// The shared progress dialog is reused, so a dialog left open from capture
				// switches to the authenticating message.
				if (progressDialog == null)
					progressDialog = new ProgressDialog(ChangePasswordActivity.this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage(getApplicationContext().getResources()
						.getString(R.string.msg_authenticating_from_server));
				progressDialog.setCancelable(false);
				progressDialog.show();
			}
			catch (Exception e)
			{
				Logger.err(e);
				String message =
						(e.getLocalizedMessage() == null) ? getResources()
								.getString(R.string.msg_exception) : e.getLocalizedMessage();
				errorTitle =
						getResources().getString(R.string.title_error) + " [1.5." + e.getStackTrace()[0].getLineNumber() + "<" +
								e.getStackTrace()[1].getLineNumber() + "<" +
								e.getStackTrace()[2].getLineNumber() + "<" +
								e.getStackTrace()[3].getLineNumber() + "]";
				new AlertDialog.Builder(ChangePasswordActivity.this).setTitle(errorTitle).setIcon(R.drawable.error).setMessage(message).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();

					}
				}).show();
			}

			Logger.end();
		}

		protected void onProgressUpdate(Integer... values)
		{
			Logger.begin();

			Logger.end();
		}
	}
}
