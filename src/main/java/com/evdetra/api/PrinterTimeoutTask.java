/*
 * On printer timeout, sets the static Printer.busy flag, asks the printer to stop its timeout, and
 * only then stores errorCode -1.
 */
package com.evdetra.api;

import android.util.Log;

import java.util.TimerTask;

class PrinterTimeoutTask extends TimerTask
{
	final Printer printer;

	PrinterTimeoutTask(final Printer printerValue) {
		this.printer = printerValue;
	}

	@Override
	public void run() {

		if (Printer.help)
			Log.d("Prowess SDK 1.1.2 Printer",
					"<<<<<<<<<<<<<<<<Timeout Happened>>>>>>>>>>>>>>>");

		Printer.busy = true;
		this.printer.stopTimeout();

		this.printer.errorCode = -1;
	}
}
