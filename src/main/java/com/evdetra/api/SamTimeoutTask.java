/*
 * When the timer fires, sets timedOut on the SAM instance and its returnCode to -1, logging first
 * if SAM.help is set.
 */
package com.evdetra.api;

import android.util.Log;

import java.util.TimerTask;

class SamTimeoutTask extends TimerTask {
	final SAM sam;

	SamTimeoutTask(final SAM samValue) {
		this.sam = samValue;
	}

	@Override
	public void run() {

		if (SAM.help)
			Log.d("Prowess SDK 1.1.2 Sam", "Timeout Happened..........!");

		this.sam.timedOut = true;
		this.sam.returnCode = -1;
	}
}
