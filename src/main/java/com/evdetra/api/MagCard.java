package com.evdetra.api;

/**
 * The magnetic card reader's state that its timer tasks set.
 */
class MagCard
{
	static volatile boolean help = Setup.help;
	static final String TAG = "Prowess SDK 1.1.2 MagCard";
	Thread availabilityThread;
	volatile boolean received = false;
	int returnCode = 0;
	Thread flushThread;
	volatile boolean flushDone = false;
	volatile boolean nextTrackTimedOut = false;
}
