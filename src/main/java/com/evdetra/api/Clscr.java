/*
 * Drives a contactless reader over a pair of byte streams. Each public call first re-fetches the
 * streams from Setup when flagged, then checks license and peripheral state in prepareDevice and
 * switches the device to mode 7. It then sends one fixed or framed command and parses the reply.
 * Every exchange goes through sendAndReceive, which drains stale input with flushJunkData and a
 * JunkReader thread, writes the frame, then busy-waits on the input under a 10-second timer.
 * Status lives in the shared returnCode field, so byte-array calls return null and leave the
 * reason for iGetReturnCode. The volatile flags timedOut and junkFlushed carry signals between the
 * caller thread, the drain thread and the timer tasks.
 */
package com.evdetra.api;

import android.os.SystemClock;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

public class Clscr 
{
	public static final String TAG = "Prowess SDK 1.1.2 Clscr";
	
	/**
	 * Every constant here except SUCCESS is negative, while byte counts from an exchange are not,
	 * so the callers below read a negative exchange result as an error.
	 */
	public static final int SUCCESS             			= 0; 
	public static final int	PARAM_ERROR						= -2;
	public static final int	FAILURE 						= -3;
	public static final int	DEMO_VERSION 					= -51;
	public static final int ILLEGAL_LIBRARY 				= -50;
	public static final int INACTIVE_PERIPHERAL 			= -52;
	public static final int INVALID_DEVICE_ID    			= -53;

	public static final int	READ_TIME_OUT         			= -1;
	
	/**
	 * Each Clscr instance has its own timeout timer.
	 */
	private Timer timeoutTimer;
	
	/**
	 * Copied from Setup.help once, when this class is initialized; it gates the debug logging, so
	 * later changes to Setup.help are not seen here.
	 */
	static boolean help = Setup.help;

	private static final String[] ERROR_MESSAGES = {"Time_Out", "CRC_error", "Parity_error", "erroneous_Bit_Count_has_been_detected",
			"Framing_error", "abnormal_bit-collision", "Communication_buffer_size_insufficient", "RF_Buffer_overflow",
			"RF_field_has_not_beeN_switched_on_in_time", "RF_Protocol_error", "Temperature_error",
			"Internal_buffer_overflow", "Invalid_parameter", "Reference_source_not_found",
			"Bad_length_of_RF_received_frame", "Authentication_error", "UID_Check_byte_is_wrong",
			"Invalid_device_state", "Operation_not_allowed", "not_acceptable", "released",
			"ID_of_the_card_doesnot_match", "card_previously_activated_has_disappeared", "Mismatch", "over-current",
			"NAD_missing"};

	private TimerTask timeoutTask;
	/**
	 * Reset to false at the start of each exchange and polled by the read loop in sendAndReceive;
	 * volatile so a change made on a timer thread is seen by that loop.
	 */
	volatile boolean timedOut = false;	
	/**
	 * Status of the most recent operation, overwritten by each exchange and each public call;
	 * bGetATQ and bSendRecvAPDU rely on it to report why they returned null.
	 */
	int returnCode = 0;	
	
	private Setup gSetup;
	
	private Timer junkTimer;
	private TimerTask junkTask;
	
	/**
	 * Milliseconds between starting the drain thread and the junk timer task firing.
	 */
	private long junkDelay = 300; 
	/**
	 * Ends both the drain thread's loop and flushJunkData's wait once true; reset to false at the
	 * start of every flush.
	 */
	volatile boolean junkFlushed = false;
	
	private InputStream inputStream;
	private OutputStream outputStream;

	
	/**
	 * Rejects a null Setup or stream up front, since every exchange writes and reads through these
	 * fields.
	 */
	public Clscr(Setup gSetup, OutputStream os, InputStream is) throws Exception
	{
		if ((gSetup == null) || (os == null) || (is == null))
			throw new Exception("Null Parameters");
		inputStream = is;
		outputStream = os;		
		this.gSetup = gSetup;
	}
	
