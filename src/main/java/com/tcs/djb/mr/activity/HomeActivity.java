/*
 * Main screen for a signed-in reader: a billing summary table, a navigation drawer, printer setup,
 * password change and printer pairing. onCreate opens the database, loads config, draws the
 * dashboard and schedules automatic image upload. It then sets up the drawer in a separate try. A
 * printer setup result of 100 runs initRemoteDevices, which drops the shared Bluetooth connection
 * and starts PairAsyncTask. The pairing result and the drawer's close request both come back
 * through handler. Back closes an open drawer first and otherwise logs out.
 */
package com.tcs.djb.mr.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.tcs.djb.mr.R;
import com.tcs.djb.mr.app.AppConfig;
import com.tcs.djb.mr.app.AppContext;
import com.tcs.djb.mr.app.AutoImageUploadScheduler;
import com.tcs.djb.mr.app.GlobalPool;
import com.tcs.djb.mr.app.SessionManager;
import com.tcs.djb.mr.async.PairAsyncTask;
import com.tcs.djb.mr.bluetooth.BluetoothComm;
import com.tcs.djb.mr.db.DbTransactionManager;
import com.tcs.djb.mr.model.BluetoothDeviceDetails;
import com.tcs.djb.mr.model.MrdDetails;
import com.tcs.djb.mr.model.Response;
import com.tcs.djb.mr.util.CommonUtil;
import com.tcs.djb.mr.util.Logger;
import com.tcs.djb.mr.util.UtilityForAll;

import java.util.List;

/**
 * The meter reader's hub: drawer to every screen, printer setup and the billing summary of the
 * downloaded MRDs.
 */
public class HomeActivity extends AppCompatActivity {
	private DbTransactionManager dbTransactionManager;
	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	private ProgressDialog progressDialog;
	private String errorTitle;
	/**
	 * The code of the last handled message; only the pairing case reads it.
	 */
	private int retVal;

	/**
	 * Every message must carry a Response in obj. what 1 closes the drawer, what 2 is the printer
	 * pairing outcome (-1 = not paired).
	 */
	private Handler handler = new Handler() {
		// The cast and getCode run before the switch, so a message without a Response fails for
		// every what value.
		public void handleMessage(Message msg) {
			Response response = (Response) msg.obj;
			retVal = response.getCode();
			Logger.debug(retVal + ">>Message>>" + response.getMessage());
			switch (msg.what) {
			case 1:
				mDrawerLayout.closeDrawer(Gravity.START);
				break;
			case 2:
				// -1 offers Retry, which refreshes the Bluetooth adapter and pairs again; any
				// other code shows nothing.
				if (retVal == -1) {
					new AlertDialog.Builder(HomeActivity.this)
							.setTitle(R.string.title_error)
							.setIcon(R.drawable.error)
							.setCancelable(false)
							.setMessage(R.string.msg_device_not_paired_printer_retry)
							.setNeutralButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
							.setPositiveButton(R.string.retry, (dialog, which) -> {
								CommonUtil.refreshBluetooth(BluetoothAdapter.getDefaultAdapter());
								initRemoteDevices();
							}).show();
				}
				break;
			}
		}
	};

	/**
	 * One row per MR key, rec status and consumer status with its count of consumers.
	 */
	private void displayDashboard() {
		Logger.begin();
		try {
			dbTransactionManager = CommonUtil.reopenDb(this, dbTransactionManager);
			// A null summary draws no rows.
			List<MrdDetails> summary = dbTransactionManager.getBillingSummary();
			TableLayout tableLayout = (TableLayout) findViewById(R.id.home_tl_dashboard);
			for (int index = 0; summary != null && index < summary.size(); index++) {
				MrdDetails row = summary.get(index);
				TableRow tableRow = new TableRow(this);
				// Rows alternate backgrounds: rows 0, 2 and 4 use table_even, and rows 1, 3 and 5
				// use table_odd.
				tableRow.setBackground(getResources().getDrawable(index % 2 == 0 ? R.drawable.table_even : R.drawable.table_odd));
				TextView text = new TextView(this);
				text.setText(getResources().getString(R.string.txt_mrkey) + " : " + row.getMrdCd() + "\n"
						+ getResources().getString(R.string.txt_status) + " : " + row.getStatus() + " " + row.getConsumerStatus()
						+ " : " + row.getNoOfDmnd());
				// LayoutParams(0) places the text in column 0 of the row.
				text.setLayoutParams(new TableRow.LayoutParams(0));
				text.setPadding(10, 5, 5, 5);
				text.setTextColor(Color.BLACK);
				tableRow.addView(text);
				// Rows are appended to the table; displayDashboard runs only from onCreate, so
				// they are not duplicated.
				tableLayout.addView(tableRow);
			}
		} catch (Exception e) {
			Logger.err(e);
		}
		Logger.end();
	}

