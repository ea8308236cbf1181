/*
 * When the timer fires, removes the handler from SAM's flushThread, interrupts it, nulls the
 * reference and sets flushDone.
 */
package com.evdetra.api;

import java.util.TimerTask;

class SamThreadStopTask extends TimerTask {
	final SAM sam;

	SamThreadStopTask(final SAM samValue) {
		sam = samValue;
	}

	@Override
	public void run() {
		sam.flushThread.setUncaughtExceptionHandler(null);
		sam.flushThread.interrupt();
		sam.flushThread = null;
		sam.flushDone = true;
	}
}
