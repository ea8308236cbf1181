/*
 * When fired, marks the given SmartCard as timed out and sets its errorCode to -1, logging first
 * if SmartCard.help is on.
 */
package com.evdetra.api;

import android.util.Log;

import java.util.TimerTask;

class SmartCardTimeoutTask extends TimerTask 
{
	final SmartCard card ;
	
	SmartCardTimeoutTask(SmartCard card)
	{
		super() ;
		this.card = card ;
	}
	
	@Override
	public void run() 
	{
		if( SmartCard.help )
			Log.d("Prowess SDK 1.1.2 Smartcard", "Timeout Happened..........!");
		card.timedOut = true;
		card.errorCode = -1 ;
	} 
	
}
