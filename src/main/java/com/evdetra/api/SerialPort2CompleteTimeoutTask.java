/*
 * When the timer fires, logs the static completeDelay, sets the static SerialPort2.timedOut flag
 * and calls cancelTimeout on the port instance; the log ignores SerialPort2.help.
 */
package com.evdetra.api;

import android.util.Log;

import java.util.TimerTask;

class SerialPort2CompleteTimeoutTask extends TimerTask {
	final SerialPort2 serialPort2;

	SerialPort2CompleteTimeoutTask(final SerialPort2 serialPort2Value) {

		serialPort2 = serialPort2Value;
	}

	@Override
	public void run() {
		Log.v("Prowess SDK 1.1.2 SerialPort2", " ### <<<<< <<<< "
				+ SerialPort2.completeDelay + " Complete Timeout Happened >>>> >>>>>");

		SerialPort2.timedOut = true;
		serialPort2.cancelTimeout();
	}
}
