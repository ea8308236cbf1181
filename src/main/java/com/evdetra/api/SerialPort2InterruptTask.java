/*
 * When the timer fires, clears the uncaught-exception handler of SerialPort2's availabilityThread,
 * interrupts it and nulls the field, then sets dataReceived and returnCode -6; the thread field
 * must be non-null then.
 */
package com.evdetra.api;

import android.util.Log;

import java.util.TimerTask;

class SerialPort2InterruptTask extends TimerTask {
	final SerialPort2 serialPort2;

	SerialPort2InterruptTask(final SerialPort2 serialPort2Value) {
		serialPort2 = serialPort2Value;
	}

	@Override
	public void run() {
		if (SerialPort2.help)
			Log.d("Prowess SDK 1.1.2 SerialPort2",
					"Timer Task to interrupt thread.........");

		serialPort2.availabilityThread.setUncaughtExceptionHandler(null);
		serialPort2.availabilityThread.interrupt();
		serialPort2.availabilityThread = null;
		serialPort2.dataReceived = true;

		serialPort2.returnCode = (-6);
	}
}
