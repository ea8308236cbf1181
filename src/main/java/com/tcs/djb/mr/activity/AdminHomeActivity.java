/*
 * Runs the administrator home screen: it checks for a logged-in user, loads app configuration from
 * the database and wires the buttons for device registration, reset, password, printer setup,
 * logging, camera and MDM access, image sync, and backup and restore. Printer state travels
 * through the shared field batteryStatus: PrintCheckAsyncTask reads it on a worker thread and
 * posts what 1 to handler, whose case 1 calls setBattery to redraw the battery button. A reading
 * of zero or less turns the printer button into a connect prompt that leads to initRemoteDevices
 * and PairAsyncTask, which is given this same handler. Device backup and restore also hand this
 * handler to their async tasks. The database manager opened in onCreate stays in use until
 * onDestroy closes it.
 */
package com.tcs.djb.mr.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.evdetra.api.Printer;
import com.tcs.djb.mr.R;
import com.tcs.djb.mr.app.AppConfig;
import com.tcs.djb.mr.app.AppContext;
import com.tcs.djb.mr.app.AutoImageUploadScheduler;
import com.tcs.djb.mr.app.GlobalPool;
import com.tcs.djb.mr.app.SessionManager;
import com.tcs.djb.mr.async.DeviceBackupAsyncTask;
import com.tcs.djb.mr.async.DeviceRestoreAsyncTask;
import com.tcs.djb.mr.async.PairAsyncTask;
import com.tcs.djb.mr.bluetooth.BluetoothComm;
import com.tcs.djb.mr.db.DbTransactionManager;
import com.tcs.djb.mr.exception.DatabaseException;
import com.tcs.djb.mr.model.BluetoothDeviceDetails;
import com.tcs.djb.mr.model.Response;
import com.tcs.djb.mr.model.User;
import com.tcs.djb.mr.util.CommonUtil;
import com.tcs.djb.mr.util.Logger;
import com.tcs.djb.mr.util.ProgressUtil;
import com.tcs.djb.mr.util.UtilityForAll;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The Class AdminHomeActivity.
 */
public class AdminHomeActivity extends AppCompatActivity {
	/**
	 * Each button is looked up and given its listener in onCreate. btnTestCam is looked up only
	 * when the manufacturer check there selects it.
	 */
	Button btnSetupPrinter, btnChangePswdMr, btnChangePswd, btnTestCam, btnMDMSettings, btnImgSync;
	Button btnRegDevice,btnResetDevice, btnLogout, btnRestoreDetails;
	/**
	 * Created in onCreate only when LoginActivity.setupInstance and both BluetoothComm streams are
	 * non-null. PrintCheckAsyncTask is started only in that same branch, and it is the only reader
	 * of this field.
	 */
	private Printer printer;
	private Button btnDebugLog;
	private Button btnBackupDevice;
	private Button btnPrinter,btnPrinterCharge;
	private Button btnBackupBillingData;
	private Button btnRestoreBillingData;
	private ProgressUtil progressUtil;
	/**
	 * Output file for the camera test, built in testCam under the storage directory's
	 * djb/mtr_images folder.
	 */
	private File fileImage = null;
	/**
	 * Overwritten with the code of every message the handler receives. Case 2 sets it to -999
	 * before starting the reconnect thread.
	 */
	private int retVal;
	private String errorTitle;
	private User userDetails;
	/**
	 * selectedFilePath drives the two-step restore. Null makes gotoRestoreDetails open the file
	 * picker, and a value makes it check the extension. onActivityResult fills it, and
	 * restoreDetails, a cancelled confirmation or a rejected extension set it back to null.
	 */
	private String selectedFilePath, initialFilePath, imageFilePath;
	private File selectedFile;
	/**
	 * Reset to null on every initRemoteDevices call, then filled from the stored printer details
	 * if any exist.
	 */
	private String printerMac;
	/**
	 * Opened in onCreate and closed in onDestroy. gotoBackupBillingData may replace it with the
	 * manager returned by CommonUtil.reopenDb, so later calls and the close act on that
	 * replacement.
	 */
	DbTransactionManager dbTransactionManager;
	/**
	 * Created at the end of onCreate. initRemoteDevices creates one only if it is still null. The
	 * same dialog is passed to PairAsyncTask and DeviceRestoreAsyncTask.
	 */
	private ProgressDialog progressDialog;
	/**
	 * The application context cast to GlobalPool. Pairing clears its bluetoothComm before starting
	 * PairAsyncTask.
	 */
	private GlobalPool mGP;
	/**
	 * Written on the PrintCheckAsyncTask worker thread and read on the UI thread by setBattery. It
	 * stays at its default 0 when no reading was taken, which setBattery draws as a disconnected
	 * printer.
	 */
	private int batteryStatus;

