package com.evdetra.api;

import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

public class SerialPort1{
	private static final String TAG = "Prowess SDK 1.1.2 SerialPort1";
	/**
	 * Copied once when the class loads; later changes to Setup.help are not seen here.
	 */
	static volatile boolean help = Setup.help;
	private InputStream inputStream;
	private OutputStream outputStream;
	Setup gSetup;
	/**
	 * Stays SP1_FAILED until a public method sets it; iGetReturnCode reports whatever the last
	 * call left.
	 */
	int returnCode = SP1_FAILED;
	static volatile boolean partialData;
	private TimerTask timeoutTask;           //for stscanbarcode
	/**
	 * Static, like completeTimer, so all instances share one timer reference; starting it from one
	 * instance replaces the reference another instance holds.
	 */
	private static Timer timeoutTimer;       //for stscanbarcode
	/**
	 * 36000 * 100 is 3,600,000 ms, which is one hour. Each read method overwrites it with its own
	 * timeout before the timer starts.
	 */
	private long timeoutMs = 36000 * 100;    //for stscanbarcode
	volatile boolean received = false;         //for stscanbarcode
	private volatile boolean available = false; //for stscanbarcode
	//Stop Thread Related.......
	FlushThread flushThread; //for flushJunkData
	private long flushDelay = 300; //for flushJunkData
	private Timer flushTimer;      //for FlushJunkData
	private TimerTask flushTask;   //for FlushJunkData
	volatile boolean flushDone = false;
	static volatile long completeTimeout;
	private static Timer completeTimer;
	private TimerTask completeTask;
	AvailabilityThread availabilityThread; //for stscanbarcode
	public static final int SP1_SUCCESS = 0;
	public static final int SP1_FAILED = -1;
	public static final int SP1_NO_DATA = -2;
	public static final int SP1_TIME_OUT = -6;
	public static final int SP1_PARAM_ERROR = -7;
	public static final int SP1_PARTIAL_DATA_RECEIVED = -8;
	public static final int SP1_ILLEGAL_LIBRARY = -50;
	public static final int SP1_DEMO_VERSION = -51;
	public static final int SP1_INACTIVE_PERIPHERAL = -52;
	public static final int SP1_INVALID_DEVICE_ID = -53;

	/**
	 *
	 * @param su - Master Setup parameter. The expected value is a reference to the Setup object.
	 * @param os - The output stream to write to.
	 * @param is - The input stream to read from.
	 * @throws Exception if any parameter is null
	 */
	public SerialPort1(Setup su,OutputStream os,InputStream is) throws Exception{

		if (su !=null && os!=null && is!=null){
			this.inputStream = is;
			this.outputStream = os;
			gSetup = su;
		}else
			throw new Exception("Null Parameters");
	}

	/**
	 * Takes fresh streams from Setup and clears the keypad flag, so this runs once each time the
	 * flag is set. Callers run it before checkReady so that all later I/O uses the new streams.
	 */
	private void reinitStreams() {
		inputStream = gSetup.getLicenseStream();
		outputStream = gSetup.getOutputStream();
		gSetup.setKeypadFlag(false);
		if (help) Log.d(TAG, "IO streams Serial Port re initialized");
	}

	/**
	 * Checks run in this order: port enabled, library loaded, device reset if needed, then license
	 * mode. The first failing check decides the code. In DEVICE_LIST mode an unverified device is
	 * checked again through verifyDevice on each call.
	 */
	private int checkReady(){
		synchronized (this) {
			boolean verifiedDevice = false;

			boolean isSerialPort1Enabled = gSetup.getSerialPort1Enabled();
			if (!isSerialPort1Enabled) {
				return SP1_INACTIVE_PERIPHERAL;
			}

			boolean libLoaded = gSetup.getLibraryLoaded();
			if (!libLoaded) {
				return SP1_ILLEGAL_LIBRARY;
			}

			gSetup.resetDeviceIfNeeded(outputStream, inputStream);

			if (gSetup.getLicenseMode() == Setup.LicenseMode.FULL_VERSION) {
				return SP1_SUCCESS;
			} else if (gSetup.getLicenseMode() == Setup.LicenseMode.DEVICE_LIST) {
				verifiedDevice = gSetup.getDeviceVerified();

				if (verifiedDevice){
					return SP1_SUCCESS;
				} else {
					// Setup reports success as 10
					int resp = gSetup.verifyDevice(null, outputStream, inputStream);
					if (resp == 10){
						return SP1_SUCCESS;
					} else {
						return SP1_INVALID_DEVICE_ID;
					}
				}
			} else if (gSetup.getLicenseMode()== Setup.LicenseMode.DEMO_MODE) {
				return SP1_SUCCESS;
			} else { //any other mode
				return SP1_ILLEGAL_LIBRARY;
			}
		}
	}

