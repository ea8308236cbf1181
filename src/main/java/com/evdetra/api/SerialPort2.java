/*
 * Sends bytes to the secondary serial port and reads bytes or barcode text from it over streams
 * held by Setup, reporting each outcome through returnCode, which iGetReturnCode exposes, rather
 * than by exceptions. Each public call passes the same gate (full-version check, optional stream
 * refresh, checkDevice, stream and argument checks) and then switches Setup to mode index 6,
 * switching back to index 1 before its normal and handled-error returns. A read first waits for
 * input: AvailabilityThread polls the stream and sets volatile flags that the caller polls, while
 * the task from createTimeoutTask is scheduled for timeoutMillis. The binary reads also arm a
 * completion timer of the same length, and their byte loop stops once the static timedOut flag
 * turns true. Both timer references and timedOut are static, so all instances share them.
 */
package com.evdetra.api;

import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Encapsulates the functionality of reading input stream of another serial port.
 * This type of serial port is SP2 / secondary serial port.<br>
 */
public class SerialPort2 {

	private static final String TAG = "Prowess SDK 1.1.2 SerialPort2";
	/**
	 * Debug-logging switch copied from Setup.help when the class initialises; every log call in
	 * this class is guarded by it.
	 */
	static volatile boolean help = Setup.help;

	/** Status value indicating: no data */
	public static final int SP2_NO_DATA = -2;
	/** Status value indicating: no data became available before the time out */
	public static final int SP2_TIME_OUT = -6;
	/** Status value indicating: parameter error */
	public static final int SP2_PARAM_ERROR = -7;
	/**
	 * Status value indicating: byte length is specified but only partial
	 * data is received
	 */
	public static final int SP2_PARTIAL_DATA_RECEIVED = -8;
	/** Status value indicating: operation failed */
	public static final int SP2_FAILED = -1;
	/**
	 * Status value indicating: evaluation version is not able to call any API
	 * except Constructor
	 */
	public static final int SP2_DEMO_VERSION = -51;
	/** Status value indicating: illegal library */
	public static final int SP2_ILLEGAL_LIBRARY = -50;
	/** Status value indicating: peripheral is inactive */
	public static final int SP2_INACTIVE_PERIPHERAL = -52;
	/** Status value indicating: Invalid Device ID */
	public static final int SP2_INVALID_DEVICE_ID = -53;
	/** Status value indicating: Operation Successful */
	public static final int SP2_SUCCESS = 0;

	/**
	 * Streams start as given to the constructor and are replaced by reinitStreams whenever Setup's
	 * flags ask for a refresh.
	 */
	private OutputStream outputStream;
	private InputStream inputStream;

	/**
	 * Default wait of 1*60*60*1000 = 3,600,000 ms; each read or scan overwrites it with the
	 * caller's value before startTimeout schedules its task.
	 */
	private long timeoutMillis = 1L * 60 * 60 * 1000;
	/**
	 * Set true in this class only by AvailabilityThread's exception path, so the read loops treat
	 * it as an ended wait and report SP2_TIME_OUT.
	 */
	volatile boolean dataReceived = false;

	/**
	 * Static: one timer reference for all instances; startTimeout replaces it and cancelTimeout
	 * cancels and clears it.
	 */
	private static Timer timeoutTimer;
	private TimerTask timeoutTask;

	/**
	 * Outcome of the last public call; starts at -1, the value of SP2_FAILED, until an operation
	 * sets it.
	 */
	int returnCode = -1;

	/**
	 * Ends the callers' wait loops: set by AvailabilityThread when bytes appear or when it fails,
	 * and by cancelTimeout.
	 */
	private volatile boolean dataAvailable = false;

	/**
	 * Flush machinery: JunkFlushThread discards input until flushDone turns true, while flushTimer
	 * runs the task from createFlushTask after flushTimeoutMillis.
	 */
	private long flushTimeoutMillis = 600;
	private Timer flushTimer;
	private TimerTask flushTask;
	JunkFlushThread junkFlushThread;
	volatile boolean flushDone = false;

	/**
	 * Completion timer, also static; startCompleteTimer clears timedOut and arms it for the
	 * caller's full timeout.
	 */
	private static Timer completeTimer;
	private TimerTask completeTask;
	static volatile boolean timedOut;
	static volatile long completeDelay;

	Setup gSetup;
	AvailabilityThread availabilityThread;

