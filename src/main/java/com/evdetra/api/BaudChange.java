package com.evdetra.api;

import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

public class BaudChange {

	static final String TAG = "Prowess SDK 1.1.2 BaudChange";
	public static final int BC_SUCCESS 				= 10;
	public static final int BC_FAILURE 				= -1;
	public static final int BC_PARAM_ERROR			= -2;
	static final int BC_UNKNOWN_ERROR					=	-123;

	public static final int BC_DO_PERIPHERAL_CHANGE		=	-11;
	public static final int BC_ILLEGAL_LIBRARY	    	=   -50;
	public static final int BC_DEMO_VERSION			=  	-51;
	public static final int BC_INACTIVE_PERIPHERAL		=	-52;
	public static final int BC_INVALID_DEVICE_ID		=	-53;
	/**
	 * As an int, this literal is -51, the same value as BC_DEMO_VERSION.
	 */
	static final int DEMO_CODE = 0xffffffcd;

	/**
	 * This is copied once, when the class is initialised. Later changes to Setup.help are not seen
	 * here.
	 */
	static volatile boolean help = Setup.help;

	private String peripheralLog = "";
	private String bluetoothLog = "";

	// constant commands
	private static final byte[] cmdPrinterStatus = {(byte)0x8a, (byte)0xc9, (byte)0x93, (byte)0x04, (byte)0x5e};
	private static final byte[] cmdIdentityVariant = {(byte)0x8a, (byte)0xc9, (byte)0x94, (byte)0x04, (byte)0x59};
	static final private byte[] pscBaudChangeCmd = new byte[] {("B").getBytes()[0], 0x00,(byte)0x02, 0x0a, 0x00, 0x4a};
	private static final byte[] baudRetryCmd = new byte[] {("B").getBytes()[0], ("@").getBytes()[0], 0x02, 0x0a, 0x00, 0x0a};
	private static final byte[] cmdFpsModeAlt
			= {(byte)0x8a, (byte)0xc9, (byte)0x91, (byte)0x04, (byte)0x5c};
	static final private byte[] fpsBaudChangeCmd = new byte[] {
			0x02, (byte)'a', 0x00, (byte)0xee, 0x0d, 0x00, 0x06, 0x0a, 0x00, 0x00, (byte)0xc2,
			0x01, 0x00, 0x08, 0x01, 0x00, 0x02, 0x00, 0x00, (byte)0xfd, 0x3b, 0x1b, 0x03};
	static final private byte[] fpsAckCmd = new byte[] {(byte)0x02, (byte)'b', (byte)0x00};
	private static final byte[] printerModeCmd
			= {(byte)0x8a, (byte)0xc9, (byte)0x92, (byte)0x04, (byte)0x5f};
	private static final byte[] printerBaudChangeCmd
			= {(byte)0x8a, (byte)0xc7, (byte)0x04};
	// used by iSwitchBT1152
	private static final byte[] btBaudChangeCmd = {
		(byte)0xaa, (byte)0xaa, (byte)0xaa, (byte)0xaa,
		(byte)0xaa, (byte)0xaa, (byte)0xaa, (byte)0xaa};
	private static final byte[]	btSecondCmd = { 0x01, 0x05 } ;
	private static final byte[] btAltCmd = { 0x01, 0x01 } ;
	static final private byte[] btThirdCmd = { 0x00, (byte)0x80};
	private static final byte[] resetCmd = {(byte)0x8a,(byte)0xc8 , 0x04};
	private static final byte[] cmdAux = {(byte)0x8a,(byte)0xc1 , 0x04};
	
	/**
	 * This flag is static, so it is shared by every instance. A timeout raised for one instance
	 * also ends a wait in another.
	 */
	volatile static boolean timedOut = false;
	/**
	 * This counter is static. It holds the step count of the last iSwitchPeripheral1152 run, and
	 * iSwitchBT1152 only uses it in log lines.
	 */
	static int ackCount = 0; 

	InputStream input = null;
	OutputStream output = null;
	Setup gSetup = null;

	// Timer Object
	private Timer junkTimer;
	// Timer Task Object
	private TimerTask junkTask;
	// Junk Burner Thread
	JunkFlusher junkThread;
	// Junk timeout in milli seconds
	private long junkTimeout = 600;
	// Set once junk flushing is finished
	volatile boolean junkDone = false;

	/**
	 * This timer is static, so cancelResponseTimer on any instance cancels the timer most recently
	 * started by any instance.
	 */
	private static Timer responseTimer;
	private TimerTask responseTask;
	private long responseTimeout = 5000;