	private TimerTask createCompleteTask() {
		return new SerialPort1CompleteTimeoutTask(this);
	}

	private void cancelCompleteTimer() {
		// Exceptions are swallowed, so cancelling when no timer is running has no effect.
		try {
			completeTimer.cancel();
			completeTask = null;
			completeTimer = null;
			if (help) Log.v(TAG, " ### <<<<< <<<< Complete Timer Canceled >>>> >>>>>");
		} catch (Exception err){
			//ignore
		}
	}

	private void startCompleteTimer(long timeout,String txt) {
		try{
			partialData = false;
			completeTimer = new Timer(); //use timeout as delay
			completeTask = createCompleteTask();
			completeTimeout = timeout;
			if (help) Log.v(TAG, " ### <<<<< <<<< "+ txt + " Complete Timer Started " +
					completeTimeout +" >>>> >>>>>");
			completeTimer.schedule(completeTask,timeout);
		}catch(Exception err){
			//ignore
		}
	}

	private TimerTask createFlushTask(){
		return new SerialPort1StopThreadTask(this);
	}

	private void startFlush(){
		try{
			flushThread = new FlushThread();
			flushThread.start();
			flushTimer = new Timer();//use timeout as delay
			flushTask = createFlushTask();
			flushTimer.schedule(flushTask, flushDelay);
		}catch(Exception e){returnCode = SP1_FAILED;}
	}

	private void stopFlush(){
		try{
			flushThread.interrupt();
			flushThread = null;
			flushTimer.cancel();
			flushTask = null;
			flushTimer = null;
			flushThread = null;
			flushDone = true;

		}catch(Exception e){returnCode = SP1_FAILED;}
	}

	/*Flush Junk Data is not Target Oriented, Clears any Junk Data on the Buffer of Input Stream*/
	private void flushJunkData(){
		try{
			if (help) Log.i(TAG,"FlushJunkData");
			flushDone = false;
			startFlush();
			// Polls every 50 ms until flushDone is set by stopFlush or by the flush thread's
			// exception path.
			do{
				SystemClock.sleep(50);
			}while(!flushDone);

			stopFlush();
			stopFlush();
			SystemClock.sleep(50);
		}catch(Exception e){e.printStackTrace();}
	}

	private TimerTask createTimeoutTask(){
		return new SerialPort1InterruptTask(this);
	}

	private void startTimeoutTimer(){
		try{
			if (help) Log.d(TAG,"Start Timer.........");
			availabilityThread = new AvailabilityThread();
			availabilityThread.start();
			timeoutTimer = new Timer();//use timeout as delay
			timeoutTask = createTimeoutTask();
			timeoutTimer.schedule(timeoutTask, timeoutMs);
		}catch(Exception e){returnCode = SP1_FAILED;}
	}

	/**
	 * Setting available also ends any wait loop that polls it. If the timer is already null the
	 * call throws and the catch records SP1_FAILED, so callers set their own return code after
	 * calling this.
	 */
	final void cancelTimeoutTimer(){
		try{
			if (help) Log.d(TAG,"Cancel Timer.........");
			timeoutTimer.cancel();
			timeoutTask = null;
			timeoutTimer = null;
			availabilityThread = null;
			available = true;
		}catch(Exception e){returnCode = SP1_FAILED;}
	}

