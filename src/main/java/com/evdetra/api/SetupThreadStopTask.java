/*
 * When the timer fires, detaches the handler from Setup's junkFlushThread, interrupts it, nulls
 * the field and sets junkFlushDone.
 */
package com.evdetra.api;

import java.util.TimerTask;

class SetupThreadStopTask extends TimerTask {
	final Setup setup;

	SetupThreadStopTask(final Setup setupValue) {
		setup = setupValue;
	}

	@Override
	public void run() {
		setup.junkFlushThread.setUncaughtExceptionHandler(null);
		setup.junkFlushThread.interrupt();
		setup.junkFlushThread = null;
		setup.junkFlushDone = true;
	}
}