	// Constructor

	//////////////////////////////////////////////////////////////////////////////////
	// Function: BaudChange
	// Arguments: Setup, OutputStream, InputStream
	//////////////////////////////////////////////////////////////////////////////////

	public BaudChange(Setup gSetup, OutputStream output, InputStream input) throws Exception
	{
		if(gSetup == null || output == null || input == null)  
			throw new Exception("Null Parameters");

		this.input = input;
		this.output = output;
		this.gSetup = gSetup;

		// The time flag is cleared so the streams passed here are used until Setup raises the flag
		// again. Then reinitStreams swaps in the streams held by Setup.
		gSetup.setTimeFlag(false);
	}

	//////////////////////////////////////////////////////////////////////
	// Private Functions
	//////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////
	// Function: identify
	// Arguments: OutputStream, InputStream
	// Return: Status : (0x01 : FPS , 0x02 : PRIMARY SMARTCARD , 0x04 : SECONDARY SMARTCARD , 0x20 : SAM READER), -1 on failure
	//////////////////////////////////////////////////////////////////////////////////
	private int identify(OutputStream output, InputStream input)
	{
		if (help) Log.d(TAG, "Inside identity command");

			flushJunkData();

			byte status[] = new byte[10];
			byte identity[] = {(byte) 0x8a, (byte) 0xcd, (byte) 0x95, (byte) 0x04};

			int intStatus = 0;

			if (input == null || output == null) 
			{
				return -1;

			}

			try

			{
				timedOut = false;
				output.flush();

				if (help) Log.d(TAG, "Identity command " + HexString.bufferToHex(identity));

				// The response timer starts before the 50 ms and 500 ms sleeps, so those sleeps
				// count against the 5000 ms timeout.
				startResponseTimer();
				SystemClock.sleep(50);
				output.write(identity);

				SystemClock.sleep(500);

				synchronized (input) 
				{
					while (true) 
					{

						if (timedOut)
						{
							cancelResponseTimer();
							return -1;
						}

						if (input.available() > 0)  
						{
							cancelResponseTimer();	
							input.read(status);
							break;
						}

					}
				}

				if(help) Log.d("response of", "identity command" + HexString.bufferToHex(status));
			}

			catch (IOException e) 
			{
				cancelResponseTimer();
				if (help) Log.d(TAG, "Exception Generated...!");
				return -1;

			}

			// The peripheral bitmask is the fifth reply byte: 0x01 FPS, 0x02 primary smartcard,
			// 0x04 secondary smartcard, 0x20 SAM. If fewer than five bytes arrive, the zero-filled
			// buffer reports no peripherals. For example, 0x23 means FPS, primary smartcard and
			// SAM.
			intStatus = intStatus | ((int) status[4] & 0xFF);
			if (help) Log.d(TAG, "Response of identity command : " + Integer.toHexString(intStatus));

			return intStatus;
	}
	//////////////////////////////////////////////////////////////////////////////////
	// Function: reinitStreams
	// Arguments: None
	//////////////////////////////////////////////////////////////////////////////////
	private void reinitStreams()
	{
		//get the new Streams from the Setup class
		input = gSetup.getLicenseStream();
		output = gSetup.getOutputStream();

		// The flag is cleared so the streams are reloaded only once per time it is raised.
		gSetup.setTimeFlag(false);

		if (help) Log.d(TAG, "IO streams Baud-Change re initialized");
	}

