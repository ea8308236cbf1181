/*
 * When fired, strips the uncaught-exception handler from the FPS instance's readerThread,
 * interrupts it, drops the reference and sets flushDone.
 */
package com.evdetra.api;

import java.util.TimerTask;

class FPSInterruptTask extends TimerTask 
{
	
	final FPS fps ;
	
	FPSInterruptTask(FPS fps)
	{
		super() ;
		this.fps = fps ;
	}
	
	@Override
	public void run() 
	{
		fps.readerThread.setUncaughtExceptionHandler(null);
		fps.readerThread.interrupt();
		fps.readerThread = null;
		fps.flushDone = true;
	} 
	
}