	/**
	 * Handler.
	 */
	Handler handler = new Handler() {
		// Receives results from the async tasks and the printer check. msg.what picks the reaction
		// and the Response in msg.obj supplies the code and text. Every message sent here must
		// carry a Response, because both are read before the switch.
		@Override
		public void handleMessage(final Message msg) {
			Response resp = (Response) msg.obj;
			String message = resp.getMessage();
			retVal = resp.getCode();
			Logger.debug(retVal + ">>Message>>" + message);
			// Case 1 only redraws the battery display, case 2 reacts to a pairing attempt, case 4
			// reports a device backup, and case 6 shows a result text that the sender supplies.
			switch (msg.what) {
			case 1:
				setBattery();
				break;
			case 2:
				// Code -1 counts as a failed pairing. Retry resets the default Bluetooth adapter
				// through CommonUtil and calls initRemoteDevices again, and Cancel only closes the
				// dialog.
				if (retVal == -1) {
					new AlertDialog.Builder(AdminHomeActivity.this)
							.setTitle(R.string.title_error)
							.setIcon(R.drawable.error)
							.setCancelable(false)
							.setMessage(
									getResources()
											.getString(
													R.string.msg_device_not_paired_printer_retry))
							.setNeutralButton(R.string.cancel,
									(dialog, which) -> dialog.dismiss())
							.setPositiveButton(R.string.retry, (dialog, which) -> {
                                CommonUtil
                                        .refreshBluetooth(BluetoothAdapter
                                                .getDefaultAdapter());
                                initRemoteDevices();
                            }).show();
				} else {
					retVal = -999;
					new Thread(() -> {
					// Code 10 from iIsDeviceConnected is taken as connected. Any other code
					// reinitialises the streams once and checks again. The codes are only logged,
					// and the relaunch below happens whatever they are.
					int deviceRespCd = LoginActivity.setupInstance
							.iIsDeviceConnected(BluetoothComm.getMosOut(),
									BluetoothComm.getMisIn());
					Logger.debug("1.deviceRespCd>>" + deviceRespCd + ">>"
							+ CommonUtil.getPrinterResponse(deviceRespCd));
					if (10 != deviceRespCd) {
						deviceRespCd = LoginActivity.setupInstance
								.iReInitializeStreams(BluetoothComm.getMosOut(),
										BluetoothComm.getMisIn());
						Logger.debug("2.deviceRespCd>>" + deviceRespCd + ">>"
								+ CommonUtil.getPrinterResponse(deviceRespCd));
						deviceRespCd = LoginActivity.setupInstance
								.iIsDeviceConnected(BluetoothComm.getMosOut(),
										BluetoothComm.getMisIn());
						Logger.debug("3.deviceRespCd>>" + deviceRespCd + ">>"
								+ CommonUtil.getPrinterResponse(deviceRespCd));
					}
					// The checks and this sleep run on a worker thread, so the UI stays responsive
					// for the 3000 ms before the relaunch.
					SystemClock.sleep(3000);
					runOnUiThread(() -> {
					// If the user left during the 3000 ms wait, the relaunch is skipped so that a
					// finishing activity does not open a new copy of itself.
					if (isFinishing()) return;
					// Restarting this activity re-runs onCreate, which reads the streams again and
					// repeats the battery check against the freshly paired printer.
					Intent next = new Intent(getApplicationContext(),
							AdminHomeActivity.class);
					startActivity(next);
					finish();
					});
					}).start();
				}
				break;
			case 4:
				// Code 1 shows the fixed backup-success text and any other code shows the fixed
				// failure text. In both cases progressUtil, the one handed to
				// DeviceBackupAsyncTask, is then dismissed.
				if (1 == retVal)
					new AlertDialog.Builder(AdminHomeActivity.this)
							.setTitle(R.string.title_success)
							.setIcon(R.drawable.success)
							.setMessage(
									getResources().getString(
											R.string.msg_backup_success))
							.setPositiveButton(R.string.ok,
									(dialog, which) -> dialog.dismiss()).show();
				else
					new AlertDialog.Builder(AdminHomeActivity.this)
							.setTitle(R.string.title_error)
							.setIcon(R.drawable.error)
							.setMessage(
									getResources().getString(
											R.string.msg_backup_fail))
							.setPositiveButton(R.string.ok,
									(dialog, which) -> dialog.dismiss()).show();
				if (progressUtil.isShowing())
					progressUtil.dismiss();
				break;
			case 6:
				// Unlike case 4, the dialog shows the Response's own message text, with code 1
				// choosing the success title and icon.
				if (1 == retVal)
					new AlertDialog.Builder(AdminHomeActivity.this)
							.setTitle(R.string.title_success)
							.setIcon(R.drawable.success)
							.setMessage(message)
							.setPositiveButton(R.string.ok,
									(dialog, which) -> dialog.dismiss()).show();
				else
					new AlertDialog.Builder(AdminHomeActivity.this)
							.setTitle(R.string.title_error)
							.setIcon(R.drawable.error).setMessage(message)
							.setPositiveButton(R.string.ok,
									(dialog, which) -> dialog.dismiss()).show();
				break;
			}
		}

	};

