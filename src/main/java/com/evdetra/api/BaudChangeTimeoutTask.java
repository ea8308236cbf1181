/*
 * When fired, logs if BaudChange.help is on, sets the static BaudChange.timedOut flag, then calls
 * cancelResponseTimer on the instance it was built with.
 */
package com.evdetra.api;

import android.util.Log;

import java.util.TimerTask;

class BaudChangeTimeoutTask extends TimerTask 
{
	final BaudChange baudChange ;
	
	BaudChangeTimeoutTask(BaudChange baudChange)
	{
		super() ;
		this.baudChange = baudChange ;
	}
	
	@Override
	public void run() 
	{
		if( BaudChange.help )
			Log.d("Prowess SDK 1.1.2 BaudChange", "<<<<<<<<<<<<<<<< Timeout Happened >>>>>>>>>>>>>>>");
		BaudChange.timedOut = true;
		baudChange.cancelResponseTimer();
	}
	
}