	/**
	 * This method is used to read binary data from serial port 1
	 * @param timeout - The timeout parameter

	 * @param expectedLength - The expected length of data, sent by serial port 1.
	 * @return byte [] - The received data, padded with zeros up to the expected length if only part of it arrived.<br>
	 * 					<code>null</code> on error or timeout.
	 */
	public byte [] bReadBinaryData(long timeout, int expectedLength) {

		//if the full version is not active, return SP1_DEMO_VERSION
		if (!gSetup.getFullVersionActive()) {
			returnCode = SP1_DEMO_VERSION;
			return null;
		}

		//Before performing anything on the streams, check their status
		if(gSetup.getAllFeaturesEnabled()){
			if(gSetup.getKeypadFlag())
				reinitStreams();
		}

		int response = checkReady();
		if (response!=SP1_SUCCESS){
			returnCode = response;
			return null;
		}

		if (inputStream == null || outputStream == null) {
			returnCode = SP1_FAILED;
			return null;
		}

		if (timeout < 1 ){
			returnCode = SP1_PARAM_ERROR;
			return null;
		}

		//Switch to mode 5 unless already in it
		int modeIndex = gSetup.getModeIndex();
		if (modeIndex != 5){
			response = gSetup.changeMode(5,outputStream,inputStream);
			// changeMode reports success as 10, like verifyDevice, and any other value is reported
			// as SP1_INACTIVE_PERIPHERAL. Every later exit in this method tries to put the device
			// back in mode 1.
			if (response != 10){
				returnCode = SP1_INACTIVE_PERIPHERAL;
				return null;
			}
		}

		try {
			timeoutMs =  timeout;
			received = false;
			returnCode = SP1_FAILED;
			available = false;
			outputStream.flush();
			SystemClock.sleep(50);
			startTimeoutTimer();
			// startCompleteTimer clears partialData first, so a flag left by an earlier read
			// cannot end this one at once.
			startCompleteTimer(timeout," bReadBinaryData ");
			do{
				if(help) Log.e(TAG,"I am wating for input - Rcv : "+received + ", Avi : "+available);
				if (received){
					cancelTimeoutTimer();
					cancelCompleteTimer();
					returnCode = SP1_TIME_OUT;

					if (gSetup.getModeIndex() != 1){
						//switch back to mode 1
						response = gSetup.changeMode(1,outputStream,inputStream);
						if (response != 10){
							returnCode = SP1_INACTIVE_PERIPHERAL;
						}
					}
					return null;
				}
				SystemClock.sleep(50);
			}while(!available);


			cancelTimeoutTimer();

			// The availability thread's exception path sets available and received together, so
			// the loop can end on available before its received check runs; this catches that
			// case.
			if (received){
				cancelTimeoutTimer();
				cancelCompleteTimer();
				returnCode = SP1_TIME_OUT;

				if (gSetup.getModeIndex() != 1){
					//switch back to mode 1
					response = gSetup.changeMode(1,outputStream,inputStream);
					if (response != 10){
						returnCode = SP1_INACTIVE_PERIPHERAL;
					}
				}
				return null;
			}

			// Java zero-fills the array, so bytes not received stay 0. With expectedLength 8 and 5
			// bytes read, indexes 5 to 7 are 0. A negative expectedLength throws here and ends up
			// as SP1_FAILED in the catch.
			byte []rawResponse = new byte[expectedLength];//initialized 0 0 0 0 0

			InputStream buffIn = inputStream;
			ByteBuffer total_data_buff = new ByteBuffer(); //byte array is dynamic,so you can always add new bytes.

			int numBytesRead = 0;
			int totalnumBytesRead = 0;

			int expectedLenLocal = expectedLength;

			// Keep checking to see if there are any more bytes available to read from the reader's buffer
			while(true) {
				//stop once all expected bytes have been read
				if (expectedLenLocal > 0){
					int available = buffIn.available();

					if (help)
						Log.d(TAG, "> Reading...... "+available);


					// partialData is static and shared by every instance. Once it is true the read
					// stops with whatever has arrived, and the result is flagged as partial rather
					// than discarded.
					if ((SerialPort1.partialData))
					{
						cancelCompleteTimer();

						returnCode = SP1_PARTIAL_DATA_RECEIVED;
						if (help) Log.d(TAG,"> Incomplete data received "+totalnumBytesRead);
						break;
					}else{
						//the rcv buffer is empty -> continue
						if (available == 0){
							SystemClock.sleep(30);
							if (help)
								Log.d(TAG, "> Continuing as NO DATA Available "+available);
							continue;
						}else{
							// Sized to what is still expected, so one read never returns more than
							// the remainder.
							byte[] data = new byte[expectedLenLocal];

							numBytesRead = buffIn.read(data);

							total_data_buff.appendBytes(data, numBytesRead);

							totalnumBytesRead += numBytesRead; ///< keep adding

							// read returns -1 at end of stream; this guard keeps that from raising
							// the remaining count.
							if (numBytesRead > 0)expectedLenLocal -= numBytesRead;

							SystemClock.sleep(30);
							if (help)
								Log.i(TAG, ">>> Expected  : "+expectedLength+", Read Now : "+numBytesRead );
							if(help)
								Log.d(TAG, ">>> ReadSoFar : "+totalnumBytesRead+", Read Again.......? "+expectedLenLocal );

							continue;

						}//else



					}//else

				}
				break;

			}//while

			cancelCompleteTimer();

			byte [] receivedData = total_data_buff.getBuffer();

			//In some cases, bytes returned are fewer than the message. In this case, to avoid arrayIndexOutOfBound, check the length of the byte [] receivedData
			int len = receivedData.length;
			if (len > expectedLength){
				len = expectedLength;
			}

			System.arraycopy(receivedData,0,rawResponse,0, len);

			if (help)
				Log.d(TAG, "> Total Response : "+HexString.bufferToHex(rawResponse, 0, len));

			if (gSetup.getModeIndex() != 1){
				//switch back to mode 1
				response = gSetup.changeMode(1,outputStream,inputStream);
				if (response != 10){
					returnCode = SP1_INACTIVE_PERIPHERAL;
					return null;
				}
			}

			// A partial result keeps SP1_PARTIAL_DATA_RECEIVED but still returns the zero-padded
			// array.
			if (returnCode != SP1_PARTIAL_DATA_RECEIVED){
				returnCode = SP1_SUCCESS;
			}

			return rawResponse;

		} catch (Exception e) {
			if(help) Log.d(TAG," bReadBinary SP1 Exception generated");
			e.printStackTrace();
			// Keeps a timeout already recorded by the availability thread instead of replacing it
			// with SP1_FAILED.
			if(returnCode!=SP1_TIME_OUT){
				returnCode = SP1_FAILED;
			}
			//switch back to mode 1
			if (gSetup.getModeIndex() != 1){
				response = gSetup.changeMode(1,outputStream,inputStream);
				if (response != 10){
					returnCode = SP1_INACTIVE_PERIPHERAL;
					return null;
				}
			}
		}

		return null;

	}