	//////////////////////////////////////////////////////////////////////////////////
	// Function: sendCommand
	// Arguments: byte[] cmd, OutputStream output, InputStream input, boolean needResp, int mode
	// A mode of 10 waits longer before reading the response
	//////////////////////////////////////////////////////////////////////////////////
	private synchronized byte[] sendCommand(byte[] cmd, OutputStream output, InputStream input, boolean needResp, int mode) 
	{

		// A single read takes at most 25 bytes, so a longer reply is cut off. The longest reply
		// checked, the 15-byte FPS acknowledgement, fits.
		byte[] readBuffer = new byte[5 + 20];
		int readLen = 0;

		try 
		{
			if (help) Log.d(TAG, "Command is " + HexString.bufferToHex(cmd));

			// The flag is cleared before the timer starts, so a timeout left over from an earlier
			// command cannot end this wait at once.
			timedOut = false;

			output.flush();

			SystemClock.sleep(50);
			startResponseTimer();
			output.write(cmd);

			// The lock on input is shared with the availability checks of JunkFlusher, so the
			// flusher never polls the stream while a reply is being collected.
			synchronized (input) 
			{
				// The loop spins until a byte is available or timedOut turns true. With needResp
				// false it is skipped, but the timer is still started and cancelled and the fixed
				// sleep still runs.
				while (needResp) 
				{
					if (timedOut)
					{
						cancelResponseTimer();
						return null;
					}

					if (input.available() > 0) 
					{
						break;
					}
				}

				cancelResponseTimer();

				// Callers pass BC_SUCCESS as the mode, and because its value is 10 they get the
				// 1500 ms wait. Passing 0 gives 500 ms. The sleep lets the rest of a reply arrive
				// after its first byte, since only one read follows.
				if(mode == 10)	SystemClock.sleep(1500);
				else			SystemClock.sleep(500);

				if(help && (mode == 10))	Log.d(TAG, "LONG SLEEP");
				if(help && (mode != 10))	Log.d(TAG, "SHORT SLEEP");

				if (needResp) 
					readLen = 
						input.read(readBuffer);
			}

			if (needResp) 
			{
				if(help)
				{
					Log.d(TAG, "Response is : " + readLen + " : " + HexString.bufferToHex(readBuffer,0,readLen));

				}
				else if(help)
				{
					Log.d(TAG, "Response is not Expected");

				}
			}

		}

		catch (IOException e)  
		{
			cancelResponseTimer();
			if (help) Log.d(TAG, "sendrecv IOException generated");
			return null;
		}

		if(needResp)	
			return HexString.hexToBuffer(HexString.bufferToHex(readBuffer,0, readLen));
		else				
			return null;
	}
	//////////////////////////////////////////////////////////////////////////////////
	// Function: int validateDevice()
	//
	// checks that the peripheral is active and the library is loaded, then
	// returns success according to the license mode - in device list mode the
	// device has to be verified (a previous verification is reused)
	//////////////////////////////////////////////////////////////////////////////////
	private int validateDevice() 
	{
		synchronized (this) 
		{
			int status;

			if (!gSetup.getPrinterMagEnabled()) return BC_INACTIVE_PERIPHERAL;

			if (!gSetup.getLibraryLoaded()) return BC_ILLEGAL_LIBRARY; 

			// The device may be reset before the license mode is checked. Any license mode other
			// than the three listed is refused.
			gSetup.resetDeviceIfNeeded(output, input);

			if (gSetup.getLicenseMode() == Setup.LicenseMode.DEVICE_LIST) 
			{
				// we can shortcut device verification if we know that
				// it was verified before.
				if (gSetup.getDeviceVerified()) return BC_SUCCESS;
				status = gSetup.verifyDevice(null, output, input);
				if(status == BC_SUCCESS) 
					return this.BC_SUCCESS;
				else
					return this.BC_INVALID_DEVICE_ID; // device verify failed
			}
			else if (gSetup.getLicenseMode() == Setup.LicenseMode.FULL_VERSION) 
			{
				return this.BC_SUCCESS; // exit here
			}
			else if(gSetup.getLicenseMode() == Setup.LicenseMode.DEMO_MODE)
				return this.BC_SUCCESS;
			else
				return this.BC_ILLEGAL_LIBRARY;
		}
	}
	//////////////////////////////////////////////////////
	// timer functions for junk flushing
	//////////////////////////////////////////////////////
	private TimerTask createJunkTask() 
	{
		return new BaudChangeInterruptTask(this);
	}

	private void startJunkTimer() 
	{
		try
		{
			if (help) Log.i(TAG, "Start Junk Timer.........");
			junkThread = new JunkFlusher();
			junkThread.start();

			junkTimer = new Timer();
			junkTask = createJunkTask();
			junkTimer.schedule(junkTask, junkTimeout);
		}
		catch (Exception e) 
		{
		}
	}

	private void cancelJunkTimer() 
	{
		try
		{
			if (help) Log.i(TAG, "Cancel Junk Timer.........");
			junkThread.interrupt();
			junkThread = null;
			junkTimer.cancel();
			junkTask = null;
			junkTimer = null;
			junkThread = null;

			junkDone = true;
		}
		catch (Exception e) 
		{
		}
	}

	class JunkFlusher extends Thread {
		private JunkFlusher() {}

