/*
 * Changes a user's password in up to three passes through updatePassword, with two flags choosing
 * the stage. The first pass validates the fields and starts fingerprint verification. A match
 * reported to the handler calls it again to send the old-password hash and the new password
 * through AuthAsyncTask, whose success calls it a third time to save a hash of the new password
 * locally. Verification first checks the Bluetooth device link and, if that fails, re-pairs the
 * stored printer with PairAsyncTask, which reports back to the same handler. One ProgressDialog is
 * shared by all steps, and the session is validated on each resume.
 */
package com.tcs.djb.mr.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.tcs.djb.auth.Auth;
import com.tcs.djb.auth.AuthGenerator;
import com.tcs.djb.mr.R;
import com.tcs.djb.mr.app.AppConfig;
import com.tcs.djb.mr.app.AppContext;
import com.tcs.djb.mr.app.AutoImageUploadScheduler;
import com.tcs.djb.mr.app.GlobalPool;
import com.tcs.djb.mr.app.SessionManager;
import com.tcs.djb.mr.async.FpVerifyAsyncTask;
import com.tcs.djb.mr.async.PairAsyncTask;
import com.tcs.djb.mr.bluetooth.BluetoothComm;
import com.tcs.djb.mr.db.DbTransactionManager;
import com.tcs.djb.mr.model.BluetoothDeviceDetails;
import com.tcs.djb.mr.model.Response;
import com.tcs.djb.mr.model.User;
import com.tcs.djb.mr.net.AuthServiceUpdateMr;
import com.tcs.djb.mr.util.CommonUtil;
import com.tcs.djb.mr.util.Logger;
import com.tcs.djb.mr.util.UtilityForAll;

import java.io.IOException;
import java.net.SocketTimeoutException;

public class ResetPasswordActivity extends AppCompatActivity {

