/*
 * Runs a Bluetooth connect-and-bond sequence off the main thread and reports the outcome to a
 * Handler. onPreExecute shows a spinner and registers _mPairingRequest. doInBackground tries the
 * streams already held by BluetoothComm, then a fresh BluetoothComm connection, then createBond
 * while polling mbBonded, then mGP.createConn, and finally BluetoothComm once more. onPostExecute
 * unregisters the receiver and posts the result. The receiver runs on the main thread and the
 * polling loop on the worker thread, and they share mbBonded and mBDevice.
 */
package com.tcs.djb.mr.async;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;

import com.tcs.djb.mr.R;
import com.tcs.djb.mr.activity.LoginActivity;
import com.tcs.djb.mr.app.GlobalPool;
import com.tcs.djb.mr.bluetooth.BluetoothComm;
import com.tcs.djb.mr.bluetooth.BluetoothPair;
import com.tcs.djb.mr.model.Response;
import com.tcs.djb.mr.util.CommonUtil;
import com.tcs.djb.mr.util.Logger;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Connects to the Bluetooth device whose hardware address is addresses[0]. It first reuses open
 * streams, then opens a new connection, and only then bonds. Each bond wait is capped at iTIMEOUT.
 */
public class PairAsyncTask extends AsyncTask<String, String, Integer>{
	/**
	 * Milliseconds, spent 500 ms at a time by the polling loops: 20000 / 500 gives 40 sleeps per
	 * bond wait, so a first wait plus one retry can poll for up to 40 seconds.
	 */
	private static final int iTIMEOUT=20000;

	/**
	 * Shared by every instance; getDefaultAdapter returns null on hardware without Bluetooth.
	 */
	public final static BluetoothAdapter mBT = BluetoothAdapter
			.getDefaultAdapter();
	/**
	 * Returned by doInBackground and reused as the what of the first handler message in
	 * onPostExecute.
	 */
	public static final int RET_BOND_OK = 0;
	public static final int RET_BOND_FAIL = -1;
	
	/**
	 * Written by _mPairingRequest on the main thread and polled by doInBackground on the worker
	 * thread; reset to false before the first bond wait.
	 */
	private boolean mbBonded ;
	/**
	 * Stays null until doInBackground reaches the bonding step, and until then the receiver's
	 * equals check never matches.
	 */
	private BluetoothDevice mBDevice;
	private Context context;
	/**
	 * Text for the what=2 handler message; only the success and connection-failure paths assign
	 * it, so the bond-exception returns leave it as it was.
	 */
	private String msg;
	private ProgressDialog progressDialog = null;
	private Handler handler;
	private GlobalPool mGP;

