/*
 * When fired, detaches the uncaught-exception handler from the given BaudChange's junkThread,
 * interrupts that thread, drops the reference and marks junkDone; the handler is cleared before
 * the interrupt.
 */
package com.evdetra.api;

import android.util.Log;

import java.util.TimerTask;

class BaudChangeInterruptTask extends TimerTask 
{	
	final BaudChange baudChange ;
	
	BaudChangeInterruptTask(BaudChange baudChange)
	{
		super() ;
		this.baudChange = baudChange ;
	}
	
	@Override
	public void run() 
	{
		if( BaudChange.help )
			Log.d("Prowess SDK 1.1.2 BaudChange", "Timer Task to interrupt thread.........");
		baudChange.junkThread.setUncaughtExceptionHandler(null);
		baudChange.junkThread.interrupt();
		baudChange.junkThread = null ;
		baudChange.junkDone = true ;
	}
	
}
