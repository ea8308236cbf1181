/*
 * Worker thread that waits 3000 ms and then dismisses the dialog it was given; any exception is
 * caught and printed only when Setup.help is set.
 */
package com.evdetra.api;

import android.app.Dialog;
import android.os.SystemClock;
import android.util.Log;

class SetupDismissThread extends Thread {
	private final Dialog dialog;
	final Setup setup;

	SetupDismissThread(final Setup setupValue, 
			final Dialog dialogValue) {
		setup = setupValue;
		dialog = dialogValue;
	}

	@Override
	public void run() {
		try {

			if (Setup.help)
				Log.d("Prowess SDK 1.1.2 Setup", "Before Sleep " + 3000);

			// SystemClock.sleep does not throw on interrupt, so the full delay passes even if this
			// thread is interrupted.
			SystemClock.sleep(3000);

			if (Setup.help)
				Log.d("Prowess SDK 1.1.2 Setup", "After Sleep " + 3000);

			dialog.dismiss();

			if (Setup.help)
				Log.d("Prowess SDK 1.1.2 Setup", "Is it done.....!....?");
		} catch (Exception e) {
			if (Setup.help) {
				Log.e("Prowess SDK 1.1.2 Setup", "Oops EXCEPTION ....!");
				e.printStackTrace();
			}
		}
	}
}