	@Override
	public void onPostExecute(Integer result) {
		Logger.begin();
		try {
			// Unregistering comes first inside the try, so if it throws (for example when
			// onPreExecute failed before registering), the handler messages below are skipped and
			// only the error is logged.
			context.unregisterReceiver(_mPairingRequest);

			
			Logger.debug(">>>>"+result+">>handler>>>"+""
					+ handler);
			// Two messages go out: what = result (0 or -1) with a fixed text, then what = 2
			// carrying msg with the same result code.
			handler.obtainMessage(result, new Response(
					result, "Task Complete")).sendToTarget();

			handler.obtainMessage(2, new Response(
					result, msg)).sendToTarget();

			if(progressDialog!=null&&progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			
			if(result==RET_BOND_OK){
				Logger.debug("Success");
			}else{
				Logger.debug("Fail");
			}
		} catch (Exception e) {
			Logger.err(e);
		}
		Logger.end();
	}
	@Override
	public void onPreExecute() {
		Logger.begin();
		try {
			// Reuses the dialog passed to the constructor when there is one, otherwise builds its
			// own.
			if(progressDialog==null){
				progressDialog = new ProgressDialog(context);
			}
			progressDialog.setMessage(context.getResources().getString(R.string.msg_connecting_remote_device));
			progressDialog.setCancelable(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
			
			// Registered before doInBackground starts so bond-state broadcasts raised by
			// createBond are not missed; pairing-request broadcasts also arrive, but onReceive
			// acts only on bond-state changes.
			context.registerReceiver(_mPairingRequest, new IntentFilter(
					BluetoothDevice.ACTION_PAIRING_REQUEST));
			context.registerReceiver(_mPairingRequest, new IntentFilter(
					BluetoothDevice.ACTION_BOND_STATE_CHANGED));
		} catch (Exception e) {
			Logger.err(e);
		}
		Logger.end();
	}
	
	@Override
	protected Integer doInBackground(String... addresses) {
		Logger.begin();
		
		try {
		
		OutputStream outSt=null;
		InputStream inSt=null;
		// iWait counts down from iTIMEOUT within one wait, while iTotal counts up across both
		// waits for the log lines.
		int iWait;
		int iSleep=500;
		int iTotal;
		
		try {

		// When the adapter reports disabled, CommonUtil.onBluetooth is called before any
		// connection attempt.
		if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
			CommonUtil.onBluetooth(BluetoothAdapter
					.getDefaultAdapter());
		}
		
		Logger.debug("arg0[0]>>"+addresses[0]);
		
		// Each getter is wrapped on its own so a failure of one still lets the other be read; a
		// null from either counts as no open connection.
		try {
			outSt = BluetoothComm.getMosOut();
		} catch (Exception e) {
			Logger.err(e);
		}
		
		try {
			inSt = BluetoothComm.getMisIn();
		} catch (Exception e) {
			Logger.err(e);
		}
		
		Logger.debug("setupInstance>>"+LoginActivity.getSetupInstance());
		Logger.debug("1.outSt>>"+outSt);
		Logger.debug("1.inSt>>"+inSt);
		
		// Both streams present means a connection is already open, so the task returns success
		// without opening a new one or bonding.
		if(outSt!=null&&inSt!=null){
			msg = "Connection created Successfully after Retrying with 2nd option.";
			Logger.end();
			return RET_BOND_OK;
		}
		
		Logger.debug("Retrying for 2nd time");
	
		// Existing connection state is cleared before a new BluetoothComm connects to the given
		// address.
		BluetoothComm.clearConn();
		
		BluetoothComm btComm = new BluetoothComm(addresses[0]);
		boolean isConnected = btComm.createConn();
		if(isConnected){
			// Success is reported as soon as createConn returns true; the streams are only read
			// and logged here.
			try {
				outSt = BluetoothComm.getMosOut();
				
				inSt = BluetoothComm.getMisIn();
				
				Logger.debug("2.isConnected>>"+isConnected);
				Logger.debug("2.outSt>>"+outSt);
				Logger.debug("2.inSt>>"+inSt);

				msg = "Connection created Successfully after Retrying with 2nd time.";
				Logger.end();
				return RET_BOND_OK;
			} catch (Exception e) {
				Logger.err(e);
			}
		}
		
		// getRemoteDevice throws IllegalArgumentException for a malformed address, which the catch
		// below turns into RET_BOND_FAIL.
		mBDevice = mBT.getRemoteDevice(addresses[0]);

		Logger.debug("mBDevice>>>"+mBDevice);

		// mBDevice is assigned before createBond so the receiver can match this device's bond
		// broadcasts.
		BluetoothPair.createBond(mBDevice);

		mbBonded = false;
		iWait = iTIMEOUT;
		iTotal=0;
		} catch (Exception e) {
			Logger.debug("create Bond failed!");
			Logger.err(e);
			Logger.end();
			return RET_BOND_FAIL;
		}
		
		// wait for the bond state broadcast
		while (mbBonded == false && iWait > 0) {
			// Example: with no broadcast, 40 passes of 500 ms bring iWait from 20000 to 0 and
			// iTotal to 20000.
			SystemClock.sleep(iSleep);
			iWait -= iSleep;
			Logger.debug("Waiting to be bonded");
			
			iTotal+=iSleep;
		}
			
		Logger.debug("mbBonded after "+iTotal+">>"+mbBonded);

		// still not bonded, try once more
		if (mbBonded == false) 
			
		{
			Logger.debug("Retrying....");

			try {
				BluetoothPair.createBond(mBDevice);
				
				// iWait is reset but iTotal keeps counting, so a second full timeout logs 40000.
				iWait = iTIMEOUT;
			} catch (Exception e) {
				Logger.debug("create Bond failed for second time!");
				Logger.err(e);
				
				Logger.end();
				return RET_BOND_FAIL;
			}
			
			while (mbBonded == false && iWait > 0) {
				SystemClock.sleep(iSleep);
				iWait -= iSleep;
				Logger.debug("Waiting to be bonded");

				iTotal+=iSleep;
			}
			
			Logger.debug("mbBonded after retry of "+iTotal+">>"+mbBonded);
		}

		// bonded before the timeout: remove the bond and connect
		if (iWait > 0) {
			Logger.debug("create Bond ! RET_BOND_OK ");
			
			try {
				// A removeBond failure is only logged; the task still goes on to connect.
				BluetoothPair.removeBond(mBDevice);
			} catch (Exception e) {
				Logger.debug("removeBond failed!");
				Logger.err(e);
			}
			
			SystemClock.sleep(5000);
		
			// mGP.createConn gets two tries with closeConn between them, and the second try runs
			// even if closeConn throws.
			boolean blnResult = mGP.createConn(addresses[0]);
			if(blnResult){
				Logger.debug("1>>createConn success! RET_BOND_OK ");
				msg = "Connection created Successfully";
				Logger.end();
				return RET_BOND_OK;
			}
			Logger.debug("Retrying....");

			try {
				mGP.closeConn();
			} catch (Exception e) {
				Logger.err(e);
			}
			
			blnResult = mGP.createConn(addresses[0]);
			if (blnResult) {
				Logger.debug("2>>createConn success! RET_BOND_OK ");
				msg = "Connection created Successfully after 1 retry.";
				Logger.end();
				return RET_BOND_OK;
			}
			Logger.debug("createConn failed! RET_BOND_FAIL ");
			
			msg = context.getResources().getString(R.string.msg_device_not_paired_printer)+"\n"+context.getResources().getString(R.string.msg_connect_printer_failed_restart_required);
			
			Logger.end();
			return RET_BOND_FAIL ; 
		}
		
		// not bonded within the timeout: try the existing or alternate connection
		outSt=null;
		try {
			outSt = BluetoothComm.getMosOut();
		} catch (Exception e) {
			Logger.err(e);
		}
		
		inSt=null;
		try {
			inSt = BluetoothComm.getMisIn();
		} catch (Exception e) {
			Logger.err(e);
		}
		
		Logger.debug("setupInstance>>"+LoginActivity.getSetupInstance());
		Logger.debug("1.outSt>>"+outSt);
		Logger.debug("1.inSt>>"+inSt);
		
		if(outSt!=null&&inSt!=null){
			msg = "Connection created Successfully after Retrying with 2nd option.";
			Logger.end();
			return RET_BOND_OK;
		}
		
		Logger.debug("Retrying with Alternate option");
		
		// A new BluetoothComm is tried once; createConn returning false ends the task with
		// RET_BOND_FAIL.
		BluetoothComm altComm = new BluetoothComm(addresses[0]);
		boolean isAltConnected = altComm.createConn();
		if(!isAltConnected){
			Logger.debug("Connection failed with alternate option as well ");
			msg = context.getResources().getString(R.string.msg_device_not_paired_printer)+"\n"+context.getResources().getString(R.string.msg_connect_printer_failed_restart_required);
			Logger.end();
			return RET_BOND_FAIL;
		}
		
		try {
			outSt = BluetoothComm.getMosOut();
			
			inSt = BluetoothComm.getMisIn();
			
			Logger.debug("2.isConnected>>"+isAltConnected);
			Logger.debug("2.outSt>>"+outSt);
			Logger.debug("2.inSt>>"+inSt);

			msg = "Connection created Successfully after Retrying with 2nd option 2nd time.";
			Logger.end();
			return RET_BOND_OK;
		} catch (Exception e) {
			Logger.err(e);
			Logger.debug("Connection failed with alternate option as well ");
			// The exception's localized message, when present, is added as a third line.
			msg = context.getResources().getString(R.string.msg_device_not_paired_printer)+"\n"
					+context.getResources().getString(R.string.msg_connect_printer_failed_restart_required)+"\n"
					+(e.getLocalizedMessage()!=null?e.getLocalizedMessage():"");
			Logger.end();
			return RET_BOND_FAIL;
		}
		
		} catch (Exception e) {
			Logger.err(e);
			
		}
		Logger.end();
		return RET_BOND_FAIL; 
	}
	
	/**
	 * progressDialog may be null, in which case onPreExecute creates one; mGP is used only when
	 * the bonded branch runs.
	 */
	public PairAsyncTask(Context context, GlobalPool mGP, Handler handler, ProgressDialog progressDialog) {
		super();
		this.context = context;
		this.mGP = mGP;
		this.handler = handler;
		this.progressDialog = progressDialog;
	}
	
	/**
	 * Receive pairing
	 */
	private BroadcastReceiver _mPairingRequest = new BroadcastReceiver() {

		// Only a bond change of mBDevice sets the flag; other devices are ignored.
		public void onReceive(Context context, Intent intent) {
			Logger.begin();
			if (intent.getAction().equals(
					BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

				Logger.debug("device>>>" + device);
				Logger.debug("device.getBondState>>>" + device.getBondState());

				// While mBDevice is still null, equals returns false and the broadcast is ignored;
				// a later state other than BOND_BONDED for the same device clears the flag again.
				if (device.equals(mBDevice)) {
					if (device.getBondState() == BluetoothDevice.BOND_BONDED)
						mbBonded = true;
					else
						mbBonded = false;
				}
			}

			Logger.end();
		}

	};

}