	// Two's complement of the low byte of the sum of all bytes
	private byte checksum (byte[] input)
	{
		// The sum is formatted as eight hex digits and its last byte taken, then 256 minus that
		// byte is formatted again and its last byte kept. For input 01 02 the sum is 3 and 256 − 3
		// = 253, so the result is FD. When the low byte is 00, 256 formats as 00000100 and the
		// result is 00, so checksum plus byte sum is 0 modulo 256.
		int sum 						= 0;
		String sumHex				= "";
		byte[] sumBuffer 		= null;
		byte[] complementBuffer			= null;
		byte checksum					= 0;

		sum = sumBytes(input);
		sumHex = String.format("%08X", sum);
			
		if (help)
			Log.d(TAG, "> 1 " + sumHex);
			
		sumBuffer = HexString.hexToBuffer(sumHex);
		
		if (help)
			Log.d(TAG, "> 2 " + HexString.bufferToHex(sumBuffer));
		
		complementBuffer = HexString.hexToBuffer(String.format("%08X", 255 - (sumBuffer[3] & 0xff) + 1));
		
		if (help)
			Log.d(TAG, "> 3 " + HexString.bufferToHex(complementBuffer));

		checksum = complementBuffer[3];
		
		if (help)
			Log.d(TAG, "> 4 Dec: " + checksum + ", Hex: " + HexString.bufferToHex(new byte[] { checksum }));
		
		return checksum;
	}
	
	/**
	 * Performs one request/response exchange and returns the byte count read into data,
	 * READ_TIME_OUT, FAILURE, or 0 when a stream is null. Stale input is drained first so the
	 * single read below sees only this reply.
	 */
	private int sendAndReceive(byte[] buffer, OutputStream os, InputStream is, byte[] data)
	{
		// Clearing both here keeps a timeout or error left from a previous exchange from ending
		// this one early.
		timedOut = false;
		returnCode = 0;
		if((is == null) || (os == null))
		{
			return 0;
		}
		try {
			
			int readBytes = 0;
			flushJunkData();
			os.flush();

			os.write(buffer);
			// The timeout starts only after the write and a 100 ms pause, so the 10-second window
			// covers just the wait for the reply.
			SystemClock.sleep(100);
			startTimeoutTimer();
			
			if(help)
				Log.d(TAG, "Sent Data:" + HexString.bufferToHex(buffer));
			// Takes the same lock JunkReader holds around available(), so the drain thread cannot
			// poll the stream during this wait.
			synchronized (is) {
				// Busy-waits without sleeping until input arrives; the only exit without data is
				// timedOut becoming true.
				do
				{
					if(timedOut)
					{
						if(help)
							Log.e(TAG, "Timeout Occourred");
						cancelTimeoutTimer();
						returnCode = READ_TIME_OUT;
						return READ_TIME_OUT;
					}
				} while(is.available() <= 0);
				cancelTimeoutTimer();
				// Once the first byte shows up, waits 300 ms so the rest of the frame has arrived
				// before the single read.
				SystemClock.sleep(300);
				readBytes = is.read(data);
				if(help && readBytes > 0)
					Log.e(TAG, ">>>>>Resp: "+HexString.bufferToHex(data,0,readBytes));
				return readBytes;
			}
		} catch (Exception e) {
			
			if(help)
				Log.e(TAG, "Send Exception generated");
			returnCode = FAILURE;
			return FAILURE;
		}
	
	}
	
