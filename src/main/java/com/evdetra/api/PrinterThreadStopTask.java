/*
 * When the timer fires, removes the uncaught-exception handler from the printer's drainer thread,
 * interrupts it, clears the field and sets stopped to true.
 */
package com.evdetra.api;

import java.util.TimerTask;

class PrinterThreadStopTask extends TimerTask
{
	final Printer printer;

	PrinterThreadStopTask(final Printer printerValue) {
		this.printer = printerValue;
	}

	@Override
	public void run() {

		this.printer.drainer.setUncaughtExceptionHandler(null);
		this.printer.drainer.interrupt();
		this.printer.drainer = null;
		this.printer.stopped = true;
	}
}
