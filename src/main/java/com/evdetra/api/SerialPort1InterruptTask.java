/*
 * When the timer fires, stops SerialPort1's availabilityThread by removing its uncaught-exception
 * handler, interrupting it and nulling the field, then sets received and returnCode -6; the thread
 * field must be non-null when this runs.
 */
package com.evdetra.api;

import android.util.Log;

import java.util.TimerTask;

class SerialPort1InterruptTask extends TimerTask {
	final SerialPort1 serialPort1;

	SerialPort1InterruptTask(final SerialPort1 serialPort1Value) {

		serialPort1 = serialPort1Value;
	}

	@Override
	public void run() {

		if (SerialPort1.help)
			Log.d("Prowess SDK 1.1.2 SerialPort1",
					"Timer Task to interrupt thread.........");

		serialPort1.availabilityThread.setUncaughtExceptionHandler(null);
		serialPort1.availabilityThread.interrupt();
		serialPort1.availabilityThread = null;
		serialPort1.received = true;

		serialPort1.returnCode = -6;
	}
}