	/**
	 * Used for the initialization of the SerialPort2 object.
	 * 
	 * @param gSetup
	 *            - Setup
	 * @param outputStream
	 *            - OutputStream
	 * @param inputStream
	 *            - InputStream
	 * @throws Exception
	 *             throws Exception
	 */
	public SerialPort2(Setup gSetup, OutputStream outputStream, InputStream inputStream)
			throws Exception {
		// All three arguments are required; any null aborts construction with an Exception.
		if (null == gSetup || null == outputStream || null == inputStream) {
			throw new Exception("Null Parameters");
		}
		this.inputStream = inputStream;
		this.outputStream = outputStream;
		this.gSetup = gSetup;
	}

	/**
	 * Swaps in the streams Setup currently holds and clears its sign flag, so iGetReturnCode
	 * refreshes only once each time that flag is set.
	 */
	private void reinitStreams()
	{
		inputStream = gSetup.getLicenseStream();
		outputStream = gSetup.getOutputStream();
		gSetup.setSignFlag(false);
		if (help) {
			Log.d(TAG, "IO streams Serial Port re initialized");
		}
	}

	/**
	 * Checks run in order and the first failure wins: the port must be enabled and the library
	 * loaded before resetDeviceIfNeeded runs. In device-list mode an already verified device
	 * passes, otherwise verifyDevice must return 10. Full-version and demo modes pass, and any
	 * other mode yields SP2_ILLEGAL_LIBRARY. The whole check holds this object's monitor.
	 */
	private int checkDevice() {
		synchronized (this) {
			if (!gSetup.getSerialPort1Enabled()) {
				return SP2_INACTIVE_PERIPHERAL;
			}
			if (!gSetup.getLibraryLoaded()) {
				return SP2_ILLEGAL_LIBRARY;
			}

			gSetup.resetDeviceIfNeeded(outputStream, inputStream);

			if (gSetup.getLicenseMode() == Setup.LicenseMode.DEVICE_LIST) {
				if (gSetup.getDeviceVerified()) {
					return SP2_SUCCESS;
				}
				int verifyCode = gSetup.verifyDevice(null, outputStream,
						inputStream);
				if (verifyCode == 10) {
					return SP2_SUCCESS;
				} else {
					return SP2_INVALID_DEVICE_ID;
				}
			} else if (gSetup.getLicenseMode() == Setup.LicenseMode.FULL_VERSION) {
				return SP2_SUCCESS;
			} else if (gSetup.getLicenseMode() == Setup.LicenseMode.DEMO_MODE) {
				return SP2_SUCCESS;
			} else {
				return SP2_ILLEGAL_LIBRARY;
			}
		}
	}

	/**
	 * A fresh task per run, because a TimerTask that was scheduled or cancelled cannot be
	 * scheduled again.
	 */
	private TimerTask createCompleteTask() {
		return new SerialPort2CompleteTimeoutTask(this);
	}

