/*
 * When the timer fires, tears down MagCard's availabilityThread by removing its uncaught-exception
 * handler, interrupting it and nulling the field, then reports the outcome as received = true with
 * returnCode -6.
 */
package com.evdetra.api;

import android.util.Log;

import java.util.TimerTask;

class MagCardTimeoutTask extends TimerTask {
	final MagCard magCard;

	MagCardTimeoutTask(final MagCard magCardValue) {
		magCard = magCardValue;
	}

	@Override
	public void run() {
		if (MagCard.help) {
			Log.d(MagCard.TAG, "Timer Task to interrupt thread.........");
		}
		magCard.availabilityThread.setUncaughtExceptionHandler(null);
		magCard.availabilityThread.interrupt();
		magCard.availabilityThread = null;
		magCard.received = true;
		magCard.returnCode = -6;
	}
}