	/**
	 * Shows an alert dialog to get user confirmation for connecting bluetooth
	 * devices.
	 */
	private void confirmDeviceConnection() {
		// Reached from the printer button once setBattery has shown the printer as disconnected.
		// Choosing Connect runs the pairing flow in initRemoteDevices.
		Logger.begin();
		new AlertDialog.Builder(this).setTitle(R.string.title_confirm)
				.setIcon(R.drawable.warning).setMessage(R.string.msg_confirm)
				.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss()).setPositiveButton(
						R.string.btn_connect, (dialog, which) -> initRemoteDevices()).show();
		Logger.end();
	}

	/**
	 * Initialize remote devices.
	 */
	private void initRemoteDevices() {
		Logger.begin();
		// With no stored printer, the non-cancelable dialog offers only printer setup, started
		// with request code 10. onActivityResult calls this method again when that setup returns
		// 100. With a stored address, the old Bluetooth connection is cleared and PairAsyncTask
		// pairs with the address and reports to handler. An empty address does nothing and shows
		// nothing.
		try {
			BluetoothDeviceDetails printerDetails = AppContext
					.getPrinter(dbTransactionManager);
			Logger.debug("printerDetails>>" + printerDetails);
			printerMac = null;
			if (null == printerDetails) {
				new AlertDialog.Builder(AdminHomeActivity.this)
						.setTitle(R.string.title_confirm)
						.setIcon(R.drawable.warning)
						.setMessage(R.string.msg_confirm)
						.setCancelable(false)
						.setPositiveButton(R.string.btn_setup_printer,
								(dialog,
								 which) -> {
                                    Intent startNewActivityOpen = new Intent(getApplicationContext(), PrinterSetupActivity.class);
                                    startActivityForResult(startNewActivityOpen, 10);
                                }).show();
				return;
			} else {
				printerMac = printerDetails.getAddress();
				Logger.debug("Address>>" + printerMac);
				if (!UtilityForAll.isEmptyString(printerMac)) {
					BluetoothComm.clearConn();
					if (null == progressDialog)
						progressDialog = new ProgressDialog(this);
					mGP.bluetoothComm = null;
					new PairAsyncTask(this, mGP, handler, progressDialog)
							.execute(printerMac);
				}
			}

		} catch (Exception e) {
			Logger.err(e);
			String errorMessage = null != e.getLocalizedMessage() ? e
					.getLocalizedMessage() : getResources().getString(
					R.string.msg_exception);
			String errorTitle = getResources().getString(R.string.title_error)
					+ " [2.1." + e.getStackTrace()[0].getLineNumber() + "<"
					+ e.getStackTrace()[1].getLineNumber() + "<"
					+ e.getStackTrace()[2].getLineNumber() + "<"
					+ e.getStackTrace()[3].getLineNumber() + "]";
			new AlertDialog.Builder(this).setTitle(errorTitle)
					.setIcon(R.drawable.error).setMessage(errorMessage)
					.setPositiveButton(R.string.ok,
							(dialog, which) -> dialog.dismiss()).show();
		}
		Logger.end();
	}// End

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.begin();
		Logger.debug("requestCode>>" + requestCode + ">>resultCode>>"
				+ resultCode + ">>data>>" + data);
		// Three request codes are used: 10 for printer setup, where 100 means done; 20 for the
		// file picker, where 1 means a path was chosen; and 2 for the camera test, judged by
		// RESULT_OK.
		if (10 == requestCode)// Pair printer
		{
			if (100 == resultCode) {
				Logger.debug("Printer Setup Done");
				initRemoteDevices();
			}
		} else if (20 == requestCode) {
			if (1 == resultCode) {
				// The picker returns the chosen path under the same "init_path" key that
				// gotoRestoreDetails used to send the starting folder. Because the field is now
				// non-null, the gotoRestoreDetails call below takes its extension-check branch.
				selectedFilePath = data
						.getStringExtra("init_path");
				Logger.debug("selectedFilePath>>" + selectedFilePath);
				gotoRestoreDetails();
			} else {
				selectedFilePath = null;
			}
		} else if (2 == requestCode) {
			/**
			 * Result of the camera test.
			 */
			if (RESULT_OK == resultCode) {
				CommonUtil.showToast(this,
						getResources().getString(R.string.msg_test_cam_success));
			} else {
				CommonUtil.showToast(this,
						getResources().getString(R.string.msg_test_cam_fail));
			}
		}
		Logger.end();
	}

	@Override
	public void onBackPressed() {
		// Back does not leave directly. The Logout choice clears the stored user before finishing,
		// and Cancel keeps the screen open.
		Logger.begin();
		try {
			new AlertDialog.Builder(AdminHomeActivity.this)
					.setTitle(R.string.title_confirm)
					.setIcon(R.drawable.warning)
					.setMessage(R.string.msg_confirm)
					.setNegativeButton(R.string.logout,
							(dialog, which) -> {
                                // Setting the User object to null when exiting from the app.
                                AppContext.setUser(null);
                                finish();
                            }).setNeutralButton(R.string.cancel,
							(dialog, which) -> dialog.cancel()).show();
		} catch (Exception e) {
			Logger.err(e);
			String errorMessage = null != e.getLocalizedMessage() ? e
					.getLocalizedMessage() : getResources().getString(
					R.string.msg_exception);
			errorTitle = getResources().getString(R.string.title_error)
					+ " [2.1." + e.getStackTrace()[0].getLineNumber() + "<"
					+ e.getStackTrace()[1].getLineNumber() + "<"
					+ e.getStackTrace()[2].getLineNumber() + "<"
					+ e.getStackTrace()[3].getLineNumber() + "]";
			new AlertDialog.Builder(this).setTitle(errorTitle)
					.setIcon(R.drawable.error).setMessage(errorMessage)
					.setPositiveButton(R.string.ok,
							(dialog, which) -> dialog.dismiss()).show();
		}
		Logger.end();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.begin();
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_admin_home);

			// The manager must be open before AppConfig.populate and the backup and restore
			// helpers use it. onDestroy closes it.
			dbTransactionManager = new DbTransactionManager(
					getApplicationContext());
			dbTransactionManager.open();
			/**
			 * Populate the app config model objects.
			 */
			AppConfig.populate(getApplicationContext(), dbTransactionManager);
			/**
			 * Setting the user details to the UI.
			 */
			userDetails = AppContext.getUser(AdminHomeActivity.this);
			Logger.debug("userDetails in home >>>" + userDetails);
			// A missing user means an invalid session, so OK finishes the activity. The return
			// leaves onCreate at once, which also skips the GlobalPool, progressDialog and
			// progressUtil setup after this try block.
			if (userDetails == null) {
				Logger.debug("userDetails is null>>" + userDetails);
				getSupportActionBar().setTitle(
						getResources().getString(
								R.string.msg_invalid_session));

				new AlertDialog.Builder(AdminHomeActivity.this)
						.setTitle(R.string.title_error)
						.setIcon(R.drawable.error)
						.setMessage(
								getResources().getString(
										R.string.msg_invalid_session))
						.setPositiveButton(R.string.ok,
								(dialog, which) -> finish()).show();
				return;
			}
			getSupportActionBar().setTitle(
					getResources().getString(R.string.header_home_admin) + " | "
							+ userDetails.getName() + "("
							+ userDetails.getId() + ")");

            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.attention));

			btnDebugLog = (Button) findViewById(R.id.btn_debug_log);
			// The button background mirrors whether logging to file is on, both at start-up and
			// after each toggle.
			if (Logger.hasToWriteToFile()) {
				btnDebugLog.setBackground(getResources().getDrawable(
						R.drawable.logging));
			}
			btnDebugLog.setOnClickListener(v -> {
                // Turning file logging off takes effect at once, while turning it on waits for the
                // user to confirm the warning dialog.
                if (Logger.hasToWriteToFile()) {
                    Logger.setHasToWriteToFile(false);
                    btnDebugLog.setBackground(getResources().getDrawable(R.drawable.log));
                } else {

                    new AlertDialog.Builder(AdminHomeActivity.this)
                            .setTitle(R.string.title_alert)
                            .setIcon(R.drawable.warning)
                            .setMessage(
                                    getResources().getString(
                                            R.string.msg_logging_enable))
                            .setPositiveButton(R.string.ok,
                                    (dialog, which) -> {
                                        Logger.setHasToWriteToFile(true);
                                        btnDebugLog.setBackground(getResources()
                                                .getDrawable(R.drawable.logging));
                                    })
                            .setNeutralButton(R.string.cancel,
                                    (dialog, which) -> dialog.dismiss()).show();
                }
            });
			btnRegDevice = (Button) findViewById(R.id.btn_reg_device);
			btnRegDevice.setOnClickListener(v -> {
                Intent nextActivity = new Intent(getApplicationContext(),
                        DeviceRegActivity.class);
                startActivity(nextActivity);
                // Registration, reset and MR password change finish this screen after starting the
                // next one. Image sync and MDM settings leave it on the back stack.
                finish();
            });

            btnImgSync = (Button) findViewById(R.id.btnImgSync);
            btnImgSync.setOnClickListener(v -> {
                Intent nextActivity = new Intent(getApplicationContext(), AllImagesListActivity.class);
                startActivity(nextActivity);
            });
			btnBackupDevice = (Button) findViewById(R.id.btn_backup_device);
			// The backup runs only after the user confirms. gotoBackupDevice builds a dated target
			// path and hands the work to DeviceBackupAsyncTask.
			btnBackupDevice.setOnClickListener(v -> new AlertDialog.Builder(
                    AdminHomeActivity.this).setTitle(R.string.title_confirm)
                    .setIcon(R.drawable.warning)
                    .setMessage(
                            getResources().getString(
                                    R.string.msg_confirm_backup))
                    .setPositiveButton(R.string.yes,
                            (dialog, which) -> gotoBackupDevice())
                    .setNeutralButton(R.string.no,
                            (dialog, which) -> dialog.dismiss()).show());

			btnRestoreDetails = (Button) findViewById(R.id.btn_restore_device);
			// The first press usually finds selectedFilePath null, so gotoRestoreDetails opens the
			// file picker rather than restoring.
			btnRestoreDetails.setOnClickListener(v -> gotoRestoreDetails());
			
			btnBackupBillingData = (Button) findViewById(R.id.btn_backup_billing_data);
			btnBackupBillingData.setOnClickListener(v -> new AlertDialog.Builder(AdminHomeActivity.this)
                    .setTitle(R.string.title_confirm)
                    .setIcon(R.drawable.warning)
                    .setMessage(
                            getResources().getString(R.string.msg_confirm_backup_billing_data))
                    .setPositiveButton(
                            R.string.yes,
                            (dialog, which) -> gotoBackupBillingData())
                    .setNeutralButton(R.string.no,
                            (dialog, which) -> dialog.dismiss()).show());
			
			btnRestoreBillingData = (Button) findViewById(R.id.btn_restore_billing_data);
			// Restoring billing data runs gotoRestoreBillingTables directly on the UI thread once
			// confirmed. Its boolean result is ignored here, and the method shows its own success
			// or error dialog.
			btnRestoreBillingData.setOnClickListener(v -> {
                try {
                    new AlertDialog.Builder(AdminHomeActivity.this)
                            .setTitle(R.string.title_confirm)
                            .setIcon(R.drawable.warning)
                            .setMessage(
                                    getResources().getString(R.string.msg_confirm_restore_billing_data))
                            .setPositiveButton(
                                    R.string.yes,
                                    (dialog, which) -> gotoRestoreBillingTables())
                            .setNeutralButton(R.string.no,
                                    (dialog, which) -> dialog.dismiss()).show();
                } catch (Exception e) {
                    Logger.err(e);
                }

            });

			btnResetDevice = (Button) findViewById(R.id.btn_reset_device);
			btnResetDevice.setOnClickListener(v -> {
                Intent nextActivity = new Intent(getApplicationContext(),
                        DeviceResetActivity.class);
                startActivity(nextActivity);
                finish();
            });

			btnChangePswdMr = (Button) findViewById(R.id.btn_change_password_mr);
			btnChangePswdMr.setOnClickListener(v -> {
                Intent nextActivity = new Intent(getApplicationContext(),
                        ChangePasswordActivity.class);
                nextActivity.putExtra("ADMIN", true);
                startActivity(nextActivity);
                finish();
            });

			btnSetupPrinter = (Button) findViewById(R.id.btn_setup_printer);
			// Setup is started with request code 10 so that a result of 100 makes onActivityResult
			// run the pairing flow.
			btnSetupPrinter.setOnClickListener(v -> {
                Intent startNewActivityOpen = new Intent(getApplicationContext(),
                        PrinterSetupActivity.class);
                startNewActivityOpen.putExtra("ADMIN", true);
                startActivityForResult(startNewActivityOpen,
                        10);
            });

			btnChangePswd = (Button) findViewById(R.id.btn_change_password);
			btnChangePswd.setOnClickListener(v -> new AlertDialog.Builder(AdminHomeActivity.this)
                    .setTitle(R.string.title_alert)
                    .setIcon(R.drawable.warning)
                    .setMessage(R.string.msg_admin_password_change)
                    .setPositiveButton(R.string.ok,
                            (dialog, which) -> dialog.dismiss()).show());

			Logger.debug("manufacturer>>"
					+ AppContext.getAllowedManufacturer().contains(
							AppContext.getDeviceManufacturer()));
			// The camera test button is shown only when the device manufacturer is not in the
			// allowed list, while MDM settings open only when it is. Each device therefore gets
			// one of the two features.
			if (!(AppContext.getAllowedManufacturer()
					.contains(AppContext.getDeviceManufacturer()))) {
				btnTestCam = (Button) findViewById(R.id.btn_test_cam);
				btnTestCam.setVisibility(View.VISIBLE);
				btnTestCam.setOnClickListener(v -> testCam());
			}

			btnMDMSettings = (Button) findViewById(R.id.btn_mdm_settings);
			btnMDMSettings.setOnClickListener(v -> {
                if (AppContext.getAllowedManufacturer().contains(
                        AppContext.getDeviceManufacturer()))
                {
                    Intent nextActivity = new Intent(
                            getApplicationContext(),
                            MdmSettingsActivity.class);
                    startActivity(nextActivity);
                } else {
                    CommonUtil.showToast(AdminHomeActivity.this,
                            getResources().getString(
                                    R.string.msg_mdm_unaccessible));
                }
            });
			btnLogout = (Button) findViewById(R.id.btn_logout);
			btnLogout.setOnClickListener(v ->
                    new AlertDialog.Builder(AdminHomeActivity.this)
                            .setTitle(R.string.title_confirm)
                            .setIcon(R.drawable.warning)
                            .setMessage(
                                    R.string.msg_logout_confirmation)
                            .setPositiveButton(R.string.ok,
                                    (dialog, which) -> finish())
                            .setNegativeButton(
                                    R.string.cancel,
                                    (dialog, which) ->
                                            dialog.cancel()).show());
			btnPrinter = (Button) findViewById(R.id.btn_printer);
			btnPrinterCharge = (Button) findViewById(R.id.btn_battery);
			/*
			 * If printer is connected, get the battery status
			 */
			try {
				Logger.debug("LoginActivity.setupInstance>>"
						+ LoginActivity.setupInstance + ">>BluetoothComm.mosOut>>"
						+ BluetoothComm.getMosOut() + ">> BluetoothComm.misIn>>"
						+ BluetoothComm.getMisIn());
				// If the setup instance or either stream is missing, setBattery runs at once with
				// batteryStatus still 0. That shows the disconnected icon and makes the printer
				// button offer to connect. Otherwise the battery is read in the background, and
				// the task's what 1 message later calls setBattery.
				if ((LoginActivity.setupInstance == null || BluetoothComm
						.getMosOut() == null || BluetoothComm.getMisIn() == null)) {
					setBattery();
				} else {
					printer = new Printer(LoginActivity.setupInstance,
							BluetoothComm.getMosOut(), BluetoothComm.getMisIn());
					new PrintCheckAsyncTask().execute(0);
				}
			} catch (Exception e) {
				Logger.err(e);
			}

		} catch (Exception e) {
			Logger.err(e);
			String errorMessage = null != e.getLocalizedMessage() ? e
					.getLocalizedMessage() : getResources().getString(
					R.string.msg_exception);
			errorTitle = getResources().getString(R.string.title_error)
					+ " [2.1." + e.getStackTrace()[0].getLineNumber() + "<"
					+ e.getStackTrace()[1].getLineNumber() + "<"
					+ e.getStackTrace()[2].getLineNumber() + "<"
					+ e.getStackTrace()[3].getLineNumber() + "]";
			new AlertDialog.Builder(this).setTitle(errorTitle)
					.setIcon(R.drawable.error).setMessage(errorMessage)
					.setPositiveButton(R.string.ok,
							(dialog, which) -> dialog.dismiss()).show();
		}
		try {
			// Runs only when the try block above did not return early. initRemoteDevices and its
			// PairAsyncTask depend on this value.
			mGP = (GlobalPool) getApplicationContext();
		} catch (Exception e) {
			Logger.err(e);
			String errorMessage = null != e.getLocalizedMessage() ? e
					.getLocalizedMessage() : getResources().getString(
					R.string.msg_exception);
			errorTitle = getResources().getString(R.string.title_error)
					+ " [2.1." + e.getStackTrace()[0].getLineNumber() + "<"
					+ e.getStackTrace()[1].getLineNumber() + "<"
					+ e.getStackTrace()[2].getLineNumber() + "<"
					+ e.getStackTrace()[3].getLineNumber() + "]";
			new AlertDialog.Builder(this).setTitle(errorTitle)
					.setIcon(R.drawable.error).setMessage(errorMessage)
					.setPositiveButton(R.string.ok,
							(dialog, which) -> dialog.dismiss()).show();
		}
		// Created here so that both backup and restore have progress UI. progressUtil is the one
		// passed to DeviceBackupAsyncTask and dismissed in handler case 4.
		progressDialog = new ProgressDialog(this);
		progressUtil = new ProgressUtil(this);
		progressUtil.setCancelable(false);
		// This dismiss listener only logs msg.what.
		progressUtil.setOnDismissListener(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Logger.debug("msg.what>>>" + msg.what);
			}
		});
		Logger.end();
	}

	private void testCam() {
		try {

			// Builds the target <storage directory>/djb/mtr_images/CamCheckOk.bmp. The same file
			// URI is given as EXTRA_OUTPUT and as the intent data with type image/bmp, and the
			// camera screen's result comes back to onActivityResult under request code 2.
			imageFilePath = AppContext.getStorageDirectory() + File.separator
					+ "djb/mtr_images";
			File paths = new File(imageFilePath);
			fileImage = new File(paths, "CamCheckOk.bmp");

			Intent cameraIntent = new Intent(getApplicationContext(),
					CamActivity.class);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(fileImage));
			cameraIntent.putExtra("outputFormat",
					"BMP");
			cameraIntent.putExtra("return_data", true);
			cameraIntent.setDataAndType(Uri.fromFile(this.fileImage),
					"image/bmp");

			cameraIntent
					.putExtra("crop", "true");
			cameraIntent.putExtra("scale", true);
			cameraIntent.putExtra("aspectX", 128);
			cameraIntent.putExtra("aspectY", 128);
			cameraIntent.putExtra("compression", 90);

			cameraIntent.putExtra("return-data", true);
			startActivityForResult(cameraIntent, 2);

		} catch (Exception e) {

			Logger.err(e);
		}
	}

	@Override
	protected void onDestroy() {
		// Closes whichever manager the field holds at this point, including one that
		// gotoBackupBillingData swapped in through reopenDb.
		dbTransactionManager.close();
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Logs total, max and free heap before and after CommonUtil.freeMemory, so the effect of
		// the clean-up can be compared in the log.
		try {
			Logger.debug("onLowMemory is called>>totalMemory>>"
					+ Runtime.getRuntime().totalMemory() + ">>maxMemory>>"
					+ Runtime.getRuntime().maxMemory() + ">>freeMemory>>"
					+ Runtime.getRuntime().freeMemory());
			CommonUtil.freeMemory();
			Logger.debug("After freeMemory>>totalMemory>>"
					+ Runtime.getRuntime().totalMemory() + ">>maxMemory>>"
					+ Runtime.getRuntime().maxMemory() + ">>freeMemory>>"
					+ Runtime.getRuntime().freeMemory());
		} catch (Exception e) {
			Logger.err(e);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		Logger.begin();
		super.onResume();
		// A missing session manager is rebuilt before validation. validate throwing is treated as
		// an expired session.
		try {
			/* This is for the auto session manager */
			if (LoginActivity.getSessionManager() == null) {
				Logger.debug("LoginActivity.sessionManager re-initialized !!!");
				LoginActivity.sessionManager = new SessionManager(
						getApplicationContext());
			}
			LoginActivity.sessionManager.validate(getApplicationContext());
		} catch (Exception e) {
			Logger.err(e);
			new AlertDialog.Builder(this).setTitle(R.string.title_session)
					.setIcon(R.drawable.time_up)
					.setMessage(e.getLocalizedMessage()).setCancelable(false)
					.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        // The non-cancelable dialog makes the user acknowledge the expired
                        // session. OK then clears the user, cancels automatic image upload, marks
                        // auto billing stopped, invalidates the session and finishes, all in that
                        // order.
                        try {
                            /*
                             * Setting the user to null
                             */
                            AppContext.setUser(null);
                            /* Canceling Auto Image Upload Service if running */
                            AutoImageUploadScheduler
                                    .cancelAutoImageUpload(getApplicationContext());
                            Logger.debug("Disabling Auto Billing On and stopping Auto Image upload");
                            /* Stopping auto billing */
                            AppContext.setIsAutoBillingStopped(true);
                            Logger.debug("Auto Billing Disabled");
                            LoginActivity.sessionManager.invalidate();
                            finish();
                        } catch (Exception e1) {
                            Logger.err(e1);
                        }
                    }).show();
		}
		Logger.end();
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// Same memory logging and clean-up as onLowMemory, with the trim level added to the first
		// log line.
		try {
			Logger.debug("onTrimMemory is called>>" + level + ">>totalMemory>>"
					+ Runtime.getRuntime().totalMemory() + ">>maxMemory>>"
					+ Runtime.getRuntime().maxMemory() + ">>freeMemory>>"
					+ Runtime.getRuntime().freeMemory());
			CommonUtil.freeMemory();
			Logger.debug("After freeMemory>>totalMemory>>"
					+ Runtime.getRuntime().totalMemory() + ">>maxMemory>>"
					+ Runtime.getRuntime().maxMemory() + ">>freeMemory>>"
					+ Runtime.getRuntime().freeMemory());
		} catch (Exception e) {
			Logger.err(e);
		}
	}

	private void gotoBackupBillingData() {
		Logger.begin();
		try {
			// The manager returned by reopenDb replaces the field, so everything after this line,
			// including onDestroy, uses it.
			dbTransactionManager = CommonUtil.reopenDb(this, dbTransactionManager);
			// A false result is turned into a DatabaseException so that the single catch block
			// below shows the error dialog for both failure paths.
			if (dbTransactionManager.backupBillingData()) {
				new AlertDialog.Builder(AdminHomeActivity.this)
						.setTitle(R.string.title_success)
						.setIcon(R.drawable.success)
						.setMessage(
								getResources().getString(
										R.string.msg_backup_success))
						.setPositiveButton(R.string.ok,
								(dialog, which) -> dialog.dismiss()).show();
			} else {
				throw new DatabaseException(getResources().getString(
						R.string.msg_exception_backup));
			}

		} catch (Exception e) {
			String errorMessage = null != e.getLocalizedMessage() ? e
					.getLocalizedMessage() : getResources().getString(
					R.string.msg_exception);
			errorTitle = getResources().getString(R.string.title_error)
					+ " [2.1." + e.getStackTrace()[0].getLineNumber() + "<"
					+ e.getStackTrace()[1].getLineNumber() + "<"
					+ e.getStackTrace()[2].getLineNumber() + "<"
					+ e.getStackTrace()[3].getLineNumber() + "]";
			new AlertDialog.Builder(AdminHomeActivity.this).setTitle(errorTitle)
					.setIcon(R.drawable.error).setMessage(errorMessage)
					.setPositiveButton(R.string.ok,
							(dialog, which) -> dialog.dismiss()).show();
		}
		Logger.end();
	}

	private void gotoBackupDevice() {
		Logger.begin();
		try {
			// This local shadows the field of the same name. The target path is <external
			// storage>/djb/backup/<today as yyyy-MM-dd>/AllData/AllDatabackup.sqlite3.
			String initialFilePath = Environment.getExternalStorageDirectory()
					.toString()
					+ File.separator
					+ "djb"
					+ File.separator + "backup";
			SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
			String todaysDate = sdfDate.format(new Date());
			String output = initialFilePath + File.separator + todaysDate
					+ File.separator + "AllData" + File.separator
					+ "AllDatabackup.sqlite3";
			Logger.debug("Backup Initiated @path>>" + output);
			// The backup runs asynchronously with progressUtil and handler. This method returns
			// before it finishes.
			new DeviceBackupAsyncTask(this, handler, progressUtil, output)
					.execute();
		} catch (Exception e) {
			String errorMessage = null != e.getLocalizedMessage() ? e
					.getLocalizedMessage() : getResources().getString(
					R.string.msg_exception);
			errorTitle = getResources().getString(R.string.title_error)
					+ " [2.1." + e.getStackTrace()[0].getLineNumber() + "<"
					+ e.getStackTrace()[1].getLineNumber() + "<"
					+ e.getStackTrace()[2].getLineNumber() + "<"
					+ e.getStackTrace()[3].getLineNumber() + "]";
			new AlertDialog.Builder(AdminHomeActivity.this).setTitle(errorTitle)
					.setIcon(R.drawable.error).setMessage(errorMessage)
					.setPositiveButton(R.string.ok,
							(dialog, which) -> dialog.dismiss()).show();
		}
		// Always logs false, because the backup outcome is not known when this method returns.
		Logger.debug("isSuccess>>>" + false);
		Logger.end();
	}// End of gotoBackupDevice()

	private boolean gotoRestoreBillingTables() {
		Logger.begin();
		boolean isSuccess = false;
		try {
			// Runs on the calling UI thread and blocks until the restore helper returns. Success
			// shows the restore-success dialog.
			isSuccess = CommonUtil.restoreBillingTables(this, dbTransactionManager);
			Logger.debug("Restore Data >>" + isSuccess);
			if (isSuccess) {
				new AlertDialog.Builder(AdminHomeActivity.this)
						.setTitle(R.string.title_success)
						.setIcon(R.drawable.success)
						.setMessage(
								getResources().getString(
										R.string.msg_restore_success))
						.setPositiveButton(R.string.ok,
								(dialog, which) -> dialog.dismiss()).show();
			} else {
				// A false result becomes a DatabaseException carrying the msg_exception_backup
				// text, which the catch below shows with the stack-frame title.
				throw new DatabaseException(getResources().getString(R.string.msg_exception_backup));
			}
		} catch (Exception e) {
			String errorMessage = null != e.getLocalizedMessage() ? e
					.getLocalizedMessage() : getResources().getString(R.string.msg_exception);
			String errorTitle = getResources().getString(R.string.title_error)
					+ " [2.1." + e.getStackTrace()[0].getLineNumber() + "<"
					+ e.getStackTrace()[1].getLineNumber() + "<"
					+ e.getStackTrace()[2].getLineNumber() + "<"
					+ e.getStackTrace()[3].getLineNumber() + "]";
			new AlertDialog.Builder(AdminHomeActivity.this).setTitle(errorTitle)
					.setIcon(R.drawable.error).setMessage(errorMessage)
					.setPositiveButton(R.string.ok,
							(dialog, which) -> dialog.dismiss()).show();
		}
		Logger.debug("isSuccess>>>" + isSuccess);
		Logger.end();
		return isSuccess;
	}// End of gotoRestoreBillingTables()

	/**
	 * Goto restore details.
	 */
	private void gotoRestoreDetails() {
		// Works in two steps. With no path yet, it opens FilePickerActivity at <external
		// storage>/djb/backup under request code 20. onActivityResult stores the chosen path and
		// calls back here, and this time the extension is checked before confirming the restore.
		Logger.begin();
		/**
		 * If nothing is inputed lets open file picker.
		 */
		if (selectedFilePath == null) {
			initialFilePath = Environment.getExternalStorageDirectory()
					.toString()
					+ File.separator
					+ "djb"
					+ File.separator + "backup";
			Intent choosenActIntent = new Intent(this,
					FilePickerActivity.class);
			choosenActIntent.putExtra("init_path",
					initialFilePath);
			// NO_HISTORY keeps the picker off the back stack once it returns. CLEAR_TOP with
			// SINGLE_TOP reuses an existing picker instance that is already on top.
			choosenActIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			choosenActIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivityForResult(choosenActIntent,
					20);
		}
		/**
		 * This will be triggered once the path will be selected in the
		 * FilePickerActivity.
		 */
		else {
			selectedFile = new File(selectedFilePath);
			/**
			 * .zip or .rar files will only be processed for restore
			 */
			if (null != selectedFile
					&& (selectedFile.getName()
							.endsWith(".rar") || selectedFile
							.getName().endsWith(".zip"))) {
				Logger.debug("zip file initialFilePath>>>>" + selectedFilePath);
				new AlertDialog.Builder(AdminHomeActivity.this)
						.setTitle(R.string.title_confirm)
						.setIcon(R.drawable.warning)
						.setCancelable(false)
						.setMessage(getResources().getString(R.string.msg_restore))
						.setPositiveButton(R.string.ok,
								(dialog, which) -> restoreDetails())
						.setNegativeButton(R.string.cancel, (dialog, which) -> {
                            // Clearing the path means the next restore press opens the picker
                            // again instead of reusing this file.
                            dialog.cancel();
                            selectedFilePath = null;
                        }).show();
			} else {
				selectedFilePath = null;
			}
		}
		Logger.end();
	}

	/**
	 * Restore details from the file system.
	 */
	private void restoreDetails() {
		// Passes the path, the file, progressDialog and handler to DeviceRestoreAsyncTask. Case 6
		// of the handler is the branch that shows a result text supplied by the sender.
		Logger.begin();
		try {
			Logger.debug("selectedFilePath>>" + selectedFilePath
					+ ">>selectedFile>>" + selectedFile);
			new DeviceRestoreAsyncTask(this, handler, progressDialog, selectedFilePath,
					selectedFile).execute();
		} catch (RuntimeException e) {
			Logger.err(e);
			String errorMessage = null != e.getLocalizedMessage() ? e
					.getLocalizedMessage() : getResources().getString(
					R.string.msg_exception);
			errorTitle = getResources().getString(R.string.title_error)
					+ " [2.1." + e.getStackTrace()[0].getLineNumber() + "<"
					+ e.getStackTrace()[1].getLineNumber() + "<"
					+ e.getStackTrace()[2].getLineNumber() + "<"
					+ e.getStackTrace()[3].getLineNumber() + "]";
			new AlertDialog.Builder(AdminHomeActivity.this).setTitle(errorTitle)
					.setIcon(R.drawable.error).setMessage(errorMessage)
					.setPositiveButton(R.string.ok,
							(dialog, which) -> dialog.dismiss()).show();
			return;
		} catch (Exception e) {
			Logger.err(e);
			String errorMessage = null != e.getLocalizedMessage() ? e
					.getLocalizedMessage() : getResources().getString(
					R.string.msg_exception);
			errorTitle = getResources().getString(R.string.title_error)
					+ " [2.1." + e.getStackTrace()[0].getLineNumber() + "<"
					+ e.getStackTrace()[1].getLineNumber() + "<"
					+ e.getStackTrace()[2].getLineNumber() + "<"
					+ e.getStackTrace()[3].getLineNumber() + "]";
			new AlertDialog.Builder(AdminHomeActivity.this).setTitle(errorTitle)
					.setIcon(R.drawable.error).setMessage(errorMessage)
					.setPositiveButton(R.string.ok,
							(dialog, which) -> dialog.dismiss()).show();
			return;
		} finally {
			// Runs whether or not the task started. The task has already received the path, so
			// clearing it only makes the next gotoRestoreDetails call reopen the picker.
			// selectedFile keeps its value.
			selectedFilePath = null;
		}

	}

	/**
	 * For checking whether printer is connected to sufficiently and setting the Battery status in UI(AdminHomeActivity).
	 */
	private class PrintCheckAsyncTask extends AsyncTask<Integer, Integer, Integer> {
		/**
		 * This field is never assigned in the task, so it stays 0 and is the value both return
		 * paths of doInBackground send on.
		 */
		private int result;

		@Override
		protected void onPreExecute() {
			Logger.begin();
			super.onPreExecute();
			Logger.end();
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			Logger.begin();
			try {
				batteryStatus = printer.iGetBatteryStatus();
				Logger.debug("batteryStatus>>" + batteryStatus);
				// Toasts and dialogs need the main thread; this task runs on a worker.
				runOnUiThread(() -> {
				// A positive reading is shown as a percentage toast. Zero or a negative code is
				// treated as no connection to the printer.
				if (batteryStatus > 0) {
					CommonUtil.showToast(AdminHomeActivity.this,
							"Printer Charge is " + batteryStatus + "%");
				}
				else {					
					CommonUtil.showToast(AdminHomeActivity.this,
							getResources().getString(
									R.string.msg_connect_printer_failed));
				}

				// Below 10 percent raises the low-battery alert, and 10 to 29 raises the warning.
				// Both replace "XXX" in the string resource, so a reading of 25 inserts "25% ". At
				// 30 or more no dialog appears.
				if((batteryStatus>0 && batteryStatus<10)) {
					new AlertDialog.Builder(AdminHomeActivity.this)
							.setTitle(R.string.title_error)
							.setIcon(R.drawable.error)
							.setMessage(
									getResources().getString(R.string.msg_printer_low_battery_alert).replaceAll("XXX",batteryStatus + "% " ))
							.setPositiveButton(R.string.ok,
									(dialog, which) -> dialog.dismiss()).show();


				}else if( batteryStatus>0 && batteryStatus<30){
					new AlertDialog.Builder(AdminHomeActivity.this)
							.setTitle(R.string.title_error)
							.setIcon(R.drawable.error)
							.setMessage(
									getResources().getString(R.string.msg_printer_low_battery_warning).replaceAll("XXX", batteryStatus + "% "))
							.setPositiveButton(R.string.ok,
									(dialog, which) -> dialog.dismiss()).show();
				}			
				});

			} catch (Exception e) {
				// After an exception the task still returns, so onPostExecute still posts what 1.
				// setBattery then draws whatever batteryStatus holds, which is 0 if the read never
				// succeeded.
				Logger.err(e);
				return result;
			}
			Logger.end();
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Posts what 1 to the handler, whose case 1 calls setBattery. The Response code is the
			// unassigned result field and ends up only in retVal.
			handler.obtainMessage(1,
					new Response(result, "Printer Check Success")).sendToTarget();
			super.onPostExecute(result);
		}
	}


	private void setBattery(){
		Logger.begin();
		try {
			// The bands are 1-10, 11-20, 21-40, 41-60, 61-80 and above 80, each with its own icon
			// and a percentage label. For example, 35 gives the battery40 icon and the text "35%".
			// These bands differ from the alert thresholds used in doInBackground.
			if (batteryStatus > 0 && batteryStatus <= 10) {
				btnPrinterCharge.setBackground(getResources().getDrawable(R.drawable.battery10));
				btnPrinterCharge.setText(batteryStatus+"%");
			} else if (batteryStatus > 10 && batteryStatus <= 20) {
				btnPrinterCharge
						.setBackground(getResources().getDrawable(R.drawable.battery20));
				btnPrinterCharge.setText(batteryStatus+"%");
			} else if (batteryStatus > 20 && batteryStatus <= 40) {
				btnPrinterCharge
						.setBackground(getResources().getDrawable(R.drawable.battery40));
				btnPrinterCharge.setText(batteryStatus+"%");
			} else if (batteryStatus > 40 && batteryStatus <= 60) {
				btnPrinterCharge
						.setBackground(getResources().getDrawable(R.drawable.battery60));
				btnPrinterCharge.setText(batteryStatus+"%");
			} else if (batteryStatus > 60 && batteryStatus <= 80) {
				btnPrinterCharge
						.setBackground(getResources().getDrawable(R.drawable.battery80));
				btnPrinterCharge.setText(batteryStatus+"%");
			} else if (batteryStatus > 80) {
				btnPrinterCharge
						.setBackground(getResources().getDrawable(R.drawable.battery100));
				btnPrinterCharge.setText(batteryStatus+"%");
			}
			else
			{	
				// For zero or less, the printer button gets the "not" icon on its right side, the
				// charge button is hidden, and tapping the printer button asks to connect through
				// confirmDeviceConnection. The branches for positive readings set no click
				// listener on btnPrinter.
				btnPrinter.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.not), null);
				btnPrinterCharge.setVisibility(View.INVISIBLE);
				btnPrinter.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						confirmDeviceConnection();
					}

				});	
			}
		} catch (Exception e) {
			Logger.err(e);
		}
		Logger.end();
	}

}
