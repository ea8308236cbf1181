package com.evdetra.api;
import android.os.SystemClock;
import android.util.Log;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class Printer
{

	// Reads and discards whatever arrives on the input stream until stopped.
	class InputDrainer extends Thread
	{
		private InputDrainer() {}

		@Override
		public void run()
		{
			try
			{
				while( true )
				{
					int available;
					// available() and read() both lock on the input stream, so other code that
					// locks on the same stream cannot interleave with the drain.
					synchronized( Printer.this.input )
					{
						available = Printer.this.input.available();
					}
					SystemClock.sleep(50);
					// When nothing is waiting the loop keeps polling. Otherwise it waits another
					// 25 ms and rechecks stopped before touching the stream.
					if( available == 0 && !Printer.this.stopped )
						continue;
					SystemClock.sleep(25);
					if( Printer.this.stopped )
						break;
					if( available > 0 && !Printer.this.stopped )
					{
						// The buffer is sized to the count reported by available() earlier, so
						// only bytes already waiting are consumed.
						byte[] discard = new byte[available];
						synchronized( Printer.this.input )
						{
							Printer.this.input.read(discard);
						}
					}
					SystemClock.sleep(50);
				}
			}
			catch( Exception e )
			{
				Printer.this.stopped = true;
				e.printStackTrace();
			}
			super.run();
		}
	}

	private class PrintItem
	{
		public boolean flagged;
		public byte code;
		public String text;
		public byte[] binary = null;
		public boolean isText = true;
	}

	private static final String TAG = "Prowess SDK 1.1.2 Printer";
	public static final int PR_FAIL = -1;
	public static final int PR_SUCCESS = 0;
	public static final int PR_PAPER_OUT = -2;
	public static final int PR_PLATEN_OPEN = -3;
	public static final int PR_HIGH_HEADTEMP = -4;
	public static final int PR_LOW_HEADTEMP = -5;
	public static final int PR_IMPROPER_VOLTAGE = -7;
	public static final int PR_NO_DATA = -8;
	public static final int PR_BMP_FILE_NOT_FOUND = -9;
	public static final int PR_PARAM_ERROR = -10;
	public static final int PR_NO_RESPONSE = -11;
	public static final int PR_FONT_ORIENTATION_MISMATCH = -12;
	public static final int PR_LIMIT_EXCEEDED = -13;
	public static final int PR_CHARACTER_NOT_SUPPORTED = -14;
	public static final int PR_ILLEGAL_LIBRARY = -50;
	public static final int PR_DEMO_VERSION = -51;
	public static final int PR_INACTIVE_PERIPHERAL = -52;
	public static final int PR_INVALID_DEVICE_ID = -53;
	public static final byte PR_FONTLARGENORMAL = 1;
	public static final byte PR_FONTLARGEBOLD = 2;
	public static final byte PR_FONTSMALLNORMAL = 3;
	public static final byte PR_FONTSMALLBOLD = 4;
	public static final byte PR_FONTULLARGENORMAL = 5;
	public static final byte PR_FONTULLARGEBOLD = 6;
	public static final byte PR_FONTULSMALLNORMAL = 7;
	public static final byte PR_FONTULSMALLBOLD = 8;
	public static final byte PR_FONT180LARGENORMAL = 9;
	public static final byte PR_FONT180LARGEBOLD = 10;
	public static final byte PR_FONT180SMALLNORMAL = 11;
	public static final byte PR_FONT180SMALLBOLD = 12;
	public static final byte PR_FONT180ULLARGENORMAL = 13;
	public static final byte PR_FONT180ULLARGEBOLD = 14;
	public static final byte PR_FONT180ULSMALLNORMAL = 15;
	public static final byte PR_FONT180ULSMALLBOLD = 16;
	public static final byte BARCODE2OF5COMPRESSED = 1;
	public static final byte BARCODE2OF5UNCOMPRESSED = 2;
	public static final byte BARCODE3OF9COMPRESSED = 3;
	public static final byte BARCODE3OF9UNCOMPRESSED = 4;
	public static final byte BARCODEEAN13STANDARD = 5;
	private static byte fontCode = 0x00;
	private static boolean smallFont = false;
	private static Vector<PrintItem> commandQueue;
	private static boolean pendingFlag = false;
	byte lastFont = 0x00;
	private static final int errUnknownCode = -6;

	private static final byte commandPrefix = (byte)0xC3;   // 1100 0011
	private static final int dataLimit = 240;
	Setup gSetup;
	OutputStream output;
	InputStream input;
	static volatile boolean busy = false;

	/**
	 * This copies Setup.help once, when the class is initialised. Later changes to Setup.help are
	 * not seen here.
	 */
	static volatile boolean help = Setup.help;
	private static final byte escapeByte = (byte)0x8A;
	private static final byte stepSize  = 4;
	private static final byte blockSize = 4;

	private Timer pollTimer;

	private TimerTask pollTask;

	private TimerTask cleanupTask;

	private static Timer sharedTimer;

	int elapsedTicks = 0;

	private long pollIntervalMs = 200;

	volatile boolean stopped = false;

	private byte[][] packetBuffers;
	byte[] pendingBytes;

	byte[] rawBytes;

	private long timeoutMs = 15000;
	private int batteryState = 0;
	private boolean altDither = false;

	InputDrainer drainer;

	private int fileType;
	private int fileSize;
	private int dataOffset;

	private int imageWidth;
	private int imageHeight;
	private int bitsPerPixel;

	private int imageDataSize;
	private int rowPadding;

	public Printer(Setup gSetup, OutputStream output, InputStream input) throws Exception
	{
		if( gSetup == null || output == null || input == null )
			throw new Exception("Null Parameters");
		this.input = input;
		this.output = output;
		// commandQueue is static, so constructing any Printer replaces the queue shared by every
		// instance.
		commandQueue = new Vector<PrintItem>();
		this.gSetup = gSetup;
		gSetup.setCardFlag(false);
	}

	private void reopenStreams()
	{
		// The input side is taken from getLicenseStream, not from a plain input getter, and the
		// card flag is cleared again, as in the constructor.
		this.input = gSetup.getLicenseStream();
		this.output = gSetup.getOutputStream();
		gSetup.setCardFlag(false);
		if (help)
			Log.d(TAG, "IO streams Printer re initialized");
	}

	private int checkReady()
	{
		synchronized(this)
		{
			// The checks run in a fixed order: peripheral enabled, then library loaded, and only
			// then the device reset and the license check.
			if( !gSetup.getPrinterMagEnabled() )
			{
				return PR_INACTIVE_PERIPHERAL;
			}
			if( !gSetup.getLibraryLoaded() )
			{
				return PR_ILLEGAL_LIBRARY;
			}
			gSetup.resetDeviceIfNeeded( output, input );
			//Check license Mode
			if(gSetup.getLicenseMode() == Setup.LicenseMode.DEVICE_LIST)
			{
				if( gSetup.getDeviceVerified() )
					return PR_SUCCESS;
				// verifyDevice reports success as 10. Any other result is treated as an invalid
				// device id.
				if( gSetup.verifyDevice(null, output, input) == 10 )
					return PR_SUCCESS;
				return PR_INVALID_DEVICE_ID;
			}
			else if( gSetup.getLicenseMode() == Setup.LicenseMode.FULL_VERSION )
			{
				return PR_SUCCESS;
			}
			if( gSetup.getLicenseMode() == Setup.LicenseMode.DEMO_MODE )
			{
				return PR_SUCCESS;
			}
			else
				return PR_ILLEGAL_LIBRARY;
		}
	}

	private void pauseBriefly()
	{
		if (help)
			Log.d(TAG, "<<<<<<<<< Doing Delay >>>>>>>>>>");
		try{
			// SystemClock.sleep does not throw on interrupt, so this always blocks for the full
			// 3000 ms.
			SystemClock.sleep(3000);
		}catch(Exception e){
			return;
		}
		if (help)
			Log.d(TAG, "<<<<<<<<< Done Delay >>>>>>>>>>>>");
	}

	private int printSingleBatches()
	{
		if( help )
			Log.e(TAG, ">>>>>>>>>>>>>>>>>>> loopToPrintRev ");

		int totalElements = commandQueue.size();

		//If there is nothing to print, return PR_NO_DATA
		if(commandQueue.isEmpty())
			return PR_NO_DATA;
		if( help )
			Log.d(TAG, ">>Total Elements: " + totalElements);
		try{
			ArrayList<byte[]> list = new ArrayList<byte[]>();

			for ( int i=0; i<commandQueue.size()  ; i++)
			{
				if( help )
					Log.d(TAG, ">>> ");
				// Get this item in the queue.
				PrintItem textItem = commandQueue.get(i);
				//Store command code
				byte code = textItem.code;
				if(textItem.isText)
				{
					// The negative limit keeps trailing empty strings, so "abc\n" yields "abc" and
					// "", and the trailing blank line is still printed.
					String[] dataRet = textItem.text.split("\n",-1);

					boolean bigString = textItem.flagged;
					boolean isRev = isLandscapeFont(textItem.code);

					if( help )
						Log.d(TAG, "     >>> Current Font <" + HexString.bufferToHex( new byte[]{ code } ) + ">, Orientation rev: " + isRev);

					if( !isRev )
					{
						// top to bottom is fine.
						for( int c = 0; c < dataRet.length; c++ )
						{
							String[] lines;
							// Flagged items wrap at 42 characters, all others at 24.
							if( bigString )
								lines = splitFixedWidth( dataRet[ c ], 42 );
							else
								lines = splitFixedWidth( dataRet[ c ], 24 );

							for( int l = 0; l < lines.length; l++ )
							{
								// Every entry starts with its font code byte, which is why the
								// logs below decode from offset 1.
								byte[] data = prependByte( code, lines[ l ].getBytes() );
								list.add( data );
								if( help )
								{
									Log.d(TAG, ">>> >> > " + lines[ l ] );
									Log.d(TAG, ">>> " + HexString.bufferToHex( data ) );
								}
							}
						}
					}
					else
					{
						// reversed fonts are queued from bottom to top
						for( int c = dataRet.length - 1; c >= 0; c-- )
						{
							String[] lines;
							if( bigString )
								lines = splitFixedWidth( dataRet[ c ], 42 );
							else
								lines = splitFixedWidth( dataRet[ c ], 24 );

							for( int l = lines.length - 1; l >= 0; l-- )
							{
								byte[] data = prependByte( code, lines[ l ].getBytes() );
								list.add( data );
								if( help )
								{
									Log.d(TAG, "<<< << < " + lines[ l ] );
									Log.d(TAG, "<<< " + HexString.bufferToHex( data ) );
								}
							}
						}
					}
				}
				else
				{
					// Binary items are queued whole, with no splitting or reordering.
					list.add( prependByte( code, textItem.binary ) );
					if( help )
						Log.d(TAG, ">>> >> > CONTINUING DUE TO BINARY DATA ");
				}
			}

			if (help) Log.d(TAG, "");
			if (help) Log.d(TAG, "<><><><><><><><><><><><><><><><><><><><><><><><><><><><>");
			if (help) Log.d(TAG, "");

			// PREPARE THE PACKET
			int lIndex = list.size();
			byte[][] packet = new byte[lIndex][];
			for( int i=0; i < list.size(); i++ ) {
				packet[ i ] = list.get( i );
				if( help )
					Log.d(TAG,  "===>>> <" + i + ">: " + new String( packet[ i ], 1, packet[i].length - 1 ) );
			}
			if( help )
				Log.e(TAG,  "--------------------------------------------------------------------");
			int tLen = 0;
			for( int i=0; i<packet.length; i++ ) {
				if (help)  Log.d(TAG,  "===>>> <" + i + ">: " + new String(packet[ i ], 1, packet[i].length - 1));
				if (help)  Log.d(TAG, ":::>>> Len: " + packet[ i ].length + " " + HexString.bufferToHex( packet[ i ] ) + ", " + (i+1) );
				// The total includes each entry's leading code byte and is used only for logging.
				tLen += packet[ i ].length;
			}
			if( help )
				Log.d(TAG, "Total Len: " + tLen);
			if (help) Log.d(TAG, "");
			if (help) Log.d(TAG, "<><><><><><><><><><><><><><><><><><><><><><><><><><><><>");
			if (help) Log.d(TAG, "");

			// Zero or one packet goes out as a single frame.
			if( packet.length <= 1 )
			{
				ByteBuffer b = new ByteBuffer();
				for( int i=0; i < packet.length; i++ )
				{
					b.appendBytes( packet[ i ] );
				}
				byte[] fullPacket = b.getBuffer();
				fullPacket = buildFrame( fullPacket );

				if( help )
					Log.d(TAG, ">>>>>>>>>> " + HexString.bufferToHex( fullPacket ) );
				return sendPackets( new byte[][] { fullPacket } );
			}
			else
			{
				if( help )
					Log.d(TAG, ":::>>> Multiple Packets: " + packet.length + " Total Length: " + tLen );
				// With a divisor of 1 the residue is always 0 and every packet becomes its own
				// frame. Example: 3 packets give three frames, one per packet.
				int quotient = packet.length / 1;
				int residue = packet.length % 1;
				if (help) Log.d(TAG, ":::>>> q:" + quotient + ", r:" + residue + ", lim:" + (residue > 0 ? (quotient+1) : quotient ));

				byte finalPacket[][] = new byte[residue > 0 ? (quotient+1) : quotient ] [];
				int fPacIndex = 0;
				ByteBuffer b = new ByteBuffer();
				int sent = 0;
				b.appendBytes( packet[ 0 ] );
				String comps = "";
				for( int i = 1; i < packet.length; i++)
				{
					comps  = comps.concat( String.format(" i:%3d", i) );

					// (i % 1) is always 0, so the previous packet is flushed on every pass.
					if(  (i%1)==0 ) {
						finalPacket[ fPacIndex++ ] = b.getBuffer();
						String msg = comps.concat( String.format(" >r:%2d Len: %d\n", residue, finalPacket[fPacIndex-1].length) );
						String dat = "<" + new String( finalPacket[fPacIndex-1] ) + ">";
						sent += finalPacket[fPacIndex - 1].length;

						finalPacket[fPacIndex-1] = buildFrame( finalPacket[fPacIndex-1] );
						if (help) Log.d(TAG, ">> " + msg + ", cmdLen: " + finalPacket[fPacIndex-1].length );
						if (help) Log.i(TAG, ">> " + dat );

						comps = "";
						b = new ByteBuffer();
					}
					b.appendBytes( packet[ i ] );
					if (i == packet.length -1) {
						finalPacket[ fPacIndex++ ] = b.getBuffer();
						String msg = comps.concat( String.format(" >r:%2d Len: %d\n", residue, finalPacket[fPacIndex-1].length) );
						String dat = "<" + new String( finalPacket[fPacIndex-1] ) + ">";
						sent += finalPacket[fPacIndex - 1].length;

						finalPacket[fPacIndex-1] = buildFrame( finalPacket[fPacIndex-1] );
						if (help) Log.d(TAG, ">> " + msg + ", cmdLen: " + finalPacket[fPacIndex-1].length );
						if (help) Log.i(TAG, ">> " + dat );

						comps = "";
						b = new ByteBuffer();
					}
				}

				// This comparison only affects logging. The frames are sent whether or not the
				// count matches.
				if( fPacIndex == finalPacket.length )
				{
					if (help) Log.d(TAG, ":::>>> Total Now: " + sent);
					if (help) Log.d(TAG, ":::>>> Everthing looks ok....! " + fPacIndex);
				}
				else if (help) Log.d(TAG, ":::>>> Everthing NOT ok....! " + fPacIndex);
				return sendPackets( finalPacket );
			}
		} catch (Exception e){
			e.printStackTrace();
			// Any exception while building or sending returns 10, which matches none of the PR_
			// constants.
			return 10;
		}
	}



	private int printQuadBatches()
	{
		if( help )
			Log.e(TAG, ">>>>>>>>>>>>>>>>>>> loopToPrintRev ");

		//If there is nothing to print, return PR_NO_DATA
		if(commandQueue.isEmpty())
			return PR_NO_DATA;

		int totalElements = commandQueue.size();
		if( help )
			Log.d(TAG, ">>Total Elements: " + totalElements);
		try{
			ArrayList<byte[]> list = new ArrayList<byte[]>();

			for ( int i=0; i<commandQueue.size()  ; i++)
			{
				if( help )
					Log.d(TAG, ">>> ");
				// Get this item in the queue.
				PrintItem textItem = commandQueue.get(i);
				//Store command code
				byte code = textItem.code;
				if(textItem.isText)
				{
					String[] dataRet = textItem.text.split("\n",-1);

					boolean bigString = textItem.flagged;
					boolean isRev = isLandscapeFont(textItem.code);

					if( help )
						Log.d(TAG, "     >>> Current Font <" + HexString.bufferToHex( new byte[]{ code } ) + ">, Orientation rev: " + isRev);
					if( !isRev )
					{
						// top to bottom is fine.
						for( int c = 0; c < dataRet.length; c++ )
						{
							String[] lines;
							if( bigString )
								lines = splitFixedWidth( dataRet[ c ], 42 );
							else
								lines = splitFixedWidth( dataRet[ c ], 24 );

							for( int l = 0; l < lines.length; l++ )
							{
								byte[] data = prependByte( code, lines[ l ].getBytes() );
								list.add( data );
								if( help )
								{
									Log.d(TAG, ">>> >> > " + lines[ l ] );
									Log.d(TAG, ">>> " + HexString.bufferToHex( data ) );
								}
							}
						}
					}
					else
					{
						// reversed fonts are queued from bottom to top
						for( int c = dataRet.length - 1; c >= 0; c-- )
						{
							String[] lines;
							if( bigString )
								lines = splitFixedWidth( dataRet[ c ], 42 );
							else
								lines = splitFixedWidth( dataRet[ c ], 24 );

							for( int l = lines.length - 1; l >= 0; l-- )
							{
								byte[] data = prependByte( code, lines[ l ].getBytes() );
								list.add( data );
								if( help )
								{
									Log.d(TAG, "<<< << < " + lines[ l ] );
									Log.d(TAG, "<<< " + HexString.bufferToHex( data ) );
								}
							}
						}
					}
				}
				else
				{
					list.add( prependByte( code, textItem.binary ) );
					if( help )
						Log.d(TAG, ">>> >> > CONTINUING DUE TO BINARY DATA ");
				}
			}

			if (help) Log.d(TAG, "");
			if (help) Log.d(TAG, "<><><><><><><><><><><><><><><><><><><><><><><><><><><><>");
			if (help) Log.d(TAG, "");

			// PREPARE THE PACKET
			int lIndex = list.size();
			byte[][] packet = new byte[lIndex][];
			for( int i=0; i < list.size(); i++ ) {
				packet[ i ] = list.get( i );
				if( help )
					Log.d(TAG,  "===>>> <" + i + ">: " + new String( packet[ i ], 1, packet[i].length - 1 ) );
			}
			if( help )
				Log.e(TAG,  "--------------------------------------------------------------------");
			int tLen = 0;
			for( int i=0; i<packet.length; i++ ) {
				if (help)  Log.d(TAG,  "===>>> <" + i + ">: " + new String(packet[ i ], 1, packet[i].length - 1));
				if (help)  Log.d(TAG, ":::>>> Len: " + packet[ i ].length + " " + HexString.bufferToHex( packet[ i ] ) + ", " + (i+1) );
				tLen += packet[ i ].length;
			}
			if( help )
				Log.d(TAG, "Total Len: " + tLen);
			if (help) Log.d(TAG, "");
			if (help) Log.d(TAG, "<><><><><><><><><><><><><><><><><><><><><><><><><><><><>");
			if (help) Log.d(TAG, "");

			// Up to stepSize packets are joined and sent as a single frame rather than batched.
			if( packet.length <= stepSize )
			{
				ByteBuffer b = new ByteBuffer();
				for( int i=0; i < packet.length; i++ )
				{
					b.appendBytes( packet[ i ] );
				}
				byte[] fullPacket = b.getBuffer();
				fullPacket = buildFrame( fullPacket );

				if( help )
					Log.d(TAG, ">>>>>>>>>> " + HexString.bufferToHex( fullPacket ) );
				return sendPackets( new byte[][] { fullPacket } );
			}
			else
			{
				if( help )
					Log.d(TAG, ":::>>> Multiple Packets: " + packet.length + " Total Length: " + tLen );
				// Groups are stepSize (4) packets each, so a partial last group adds one frame.
				// Example: 10 packets give quotient 2, residue 2, and three frames holding packets
				// 0-3, 4-7 and 8-9; 8 packets give exactly two frames.
				int quotient = packet.length / stepSize;
				int residue = packet.length % stepSize;
				if (help) Log.d(TAG, ":::>>> q:" + quotient + ", r:" + residue + ", lim:" + (residue > 0 ? (quotient+1) : quotient ));

				byte finalPacket[][] = new byte[residue > 0 ? (quotient+1) : quotient ] [];
				int fPacIndex = 0;
				ByteBuffer b = new ByteBuffer();
				int sent = 0;
				b.appendBytes( packet[ 0 ] );
				String comps = "";
				for( int i = 1; i < packet.length; i++)
				{
					comps  = comps.concat( String.format(" i:%3d", i) );

					// Every time i reaches a multiple of stepSize, the packets gathered so far
					// become one framed entry before packet i starts the next group. Packet 0 was
					// appended before the loop, so the first group is 0 to stepSize-1.
					if(  (i%stepSize)==0 ) {
						finalPacket[ fPacIndex++ ] = b.getBuffer();
						String msg = comps.concat( String.format(" >r:%2d Len: %d\n", residue, finalPacket[fPacIndex-1].length) );
						String dat = "<" + new String( finalPacket[fPacIndex-1] ) + ">";
						sent += finalPacket[fPacIndex - 1].length;

						finalPacket[fPacIndex-1] = buildFrame( finalPacket[fPacIndex-1] );
						if (help) Log.d(TAG, ">> " + msg + ", cmdLen: " + finalPacket[fPacIndex-1].length );
						if (help) Log.i(TAG, ">> " + dat );

						comps = "";
						b = new ByteBuffer();
					}
					b.appendBytes( packet[ i ] );
					// The last packet always closes the open group, so a partial tail still
					// becomes its own frame.
					if (i == packet.length -1) {
						finalPacket[ fPacIndex++ ] = b.getBuffer();
						String msg = comps.concat( String.format(" >r:%2d Len: %d\n", residue, finalPacket[fPacIndex-1].length) );
						String dat = "<" + new String( finalPacket[fPacIndex-1] ) + ">";
						sent += finalPacket[fPacIndex - 1].length;

						finalPacket[fPacIndex-1] = buildFrame( finalPacket[fPacIndex-1] );
						if (help) Log.d(TAG, ">> " + msg + ", cmdLen: " + finalPacket[fPacIndex-1].length );
						if (help) Log.i(TAG, ">> " + dat );

						comps = "";
						b = new ByteBuffer();
					}
				}

				if( fPacIndex == finalPacket.length )
				{
					if (help) Log.d(TAG, ":::>>> Total Now: " + sent);
					if (help) Log.d(TAG, ":::>>> Everthing looks ok....! " + fPacIndex);
				}
				else if (help) Log.d(TAG, ":::>>> Everthing NOT ok....! " + fPacIndex);

				return sendPackets( finalPacket );
			}
		} catch (Exception e){
			e.printStackTrace();
			return 10;
		}
	}

}
