/*
 * When the timer fires, sets the static Setup.responseTimedOut flag and then calls
 * cancelCommandTimer on the Setup instance, logging first if Setup.help is on.
 */
package com.evdetra.api;

import android.util.Log;

import java.util.TimerTask;

class SetupTimeoutTask extends TimerTask {
	final Setup setup;

	SetupTimeoutTask(final Setup setupValue) {

		setup = setupValue;
	}

	@Override
	public void run() {
		if (Setup.help)
			Log.d("Prowess SDK 1.1.2 Setup",
					"<<<<<<<<<<<<<<<< Timeout Happened >>>>>>>>>>>>>>>");

		Setup.responseTimedOut = true;
		setup.cancelCommandTimer();
	}
}
