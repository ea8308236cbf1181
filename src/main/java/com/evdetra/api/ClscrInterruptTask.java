/*
 * When fired, removes the uncaught-exception handler from the given Clscr's junkThread, interrupts
 * it, clears the reference and sets junkFlushed, logging first when Clscr.help is on.
 */
package com.evdetra.api;

import android.util.Log;

import java.util.TimerTask;

class ClscrInterruptTask extends TimerTask 
{
	final Clscr clscr ;
	
	ClscrInterruptTask(Clscr clscr)
	{
		super() ;
		this.clscr = clscr ;
	}
	
	@Override
	public void run() 
	{
		if( Clscr.help )
			Log.d("Prowess SDK 1.1.2 Clscr", "Timer Task to interrupt thread.........");
		clscr.junkThread.setUncaughtExceptionHandler(null);
		clscr.junkThread.interrupt();
		clscr.junkThread = null ;
		clscr.junkFlushed = true ;
	}
	
}
