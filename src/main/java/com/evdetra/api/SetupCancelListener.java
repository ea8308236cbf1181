/*
 * Dialog button listener that cancels the dialog on any click, whatever button id it receives.
 */
package com.evdetra.api;

import android.content.DialogInterface;

class SetupCancelListener implements DialogInterface.OnClickListener {
	final Setup setup;

	SetupCancelListener(final Setup setupValue) {
		setup = setupValue;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int id) {
		dialog.cancel();
	}
}