	/**
	 * Exceptions, such as a null timer when it was never started or is already cleared, are
	 * swallowed, so this may be called repeatedly.
	 */
	private void cancelCompleteTimer() {
		try {
			completeTimer.cancel();
			completeTask = null;
			completeTimer = null;
			if (help) {
				Log.v(TAG, " ### <<<<< <<<< Complete Timer Canceled >>>> >>>>>");
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the static timedOut flag that startCompleteTimer clears and the byte loops test.
	 */
	static boolean access$5700() {
		return timedOut;
	}

	/**
	 * Clears timedOut before arming, so a true left from an earlier call cannot end the next read
	 * at once; comment only labels the log line.
	 */
	private void startCompleteTimer(long msCompleteTimeout, String comment) {
		try {
			timedOut = false;
			completeTimer = new Timer();
			completeTask = createCompleteTask();
			completeDelay = msCompleteTimeout;
			if (help)
				Log.v(
						TAG,
						" ### <<<<< <<<< " + comment + " Complete Timer Started " + completeDelay + " >>>> >>>>>");
			completeTimer.schedule(completeTask, msCompleteTimeout);
		} catch (Exception e) {
		}
	}

	private TimerTask createFlushTask() {
		return new SerialPort2StopThreadTask(this);
	}

	/**
	 * Starts JunkFlushThread first, then schedules the flush task after flushTimeoutMillis; any
	 * failure sets returnCode to -1.
	 */
	private void startFlush() {
		try {
			junkFlushThread = new JunkFlushThread();
			junkFlushThread.start();
			flushTimer = new Timer();
			flushTask = createFlushTask();
			flushTimer.schedule(flushTask, flushTimeoutMillis);
		} catch (Exception e) {
			returnCode = -1;
		}
	}
	/**
	 * Interrupts the flush thread, cancels the timer and sets flushDone so JunkFlushThread's loop
	 * also exits; an exception from a null reference is caught and sets returnCode to -1.
	 */
	private void stopFlush() {
		try {
			junkFlushThread.interrupt();
			junkFlushThread = null;
			flushTimer.cancel();
			flushTask = null;
			flushTimer = null;
			junkFlushThread = null;
			flushDone = true;
		} catch (Exception e) {
			returnCode = -1;
		}
	}

	/**
	 * Discards pending input: clears flushDone, starts the flush, polls every 50 ms until
	 * flushDone turns true, then stops the flush and pauses 500 ms. Errors are only printed.
	 */
	private void flushJunkData() {
		try {
			if (help) {				
				Log.i(TAG, "FlushJunkData");				
			}
			flushDone = false;
			startFlush();
			do {
				if (help) {
					Log.e(TAG, "Waiting for Junk......!");
				}
				SystemClock.sleep(50);
			} while (!flushDone );
			stopFlush();
			stopFlush();
			if (help) {				
				Log.i(TAG, "Just a sleep......!");				
			}
			SystemClock.sleep(500);			
		} catch (Exception e) { 
			e.printStackTrace();
		}
	}

	private TimerTask createTimeoutTask() {
		return new SerialPort2InterruptTask(this);
	}

	/**
	 * Starts the AvailabilityThread and then schedules the timeout task for timeoutMillis;
	 * failures set returnCode to -1.
	 */
	private void startTimeout() {
		try {
			if (help) {
				Log.d(TAG, "Start Timer.........");
			}
			availabilityThread = new AvailabilityThread();
			availabilityThread.start();
			timeoutTimer = new Timer();
			timeoutTask = createTimeoutTask();
			timeoutTimer.schedule(timeoutTask, timeoutMillis);
		} catch (Exception e) {
			returnCode = -1;
		}
	}

	/**
	 * Cancels the timer and drops references; setting dataAvailable true also releases any loop
	 * still waiting on it. Errors, such as a timer already cleared, set returnCode to -1.
	 */
	final void cancelTimeout() {
		try {
			if (help) {
				Log.d(TAG, "Cancel Timer.........");
			}
			timeoutTimer.cancel();
			timeoutTask = null;
			timeoutTimer = null;
			availabilityThread = null;
			dataAvailable = true;
		} catch (Exception e) {
			returnCode = -1;
		}
	}

	/**
	 * This method is used to read the binary data from the secondary port by
	 * specifying required number of bytes to read.
	 * 
	 * @param timeoutMillis
	 *            - long (in milli seconds)
	 * @param dataLength
	 *            - number of bytes to read
	 * @return byte[] - Received data.
	 */
	public byte[] bReadBinaryData(long timeoutMillis, int dataLength) {

		// Gate, in order: full version, stream refresh when all features and the keypad flag are
		// set, checkDevice, non-null streams, timeout of at least 1 ms. Each failure returns null
		// with its code before any mode change.
		if (!gSetup.getFullVersionActive()) {
			returnCode = SP2_DEMO_VERSION;
			return null;
		}

		if ( gSetup.getAllFeaturesEnabled() ) {
			if ( gSetup.getKeypadFlag() ) {
				reinitStreams() ;
			}			
		}

		int deviceStatus = checkDevice();
		if (deviceStatus != SP2_SUCCESS) {
			returnCode = deviceStatus;
			return null;
		}

		if (null == inputStream || null == outputStream) {
			returnCode = SP2_FAILED;
			return null;
		}

		if (timeoutMillis < 1) {
			returnCode = SP2_PARAM_ERROR;
			return null;
		}
		// Switch to mode index 6 unless already there; changeMode must report 10, otherwise the
		// call ends with SP2_INACTIVE_PERIPHERAL.
		int modeStatus = 10;
		if ( gSetup.getModeIndex() != 6 ) {
			modeStatus = gSetup.changeMode(6, outputStream, inputStream);
			if ( modeStatus != 10 ) {
				returnCode = SP2_INACTIVE_PERIPHERAL ;
				return null ;
			}
		}
		// Both flags are cleared before the thread starts so values from an earlier call cannot
		// end this wait.
		this.timeoutMillis = timeoutMillis;
		dataReceived = false;
		dataAvailable = false;
		try {
			// Flush pending output and wait 50 ms, then start the availability wait and the
			// completion timer with the same limit; for example, 5000 gives both a 5000 ms
			// deadline from nearly the same moment.
			outputStream.flush();
			SystemClock.sleep(50);
			startTimeout();
			startCompleteTimer(timeoutMillis, " bReadBinaryData ");
			// Poll every 100 ms until dataAvailable. A true dataReceived means AvailabilityThread
			// ended in its exception path, so the call stops with SP2_TIME_OUT after restoring
			// mode 1, or SP2_INACTIVE_PERIPHERAL if that switch fails.
			do {
				if (help) {
					Log.e(TAG, "I am wating for input - Rcv : "	+ dataReceived + ", Avi : " + dataAvailable);
				}
				if (dataReceived)
				{
					cancelTimeout();
					cancelCompleteTimer();
					returnCode = SP2_TIME_OUT ;
					if (gSetup.getModeIndex() != 1 && (modeStatus = gSetup.changeMode(1, outputStream, inputStream)) != 10)
					{
						returnCode = SP2_INACTIVE_PERIPHERAL ;
					}
					return null;
				}
				SystemClock.sleep(100);
			} while (!dataAvailable);
			// Checked again after the loop, because the exception path sets dataAvailable and
			// dataReceived, and the loop can end after its last check of dataReceived.
			cancelTimeout();
			if( dataReceived )
			{
				cancelTimeout();
				cancelCompleteTimer();
				returnCode = SP2_TIME_OUT ;
				if (gSetup.getModeIndex() != 1 && (modeStatus = gSetup.changeMode(1, outputStream, inputStream)) != 10)
				{
					returnCode = SP2_INACTIVE_PERIPHERAL ;
				}
				return null;
			}
			
			returnCode = SP2_SUCCESS;
			byte[] returnData = new byte[dataLength];
			InputStream tempInputStream = inputStream;
			ByteBuffer receivedBuffer = new ByteBuffer();
			int responseSize = 0;
			
			// Loops until dataLength bytes are counted or timedOut turns true. With nothing
			// available it sleeps 30 ms and retries; otherwise it reads at most the remaining
			// count, so dataLength 10 with reads of 4 then 6 leaves 6 then 0. Only positive reads
			// lower the count. Once timedOut is true it stops with SP2_PARTIAL_DATA_RECEIVED.
			while(dataLength > 0){
		      int available = tempInputStream.available();
		      if( help )
		    	  Log.d(TAG, "> Reading...... " + available);
		      if (!timedOut) {
			      if (available == 0) {
			    	  SystemClock.sleep(30);
			    	  if( help )
			    		  Log.d(TAG, "> Continuing as NO DATA Available " + available);
			    	  continue;
			      }			      
			      byte[] readBuffer = new byte[dataLength];
			      int read = tempInputStream.read(readBuffer);
			      responseSize += read;
			      receivedBuffer.appendBytes(readBuffer, read);
			      if( read > 0 )
			    	  dataLength -= read;	 
			      SystemClock.sleep(30);
				  if( help ) {
					  Log.i(TAG, ">>> Expected  : " + returnData.length + ", Read Now : " + read);					  
				  }
			      if( help )
			    	  Log.d(TAG, ">>> ReadSoFar : " + responseSize + ", Read Again.......? " + dataLength);
			  } else {
				  cancelCompleteTimer();
				  returnCode = SP2_PARTIAL_DATA_RECEIVED;
				  if( help )
					  Log.d(TAG, "> Incomplete data received " + responseSize);
				  break;
			  }
		  }
			
		  // Gathered bytes are copied into returnData, clamped to its length; if fewer arrived,
		  // the rest stays zero. A failed switch back to mode 1 returns null even though data was
		  // read, and a partial-data code is not replaced by the final success code.
		  cancelCompleteTimer();
		  byte buffer[] = receivedBuffer.getBuffer();
		  int len = buffer.length;
		  len = len > returnData.length ? returnData.length : len;
		  System.arraycopy(buffer, 0, returnData, 0, len);
		  if( help )
			  Log.d(TAG, "> Total Response : " + HexString.bufferToHex(returnData, 0, len));
		  if (gSetup.getModeIndex() != 1 && (modeStatus = gSetup.changeMode(1, outputStream, inputStream)) != 10)
		  {
			 returnCode = SP2_INACTIVE_PERIPHERAL ;
			 return null;
		  }
		  if( returnCode != SP2_PARTIAL_DATA_RECEIVED )
			  returnCode = SP2_SUCCESS;
		  return returnData;
		} catch (Exception e) {
			if( help )
				Log.d(TAG," bReadBinary SP1 Exception generated");
			e.printStackTrace();
			if( returnCode != SP2_TIME_OUT )
				returnCode = SP2_FAILED;
			if (gSetup.getModeIndex() != 1 && (modeStatus = gSetup.changeMode(1, outputStream, inputStream)) != 10)
			{
				returnCode = SP2_INACTIVE_PERIPHERAL ;
				return null;
			}
			return null;
		}
	}
	
	/**
	 * This method is used to send data to and read the binary data from the
	 * secondary port by specifying required number of bytes to receive.
	 * 
	 * @param timeoutMillis
	 *            - long (in milli seconds)
	 * @param sendData
	 *            - data to send
	 * @param dataLength
	 *            - number of bytes to read
	 * @return byte[] - Received data.
	 */
	
	public byte[] bSendReceiveBinaryData( long timeoutMillis, byte[] sendData, int dataLength )
	{
		// Same gate and flow as bReadBinaryData, plus a check that sendData is non-null and
		// non-empty.
		if (!gSetup.getFullVersionActive()) {
			returnCode = SP2_DEMO_VERSION;
			return null;
		}
		
		if ( gSetup.getAllFeaturesEnabled() ) {
			if ( gSetup.getKeypadFlag() ) {
				reinitStreams() ;
			}			
		}
		
		int deviceStatus = checkDevice();
		if (deviceStatus != SP2_SUCCESS) {
			returnCode = deviceStatus;
			return null;
		}
		
		if (null == inputStream || null == outputStream) {
			returnCode = SP2_FAILED;
			return null;
		}
		
		if (timeoutMillis < 1) {
			returnCode = SP2_PARAM_ERROR;
			return null;
		}
		
		if( null == sendData || sendData.length == 0 )
		{
			returnCode = SP2_PARAM_ERROR ;
			return null ;
		}
		
		int modeStatus = 10;
		if ( gSetup.getModeIndex() != 6 ) {
			modeStatus = gSetup.changeMode(6, outputStream, inputStream);
			if ( modeStatus != 10 ) {
				returnCode = SP2_INACTIVE_PERIPHERAL ;
				return null ;
			}
		}
		
		this.timeoutMillis = timeoutMillis;
		dataReceived = false;
		dataAvailable = false;
		
		try {
			outputStream.flush();			
			// The request goes out before the 50 ms pause and the timers start, so a quick reply
			// can already be waiting when AvailabilityThread first polls.
			outputStream.write(sendData) ;
			SystemClock.sleep(50);
			startTimeout();
			startCompleteTimer(timeoutMillis, " bReadBinaryData ");
			do {
				if (help) {
					Log.e(TAG, "I am wating for input - Rcv : "	+ dataReceived + ", Avi : " + dataAvailable);
				}
				if (dataReceived)
				{
					cancelTimeout();
					cancelCompleteTimer();
					returnCode = SP2_TIME_OUT ;
					if (gSetup.getModeIndex() != 1 && (modeStatus = gSetup.changeMode(1, outputStream, inputStream)) != 10)
					{
						returnCode = SP2_INACTIVE_PERIPHERAL ;
					}
					return null;
				}
				SystemClock.sleep(100);
			} while (!dataAvailable);
			cancelTimeout();
			if( dataReceived )
			{
				cancelTimeout();
				cancelCompleteTimer();
				returnCode = SP2_TIME_OUT ;
				if (gSetup.getModeIndex() != 1 && (modeStatus = gSetup.changeMode(1, outputStream, inputStream)) != 10)
				{
					returnCode = SP2_INACTIVE_PERIPHERAL ;
				}
				return null;
			}
			
			returnCode = SP2_SUCCESS;
			byte[] returnData = new byte[dataLength];
			InputStream tempInputStream = inputStream;
			ByteBuffer receivedBuffer = new ByteBuffer();
			int responseSize = 0;
			
			while(dataLength > 0){
		      int available = tempInputStream.available();
		      if( help )
		    	  Log.d(TAG, "> Reading...... " + available);
		      if (!timedOut) {
			      if (available == 0) {
			    	  SystemClock.sleep(30);
			    	  if( help )
			    		  Log.d(TAG, "> Continuing as NO DATA Available " + available);
			    	  continue;
			      }			      
			      byte[] readBuffer = new byte[dataLength];
			      int read = tempInputStream.read(readBuffer);			      
			      responseSize += read;
			      receivedBuffer.appendBytes(readBuffer, read);			      
			      if( read > 0 )
			    	  dataLength -= read;
			      
			      SystemClock.sleep(30);
				  if( help ) {
					  Log.i(TAG, ">>> Expected  : " + returnData.length + ", Read Now : " + read);					  
				  }
			      if( help )
			    	  Log.d(TAG, ">>> ReadSoFar : " + responseSize + ", Read Again.......? " + dataLength);

			  } else {
				  cancelCompleteTimer();
				  returnCode = SP2_PARTIAL_DATA_RECEIVED;
				  if( help )
					  Log.d(TAG, "> Incomplete data received " + responseSize);
				  break;
			  }
		  }
			
		  cancelCompleteTimer();
		  byte buffer[] = receivedBuffer.getBuffer();
		  int len = buffer.length;
		  len = len > returnData.length ? returnData.length : len;
		  System.arraycopy(buffer, 0, returnData, 0, len);
		  if( help )
			  Log.d(TAG, "> Total Response : " + HexString.bufferToHex(returnData, 0, len));
		  if (gSetup.getModeIndex() != 1 && (modeStatus = gSetup.changeMode(1, outputStream, inputStream)) != 10)
		  {
			 returnCode = SP2_INACTIVE_PERIPHERAL ;
			 return null;
		  }
		  if( returnCode != SP2_PARTIAL_DATA_RECEIVED )
			  returnCode = SP2_SUCCESS;
		  return returnData;
		} catch (Exception e) {
			if( help )
				Log.d(TAG," bReadBinary SP1 Exception generated");
			e.printStackTrace();
			if( returnCode != SP2_TIME_OUT )
				returnCode = SP2_FAILED;
			if (gSetup.getModeIndex() != 1 && (modeStatus = gSetup.changeMode(1, outputStream, inputStream)) != 10)
			{
				returnCode = SP2_INACTIVE_PERIPHERAL ;
				return null;
			}
			return null;
		}		
	} 	    

	/**
	 * This method returns the exit code for the functions called above. It is
	 * the duty of the user to validate this return code before processing
	 * further.
	 * 
	 * @return int - one of the SP2_ status values, SP2_SUCCESS (0) when the
	 *         last operation was successful
	 */
	public int iGetReturnCode() {
		// Refreshes the streams when all features are enabled and Setup's sign flag is set, then
		// returns the code left by the last call; reinitStreams clears the flag, so later calls
		// skip the refresh.
		if ( gSetup.getAllFeaturesEnabled() )
		{
			if (gSetup.getSignFlag())
			{
				reinitStreams() ;
			}
		}
		return returnCode;
	}

	/**
	 * This method is used to read the scanned barcode data from the scanner
	 * directly using secondary port.
	 * 
	 * @param timeoutMillis
	 *            - long (in milli seconds)
	 * @return String - Scanned barcode value.
	 */
	public String stScanBarCode(long timeoutMillis) {

		if (!gSetup.getFullVersionActive()) {
			returnCode = SP2_DEMO_VERSION;			
			return null;
		}

		if ( gSetup.getAllFeaturesEnabled() ) {
			if ( gSetup.getKeypadFlag() ) {
				reinitStreams() ;
			}			
		}
		
		int deviceStatus = checkDevice();
		if (deviceStatus != SP2_SUCCESS) {
			returnCode = deviceStatus;
			return null;
		}

		if (null == inputStream || null == outputStream) {
			returnCode = SP2_FAILED;
			return null;
		}

		if (timeoutMillis < 1) {
			returnCode = SP2_PARAM_ERROR;			
			return null;
		}
		int modeStatus = 10;
		if ( gSetup.getModeIndex() != 6 ) {
			modeStatus = gSetup.changeMode(6, outputStream, inputStream);
			if ( modeStatus != 10 ) {
				returnCode = SP2_INACTIVE_PERIPHERAL ;
				return null ;
			}
		}
		// Unlike the binary reads, no completion timer is armed here; only the availability wait
		// bounds the call.
		this.timeoutMillis = timeoutMillis;
		dataReceived = false;
		dataAvailable = false;
		// Fixed 100-byte buffer: the barcode comes from a single read of at most 100 bytes.
		byte[] readBuffer = new byte[100];
		try {
			outputStream.flush();

			SystemClock.sleep(50);
			startTimeout();
			do {
				if (help) {
					Log.e(TAG, "I am wating for input - Rcv : "	+ dataReceived + ", Avi : " + dataAvailable);
				}
				if (dataReceived)
				{
					cancelTimeout();
					returnCode = SP2_TIME_OUT ;
					if (gSetup.getModeIndex() != 1 && (modeStatus = gSetup.changeMode(1, outputStream, inputStream)) != 10)
					{
						returnCode = SP2_INACTIVE_PERIPHERAL ;
					}
					return null;
				}
				SystemClock.sleep(100);
			} while (!dataAvailable);
			cancelTimeout();
			if( dataReceived )
			{
				cancelTimeout();
				returnCode = SP2_TIME_OUT ;
				if (gSetup.getModeIndex() != 1 && (modeStatus = gSetup.changeMode(1, outputStream, inputStream)) != 10)
				{
					returnCode = SP2_INACTIVE_PERIPHERAL ;
				}
				return null;
			}

			// After data appears, it waits 500 ms so more of the scan can arrive, then reads once;
			// len is only logged, the whole 100-byte buffer is converted, and the text is trimmed.
			ByteBuffer scanned_data = new ByteBuffer();
			SystemClock.sleep(500);
			int len = inputStream.read(readBuffer);

			if( help )
				Log.d("New Data", " Current read data length: "+len);
			
			String barcode = HexString.hexToString(HexString.bufferToHex(readBuffer));
			if (gSetup.getModeIndex() != 1 && (modeStatus = gSetup.changeMode(1, outputStream, inputStream))  != 10)
			{
				returnCode = SP2_INACTIVE_PERIPHERAL ;
				return null;
			}
			returnCode = SP2_SUCCESS;
			return barcode.trim();
		} catch (Exception e) {
			if( help ) {
				Log.d(TAG,"SP1 stScanBarcode Exception generated");			
			}
			e.printStackTrace();
			
			if (gSetup.getModeIndex() != 1 && (modeStatus = gSetup.changeMode(1, outputStream, inputStream))  != 10)
			{
				returnCode = SP2_INACTIVE_PERIPHERAL ;
				return null;
			}
			
			if( returnCode != SP2_TIME_OUT )
				returnCode = SP2_FAILED;
			return null;
		}		
	}

	/**
	 * This API is used to send String data to the secondary port.
	 * 
	 * @param hexString
	 *            - String
	 */
	public void vSendData(String hexString) {
		
		// Gate order matches the reads, but the argument check is for a non-empty string and there
		// is no timeout.
		if (!gSetup.getFullVersionActive()) {
			returnCode = SP2_DEMO_VERSION;
			return;
		}

		if ( gSetup.getAllFeaturesEnabled() ) {
			if ( gSetup.getKeypadFlag() ) {
				reinitStreams() ;
			}			
		}

		int deviceStatus = checkDevice();		
		if (deviceStatus != SP2_SUCCESS) {
			returnCode = deviceStatus;
			return;
		}

		if (null == inputStream || null == outputStream) {
			returnCode = SP2_FAILED;
			return;
		}

		if (null == hexString || hexString.length() == 0) {
			returnCode = SP2_PARAM_ERROR;
			return;
		}
		int modeStatus = 10;
		if ( gSetup.getModeIndex() != 6 ) {
			  modeStatus = gSetup.changeMode(6, outputStream, inputStream);
			if ( modeStatus != 10 ) {
				returnCode = SP2_INACTIVE_PERIPHERAL ;
				return ;
			}
		}
		// Hex text is converted after entering mode 6, so a NumberFormatException must switch back
		// to mode 1 before returning with SP2_PARAM_ERROR.
		byte[] sendData = null;
		try {
			sendData = HexString.hexToBuffer(hexString);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			returnCode = SP2_PARAM_ERROR;
			if (gSetup.getModeIndex() != 1 && (modeStatus = gSetup.changeMode(1, outputStream, inputStream)) != 10)
			{
				returnCode = SP2_INACTIVE_PERIPHERAL ;
			}
			return;
		}

		// Writes without waiting for any reply; success is reported only after mode 1 is restored.
		// On IOException, mode 1 is restored first, and SP2_FAILED is set only if that switch
		// works.
		try {
			outputStream.flush();
			outputStream.write(sendData);
			if (gSetup.getModeIndex() != 1 && (modeStatus = gSetup.changeMode(1, outputStream, inputStream)) != 10)
			{
				returnCode = SP2_INACTIVE_PERIPHERAL ;
				return;
			}
			returnCode = SP2_SUCCESS;
			if (help) {
				Log.d(TAG, "Send Data  cmd" + HexString.bufferToHex(sendData));
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (gSetup.getModeIndex() != 1 && (modeStatus = gSetup.changeMode(1, outputStream, inputStream)) != 10)
			{
				returnCode = SP2_INACTIVE_PERIPHERAL ;
				return;
			}
			returnCode = SP2_FAILED;
		}
	}

	/**
	 * This API is used to send byte array data to the secondary port.
	 * 
	 * @param sendData
	 *            - byte[]
	 */
	public void vSendData(byte[] sendData) {
		
		// Same flow as the String overload without the hex conversion; a null or empty array gives
		// SP2_PARAM_ERROR.
		if (!gSetup.getFullVersionActive()) {
			returnCode = SP2_DEMO_VERSION;
			return;
		}
		
		if ( gSetup.getAllFeaturesEnabled() ) {
			if ( gSetup.getKeypadFlag() ) {
				reinitStreams() ;
			}			
		}

		int deviceStatus = checkDevice();
		if (deviceStatus != SP2_SUCCESS) {
			returnCode = deviceStatus;
			return;
		}

		if (null == inputStream || null == outputStream) {
			returnCode = SP2_FAILED;
			return;
		}

		if (null == sendData || sendData.length == 0) {
			returnCode = SP2_PARAM_ERROR;
			return;
		}
		int modeStatus = 10;
		if ( gSetup.getModeIndex() != 6 ) {
			  modeStatus = gSetup.changeMode(6, outputStream, inputStream);
			if ( modeStatus != 10 ) {
				returnCode = SP2_INACTIVE_PERIPHERAL ;
				return ;
			}
		}
		try {
			outputStream.flush();
			outputStream.write(sendData);
			if (gSetup.getModeIndex() != 1 && (modeStatus = gSetup.changeMode(1, outputStream, inputStream)) != 10)
			{
				returnCode = SP2_INACTIVE_PERIPHERAL ;
				return;
			}
			returnCode = SP2_SUCCESS;
			if (help) {
				Log.d(TAG, "Send Data  cmd" + HexString.bufferToHex(sendData));
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (gSetup.getModeIndex() != 1 && (modeStatus = gSetup.changeMode(1, outputStream, inputStream)) != 10)
			{
				returnCode = SP2_INACTIVE_PERIPHERAL ;
				return;
			}
			returnCode = SP2_FAILED;
		}
	}

	/**
	 * Discards input until flushDone is set: it polls available() every 50 ms, idles while nothing
	 * is pending, and otherwise reads and drops the pending count. Any exception also sets
	 * flushDone.
	 */
	class JunkFlushThread extends Thread {

		private JunkFlushThread() {
		}

		public void run() {
			try {
				while (true) {
					int available = 0 ;
					// available() is read under the stream's monitor, the same one
					// AvailabilityThread locks.
					synchronized (inputStream) {
						available = inputStream.available();
					}
					SystemClock.sleep(50);
					if (available == 0 && !flushDone )
						continue;
					
					SystemClock.sleep(25);
					
					// Stop once the flush has been marked done
					if (!flushDone) {
						if (available > 0 && !flushDone) {
							byte[] dataBuffer = new byte[available];
							inputStream.read(dataBuffer);
						}
					} else {
						break;
					}
					SystemClock.sleep(50);
				}
			} catch (Exception e) {
				if (help) {
					Log.e(TAG, "SUCCESSFULLY FLUSHED JUNK DATA AND INTRODUCED ARTIFICIAL INTRUPT EXCEPTION");
				}
				flushDone = true;
				e.printStackTrace();
			}
			super.run();
		}
	}
	
	/**
	 * Polls available() every 200 ms and sets dataAvailable once it is nonzero; it does not read,
	 * so the bytes stay for the caller. Any exception ends the wait as a time-out, setting
	 * dataAvailable, dataReceived and SP2_TIME_OUT together.
	 */
	class AvailabilityThread extends Thread {

		public void run() {
			int available = 0;
			try {
				if (help) {
					Log.e(TAG, "Checking the availability.......!");
				}
				do {
					synchronized (inputStream) {
						available = inputStream.available();
					}
				
					SystemClock.sleep(200);
					
				} while (available == 0);

				dataAvailable = true;
				if (help) {
					Log.d(TAG, "Something is Available.......: "
							+ available);
				}
			} catch (Exception e) {
				if (help) {
					Log.e(TAG, "SUCCESSFULLY INTRODUCED ARTIFICIAL INTRUPT EXCEPTION");					
				}
				dataAvailable = true;
				dataReceived = true;
				returnCode = SP2_TIME_OUT;				
				e.printStackTrace();
			}
			super.run();
		}
	}
}
