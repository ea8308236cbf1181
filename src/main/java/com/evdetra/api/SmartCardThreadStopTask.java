/*
 * When the timer fires, stops SmartCard's flushThread: clears its uncaught-exception handler,
 * interrupts it, nulls the field and sets flushDone to true.
 */
package com.evdetra.api;

import java.util.TimerTask;

class SmartCardThreadStopTask extends TimerTask {
	final SmartCard smartCard;

	SmartCardThreadStopTask(final SmartCard smartCardValue) {
		this.smartCard = smartCardValue;
	}

	@Override
	public void run() {
		this.smartCard.flushThread.setUncaughtExceptionHandler(null);
		this.smartCard.flushThread.interrupt();
		this.smartCard.flushThread = null;
		this.smartCard.flushDone = true;
	}
}