	/**
	 * Wraps cdata in a frame: 00 00 FF, a length byte, its two's complement, the three-byte prefix
	 * D4 40 01, cdata, a checksum over prefix plus cdata, and a trailing 00. Null or empty cdata
	 * gives null with PARAM_ERROR, and a short reply or exception gives FAILURE. On a negative
	 * exchange result, returnCode keeps the code sendAndReceive stored.
	 */
	private byte[] sendApdu(OutputStream os, InputStream is, byte[] cdata)
	{
		try{
			byte checksum					= 0;
			ByteBuffer byteBuffer 			= null;
			ByteBuffer checksumInput 			= null;
			byte length 					= 0;
			byte complement 				= 0;		
			byte[] commandPrefix 				= null;
			
			if( (cdata!=null) && (cdata.length != 0) )
			{
				byteBuffer = new ByteBuffer();
				byteBuffer.appendBytes(HexString.hexToBuffer("0000FF")); 							    //FirtstBytes
				// Counts the three prefix bytes plus cdata; with 5 bytes of cdata this is 8 and
				// the complement below is F8. The cast keeps only the low 8 bits.
				length  = (byte)(cdata.length + 3);													   //Len
				complement = HexString.hexToBuffer(String.format("%08X", 255 - (length & 0xff) + 1))[3];      //Len2
				if(help)	
					Log.d(TAG, "> 3 " + HexString.bufferToHex(HexString.hexToBuffer(String.format("%08X", 255 - (length & 0xff) + 1))));
				
				byteBuffer.appendByte(length);
				byteBuffer.appendByte(complement);
				commandPrefix = HexString.hexToBuffer("D44001");
				byteBuffer.appendBytes(commandPrefix);
				byteBuffer.appendBytes(cdata);
				checksumInput = new ByteBuffer();
				checksumInput.appendBytes(commandPrefix);
				checksumInput.appendBytes(cdata);
				checksum = checksum(checksumInput.getBuffer());
				byteBuffer.appendByte(checksum);
				byteBuffer.appendByte((byte)0x00);
				cdata = byteBuffer.getBuffer();
				byte []data = new byte[1000];
				
				if(help)
					Log.d(TAG, "APDU Command : " + HexString.bufferToHex(cdata));
				
				int dataLen = sendAndReceive(cdata, os, is, data);
				
				if(help)
					Log.e(TAG, "Data received len....."+dataLen);
				
				if(dataLen < 0)  
				{
					if(help)
						Log.e(TAG, "Error Occoured  " + dataLen);

					return null;
				}
				
				else if (dataLen < 10)
				{
					if(help)
						Log.e(TAG, "Less Data Received Len : " + dataLen);
					returnCode = FAILURE; 
					return null;
				}
				
				byte[] payload = null;
				
				// Byte 9 of the reply is read as a length and raised to at least 2, so the copy
				// length is never negative. The payload is outLen − 1 bytes from offset 12: if
				// byte 9 is 6, bytes 12 to 16 are returned.
				int outLen = (0xFF & data[9]);
				
				if(help)
					Log.d(TAG, "Out Data Len: " + outLen);
				
				if(outLen <= 2)
				{
					outLen = 2;
				}
				
				payload = new byte[outLen-1];
				System.arraycopy(data, 12, payload, 0, outLen-1);
				if(help)
					Log.d(TAG, "Final Out Data : " + HexString.bufferToHex(payload));
				returnCode = SUCCESS;
				return payload;
			}
			returnCode = PARAM_ERROR;
			return null;
		}catch(Exception e)
		{
			if(help)
			{
				Log.e(TAG,"Exception in SendRecvAPDU "+e);
				e.printStackTrace();
			}
			returnCode = FAILURE;
			return null;
		}
		
	}

	
	/**
	 * Sends a fixed command and accepts the reply only if at least 14 bytes arrived and bytes 12
	 * and 13 are 0x15 and 0x16. A negative exchange result is passed back unchanged; if an
	 * exception is thrown it is printed and SUCCESS is returned.
	 */
	private int initiate(OutputStream os,InputStream is)
	{
		try {
			String input = "55550000000000FF03FDD414011700";
			byte[] buffer = HexString.hexToBuffer(input);
			byte[] data = new byte[300];
			if(help)
				Log.d(TAG, "Initiaer Command:\n"+HexString.bufferToHex(buffer));
			int dataLen = sendAndReceive(buffer, os, is, data);
			
			if (dataLen < 0) {
				if(help)
					Log.e(TAG, "Error Occoured ");
				return dataLen;
			}
			else if (dataLen < 14)
			{
				returnCode = FAILURE;
				return FAILURE;
			}
			else if( (data[12] != 0x15) || (data[13] != 0x16) )
			{
				returnCode = FAILURE;
				return FAILURE;
			}

			else if(dataLen > 0){
				if(help)
					Log.d(TAG, "Initiator Respose is: "+dataLen+"\n"+HexString.bufferToHex(data,0,dataLen));
				return SUCCESS;
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		return SUCCESS;
	
	}
	
	/**
	 * Adds the bytes as unsigned values 0 to 255, so FF 01 gives 256 rather than 0.
	 */
	private int sumBytes(byte[] input){
    int answer = 0;
    for (int i = 0; i < input.length; i++) {
    	int unsignedByte = (input[i] & 0xff);
    	String.format("%08X", unsignedByte);
        answer += unsignedByte ;
        String.format("%08X", answer);
    }
       
    return answer;
}
	
	/**
	 * Builds the task that junkTimer runs once, junkDelay ms after the drain thread starts; it is
	 * given this instance.
	 */
	private TimerTask createJunkTask()
	{        
		return (new ClscrInterruptTask(this));
	}
	
	/**
	 * Sends a fixed command and returns outLen − 2 bytes from offset 13, where outLen is reply
	 * byte 9 raised to at least 2. A byte 9 of 9 yields bytes 13 to 19, and 2 or less yields an
	 * empty array; replies under 10 bytes give null with FAILURE.
	 */
	private byte[] getAtqAndUid(OutputStream os,InputStream is) {
        
		try {
			int dataLen = 0;
			String input = "0000FF05FBD460010100CA00";
			byte[] buffer = HexString.hexToBuffer(input);
			byte[] data = new byte[300];
			if(help)
				Log.d(TAG, "GetATQ&UID Command:\n"+HexString.bufferToHex(buffer));
			
			dataLen = sendAndReceive(buffer, os, is, data);

			if(help)
				Log.d(TAG, "GetATQ&UID Respose is: "+data.length+"\n"+HexString.bufferToHex(data,0,dataLen));
			
			if (dataLen < 0) {
				if(help)
					Log.e(TAG, "Error Occoured : "+dataLen);
				return null;
			}
			else if (dataLen < 10)
			{
				if(help)
					Log.e(TAG, "Less Data received : "+dataLen);
				returnCode = FAILURE; 
				return null;
			}
			
			byte[] payload = null;
			int outLen = (0xFF & data[9]);
			if(help)	
				Log.d(TAG, "Out Data Len: " + outLen);
			if(outLen <= 2)
			{
				outLen = 2;
			}
			
			payload = new byte[outLen-2];
			System.arraycopy(data, 13, payload, 0, outLen-2);
			if(help)
				Log.d(TAG, "Final Out Data : " + HexString.bufferToHex(payload));
			returnCode = SUCCESS;
			return payload;
		} catch (Exception e) {
			e.printStackTrace();
			returnCode = FAILURE;
			return null;
		}		
	}

	// Reads and discards pending input until the junk flush is flagged as done
	class JunkReader extends Thread
	{
		private JunkReader() {}

		/**
		 * Polls available() every 50 ms under the inputStream lock, reads and discards whatever is
		 * there, and repeats until junkFlushed is true. SystemClock.sleep does not throw on
		 * interrupt, so the loop normally ends through the flag. A stream exception lands in the
		 * catch instead, which sets junkFlushed itself so flushJunkData's wait can end.
		 */
		@Override
		public void run()
		{
			try
			{
				if(help)
					Log.e(TAG, "Checking the JUNK availability.......!");
				while(true)
				{					
					int available = 0;
					
					do 
					{	
						if(help)
							Log.i(TAG, "Check availability : " + available);
						synchronized (inputStream) {
							available = inputStream.available();
						}
						SystemClock.sleep(50);
					} while (available == 0 && !junkFlushed);
					SystemClock.sleep(25);					
					if(junkFlushed) 
						break;
					if(available > 0 && !junkFlushed)
					{							
						byte [] junk = new byte[available];
						int junkLen = inputStream.read(junk);
						if(help)
							Log.i(TAG, "Something Junk is Available.......: " + available + ", and read: " + junkLen);
					}
					SystemClock.sleep(50);
				}
			}
			catch(Exception e)
			{
				if(help)
					Log.e(TAG, "SUCCESSFULLY FLUSHED JUNK DATA AND INTRODUCED ARTIFICIAL INTRUPT EXCEPTION");
				junkFlushed = true;
				e.printStackTrace();
			}
			super.run();
		}
	}
	
	/**
	 * Sends a fixed command and ignores the reply content: any positive byte count is SUCCESS,
	 * otherwise the exchange result, such as READ_TIME_OUT or FAILURE, is returned as is.
	 */
	private int sendPowerdown(OutputStream os,InputStream is) {
        
		try {
			String input = "0000FF04FCD41610000600";
			byte[] buffer = HexString.hexToBuffer(input);
			byte[] data = new byte[300];
			if(help)
				Log.d(TAG, "Powerdown Command:\n"+HexString.bufferToHex(buffer));
			int dataLen = sendAndReceive(buffer, os, is, data);

			if(dataLen > 0){
				if(help)
					Log.d(TAG, "Powerdown Respose is: "+data.length+"\n"+HexString.bufferToHex(data,0,dataLen));
				return SUCCESS;
			} 
			else
			{
				return dataLen;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return FAILURE;
		}		
	}
	
	/**
	 * Starts the drain thread, then a one-shot timer that fires junkDelay ms later; a failure here
	 * only sets returnCode, and flushJunkData still waits on junkFlushed.
	 */
	private void startJunkTimer()
	{
		try
		{
			if(help)
				Log.i(TAG, "Start Junk Timer.........");
			junkThread = new JunkReader();
			junkThread.start();
			junkTimer = new Timer();
			junkTask = createJunkTask();
			junkTimer.schedule(junkTask, junkDelay);
		}
		catch(Exception e)
		{
			returnCode = FAILURE;
		}
		
	}
	/**
	 * Drain thread for the current flush, or null when none runs; cancelJunkTimer returns early on
	 * null.
	 */
	JunkReader junkThread;
	
	/**
	 * Interrupts the drain thread, cancels the junk timer and sets junkFlushed so the thread's
	 * loop exits; a repeated call returns at once because junkThread is already null.
	 */
	private void cancelJunkTimer()
	{
		try
		{
			if(help)
				Log.i(TAG, "Cancel Junk Timer.........");
			if (junkThread == null)
				return;
			junkThread.interrupt();
			junkThread = null;
			junkTimer.cancel();
			junkTask = null;
			junkTimer = null;
			junkThread = null;
			junkFlushed = true;
		}
		catch(Exception e)
		{
			returnCode = FAILURE;
		}
	}
	
	/**
	 * Blocks the caller until junkFlushed turns true, checking every 50 ms, then stops the drain
	 * thread and timer and waits 300 ms more before the write. Within this class the flag is set
	 * by JunkReader's catch block or cancelJunkTimer; otherwise the wait depends on the task from
	 * createJunkTask.
	 */
	private void flushJunkData()
	{
		try
		{
			if(help)
				Log.i(TAG, "FlushJunkData");
			Log.i(TAG, "FlushJunkData");
							
			junkFlushed = false;
			startJunkTimer();			
			
			do
			{
				if(help)
					Log.e(TAG, "Waiting for Junk......!");
				
				SystemClock.sleep(50);				
			} while(!junkFlushed);
			cancelJunkTimer();
			cancelJunkTimer();
			if(help)
				Log.i(TAG, "Just a sleep......!");
			SystemClock.sleep(300);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
	private TimerTask createTimeoutTask()
	{        
		return (new ClscrTimeoutTask(this));
	}
	
	/**
	 * Creates a fresh Timer per exchange and schedules one task 10000 ms out; sendAndReceive
	 * cancels it on both the timeout and the data exit of its read loop.
	 */
	private void startTimeoutTimer()
	{
		try
		{
			if(help)
				Log.i(TAG, "Start the Timeout Timer");
			timeoutTimer = new Timer();
			timeoutTask = createTimeoutTask();
			timeoutTimer.schedule(timeoutTask, 10000);
		}
		catch(Exception e)
		{
			returnCode = 10;
		}
		
	}
	
	/**
	 * Stops and drops the current timer and task; if no timer exists, the resulting exception is
	 * caught and returnCode becomes 10.
	 */
	private void cancelTimeoutTimer()
	{
		try
		{
			if(help)
				Log.i(TAG, "Cancel the Timeout Timer");
			timeoutTimer.cancel();
			timeoutTask = null;
			timeoutTimer = null;
		}
		catch(Exception e)
		{
			returnCode = 10;
		}
	}	
	
	
	/**
	 * Takes fresh streams from Setup and clears its port flag, so the public methods' check does
	 * not repeat this until the flag is set again.
	 */
	private void reinitStreams()
	{
		inputStream = gSetup.getLicenseStream();
		outputStream = gSetup.getOutputStream();
		gSetup.setPortFlag(false);
		if(help)
			Log.d(TAG, "IO streaif (help) ms FPS re initialized");
	}
	
	/**
	 * Under this instance's lock, requires contactless use to be enabled, calls
	 * resetDeviceIfNeeded with the current streams, then applies the license mode. DEVICE_LIST
	 * needs a verified device or a verifyDevice result of 10, FULL_VERSION and DEMO_MODE pass, and
	 * any other mode gives ILLEGAL_LIBRARY. An unloaded library only records ILLEGAL_LIBRARY in
	 * returnCode and does not stop the call.
	 */
	private int prepareDevice()
	{
		synchronized (this) {
			if (!gSetup.getContactlessEnabled())
				return INACTIVE_PERIPHERAL;
			
			if (!gSetup.getLibraryLoaded())
				returnCode = ILLEGAL_LIBRARY;
			
			gSetup.resetDeviceIfNeeded(outputStream, inputStream);
			
			if (gSetup.getLicenseMode() == Setup.LicenseMode.DEVICE_LIST)
			{
				if (gSetup.getDeviceVerified())
					return SUCCESS;

				if (gSetup.verifyDevice(null, outputStream, inputStream) == 10)
					return SUCCESS;

				return INVALID_DEVICE_ID;
			}
			
			else if (gSetup.getLicenseMode() == Setup.LicenseMode.FULL_VERSION)
				return SUCCESS;
			
			else if (gSetup.getLicenseMode() != Setup.LicenseMode.DEMO_MODE)
				return ILLEGAL_LIBRARY;
			
			return SUCCESS;
		}
	}
	
	/**
	 * Runs the preamble shared by all four public calls: refresh the streams if flagged, call
	 * prepareDevice, require both streams, and switch to mode 7 unless already there, where
	 * changeMode must return 10. Here each failure returns null with the reason in returnCode.
	 */
	public byte[] bGetATQ ()
	{
		if (gSetup.getAllFeaturesEnabled()&& gSetup.getPortFlag())
			reinitStreams();
		
		int retVal = prepareDevice();
		if (retVal != SUCCESS)
		{
			returnCode = retVal;
			return null;
		}
		
		if ((inputStream == null) || (outputStream == null))
		{
			returnCode = FAILURE;
			return null;
		}
		
		if ((gSetup.getModeIndex() != (byte) 7) && (gSetup.changeMode((byte) 7, outputStream, inputStream) != 10))
		{
			returnCode = INACTIVE_PERIPHERAL;
			return null;
		}
		
		return getAtqAndUid(outputStream,inputStream);
	}
	
	/**
	 * Same preamble as bGetATQ; sendApdu frames baCmdApdu, and null or empty input gives null with
	 * PARAM_ERROR.
	 */
	public byte[] bSendRecvAPDU (byte[] baCmdApdu)
	{
		if (gSetup.getAllFeaturesEnabled()&& gSetup.getPortFlag())
			reinitStreams();
		
		int retVal = prepareDevice();
		if (retVal != SUCCESS)
		{
			returnCode = retVal;
			return null;
		}
		
		if ((inputStream == null) || (outputStream == null))
		{
			returnCode = FAILURE;
			return null;
		}
		
		if ((gSetup.getModeIndex() != (byte) 7) && (gSetup.changeMode((byte) 7, outputStream, inputStream) != 10))
		{
			returnCode = INACTIVE_PERIPHERAL;
			return null;
		}
		
		return sendApdu(outputStream, inputStream, baCmdApdu);
	}
	
	/**
	 * Reports the status left by the latest call on this instance, including codes set inside the
	 * exchange helpers.
	 */
	public int iGetReturnCode ()
	{
		return returnCode;
	}
	
	/**
	 * Same preamble as bGetATQ, but each failure is returned directly instead of only being stored
	 * in returnCode.
	 */
	public int iInitialize ()
	{
		if (gSetup.getAllFeaturesEnabled()&& gSetup.getPortFlag())
			reinitStreams();
		
		int retVal = prepareDevice();
		if (retVal != SUCCESS)
		{
			return retVal;
		}
		
		if ((inputStream == null) || (outputStream == null))
		{
			return FAILURE;
		}
		
		if ((gSetup.getModeIndex() != (byte) 7) && (gSetup.changeMode((byte) 7, outputStream, inputStream) != 10))
		{
			return INACTIVE_PERIPHERAL;
		}
		
		return initiate(outputStream,inputStream);
	}
	
	/**
	 * Same preamble and direct error returns as iInitialize, then runs sendPowerdown.
	 */
	public int iPowerdown ()
	{
		if (gSetup.getAllFeaturesEnabled()&& gSetup.getPortFlag())
			reinitStreams();
		
		int retVal = prepareDevice();
		if (retVal != SUCCESS)
		{
			return retVal;
		}
		
		if ((inputStream == null) || (outputStream == null))
		{
			return FAILURE;
		}
		
		if ((gSetup.getModeIndex() != (byte) 7) && (gSetup.changeMode((byte) 7, outputStream, inputStream) != 10))
		{
			return INACTIVE_PERIPHERAL;
		}
		
		return sendPowerdown(outputStream,inputStream);
	}
	
	
}