	/**
	 * This method is used to send some binary data to serial port 1 and obtain a response
	 * @param timeout - The timeout parameter
	 * @param txData - The data to send

	 * @param expectedLength - The expected length of data, sent by serial port 1.
	 * @return byte [] - The received data, padded with zeros up to the expected length if only part of it arrived.<br>
	 * 					<code>null</code> on error or timeout.
	 */
	public byte [] bSendReceiveBinaryData(long timeout, byte [] txData, int expectedLength) {

		//if the full version is not active, return SP1_DEMO_VERSION
		if (!gSetup.getFullVersionActive()) {
			returnCode = SP1_DEMO_VERSION;
			return null;
		}

		//Before performing anything on the streams, check their status
		if(gSetup.getAllFeaturesEnabled()){
			if(gSetup.getKeypadFlag())
				reinitStreams();
		}

		int response = checkReady();
		if (response!=SP1_SUCCESS){
			returnCode = response;
			return null;
		}

		if (inputStream == null || outputStream == null) {
			returnCode = SP1_FAILED;
			return null;
		}

		if (timeout < 1 || txData == null || txData.length == 0){
			returnCode = SP1_PARAM_ERROR;
			return null;
		}

		//Switch to mode 5 unless already in it
		if (gSetup.getModeIndex() != 5){
			response = gSetup.changeMode(5,outputStream,inputStream);
			if (response != 10){
				returnCode = SP1_INACTIVE_PERIPHERAL;
				return null;
			}
		}

		timeoutMs =  timeout;
		received = false;
		available = false;
		returnCode = SP1_FAILED;
		try {
			outputStream.flush();
			// The command is written before the timers start, so the wait covers only the reply.
			outputStream.write(txData);
			SystemClock.sleep(50);

			startTimeoutTimer();
			startCompleteTimer(timeout," bReadBinaryData ");

			do{
				if(help) Log.e(TAG,"I am wating for input - Rcv : "+received + ", Avi : "+available);
				if (received)
				{
					cancelTimeoutTimer();
					cancelCompleteTimer();
					returnCode = SP1_TIME_OUT;
					if (gSetup.getModeIndex() != 1){
						//switch back to mode 1
						response = gSetup.changeMode(1,outputStream,inputStream);
						if (response != 10){
							returnCode = SP1_INACTIVE_PERIPHERAL;
						}
					}
					return null;
				}
				SystemClock.sleep(100);
			}while(!available);

			cancelTimeoutTimer();

			if (received){
				cancelTimeoutTimer();
				cancelCompleteTimer();
				returnCode = SP1_TIME_OUT;
				if (gSetup.getModeIndex() != 1){
					//switch back to mode 1
					response = gSetup.changeMode(1,outputStream,inputStream);
					if (response != 10){
						returnCode = SP1_INACTIVE_PERIPHERAL;
					}
				}
				return null;
			}

			byte []rawResponse = new byte[expectedLength];

			InputStream buffIn = inputStream;
			ByteBuffer total_data_buff = new ByteBuffer(); //byte array is dynamic,so you can always add new bytes.

			int numBytesRead = 0;
			int totalnumBytesRead = 0;

			int expectedLenLocal = expectedLength;

			// Keep checking to see if there are any more bytes available to read from the reader's buffer
			while(true) {

				if (expectedLenLocal > 0){

					int available = buffIn.available();

					if (help)
						Log.d(TAG, "> Reading...... "+available);


					if ((SerialPort1.partialData))
					{
						cancelCompleteTimer();

						returnCode = SP1_PARTIAL_DATA_RECEIVED;
						if (help) Log.d(TAG,"> Incomplete data received "+totalnumBytesRead);
						break;
					}else{
						//the rcv buffer is empty -> continue
						if (available == 0){
							SystemClock.sleep(30);
							if (help)
								Log.d(TAG, "> Continuing as NO DATA Available "+available);
							continue;
						}else{
							byte[] data = new byte[expectedLenLocal];

							numBytesRead = buffIn.read(data);

							total_data_buff.appendBytes(data, numBytesRead);

							totalnumBytesRead += numBytesRead; ///< keep adding

							if (numBytesRead > 0)expectedLenLocal -= numBytesRead;

							SystemClock.sleep(30);
							if (help)
								Log.i(TAG, ">>> Expected  : "+expectedLength+", Read Now : "+numBytesRead );
							if(help)
								Log.d(TAG, ">>> ReadSoFar : "+totalnumBytesRead+", Read Again.......? "+expectedLenLocal );

							continue;

						}//else

					}//else

				}

				break;

			}//while

			cancelCompleteTimer();

			byte [] receivedData = total_data_buff.getBuffer();

			//In some cases, bytes returned are fewer than the message. In this case, to avoid arrayIndexOutOfBound, check the length of the byte [] receivedData
			int len = receivedData.length;
			if (len > expectedLength){
				len = expectedLength;
			}
			System.arraycopy(receivedData,0,rawResponse,0,len);

			if (help)
				Log.d(TAG, "> Total Response : "+HexString.bufferToHex(rawResponse, 0, len));

			if (gSetup.getModeIndex() != 1){
				//switch back to mode 1
				response = gSetup.changeMode(1,outputStream,inputStream);
				if (response != 10){
					returnCode = SP1_INACTIVE_PERIPHERAL;
					return null;
				}
			}

			if (returnCode != SP1_PARTIAL_DATA_RECEIVED){
				returnCode = SP1_SUCCESS;
			}

			return rawResponse;

		} catch (Exception e) {
			if(help) Log.d(TAG," bReadBinary SP1 Exception generated");
			e.printStackTrace();
			if(returnCode!=SP1_TIME_OUT)
				returnCode = SP1_FAILED;

			//switch back to mode 1
			if (gSetup.getModeIndex() != 1){
				response = gSetup.changeMode(1,outputStream,inputStream);
				if (response != 10){
					returnCode = SP1_INACTIVE_PERIPHERAL;
					return null;
				}
			}
		}
		return null;

	}