		@Override
		public void run() {
			try {
				int availLen = 0;

				if (help) Log.e(TAG, "Checking the JUNK availability.......!");

				while (true) {
					availLen = 0;

					do {
						if (help) Log.i(TAG, "Check availability : " + availLen);

						synchronized (input) {
							availLen = input.available();
						}

						if (help) Log.i(TAG, "Current JUNK availabile : " + availLen);

						SystemClock.sleep(50);
					} while (availLen == 0 && !junkDone);

					SystemClock.sleep(25);

					if (help) Log.i(TAG, "toWaitForJunkAvailability: " + junkDone);
					if(junkDone){
						if (help) Log.i(TAG, "Just another try to kill the thread..!");
						break;
					}

					if(availLen > 0  && !junkDone)
					{
						// Whatever is available is read and thrown away. It only clears stale
						// bytes that would otherwise be taken as the reply to the next command.
						byte[] buffer =new byte[availLen];
						int readLen = input.read(buffer);

						if (help) Log.i(TAG, "Something Junk is Available.......: " + availLen + ", and read: " +readLen);

					}
					SystemClock.sleep(50);
				}
			}
			catch(Exception e)
			{
				if (help) Log.e(TAG, "SUCCESSFULLY FLUSHED JUNK DATA AND INTRODUCED ARTIFICIAL INTRUPT EXCEPTION");
				junkDone = true;
				e.printStackTrace();
			}
			super.run();
		}
	}

	private TimerTask createResponseTask() {
		return new BaudChangeTimeoutTask(this);
	}

	private void startResponseTimer()
	{
		try
		{
			responseTimer = new Timer();
			responseTask = createResponseTask();
			if (help) Log.d(TAG, "<<<<<<<<<<<<<<<< Timer Started >>>>>>>>>>>>>>>");
			responseTimer.schedule(responseTask, responseTimeout);
		}
		catch(Exception e)
		{

		}
	}

	final void cancelResponseTimer()
	{
		try
		{
			// When no timer is running, this throws NullPointerException, which is ignored. That
			// makes repeated cancels harmless.
			responseTimer.cancel();
			responseTask = null;
			responseTimer = null;

			if (help) Log.d(TAG, "<<<<<<<<<<<<<<<< Timer Canceled >>>>>>>>>>>>>>>");
		}
		catch(Exception e)
		{

		}
	}

