/*
 * When the timer fires, removes the uncaught-exception handler from MagCard's flushThread,
 * interrupts it, clears the field and sets flushDone; flushThread must be non-null then.
 */
package com.evdetra.api;

import java.util.TimerTask;

class MagCardThreadStopTask extends TimerTask {
	final MagCard magCard;

	MagCardThreadStopTask(final MagCard magCardValue) {
		magCard = magCardValue;
	}

	@Override
	public void run() {
		magCard.flushThread.setUncaughtExceptionHandler(null);
		magCard.flushThread.interrupt();
		magCard.flushThread = null;
		magCard.flushDone = true;
	}

}
