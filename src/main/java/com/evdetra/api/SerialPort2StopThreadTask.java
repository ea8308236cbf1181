/*
 * When the timer fires, removes the handler from SerialPort2's junkFlushThread, interrupts it,
 * sets the field to null and marks flushDone true, in that order.
 */
package com.evdetra.api;

import java.util.TimerTask;

class SerialPort2StopThreadTask extends TimerTask {
	final SerialPort2 serialPort2;

	SerialPort2StopThreadTask(final SerialPort2 serialPort2Value) {

		serialPort2 = serialPort2Value;
	}

	@Override
	public void run() {
		serialPort2.junkFlushThread.setUncaughtExceptionHandler(null);
		serialPort2.junkFlushThread.interrupt();
		serialPort2.junkFlushThread = null;
		serialPort2.flushDone = true;
	}
}