	/**
	 * This method is used to monitor the status of the various API calls.
	 * @return int - Any of the return codes defined above.
	 */
	public int iGetReturnCode() {

		//Before performing anything on the streams, check their status
		if(gSetup.getAllFeaturesEnabled()){
			if(gSetup.getKeypadFlag())
				reinitStreams();
		}

		return returnCode;
	}

	/**
	 * This method is used to scan a barcode using serial port 1
	 * @param timeout - The timeout parameter
	 * @return String - The received barcode text, trimmed.<br>
	 * 					<code>null</code> on error or timeout.
	 */
	public String stScanBarCode(long timeout) {

		//if the full version is not active, return SP1_DEMO_VERSION
		if (!gSetup.getFullVersionActive()) {
			returnCode = SP1_DEMO_VERSION;
			return null;
		}

		//Before performing anything on the streams, check their status
		if(gSetup.getAllFeaturesEnabled()){
			if(gSetup.getKeypadFlag())
				reinitStreams();
		}

		int response = checkReady();
		if (response!=SP1_SUCCESS){
			returnCode = response;
			return null;
		}

		if (inputStream == null || outputStream == null) {
			returnCode = SP1_FAILED;
			return null;
		}

		if (timeout < 1 ){
			returnCode = SP1_PARAM_ERROR;
			return null;
		}

		//Switch to mode 5 unless already in it
		int modeIndex = gSetup.getModeIndex();
		if (modeIndex != 5){
			response = gSetup.changeMode(5,outputStream,inputStream);
			if (response != 10){
				returnCode = SP1_INACTIVE_PERIPHERAL;
				return null;
			}
		}

		timeoutMs =  timeout;
		received = false;
		available = false;
		byte [] expectedResponse;
		expectedResponse = new byte [100];

		try {

			outputStream.flush();
			SystemClock.sleep(50);

			startTimeoutTimer();
			do{
				if(help) Log.e(TAG,"I am wating for input - Rcv : "+received + ", Avi : "+available);
				if (received)
				{
					cancelTimeoutTimer();
					returnCode = SP1_TIME_OUT;
					if (gSetup.getModeIndex() != 1){
						//switch back to mode 1
						response = gSetup.changeMode(1,outputStream,inputStream);
						if (response != 10){
							returnCode = SP1_INACTIVE_PERIPHERAL;
							return null;
						}
					}
					return null;
				}
				SystemClock.sleep(100);
			}while(!available);
			cancelTimeoutTimer();

			if (received){
				cancelTimeoutTimer();
				returnCode = SP1_TIME_OUT;
				if (gSetup.getModeIndex() != 1){
					//switch back to mode 1
					response = gSetup.changeMode(1,outputStream,inputStream);
					if (response != 10){
						returnCode = SP1_INACTIVE_PERIPHERAL;
						return null;
					}
				}
				return null;
			}

			ByteBuffer total_data_buff = new ByteBuffer();
			// Waits half a second after the first byte shows up so the rest of the barcode can
			// arrive before the single read below. At most 100 bytes are taken.
			SystemClock.sleep(500);

			int numBytesRead = inputStream.read(expectedResponse);

			if (help) Log.d("New Data", " Current read data length: " + numBytesRead);

			// The whole 100-byte buffer is converted regardless of numBytesRead. With a 12-byte
			// barcode, bytes 12 to 99 are still zero. trim() then drops leading and trailing
			// characters at or below U+0020.
			String barcode_text = HexString.hexToString(HexString.bufferToHex(expectedResponse));

			if (gSetup.getModeIndex() != 1){
				//switch back to mode 1
				response = gSetup.changeMode(1,outputStream,inputStream);
				if (response != 10){
					returnCode = SP1_INACTIVE_PERIPHERAL;
					return null;
				}
			}

			returnCode = SP1_SUCCESS;
			return barcode_text.trim(); //return usable data after trimming unusual spaces

		} catch (Exception e) {
			if(help) Log.d(TAG,"SP1 stScanBarcode Exception generated");
			e.printStackTrace();

			//switch back to mode 1
			if (gSetup.getModeIndex() != 1){
				response = gSetup.changeMode(1,outputStream,inputStream);
				if (response != 10){
					returnCode = SP1_INACTIVE_PERIPHERAL;
					return null;
				}
			}

			if(returnCode!=SP1_TIME_OUT){
				returnCode = SP1_FAILED;
			}
			return null;
		}

	}

