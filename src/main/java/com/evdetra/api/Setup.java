/*
 * Activates the SDK by decrypting a license stream, then drives a serially attached device by
 * writing fixed command frames and polling the input stream under a timer-bounded wait.
 * blActivateLibrary must run first, from an onCreate method. It sets libraryLoaded,
 * fullVersionActive, the license mode and the peripheral flags, and the public iIsDeviceConnected,
 * iReInitializeStreams and iResetDevice check these before running their private sequences. Each
 * sequence first drains stale bytes through JunkFlushThread and then exchanges frames through
 * sendAndReceive. changeMode and verifyDevice use the same stream lock, and they share the static
 * commandTimer and responseTimedOut with sendAndReceive.
 */
package com.evdetra.api;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * One instance holds all activation, peripheral and mode state. commandTimer, responseTimedOut,
 * help and the license strings are static, so every instance shares one timeout slot and one
 * logging switch.
 */
public class Setup{
		private static final String DEMO_LICENSE_MESSAGE = "This License is a Demo Version of Prowess SDK\nPartially Activated"; 
		private static final String FULL_LICENSE_MESSAGE = "This is a Full Version of Prowess SDK";
		private static final String ILLEGAL_LICENSE_MESSAGE = "This is an Illegal Version of Prowess SDK and is Inactivated";
		private static final String DEMO_ONLY_MESSAGE = "The Prowess SDK library being used by this Application is a demo version only.\nRights reserved by Northwind Devices.";
		private static final String APP_TITLE ="Prowess SDK"; 
		/**
		 * SUCCESS is the positive value 10, so callers must compare against it rather than test
		 * for zero or for a non-negative result.
		 */
		public static final int FAILURE = -1;
		public static final int SUCCESS = 10;
		public static final int PARAM_ERROR = -3;
		public static final int ILLEGAL_LIBRARY = -50;
		public static final int DEMO_VERSION = -51;
		/**
		 * These codes are what changeMode accepts and what getModeIndex returns. They equal the
		 * ordinals of the matching DeviceMode constants, 1 through 8, so DeviceMode.values()[code]
		 * names the mode when changeMode logs it.
		 */
		static final int PRINTER_MODE_CODE=0x01,FPS_MODE_CODE=0x02,PRIMARY_SMARTCARD_MODE_CODE=0x03,SECONDARY_SMARTCARD_MODE_CODE=0x04,SERIAL_PORT_1_MODE_CODE=0x05,SERIAL_PORT_2_MODE_CODE=0x06,CLSCR_MODE_CODE=0x07,SAM_MODE_CODE=0x08;
		/**
		 * getModeIndex returns this when currentMode is INVALID_MODE, the value before activation.
		 */
		static final int UNKNOWN_MODE=-25;
		/**
		 * changeMode returns this when the flag for the requested peripheral was never enabled by
		 * enablePeripherals.
		 */
		static final int MODE_UNAVAILABLE = -52;
		enum DeviceMode{INVALID_MODE,PRINTER_MAG_MODE,FPS_MODE,PRIMARY_SMARTCARD_MODE,SECONDARY_SMARTCARD_MODE,SERIAL_PORT_1_MODE,SERIAL_PORT_2_MODE,CLSCR_MODE,SAM_MODE};
		enum LicenseMode{DEMO_MODE,FULL_VERSION,DEVICE_LIST,VALIDITY};
		/**
		 * Stored by blActivateLibrary and used as the host for the license and status dialogs.
		 */
		Context appContext;
		static final String SDK = "Prowess SDK 1.1.2 ";
		private final static String VERSION_STRING = "1.1.2 ";
		static final String TAG = SDK + "Setup";
		/**
		 * The peripheral flags below are only set by enablePeripherals, which reads them from one
		 * mask byte, and changeMode checks them before switching.
		 */
		private boolean libraryLoaded = false;
		private boolean fullVersionActive = false;
		private boolean printerMagEnabled = false;
		private boolean fpsEnabled = false;
		private boolean primarySmartCardEnabled = false;
		private boolean secondarySmartCardEnabled = false;
		private boolean serialPort1Enabled = false;
		private boolean serialPort2Enabled = false;
		private boolean samEnabled = false;
		private boolean contactlessEnabled = false;
		private boolean gpsEnabled = false;
		/**
		 * Holds the last mode the device acknowledged. Activation, reset and reinitialisation all
		 * set it to PRINTER_MAG_MODE without querying the device.
		 */
		DeviceMode currentMode = DeviceMode.INVALID_MODE; 
		private boolean extraFlagA = false;
		private boolean extraFlagB = false;
		/**
		 * Set by changeMode so that at most one smart-card slot is marked selected after a
		 * successful switch.
		 */
		boolean primarySmartCardSelected = false;
		boolean secondarySmartCardSelected = false;
		/**
		 * Gates every debug log and stack trace in this class, and is shared by all instances.
		 */
		static volatile boolean help;
		int retryCount;
		/**
		 * These frames are written verbatim. SCR_MODE_COMMAND has the same bytes as the primary
		 * smart-card frame in changeMode, and PRINTER_MODE_COMMAND matches changeMode's default
		 * frame.
		 */
		private static final byte[] SCR_MODE_COMMAND = new byte[]{(byte)0x8A, (byte)0xC9, (byte)0x93, (byte)0x04, (byte)0x5E};
		private static final byte[] PRINTER_MODE_COMMAND = new byte[] {(byte)0x8A, (byte)0xC9, (byte)0x92, (byte)0x04, (byte)0x5F};
		private static final byte[] RESET_COMMAND = new byte[] {(byte)0x8A, (byte)0xC8, (byte)0x04};
		/**
		 * Replaced on every scheduleCommandTimeout call and cleared by cancelCommandTimer, so only
		 * one pending timeout exists at a time across all instances.
		 */
		private static Timer commandTimer;
		private TimerTask commandTimeoutTask;
		/**
		 * The busy-wait loops in sendAndReceive and changeMode poll this flag. It is volatile so
		 * that a write from the timer thread is seen by the waiting thread.
		 */
		static volatile boolean responseTimedOut = false;
		private static String pendingLicenseName = "";
		/**
		 * The bytes of this string in the default charset become the AES key in decryptLicense. It
		 * must encode to 16, 24 or 32 bytes, or Cipher.init throws and activation falls back to
		 * demo.
		 */
		private static String licenseKey = "YOUR_LICENSE_KEY";
		/**
		 * flushJunkData sets this stream before it starts the drain thread, and JunkFlushThread
		 * reads and locks it.
		 */
		InputStream junkStream;
		JunkFlushThread junkFlushThread;
		private Timer junkTimer;
		private TimerTask junkCheckTask;
		/**
		 * The delay in milliseconds before junkCheckTask runs after the drain thread starts.
		 */
		private long junkCheckDelay = 300;
		/**
		 * Volatile because it ends two loops on different threads: the polling in flushJunkData
		 * and the drain loop in JunkFlushThread.
		 */
		volatile boolean junkFlushDone = false;
		/**
		 * Once this is true, resetDeviceIfNeeded returns without sending anything.
		 */
		private volatile boolean deviceReset = false;
		/**
		 * sendAndReceive waits 3000 ms when it expects a reply and half of that, 1500 ms, when it
		 * does not.
		 */
		private long responseTimeout = 3000;
		/**
		 * When this is true, verifyDevice returns SUCCESS at once. Only a Device_List license sets
		 * it to false.
		 */
		private volatile boolean deviceVerified = false;
		private InputStream verifyInputStream = null;
		LicenseMode licenseMode = LicenseMode.DEMO_MODE;
		/**
		 * This makes later blActivateLibrary calls return true immediately. It is set only at the
		 * end of a fully successful activation, so failed activations are retried on the next
		 * call.
		 */
		private volatile boolean libraryActivated = false;
		/**
		 * Holds the decrypted license lines. verifyDevice compares the name the device reports
		 * against every entry.
		 */
		String licenseFields[] = new String[]{};
		/**
		 * Holds the streams last passed to one of the three device sequences. The local variable
		 * named licenseStream in blActivateLibrary is a different variable.
		 */
		InputStream licenseStream = null;
		OutputStream outputStream=null;
		/**
		 * All the flags from here to portFlag are set true together by
		 * setAllFeaturesEnabled(true).
		 */
		boolean readyFlag=false;
		boolean connectedFlag=false;
		boolean resetFlag=false;
		boolean initFlag=false;
		boolean allFeaturesEnabled=false;
		boolean scanFlag=false;
		boolean printFlag=false;
		boolean cardFlag=false;
		boolean displayFlag=false;
		boolean keypadFlag=false;
		boolean signFlag=false;
		boolean timeFlag=false;
		boolean lineFlag=false;
		boolean portFlag=false;
		/**
		 * The number of bytes read from the head of the license stream to form the cipher IV.
		 */
		private static final int AES_BLOCK_SIZE = 16;
		/**
		 * A new instance starts unactivated. Until blActivateLibrary runs, the public device
		 * methods return ILLEGAL_LIBRARY.
		 */
		public Setup() throws Exception{
			deviceReset = false;
			libraryActivated = false;
			if(libraryActivated == true){
				throw new Exception();
			}
		}
		
/**
 * Each call creates a new Timer, and so a new background thread, and schedules one run of a
 * SetupTimeoutTask after timeout milliseconds. Any exception is swallowed.
 */
private void scheduleCommandTimeout(long timeout){
	try{
	commandTimer = new Timer();
	commandTimeoutTask = createCommandTimeoutTask();
	if(help)Log.d(TAG,"<<<<<<<<<<<<<<<< Timer Started >>>>>>>>>>>>>>>");
	commandTimer.schedule(commandTimeoutTask, timeout);
	}catch (Exception e) {
	}
}
private TimerTask createCommandTimeoutTask(){
	return new SetupTimeoutTask(this);
}
/**
 * If commandTimer is already null, the NullPointerException is caught, so a second call after the
 * timer has been cleared has no effect.
 */
void cancelCommandTimer(){
	try {
		commandTimer.cancel();
		commandTimeoutTask = null;
		commandTimer = null;
		if(help)Log.d(TAG,"<<<<<<<<<<<<<<<< Timer Canceled >>>>>>>>>>>>>>>");
	} catch (Exception e) {
		
	}
}
/**
 * Writes data, waits until bytes arrive or the timeout sets responseTimedOut, and makes a single
 * read of up to 25 bytes. It returns null on timeout, on any exception, and whenever
 * expectResponse is false. Otherwise it passes the first length bytes through HexString's hex
 * conversion and back to build the result.
 */
private synchronized byte[] sendAndReceive(byte[] data, OutputStream outputStream, InputStream inputStream, boolean expectResponse){
	// One read takes at most 25 bytes. Anything left over stays in the stream until the next junk
	// flush.
	byte[] reply = new byte[25];
	int length = 0;
	try {
		if(help)Log.d(TAG,"Command is "+HexString.bufferToHex(data));
		responseTimedOut = false;
		outputStream.flush();
		// Flushes and pauses 50 ms before the timer starts, so the pause does not count against
		// the timeout.
		SystemClock.sleep(50);
		scheduleCommandTimeout(expectResponse ? responseTimeout:(responseTimeout/2)); 
		outputStream.write(data);
		// JunkFlushThread, changeMode and verifyDevice lock the same stream object, so their reads
		// cannot interleave with this one.
		synchronized (inputStream) {
			// When no reply is expected, this breaks on the first pass. Otherwise it spins without
			// sleeping until available() is positive. Without data, the loop exits only when
			// responseTimedOut turns true, which nothing in this method does.
			while(true){
				if(responseTimedOut){
					cancelCommandTimer(); 
					if(help)Log.d(TAG,"No Response ");
					return null;
				}
				if(expectResponse){
					int available = inputStream.available();
					if(available > 0){
						break;
					}
				}else break;
			}
			// Cancels the timer before the waits so that it cannot fire during the read. The 500
			// ms pause lets the rest of a multi-byte reply arrive before the single read.
			cancelCommandTimer(); 
			SystemClock.sleep(500);
			if(expectResponse) length =  inputStream.read(reply);
		}
		// The extra one-second pause happens only after a non-empty reply was read.
		if((length > 0) && expectResponse){
			SystemClock.sleep(1000);
			if(help) Log.d(TAG,"Response is : "+length+" : "+HexString.bufferToHex(reply, 0, length));
		}else{
			if(help) Log.d(TAG,"Response is not Expected");
		}
	} catch (Exception e) {
		cancelCommandTimer();
		if(help){
			Log.e(TAG,"sendrecv Exception Generated : "+e);
			e.printStackTrace();
		}
		return null;
	}
	if(expectResponse){
		return HexString.hexToBuffer(HexString.bufferToHex(reply, 0, length));
	}else{
		return null;
	}
}