	/**
	 * The three input fields are read afresh on every pass of updatePassword, so editing them
	 * between passes changes what is validated and sent.
	 */
	EditText etOldpswd, etNewpswd, etCnfrmpswd;
	/**
	 * onCreate replaces this, and CommonUtil.reopenDb may replace it again before a local update.
	 * onDestroy closes whichever instance the field holds last, and AuthAsyncTask receives the
	 * instance current when it starts.
	 */
	DbTransactionManager dbTransactionManager;
	/**
	 * Loaded from the database by the id of the USER_DETAILS intent extra. The same object
	 * supplies the fingerprint list to FpVerifyAsyncTask, is passed to AuthAsyncTask and is
	 * finally written back with the new key.
	 */
	User userDetails;
	Button btnSubmit;
	/**
	 * Holds the message of the last matching fingerprint result from the handler.
	 */
	private String fpData = null;
	private GlobalPool mGP;
	/**
	 * Reset to null on every initRemoteDevices call, then set from the stored printer's address
	 * before pairing.
	 */
	private String printerMac = null;
	/**
	 * One dialog shared by the pairing, fingerprint and server steps. It is created in onCreate
	 * and recreated wherever it is found null. It is dismissed on a fingerprint failure, on the
	 * no-network path and when AuthAsyncTask finishes.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Counts initRemoteDevices calls for this activity instance. Once it exceeds 3 (the fourth
	 * call makes it 4), a failure in startBiometricVerification tells the user a restart is
	 * required instead of pointing to the fingerprint connection.
	 */
	private int initRemoteDevicesCount;
	/**
	 * Last result code seen by the handler; startBiometricVerification resets it to -999 before
	 * each new attempt.
	 */
	private int retVal;
	/**
	 * Set only by a matching fingerprint result and cleared by the submit button and by each
	 * startBiometricVerification. Until a match arrives, updatePassword keeps returning to
	 * verification.
	 */
	private boolean isFingerVerified;
	private boolean isDevicePaired;
	private String oldPswd;
	private String newPswd;
	private String confPswd;
	/**
	 * Set by AuthAsyncTask.onPostExecute on server success. When it is true, updatePassword writes
	 * the local record instead of calling the server again. The submit button clears it.
	 */
	private boolean isServerUpdateSuccess;
	/**
	 * Set when the user confirms cancelling the fingerprint progress. A later match still records
	 * the verification but does not go on to the server update.
	 */
	private boolean isCancelled;
	/**
	 * Short class name of the caller from getCallingActivity, filled in by onBackPressed; it stays
	 * null when the activity was not started for a result.
	 */
	String callingActivity = null;
	/**
	 * Created with the activity on the main thread, so results posted by the async tasks are
	 * handled there and may build dialogs. Each message carries a Response in msg.obj: what 1 for
	 * fingerprint and what 2 for pairing.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Response response = (Response) msg.obj;
			switch (msg.what) {
				// fingerprint scan result
				case 1 : {
					retVal = response.getCode();
					String message = response.getMessage();
					Logger.debug(retVal + ">>" + "Message>>" + message);
					// -5 marks a matched fingerprint
					if (-5 == retVal) {
						fpData = message;
						isFingerVerified = true;
						if (!isCancelled) {
							// Second pass: isFingerVerified is now true and isServerUpdateSuccess
							// is false, so updatePassword goes on to the server call.
							updatePassword();
						}
					} else {
						// On a non-matching result the spinner is closed so the error dialog can
						// be used. Retry starts the whole verification again, including the device
						// connection check.
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						new AlertDialog.Builder(ResetPasswordActivity.this)
								.setTitle(R.string.title_error)
								.setIcon(R.drawable.error)
								.setCancelable(false)
								.setMessage(
										getResources().getString(
												R.string.msg_invalid_fp)
												+ "\n" + message)
								.setNeutralButton(R.string.cancel,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										})
								.setPositiveButton(R.string.retry,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												startBiometricVerification();
											}
										}).show();
					}
				}
				break;
				// printer pairing result
				case 2: {

					retVal = response.getCode();
					String message = response.getMessage();
					Logger.debug(retVal + ">>" + "Message>>" + message);

					// -1 from PairAsyncTask means pairing failed; any other code continues to
					// fingerprint verification.
					if (-1 == retVal) {
						isDevicePaired = false;
						// The two dialogs differ only in their third button. It switches Logger
						// file writing on or off before retrying, so the next pairing attempt can
						// be captured in a log file.
						if (!Logger.hasToWriteToFile()) {
							new AlertDialog.Builder(ResetPasswordActivity.this)
									.setTitle(R.string.title_error)
									.setIcon(R.drawable.error)
									.setCancelable(false)
									.setMessage(
											getResources()
													.getString(
															R.string.msg_device_not_paired_printer_retry))
									.setNeutralButton(
											R.string.cancel,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											})
									.setPositiveButton(
											R.string.retry,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {

													// Each retry refreshes the adapter and drops the
													// current connection before initRemoteDevices pairs
													// again and increments its count. The drop goes
													// through the pool's instance when there is one and
													// the static clear otherwise.
													CommonUtil.refreshBluetooth(BluetoothAdapter.getDefaultAdapter());

													if (mGP.bluetoothComm != null) {
														Logger.debug(">>>mGP.bluetoothComm.closeConn()");
														mGP.bluetoothComm.closeConn();
													} else {
														Logger.debug(">>>BluetoothComm.clearConn()");
														BluetoothComm.clearConn();
													}
													initRemoteDevices();

												}
											})
									.setNegativeButton(
											R.string.retry_debug_y,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													Logger.setHasToWriteToFile(true);

													CommonUtil.refreshBluetooth(BluetoothAdapter.getDefaultAdapter());

													if (mGP.bluetoothComm != null) {
														Logger.debug(">>>mGP.bluetoothComm.closeConn()");
														mGP.bluetoothComm.closeConn();
													} else {
														Logger.debug(">>>BluetoothComm.clearConn()");
														BluetoothComm.clearConn();
													}
													initRemoteDevices();

												}
											}).show();

						}else {
							new AlertDialog.Builder(ResetPasswordActivity.this)
									.setTitle(R.string.title_error)
									.setIcon(R.drawable.error)
									.setCancelable(false)
									.setMessage(
											getResources()
													.getString(
															R.string.msg_device_not_paired_printer_retry))
									.setNeutralButton(
											R.string.cancel,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											})
									.setPositiveButton(
											R.string.retry,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {

													CommonUtil.refreshBluetooth(BluetoothAdapter.getDefaultAdapter());

													if (mGP.bluetoothComm != null) {
														Logger.debug(">>>mGP.bluetoothComm.closeConn()");
														mGP.bluetoothComm.closeConn();
													} else {
														Logger.debug(">>>BluetoothComm.clearConn()");
														BluetoothComm.clearConn();
													}
													initRemoteDevices();

												}
											})
									.setNegativeButton(
											R.string.retry_debug_n,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													Logger.setHasToWriteToFile(false);

													CommonUtil.refreshBluetooth(BluetoothAdapter.getDefaultAdapter());

													if (mGP!=null && mGP.bluetoothComm != null) {
														Logger.debug(">>>mGP.bluetoothComm.closeConn()");
														mGP.bluetoothComm.closeConn();
													} else {
														Logger.debug(">>>BluetoothComm.clearConn()");
														BluetoothComm.clearConn();
													}
													initRemoteDevices();

												}
											}).show();
						}
					} else {
						startBiometricVerification();
					}
				}
				break;

			}
		}
	};

	/**
	 * Pairs with the printer saved in the database. With no saved printer, the user can only leave
	 * for HomeActivity, because the dialog is not cancelable and has a single button. With an
	 * empty address nothing is started. Pairing runs in PairAsyncTask, which reports to the
	 * handler as what 2.
	 */
	private void initRemoteDevices() {
		Logger.begin();
		try {
				Logger.debug("Biometric is Bypassed>>false");
				// Incremented before any check, so every attempt counts toward the restart
				// threshold, including one with no printer saved.
				initRemoteDevicesCount++;
				BluetoothDeviceDetails printerDetails = AppContext
						.getPrinter(dbTransactionManager);
				Logger.debug("printerDetails>>" + printerDetails);
				printerMac = null;
				if (printerDetails == null) {
					new AlertDialog.Builder(ResetPasswordActivity.this)
							.setTitle(R.string.title_confirm)
							.setIcon(R.drawable.warning)
							.setMessage(R.string.msg_confirm)
							.setCancelable(false)
							.setPositiveButton(
									R.string.btn_setup_printer,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											try {
												Intent nextActivity = new Intent(
														getApplicationContext(),
														HomeActivity.class);
												startActivity(nextActivity);
												finish();
											} catch (Exception e) {
												Logger.err(e);
											}
										}

									}).show();
					return;
				} else {
					printerMac = printerDetails.getAddress();
					Logger.debug("Address>>" + printerMac);
					if (!UtilityForAll.isEmptyString(printerMac)) {
						// Created if missing, so PairAsyncTask always receives a dialog to show.
						if (null == progressDialog) {
							progressDialog = new ProgressDialog(
									ResetPasswordActivity.this);
						}
						new PairAsyncTask(ResetPasswordActivity.this, mGP, handler,
								progressDialog).execute(printerMac);
					}
				}
			} catch (Exception e) {
			Logger.err(e);
			String lclExceptionMsg = null;
			String errorMsg = null;
			String errorTitle = null;
			lclExceptionMsg = e.getLocalizedMessage();
			if (lclExceptionMsg == null) {
				lclExceptionMsg = getResources().getString(
						R.string.msg_exception);
			}
			errorMsg = lclExceptionMsg;
			errorTitle = getResources().getString(R.string.title_error)
					+ " [1.3."
					+ e.getStackTrace()[0]
							.getLineNumber() + "<" +
					e.getStackTrace()[1].getLineNumber()
							+ "<" + e.getStackTrace()[2].getLineNumber() + "<"
					+ e.getStackTrace()[3].getLineNumber() + "]";
			new AlertDialog.Builder(ResetPasswordActivity.this)
					.setTitle(errorTitle).setIcon(R.drawable.error)
					.setMessage(errorMsg)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									dialog.dismiss();
								}
							}).show();
		}
		Logger.end();
	}

	/**
	 * Asks for confirmation before leaving. When the caller's class name contains LoginActivity,
	 * the activity just finishes so that caller comes back to the front. In every other case,
	 * including when there is no caller, it opens HomeActivity and finishes.
	 */
	@Override
	public void onBackPressed() {
		Logger.begin();
		try {
			ComponentName cn = getCallingActivity();
			if(cn!=null){
				callingActivity = cn.getShortClassName();
			}

			Logger.debug("callingActivity>>"+callingActivity);

			new AlertDialog.Builder(ResetPasswordActivity.this)
					.setTitle(R.string.title_confirm)
					.setIcon(R.drawable.left)
					.setMessage(R.string.msg_back)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									try {
										if (callingActivity != null && callingActivity.contains("LoginActivity")){
											finish();
										}else {
											Intent nextActivity = new Intent(
													getApplicationContext(),
													HomeActivity.class);
											startActivity(nextActivity);
											finish();
										}
									} catch (Exception e) {
										Logger.err(e);
									}
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									dialog.dismiss();
								}
							}).show();

		} catch (Exception e) {
			Logger.err(e);
			String lclExceptionMsg = null;
			String errorMsg = null;
			String errorTitle = null;
			lclExceptionMsg = e.getLocalizedMessage();
			if (lclExceptionMsg == null) {
				lclExceptionMsg = getResources().getString(
						R.string.msg_exception);
			}
			errorMsg = lclExceptionMsg;
			errorTitle = getResources().getString(R.string.title_error)
					+ " [1.3."
					+ e.getStackTrace()[0]
							.getLineNumber() + "<" +
					e.getStackTrace()[1].getLineNumber()
							+ "<" + e.getStackTrace()[2].getLineNumber() + "<"
					+ e.getStackTrace()[3].getLineNumber() + "]";
			new AlertDialog.Builder(ResetPasswordActivity.this)
					.setTitle(errorTitle).setIcon(R.drawable.error)
					.setMessage(errorMsg)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									dialog.dismiss();
								}
							}).show();

		}
		Logger.end();
	}

	/**
	 * The USER_DETAILS extra must be a User with an id. If it is missing, the lookup throws and
	 * ends in the RuntimeException branch, which only shows an error dialog. AppConfig is
	 * populated from the database before the views are wired.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		Logger.begin();
		try {

			super.onCreate(savedInstanceState);

			setContentView(R.layout.activity_reset_password);
			ResetPasswordActivity.this.overridePendingTransition(
					android.R.anim.fade_in, android.R.anim.fade_out);

			getSupportActionBar().setTitle(getResources().getString(R.string.header_change_password));

			userDetails = (User) getIntent().getSerializableExtra("USER_DETAILS");
			Logger.debug("1>>" + userDetails);
			dbTransactionManager = CommonUtil.reopenDb(this, dbTransactionManager);
			// The intent copy is used only for its id. The database record replaces it, so fields
			// such as the fingerprint list come from the database.
			userDetails = dbTransactionManager.getUserDetails(userDetails.getId());
			AppConfig.populate(getApplicationContext(), dbTransactionManager);

			Logger.debug("2>>" + userDetails);

			etOldpswd = (EditText) findViewById(R.id.reset_old_password);
			etNewpswd = (EditText) findViewById(R.id.reset_new_password);
			etCnfrmpswd = (EditText) findViewById(R.id.reset_confirm_password);
			// A fresh manager is opened after the lookup and kept in the field for the rest of the
			// activity's life.
			dbTransactionManager = new DbTransactionManager(getApplicationContext());
			dbTransactionManager.open();

			btnSubmit = (Button) findViewById(R.id.button_submit);


			Logger.debug("userDetails in reset activity>>>" + userDetails);

			// Each press restarts the full flow. The key is cleared of anything an earlier attempt
			// stored, such as the combined value set by AuthAsyncTask. Both flags are reset, and a
			// null user becomes an empty User so the field checks can still run.
			btnSubmit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if(userDetails==null){
							userDetails = new User();
						}
						userDetails.setKey(null);
						isServerUpdateSuccess = false;
						isFingerVerified = false;
						updatePassword();
					} catch (Exception e) {
						Logger.err(e);
					}
				}
			});

			// The application object is cast to GlobalPool, which holds the shared Bluetooth
			// connection used by the retry paths.
			mGP = (GlobalPool) getApplicationContext();
			Logger.debug("GlobalPool>>" + mGP);
			progressDialog = new ProgressDialog(this);

			// The change needs the server, so without a network the dialog's only button leads to
			// onBackPressed and its leave confirmation.
			if (!CommonUtil.hasNetConnection(this)) {
				new AlertDialog.Builder(ResetPasswordActivity.this)
						.setTitle(R.string.title_error)
						.setIcon(R.drawable.error)
						.setMessage(getResources().getString(
								R.string.msg_change_password_mandate))
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										onBackPressed();
									}
								}).show();
			}

		} catch (RuntimeException e) {
			Logger.err(e);
			String lclExceptionMsg = null;
			String errorMsg = null;
			String errorTitle = null;
			lclExceptionMsg = e.getLocalizedMessage();
			if (lclExceptionMsg == null) {
				lclExceptionMsg = getResources().getString(
						R.string.msg_exception);
			}
			errorMsg = lclExceptionMsg;
			errorTitle = getResources().getString(R.string.title_error)
					+ " [1.3."
					+ e.getStackTrace()[0]
							.getLineNumber() + "<" +
					e.getStackTrace()[1].getLineNumber()
							+ "<" + e.getStackTrace()[2].getLineNumber() + "<"
					+ e.getStackTrace()[3].getLineNumber() + "]";
			new AlertDialog.Builder(ResetPasswordActivity.this)
					.setTitle(errorTitle).setIcon(R.drawable.error)
					.setMessage(errorMsg)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									dialog.dismiss();
								}
							}).show();

		} catch (Exception e) {
			Logger.err(e);
			String lclExceptionMsg = null;
			String errorMsg = null;
			String errorTitle = null;
			lclExceptionMsg = e.getLocalizedMessage();
			if (lclExceptionMsg == null) {
				lclExceptionMsg = getResources().getString(
						R.string.msg_exception);
			}
			errorMsg = lclExceptionMsg;
			errorTitle = getResources().getString(R.string.title_error)
					+ " [1.3."
					+ e.getStackTrace()[0]
							.getLineNumber() + "<" +
					e.getStackTrace()[1].getLineNumber()
							+ "<" + e.getStackTrace()[2].getLineNumber() + "<"
					+ e.getStackTrace()[3].getLineNumber() + "]";
			new AlertDialog.Builder(ResetPasswordActivity.this)
					.setTitle(errorTitle).setIcon(R.drawable.error)
					.setMessage(errorMsg)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();

		}
		// Kept in its own try, so a failure setting the up arrow is only logged and does not show
		// the error dialog.
		try {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeAsUpIndicator(R.drawable.home);
		} catch (Exception ex) {
			Logger.err(ex);
		}
	}

	@Override
	protected void onDestroy() {
		// Closes the manager the field holds at this point.
		dbTransactionManager.close();
		super.onDestroy();
	}

	/**
	 * Logs the heap figures before and after CommonUtil.freeMemory so its effect can be compared
	 * in the log.
	 */
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		try {
			Logger.debug("onLowMemory is called" + ">>" + "totalMemory>>"
					+ Runtime.getRuntime().totalMemory() + ">>" + "maxMemory>>"
					+ Runtime.getRuntime().maxMemory() + ">>" + "freeMemory>>"
					+ Runtime.getRuntime().freeMemory());
			CommonUtil.freeMemory();
			Logger.debug("After freeMemory" + ">>" + "totalMemory>>"
					+ Runtime.getRuntime().totalMemory() + ">>" + "maxMemory>>"
					+ Runtime.getRuntime().maxMemory() + ">>" + "freeMemory>>"
					+ Runtime.getRuntime().freeMemory());

		} catch (Exception e) {
			Logger.err(e);
		}
	}

	/**
	 * Only the home arrow is handled. After confirmation it always goes to HomeActivity, unlike
	 * back, which may return to LoginActivity. Returning true marks the item consumed; other items
	 * go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		switch (id) {

			case android.R.id.home:
				new AlertDialog.Builder(ResetPasswordActivity.this)
						.setTitle(R.string.title_confirm)
						.setIcon(R.drawable.left)
						.setMessage(R.string.msg_back_home)
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										try {

											Intent nextActivity = new Intent(
													getApplicationContext(),
													HomeActivity.class);
											startActivity(nextActivity);
											finish();

										} catch (Exception e) {
											Logger.err(e);
										}
									}
								})
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									// Cancel does nothing further; the dialog closes on its own.
									@Override
									public void onClick(DialogInterface dialog,
											int which) {


									}
								}).show();
				break;
			default:
				return super.onOptionsItemSelected(item);
		}

		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Validates the session each time the activity comes to the front. The static
	 * LoginActivity.sessionManager is rebuilt from the application context when it is null. If
	 * validation throws, its message is shown, and OK clears the app-wide user, stops image upload
	 * and auto billing, invalidates the session and finishes.
	 */
	@Override
	protected void onResume() {
		Logger.begin();
		super.onResume();
		try {
			if (null == LoginActivity.sessionManager) {
				Logger.debug("LoginActivity.sessionManager re-initialized !!!");
				LoginActivity.sessionManager = new SessionManager(
						getApplicationContext());
			}
			LoginActivity.sessionManager.validate(getApplicationContext());
		} catch (Exception e) {
			Logger.err(e);

			new AlertDialog.Builder(ResetPasswordActivity.this)
					.setTitle(R.string.title_session)
					.setIcon(R.drawable.time_up)
					.setMessage(e.getLocalizedMessage())
					.setCancelable(false)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									try {
										AppContext.setUser(null);
										AutoImageUploadScheduler.cancelAutoImageUpload(getApplicationContext());

										//Disabling autoBilling
										Logger.debug("Disabling Auto Billing On and stopping Auto Image upload");
										AppContext.setIsAutoBillingStopped(true);
										Logger.debug("Auto Billing Disabled");
										LoginActivity.sessionManager
												.invalidate();
										finish();
									} catch (Exception lclExec) {
										Logger.err(lclExec);
									}

								}
							}).show();
		}

		Logger.end();
	}

	/**
	 * Logs the trim level with the heap figures around the same freeMemory call used by
	 * onLowMemory.
	 */
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		try {
			Logger.debug("onTrimMemory is called" + ">>" + level + ">>"
					+ "totalMemory>>" + Runtime.getRuntime().totalMemory()
					+ ">>" + "maxMemory>>" + Runtime.getRuntime().maxMemory()
					+ ">>" + "freeMemory>>" + Runtime.getRuntime().freeMemory());
			CommonUtil.freeMemory();
			Logger.debug("After freeMemory" + ">>" + "totalMemory>>"
					+ Runtime.getRuntime().totalMemory() + ">>" + "maxMemory>>"
					+ Runtime.getRuntime().maxMemory() + ">>" + "freeMemory>>"
					+ Runtime.getRuntime().freeMemory());

		} catch (Exception e) {
			Logger.err(e);
		}

	}

	/**
	 * Shows the place-finger spinner, then checks the device link through
	 * LoginActivity.setupInstance. A code of 10 from iIsDeviceConnected starts verification. Any
	 * other code gets one reinitialisation of the streams and a second check. If the code is still
	 * not 10, the connection is dropped and initRemoteDevices re-pairs, after which the handler
	 * calls this method again.
	 */
	private void startBiometricVerification() {
		Logger.begin();
		try {
			isFingerVerified = false;
			if (null == progressDialog) {
				progressDialog = new ProgressDialog(ResetPasswordActivity.this);
			}

			progressDialog.setMessage(getApplicationContext().getResources()
					.getString(R.string.msg_place_finger));
			progressDialog.setCancelable(false);
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
			// Confirming the cancel sets isCancelled, so a later match does not continue;
			// declining shows the spinner again.
			progressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							new AlertDialog.Builder(ResetPasswordActivity.this)
									.setTitle(R.string.title_confirm)
									.setIcon(R.drawable.warning)
									.setMessage(
											getResources().getString(
													R.string.msg_cancel_progress))
									.setPositiveButton(R.string.ok,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.cancel();
													isCancelled = true;
												}
											})
									.setNegativeButton(R.string.cancel,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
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
			retVal = -999;

			int deviceRespCd = LoginActivity.setupInstance.iIsDeviceConnected(
					BluetoothComm.getMosOut(), BluetoothComm.getMisIn());
			Logger.debug("1." + "deviceRespCd>>" + deviceRespCd + ">>"
					+ CommonUtil.getPrinterResponse(deviceRespCd));
			if (10 != deviceRespCd) {
				deviceRespCd = LoginActivity.setupInstance
						.iReInitializeStreams(BluetoothComm.getMosOut(),
								BluetoothComm.getMisIn());
				Logger.debug("2." + "deviceRespCd>>" + deviceRespCd + ">>"
						+ CommonUtil.getPrinterResponse(deviceRespCd));
				deviceRespCd = LoginActivity.setupInstance
						.iIsDeviceConnected(BluetoothComm.getMosOut(),
								BluetoothComm.getMisIn());
				Logger.debug("3." + "deviceRespCd>>" + deviceRespCd + ">>"
						+ CommonUtil.getPrinterResponse(deviceRespCd));
			}

			if (10 == deviceRespCd) {
				Logger.debug("userDetails.getFp()>>"
						+ (userDetails != null ? userDetails.getFp()
								: "Not Available"));
				// The user needs at least one stored fingerprint. With a null user, a null list or
				// an empty one, the method stops after an error dialog.
				if (null == userDetails || null == userDetails.getFp()
						|| userDetails.getFp().size() <= 0) {
					new AlertDialog.Builder(ResetPasswordActivity.this)
							.setTitle(R.string.title_error)
							.setIcon(R.drawable.error)
							.setMessage(R.string.msg_no_fp_present_in_db)
							.setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).show();
					Logger.end();
					return;
				}
				// FpVerifyAsyncTask is given the stored templates and reports its result to the
				// handler as what 1.
				new FpVerifyAsyncTask(this.getApplicationContext(), handler, userDetails.getFp()).execute();
			} else {

				if (mGP.bluetoothComm != null) {
					Logger.debug(">>>mGP.bluetoothComm.closeConn()");
					mGP.bluetoothComm.closeConn();
				} else {
					Logger.debug(">>>BluetoothComm.clearConn()");
					BluetoothComm.clearConn();
				}
				initRemoteDevices();

			}

		} catch (Exception e) {
			Logger.err(e);
			String lclExceptionMsg = null;
			lclExceptionMsg = e.getLocalizedMessage();
			if (lclExceptionMsg == null) {
				lclExceptionMsg = getResources().getString(
						R.string.msg_exception);
			}
			// After more than 3 pairing attempts (a count of 4 or more), the message says a
			// restart is needed; before that it reports a fingerprint connection failure. Retry
			// re-enters through updatePassword, which validates the fields again before coming
			// back here.
			if (initRemoteDevicesCount > 3) {
				lclExceptionMsg = lclExceptionMsg
						+ "\n"
						+ getResources()
								.getString(
										R.string.msg_connect_printer_failed_restart_required);
			} else {
				lclExceptionMsg = lclExceptionMsg
						+ "\n"
						+ getResources().getString(
								R.string.msg_connect_fp_failed);
			}
			String errorTitle = getResources()
					.getString(R.string.title_error)
					+ " [1.3."
					+ e.getStackTrace()[0].getLineNumber()
					+ "<"
					+
					e.getStackTrace()[1].getLineNumber()
					+ "<"
					+ e.getStackTrace()[2].getLineNumber()
					+ "<"
					+ e.getStackTrace()[3].getLineNumber() + "]";
			new AlertDialog.Builder(ResetPasswordActivity.this)
					.setTitle(errorTitle)
					.setIcon(R.drawable.error)
					.setMessage(lclExceptionMsg)
					.setPositiveButton(R.string.retry,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									try {

										updatePassword();

									} catch (Exception e) {
										Logger.err(e);
									}
								}
							})
					.setNegativeButton(R.string.btn_setup_printer,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									try {
										Intent nextActivity = new Intent(
												getApplicationContext(),
												HomeActivity.class);
										startActivity(nextActivity);
										finish();
									} catch (Exception e) {
										Logger.err(e);
									}
								}

							})
					.setNeutralButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
		}

		Logger.end();
	}

	/**
	 * Called once per stage, it picks the stage from the two flags. Not verified starts
	 * fingerprint verification; verified but not updated on the server starts AuthAsyncTask; both
	 * true saves locally. The field checks run on every pass, and the first failing check sets an
	 * error on its field and stops.
	 */
	private void updatePassword() {
		Logger.begin();
		try {
			oldPswd = etOldpswd.getText().toString();
			newPswd = etNewpswd.getText().toString();
			confPswd = etCnfrmpswd.getText().toString();
			if (UtilityForAll.isEmptyString(oldPswd)) {
				etOldpswd.setError("Old Password is Mandatory");
				Logger.end();
				return;
			}
			if (UtilityForAll.isEmptyString(newPswd)) {
				etNewpswd.setError("New Password is Mandatory");
				Logger.end();
				return;
			}
			if (UtilityForAll.isEmptyString(confPswd)) {
				etCnfrmpswd.setError("Confirm Password");
				Logger.end();
				return;
			}
			// The pattern check comes before the match checks, so an invalid new password is
			// reported on the new field even when the confirmation differs.
			if (!UtilityForAll.validatePasswordPattern(newPswd)) {
				etNewpswd.setError(getResources().getString(
						R.string.msg_pswd_validation));
				Logger.end();
				return;
			}
			if (!newPswd.equals(confPswd)) {
				etCnfrmpswd.setError("New Password and Confirmed Password did not match");
				Logger.end();
				return;
			}

			// Compares the plain texts, before the old password is hashed below.
			if (newPswd.equals(oldPswd)) {
				etNewpswd.setError("New Password and Old Password is same");
				Logger.end();
				return;

			}
			Auth auth = new AuthGenerator();
			// oldPswd is replaced by its MD5 hash on each pass. Because it is read again from the
			// field at the top of every pass, the hashing never stacks. AuthAsyncTask reads this
			// field, so the hash is what reaches the server.
			oldPswd = auth.getMD5(oldPswd + "PASSWORD_SALT_PLACEHOLDER");

			// fingerprint must be verified before the password is changed
			if (!isFingerVerified) {
				startBiometricVerification();
				Logger.end();
				return;
			}

			Logger.debug("isServerUpdateSuccess>>" + isServerUpdateSuccess);
			// Third pass: the new password is hashed with its own suffix and stored as the key
			// with status "A". This overwrites the combined value AuthAsyncTask put on the same
			// object.
			if (isServerUpdateSuccess) {

				Logger.debug("Saving in Db");
				String md5 = auth.getMD5(newPswd + "S#00124130620");
				userDetails.setKey(md5);
				userDetails.setStatus("A");

				dbTransactionManager = CommonUtil.reopenDb(this, dbTransactionManager);
				long rowsUpdated = dbTransactionManager.updateUserDetails(userDetails);
				Logger.debug("rowsUpdated>>" + rowsUpdated + ">>"
						+ "After reset password " + ">>>" + userDetails);
				new AlertDialog.Builder(ResetPasswordActivity.this)
						.setTitle(R.string.title_success)
						.setIcon(R.drawable.success)
						.setCancelable(false)
						.setMessage(R.string.msg_password_changed)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										// Clears the app-wide user and stops image upload and auto
										// billing before finishing.
										try {
											AppContext.setUser(null);
											AutoImageUploadScheduler.cancelAutoImageUpload(getApplicationContext());

											//Disabling autoBilling
											Logger.debug("Disabling Auto Billing On and stopping Auto Image upload");
											AppContext.setIsAutoBillingStopped(true);
											Logger.debug("Auto Billing Disabled");
											finish();
										} catch (Exception lclExec) {
											Logger.err(lclExec);
										}

									}
								}).show();
			} else {
				// The network is checked again because it may have dropped since onCreate. On this
				// path the flow stops with the verification flag still set, but the next press of
				// submit clears it and starts over.
				if (!CommonUtil
						.hasNetConnection(ResetPasswordActivity.this)) {
					new AlertDialog.Builder(ResetPasswordActivity.this)
							.setTitle(R.string.title_error)
							.setIcon(R.drawable.error)
							.setMessage(
									getResources().getString(
											R.string.msg_change_password_mandate))
							.setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).show();
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					Logger.end();
					return;
				}
				// The task gets the activity's user object and current manager, and its success
				// re-enters updatePassword for the local save.
				new AuthAsyncTask(dbTransactionManager, false, userDetails)
						.execute();
			}
		} catch (Exception e) {
			Logger.err(e);
			String lclExceptionMsg = null;
			String errorMsg = null;
			String errorTitle = null;
			lclExceptionMsg = e.getLocalizedMessage();
			if (lclExceptionMsg == null) {
				lclExceptionMsg = getResources().getString(
						R.string.msg_exception);
			}
			errorMsg = lclExceptionMsg;
			errorTitle = getResources().getString(R.string.title_error)
					+ " [1.3."
					+ e.getStackTrace()[0].getLineNumber()
					+ "<"
					+
					e.getStackTrace()[1].getLineNumber()
					+ "<"
					+ e.getStackTrace()[2].getLineNumber()
					+ "<"
					+ e.getStackTrace()[3].getLineNumber() + "]";
			new AlertDialog.Builder(ResetPasswordActivity.this)
					.setTitle(errorTitle).setIcon(R.drawable.error)
					.setMessage(errorMsg)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
		}
		Logger.end();
	}

	/**
	 * Sends the password change to the server off the main thread. Its dbTransactionManager and
	 * userDetails fields shadow the activity's fields of the same names. oldPswd, newPswd,
	 * progressDialog and isServerUpdateSuccess are the activity's own fields. onPreExecute stops
	 * auto billing, and the finally block in onPostExecute starts it again whatever the outcome.
	 */
	public class AuthAsyncTask extends AsyncTask<Void, Void, String> {
		/**
		 * Shown when the call completes without an exception but the result is null or its status
		 * is not SUCCESS.
		 */
		String errorMsg = "Network error. Please try after some time.";
		DbTransactionManager dbTransactionManager;
		User userDetails;
		/**
		 * Written only in doInBackground and read in onPostExecute, which AsyncTask runs
		 * afterwards on the main thread.
		 */
		boolean isSuccess = false;
		private String errorTitle;

		public AuthAsyncTask(DbTransactionManager dbTransactionManager, boolean updateGpsLocationLcl,
							 User userDetailsLcl) {
			this.dbTransactionManager = dbTransactionManager;
			userDetails = userDetailsLcl;
		}

		@Override
		protected String doInBackground(Void... params) {
			Logger.begin();
			try {

				// oldPswd already holds the hash made in updatePassword, while newPswd is the
				// plain text entered.
				String oldPwdEnc = oldPswd;
				String newPwdEnc = newPswd;

				// the server expects "<old password hash>~#~<new password>"
				userDetails.setKey(oldPwdEnc + "~#~"
								+ newPwdEnc);

				// The service's result replaces this task's user reference. Success needs a
				// non-null result whose status is exactly "SUCCESS".
				userDetails = new AuthServiceUpdateMr(ResetPasswordActivity.this, userDetails, dbTransactionManager).call();
				Logger.debug("userDetails>>" + userDetails);
				if (null != userDetails
						&& "SUCCESS".equals(userDetails.getStatus())) {
					isSuccess = true;
				}

			} catch (SocketTimeoutException e) {
				Logger.err(e);
				errorMsg = "Socket timeout please retry";
				errorTitle = getResources().getString(R.string.title_error)
						+ " [1.6."
						+ e.getStackTrace()[0].getLineNumber()
						+ "<"
						+
						e.getStackTrace()[1].getLineNumber()
						+ "<"
						+ e.getStackTrace()[2].getLineNumber()
						+ "<"
						+ e.getStackTrace()[3].getLineNumber() + "]";
			} catch (IOException e) {
				Logger.err(e);
				// A message containing "404" shows the msg_404 resource. Any other I/O failure,
				// including one without a message, is reported as a connection timeout.
				if (e.getLocalizedMessage() != null && e.getLocalizedMessage().contains("404")) {
					errorMsg = getApplicationContext().getResources()
							.getString(R.string.msg_404);
				} else {
					errorMsg = "Connection timeout please retry";
				}
				errorTitle = getResources().getString(R.string.title_error)
						+ " [1.6."
						+ e.getStackTrace()[0].getLineNumber()
						+ "<"
						+
						e.getStackTrace()[1].getLineNumber()
						+ "<"
						+ e.getStackTrace()[2].getLineNumber()
						+ "<"
						+ e.getStackTrace()[3].getLineNumber() + "]";
			} catch (Exception e) {
				Logger.err(e);
				errorMsg = e.getLocalizedMessage();
				if (errorMsg == null) {
					errorMsg = getResources().getString(
							R.string.msg_exception);
				}
				errorTitle = getResources().getString(R.string.title_error)
						+ " [1.6."
						+ e.getStackTrace()[0].getLineNumber()
						+ "<"
						+
						e.getStackTrace()[1].getLineNumber()
						+ "<"
						+ e.getStackTrace()[2].getLineNumber()
						+ "<"
						+ e.getStackTrace()[3].getLineNumber() + "]";
			}
			Logger.end();
			return null;
		}

		protected void onProgressUpdate(Integer... values) {
			Logger.begin();

			Logger.end();
		}

		@Override
		protected void onPostExecute(String result) {
			Logger.begin();
			try {
				if (isSuccess) {
					super.onPostExecute(result);
					Logger.debug("userDetails>>" + ResetPasswordActivity.this.userDetails);
					isServerUpdateSuccess = true;
					updatePassword();
				} else {
					// Clears only this task's reference; the activity's userDetails keeps its
					// object for the next attempt.
					userDetails = null;
					Logger.debug("Error>>" + errorMsg);
					new AlertDialog.Builder(ResetPasswordActivity.this)
							.setTitle(errorTitle)
							.setIcon(R.drawable.error)
							.setMessage(errorMsg)
							.setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.cancel();
										}
									}).show();
				}
			} catch (Exception e) {
				Logger.err(e);
				String lclExceptionMsg = null;
				String errorMsg = null;
				lclExceptionMsg = e.getLocalizedMessage();
				if (lclExceptionMsg == null) {
					lclExceptionMsg = getResources().getString(
							R.string.msg_exception);
				}
				errorMsg = lclExceptionMsg;
				errorTitle = getResources().getString(R.string.title_error)
						+ " [1.6."
						+ e.getStackTrace()[0].getLineNumber()
						+ "<"
						+
						e.getStackTrace()[1].getLineNumber()
						+ "<"
						+ e.getStackTrace()[2].getLineNumber()
						+ "<"
						+ e.getStackTrace()[3].getLineNumber() + "]";
				new AlertDialog.Builder(ResetPasswordActivity.this)
						.setTitle(errorTitle).setIcon(R.drawable.error)
						.setMessage(errorMsg)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).show();
			} finally {
				//Enable Auto Billing

				Logger.debug("Enabling Auto Billing");
				AppContext.setIsAutoBillingStopped(false);

				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
			Logger.end();
		}

		/**
		 * Runs on the main thread before doInBackground. Auto billing is stopped first, then the
		 * shared spinner is made non-cancelable and shown for the length of the server call.
		 */
		@Override
		protected void onPreExecute() {
			try {
				//Disable Auto Billing
				Logger.debug("Disabling Auto Billing On");
				AppContext.setIsAutoBillingStopped(true);
				Logger.debug("Auto Billing Disabled");

				if (null == progressDialog) {
					progressDialog = new ProgressDialog(
							ResetPasswordActivity.this);
				}
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog
						.setMessage(getApplicationContext()
								.getResources()
								.getString(
										R.string.msg_authenticating_from_server));
				progressDialog.setCancelable(false);
				progressDialog.show();
			} catch (Exception e) {
				Logger.err(e);

				String lclExceptionMsg = null;
				String errorMsg = null;
				lclExceptionMsg = e.getLocalizedMessage();
				if (lclExceptionMsg == null) {
					lclExceptionMsg = getResources().getString(
							R.string.msg_exception);
				}
				errorMsg = lclExceptionMsg;
				errorTitle = getResources().getString(R.string.title_error)
						+ " [1.6."
						+ e.getStackTrace()[0].getLineNumber()
						+ "<"
						+
						e.getStackTrace()[1].getLineNumber()
						+ "<"
						+ e.getStackTrace()[2].getLineNumber()
						+ "<"
						+ e.getStackTrace()[3].getLineNumber() + "]";
				new AlertDialog.Builder(ResetPasswordActivity.this)
						.setTitle(errorTitle).setIcon(R.drawable.error)
						.setMessage(errorMsg)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).show();
			}
			Logger.end();
		}
	}
}