	/**
	 * This method is used to send binary data through serial port 1
	 * @param data - Command data as a byte array
	 */
	public void vSendData(byte [] data) {

		//if the full version is not active, return SP1_DEMO_VERSION
		if (!gSetup.getFullVersionActive()) {
			returnCode = SP1_DEMO_VERSION;
			return;
		}

		//Before performing anything on the streams, check their status
		if(gSetup.getAllFeaturesEnabled()){
			if(gSetup.getKeypadFlag())
				reinitStreams();
		}

		int response = checkReady();
		if (response!=SP1_SUCCESS){
			returnCode = response;
			return ;
		}

		if (inputStream == null || outputStream == null) {
			returnCode = SP1_FAILED;
			return ;
		}

		if (data == null || data.length == 0){
			returnCode = SP1_PARAM_ERROR;
			return ;
		}

		//Switch to mode 5 unless already in it
		int modeIndex = gSetup.getModeIndex();
		if (modeIndex != 5){
			response = gSetup.changeMode(5,outputStream,inputStream);
			if (response != 10){
				returnCode = SP1_INACTIVE_PERIPHERAL;
				return;
			}
		}

		try {

			outputStream.flush();
			// Nothing is read back; the device returns to mode 1 right after the write.
			outputStream.write(data);

			if (gSetup.getModeIndex() != 1){
				//switch back to mode 1
				response = gSetup.changeMode(1,outputStream,inputStream);
				if (response != 10){
					returnCode = SP1_INACTIVE_PERIPHERAL;
					return;
				}
			}

			returnCode = SP1_SUCCESS;

			if (help)
				Log.d(TAG, "Send Data  cmd" + HexString.bufferToHex(data));

		} catch (IOException e) {

			e.printStackTrace();

			if (gSetup.getModeIndex() != 1){
				//switch back to mode 1
				response = gSetup.changeMode(1,outputStream,inputStream);
				if (response != 10){
					returnCode = SP1_INACTIVE_PERIPHERAL;
					return;
				}
			}

			returnCode = SP1_FAILED;
		}

	}

