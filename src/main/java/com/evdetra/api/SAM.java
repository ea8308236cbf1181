package com.evdetra.api;

import android.os.SystemClock;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Driver for the reader's SAM slot. Every exchange is one framed command written to outputStream
 * and one reply read from inputStream, and the outcome is kept in returnCode.
 */
public class SAM {
	private static final String TAG = "Prowess SDK 1.1.2 Sam";
	/** ...Module Specific Constants...**/
	/** Response Time Out */
	public static final int READ_TIME_OUT = -1;
	/* ----------------Return Values----------------------------- */
	public final static int SUCCESS = 0;
	public final static int FAILURE = -3;
	/** Parameter Error */
	public static final int PARAM_ERROR = -2;
	public static final int ILLEGAL_LIBRARY = -50;
	public static final int DEMO_VERSION = -51;
	public static final int INACTIVE_PERIPHERAL = -52;
	public static final int INVALID_DEVICE_ID = -53;
	/** Un-Known Driver */
	public static final int UNKNOWN_DRIVER = -2001;
	/** Impossible Operation for that Driver */
	public static final int IMPOSSIBLE_OP_DRIVER = -2002;
	/** Incorrect Arguments */
	public static final int INCORRECT_ARGUMENTS = -2003;
	public static final int UNKNOWN_READER_CMD = -2004;
	/** Response Buffer overflow */
	public static final int RESP_BUFFER_OVERFLOW = -2005;
	/** Wrong Response upon reset */
	public static final int WRONG_RES_UPON_RESET = -2006;
	/** Message Length Exceeds */
	public static final int MSG_LEN_EXCEEDS = -2007;
	public static final int BYTE_READING_ERR = -2008;
	public static final int CARD_POWERED_DOWN = -2009;
	public static final int CMD_INCORRECT_PARAM = -2010;
	public static final int INCORRECT_TCK_BYTE = -2011;
	public static final int CARD_RESET_ERROR = -2012;
	public static final int PROTOCOL_ERROR = -2013;
	public static final int CARD_MALFUNCTION = -2014;
	public static final int PARITY_ERROR = -2015;
	public static final int CARD_ABORTED = -2016;
	public static final int READER_ABORTED = -2017;
	public static final int RESYNCH_SUCCESS = -2018;
	public static final int PROTOCOL_PARAM_ERR = -2019;
	public static final int ALREADY_CARD_POWERED_DOWN = -2020;
	public static final int PCLINK_CMD_NOT_SUPPORTED = -2021;
	public static final int INVALID_PROCEDUREBYTE = -2022;
	public static final int MORE_DATA_SENT_OR_RECV = -2023;
	public static final int CARD_RESP_ERROR = -2024;
	public static final int CARD_REMOVED = -2025;
	public static final int CARD_CONSUMING_MORE_POWER = -2026;
	public static final int NOT_INSERTED = -2027;
	/** Card status values **/
	public static final int INSERTED_BUT_NOT_POWERED = -11;
	public static final int INSERTED_AND_POWERED = -12;
	/** Setup the module works with **/
	private Setup setup;
	/** outputStream and inputStream to write and read data**/
	private OutputStream outputStream;
	private InputStream inputStream;
	/**
	 * Second byte of every frame. formatCommand flips it between 0x00 and 0x40 after each frame,
	 * so consecutive frames alternate.
	 */
	private byte pcbToggle = (byte) 0x00;
	private byte pcbBase = (byte) 0x42;

