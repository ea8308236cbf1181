/*
 * When the timer fires, logs the static completeTimeout value, sets the static partialData flag
 * and calls cancelTimeoutTimer on the port it was built with.
 */
package com.evdetra.api;

import android.util.Log;

import java.util.TimerTask;

class SerialPort1CompleteTimeoutTask extends TimerTask {
	final SerialPort1 serialPort1;

	SerialPort1CompleteTimeoutTask(final SerialPort1 serialPort1Value) {
		serialPort1 = serialPort1Value;
	}

	@Override
	public void run() {

		// This log is not gated by SerialPort1.help, so it appears on every timeout.
		Log.v("Prowess SDK 1.1.2 SerialPort1", " ### <<<<< <<<< "
				+ SerialPort1.completeTimeout + " Complete Timeout Happened >>>> >>>>>");
		SerialPort1.partialData = true;
		serialPort1.cancelTimeoutTimer();
	}
}