	/**
	 * Pairs the stored printer, as AdminHomeActivity does after printer setup.
	 */
	private void initRemoteDevices() {
		Logger.begin();
		try {
			// With no stored printer or an empty address, pairing is skipped without a message.
			BluetoothDeviceDetails printerDetails = AppContext.getPrinter(dbTransactionManager);
			String printerMac = printerDetails == null ? null : printerDetails.getAddress();
			Logger.debug("printerMac>>" + printerMac);
			if (!UtilityForAll.isEmptyString(printerMac)) {
				// The previous shared connection is closed and the application's bluetoothComm is
				// cleared, so the task starts with no connection.
				BluetoothComm.clearConn();
				// Created once and reused for every retry.
				if (null == progressDialog)
					progressDialog = new ProgressDialog(this);
				GlobalPool mGP = (GlobalPool) getApplicationContext();
				mGP.bluetoothComm = null;
				new PairAsyncTask(this, mGP, handler, progressDialog).execute(printerMac);
			}
		} catch (Exception e) {
			Logger.err(e);
			showError(e);
		}
		Logger.end();
	}

	private void showError(Exception e) {
		String msg = (e.getLocalizedMessage() == null) ? getResources().getString(R.string.msg_exception) : e.getLocalizedMessage();
		errorTitle = getResources().getString(R.string.title_error) + " [2.2." + e.getStackTrace()[0].getLineNumber() + "]";
		new AlertDialog.Builder(this)
				.setTitle(errorTitle)
				.setIcon(R.drawable.error).setMessage(msg)
				.setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss()).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.debug("requestCode>>" + requestCode + ">>resultCode>>" + resultCode);
		// Result 100 from printer setup (request 10) pairs the new printer, and result 999 from
		// password change (request 1) logs out; anything else does nothing.
		if (10 == requestCode && 100 == resultCode) {
			initRemoteDevices();
		} else if (1 == requestCode && 999 == resultCode) {
			CommonUtil.logout(this);
		}
	}

	@Override
	public void onBackPressed() {
		Logger.begin();
		if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
			mDrawerLayout.closeDrawer(Gravity.START);
		} else {
			// Back never simply leaves this screen; it always goes through logout.
			CommonUtil.logout(this);
		}
		Logger.end();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		try {
			// Runs after onCreate so the toggle's indicator matches the drawer state restored by
			// then.
			mDrawerToggle.syncState();
		} catch (Exception e) {
			Logger.err(e);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			super.onConfigurationChanged(newConfig);
			mDrawerToggle.onConfigurationChanged(newConfig);
		} catch (Exception e) {
			Logger.err(e);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.begin();
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_home);
			dbTransactionManager = new DbTransactionManager(getApplicationContext());
			dbTransactionManager.open();
			AppConfig.populate(getApplicationContext(), dbTransactionManager);

			Button btnSetupPrinter = (Button) findViewById(R.id.home_btn_setup_printer);
			btnSetupPrinter.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startActivityForResult(new Intent(getApplicationContext(), PrinterSetupActivity.class), 10);
				}
			});
			// the reader's own password: ChangePasswordActivity answers 999 when it is changed
			findViewById(R.id.home_btn_change_password).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(), ChangePasswordActivity.class);
					intent.putExtra("USER_DETAILS", AppContext.getUser(HomeActivity.this));
					startActivityForResult(intent, 1);
				}
			});
			getSupportActionBar().setTitle(getResources().getString(R.string.header_home));
			displayDashboard();
			AutoImageUploadScheduler.scheduleAutoImageUpload(this, dbTransactionManager);
		} catch (Exception e) {
			Logger.err(e);
			showError(e);
		}
		// Kept in its own try, so a failure in the database or the dashboard still leaves the
		// drawer and action bar working.
		try {
			mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			// handler is passed in so that a what 1 message can close the drawer.
			CommonUtil.addDrawerItems(this, handler, (ListView) findViewById(R.id.navList));
			mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close);
			mDrawerToggle.setDrawerIndicatorEnabled(true);
			mDrawerLayout.setDrawerListener(mDrawerToggle);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.header));
		} catch (Exception e) {
			Logger.err(e);
		}
		Logger.end();
	}

	@Override
	protected void onDestroy() {
		dbTransactionManager.close();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		Logger.begin();
		super.onResume();
		try {
			if (LoginActivity.sessionManager == null) {
				LoginActivity.sessionManager = new SessionManager(this.getApplicationContext());
			}
			// When validate throws, OK clears the user, cancels image upload, stops auto billing,
			// invalidates the session and closes this screen.
			LoginActivity.sessionManager.validate(this.getApplicationContext());
		} catch (Exception e) {
			Logger.err(e);
			new AlertDialog.Builder(this)
					.setTitle(R.string.title_session)
					.setIcon(R.drawable.time_up)
					.setMessage(e.getLocalizedMessage())
					.setCancelable(false)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								AppContext.setUser(null);
								AutoImageUploadScheduler.cancelAutoImageUpload(getApplicationContext());
								AppContext.setIsAutoBillingStopped(true);
								LoginActivity.sessionManager.invalidate();
								HomeActivity.this.finish();
							} catch (Exception e) {
								Logger.err(e);
							}
						}
					}).show();
		}
		Logger.end();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			// The toggle consumes the home-button taps that open or close the drawer; any other
			// item goes to the default handling.
			if (mDrawerToggle.onOptionsItemSelected(item)) {
				return true;
			}
		} catch (Exception e) {
			Logger.err(e);
		}
		return super.onOptionsItemSelected(item);
	}
}