	private long responseTimeout = 5000;
	int returnCode = SUCCESS;
	volatile boolean timedOut = false;
	/**Thread related**/
	FlushThread flushThread;
	private long flushDelay = 300;
	private Timer flushTimer;
	/**
	 * Each SAM instance has its own timer field; each startTimeout call replaces whatever
	 * timer the field held before.
	 */
	private Timer timeoutTimer;
	private TimerTask timeoutTask;
	private TimerTask flushTask;
	/**
	 * Volatile because FlushThread, stopFlush and the waiting loop in flushJunkData all read or
	 * write it from different threads.
	 */
	volatile boolean flushDone = false;
	String name;
	/**
	 * Copied from Setup.help once, when the class loads; later changes to Setup.help are not seen
	 * here.
	 */
	static volatile boolean help = Setup.help;
	
	
	/**Constructor**/
	public SAM(Setup setup, OutputStream outputStream,InputStream inputStream) throws Exception 
	{
		// All three are required; a null for any of them throws before any field is set.
		if (setup != null && outputStream != null && inputStream != null) 
		{
			this.inputStream = inputStream;
			this.outputStream = outputStream;
			this.setup = setup;
		} else 
		{
			throw new Exception("Null Parameters");
		}
	}
	/**
	 * Takes fresh streams from setup and clears its line flag. Used before each public call when
	 * all features are enabled and the print flag is set.
	 */
	private void reinitStreams() 
	{
		inputStream = setup.getLicenseStream();
		outputStream = setup.getOutputStream();
		setup.setLineFlag(false);
		if(help)
		Log.d(TAG, "IO streams SmartCard re initialized");
	}
	private void resetPcbState() 
	{
		pcbToggle = (byte) 0x00;
		pcbBase = (byte) 0x42;
	}
	private void togglePcb() 
	{
		pcbToggle = (pcbToggle == (byte) 0x00) ? (byte) 0x40 : (byte) 0x00;
	}
	/**
	 * Resets the framing state once for each time setup raises its reset flag. Both flags are
	 * cleared here, so a later call does nothing until setup raises them again. If the init flag
	 * was also set, the next frame starts with toggle 0x40 instead of 0x00.
	 */
	private void resetPcbs() 
	{
		if (setup.getResetFlag()) 
		{
			resetPcbState();
			if(help)
			Log.d(TAG, "The PCBs are Reset....!");
			if (setup.getInitFlag()) 
			{
				togglePcb();
				setup.setInitFlag(false);
				if(help)
				Log.d(TAG, "The PCBs are Toggled....!");
			}
			setup.setResetFlag(false);
		}
	}
	private int pingReader() 
	{
		// switch the reader to mode SAM (8); a reply of 10 means success
		if (setup.changeMode(8, outputStream, inputStream) == 10) 
		{
			return SUCCESS;
		} else 
		{
			return FAILURE;
		}
	}
	/**
	 * Checks run in a fixed order: library loaded, then SAM enabled, then device reset, then
	 * license mode. The first failing check decides the code returned.
	 */
	private int prepareReader() 
	{
		synchronized (this) 
		{
			if (setup.getLibraryLoaded()) 
			{
				if (setup.getSamEnabled()) 
				{
					setup.resetDeviceIfNeeded(outputStream, inputStream);
					
					/** DEVICE_LIST **/
					if (setup.getLicenseMode() == Setup.LicenseMode.DEVICE_LIST)
					{
						// The device is verified only once; after that the cached flag skips the
						// exchange. A reply of 10 from verifyDevice counts as verified.
						if (setup.getDeviceVerified()) return SUCCESS;
						else if (setup.verifyDevice(null, outputStream,inputStream) == 10) 
							return SUCCESS;
						else
							return INVALID_DEVICE_ID;
					}
					/** FULL_VERSION **/
					else if (setup.getLicenseMode() == Setup.LicenseMode.FULL_VERSION)
						return SUCCESS;
					/** DEMO_MODE **/
					if (setup.getLicenseMode() == Setup.LicenseMode.DEMO_MODE) 
						return SUCCESS;
					else 
						return ILLEGAL_LIBRARY;
				} 
				else 
					return INACTIVE_PERIPHERAL;
			} 
			else 
				return ILLEGAL_LIBRARY;
		}
	}
	/** Maps a reader status byte to an error code from -2000 to -2027 **/
	private int mapStatusError( byte status) 
	{
		// The position in errorCodes gives the result, so that table's order must match the
		// constants -2001 to -2027. For example, 0x02 at index 2 maps to -2002 and 0xFB at index
		// 27 maps to -2027. Index 0 (0x00) maps to -2000, and any byte not in the table gives -3,
		// the same as FAILURE.
		for (int i = 0; i < errorCodes.length; i++) 
		{
			if (errorCodes[i] == status)
				return (2000 + i) * (-1);
		}
		return FAILURE;
	}
	private static final byte[] errorCodes = { (byte) 0x00, (byte) 0x01,(byte) 0x02, (byte) 0x03, (byte) 0x04, (byte) 0x05, (byte) 0x10,(byte) 0x12, (byte) 0x13, (byte) 0x15, (byte) 0x1B, (byte) 0x1D,(byte) 0xA0, (byte) 0xA1, (byte) 0xA2, (byte) 0xA3, (byte) 0xA4,(byte) 0xA5, (byte) 0xA6, (byte) 0xA7, (byte) 0xA8, (byte) 0xB0,(byte) 0xE4, (byte) 0xE5, (byte) 0xE7, (byte) 0xF7, (byte) 0xF8,(byte) 0xFB };
	private int sendAndReceive( byte[] data, byte rsp, OutputStream oStream, InputStream iStream,byte[] response) 
	{
		// Both fields are cleared for every exchange, so a timeout or error code from an earlier
		// exchange does not carry over.
		timedOut = false;
		returnCode = SUCCESS;
		int len = 0;
		if (iStream == null || oStream == null) 
		{
			// Returns 0, not an error; callers treat a result of 0 or less as a failed exchange.
			return SUCCESS;
		}
		try 
		{	
			// Pending input is discarded first so that stale bytes are not read as this command's
			// reply.
			flushJunkData();
			oStream.flush();
			SystemClock.sleep(50);
			oStream.write(data);
			SystemClock.sleep(100);
			if(help)
			Log.e(TAG,"Sent Data  : " + HexString.bufferToHex(data));
			synchronized (iStream)
			{		
				// Busy-waits without sleeping. Nothing in this loop sets timedOut, so it ends only
				// when data arrives or another thread sets the flag.
				while (true)
				{
					if (timedOut)
					{
						if(help)
						Log.e(TAG, ">>>Timeout Occourred");
						// 6 marks a response timeout
						returnCode = 6;
						return READ_TIME_OUT;
					}
					if (iStream.available() > 0)
						break;
				}
				// Every caller passes 2 or 5, so the read always happens. The 400 ms pause gives
				// the whole reply time to arrive for a single read.
				if (rsp > 0)
				{
					SystemClock.sleep(400);
					len = iStream.read(response);
				}
				if(help)
				if (len > 0)
					Log.e(TAG,"Response is: "+response.length+", "+HexString.bufferToHex(response, 0, len));
				return len;
			}
		} catch (Exception e) 
		{
			if(help)
				Log.d(TAG, "Send Exception generated");
			// Any other exception falls through and returns 0.
			if (returnCode == 6) 	return PARAM_ERROR;
		}
		return 0;
	}
	private byte[] powerUp( OutputStream oStream, InputStream iStream, byte powerAvailable) 
	{
		String command;
		byte[] powerupCmdData; 
		if (powerAvailable == (byte) 0x00) 
		{
			powerupCmdData = HexString.hexToBuffer("12");
		} 
		else 
		{
			// A non-zero byte is appended as two hex digits; for example 0x05 makes the command
			// "1205", which is 2 bytes.
			command = ("12" + String.format("%02X",powerAvailable));
			powerupCmdData = HexString.hexToBuffer(command);
		}
		byte[] buffer = new byte[300];
		int bytesRcvd;
		resetPcbs();
		byte[] sendCmdData = formatCommand(powerupCmdData);
		if(help)
			Log.d(TAG, "PowerUp Command:\n" + HexString.bufferToHex(sendCmdData));
		startTimeout();
		bytesRcvd = sendAndReceive(sendCmdData,(byte) 2, oStream, iStream, buffer);
		cancelTimeout();
		// When sendAndReceive returns READ_TIME_OUT, it has already set returnCode to 6, so the
		// result here is READ_TIME_OUT rather than FAILURE.
		if (bytesRcvd < 5)
		{
			if (returnCode == 6) 	returnCode = READ_TIME_OUT;
			else		returnCode = FAILURE;
			return null;
		}
		else
		{
			if(help)
			Log.d(TAG, "PowerUp Respose is: 300\n"+HexString.bufferToHex(buffer, 0, bytesRcvd));
		}	
		int statusError = mapStatusError( buffer[3]);
		byte[] result;
		// Reply layout is three header bytes, the status at index 3, then data and one trailing
		// byte. With status 0x00 the data starts at index 4; for 10 bytes received, result holds 5
		// bytes taken from indexes 4 to 8.
		if (buffer[3] == (byte) 0x00)
		{
			if(help)
			Log.d(TAG, "> Power UP 00 Received");
			result = new byte[bytesRcvd - 5];
			System.arraycopy(buffer, 4, result, 0, result.length);

		} else if ((buffer[3] != (byte) 0x00)&& (bytesRcvd == 5)) 
		{
			if(help)
			Log.d(TAG, "> Power UP 00 NOT Received Only one byte Recd");
			returnCode = statusError;
			return null;
		} 
		else if (buffer[3] == (byte) 0x00)
		{
			returnCode = FAILURE;
			return null;
		} 
		else 
		{
			if(help)
			Log.d(TAG, "> Power UP 00 NOT Received More than one byte Recd");
			// A longer reply with a non-zero status is returned with the status byte kept as result[0].
			result = new byte[bytesRcvd - 4];
			System.arraycopy(buffer, 3, result, 0, result.length);
		}
		// On success returnCode carries the length of the returned data rather than SUCCESS.
		returnCode = result.length;
		return result;
	}	
	private byte[] sendApdu( OutputStream oStream, InputStream iStream, byte[] apduCmdData) 
	{
		String command = "15" + (HexString.bufferToHex(apduCmdData));
		byte[] sendCmdData = HexString.hexToBuffer(command);
		byte[] buffer = new byte[300];
		int bytesRcvd=0;
		resetPcbs();
		byte[] frame = formatCommand(sendCmdData);
		SystemClock.sleep(100);
		try 
		{
			startTimeout();
			bytesRcvd = sendAndReceive(frame,(byte) 5, oStream, iStream, buffer);
			cancelTimeout();
		} catch (Exception e) 
		{	
			if (returnCode == 6) 	
			{
				returnCode = READ_TIME_OUT;
				return null;
			}
		}
		// Only a negative count counts as a timeout here; a reply shorter than a full frame
		// is a failure.
		if (bytesRcvd < 5)
		{		
			returnCode = (bytesRcvd < 0) ? READ_TIME_OUT : FAILURE;
			return null;
		}
		else
		{
			if(help)
		    Log.d(TAG, "Respose is: 300, "+HexString.bufferToHex(buffer, 0, bytesRcvd));
		}
		
		int statusError = mapStatusError(buffer[3]);  
		byte[] result;
		if (buffer[3] == (byte) 0x00)
		{
			if(help)
			Log.d(TAG, "> APDU 00 Received");
			result = new byte[bytesRcvd - 5];
			System.arraycopy(buffer, 4, result, 0, result.length);
		} else if ((buffer[3] != (byte) 0x00) && (bytesRcvd == 5)) 
		{
			if(help)
			Log.d(TAG, "> APDU 00 NOT Received Only one byte Recd");
			returnCode = statusError;
			return null;
		} else if (buffer[3] != (byte) 0x00) 
		{
			if(help)
			Log.d(TAG, "> APDU 00 NOT Received More than one byte Recd");
			// As in powerUp, the status byte is kept at the front of the returned data.
			result = new byte[bytesRcvd - 4];
			System.arraycopy(buffer, 3, result, 0, result.length);
		} 
		else 
		{
			returnCode = FAILURE;
			return null;
		}
		returnCode = result.length;
		return result;
	}
	private TimerTask createFlushTask() 
	{
		return new SamThreadStopTask(this);
	}
	/** Writes the XOR of the first len bytes at position len **/
	private static byte[] computeChecksum( byte[] iBuff,
			int len) 
	{
		// Example: for frame bytes 42 00 01 11 the checksum is 0x42^0x00^0x01^0x11 = 0x52.
		byte lrc = 0;
		for (int i = 0; i < len; i++) 
		{
			lrc ^= iBuff[i];
		}
		iBuff[len] = lrc;
		return iBuff;
	}
	private void startFlush() 
	{
		try 
		{
			flushThread = new FlushThread();
			flushThread.start();
			flushTimer = new Timer();
			flushTask = createFlushTask();
			// After flushDelay (300 ms) the task from createFlushTask runs.
			flushTimer.schedule(flushTask, flushDelay);
		} catch (Exception e) 
		{
			returnCode = FAILURE;
		}
	}
	private void stopFlush() 
	{
		try 
		{
			flushThread.interrupt();
			flushThread = null;
			flushTimer.cancel();
			flushTask = null;
			flushTimer = null;
			flushThread = null;
			flushDone = true;
		} catch (Exception e) 
		{
			returnCode = FAILURE;
		}
	}
	/**
	 * Blocks, polling every 50 ms, until some other code sets flushDone: either stopFlush or
	 * FlushThread's exception path.
	 */
	private void flushJunkData() 
	{
		try 
		{
			if(help)
			Log.i(TAG, "FlushJunkData");
			flushDone = false;
			startFlush();
			while (true) 
			{
				SystemClock.sleep(50);
				if (flushDone) break;
			}
			stopFlush();
			stopFlush();
			SystemClock.sleep(300);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	private TimerTask createTimeoutTask() 
	{
		return new SamTimeoutTask(this);
	}
	/**
	 * Starts a fresh 10 s timer for each exchange. Every start is paired with cancelTimeout after
	 * sendAndReceive returns.
	 */
	private void startTimeout() 
	{
		try 
		{
			if(help)
			Log.d(TAG, "Start the Timeout Timer");
			timeoutTimer = new Timer();
			timeoutTask = createTimeoutTask();
			timeoutTimer.schedule(timeoutTask, 10000);
		} catch (Exception e) 
		{
			returnCode = 10;
		}
	}
	private void cancelTimeout() 
	{
		try 
		{
			if(help)
			Log.d(TAG, "Cancel the Timeout Timer");
			timeoutTimer.cancel();
			timeoutTask = null;
			timeoutTimer = null;
		} catch (Exception e) 
		{
			returnCode = 10;
		}
	}
	private int powerDown( OutputStream oStream,
			InputStream iStream) 
	{

		String command = "11";
		byte[] sendCmdData = HexString.hexToBuffer(command);
		byte[] buffer = new byte[100];
		int bytesRcvd;
		if (iStream != null && oStream != null) 
		{
			resetPcbs();
			byte[] frame = formatCommand(sendCmdData);
			if (iStream != null && oStream != null) 
			{
				startTimeout();
				bytesRcvd = sendAndReceive(frame, (byte) 2, oStream, iStream, buffer);
				cancelTimeout();
				if (bytesRcvd <= 0)
				{
					if (returnCode == 6) 	return READ_TIME_OUT;
					else    return FAILURE;
				}
				else
				{
					if(help)
				  Log.d(TAG, "Respose is: 100\n"+HexString.bufferToHex(buffer));
				}
				// Returns SUCCESS for status 0x00; any other status goes through mapStatusError.
				if (buffer[3] == (byte) 0x00) 
				{
					return SUCCESS;
				} else if (buffer[3] != (byte) 0x00) 
				{
					return mapStatusError(buffer[3]);
				}
			}
		}
		return FAILURE;
	}
		/** Frames a command as PCB base, PCB toggle, length, data and checksum **/
		private byte[] formatCommand( byte[] command) 
		{
			// Frame layout is pcbBase, pcbToggle, length, data, then the XOR checksum. Example:
			// command {0x11} gives the 5-byte frame 42 00 01 11 52. A 256-byte command is cut to
			// 255 so its length fits in one byte.
			int cmdSize = command.length;
			
			if (cmdSize == 256) 		cmdSize = (cmdSize - 1);
			else  cmdSize = (cmdSize);
			
			int maskedSize = (0xFF&cmdSize);
			
			if(help)
			Log.d(TAG, "makeCmdFmtPri Gbp i/p Size of Command : "
							+ maskedSize + ", ipLen: " + command.length
							+ ", crLen: " + cmdSize);

			byte[] iBuff = new byte[4 + maskedSize];

			iBuff[0] = pcbBase;
			iBuff[1] = pcbToggle;
			// The length byte is the first byte that HexString.hexToBuffer makes from the hex text
			// of cmdSize.
			String sizeHex = Integer.toHexString(cmdSize);
			byte sizeBytes[] = HexString.hexToBuffer(sizeHex);
			iBuff[2] = sizeBytes[0];
			for (int i = 0; i < maskedSize; i++) {
				iBuff[3 + i] = command[i];
			}

			iBuff = computeChecksum(iBuff, 3 + maskedSize);

			// The toggle flips after every frame built, whether or not the frame is ever sent.
			if (pcbToggle == (byte) 0x00)
				pcbToggle = (byte) 0x40;
			else
				pcbToggle = (byte) 0x00;

			byte[] oBuff = new byte[4 + maskedSize];
			System.arraycopy(iBuff, 0, oBuff, 0, oBuff.length);
			return oBuff;
		}
		/** Reads and discards pending input until flushDone is set **/
		class FlushThread extends Thread 
		{
			private FlushThread() {}

			@Override		public void run() 
			{
				try 
				{
					while (true) 
					{
						int available = 0;
						// Locks the same stream monitor as sendAndReceive, so this check does not
						// run while a reply is being awaited.
						synchronized (inputStream) 
						{
							available = inputStream.available();
						}
						SystemClock.sleep(50);
						if (available != 0 || flushDone)
						{
							SystemClock.sleep(25);
									// flushDone is checked again after the pause so that no read
									// starts once stopping has begun.
									if (flushDone) break;
							if (available > 0 && !flushDone) 
							{
								byte junk[] = new byte[available];
								inputStream.read(junk);
							}
							SystemClock.sleep(50);
						}
					}
				} catch (Exception e) 
				{		
					if(help)
					Log.e(TAG, "SUCCESSFULLY FLUSHED JUNK DATA AND INTRODUCED ARTIFICIAL INTRUPT EXCEPTION");
					flushDone = true;
					e.printStackTrace();
				}
				super.run();
			}
		}
		private int getCardStatus( OutputStream oStream,
				InputStream iStream) 
		{
			String command = "17";
			byte[] sendCmdData = HexString.hexToBuffer(command);
			byte[] buffer = new byte[100];
			int bytesRcvd;
			if (iStream == null || oStream == null) 
			{
				return PARAM_ERROR;
			}
			resetPcbs();
			byte[] frame = formatCommand(sendCmdData);
			startTimeout();
			bytesRcvd = sendAndReceive(frame,
					(byte) 5, oStream, iStream,
					buffer);
			cancelTimeout();
			if (bytesRcvd <= 0)
			{
				if (returnCode == 6) 	return READ_TIME_OUT;
				else		return FAILURE;
			}
			else
			{
				if(help)
			   Log.d(TAG, "Respose is: 100\n"+HexString.bufferToHex(buffer));
			}
			// The card status reply has its state at index 4, not index 3 like the other replies.
			if (buffer[4] == (byte) 0x00) 	return NOT_INSERTED;
			else if (buffer[4] == (byte) 0x04) 	return INSERTED_BUT_NOT_POWERED;
			else if (buffer[4] == (byte) 0x06||buffer[4] == (byte) 0x07) 	return INSERTED_AND_POWERED;
			else if (buffer[4] == (byte) 0xA2) 
				return CARD_MALFUNCTION;
			else if (buffer[4] == (byte) 0xF8) 	return CARD_CONSUMING_MORE_POWER;
			return CARD_MALFUNCTION;
		}
		/**
		 * This method is used to power up the card present in SAM (Security Access Module)
		 * and returns the Answer to Reset received by the reader.
		 * <p>To use this method, SAM should be active. The reader is switched to
		 * Reader mode SAM (8) if it is in another mode.</p>
		 * 
		 * @param powerAvailable : 
		 *  Byte appended to the power-up command. 
		 *  0x00 sends the command without it.
		 * 
		 * @return Array of bytes holding the Answer to Reset, or null on error. 
		 *  
		 * @remark On success {@link #iGetReturnCode()} gives the length of the array,
		 * on error it gives the error code.<br>
		 *  The Error Codes include :
		 *  <br>{@link #READ_TIME_OUT}
		 *  <br>{@link #FAILURE}
		 *  <br>{@link #ILLEGAL_LIBRARY}
		 *  <br>{@link #INACTIVE_PERIPHERAL}
		 *  <br>{@link #INVALID_DEVICE_ID}
		 *  <br>{@link #CARD_POWERED_DOWN}
		 *  <br>{@link #BYTE_READING_ERR}
		 *  <br>{@link #INCORRECT_TCK_BYTE}
		 *  <br>{@link #CARD_RESET_ERROR}
		 *  <br>{@link #PROTOCOL_ERROR}
		 *  <br>{@link #CARD_MALFUNCTION}
		 *  <br>{@link #RESYNCH_SUCCESS}
		 *  <br>{@link #CARD_ABORTED}
		 *  <br>{@link #READER_ABORTED}
		 *  <br>{@link #PARITY_ERROR}
		 *  <br>{@link #PROTOCOL_PARAM_ERR}
		 * 
		 * 
		 * @example 
		 * <br><pre><b> <u><i>Source Code:</i></u></b> 
		 * SAM sm = new SAM(setup,os,is); 
		 * byte[] b = sm.bPowerUpCommand( (byte) 0x00);</pre>
		 */

		public byte[] bPowerUpCommand (byte powerAvailable)
		{
			// Stream refresh and reader checks come before the mode switch. The reader is pinged
			// only when it is not already in mode 8.
			if (setup.getAllFeaturesEnabled() && 	setup.getPrintFlag()) 
				reinitStreams();
			int status;
			if((status=prepareReader())!=SUCCESS)
			{ returnCode=status;return null;}
			else if (setup.getModeIndex() != 8)
			{
				if (pingReader() != SUCCESS)
				{returnCode=INACTIVE_PERIPHERAL;return null;}
			}
			if (inputStream == null || outputStream == null)
					{returnCode=FAILURE;return null;}
			return powerUp(outputStream, inputStream, powerAvailable);
		}
		/**
		 * Execute APDU command using this method and get the response
		 * <p>To use this method, SAM should be active. The reader is switched to
		 * Reader mode SAM (8) if it is in another mode.</p>
		 * 
		 * @param apduCmd : String of hexadecimal characters 
		 * @return byte buffer having response of command, or null on error.
		 * @remark  This function not support in Demo version ({@link #DEMO_VERSION}).
		 *  On success {@link #iGetReturnCode()} gives the length of the response,
		 *  on error it gives the error code.<br>The Error Codes include :
		 *  <br>{@link #READ_TIME_OUT}
		 *  <br>{@link #PARAM_ERROR}
		 *  <br>{@link #FAILURE}
		 *  <br>{@link #ILLEGAL_LIBRARY}
		 *  <br>{@link #INACTIVE_PERIPHERAL}
		 *  <br>{@link #INVALID_DEVICE_ID}
		 *  <br>{@link #CARD_POWERED_DOWN}
		 *  <br>{@link #BYTE_READING_ERR}
		 *  <br>{@link #INCORRECT_TCK_BYTE}
		 *  <br>{@link #CARD_RESET_ERROR}
		 *  <br>{@link #PROTOCOL_ERROR}
		 *  <br>{@link #CARD_MALFUNCTION}
		 *  <br>{@link #RESYNCH_SUCCESS}
		 *  <br>{@link #CARD_ABORTED}
		 *  <br>{@link #READER_ABORTED}
		 *  <br>{@link #PARITY_ERROR}
		 *  <br>{@link #PROTOCOL_PARAM_ERR}
		 * 
		 * @example 
		 * <br><pre><b> <u><i>Source Code:</i></u></b> 
		 * byte[] b = sm.bSendReceiveApduCmd("8030000004");</pre>
		  */
		public byte[] bSendReceiveApduCmd( String apduCmd) 
		{
			// Checked first, so a demo build never touches the reader.
			if (!setup.getFullVersionActive()) 
				{returnCode =DEMO_VERSION;return null;}
			if (setup.getAllFeaturesEnabled() && 
					setup.getPrintFlag()) 
				reinitStreams();
			int status;
			if((status=prepareReader())!=SUCCESS)
			{ returnCode=status;return null;}
			else if (setup.getModeIndex() != 8)
			{
				if (pingReader() != SUCCESS)
				{returnCode=INACTIVE_PERIPHERAL;return null;}
			}
			if (inputStream == null || outputStream == null)
					{returnCode=FAILURE;return null;}
			byte[] apduCmdData;
			try 
			{
				apduCmdData = HexString.hexToBuffer(apduCmd);
			} catch (NumberFormatException e) 
			{
				if(help)
				e.printStackTrace();
				returnCode = PARAM_ERROR;
				return null;
			}

			return sendApdu(outputStream, inputStream, apduCmdData);
		}
		/**
		 * It is used to Get the status of the PSAM
		 * 
		 * @return integer value, which can be one of the following values.
		 * @remark <br>The return codes are : 
		 * <br>{@link #READ_TIME_OUT}
		 * <br>{@link #PARAM_ERROR}
		 * <br>{@link #FAILURE}
		 * <br>{@link #CARD_MALFUNCTION}
		 * <br>{@link #CARD_CONSUMING_MORE_POWER}
		 * <br>{@link #INSERTED_BUT_NOT_POWERED}
		 * <br>{@link #INSERTED_AND_POWERED}
		 * <br>{@link #INACTIVE_PERIPHERAL}
		 * <br>{@link #ILLEGAL_LIBRARY}
		 * <br>{@link #INVALID_DEVICE_ID}
		 * <br>{@link #NOT_INSERTED}
		 */
		public int iGetCardStatus() 
		{
			// Unlike the byte-array methods, this returns its code directly and does not update
			// returnCode.
			if (setup.getAllFeaturesEnabled() && 
					setup.getPrintFlag()) 
				reinitStreams();
			int status;
			if((status=prepareReader())!=SUCCESS)
			{ return status;}
			if (!setup.getSamEnabled()) {return INACTIVE_PERIPHERAL;}
			else if (setup.getModeIndex() != 8)
			{
				if (pingReader() != SUCCESS)
				{return INACTIVE_PERIPHERAL;}
			}
			if (inputStream == null || outputStream == null)
					{return FAILURE;}
			return getCardStatus(outputStream, inputStream);
		}
		/**
		 * Method to get the recent error returned by the function.
		 * Value is updated each time a module method is called.
		 * @return integer value
		 */
		public int iGetReturnCode() 
		{
			return returnCode;
		}
		/**
		 * This method is used to power Down the card.
		 * 
		 * @return 0 if command Executed successfully
		 * 
		 * @remark <br>The error codes include : 
		 * <br>{@link #READ_TIME_OUT}
		 * <br>{@link #FAILURE}
		 * <br>{@link #INACTIVE_PERIPHERAL}
		 * <br>{@link #ILLEGAL_LIBRARY}
		 * <br>{@link #INVALID_DEVICE_ID}
		 * <br>{@link #CARD_MALFUNCTION}
		 * <br>{@link #CARD_CONSUMING_MORE_POWER}
		 * <br>{@link #ALREADY_CARD_POWERED_DOWN}
		 *
		 * @example
		 * <br><pre><b> <u><i>Source Code:</i></u></b>
		 * int PowerDownvalue = sm.iPowerDown();</pre>
		 */
		public int iPowerDown () 
		{
			if (setup.getAllFeaturesEnabled() && setup.getPrintFlag()) 
				reinitStreams();
			// Unlike the other public methods, this checks the streams before prepareReader.
			if (inputStream == null || outputStream == null) 
				return FAILURE;
			int status;
			if((status=prepareReader())!=SUCCESS)
			{ return status;}
			else if (!setup.getSamEnabled()) return INACTIVE_PERIPHERAL ;
			else if (setup.getModeIndex() != 8)
			{
				if (pingReader() != SUCCESS)
				return INACTIVE_PERIPHERAL ;
			}
			return powerDown(outputStream, inputStream);
		}
}