	/**
	 * This method is used to send data through serial port 1. It accepts a string of hex characters and converts it to bytes.
	 * @param txData A string of hex characters, to be sent to serial port 1.
	 */
	public void vSendData(String txData) {

		//if the full version is not active, return SP1_DEMO_VERSION
		if (!gSetup.getFullVersionActive()) {
			returnCode = SP1_DEMO_VERSION;
			return;
		}

		//Before performing anything on the streams, check their status
		if(gSetup.getAllFeaturesEnabled()){
			if(gSetup.getKeypadFlag())
				reinitStreams();
		}

		int response = checkReady();
		if (response!=SP1_SUCCESS){
			returnCode = response;
			return ;
		}

		if (inputStream == null || outputStream == null) {
			returnCode = SP1_FAILED;
			return ;
		}

		if (txData == null || txData.length() == 0){
			returnCode = SP1_PARAM_ERROR;
			return ;
		}

		//Switch to mode 5 unless already in it
		int modeIndex = gSetup.getModeIndex();
		if (modeIndex != 5){
			response = gSetup.changeMode(5,outputStream,inputStream);
			if (response != 10){
				returnCode = SP1_INACTIVE_PERIPHERAL;
				return;
			}
		}

		byte [] data;
		try{
			// Parsed after the switch to mode 5, so a parse failure has to switch back to mode 1.
			data = HexString.hexToBuffer(txData);
		}catch(NumberFormatException nfe)
		{
			nfe.printStackTrace();
			returnCode = SP1_PARAM_ERROR;
			//switch back to mode 1
			if (gSetup.getModeIndex() != 1){
				response = gSetup.changeMode(1,outputStream,inputStream);
				if (response != 10){
					returnCode = SP1_INACTIVE_PERIPHERAL;
					return;
				}
			}
			return;
		}

		try {

			outputStream.flush();
			outputStream.write(data);

			if (gSetup.getModeIndex() != 1){
				response = gSetup.changeMode(1,outputStream,inputStream);
				if (response != 10){
					returnCode = SP1_INACTIVE_PERIPHERAL;
					return;
				}
			}

			returnCode = SP1_SUCCESS;

			if (help)
				Log.d(TAG, "Send Data  cmd" + HexString.bufferToHex(data));

		} catch (IOException e) {

			e.printStackTrace();

			if (gSetup.getModeIndex() != 1){
				response = gSetup.changeMode(1,outputStream,inputStream);
				if (response != 10){
					returnCode = SP1_INACTIVE_PERIPHERAL;
					return;
				}
			}
			returnCode = SP1_FAILED;
		}
	}

