/*
 * When the timer fires, sets nextTrackTimedOut on the MagCard it was built with, logging first if
 * MagCard.help is set.
 */
package com.evdetra.api;

import android.util.Log;

import java.util.TimerTask;

class MagCardNextTrackTimeoutTask extends TimerTask {
	final MagCard magCard;

	MagCardNextTrackTimeoutTask(final MagCard magCardValue) {
		this.magCard = magCardValue;
	}

	@Override
	public void run() {

		if (MagCard.help)
			Log.d(MagCard.TAG, "...Timer Task to NEXT Track NOT AVAILABLE ...!");

		this.magCard.nextTrackTimedOut = true;
	}
}