	/**
	 * The license stream holds a 16-byte IV followed by AES/CFB8 ciphertext. CFB8 needs no
	 * padding, so the ciphertext can have any length. The plaintext is split into lines. In the
	 * first eight lines, everything up to and including the first colon is removed and the rest is
	 * trimmed, so "Name: ABC" becomes "ABC". A line without a colon has indexOf return -1, which
	 * gives offset 0, so the whole line is kept. Lines from index 8 onward are stored as they are.
	 */
	private static String[] decryptLicense(InputStream inputStream, String licenseKey) throws Exception
	{
		byte[] iv = new byte[ AES_BLOCK_SIZE ];
		inputStream.read(iv);
		if(help)Log.d(TAG, ">>> Decrypting");
		 
		Cipher cipher = Cipher.getInstance("AES/CFB8/NoPadding");
		// String.getBytes uses the platform default charset, so the key bytes depend on it for any
		// non-ASCII key.
		SecretKeySpec key = new SecretKeySpec(licenseKey.getBytes(), "AES");
		cipher.init(Cipher.DECRYPT_MODE,key ,new IvParameterSpec(iv));
	    CipherInputStream cipherInputStream = new CipherInputStream( inputStream,cipher );
	    
	    byte [] buffer=new byte[1024];
	    int len;
	    StringBuffer stringBuffer=new StringBuffer();
	    
	    // Reads until the CipherInputStream reports end of stream with -1. Every exception goes to
	    // the caller.
	    while((len=cipherInputStream.read(buffer))>=0)
	    {
	      stringBuffer=stringBuffer.append(new String(buffer,0,len));
	    }
	    String data = stringBuffer.toString();
		if(help)Log.d(TAG, "Decoded Data : \n"+data);
		// String.split drops trailing empty strings, so a final newline does not add an empty
		// field. A carriage return stays in the line and is removed only where the line is
		// trimmed.
		String[] fields=data.split("\n");
		if(help)Log.d(TAG, "Decoded Data Lines: "+fields.length);
		for(int i=0;i<fields.length;i++){
			if(i<8){
				String temp = fields[i].substring(fields[i].indexOf(":")+1);
				fields[i] = temp.trim();
			}
			if(help)Log.d(TAG, "Data i : "+(i+1)+" : " +fields[i].trim());
		}
		if(help)Log.d(TAG, ">>> Decrypting Over "+fields.length);
	    return fields;
	}
/**
 * Opens the raw resource and hands it to the stream overload. This adds one stack frame, which the
 * onCreate check allows for.
 */
public boolean blActivateLibrary(Context context, int resourceId) {
	return blActivateLibrary(context, context.getResources().openRawResource(resourceId));
}
/**
 * Returns true for both demo and full licenses, but only a full license sets fullVersionActive,
 * which the public device methods require. Every failure after the onCreate check leaves
 * libraryLoaded true with demo state and returns false.
 */
public boolean blActivateLibrary(Context context, InputStream inputStream) {
	appContext = context;
	if(libraryActivated){
		return true;
	}
	try
	{
	// Looking at two stack depths lets the call come from onCreate either directly or through the
	// resource-id overload, which is one frame deeper. If the stack is too shallow, the array
	// index fails and the catch below applies the demo fallback.
	StackTraceElement[] estackTrace = Thread.currentThread().getStackTrace();
	if ( (!estackTrace[3].getMethodName().contains( "onCreate" ))&&(!estackTrace[4].getMethodName().contains( "onCreate" )))
	{
		Log.e(TAG, "Not in onCreate Method, Library is not Activated");
		return false;
	}else{
		if(help)Log.d(TAG, "onCreate Method Verified");
	}
	// The stream passed in is the default license. A readable ExtLicense file under the external
	// storage directory replaces it. Only FileNotFoundException is handled here, and any other
	// error reaches the outer catch.
	InputStream licenseStream = new BufferedInputStream(inputStream);
	File extStorage=Environment.getExternalStorageDirectory();
	try
	{
		if(help)Log.e(TAG, "Location : "+extStorage+"/Prowess/ExtLicense");
		licenseStream=new BufferedInputStream(new FileInputStream(extStorage+"/Prowess/ExtLicense"));
		if(help)Log.e(TAG, "<<<<<<<<<<External License Detected>>>>>>>>>>>");
	}
	catch(FileNotFoundException e)
	{
		if(help)Log.e(TAG, "<<<<<<<<<<External License Not Present>>>>>>>>>>>");
	}
		
		if(help)Log.d(TAG, "Enq/Deq Just Started....!");
		String[] fields=decryptLicense(licenseStream, licenseKey);
		licenseFields = fields;
		// Fields 0, 4 and 5 are read on every path below, so a license with fewer than six lines
		// throws and ends in the outer catch.
		if(help)Log.d(TAG, "Setup "+ 0 +" Library: "+fields[0]);
		if(help)Log.d(TAG, "Setup "+ 1 +" Cutomer Name: "+fields[1]);
		if(help)Log.d(TAG, "Setup "+ 2 +" Customer Address: "+fields[2]);
		if(help)Log.d(TAG, "Setup "+ 3 +" Customer City: "+fields[3]);
		if(help)Log.d(TAG, "Setup "+ 4 +" Status Alert Box: "+fields[4]);
		if(help)Log.d(TAG, "Setup "+ 5 +" Demo/Full Versoin: "+fields[5]);
		if(help)Log.d(TAG, "Setup "+ 6 +" Peripherals: "+fields[6]);
		if(help)Log.d(TAG, "Setup "+ 7 +" Version: "+fields[7]+"\n");
		// If the first field is not the expected header, the library is left in demo state behind
		// a blocking dialog. libraryActivated stays false, so a later call tries again.
		if(fields[0].equals("Prowess_Licence"))
		{
			if(help)System.out.println("Proper Library");
		}else{
			if(help)Log.d(TAG, "Setup Improper License String");
			setLibraryLoaded(true);
			setFullVersionActive(false);
			setLicenseMode(LicenseMode.DEMO_MODE);
			setDeviceVerified(true);
			showLicenseDialog(appContext,APP_TITLE,DEMO_ONLY_MESSAGE);
			return false;
		}
		// The status dialog is shown unless field 4 is exactly "Dont_Disp_AlertBox".
		boolean aleartFlag=!fields[4].equals("Dont_Disp_AlertBox");
		boolean demoFlag,fullFlag;
		demoFlag=fullFlag=false;
		if(fields[5].equals("Demo_Version"))
		{
			setLicenseMode(LicenseMode.DEMO_MODE);
			setDeviceVerified(true);
			demoFlag=true;
		}
		if(fields[5].equals("Full_Version")||fields[5].equals("Device_List")||fields[5].equals("Validity"))
		{
			if(fields[5].equals("Full_Version")){
				setLicenseMode(LicenseMode.FULL_VERSION);
				setDeviceVerified(true);
			}else if(fields[5].equals("Device_List")){
				setLicenseMode(LicenseMode.DEVICE_LIST);
				setDeviceVerified(false);
				// The logged device list starts at index 9. With 12 fields, it lists indices 9, 10
				// and 11.
				String TmpString = "Prowess SDK is Licensed to " + fields[1]+" "+fields[3];
				if(!TmpString.contains("Northwind")) TmpString += " Issued by Northwind Devices";
				String NameString = "";
				NameString = NameString.concat("\nLicensed to connect with below devices\n\n");
				for(int i=9;i<fields.length;i++){
					NameString = NameString.concat(fields[i].trim()+"\n");
				}
				Log.i(TAG, TmpString);
				Log.i(TAG, NameString);
			}
			fullFlag=true;
		}
		// enablePeripherals reads the second decoded byte. With "FFFF" that byte is 0xFF, so all
		// eight bit tests pass and every peripheral flag is set.
		String peripherals = "FFFF";
		if(!enablePeripherals(peripherals)) {
			setLibraryLoaded(true);
			setFullVersionActive(false);
			return false;
		}
		String tempString = "";
		// For a demo license the message is the header line plus DEMO_LICENSE_MESSAGE. For a
		// license that is neither demo nor full it is only ILLEGAL_LICENSE_MESSAGE. For a full
		// license it is just the header line.
		if(aleartFlag)
		{
			String setupName=fields[1];
			String setupCity=fields[3];
			if(help)Log.d(TAG, "Setup Show Aleart Box");
			if(help)Log.d(TAG, "Setup Name: "+setupName);
			if(help)Log.d(TAG, "Setup City: "+setupCity);
			String msg="";
			msg=msg.concat("Northwind Devices \n");
			if(demoFlag)
			{
				msg=msg.concat(DEMO_LICENSE_MESSAGE);
			}else if(!fullFlag)
			{
				msg=ILLEGAL_LICENSE_MESSAGE;
			}
			if(help)Log.d(TAG, ">>>>>>>>>>>>>>> Msg Preparation ????");
			if(fullFlag){
				if(help)Log.d(TAG, ">>>>>>>>>>>>>>> In Full mode");
				if(fields[5].equals("Device_List")){		
					this.setLicenseMode(LicenseMode.DEVICE_LIST);
					if(help)Log.d(TAG, ">>>>>>>>>>>>>>> Type Device_List ");
					tempString = "Northwind Devices \n";
					String NameString = "";
					NameString = NameString.concat("\nLicensed to connect with below devices\n\n");
					for(int i=9;i<fields.length;i++){
						NameString = NameString.concat(fields[i].trim()+"\n");
					}
				}
			}
			// A Device_List license shows tempString in the status dialog. Every other mode shows
			// msg, which is also written to the info log.
			if(this.getLicenseMode() == LicenseMode.DEVICE_LIST){
				this.showStatusDialog(appContext, "Version: "+VERSION_STRING, tempString);
			}
			else{		
				this.showStatusDialog(appContext, "Version: "+VERSION_STRING, msg);
				Log.i(TAG, msg);
			}
			tempString = msg;
		}
		// The final decision: demo only gives loaded but not full, any full variant gives loaded
		// and full, and any other field 5 value returns false.
		if(demoFlag&(!fullFlag))
		{
			if(help)Log.d(TAG, "Setup Running in Demo Mode "+tempString);
			setLicenseMode(LicenseMode.DEMO_MODE);
			setDeviceVerified(true);
			setLibraryLoaded(true);
			setFullVersionActive(false);
			if(help)Log.d(TAG, "Setup "+ "Hi.demo......... " +libraryLoaded);
		}else if(fullFlag){
			if(help)Log.d(TAG, "Setup Running in Full Mode "+tempString);
			setFullVersionActive(true);
			setLibraryLoaded(true);
			if(help)Log.d(TAG, "Setup "+ "Hi.full......... "+ fullVersionActive);
		}else
		{
			setLibraryLoaded(true);
			setLicenseMode(LicenseMode.DEMO_MODE);
			setDeviceVerified(true);
			setFullVersionActive(false);
			if(help)Log.d(TAG, "Setup Improper Library1");
			return false;
		}
		// Activation assumes printer mode without talking to the device, which matches the state
		// that the reset and reinit sequences leave behind.
		currentMode = DeviceMode.PRINTER_MAG_MODE; 
		libraryActivated = true;
	}
	catch(Exception exception)
	{
		setLibraryLoaded(true);
		setFullVersionActive(false);
		setLicenseMode(LicenseMode.DEMO_MODE);
		enablePeripherals("8FC7");
		setDeviceVerified(true);
		showLicenseDialog(appContext,APP_TITLE,DEMO_ONLY_MESSAGE);
		if(help){
			Log.d(TAG, "Setup Activation Exception");
			exception.printStackTrace();
		}
		return false;
	}
	return true;
}
/**
 * Only the second decoded byte is used, with one flag per bit, and bit 0x80 enables both serial
 * ports. On success it only ever sets flags to true. If the input is too short to have a second
 * byte, the exception branch clears every flag and returns false.
 */
private boolean enablePeripherals(String inputData) {
	try {
		if(help)Log.d(TAG,"ActivatePeriphrals Input: "+inputData);
		byte[] buffer = HexString.hexToBuffer(inputData); 
		String port = "Enabled Periphrals : \n";
		byte val = buffer[1]; 
		if(((int)val&0x01)!=0){
			port = port + "FPS \n";
			fpsEnabled=true;
		}
		if(((int)val&0x02)!=0){
			port = port + "Primary SmartCard \n";
			primarySmartCardEnabled=true;
		}
		if(((int)val&0x04)!=0){
			port = port + "Secondary SmartCard \n";
			secondarySmartCardEnabled=true;
		}
		if(((int)val&0x08)!=0){
			port = port + "GPS \n";
			gpsEnabled = true;
		}
		if(((int)val&0x10)!=0){
			port = port + "ContactLess Card \n";
			contactlessEnabled = true;
		}
		if(((int)val&0x20)!=0){
			port = port + "SAM Module \n";
			samEnabled = true;
		}
		if(((int)val&0x40)!=0){
			port = port + "Printer and Magnetic Card \n";
			printerMagEnabled = true;
		}
		if(((int)val&0x80)!=0){
			port = port + "Peripheral Serial Port 1 & 2 \n";
			serialPort1Enabled = true;
			serialPort2Enabled = true;
		}
		if(help)Log.d(TAG,"Dev Peripherals Enabled: "+port);
	} catch (Exception e) {
		fpsEnabled=false;
		primarySmartCardEnabled=secondarySmartCardEnabled=gpsEnabled=contactlessEnabled=samEnabled=false;
		printerMagEnabled = false;
		serialPort1Enabled = serialPort2Enabled = false;
		return false;
	}
	return true;
}
/**
 * Decodes the embedded image bytes with BitmapFactory and shows a non-cancelable alert whose only
 * button is bound to a SetupCancelListener. AlertDialog.show needs a context that can host a
 * window, such as an Activity, and must be called on the UI thread.
 */
private void showLicenseDialog(Context appContext, String title, String message){
	byte[] imgHexData = HexString.hexToBuffer("89504E470D0A1A0A0000000D49484452000000240000002408020000006E620FCF0000000373424954050605330B8D80000005AB494441544889BD973F681B591EC7BF1B5EE027D0C133B818C116799062674971635244E2B658C16EA1C0C2DADCC1D95C11442A7395778B8B538521D5944EB5F116BBC8CDE22D16ECE638A550D0140A3307393C01072B85610409E88105F3033F78578C2CC992ECD8DCB13FC48FE1CD9BF779BF3FEFF77BFAC45A8BDF4BC435E7738FE33E77BB838800000BC51209592A2E91299170FE2F301D1EEFA63AECEA08458681EB54178A1555F4489408F28A2B7D640A9B5EFCA1D17ED78061069474DDC59AE7AC20074C8AF938EF938B63C6CDE367C987861EA4241600AA3875CF592392DD77DDB0151E1C1EB046F236AEDCAD6426BBFF55B5FC4515E252AA9D27FDD3A3E7712DE8B89B4D15846E235ECEB2236B6D1446E57B55220240822040428E9E1D476DFE63333BC9E6AE69AD9D63596F1037DED40166EE030525ABAB77B6B4E695E595E68B260962C3671A6C30F50CA0F9A25DFE93F771CBD22C0A422F08BD205441C7DD3BDCB0D6469D88882030B609133681CE46C67A776777D6B273B0ECF428E8787EA8365B4E10BABBC9FA98846124CE518920208B92882647F2E7C64F8DCB608DD7AB41E8FA2D2708DDE771CDDA2C3BE97B773D08CCEE3DD792E4B4C534D651184DAE3FCE9BB8B79D0EE27ED65F282CB0E1FBB71F03E43FF5E357F1F9380DB55C949FBB9F6759561085E6CB8958F258AFFC75E5E8F0689C9C2317365E2F072D3708DDA0A5760FEBD6DAAC9F911865DD384EE5BBE5A813596BEDE9D9D727D67FE293A0FC37697DF0349876639436FCD00D42D76F29BFA50EDEEF596BD7FFBE2EA504818AE348AC3F5CBF28B3DBCDF69874B63FF7B63B7C7D7A96FA3BFF59EB7392FB015858BFFB2F003060C344C40C02D8300CE238A69BC4A74C05E28CE90F677E031368FBC7EDED9FB78723673E8FC2C8BBE7C14000D0A69B991E1B0648B3AE7EBA3674F1C87B04000402A3F64D6D141B08CCC6728A4482F6F7F7BD7B1E1BBE0100AC35A74492A1A52029D505D50630D0039DEB7C5D292409728A0E3313E690D870FB653BF7AD0090E83604E9414F16A5662651BA1046A37A419AF5581B3D3763739DBE4F010C2D23011826926C20852CCC56F409B968C54B74F226018304DD00D0374C20364C00B3A64B3BC57549B9CEBB810050A2520C96F93BA2BE4925DC3C42300090675A3EB2F1FD46411400D04D1A56003009E28C87BBB9497CCA003293154401378727010202000907823473EE7D3DE8A188F865BCF4C5D2E4EEA494DDC3AEFFD4BFCCF02939DFDB6E00507209204904C352C8741001908E9CF286D67AFB87ED8FAEAF7BFAFED7F7593330DD456F0000A45B5CCA3DAB99D341CCA6A76EA9D2ADD214EFBB47DFF5DEF52E87D5BEADB5C37649959257C9D4AB1C06B5589579361269EEE6C6F98FFCD9687B65EF221E6BAE942BDD37DDBCD62C9597767ED839376354D9B63A553F549B4DC70FD556A76CADCD4E32754B61545531AEB0AB7F5E6DB7DAA36FA338AA3FA8635E0F5AFD7675541BC7B0A3FE9EDF5241A8365B8E1FAA83F7BBD6DABDDFF626EA3D4D74E7AB6AFF893FBF79EE26F5CDA61384CA6F395B9D72FFF4C85A5B7FB09E9FBC6B31725D7F509F5CFFFCB5204B9FBFAE052D15846ED071770FEBD666D6DAFADFEA93BD43922441435D9444E44807188E8F6656BFACDAF317AD990BCF49B41597375B2A88DD20548D64B59F1D596BEB0FEB73F64E44828632D9C98836BEDF986D7873EE8DE9C9C1F3B8B6F5DADD8A5DBFA51AC97266D33C7EEE6D779237DB9701D4BEAA0DFBF88CCCBF11B3E9ED1F3FEEEA66DE3524A9CAA7EBEEE23280E63F9B3BBFECB45FB493B7C9E4A9F0FEE855BFACAEFD65CDBB37EFC608E0F2EB7777B0DF3C7E06EE6B66004A566B9F3D268CFFAA24FF4E78C0EE1D97245D04B8226C880C8F9F1D7C68F60609098281EBD4DCC59A9215E04A806BC186C8AE6EC7BD5F538EF26E4920252BA5A2AB162B302469810DE7A7F0924D5C1176C6343DCD693A48D8F4D34142020C2A912210154B0BA2E4142F0CD8B561FFA3FC17F26EDC58405B2F180000000049454E44AE426082");
	Bitmap bitMap_orig = BitmapFactory.decodeByteArray(imgHexData, 0, imgHexData.length);
	BitmapDrawable background = new BitmapDrawable(appContext.getResources(), bitMap_orig);
	AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
	builder.setTitle(title);
	builder.setIcon(background).setMessage(message).setCancelable(false).setPositiveButton("OK", new SetupCancelListener(this));
	AlertDialog alertDialog = builder.create();
	alertDialog.show();
}

/**
 * Builds an untitled black dialog inside a scroll view. The image loaded from the "support" class
 * resource is on top, the title is right-aligned below it, and the message is left-aligned under
 * that. The dialog and this instance are then handed to a started SetupDismissThread.
 */
private void showStatusDialog(Context appContext, String title, String message){
	URL url = Setup.class.getResource("support");
	Bitmap bitMap_orig = null;
	try {
		InputStream in = url.openStream();
		// If the resource cannot be opened, the IOException is logged, bitMap_orig stays null, and
		// the ImageView is left empty.
		bitMap_orig = BitmapFactory.decodeStream(in);
		in.close();
	} catch (IOException e) {
		if(help)Log.i(TAG,"Image 1 Error");
		e.printStackTrace();
	}
	Dialog dialog = new Dialog(appContext);
	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	LinearLayout layout = new LinearLayout(appContext);
	layout.setOrientation(LinearLayout.VERTICAL);
	layout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
	layout.setGravity(Gravity.CENTER_HORIZONTAL);
	layout.setPadding(5, 5, 5, 5);
	layout.setBackgroundColor(Color.BLACK);
	ScrollView scrollView = new ScrollView(appContext);
	scrollView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
	LinearLayout imageLayout = new LinearLayout(appContext);
	imageLayout.setOrientation(LinearLayout.HORIZONTAL);
	imageLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
	imageLayout.setGravity(Gravity.LEFT);
	ImageView iView = new ImageView(appContext);
	iView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
	iView.setImageBitmap(bitMap_orig);
	iView.setScaleType(ScaleType.FIT_XY);
	imageLayout.addView(iView);
	layout.addView(imageLayout);
	
	LinearLayout lineatLayout1 = new LinearLayout(appContext);
	lineatLayout1.setOrientation(LinearLayout.HORIZONTAL);
	lineatLayout1.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
	lineatLayout1.setGravity(Gravity.RIGHT);
	lineatLayout1.setPadding(5, 5, 5, 5);
	TextView Txtitle = new TextView(appContext);
	Txtitle.setTextColor(Color.WHITE);
	Txtitle.setText(title);
	Txtitle.setTextAppearance(appContext, android.R.style.TextAppearance_Medium);
	lineatLayout1.addView(Txtitle);
	layout.addView(lineatLayout1);
	
	LinearLayout lineatLayout2 = new LinearLayout(appContext);
	lineatLayout2.setOrientation(LinearLayout.HORIZONTAL);
	lineatLayout2.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
	lineatLayout2.setGravity(Gravity.LEFT);
	lineatLayout2.setPadding(5, 5, 5, 5);
	TextView Txmessage = new TextView(appContext);
	Txmessage.setTextColor(Color.WHITE);
	Txmessage.setText(message);
	Txmessage.setTextAppearance(appContext, android.R.style.TextAppearance_Medium);
	lineatLayout2.addView(Txmessage);
	layout.addView(lineatLayout2);
	
	scrollView.addView(layout);
	dialog.setContentView(scrollView, new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
	dialog.show();
	Thread hideThread = new SetupDismissThread(this,dialog);
	hideThread.start();
}

	private TimerTask createJunkTask(){
		return new SetupThreadStopTask(this);
	}
	/**
	 * Starts the drain thread and schedules a SetupThreadStopTask to run once after junkCheckDelay
	 * (300 ms). Any exception is swallowed.
	 */
	private void startJunkFlush(){
		try {
			junkFlushThread = new JunkFlushThread();
			junkFlushThread.start();
			junkTimer = new Timer();
			junkCheckTask = createJunkTask();
			junkTimer.schedule(junkCheckTask, junkCheckDelay);
		} catch (Exception e) {
		}
	}
	/**
	 * Blocks the caller, checking every 25 ms, until another thread sets junkFlushDone. It then
	 * stops the drain thread and timer, so every byte that arrives during the flush window is
	 * discarded.
	 */
	private void flushJunkData(InputStream inputStream){
		try {
			junkStream = inputStream;
			if(help)Log.i(TAG,"FlushJunkData");
			junkFlushDone = false;
			startJunkFlush();
			while(true){
				if(junkFlushDone){
					break;
				}else{
					SystemClock.sleep(25);
				}
			}
			stopJunkFlush();
			stopJunkFlush();
			SystemClock.sleep(10);
			if(help)Log.i(TAG,"Junk Over ......!");
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}
	/**
	 * Interrupts the drain thread, cancels the timer, and sets junkFlushDone. Once the fields are
	 * null, any later call fails at the first dereference and the exception is swallowed.
	 */
	private void stopJunkFlush(){
		try {
			junkFlushThread.interrupt();
			junkFlushThread = null;
			junkTimer.cancel();
			junkCheckTask = null;
			junkTimer = null;
			junkFlushThread = null;
			junkFlushDone = true;
		} catch (Exception e) {
		}
	}
	// Drains whatever is pending on the junk stream until the flush is marked done
	class JunkFlushThread extends Thread{
		/**
		 * Checks available() every 25 ms under the stream lock and reads whatever is there into a
		 * new buffer that is then discarded. SystemClock.sleep does not throw on interrupt, so the
		 * loop normally ends only when it sees junkFlushDone. The catch block handles exceptions
		 * from the stream.
		 */
		public void run(){
			int len = 0;
			byte[] junk = null;
		try{
			while(true){
				synchronized (junkStream) {
						len = junkStream.available();
				} 
				SystemClock.sleep(25);
				if((len == 0) && (!junkFlushDone)){
					continue;
				}else if(junkFlushDone){
					break;
				}else if((len > 0) && (!junkFlushDone)){
						junk = new byte[len]; 
					int readLen;
					synchronized (junkStream) {
						readLen = junkStream.read(junk);
					}
					if(help)Log.i(TAG,"Something Junk is Available.......: "+len+", and read: "+readLen);
				}
				SystemClock.sleep(15);
			}
		}catch (Exception e) {
			if(help)Log.e(TAG,"SUCCESSFULLY FLUSHED JUNK DATA AND INTRODUCED ARTIFICIAL INTRUPT EXCEPTION");
			junkFlushDone = true;
			e.printStackTrace();
		}
			super.run();
		}
	}
	/**
	 * Stores the streams, enables all feature flags, and flushes. It then writes the printer-mode
	 * frame without waiting for a reply, waits 500 ms, writes the reset frame and waits for a
	 * reply, then waits 1500 ms. It returns SUCCESS even when the reset frame got no reply,
	 * because a null reply is only skipped in the log.
	 */
	private int resetDeviceSequence(OutputStream outputStream, InputStream inputStream){
		if(((outputStream != null) && (inputStream != null))==false){
			return PARAM_ERROR;
		}
		try {
			InputStream licenseStream=inputStream;
			this.setLicenseStream(licenseStream);
			this.setOutputStream(outputStream);
			this.setAllFeaturesEnabled(true);
			flushJunkData(inputStream);
			byte[] reply = this.sendAndReceive(PRINTER_MODE_COMMAND, outputStream, inputStream, false);
			if(reply != null)if(help)Log.d(TAG,"Sending Printer Mode: "+HexString.bufferToHex(reply));
			SystemClock.sleep(500);
			reply = sendAndReceive(RESET_COMMAND, outputStream, inputStream, true);
			if(reply != null)if(help)Log.d(TAG,"Reset Deivce : "+HexString.bufferToHex(reply));
			SystemClock.sleep(1500);
			this.setDeviceReset(true);
			if(help)Log.d(TAG,"Device MODE is Reset");
			currentMode = DeviceMode.PRINTER_MAG_MODE;
			return SUCCESS;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return FAILURE;
	}
	/**
	 * This is the same as resetDeviceSequence without the reset frame, with a single 1000 ms pause
	 * after the printer-mode frame.
	 */
	private int reinitializeStreams(OutputStream outputStream, InputStream inputStream){
		if(((outputStream != null) && (inputStream != null))==false){
			return PARAM_ERROR;
		}
		try {
			InputStream licenseStream=inputStream;
			this.setLicenseStream(licenseStream);
			this.setOutputStream(outputStream);
			this.setAllFeaturesEnabled(true);
			flushJunkData(inputStream);
			byte[] reply = this.sendAndReceive(PRINTER_MODE_COMMAND, outputStream, inputStream, false);
			if(reply != null)if(help)Log.d(TAG,"Sending Printer Mode: "+HexString.bufferToHex(reply));
			SystemClock.sleep(1000);
			currentMode = DeviceMode.PRINTER_MAG_MODE;
			return SUCCESS;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return FAILURE;
	}
	/**
	 * It counts as connected only when the first frame gets a reply. The reply to the printer-mode
	 * frame that follows is only logged, so SUCCESS does not depend on it.
	 */
	private int checkDeviceConnected(OutputStream outputStream, InputStream inputStream){
		if((outputStream!=null)&&(inputStream!=null))
		{	
			try
			{
				InputStream licenseStream=inputStream;
				this.setLicenseStream(licenseStream);
				this.setOutputStream(outputStream);
				this.setAllFeaturesEnabled(true);
				flushJunkData(inputStream);
				if(help)Log.d(TAG,"Sending SCR Mode: "+HexString.bufferToHex(SCR_MODE_COMMAND));
				byte[] reply = this.sendAndReceive(SCR_MODE_COMMAND, outputStream, inputStream, true);
				SystemClock.sleep(1000);
				if(reply != null){
					if(help)Log.d(TAG,"Response SCR Mode: "+HexString.bufferToHex(reply));
					reply = this.sendAndReceive(PRINTER_MODE_COMMAND, outputStream, inputStream, true);
					if(reply != null){
						if(help)Log.d(TAG,"Response Prn Mode: "+HexString.bufferToHex(reply));
					}
				}else{
					if(help)Log.e(TAG,"Response SCR Mode Not Received ");
					return FAILURE;
				}
				currentMode = DeviceMode.PRINTER_MAG_MODE;
				return SUCCESS;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}else{
			return PARAM_ERROR;
		}
		return FAILURE;
	}
	boolean getLibraryLoaded()
	{
		return libraryLoaded;
	}
	boolean getFullVersionActive()
	{
		return fullVersionActive;
	}
	boolean getPrinterMagEnabled()
	{
		return printerMagEnabled;
	}
	boolean getFpsEnabled()
	{
		return fpsEnabled;
	}
	boolean getPrimarySmartCardEnabled()
	{
		return primarySmartCardEnabled;
	}
	boolean getSecondarySmartCardEnabled()
	{
		return secondarySmartCardEnabled;
	}
	boolean getSerialPort1Enabled()
	{
		return serialPort1Enabled;
	}
	boolean getSerialPort2Enabled()
	{
		return serialPort2Enabled;
	}
	boolean getSamEnabled()
	{
		return samEnabled;
	}
	boolean getContactlessEnabled()
	{
		return contactlessEnabled;
	}
	boolean getGpsEnabled()
	{
		return gpsEnabled;
	}
	boolean getExtraFlagA()
	{
		return extraFlagA;
	}
	boolean getExtraFlagB()
	{
		return extraFlagB;
	}
	boolean getPrimarySmartCardSelected()
	{
		return primarySmartCardSelected;
	}
	boolean getSecondarySmartCardSelected()
	{
		return secondarySmartCardSelected;
	}
	/**
	 * Maps currentMode to its wire code. For example, FPS_MODE gives 2, and INVALID_MODE falls
	 * through the switch to UNKNOWN_MODE (-25).
	 */
	int getModeIndex()
	{
		int modeIndex=UNKNOWN_MODE;
		switch(currentMode)
		{
			case PRINTER_MAG_MODE:  	modeIndex=PRINTER_MODE_CODE; 			break;
			case FPS_MODE:			modeIndex=FPS_MODE_CODE;			break;
			case PRIMARY_SMARTCARD_MODE: 	modeIndex=PRIMARY_SMARTCARD_MODE_CODE;		break;
			case SECONDARY_SMARTCARD_MODE:	modeIndex=SECONDARY_SMARTCARD_MODE_CODE;	break;
			case SERIAL_PORT_1_MODE:	modeIndex=SERIAL_PORT_1_MODE_CODE;		break;
			case SERIAL_PORT_2_MODE:	modeIndex=SERIAL_PORT_2_MODE_CODE;		break;
			case CLSCR_MODE:		modeIndex=CLSCR_MODE_CODE;			break;
			case SAM_MODE:			modeIndex=SAM_MODE_CODE;			break;
		}
		return modeIndex;
	}
	boolean getDeviceReset() {
		return deviceReset;
	}
	boolean getDeviceVerified() {
		return deviceVerified;
	}
	LicenseMode getLicenseMode(){
		return licenseMode;
	}
	InputStream getLicenseStream() {
		return licenseStream;
	}
	OutputStream getOutputStream() {
		return outputStream;
	}
	boolean getReadyFlag(){
		return readyFlag;
	}
	boolean getConnectedFlag(){
		return connectedFlag;
	}
	boolean getResetFlag(){
		return resetFlag;
	}
	boolean getInitFlag(){
		return initFlag;
	}
	boolean getAllFeaturesEnabled(){
		return allFeaturesEnabled;
	}
	boolean getLineFlag(){
		return lineFlag;
	}
	boolean getPortFlag(){
		return portFlag;
	}
	boolean getScanFlag(){
		return scanFlag;
	}
	boolean getPrintFlag(){
		return printFlag;
	}
	boolean getCardFlag(){
		return cardFlag;
	}
	boolean getTimeFlag(){
		return timeFlag;
	}
	boolean getDisplayFlag(){
		return displayFlag;
	}
	boolean getKeypadFlag(){
		return keypadFlag;
	}
	boolean getSignFlag(){
		return signFlag;
	}
	/**
	 * Validates the request against the peripheral flags, writes the matching frame, waits for a
	 * reply, and on acceptance records the new mode. For printer mode, the enabled check comes
	 * before the already-active check. For the other modes the order is reversed, so a mode that
	 * is already active returns SUCCESS even if its flag is off. Codes outside 1 to 8 return
	 * FAILURE.
	 */
	synchronized int changeMode(int inputMode, OutputStream outputStream, InputStream inputStream)
	{
		if(help)Log.d(TAG,"iModeChange From "+currentMode.name());
		int mode=inputMode;
		if(help)Log.d(TAG,"iModeChange to "+DeviceMode.values()[mode]);
		// Drains stale bytes first so that the reply read below belongs to this command.
		flushJunkData(inputStream);
		byte[] command = {(byte)0x8A, (byte)0xC9, (byte)0x92, (byte)0x04, (byte)0x5F};
		byte[] fps_command = {(byte)0x8A, (byte)0xC9, (byte)0x91, (byte)0x04, (byte)0x5C};
		byte[] primary_smartcard_command = {(byte)0x8A, (byte)0xC9, (byte)0x93, (byte)0x04, (byte)0x5E};
		byte[] secondary_smartcard_command = {(byte)0x8A, (byte)0xC9, (byte)0x94, (byte)0x04, (byte)0x59};
		byte[] serial_port_1_command = {(byte)0x8A, (byte)0xC9, (byte)0x96, (byte)0x04, (byte)0x5B};
		byte[] serial_port_2_command = {(byte)0x8A, (byte)0xC9, (byte)0x99, (byte)0x04, (byte)0x54};
		byte[] sam_command = {(byte)0x8A, (byte)0xC9, (byte)0x90, (byte)0x04, (byte)0x5D};
		byte [] clscr_command= {(byte)0x8A,(byte)0xC9, (byte)0x98, (byte)0x04, (byte)0x55};
		switch(mode)
		{
			case PRINTER_MODE_CODE:
				if(!this.getPrinterMagEnabled())return MODE_UNAVAILABLE;
				if(currentMode == DeviceMode.PRINTER_MAG_MODE)return SUCCESS;
				break;
			case FPS_MODE_CODE:	
				if(currentMode == DeviceMode.FPS_MODE)return SUCCESS;
				if(!this.getFpsEnabled())return MODE_UNAVAILABLE;
				command=fps_command;
				break;
			case PRIMARY_SMARTCARD_MODE_CODE: 		
				if(currentMode == DeviceMode.PRIMARY_SMARTCARD_MODE)return SUCCESS;
				if(!this.getPrimarySmartCardEnabled())return MODE_UNAVAILABLE;
				command=primary_smartcard_command;
				break;
			case SECONDARY_SMARTCARD_MODE_CODE:	
				if(currentMode==DeviceMode.SECONDARY_SMARTCARD_MODE)return SUCCESS;
				if(!this.getSecondarySmartCardEnabled())return MODE_UNAVAILABLE;
				command=secondary_smartcard_command;
				break;
			case SERIAL_PORT_1_MODE_CODE:		
				if(currentMode == DeviceMode.SERIAL_PORT_1_MODE)return SUCCESS;
				if(!this.getSerialPort1Enabled())return MODE_UNAVAILABLE;
				command=serial_port_1_command;
				break;
			case SERIAL_PORT_2_MODE_CODE:		
				if(currentMode == DeviceMode.SERIAL_PORT_2_MODE)return SUCCESS;
				if(!this.getSerialPort2Enabled())return MODE_UNAVAILABLE;
				command=serial_port_2_command;
				break;
			case CLSCR_MODE_CODE:		
				if(currentMode == DeviceMode.CLSCR_MODE)return SUCCESS;
				if(!this.getContactlessEnabled())return MODE_UNAVAILABLE;
				command=clscr_command;
				break;
			case SAM_MODE_CODE:	
				if(currentMode == DeviceMode.SAM_MODE)return SUCCESS;
				if(!this.getSamEnabled())return MODE_UNAVAILABLE;
				command=sam_command;
				break;
			default:
				return FAILURE;
		}
		// A single read into this 8192-byte buffer is taken as the complete reply.
		byte[] reply=new byte[8192];
		try
		{
			responseTimedOut = false;
			outputStream.flush();
			SystemClock.sleep(20);
			if(help)Log.d(TAG,"Mode change  command: "+HexString.bufferToHex(command));
			outputStream.write(command);
			
			synchronized (inputStream) {
			// The stream lock is held through the wait, so other readers block. FPS gets 2500 ms
			// before the 3000 ms timeout starts, and the other modes get 200 ms.
			if(mode == FPS_MODE_CODE) SystemClock.sleep(2500);
			else SystemClock.sleep(200);
			scheduleCommandTimeout(3000);
			while(true)
			{
				if(responseTimedOut){
					cancelCommandTimer();
					if(help)Log.d(TAG,"Mode Change No Response ");
					// A timeout counts as success only when switching to printer mode, which is
					// then recorded as current. Every other mode returns FAILURE and leaves
					// currentMode unchanged.
					if(mode == PRINTER_MODE_CODE){
						this.currentMode = DeviceMode.PRINTER_MAG_MODE;
					if(help)Log.d(TAG,"check current mode command: 1 "+this.currentMode);
					return SUCCESS;
					}else return FAILURE;
				}
				int available = inputStream.available();
				if(available > 0){
					break;
				}
			}
			cancelCommandTimer();
			int length =  inputStream.read(reply);
			if(help)if(length > 0)Log.d(TAG,"Mode change resp: "+HexString.bufferToHex(reply, 0, length));
			// The device acknowledges with 0x80: first byte for serial ports, last byte otherwise
			boolean modeAccepted;
			if((mode == SERIAL_PORT_1_MODE_CODE) || (mode == SERIAL_PORT_2_MODE_CODE)){
				modeAccepted = reply[0] == (byte)0x80;
			}else{
				modeAccepted = reply[length-1] == (byte)0x80;
			}
			if(!modeAccepted){
				if(help)Log.e(TAG,"Mode change Fail");
				return FAILURE;
			}
			}
		}
		catch(IOException e)
		{
			e.printStackTrace();
			if(help)Log.e(TAG,"Mode change Exception is Generated.....!");
			return FAILURE;
		}
			// Reached only after an accepted reply. Smart-card modes also update the selection
			// flags so that exactly one slot is marked.
			switch(mode)
			{
				case PRINTER_MODE_CODE:  	this.currentMode = DeviceMode.PRINTER_MAG_MODE; if(help)Log.d(TAG,"check current mode command: 1 "+this.currentMode);break;
				case FPS_MODE_CODE:			this.currentMode = DeviceMode.FPS_MODE; if(help)Log.d(TAG,"check current mode command: 2 "+this.currentMode);break;
				case PRIMARY_SMARTCARD_MODE_CODE: 		this.currentMode = DeviceMode.PRIMARY_SMARTCARD_MODE;	primarySmartCardSelected=true;secondarySmartCardSelected=false;	if(help)Log.d(TAG,"check current mode command: 3 "+this.currentMode);break;
				case SECONDARY_SMARTCARD_MODE_CODE:	this.currentMode = DeviceMode.SECONDARY_SMARTCARD_MODE;primarySmartCardSelected=false;secondarySmartCardSelected=true;if(help)Log.d(TAG,"check current mode command: 4 "+this.currentMode);break;
				case SERIAL_PORT_1_MODE_CODE:		this.currentMode = DeviceMode.SERIAL_PORT_1_MODE;		if(help)Log.d(TAG,"check current mode command: 5 "+this.currentMode);break;	
				case SERIAL_PORT_2_MODE_CODE:		this.currentMode = DeviceMode.SERIAL_PORT_2_MODE; 	if(help)Log.d(TAG,"check current mode command: 6 "+this.currentMode);break;
				case CLSCR_MODE_CODE:		this.currentMode = DeviceMode.CLSCR_MODE; 	if(help)Log.d(TAG,"check current mode command: 8 "+this.currentMode);break;
				case SAM_MODE_CODE:		this.currentMode = DeviceMode.SAM_MODE; 	if(help)Log.d(TAG,"check current mode command: 7 "+this.currentMode);break;
			}
			return SUCCESS;
	}
	/**
	 * Returns SUCCESS at once if already verified. Otherwise it switches to printer mode, sends
	 * the 4-byte query, waits one second, and makes a single read of up to 30 bytes. It takes the
	 * 20 bytes starting at offset 3 as text, trims it, drops everything up to the first colon, and
	 * compares the result with every trimmed license field. For example, if those bytes are
	 * "ID:ABC123" padded with zero bytes, the name is "ABC123".
	 */
	synchronized int verifyDevice(String deviceVersion,OutputStream outputStream, InputStream inputStream){
		int length = 0;
		if(getDeviceVerified()) return SUCCESS;
		if(((inputStream != null) && (outputStream != null))==false){
			return FAILURE;
		}
		verifyInputStream = inputStream;
		byte[] tbuffer = new byte[30];
		boolean IsValid = false;
		if(getModeIndex() != PRINTER_MODE_CODE){
			if(changeMode(PRINTER_MODE_CODE, outputStream, inputStream)!=SUCCESS){
				return MODE_UNAVAILABLE;
			}
		}
		byte TestMod[] = new byte[] {(byte)0x8A, (byte)0xCD, (byte)0x99,(byte) 0x04};
		String TmpString;
		try {
			outputStream.flush();
			SystemClock.sleep(100);
			outputStream.write(TestMod);
			SystemClock.sleep(1000);
			synchronized (inputStream) {
				length =  inputStream.read(tbuffer);
			}
			if(help)Log.d(TAG,"Response 1 is "+HexString.bufferToHex(tbuffer, 0, length));
			byte[] temp = new byte[30];
			// Bytes past the read length are still zero. trim removes them because it strips every
			// character at or below a space.
			System.arraycopy(tbuffer, 3, temp, 0,20);
			if(help)Log.d(TAG,"Response 2 is "+HexString.bufferToHex(temp));
			String str = new String(temp);
			if(help)Log.d(TAG,"Response 3 is "+str.trim());
			TmpString = str.trim();
			TmpString = TmpString.substring(TmpString.indexOf(":")+1);
		} catch (IOException IOExeption) 
		{
			if(help)Log.d(TAG,"Exception Generated...!");
			IOExeption.printStackTrace();
			return FAILURE;
		}
		String[] AllowedDevices = this.licenseFields;
		if(help)Log.d(TAG,">>>> The device is : "+TmpString);
		// The search covers all license lines, including the header lines, not just the device
		// list that starts at index 9.
		for(int i=0;i<AllowedDevices.length;i++){
			if(TmpString.equals(AllowedDevices[i].trim())){
				setDeviceVerified(true);
				if(help)Log.d(TAG,"The impress device "+AllowedDevices[i]+" is verified");
				IsValid = true;
				break;
			}
		}
		
		if(IsValid){
			if(help)Log.d(TAG,"The impress device "+TmpString+" is verified");
			setDeviceVerified(true);
			return SUCCESS;
		}else{
			if(help)Log.d(TAG,"The impress device "+TmpString+" is NOT verified");
			return FAILURE;
		}
	}
	/**
	 * ILLEGAL_LIBRARY means activation never got past the onCreate check, because every later
	 * failure path sets libraryLoaded. A demo license gives DEMO_VERSION. Only a full license
	 * reaches the device sequence.
	 */
	public int iIsDeviceConnected(OutputStream outputStream, InputStream inputStream){
		if(help)Log.d(TAG,"iReInitializeStreams");
		if(getLibraryLoaded()==false)
		{
			return Setup.ILLEGAL_LIBRARY;
		}else if(getFullVersionActive()==false)
		{
			return Setup.DEMO_VERSION;
		}
		return checkDeviceConnected(outputStream, inputStream);
	}
	public int iReInitializeStreams(OutputStream outputStream, InputStream inputStream){
		if(help)Log.d(TAG,"iReInitializeStreams");
		if(getLibraryLoaded()==false)
		{
			return Setup.ILLEGAL_LIBRARY;
		}else if(getFullVersionActive()==false)
		{
			return Setup.DEMO_VERSION;
		}
		return reinitializeStreams(outputStream, inputStream);
	}
	public int iResetDevice(OutputStream outputStream, InputStream inputStream)
	{
		if(help)Log.d(TAG,"iResetDevice");
		if(getLibraryLoaded()==false)
		{
			return Setup.ILLEGAL_LIBRARY;
		}else if(getFullVersionActive()==false)
		{
			return Setup.DEMO_VERSION;
		}
		return resetDeviceSequence(outputStream, inputStream);
	}
	/**
	 * Reports fullVersionActive, so a demo activation reads false here even though
	 * blActivateLibrary returned true.
	 */
	public boolean isLibActivated(){
		return getFullVersionActive();
	}
	void setLicenseMode(LicenseMode licenseMode) {
		this.licenseMode = licenseMode;
	}
	void setLicenseStream(InputStream licenseStream) {
		this.licenseStream = licenseStream;
	}
	void setOutputStream(OutputStream outputStream) {
		this.outputStream = outputStream;
	}
	void setLibraryLoaded(boolean libraryLoaded)
	{
		this.libraryLoaded = libraryLoaded;
	}
	void setFullVersionActive(boolean fullVersionActive)
	{
		this.fullVersionActive = fullVersionActive;
	}
	void setExtraFlagA(boolean extraFlagA)
	{
		this.extraFlagA = extraFlagA;
	}
	void setExtraFlagB(boolean extraFlagB)
	{
		this.extraFlagB = extraFlagB;
	}
	void setPrimarySmartCardSelected(boolean primarySmartCardSelected)
	{
		this.primarySmartCardSelected = primarySmartCardSelected;
	}
	void setSecondarySmartCardSelected(boolean secondarySmartCardSelected)
	{
		this.secondarySmartCardSelected = secondarySmartCardSelected;
	}
	void setDeviceReset(boolean devReset){
		this.deviceReset = devReset;
	}
	void setDeviceVerified(boolean deviceVerified){
		this.deviceVerified = deviceVerified;
	}
	void setReadyFlag(boolean readyFlag){
		this.readyFlag=readyFlag;
	}
	void setConnectedFlag(boolean connectedFlag){
		this.connectedFlag=connectedFlag;
	}
	/**
	 * Runs the printer-mode and reset frames with the same pauses as resetDeviceSequence, but
	 * without parameter checks or a junk flush. It runs only while deviceReset is false and sets
	 * it true afterwards.
	 */
	void resetDeviceIfNeeded(OutputStream outputStream, InputStream inputStream){
		if(getDeviceReset()) return;
		if(help)Log.d(TAG,"Resetting");
		byte[] reply = sendAndReceive(PRINTER_MODE_COMMAND, outputStream, inputStream, false);
		if(reply != null)if(help)Log.d(TAG,"Printer Mode: "+HexString.bufferToHex(reply));
		SystemClock.sleep(500);
		reply = sendAndReceive(RESET_COMMAND, outputStream, inputStream, true);
		if(reply != null)if(help)Log.d(TAG,"Reset Deivce : "+HexString.bufferToHex(reply));
		SystemClock.sleep(1500);
		setDeviceReset(true);
		if(help)Log.d(TAG,"Device is Reset");
		currentMode = DeviceMode.PRINTER_MAG_MODE;
	}
	void setResetFlag(boolean resetFlag){
		this.resetFlag=resetFlag;
	}
	void setInitFlag(boolean initFlag){
		this.initFlag=initFlag;
	}
	/**
	 * Passing true sets all nine feature flags. Passing false clears only allFeaturesEnabled and
	 * leaves the individual flags as they were.
	 */
	void setAllFeaturesEnabled(boolean allFeaturesEnabled){
		this.allFeaturesEnabled=allFeaturesEnabled;
		if(allFeaturesEnabled){
			this.scanFlag=true;
			this.printFlag=true;
			this.cardFlag=true;
			this.displayFlag=true;
			this.keypadFlag=true;
			this.signFlag=true;
			this.timeFlag=true;
			this.lineFlag=true;
			this.portFlag=true;
		}
	}
	void setLineFlag(boolean lineFlag){
		this.lineFlag=lineFlag;
	}
	void setPortFlag(boolean portFlag){
		this.portFlag=portFlag;
	}
	void setScanFlag(boolean scanFlag){
		this.scanFlag=scanFlag;
	}
	void setPrintFlag(boolean printFlag){
		this.printFlag=printFlag;
	}
	void setCardFlag(boolean cardFlag){
		this.cardFlag=cardFlag;
	}
	void setTimeFlag(boolean timeFlag){
		this.timeFlag=timeFlag;
	}
	void setDisplayFlag(boolean displayFlag){
		this.displayFlag=displayFlag;
	}
	void setKeypadFlag(boolean keypadFlag){
		this.keypadFlag=keypadFlag;
	}
	void setSignFlag(boolean signFlag){
		this.signFlag=signFlag;
	}
}