	class FlushThread extends Thread{
		private FlushThread() {}

		@Override
		public void run() {
			// Reads and discards whatever the stream holds until flushDone is set or an exception
			// occurs. The catch sets flushDone so the waiting caller can continue.
			try{
				while(true){
					int size;
					synchronized (inputStream) {
						size = inputStream.available();
					}


					SystemClock.sleep(50);
					if (size == 0 && !flushDone){
						continue;
					}

					SystemClock.sleep(25);

					if (flushDone)	break;

					//else size>0 read buffer
					if (size > 0 && !flushDone){
						byte [] junk = new byte [size];
						inputStream.read(junk);
					}

					SystemClock.sleep(50);
				}//while 1

			}catch(Exception e){
				if (help)
					Log.e(TAG, "SUCCESSFULLY FLUSHED JUNK DATA AND INTRODUCED ARTIFICIAL INTRUPT EXCEPTION");
				flushDone = true;
				e.printStackTrace();
			}

			super.run();
		}
	}

	class AvailabilityThread extends Thread{
		@Override
		public void run() {
			try{
				if (help)Log.e(TAG,"Checking the availability.......!");
				int available_count = 0;
				do{

					// Locks the stream object that is current when the check runs; reinitStreams
					// can swap inputStream for another object.
					synchronized (inputStream) {
						available_count = inputStream.available();
					}


					SystemClock.sleep(200); //wait until something is available
				}while(available_count == 0 );

				// Only sets the flag; the bytes stay in the stream for the caller to read. Polling
				// runs every 200 ms, so data can wait about that long before the wait loop sees
				// it.
				available = true;
				if (help)
						Log.d(TAG,"Something is Available.......: "+available_count);

			}catch(Exception e){
				// Any exception here marks both available and received and records SP1_TIME_OUT.
				// The wait loops read received as a timeout, and available ends their polling.
				if (help)Log.e(TAG, "SUCCESSFULLY INTRODUCED ARTIFICIAL INTRUPT EXCEPTION");
				available = true;
				received = true;
				returnCode = SP1_TIME_OUT;
				e.printStackTrace();
			}

			super.run();
		}
	}
}
