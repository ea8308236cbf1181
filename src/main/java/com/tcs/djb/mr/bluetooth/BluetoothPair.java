package com.tcs.djb.mr.bluetooth;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

/**
 * Starts and removes a bond with a remote device. The outcome of a bond request comes later, as a
 * bond-state broadcast.
 */
public class BluetoothPair {

	public static boolean createBond(BluetoothDevice device) throws Exception {
		return device.createBond();
	}

	/** BluetoothDevice has no public removeBond, so its hidden method is called. */
	public static boolean removeBond(BluetoothDevice device) throws Exception {
		Method removeBond = BluetoothDevice.class.getMethod("removeBond");
		return (Boolean) removeBond.invoke(device);
	}
}
