/*
 * When fired, sets the static FPS.asyncActive flag, calls cancelTimer on the instance and then
 * sets its returnCode to -1, logging only with FPS.help.
 */
package com.evdetra.api;

import android.util.Log;

import java.util.TimerTask;

class FPSTimeoutTask extends TimerTask 
{
	final FPS fps ;
	
	FPSTimeoutTask(FPS fps)
	{
		super() ;
		this.fps = fps ;
	}
	
	@Override
	public void run() 
	{
		if( FPS.help )
			Log.d("Prowess SDK 1.1.2 FPS", "<<<<< <<<< <<< << < Timeout Happened > >> >>> >>>> >>>>>");
		FPS.asyncActive = true ;
		fps.cancelTimer();
		fps.returnCode = -1 ;
	} 
	
}
