/*
 * When fired, marks the given Clscr as timed out and sets its returnCode to -1, logging first if
 * Clscr.help is on.
 */
package com.evdetra.api;

import android.util.Log;

import java.util.TimerTask;

class ClscrTimeoutTask extends TimerTask 
{
	
	final Clscr clscr ;
	
	ClscrTimeoutTask(Clscr clscr)
	{
		super() ;
		this.clscr = clscr ;
	}
	
	@Override
	public void run() 
	{
		if( Clscr.help )
			Log.i("Prowess SDK 1.1.2 Clscr", "Timeout Happened..........!");
		clscr.timedOut = true;
		clscr.returnCode = -1 ;
	} 
	
}
