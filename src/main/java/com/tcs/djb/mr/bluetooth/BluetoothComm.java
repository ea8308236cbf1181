package com.tcs.djb.mr.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.tcs.djb.mr.util.Logger;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * RFCOMM serial-port connection to the printer (and its fingerprint scanner) by hardware address.
 * The streams of the last connection made are kept in statics, so any screen can print on them.
 */
public class BluetoothComm {

	/** The serial port profile's service UUID. */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private static BluetoothSocket mSocket = null;
	private static OutputStream mosOut = null;
	private static InputStream misIn = null;

	private String mMac;
	private BluetoothSocket socket = null;

	public BluetoothComm(String mac) {
		this.mMac = mac;
	}

	/**
	 * Connects without asking for a bond (the pairing task removes the bond before connecting) and
	 * keeps the streams in the statics. Returns false when the connection fails.
	 */
	public boolean createConn() {
		Logger.begin();
		try {
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			BluetoothDevice device = adapter.getRemoteDevice(mMac);
			adapter.cancelDiscovery();
			socket = device.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
			socket.connect();
			mSocket = socket;
			mosOut = socket.getOutputStream();
			misIn = socket.getInputStream();
			Logger.debug("Connected>>" + mMac);
			Logger.end();
			return true;
		} catch (Exception e) {
			Logger.err(e);
			try {
				if (socket != null) {
					socket.close();
				}
			} catch (Exception ex) {
				Logger.err(ex);
			}
			socket = null;
		}
		Logger.end();
		return false;
	}

	/** Closes this object's connection, and the shared streams when they are this connection's. */
	public void closeConn() {
		Logger.begin();
		if (socket != null && socket == mSocket) {
			clearConn();
		} else if (socket != null) {
			try {
				socket.close();
			} catch (Exception e) {
				Logger.err(e);
			}
		}
		socket = null;
		Logger.end();
	}

	/** Closes the last connection made and forgets its streams. */
	public static void clearConn() {
		Logger.begin();
		try {
			if (mSocket != null) {
				mSocket.close();
			}
		} catch (Exception e) {
			Logger.err(e);
		}
		mSocket = null;
		mosOut = null;
		misIn = null;
		Logger.end();
	}

	public static OutputStream getMosOut() {
		return mosOut;
	}

	public static InputStream getMisIn() {
		return misIn;
	}
}