	private void flushJunkData()
	{
		try
		{
			if (help) Log.i(TAG, "FlushJunkData");

			// This must be cleared before the flusher starts, because the flusher loop exits as
			// soon as it sees junkDone true.
			junkDone = false;

			startJunkTimer();
			// The loop waits until junkDone becomes true. This method only clears it, so the
			// flusher thread or the scheduled junk task has to set it.
			while(true)
			{
				if (help) Log.e(TAG, "Waiting for Junk......!");

				SystemClock.sleep(50);

				if(junkDone)
					break;
			}

			cancelJunkTimer();
			cancelJunkTimer();

			if (help) Log.i(TAG, "Just a sleep......!");

			// The pause after flushing gives the link time to settle before the next command is
			// written.
			SystemClock.sleep(500);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	//////////////////////////////////////////////////////////////////////////////////
	public String getLogSwitchBT()
	{
		return bluetoothLog;

	}
	public String getLogSwitchPeriphral()
	{
		return peripheralLog;
	}

	/**
	 * This sends nothing to the device. It only hands the streams to Setup and enables all
	 * features, so later calls can pick the streams up through reinitStreams.
	 */
	public int iResetBT9600(OutputStream outStream, InputStream inStream)
	{

		if (help) Log.d(TAG, "Doing RESET BAUD Change Bluetooth to 9600..........!");

		// Check if library has loaded.
		if (!gSetup.getLibraryLoaded()) return BC_ILLEGAL_LIBRARY;

		// Check if Full version is active. Return code for demo version
		if (!gSetup.getFullVersionActive()) return BC_DEMO_VERSION;

		if (outStream == null || inStream == null)
			return BC_PARAM_ERROR;

		output = outStream;
		input = inStream;


		gSetup.setLicenseStream(input);

		gSetup.setOutputStream(output);
		gSetup.setAllFeaturesEnabled(true);

		return BC_SUCCESS;
	}

	public int iResetPeripheral9600()
	{

		if (help) Log.d(TAG, "Doing RESET BAUD Change Peripheral to 9600..........!");

		int modeStatus = this.BC_SUCCESS;

		// Check if library has loaded.
		if (!gSetup.getLibraryLoaded()) return BC_ILLEGAL_LIBRARY;

		// Check if Full version is active. Return code for demo version
		if (!gSetup.getFullVersionActive()) return BC_DEMO_VERSION;

		if (gSetup.getAllFeaturesEnabled()
				&& gSetup.getTimeFlag()) 
		{
			reinitStreams();
		}
		
		int val = this.validateDevice();

		if (val != this.BC_SUCCESS) 
			return val;

		flushJunkData();

		try
		{
			// 1: printer mode
			if (gSetup.getModeIndex() != 1) 
				modeStatus = gSetup.changeMode(1, output, input);

			if (modeStatus == this.BC_SUCCESS)
			{
				// Reset BT IO module to 9600 baudrate
				String cmdStatus = HexString.bufferToHex(sendCommand(resetCmd, output, input, true, this.BC_SUCCESS));	

				if (help)Log.d(TAG, "BAUD Change 9600 OVER..........! "+ cmdStatus);

				// Success needs the reply to be exactly the single byte 0x80. A timed-out command
				// that ends in NullPointerException falls through to BC_FAILURE.
				if (cmdStatus.equals("80"))
				{
					gSetup.setReadyFlag(true);
					gSetup.setResetFlag(true);
					return BC_SUCCESS;

				}
			}
		}
		catch (NullPointerException e)
		{

		}

		return BC_FAILURE;

	}


	public int iSwitchBT1152(OutputStream outStream, InputStream inStream) 
	{
		if (help) Log.d(TAG, "Doing BAUD Change..........!");

		// Check if library has loaded.
		if (!gSetup.getLibraryLoaded()) return BC_ILLEGAL_LIBRARY;

		// Check if Full version is active. Return code for demo version
		if (!gSetup.getFullVersionActive()) return BC_DEMO_VERSION;

		if (outStream == null || inStream == null)
			return BC_PARAM_ERROR;

		output = outStream;
		input = inStream;

		gSetup.setLicenseStream(input);

		gSetup.setOutputStream(output);
		gSetup.setAllFeaturesEnabled(true);

		//Bluetooth BAUD Change
		int count = ackCount;

		try
		{
			if(help)Log.e(TAG,  ": " + (++count) + " : Bluetooth BAUD Change" );
			bluetoothLog = "Bluetooth BAUD Change\n";
			bluetoothLog = bluetoothLog.concat("Sending BT Baud Change 8-aa cmd\n");
			
			// Only the first reply is required. It must be exactly two 0xAA bytes for the second
			// and third commands to be sent. The second and third acknowledgements are only
			// logged. Any non-null first reply still ends in BC_SUCCESS.
			byte[] resp = sendCommand(btBaudChangeCmd, outStream, inStream, true, BC_SUCCESS);
			if(resp == null){

				bluetoothLog = bluetoothLog.concat("BT Baud Change 8-aa cmd Failed\n");
				if(help) Log.e(TAG, "1st BT baud change failed");
				return BC_FAILURE;
			}
			else if ((HexString.bufferToHex(resp)).equals("AAAA"))
			{
				bluetoothLog = bluetoothLog.concat("BT Baud Change 8-aa cmd SUCCESS\n");
				if(help) Log.e(TAG, "<<<<<<<<<<<<<<<< 1 First Ack Received >>>>>>>>>>>>>>>>>>>>");
				if(help)Log.e(TAG,  ": " + (++count) + " : Bluetooth BAUD Change" );
				bluetoothLog = bluetoothLog.concat("Sending BT Baud Change 2nd 0105 cmd\n");
				String ackPatternStr = HexString.bufferToHex(sendCommand(btSecondCmd, outStream, inStream, true, BC_SUCCESS));
				if(ackPatternStr.equals("0100"))	   
				{	
					bluetoothLog = bluetoothLog.concat("BT Baud Change 2nd 0105 cmd Ack RECEIVED 0x01 0x00\n");
					if(help) Log.e(TAG, "<<<<<<<<<<<<<<<< 2 Second Ack Received >>>>>>>>>>>>>>>>>>>>");
				}
				if(help)Log.e(TAG,  ": " + (count + 1) + " : Bluetooth BAUD Change" );
				bluetoothLog = bluetoothLog.concat("Sending BT Baud Change 3rd 0080 cmd\n");
				ackPatternStr = HexString.bufferToHex(sendCommand(btThirdCmd, outStream, inStream, true, BC_SUCCESS));
				if(ackPatternStr.equals("0000"))	   
				{	
					bluetoothLog = bluetoothLog.concat("BT Baud Change 3rd 0080 cmd Ack RECEIVED 0x00 0x00\n");
					if(help) Log.e(TAG, "<<<<<<<<<<<<<<<< 3 Third Ack Received >>>>>>>>>>>>>>>>>>>>");
				}
			}   
			if (help) Log.d(TAG, "Bluetooth BAUD Change process is OVER " );

			bluetoothLog = bluetoothLog.concat("BT Baud Change OVER\n");

		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
			return BC_FAILURE;
		}

		return BC_SUCCESS;

	}

	public int iSwitchPeripheral1152()
	{
		if (help) Log.d(TAG, "Doing BAUD Change to 115200..........!");
		peripheralLog = "BAUD Change to 115200\n";
		int result = BC_FAILURE;
		// Check if library has loaded.
		if (!gSetup.getLibraryLoaded()) return BC_ILLEGAL_LIBRARY;

		// Check if Full version is active. Return code for demo version
		if (!gSetup.getFullVersionActive()) return BC_DEMO_VERSION;

		// Check if all the features are enabled
		if (gSetup.getAllFeaturesEnabled() 
				&& gSetup.getTimeFlag()) 
		{
			reinitStreams();
		}

		int val = this.validateDevice();
		if (val != BC_SUCCESS) 
			return val;

		flushJunkData();

		try
		{
			//Printer (PRIMARY) Magnetic Mode
			int i = 0;
			// result of the last mode change, carried over between the peripherals
			int modeStatus;

			if(help) Log.e(TAG, ": " + (++i) + " : Printer Mode Command ");

			peripheralLog = peripheralLog.concat("Sending Printer Mode Command\n");

			sendCommand(printerModeCmd, output, input, true, 0);

			peripheralLog = peripheralLog.concat("Sending Identity Command\n");


			// Get Periherals Identification
			int intStatus = identify(output, input);
			// Only used when intStatus is non-negative. For example, 0x23 becomes " 23 ".
			String stridentify = String.format(" %2X ", intStatus);
			if (intStatus < 0) 
			{
				peripheralLog = peripheralLog.concat("Identity Command Failed\n");

				if(help) Log.e(TAG, "Periphrals Identification failed "+ intStatus);
				return BC_FAILURE;
			}
			else peripheralLog = peripheralLog.concat("Identity Command Resp "+stridentify+"\n");

			// give the device some processing time
			SystemClock.sleep(500);

			if(help) Log.e(TAG, ": " + (++i) + " : Send Reset Command " );

			peripheralLog = peripheralLog.concat("Sending Reset Command\n");

			byte[] resetResp = sendCommand(resetCmd, output, input, true, BC_SUCCESS);

			// A timed-out reset returns null, and indexing it throws NullPointerException, which
			// the catch turns into BC_FAILURE. Unlike iResetPeripheral9600, extra bytes after 0x80
			// are accepted here.
			if (resetResp[0] == (byte) 0x80)
			{
				peripheralLog = peripheralLog.concat("Reset Command Success\n");

				if(help) Log.e(TAG, "Reset of Periphrals Done.......");

				gSetup.setReadyFlag(true);
				gSetup.setResetFlag(true);
				gSetup.currentMode = Setup.DeviceMode.PRINTER_MAG_MODE;
			}
			else
			{
				peripheralLog = peripheralLog.concat("Reset Command Failed\n");

				if(help) Log.e(TAG, "Reset of Periphrals Failed");
				return BC_FAILURE;
			}

			if(help) Log.e(TAG, ": " + (++i) + " : Primary Smartcard Mode Change" );
			// The bit positions follow the identify mask: bit 5 SAM, bit 2 secondary, bit 1
			// primary, bit 0 FPS.
			int isSamPresent =((intStatus >> 5) & 0x1);
			if(isSamPresent == 1)
			{
				if(help) Log.d(TAG, "Sam Reader is Present");

			}
			int isSSCPresent =((intStatus >> 2) & 0x1);
			if(isSSCPresent == 1)
			{
				if(help) Log.d(TAG, "Secondary Smartcard Reader is Present");
			}
			int isPSCPresent =((intStatus >> 1) & 0x1);
			if(isPSCPresent == 1)
			{
				if(help) Log.d(TAG, "Primary Smartcard Reader is Present");

			}
			int isFPSPresent =(intStatus & 0x01);
			if(isFPSPresent == 1)
			{
				if(help) Log.d(TAG, "FPS is Present" );
			}

			//Primary Smartcard Baudchange
			if(isPSCPresent == 1)
			{
				peripheralLog = peripheralLog.concat("Sending PSC Mode Command\n");
				if(help) Log.d(TAG, "Primary Smartcard Reader is Present");

				// 3: primary smartcard mode
				if (gSetup.getModeIndex() != 3) 
				{
					peripheralLog = peripheralLog.concat("PSC Mode Success\n");
					modeStatus = gSetup.changeMode(3, output, input);
				}
				else
					modeStatus = BC_SUCCESS;

				if (modeStatus == BC_SUCCESS)
				{
					peripheralLog = peripheralLog.concat("PSC Mode Success\n");

					if(help) Log.e(TAG, ": " + (++i) + " : Smartcard BAUD Change" );

					peripheralLog = peripheralLog.concat("Sending PSC Baud Change\n");

					byte[] resp = sendCommand(pscBaudChangeCmd, output, input, true, 0);

					if(resp != null)
					{

						String pscResponse = HexString.bufferToHex(resp);
						if(help) Log.i(TAG, "<><>><><><><><<>>: Smartcard BAUD Change Resp: " + pscResponse);

						// A one-byte reply of F6 or E6 is the accepted acknowledgement. Anything
						// else gets one retry with baudRetryCmd. Failure does not stop the
						// sequence for the other peripherals.
						if ((pscResponse.equals("F6")) || (pscResponse.equals("E6")))
						{
							gSetup.setConnectedFlag(true);

							if (help) Log.e(TAG, "SC Baud change successful verification Ack");

							peripheralLog = peripheralLog.concat("PSC Baud Change Success\n");
						}
						else
						{
							peripheralLog = peripheralLog.concat("PSC Baud Change Try Again\n");

							byte[] resp2 = sendCommand(baudRetryCmd, output, input, true, 0);
							if(resp2 != null)
							{

								String pscRetryCommandResp = HexString.bufferToHex(resp2);

								if (pscRetryCommandResp.equals("E6")||pscRetryCommandResp.equals("F6"))
								{
									peripheralLog = peripheralLog.concat("PSC Baud Change Success\n");

									gSetup.setConnectedFlag(true);

									if (help) Log.e(TAG, "SC Baud change successful verification Ack");
								}

							}

						}
					}
				}
			}
			else
				modeStatus = BC_SUCCESS;


			if(help) Log.e(TAG, ": " + (++i) + " : FPS Mode Change" );

			//FPS Baudchange
			if(isFPSPresent == 1)
			{
				if(help) Log.d(TAG, "FPS is Present" );

				// This allows at most two attempts at FPS mode, with a 1 s pause only between
				// them.
				for (int tries = 1; tries >= 0; tries--)
				{
					// 2: FPS mode
					if (gSetup.getModeIndex() != 2) 
					{
						peripheralLog = peripheralLog.concat("<"+tries+">"+"Sending FPS Mode Command\n");

						modeStatus = gSetup.changeMode(2, output, input);
					}

					if (modeStatus == BC_SUCCESS) 
					{
						break;
					}
					else if (tries > 0) 
					{
						SystemClock.sleep(1000);
					}
				}

				if (modeStatus == BC_SUCCESS)
				{
					peripheralLog = peripheralLog.concat("FPS Mode Success\n");
					
					if(help) Log.e(TAG, ": " + (++i) + " : FPS BAUD Change" );

					peripheralLog = peripheralLog.concat("Sending FPS Baud Change\n");

					byte[] resp = sendCommand(fpsBaudChangeCmd, output, input, true, BC_SUCCESS);

					if(resp != null)
					{
						// Any non-null reply is logged as success. The exact acknowledgement
						// pattern is only reported to the debug log.
						peripheralLog = peripheralLog.concat("FPS Baud Change Success\n");
						String fpsResp = HexString.bufferToHex(resp);

						if (fpsResp.equals("02E20002E100EE010000801B121B03"))
						{
							if (help) Log.e(TAG, "FPS Baud change successful verification Ack");	
						}
					}

					if(help) Log.e(TAG, ": " + (++i) + " : FPS Ack" );

					peripheralLog = peripheralLog.concat("Sending FPS Ack\n");

					// No reply is awaited, but passing BC_SUCCESS still costs the 1500 ms sleep.
					sendCommand(fpsAckCmd, output, input, false, BC_SUCCESS);
				}
			}

			//Secondary Smartcard Baudchange
			if(help) Log.e(TAG, ": " + (++i) + " : Secondary Smartcard Mode Change" );

			if(isSSCPresent == 1)
			{
				peripheralLog = peripheralLog.concat("Sending SSC Mode Command\n");

				if(help) Log.d(TAG, "Secondary Smartcard Reader is Present");

				//set SSC mode (4)
				if (gSetup.getModeIndex() != 4) 
					modeStatus = gSetup.changeMode(4, output, input);

				if (modeStatus == BC_SUCCESS)
				{
					peripheralLog = peripheralLog.concat("SSC Mode Success\n");

					if(help) Log.e(TAG, ": " + (++i) + " : Smartcard BAUD Change" );

					peripheralLog = peripheralLog.concat("Sending SSC Baud Change\n");

					byte[] resp = sendCommand(pscBaudChangeCmd, output, input, true, 0);

					if(resp != null)
					{
						String sscResponse = HexString.bufferToHex(resp);

						if(help)					Log.i(TAG, "<><>><><><><><<>>: Smartcard BAUD Change Resp: " + sscResponse);

						if (!(sscResponse.equals("F6")) && !(sscResponse.equals("E6")))
						{
							peripheralLog = peripheralLog.concat("SSC Baud change again\n");

							byte[] resp2 = sendCommand(baudRetryCmd, output, input, true, 0);

							if(resp2 != null)
							{

								String sscRetryCommandResp = HexString.bufferToHex(resp2);

								if (sscRetryCommandResp.equals("E6")||sscRetryCommandResp.equals("F6"))
								{
									peripheralLog = peripheralLog.concat("SSC Baud change success\n");

									gSetup.setConnectedFlag(true);

									if (help) Log.e(TAG, "SC Baud change successful verification Ack");
								}

							}

						}
						else
						{
							peripheralLog = peripheralLog.concat("SSC Baud change success\n");

							gSetup.setConnectedFlag(true);

							if (help) Log.e(TAG, "SC Baud change successful verification Ack");
						}
					}
				}
			}

			if(isSamPresent == 1)
			{
				peripheralLog = peripheralLog.concat("Sending SAM Mode Command\n");

				if(help) Log.d(TAG, "SAM Reader is Present");

				// 8: SAM mode
				if (gSetup.getModeIndex() != 8)
					modeStatus = gSetup.changeMode(8, output, input);

				if (modeStatus == BC_SUCCESS)
				{
					peripheralLog = peripheralLog.concat("SAM Mode Success\n");

					if(help) Log.e(TAG, ": " + (++i) + " : SAM BAUD Change" );

					peripheralLog = peripheralLog.concat("Sending SAM Baud Change\n");

					byte[] resp = sendCommand(pscBaudChangeCmd, output, input, true, 0);
					if(resp != null)
					{
						String samResponse = HexString.bufferToHex(resp);
						if(help) Log.i(TAG, "<><>><><><><><<>>: SAM BAUD Change Resp: " + samResponse);
						if (!(samResponse.equals("F6")) && !(samResponse.equals("E6")))
						{
							peripheralLog = peripheralLog.concat("SAM Baud change again\n");

							byte[] resp2 = sendCommand(baudRetryCmd, output, input, true, 0);
							if(resp2 != null)	
							{
								String scRetryCommandResp = HexString.bufferToHex(resp2);
								if (scRetryCommandResp.equals("E6")||scRetryCommandResp.equals("F6"))
								{
									peripheralLog = peripheralLog.concat("SAM Baud change success\n");

									// The SAM reader sets the init flag, where the smartcard
									// readers set the connected flag.
									gSetup.setInitFlag(true);
									if (help) Log.e(TAG, "SAM Baud change successful verification Ack");
								}
							}
						}
						else
						{	
							peripheralLog = peripheralLog.concat("SAM Baud change success\n");

							gSetup.setInitFlag(true);
							if (help) Log.e(TAG, "SAM Baud change successful verification Ack");
						}
					}

				}
			}

			if(help) Log.e(TAG, ": " + (++i) + " : Printer Mode Change");

			peripheralLog = peripheralLog.concat("Sending Printer Mode Command\n");


			//set printer mode (1)
			if (gSetup.getModeIndex() != 1)  
				modeStatus = gSetup.changeMode(1, output, input);

			if (modeStatus == BC_SUCCESS) {
				peripheralLog = peripheralLog.concat("Printer Mode Success\n");

				if(help) Log.e(TAG, ": " + (++i) + " : Printer BAUD Change" );

				peripheralLog = peripheralLog.concat("Sending Printer Baud Change\n");

				sendCommand(printerBaudChangeCmd, output, input, true, 0);

				peripheralLog = peripheralLog.concat("Printer Baud Change Complete\n");

			}
			
			result = BC_SUCCESS;	
			if (help) Log.d(TAG, "Bluetooth BAUD Change process of peripherals is over please disconnect and reconnect the BT connection");

			// The number of steps logged in this run is saved for the step numbering in
			// iSwitchBT1152.
			ackCount = i;

			peripheralLog = peripheralLog.concat("Baud Change PROCESS Complete\n");

		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
			return BC_FAILURE;
		}

		return result;

	}
}
