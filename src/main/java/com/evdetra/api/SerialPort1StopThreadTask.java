/*
 * When the timer fires, detaches the handler from SerialPort1's flushThread, interrupts it, drops
 * the reference and sets flushDone, in that order.
 */
package com.evdetra.api;

import java.util.TimerTask;

class SerialPort1StopThreadTask extends TimerTask {
	final SerialPort1 serialPort1;

	SerialPort1StopThreadTask(final SerialPort1 serialPort1Value) {
		serialPort1 = serialPort1Value;
	}

	@Override
	public void run() {

		// With the handler set to null, anything left uncaught on that thread falls back to its
		// thread group.
		serialPort1.flushThread.setUncaughtExceptionHandler(null);
		serialPort1.flushThread.interrupt();
		serialPort1.flushThread = null;
		serialPort1.flushDone = true;
	}
}
