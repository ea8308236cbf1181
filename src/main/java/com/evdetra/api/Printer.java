/*
 * Drives a printer peripheral over an output and input stream pair held by a Setup object. Text
 * and binary lines are queued with font bytes, then framed and sent. Bitmap images are parsed and
 * reduced to one bit per pixel, either by a threshold or by a 3x3 dither, and sent as
 * length-framed chunks or as run-length raster packets. Single commands query identity, battery,
 * serial number and firmware, or trigger a test print, diagnostics, a paper feed and barcodes.
 * Each public method first runs a guard sequence: full-version check, optional stream reopen,
 * checkReady and a switch to mode 1. Most exchanges then drain stale input, clear busy, arm
 * startTimeout, write, wait under the stream's lock until bytes arrive or busy turns true, call
 * stopTimeout and read a reply whose first byte decodeStatus maps to a PR_ code.
 */
package com.evdetra.api;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class Printer
{

	// Reads and discards whatever arrives on the input stream until stopped.
	class InputDrainer extends Thread
	{
		/**
		 * Private constructor; startPolling creates a fresh drainer for every flushJunkData call,
		 * and the thread reads the enclosing instance's current input field on each pass, so a
		 * reopenStreams between passes is picked up.
		 */
		private InputDrainer() {}

		@Override
		public void run()
		{
			try
			{
				// The loop polls available() about every 50 ms. It leaves only through the break
				// once stopped is true, or through the catch when the stream throws. A pass that
				// finds nothing while stopped is still false goes straight back to polling.
				while( true )
				{
					int available;
					// Locking input keeps this probe, and the read below, from interleaving with
					// the wait-and-read blocks elsewhere in the class, which lock the same stream
					// object while they spin on available().
					synchronized( Printer.this.input )
					{
						available = Printer.this.input.available();
					}
					SystemClock.sleep(50);
					if( available == 0 && !Printer.this.stopped )
						continue;
					// The extra 25 ms lets more bytes arrive, but the read below still takes only
					// the count sampled before the sleeps; later bytes are picked up on the next
					// pass.
					SystemClock.sleep(25);
					// Checked before reading so that a stop request wins over pending bytes, which
					// then stay in the stream for whoever reads next.
					if( Printer.this.stopped )
						break;
					if( available > 0 && !Printer.this.stopped )
					{
						// The buffer is sized to the sampled count, e.g. 7 available bytes are
						// read into a 7-byte array and dropped; read may return fewer than that,
						// and the rest wait for the next pass.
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
				// Setting stopped here lets flushJunkData's wait loop end when the stream fails,
				// instead of waiting for a stop from another thread.
				Printer.this.stopped = true;
				e.printStackTrace();
			}
			super.run();
		}
	}

	/**
	 * One queued entry. code is the font byte prefixed to every line it produces, and isText picks
	 * whether text or binary holds the content. flagged selects 42-character lines when true and
	 * 24-character lines when false.
	 */
	private class PrintItem
	{
		public boolean flagged;
		public byte code;
		public String text;
		public byte[] binary = null;
		public boolean isText = true;
	}

	private static final String TAG = "Prowess SDK 1.1.2 Printer";
	/**
	 * The PR_ constants are the zero success code and the negative failure codes the public
	 * methods return. Private helpers often return the same values as bare literals, e.g. -9 for
	 * PR_BMP_FILE_NOT_FOUND, -10 for PR_PARAM_ERROR and -11 for PR_NO_RESPONSE.
	 */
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
	/**
	 * Font ids 1 to 16 accepted by the add methods. They map ids 1-8 to font bytes 0x90-0x97 and
	 * ids 9-16 to 0xD0-0xD7. Ids 3, 4, 7, 8, 11, 12, 15 and 16 select 42-character lines; the
	 * others select 24.
	 */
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
	/**
	 * Barcode types for iPrintBarcode. printBarcode accepts only 1 to 5, allows types 1 and 3 up
	 * to 25 characters and the rest up to 12.
	 */
	public static final byte BARCODE2OF5COMPRESSED = 1;
	public static final byte BARCODE2OF5UNCOMPRESSED = 2;
	public static final byte BARCODE3OF9COMPRESSED = 3;
	public static final byte BARCODE3OF9UNCOMPRESSED = 4;
	public static final byte BARCODEEAN13STANDARD = 5;
	/**
	 * fontCode and smallFont are static and hold the last font chosen by any add call on any
	 * instance. Each add method copies them into its PrintItem right away, so later stages only
	 * read the item's own fields.
	 */
	private static byte fontCode = 0x00;
	private static boolean smallFont = false;
	/**
	 * This queue is static, shared by all instances, and replaced by a new empty vector in every
	 * constructor, so creating a second Printer drops what was queued through the first. Printing
	 * does not empty it; only iFlushBuf does.
	 */
	private static Vector<PrintItem> commandQueue;
	private static boolean pendingFlag = false;
	byte lastFont = 0x00;
	private static final int errUnknownCode = -6;

	/**
	 * 0xC3 is the same value buildFrame writes as the second byte of every text frame.
	 */
	private static final byte commandPrefix = (byte)0xC3;   // 1100 0011
	/**
	 * 240 matches the literal cap on encoded data bytes per raster packet used by
	 * buildRasterPackets and sendRows.
	 */
	private static final int dataLimit = 240;
	/**
	 * The streams start as the constructor arguments and are replaced by reopenStreams. Every wait
	 * loop that reads a reply through sendPackets uses the input field, even where a different
	 * output stream is passed in.
	 */
	Setup gSetup;
	OutputStream output;
	InputStream input;
	/**
	 * Static and volatile, so it is seen across threads and shared by all instances. Each exchange
	 * clears it before writing and treats true during the wait as a timeout (-11). No method in
	 * this class sets it to true.
	 */
	static volatile boolean busy = false;

	/**
	 * Copied from Setup.help once, when this class initialises. While it is false, most Log calls
	 * here are skipped. Later changes to Setup.help do not reach this copy unless something
	 * assigns help directly.
	 */
	static volatile boolean help = Setup.help;
	/**
	 * 0x8A is the first byte of every command and frame this class builds.
	 */
	private static final byte escapeByte = (byte)0x8A;
	/**
	 * Number of queued line entries printQuadBatches joins into one frame.
	 */
	private static final byte stepSize  = 4;
	private static final byte blockSize = 4;

	/**
	 * One-shot timer created by startPolling. It runs the task from createPollTask after
	 * pollIntervalMs, and stopPolling cancels it.
	 */
	private Timer pollTimer;

	private TimerTask pollTask;

	/**
	 * Task from createTimeoutTask, scheduled on sharedTimer by startTimeout after timeoutMs and
	 * dropped again by stopTimeout.
	 */
	private TimerTask cleanupTask;

	/**
	 * Static, so all instances share one timeout timer. startTimeout replaces it, and stopTimeout
	 * cancels it and sets it to null.
	 */
	private static Timer sharedTimer;

	/**
	 * readBitmapHeader stores the info header's first four bytes here.
	 */
	int elapsedTicks = 0;

	private long pollIntervalMs = 200;

	/**
	 * Ends both the InputDrainer loop and the wait in flushJunkData. It is volatile because the
	 * drainer thread, the caller and the stop paths all touch it.
	 */
	volatile boolean stopped = false;

	private byte[][] packetBuffers;
	byte[] pendingBytes;

	byte[] rawBytes;

	/**
	 * Delay before the timeout task runs; 15000 ms is 15 s.
	 */
	private long timeoutMs = 15000;
	/**
	 * Set to 0 by several commands. sendPackets(byte[][]) stores here the index at which its loop
	 * ended.
	 */
	private int batteryState = 0;
	/**
	 * Set by readBitmapHeader: true for 24-bit images, which the converters read at 3 bytes per
	 * pixel, and false for 32-bit images, which they read at 4.
	 */
	private boolean altDither = false;

	InputDrainer drainer;

	/**
	 * Filled by readBitmapHeader. By the time the converters run, imageWidth is 384 and
	 * imageHeight is even and at least 8, because the header check rejects everything else.
	 */
	private int fileType;
	private int fileSize;
	private int dataOffset;

	private int imageWidth;
	private int imageHeight;
	private int bitsPerPixel;

	private int imageDataSize;
	private int rowPadding;

	/**
	 * Result of the last call that returns an array or string instead of a status code, read back
	 * through iGetReturnCode. Some helpers also set it to -1 when a timer call throws.
	 */
	int errorCode = 0;

	/**
	 * Chunk size for reading the pixel stream in convertImage; the whole stream is collected
	 * whatever this size is.
	 */
	private static final int  MAX_SIZE = 8192;

	/**
	 * Any null argument throws before any field or the shared queue is touched. On success the
	 * card flag is cleared and the shared static queue is replaced with an empty one.
	 */
	public Printer(Setup gSetup, OutputStream output, InputStream input) throws Exception
	{
		if( gSetup == null || output == null || input == null )
			throw new Exception("Null Parameters");
		this.input = input;
		this.output = output;
		// Replaces the queue for every instance, because commandQueue is static.
		commandQueue = new Vector<PrintItem>();
		this.gSetup = gSetup;
		gSetup.setCardFlag(false);
	}

	/**
	 * Takes fresh streams from Setup and clears the card flag. Callers test getAllFeaturesEnabled
	 * and getCardFlag first, so the streams are reopened once per raised flag.
	 */
	private void reopenStreams()
	{
		this.input = gSetup.getLicenseStream();
		this.output = gSetup.getOutputStream();
		gSetup.setCardFlag(false);
		if (help)
			Log.d(TAG, "IO streams Printer re initialized");
	}

	/**
	 * The checks run in a fixed order, and the first failure is returned: peripheral enabled,
	 * library loaded, then resetDeviceIfNeeded on the current streams, then the license mode.
	 * Synchronizing on this keeps two threads of one instance from running the checks and the
	 * device reset at the same time.
	 */
	private int checkReady()
	{
		synchronized(this)
		{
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
				// In DEVICE_LIST mode an earlier verification is enough; otherwise verifyDevice
				// runs on the live streams and must return 10. FULL_VERSION and DEMO_MODE pass
				// without contacting the device, and any other mode gives PR_ILLEGAL_LIBRARY.
				if( gSetup.getDeviceVerified() )
					return PR_SUCCESS;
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

	/**
	 * Blocks the calling thread for 3 s. decodeStatus calls it before returning any of the printer
	 * error codes, so each such failure takes at least 3 s to report.
	 */
	private void pauseBriefly()
	{
		if (help)
			Log.d(TAG, "<<<<<<<<< Doing Delay >>>>>>>>>>");
		try{
			SystemClock.sleep(3000);
		}catch(Exception e){
			return;
		}
		if (help)
			Log.d(TAG, "<<<<<<<<< Done Delay >>>>>>>>>>>>");
	}

	/**
	 * Turns every queued item into line entries and sends each entry in a frame of its own.
	 * printWithRetries chooses it when isLandscapeFont is true for the first item. It returns
	 * PR_NO_DATA for an empty queue, the sendPackets result otherwise, and 10 if an exception
	 * escapes.
	 */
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

			// Each item becomes one or more entries. Text is split at newlines and then into
			// fixed-width pieces, and binary data becomes a single entry. Every entry starts with
			// the item's font byte.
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
					// The -1 limit keeps trailing empty strings, so "AB\n" gives "AB" and "", and
					// the empty piece later becomes a full line of spaces.
					String[] dataRet = textItem.text.split("\n",-1);

					boolean bigString = textItem.flagged;
					// Chosen per item, but the add methods keep one orientation in the queue, so
					// every item takes the same branch.
					boolean isRev = isLandscapeFont(textItem.code);

					if( help )
						Log.d(TAG, "     >>> Current Font <" + HexString.bufferToHex( new byte[]{ code } ) + ">, Orientation rev: " + isRev);

					if( !isRev )
					{
						// top to bottom is fine.
						for( int c = 0; c < dataRet.length; c++ )
						{
							String[] lines;
							// flagged items are cut at 42 characters and others at 24. Example: a
							// 30-character line at width 24 gives one piece of 24 characters and
							// one of 6 padded to 24.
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

							// For these fonts the last source line goes first, and within a line
							// the last piece goes first. Example: "AB\nC" queues the "C" line
							// before the "AB" line, and a 30-character line queues its padded
							// 6-character piece before its first 24 characters.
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
					// Binary items were already padded to 24 or 42 bytes by iPrinterAddData, so
					// they are added unchanged after the font byte.
					list.add( prependByte( code, textItem.binary ) );
					if( help )
						Log.d(TAG, ">>> >> > CONTINUING DUE TO BINARY DATA ");
				}
			}

			if (help) Log.d(TAG, "");
			if (help) Log.d(TAG, "<><><><><><><><><><><><><><><><><><><><><><><><><><><><>");
			if (help) Log.d(TAG, "");

			// PREPARE THE PACKET
			byte[][] packet = new byte[list.size()][];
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

			// Every item yields at least one entry and an empty queue already returned, so this
			// branch always handles exactly one entry, framed as 0x8A 0xC3, entry, 0x04.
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
				// Dividing by 1 gives one frame per entry and a residue of 0, so finalPacket has
				// exactly packet.length slots.
				int quotient = packet.length / 1;
				int residue = packet.length % 1;
				if (help) Log.d(TAG, ":::>>> q:" + quotient + ", r:" + residue + ", lim:" + (residue > 0 ? (quotient+1) : quotient ));

				byte finalPacket[][] = new byte[residue > 0 ? (quotient+1) : quotient ] [];
				int fPacIndex = 0;
				ByteBuffer b = new ByteBuffer();
				int sent = 0;
				// The first entry is preloaded. Each later index closes the frame holding what
				// came before it and then starts a new frame with its own entry, and the last
				// index also closes its frame.
				b.appendBytes( packet[ 0 ] );
				String comps = "";
				for( int i = 1; i < packet.length; i++)
				{
					comps  = comps.concat( String.format(" i:%3d", i) );

					// Always true with a divisor of 1, so every entry before the last is framed on
					// its own.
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
					// The last entry closes the open frame; with three entries, index 2 closes the
					// frame that holds only entry 2.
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
				// sendPackets stops at the first frame that is not acknowledged with 0x80 and
				// returns that frame's decoded status.
				return sendPackets( finalPacket );
			}
		} catch (Exception e){
			e.printStackTrace();
			// An exception while building or sending is reported as 10, outside the PR_ range.
			return 10;
		}
	}



	/**
	 * Builds the same line entries as printSingleBatches but joins up to stepSize (4) of them into
	 * each frame. printWithRetries chooses it when isLandscapeFont is false for the first queued
	 * item, so lines go out top to bottom.
	 */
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
			byte[][] packet = new byte[list.size()][];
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

			// Four or fewer entries fit in one frame: 0x8A 0xC3, the entries back to back, then
			// 0x04.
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
				// Example with 10 entries: a quotient of 2 and a residue of 2 give 3 frames
				// holding entries 0-3, 4-7 and 8-9.
				int quotient = packet.length / stepSize;
				int residue = packet.length % stepSize;
				if (help) Log.d(TAG, ":::>>> q:" + quotient + ", r:" + residue + ", lim:" + (residue > 0 ? (quotient+1) : quotient ));

				// Slots needed: quotient plus one when entries are left over, e.g. 8 entries give
				// 2 and 9 give 3.
				byte finalPacket[][] = new byte[residue > 0 ? (quotient+1) : quotient ] [];
				int fPacIndex = 0;
				ByteBuffer b = new ByteBuffer();
				int sent = 0;
				b.appendBytes( packet[ 0 ] );
				String comps = "";
				for( int i = 1; i < packet.length; i++)
				{
					comps  = comps.concat( String.format(" i:%3d", i) );

					// Indexes 4, 8, 12 and so on close the frame of the four entries before them,
					// so the current entry opens the next frame.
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
					// The last entry always closes the open frame, which then holds 1 to 4
					// entries. With 8 entries, index 7 closes entries 4-7; with 5, index 4 closes
					// a frame holding only entry 4.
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

				// Frames go out in order, and the first one not acknowledged with 0x80 ends the
				// send.
				return sendPackets( finalPacket );
			}
		} catch (Exception e){
			e.printStackTrace();
			return 10;
		}
	}


    /**
     * XORs the first total values. The packet builders then also XOR in 0x0D, the data length and
     * 0x04. Example: {0x01, 0x5E, 0x30, 0x25} gives 0x4A, and with length 4 the full checksum is
     * 0x4A ^ 0x0D ^ 4 ^ 4 = 0x47.
     */
    private int xorChecksum(int[] val, int total) {
        int chk = 0;
        for (int i = 0; i < total; i++) {
            chk ^= val[i];
        }

        return chk;
    }

    /**
     * Dithered path for iGreyscalePrint. It reads the remaining pixel bytes, turns each pixel into
     * a grey level, thresholds 3x3 blocks against a fixed matrix into 48 bytes per row, reverses
     * the row order and sends the result in chunks of up to 9984 bytes through buildDataFrame. It
     * returns 0 on success, the first failing send result, -9 for an unsupported size and -1 on an
     * exception. The path argument is not read.
     */
    private int printImage(File path, OutputStream os, InputStream is) {
        int remainder, totLen;
        byte[] bufferOld;
        byte[][] bufferNew;
        byte[] buffer;

        int[] Decoded = null;

        int[] decod = null;

        byte[] line1;
        byte[] line2;
        byte[] line3;

        try {
            Decoded = new int[imageWidth * imageHeight / 8];
            if (help)
                Log.d("Prowess SDK 1.1.2 Printer", "Width: " + imageWidth + ", Height: " + imageHeight);
            // readBitmapHeader already requires these values. They are tested again because the
            // row offsets of 384 and 768 below only hold for this width.
            if (imageWidth == 384 && imageHeight % 2 == 0) {
                if (help)
                    Log.d("Prowess SDK 1.1.2 Printer", ">>>>>>>> AFTER new size.....< 2 >....!");
                byte[] img = new byte[8192];    //read stream buffer

                if (help)
                    Log.d("Prowess SDK 1.1.2 Printer", ">>>>>>>> AFTER new size.....< 2a >....!");


                ByteBuffer byteBuffer = new ByteBuffer();

                // 24-bit data (altDither) has pixels 3 bytes apart, and 32-bit data has them 4
                // bytes apart with the fourth byte skipped. A 384-pixel row at 3 bytes is 1152
                // bytes, already a multiple of 4, so bitmap row padding never has to be skipped.
                int skipBy = 4;
                int read;

                if (altDither)
                    skipBy = 3;
                while ((read = is.read(img)) >= 0) byteBuffer.appendBytes(img, read);
                bufferOld = byteBuffer.getBuffer();

                if (help)
                    Log.d("Prowess SDK 1.1.2 Printer", ">>>>>>>> AFTER new size.....< 2b >....!");
                // convert 24bit to 8bit
                int[] grayPixels = new int[imageWidth * imageHeight];
                int offset = 0;
                int pos = 0;
                int[] APixel = new int[4];

                try {
                    for (int ii = 0; ii < (imageWidth * imageHeight); ii++) {
                        APixel[0] = bufferOld[pos];
                        APixel[1] = bufferOld[pos + 1];
                        APixel[2] = bufferOld[pos + 2];
                        pos += skipBy;

                        // The grey level is the midpoint of the largest and smallest channel, e.g.
                        // (200, 100, 50) gives (200 + 50) / 2 = 125.
                        int grayScale = midpoint3((APixel[0] & 0xFF), (APixel[1] & 0xFF), (APixel[2] & 0xFF));
                        if (grayScale < 0) {
                            grayScale = 0;
                        }

                        if (grayScale > 255) {
                            grayScale = 255;
                        }

                        grayPixels[offset++] = grayScale;
                    }
                } catch (Exception exD) {
                    exD.printStackTrace();
                    return -1;
                }
                if (help)
                    Log.e("Prowess SDK 1.1.2 Printer", "Dither Relative Pixel Idea....! " + grayPixels.length);


                // relative dithering: three rows at a time
                int Expectibg;
                try {
                    int ini = 0;

                    // The height is rounded up to a multiple of 3 so that every group of three
                    // rows is complete: 100 becomes 102, while 99 stays 99. The extra rows of bufW
                    // stay 0.
                    int addLen = imageHeight % 3;
                    if (addLen == 0)
                        addLen = imageHeight;
                    else
                        addLen = imageHeight + (3 - addLen);

                    int sizerl = 384 * addLen;
                    int[] bufW = new int[sizerl];

                    // Each output row is 48 bytes (384 pixels / 8), so addLen * 48 bytes are
                    // expected, e.g. 4896 for 102 rows.
                    Expectibg = addLen * 16 * 3;

                    decod = new int[Expectibg];


                    // Only the real pixels are copied; bufW's padding rows keep their initial 0,
                    // which toDensityLevel maps to level 0.
                    System.arraycopy(grayPixels, 0, bufW, 0, offset);


                    ByteBuffer dbb = new ByteBuffer();

                    // addLen is a multiple of 3, so the last rows get a group too.
                    for (int ij = 0; ij < (addLen / 3); ij++) {

                        ByteBuffer dbb1 = new ByteBuffer();
                        ByteBuffer dbb2 = new ByteBuffer();
                        ByteBuffer dbb3 = new ByteBuffer();

                        int jhd = 0;
                        int rl1 = 0;
                        int rl2 = 0;
                        int rl3 = 0;
                        // Each step covers one 3x3 block, so a group of rows takes 128 steps
                        // across.
                        for (int ix = 0; ix < imageWidth; ix += 3) {

                            int bloc1 = toDensityLevel(bufW[ini]);
                            int bloc2 = toDensityLevel(bufW[ini + 1]);
                            int bloc3 = toDensityLevel(bufW[ini + 2]);
                            // Offsets 384 and 768 reach the same three columns one and two rows
                            // down, which ties this code to a width of exactly 384.
                            int bloc4 = toDensityLevel(bufW[ini + 384]);
                            int bloc5 = toDensityLevel(bufW[ini + 385]);
                            int bloc6 = toDensityLevel(bufW[ini + 386]);
                            int bloc7 = toDensityLevel(bufW[ini + 768]);
                            int bloc8 = toDensityLevel(bufW[ini + 769]);
                            int bloc9 = toDensityLevel(bufW[ini + 770]);


                            ini += 3;

                            // Each returned value carries the block's three bits for one of its
                            // rows, in bits 23, 22 and 21.
                            int[] BOOL = encodeRowFlags(bloc1, bloc2, bloc3, bloc4, bloc5, bloc6, bloc7, bloc8, bloc9);

                            int bl1P = BOOL[0];
                            int bl2P = BOOL[1];
                            int bl3P = BOOL[2];


                            // jhd counts the pixels done in the current 24-pixel span. Shifting
                            // right by 0, 3, ... 21 places the eight blocks' bits side by side,
                            // with the first block in the top three bits.
                            int kpos = jhd % 24;
                            if (kpos == 0 || kpos == 3 || kpos == 6 || kpos == 9 || kpos == 12 || kpos == 15 || kpos == 18 || kpos == 21) {
                                rl1 |= (bl1P >> kpos);
                                rl2 |= (bl2P >> kpos);
                                rl3 |= (bl3P >> kpos);
                            }

                            jhd += 3;
                            // After 8 blocks (24 pixels) each row accumulator holds 24 bits and is
                            // written as three bytes, high byte first. Sixteen such spans make one
                            // 48-byte row.
                            if (jhd == 24) {
                                dbb1.appendByte((byte) ((rl1 >> 16) & 0xFF));
                                dbb2.appendByte((byte) ((rl2 >> 16) & 0xFF));
                                dbb3.appendByte((byte) ((rl3 >> 16) & 0xFF));

                                dbb1.appendByte((byte) ((rl1 >> 8) & 0xFF));
                                dbb2.appendByte((byte) ((rl2 >> 8) & 0xFF));
                                dbb3.appendByte((byte) ((rl3 >> 8) & 0xFF));

                                dbb1.appendByte((byte) ((rl1 & 0xFF)));
                                dbb2.appendByte((byte) ((rl2 & 0xFF)));
                                dbb3.appendByte((byte) ((rl3 & 0xFF)));

                                jhd = 0;
                                rl1 = 0;
                                rl2 = 0;
                                rl3 = 0;
                            }

                        }
                        // ini already moved 384 along the group's first row, so skipping two more
                        // rows lands it at the start of the next group.
                        ini += (384 * 2);

                        line1 = dbb1.getBuffer();
                        line2 = dbb2.getBuffer();
                        line3 = dbb3.getBuffer();
                        if (help)
                            Log.d("Prowess SDK 1.1.2 Printer", "DITHER bLine1 = :" + line1.length);
                        if (help)
                            Log.d("Prowess SDK 1.1.2 Printer", "DITHER bLine2 = :" + line2.length);
                        if (help)
                            Log.d("Prowess SDK 1.1.2 Printer", "DITHER bLine3 = :" + line3.length);
                        // Within a group the rows are appended top to bottom, so dbb keeps the
                        // source row order.
                        dbb.appendBytes(line1);
                        dbb.appendBytes(line2);
                        dbb.appendBytes(line3);
                    }

                    byte[] buf = dbb.getBuffer();


                    if (help)
                        Log.d("Prowess SDK 1.1.2 Printer", "DITHER Ends.... : " + buf.length + ", LenExp: " + Expectibg);
                    for (int dz = 0; dz < buf.length; dz++)
                        decod[dz] = (buf[dz] & 0xFF);

                } catch (Exception exD) {
                    if (help)
                        Log.e("Prowess SDK 1.1.2 Printer", "DIETHER RELATIVE IDEA FAILED....!");
                    if (help)
                        exD.printStackTrace();
                    return -1;
                }

                // The caller's stream is closed here once all pixels are converted; the early -1
                // returns above leave it open.
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception ex) {
                    }
                }
                totLen = Expectibg;
                remainder = totLen % 48; // length must be a multiple of 48
                if (help)
                    Log.d("Prowess SDK 1.1.2 Printer", "~~~~~~~~~~~~~~~~~~~~");
                if (help)
                    Log.e("Prowess SDK 1.1.2 Printer", "infoWidth : " + imageWidth + ", infoHeight : " + imageHeight);
                if (help)
                    Log.e("Prowess SDK 1.1.2 Printer", "The bmpbuffer after decoding - Length: " + totLen + ", is multiple of 48....> " + remainder);
                if (help)
                    Log.d("Prowess SDK 1.1.2 Printer", "~~~~~~~~~~~~~~~~~~~~");
                if (remainder != 0) {
                    return -9;
                }
                byte[] Wait = new byte[totLen];
                for (int deC = 0; deC < totLen; deC++)
                    Wait[deC] = (byte) (decod[deC] & 0xFF);
                if (help)
                    Log.d("Prowess SDK 1.1.2 Printer", "~~~~~~~~~~~~~~~~~~~~");

                if (help)
                    Log.d("Prowess SDK 1.1.2 Printer", "TRY....\n");
                // rows are reversed: last image row goes first
                buffer = new byte[totLen];
                int flc = 0;
                // Output starts with the stream's last row; for a standard bottom-up bitmap that
                // is the top of the picture. Only imageHeight rows are copied, so when the height
                // was rounded up, the buffer's final bytes stay 0, e.g. 96 bytes for a height of
                // 100.
                for (int i = imageHeight - 1; i >= 0; i--) {
                    for (int j = 0; j < imageWidth / 8; j++) {
                        buffer[flc] = Wait[j + (imageWidth / 8) * i];
                        flc++;
                    }
                }
                if (help)
                    Log.e("Prowess SDK 1.1.2 Printer", " = = = = = = = = = = = ============ PACKET SIZE is : " + 9984);
                if (help)
                    Log.d("Prowess SDK 1.1.2 Printer", "\n OlD is stoppedTRY....\n");
                if (help)
                    Log.d("Prowess SDK 1.1.2 Printer", "The Command is: ");
                int res;
                // 9984 bytes is 208 rows of 48 bytes. Anything that fits goes out in one frame,
                // and that frame's result is returned directly.
                if (totLen <= 9984) {
                    buffer = buildDataFrame(buffer);
                    if (help)
                        Log.d("Prowess SDK 1.1.2 Printer", ">>>>>>>>>> " + HexString.bufferToHex(buffer));
                    return sendPackets(os, buffer);
                } else {
                    if (help)
                        Log.d("Prowess SDK 1.1.2 Printer", "BigFile: " + totLen);
                    // The chunk count rounds up: 24000 bytes (500 rows) give 3 chunks of 9984,
                    // 9984 and 4032 bytes.
                    int div = totLen / 9984;
                    int rem = totLen % 9984;
                    if (rem > 0)
                        div++;
                    bufferNew = new byte[div][];
                    int size;
                    if (help)
                        Log.e("Prowess SDK 1.1.2 Printer", ">>> >> > Making Packets :" + 9984);
                    for (int i = 0; i < div; i++) {
                        if (totLen > 9984)
                            size = 9984;
                        else
                            size = totLen;

                        bufferNew[i] = new byte[size];
                        System.arraycopy(buffer, 9984 * i, bufferNew[i], 0, size);
                        // totLen goes negative after the last chunk; only its value before the
                        // subtraction sets each chunk's size.
                        totLen -= 9984;
                        if (help)
                            Log.d("Prowess SDK 1.1.2 Printer", "totlen: " + totLen);
                    }
                    if (help)
                        Log.d("Prowess SDK 1.1.2 Printer", ">>>>> >>>> >>> >> > CONVERSION COMPLETED NOW PRINTING @ " + 9984);
                    res = -1;
                    // Chunks go out in order and the first non-zero result is returned. If every
                    // chunk succeeds, res ends as 0.
                    for (int i = 0; i < bufferNew.length; i++) {

                        buffer = buildDataFrame(bufferNew[i]);
                        if (help)
                            Log.e("Prowess SDK 1.1.2 Printer", " ");
                        if (help)
                            Log.e("Prowess SDK 1.1.2 Printer", ">>>>>>>>>> i: " + (i + 1));
                        if (help)
                            Log.d("Prowess SDK 1.1.2 Printer", ">>>>>>>>>> " + HexString.bufferToHex(buffer, 0, 10));
                        res = sendPackets(os, buffer);
                        if (res != 0)
                            return res;
                    }
                }
                return res;
            } else {
                Log.e("Prowess SDK 1.1.2 Printer", "Size not Supported  Width: " + imageWidth + ", Height: " + imageHeight);
                return -9;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            return -1;
        }
    }

    /**
     * Validates the header, drains stale input, then takes the dithered path when DitherOption is
     * true and the threshold path otherwise. A header failure returns -9 before anything is
     * written. fName is handed to readBitmapHeader, which does not read it.
     */
    private int printFile(OutputStream out, File fName, InputStream is, boolean DitherOption) {
        if (!readBitmapHeader(fName, is))
            return -9;

        // Draining runs after the header is read and before any frame is written, so bytes left
        // from an earlier exchange are not mistaken for this image's acknowledgement.
        flushJunkData();
        int r;
        if (DitherOption == true) {
            if (help)
                Log.e("Prowess SDK 1.1.2 Printer", "<<<<<<<<<< NEW DITHERING GREYSCALE WAY 1 >>>>>>>>>>>>");
            r = printImage(null, out, is);
        } else {
            if (help)
                Log.e("Prowess SDK 1.1.2 Printer", "<<<<<<<<<< OLD IMAGE PRINT WAY 2>>>>>>>>>>>>");
            r = convertAndSendImage(out, is);
        }
        if (help)
            Log.d("Prowess SDK 1.1.2 Printer", "Conv And Print Value reg" + r);
        return r;
    }

    // identify command uses this method
    private int identify(OutputStream os, InputStream inputStream) {
        // Sends the 4-byte query 0x8A 0xCD 0x95 0x04 and returns the reply's fifth byte as an
        // unsigned 0-255 value. Null streams give -10, a timeout -11 and an IOException -1. No
        // stale input is drained first.
        batteryState = 0;
        if (help)
            Log.d("inside", "identity command");
        int value = 0;
        byte[] res = new byte[10];
        byte identity[] = new byte[]{(byte) 0x8A, (byte) 0xCD, (byte) 0x95, (byte) 0x04};
        if (inputStream != null && os != null) {

            busy = false;
            try {
                os.flush();
                if (help)
                    Log.d("Prowess SDK 1.1.2 Printer", "inside1 identity command1");

                // The timeout is armed before the write, so the 50 ms and 500 ms sleeps count
                // against it.
                startTimeout();
                SystemClock.sleep(50);
                os.write(identity);
                SystemClock.sleep(500);
                // The loop holds the stream's lock while it spins, so the drainer thread, if one
                // is running, waits until this block has read the reply.
                synchronized (inputStream) {
                    do {
                        if (busy) {
                            errorCode = -1;
                            stopTimeout();
                            return -11;
                        }
                    } while (inputStream.available() <= 0);
                    stopTimeout();
                    // One read of up to 10 bytes. If fewer than five bytes arrive, res[4] keeps
                    // its initial 0 and the result is 0.
                    inputStream.read(res);
                }
                if (help)
                    Log.d("response of", "identity command" + HexString.bufferToHex(res));
            } catch (IOException e) {
                stopTimeout();
                if (help)
                    Log.d("Prowess SDK 1.1.2 Printer", "Exception Generated...!");
                return -1;
            }
            value |= res[4] & 0x00FF;
            if (help)
                Log.d("Prowess SDK 1.1.2 Printer", "Response of identity command : " + Integer.toHexString(value));
            return value;
        }
        return -10;
    }

    /**
     * Validates the data for the chosen type and builds 0x8A 0xC4, a type byte, the data bytes and
     * 0x04. It then sends the command and decodes the one-byte reply. Types 1, 2 and 5 take digits
     * only, up to 25, 12 and 12 characters. Types 3 and 4 take the characters isPrintableChar
     * allows, up to 25 and 12. Too long gives -13 and bad characters -14.
     */
    private int printBarcode(OutputStream os, InputStream inputStream, byte format, String data) {

        byte[] res = new byte[1];
        // A type outside 1 to 5, null or empty data, or a null stream gives -10 without touching
        // the device or draining input.
        if (inputStream != null && os != null && data != null && data.length() != 0 && format > 0 && format <= 5) {
            String buffer = "";
            flushJunkData();
            byte[] base;
            busy = false;
            if (format == 1) {
                if (data.length() > 25) {
                    return -13;
                }

                if (!isNumericWithin(data, 25)) {
                    return -14;
                }

                // Type 1 uses type byte 0x92; the other branches use 0x93, 0x90, 0x91 and 0x94 for
                // types 2, 3, 4 and 5.
                buffer += "8AC492";
                buffer += HexString.stringToHex(data);
                buffer += "04";
                base = HexString.hexToBuffer(buffer);
                if (help)
                    Log.d("Prowess SDK 1.1.2 Printer", "Barcode print 1 command :\n" + HexString.bufferToHex(base));
            } else if (format == 2) {
                if (data.length() > 12) {
                    return -13;
                }

                if (!isNumericWithin(data, 12)) {
                    return -14;
                }

                buffer += "8AC493";
                buffer += HexString.stringToHex(data);
                buffer += "04";
                base = HexString.hexToBuffer(buffer);
                if (help)
                    Log.d("Prowess SDK 1.1.2 Printer", "Barcode print 2 command :\n" + HexString.bufferToHex(base));
            } else if (format == 3) {
                if (data.length() > 25) {
                    return -13;
                }

                // The check runs on the platform-default encoding of the text, so a non-ASCII
                // character becomes bytes that isPrintableChar rejects.
                byte[] _data = data.getBytes();
                if (!areAllBytesValid(_data)) {
                    return -14;
                }

                buffer += "8AC490";
                buffer += HexString.stringToHex(data);
                buffer += "04";
                base = HexString.hexToBuffer(buffer);
                if (help)
                    Log.d("Prowess SDK 1.1.2 Printer", "Barcode print 3 command :\n" + HexString.bufferToHex(base));
            } else if (format == 4) {
                if (data.length() > 12) {
                    return -13;
                }

                byte[] _data = data.getBytes();
                if (!areAllBytesValid(_data)) {
                    return -14;
                }

                buffer += "8AC491";
                buffer += HexString.stringToHex(data);
                buffer += "04";
                base = HexString.hexToBuffer(buffer);
                if (help)
                    Log.d("Prowess SDK 1.1.2 Printer", "Barcode print 4 command :\n" + HexString.bufferToHex(base));
            } else if (format == 5) {
                if (data.length() > 12) {
                    return -13;
                }

                if (!isNumericWithin(data, 12)) {
                    return -14;
                }

                buffer += "8AC494";
                buffer += HexString.stringToHex(data);
                buffer += "04";
                base = HexString.hexToBuffer(buffer);
                if (help)
                    Log.d("Prowess SDK 1.1.2 Printer", "Barcode print 5 command :\n" + HexString.bufferToHex(base));
            } else {
                return -10;
            }

            // The timeout is armed before flush and write, and the 500 ms pause counts against it.
            try {
                startTimeout();
                os.flush();
                os.write(base);
                SystemClock.sleep(500);
                synchronized (inputStream) {
                    do {
                        if (busy) {
                            errorCode = -1;
                            stopTimeout();
                            return -11;
                        }
                    } while (inputStream.available() <= 0);
                    stopTimeout();
                    inputStream.read(res);
                }
                if (help)
                    Log.d("Prowess SDK 1.1.2 Printer", "barcode print success" + HexString.bufferToHex(res));
            } catch (IOException e) {
                stopTimeout();
                if (help)
                    Log.d("Prowess SDK 1.1.2 Printer", "Exception Generated...!");
                e.printStackTrace();
            }

            // After an IOException res[0] is still 0, which decodeStatus maps to PR_FAIL.
            return decodeStatus(res[0]);
        }
        return -10;
    }

    /**
     * Sends prebuilt packets, such as those from bGetBmpPackets, one at a time and waits for each
     * reply. The loop continues only while the reply starts with 0x80; the first other byte stops
     * it and is decoded as the result. An empty array sends nothing and decodes the untouched zero
     * byte as PR_FAIL.
     */
    private int printGraphics(OutputStream os, InputStream inputStream, byte[][] command) {
        batteryState = 0;
        byte[] res = new byte[10];

        if (inputStream != null && os != null && command != null) {
            try {
                flushJunkData();
                for (int i = 0; i < command.length; i++) {
                    // busy and the timeout are reset for every packet, so each packet gets the
                    // full timeoutMs.
                    busy = false;
                    os.flush();
                    startTimeout();
                    os.write(command[i]);
                    synchronized (inputStream) {
                        do {
                            if (busy) {
                                errorCode = -11;
                                stopTimeout();
                                return -11;
                            }
                        } while (inputStream.available() <= 0);
                        stopTimeout();
                        // The 100 ms pause gives the rest of the reply time to arrive before one
                        // read of up to 10 bytes; only the first byte is examined.
                        SystemClock.sleep(100);
                        inputStream.read(res);
                    }
                    // Leaving the loop on the first non-0x80 reply means the packets after a
                    // failed one are never sent.
                    if (res[0] != (byte) 0x80) {
                        break;
                    }
                }
                if (help)
                    Log.d("Prowess SDK 1.1.2 Printer", "Graphics print success" + HexString.bufferToHex(res));
            } catch (IOException e) {
                stopTimeout();
                if (help)
                    Log.d("Prowess SDK 1.1.2 Printer", "Exception Generated...!");
                e.printStackTrace();
            }
            return decodeStatus(res[0]);
        }
        return -10;
    }


    /**
     * Writes one frame to os and waits for the reply on the input field, whatever os is. Only the
     * reply's first byte is decoded. A timeout returns -11, and after an IOException the unread
     * zero byte decodes to PR_FAIL.
     */
    private int sendPackets(OutputStream os, byte[] buffer) {

        byte[] res = new byte[10];

        try {
            busy = false;
            os.flush();
            startTimeout();
            os.write(buffer);
            SystemClock.sleep(5);
            // The lock on input is held for the whole wait and read, which keeps the drainer from
            // taking the reply.
            synchronized (input) {
                do {
                    if (busy) {
                        stopTimeout();
                        return -11;
                    }
                } while (input.available() <= 0);
                stopTimeout();
                input.read(res);
            }
            if (help)
                Log.d("Prowess SDK 1.1.2 Printer", "SendPrinterPackets Success" + HexString.bufferToHex(res));
        } catch (IOException e) {
            stopTimeout();
            e.printStackTrace();
        }

        // With a 0x80 first byte this is PR_SUCCESS (0), which the image senders use to decide
        // whether to continue.
        return decodeStatus(res[0]);
    }

	/**
	 * Returns a new array one longer, with prefix first and the input after it.
	 */
	private static byte[] prependByte(byte prefix, byte[] data) {
		byte[] result = new byte[1 + data.length];
		result[0] = prefix;
		System.arraycopy(data, 0, result, 1, data.length);
		return result;
	}

	/**
	 * Encodes the image rows, bottom row first, with run-length codes and
	 * sends them in packets of at most 240 encoded bytes.
	 */
	private int sendRows(int[] pixels, OutputStream out) {
		// encoder states
		final int START = 0;
		final int WHITE_RUN = 1;
		final int BLACK_RUN = 2;
		final int DIRECT = 3;
		final int WHITE = 0;
		final int BLACK = 255;

		// Packet header: three fixed bytes, with buf[3] filled with the data length each time a
		// packet is built.
		int buf[] = new int[4];
		buf[0] = 0x8a;
		buf[1] = 0xc6;
		buf[2] = 0x94;
		// Trailer: 0x04 followed by the checksum.
		int fdbyte[] = new int[2];
		// bufTemp holds one row of 48 packed bytes and dataCodesTmp the literal bytes still
		// waiting to be written. setcodesTmp holds the row being encoded, and prevCodesTmp the
		// last distinct row with its repeat count at index 0. encoderOutput collects encoded rows
		// for the next packet.
		int bufTemp[] = new int[48];
		int dataCodesTmp[] = new int[48];
		int prevCodesTmp[] = new int[290];
		int setcodesTmp[] = new int[290];
		int encoderOutput[] = new int[290];

		int buflength = 0;
		int encodedRowByteCount = 0;
		int packetCtr = 1;

		// Rows go bottom to top, and each one reads imageWidth / 8 ints from pixels.
		for (int i = this.imageHeight - 1; i >= 0; i--) {
			for (int j = 0; j < this.imageWidth / 8; j++) {
				bufTemp[j] = pixels[this.imageWidth / 8 * i + j];
			}

			int cntWHITECur = 0;
			int cntBLACKCur = 0;
			// START comes before the first byte. WHITE_RUN and BLACK_RUN count runs of 0 and 255
			// bytes in cntWHITECur and cntBLACKCur, and DIRECT gathers other bytes as literals.
			// The codes written are 0x5E n for n zero bytes, 0x40 n for n 0xFF bytes, 0x24 n
			// followed by n literal bytes, and 0x25 at the end of a row.
			int state = START;
			int dataCount = 0;
			// setcodesTmp[0] is kept for the repeat count of the row
			int codesCount = 1;
			for (int t = 0; t < this.imageWidth / 8; t++) {
				int value = bufTemp[t];
				// A byte is matched only when it is exactly 0 or exactly 255; any mixed byte takes
				// the literal branch.
				if (value == WHITE) {
					if (state != START) {
						if (state == WHITE_RUN) {
							// A third zero after pending literals writes those literals out first,
							// so the growing run can later be written as a 0x5E code instead of as
							// literals.
							if (dataCount != 0 && cntWHITECur == 2) {
								cntWHITECur++;
								setcodesTmp[codesCount++] = 0x24;
								setcodesTmp[codesCount++] = dataCount;
								for (int j = 0; j < dataCount; j++) {
									setcodesTmp[codesCount++] = dataCodesTmp[j];
								}
								cntBLACKCur = 0;
								dataCount = 0;
							} else {
								cntWHITECur++;
							}
						} else if (state == BLACK_RUN) {
							if (dataCount != 0) {
								// A run of more than three 0xFF bytes after literals writes the
								// literals and then its own 0x40 code. Shorter runs are folded
								// into the literals instead.
								if (cntBLACKCur > 3) {
									setcodesTmp[codesCount++] = 0x24;
									setcodesTmp[codesCount++] = dataCount;
									for (int j = 0; j < dataCount; j++) {
										setcodesTmp[codesCount++] = dataCodesTmp[j];
									}
									setcodesTmp[codesCount++] = 0x40;
									setcodesTmp[codesCount++] = cntBLACKCur;
									cntWHITECur = 1;
									cntBLACKCur = 0;
									dataCount = 0;
								} else {
									for (int j = 0; j < cntBLACKCur; j++) {
										dataCodesTmp[dataCount + j] = BLACK;
									}
									dataCount += cntBLACKCur;
									cntWHITECur = 1;
									cntBLACKCur = 0;
								}
							} else {
								// With no literals pending, a run of one or two becomes the start
								// of a literal block, and three or more get a run code.
								if (cntBLACKCur < 3) {
									dataCodesTmp[0] = BLACK;
									dataCodesTmp[1] = BLACK;
									dataCount = cntBLACKCur;
								} else {
									setcodesTmp[codesCount++] = 0x40;
									setcodesTmp[codesCount++] = cntBLACKCur;
								}
								cntWHITECur = 1;
								cntBLACKCur = 0;
							}
						} else {
							cntWHITECur = 1;
						}
					} else {
						cntWHITECur = 1;
						cntBLACKCur = 0;
						dataCount = 0;
					}
					state = WHITE_RUN;
				} else if (value == BLACK) {
					if (state != START) {
						if (state == BLACK_RUN) {
							if (dataCount != 0 && cntBLACKCur == 2) {
								cntBLACKCur++;
								setcodesTmp[codesCount++] = 0x24;
								setcodesTmp[codesCount++] = dataCount;
								for (int j = 0; j < dataCount; j++) {
									setcodesTmp[codesCount++] = dataCodesTmp[j];
								}
								cntWHITECur = 0;
								dataCount = 0;
							} else {
								cntBLACKCur++;
							}
						} else if (state == WHITE_RUN) {
							if (dataCount != 0) {
								if (cntWHITECur > 3) {
									setcodesTmp[codesCount++] = 0x24;
									setcodesTmp[codesCount++] = dataCount;
									for (int j = 0; j < dataCount; j++) {
										setcodesTmp[codesCount++] = dataCodesTmp[j];
									}
									setcodesTmp[codesCount++] = 0x5e;
									setcodesTmp[codesCount++] = cntWHITECur;
									cntBLACKCur = 1;
									cntWHITECur = 0;
									dataCount = 0;
								} else {
									for (int j = 0; j < cntWHITECur; j++) {
										dataCodesTmp[dataCount + j] = WHITE;
									}
									dataCount += cntWHITECur;
									cntBLACKCur = 1;
									cntWHITECur = 0;
								}
							} else {
								if (cntWHITECur < 3) {
									dataCodesTmp[0] = WHITE;
									dataCodesTmp[1] = WHITE;
									dataCount = cntWHITECur;
								} else {
									setcodesTmp[codesCount++] = 0x5e;
									setcodesTmp[codesCount++] = cntWHITECur;
								}
								cntBLACKCur = 1;
								cntWHITECur = 0;
							}
						} else {
							cntBLACKCur = 1;
						}
					} else {
						cntBLACKCur = 1;
						cntWHITECur = 0;
						dataCount = 0;
					}
					state = BLACK_RUN;
				} else {
					// A mixed byte ends any run. A short run of one or two is absorbed into the
					// literals ahead of the byte; a longer one is written as a run code first.
					if (state != START) {
						if (state == WHITE_RUN) {
							if (dataCount == 0) {
								if (cntWHITECur < 3) {
									dataCodesTmp[0] = WHITE;
									if (cntWHITECur == 2) {
										dataCodesTmp[1] = WHITE;
										dataCodesTmp[2] = value;
										dataCount = 3;
									} else {
										dataCodesTmp[1] = value;
										dataCount = 2;
									}
								} else {
									setcodesTmp[codesCount++] = 0x5e;
									setcodesTmp[codesCount++] = cntWHITECur;
									dataCodesTmp[0] = value;
									dataCount = 1;
								}
							} else if (cntWHITECur > 3) {
								setcodesTmp[codesCount++] = 0x24;
								setcodesTmp[codesCount++] = dataCount;
								for (int j = 0; j < dataCount; j++) {
									setcodesTmp[codesCount++] = dataCodesTmp[j];
								}
								setcodesTmp[codesCount++] = 0x5e;
								setcodesTmp[codesCount++] = cntWHITECur;
								dataCodesTmp[0] = value;
								dataCount = 1;
							} else {
								dataCodesTmp[dataCount++] = WHITE;
								if (cntWHITECur == 2) {
									dataCodesTmp[dataCount++] = WHITE;
								}
								dataCodesTmp[dataCount++] = value;
							}
							cntWHITECur = 0;
							cntBLACKCur = 0;
						} else if (state == BLACK_RUN) {
							if (dataCount == 0) {
								if (cntBLACKCur < 3) {
									dataCodesTmp[0] = BLACK;
									if (cntBLACKCur == 2) {
										dataCodesTmp[1] = BLACK;
										dataCodesTmp[2] = value;
										dataCount = 3;
									} else {
										dataCodesTmp[1] = value;
										dataCount = 2;
									}
								} else {
									setcodesTmp[codesCount++] = 0x40;
									setcodesTmp[codesCount++] = cntBLACKCur;
									dataCodesTmp[0] = value;
									dataCount = 1;
								}
							} else if (cntBLACKCur > 3) {
								setcodesTmp[codesCount++] = 0x24;
								setcodesTmp[codesCount++] = dataCount;
								for (int j = 0; j < dataCount; j++) {
									setcodesTmp[codesCount++] = dataCodesTmp[j];
								}
								setcodesTmp[codesCount++] = 0x40;
								setcodesTmp[codesCount++] = cntBLACKCur;
								dataCodesTmp[0] = value;
								dataCount = 1;
							} else {
								dataCodesTmp[dataCount++] = BLACK;
								if (cntBLACKCur == 2) {
									dataCodesTmp[dataCount++] = BLACK;
								}
								dataCodesTmp[dataCount++] = value;
							}
							cntWHITECur = 0;
							cntBLACKCur = 0;
						} else if (state == DIRECT) {
							dataCodesTmp[dataCount++] = value;
							cntWHITECur = 0;
							cntBLACKCur = 0;
						}
					} else {
						dataCodesTmp[0] = value;
						dataCount = 1;
						cntWHITECur = 0;
						cntBLACKCur = 0;
					}
					state = DIRECT;
				}
			}

			// flush what is left of the row
			if (state == WHITE_RUN) {
				// A trailing run of three or more gets its own code. A run of one or two is
				// appended to the literal block, whose count then includes it.
				if (dataCount != 0) {
					if (cntWHITECur > 2) {
						setcodesTmp[codesCount++] = 0x24;
						setcodesTmp[codesCount++] = dataCount;
						for (int j = 0; j < dataCount; j++) {
							setcodesTmp[codesCount++] = dataCodesTmp[j];
						}
						setcodesTmp[codesCount++] = 0x5e;
						setcodesTmp[codesCount++] = cntWHITECur;
					} else {
						setcodesTmp[codesCount++] = 0x24;
						setcodesTmp[codesCount++] = dataCount + cntWHITECur;
						for (int j = 0; j < dataCount; j++) {
							setcodesTmp[codesCount++] = dataCodesTmp[j];
						}
						setcodesTmp[codesCount++] = WHITE;
						if (cntWHITECur == 2) {
							setcodesTmp[codesCount++] = WHITE;
						}
					}
				} else if (cntWHITECur > 2) {
					setcodesTmp[codesCount++] = 0x5e;
					setcodesTmp[codesCount++] = cntWHITECur;
				} else {
					setcodesTmp[codesCount++] = 0x24;
					setcodesTmp[codesCount++] = cntWHITECur;
					setcodesTmp[codesCount++] = WHITE;
					if (cntWHITECur == 2) {
						setcodesTmp[codesCount++] = WHITE;
					}
				}
			} else if (state != BLACK_RUN) {
				// A row that ends on literals writes them as one 0x24 block.
				setcodesTmp[codesCount++] = 0x24;
				setcodesTmp[codesCount++] = dataCount;
				for (int j = 0; j < dataCount; j++) {
					setcodesTmp[codesCount++] = dataCodesTmp[j];
				}
			} else if (dataCount == 0) {
				if (cntBLACKCur > 2) {
					setcodesTmp[codesCount++] = 0x40;
					setcodesTmp[codesCount++] = cntBLACKCur;
				} else {
					setcodesTmp[codesCount++] = 0x24;
					setcodesTmp[codesCount++] = cntBLACKCur;
					setcodesTmp[codesCount++] = BLACK;
					if (cntBLACKCur == 2) {
						setcodesTmp[codesCount++] = BLACK;
					}
				}
			} else if (cntBLACKCur > 2) {
				setcodesTmp[codesCount++] = 0x24;
				setcodesTmp[codesCount++] = dataCount;
				for (int j = 0; j < dataCount; j++) {
					setcodesTmp[codesCount++] = dataCodesTmp[j];
				}
				setcodesTmp[codesCount++] = 0x40;
				setcodesTmp[codesCount++] = cntBLACKCur;
			} else {
				setcodesTmp[codesCount++] = 0x24;
				setcodesTmp[codesCount++] = dataCount + cntBLACKCur;
				for (int j = 0; j < dataCount; j++) {
					setcodesTmp[codesCount++] = dataCodesTmp[j];
				}
				setcodesTmp[codesCount++] = BLACK;
				if (cntBLACKCur == 2) {
					setcodesTmp[codesCount++] = BLACK;
				}
			}
			// 0x25 closes the row, and rowLength counts index 0 as well. Example: an all-zero row
			// encodes as count, 0x5E, 48, 0x25, so rowLength is 4.
			setcodesTmp[codesCount++] = 0x25;
			int rowLength = codesCount;

			boolean sameAsPrevious = false;
			// Rows are equal when their lengths match and every code from index 1 on matches;
			// index 0 holds the repeat count and is skipped.
			if (encodedRowByteCount == rowLength) {
				int j = 1;
				while (j < rowLength && prevCodesTmp[j] == setcodesTmp[j]) {
					j++;
				}
				sameAsPrevious = j >= rowLength;
			}

			byte[] packetHeader = null;
			byte[] packetData = null;
			byte[] packetTrailer = null;
			if (!sameAsPrevious) {
				if (encodedRowByteCount != 0) {
					// If adding the stored row would push the collected data past 240 entries, the
					// data so far becomes a packet first: header with the length, the data, then
					// 0x04 and the checksum. The stored row is appended only after that, so no
					// packet carries more than 240 data bytes.
					if (buflength + encodedRowByteCount > 240) {
						buf[3] = buflength;
						try {
							packetHeader = new byte[4];
							for (int j = 0; j < 4; j++) {
								packetHeader[j] = (byte) buf[j];
							}
							int currentchecksum = xorChecksum(encoderOutput, buflength) ^ 0x0D ^ buflength ^ 0x04;
							packetData = new byte[buflength];
							for (int j = 0; j < buflength; ++j) {
								packetData[j] = (byte) encoderOutput[j];
							}
							fdbyte[0] = 0x04;
							fdbyte[1] = currentchecksum;
							packetTrailer = new byte[2];
							for (int j = 0; j < 2; j++) {
								packetTrailer[j] = (byte) fdbyte[j];
							}
							buflength = 0;
						} catch (Exception ex) {
							return -1;
						}
					}
					System.arraycopy(prevCodesTmp, 0, encoderOutput, buflength, encodedRowByteCount);
					buflength += encodedRowByteCount;
				}
				for (int j = 0; j < rowLength; j++) {
					prevCodesTmp[j] = setcodesTmp[j];
				}
				// A new distinct row starts with a repeat count of 1. It is appended to
				// encoderOutput only when a different row replaces it or its count reaches the
				// cap.
				prevCodesTmp[0] = 1;
			} else {
				// a repeated row is only counted, up to 60 repeats
				if (prevCodesTmp[0] >= 60) {
					// At 60 the stored row is written out with count 60, and the count restarts at
					// 1 for the current row. Example: 130 identical rows end up as counts of 60,
					// 60 and 10.
					if (buflength + rowLength > 240) {
						buf[3] = buflength;
						try {
							packetHeader = new byte[4];
							for (int j = 0; j < 4; j++) {
								packetHeader[j] = (byte) buf[j];
							}
							int currentchecksum = xorChecksum(encoderOutput, buflength) ^ 0x0D ^ buflength ^ 0x04;
							packetData = new byte[buflength];
							for (int j = 0; j < buflength; ++j) {
								packetData[j] = (byte) encoderOutput[j];
							}
							fdbyte[0] = 0x04;
							fdbyte[1] = currentchecksum;
							packetTrailer = new byte[2];
							for (int j = 0; j < 2; j++) {
								packetTrailer[j] = (byte) fdbyte[j];
							}
							buflength = 0;
						} catch (Exception ex) {
							return -1;
						}
					}
					System.arraycopy(prevCodesTmp, 0, encoderOutput, buflength, rowLength);
					buflength += rowLength;
					prevCodesTmp[0] = 0;
				}
				prevCodesTmp[0]++;
			}

			int packetLength = 0;
			if (packetHeader != null && packetHeader.length > 0) {
				packetLength += packetHeader.length;
			}
			if (packetData != null && packetData.length > 0) {
				packetLength += packetData.length;
			}
			if (packetTrailer != null && packetTrailer.length > 0) {
				packetLength += packetTrailer.length;
			}
			byte[] packet = new byte[packetLength];
			int offset = 0;
			if (packetHeader != null && packetHeader.length > 0) {
				System.arraycopy(packetHeader, 0, packet, offset, packetHeader.length);
				offset += packetHeader.length;
			}
			if (packetData != null && packetData.length > 0) {
				System.arraycopy(packetData, 0, packet, offset, packetData.length);
				offset += packetData.length;
			}
			if (packetTrailer != null && packetTrailer.length > 0) {
				System.arraycopy(packetTrailer, 0, packet, offset, packetTrailer.length);
			}
			if (packetLength > 0) {
				// the packet goes out without its last byte
				packetLength--;
				byte[] pt = new byte[packetLength];
				System.arraycopy(packet, 0, pt, 0, packetLength);
				if (help) {
					Log.d(TAG, "Current Packet <" + packetCtr + "> :\n" + HexString.bufferToHex(pt));
					packetCtr++;
				}
				// A failed send ends the encoding and returns that status; the remaining rows are
				// never encoded.
				int result = sendPackets(out, pt);
				if (result != 0) {
					return result;
				}
			}
			encodedRowByteCount = rowLength;
		}

		// After the last row, the still-stored row joins the data, and one final packet is always
		// sent, cut short by its last byte like the others.
		System.arraycopy(prevCodesTmp, 0, encoderOutput, buflength, encodedRowByteCount);
		buflength += encodedRowByteCount;
		buf[3] = buflength;

		byte[] headerDown;
		byte[] dataDown;
		byte[] trailerDown;
		try {
			headerDown = new byte[4];
			for (int j = 0; j < 4; j++) {
				headerDown[j] = (byte) buf[j];
			}
			int currentchecksum = xorChecksum(encoderOutput, buflength) ^ 0x0D ^ buflength ^ 0x04;
			dataDown = new byte[buflength];
			for (int j = 0; j < buflength; ++j) {
				dataDown[j] = (byte) encoderOutput[j];
			}
			fdbyte[0] = 0x04;
			fdbyte[1] = currentchecksum;
			trailerDown = new byte[2];
			for (int j = 0; j < 2; j++) {
				trailerDown[j] = (byte) fdbyte[j];
			}
		} catch (Exception ex) {
			return -1;
		}

		// Header, data, then the 2-byte trailer: 100 data bytes give 106 bytes, of which 105 are
		// sent.
		int finalLength = (buflength > 0 ? 4 + buflength : 4) + 2;
		byte[] finalPacket = new byte[finalLength];
		System.arraycopy(headerDown, 0, finalPacket, 0, 4);
		int trailerOffset;
		if (buflength > 0) {
			System.arraycopy(dataDown, 0, finalPacket, 4, buflength);
			trailerOffset = 4 + buflength;
		} else {
			trailerOffset = 4;
		}
		System.arraycopy(trailerDown, 0, finalPacket, trailerOffset, 2);

		int result;
		if (finalLength > 0) {
			byte[] pt3 = new byte[finalLength - 1];
			System.arraycopy(finalPacket, 0, pt3, 0, finalLength - 1);
			if (help) {
				Log.d(TAG, "Current Packet <" + packetCtr + "> :\n" + HexString.bufferToHex(pt3));
			}
			result = sendPackets(out, pt3);
			if (help) {
				Log.d("value2", "value1" + result);
			}
		} else {
			result = 0;
		}
		return result;
	}

	/**
	 * Sends the packets one after another and stops at the first one the
	 * printer does not answer with the success status (-128).
	 */
	private int sendPackets(byte[][] packets) {
		// Each send reads up to 10 reply bytes into this array, and only response[0] decides
		// success.
		byte[] response = new byte[10];
		int i;
		for (i = 0; i < packets.length; i++) {
			if (help) {
				Log.d(TAG, "Packet=" + HexString.bufferToHex(packets[i]));
			}
			busy = false;
			byte status;
			try {
				output.flush();
				// Each packet gets a flush, a 50 ms pause, a fresh timeout and a 5 ms pause after
				// the write before the wait for its reply begins.
				SystemClock.sleep(50L);
				startTimeout();
				output.write(packets[i]);
				SystemClock.sleep(5L);

				synchronized (this.input) {
					do {
						if (busy) {
							stopTimeout();
							return -11;
						}
					} while (input.available() <= 0);
					stopTimeout();
					input.read(response);
				}
				if (help) {
					Log.d(TAG, " sendPrinterPackets success" + HexString.bufferToHex(response));
				}
				status = response[0];
			} catch (IOException e) {
				stopTimeout();
				if (help) {
					Log.d(TAG, "exception in send data");
				}
				e.printStackTrace();
				// After an IOException the loop stops, and the cleared reply decodes as a failure.
				response[0] = 0;
				break;
			}
			// Any first byte other than 0x80 stops the loop, so the packets after it are not sent.
			if (status != -128) {
				break;
			}
		}
		// batteryState records where the loop ended: packets.length when every packet succeeded,
		// otherwise the index of the failing packet.
		batteryState = i;

		// Success depends only on the last reply read. An empty array leaves response[0] at 0 and
		// returns PR_FAIL.
		if (response[0] == -128) {
			if (help) {
				Log.d(TAG, "Printer Success");
			}
			if (help) {
				Log.d(TAG, "Packetcount is " + batteryState);
			}
			return 0;
		}
		return decodeStatus(response[0]);
	}

    /**
     * Thresholds a 3x3 block of density levels against the matrix {1,8,4 / 7,6,3 / 5,2,9}; a
     * pixel's bit is set when its level is at or below its matrix entry. Each result holds one
     * row's bits in 8388608, 4194304 and 2097152 (bits 23, 22, 21). Example: first-row levels 0, 9
     * and 4 set bits 23 and 21, giving 10485760.
     */
    private int[] encodeRowFlags(int row1, int row2, int row3, int row4, int row5, int row6, int row7, int row8, int row9)
    {
        int[] encoded = new int[3];
        int[] rowData = { 
                1, 8, 4, 7, 6, 3, 5, 2, 9 };

        boolean row1res = row1 <= rowData[0];
        boolean row2res = row2 <= rowData[1];
        boolean row3res = row3 <= rowData[2];

        int offset = 0;
        int threeRows;

        threeRows = (row1res ? 8388608  : 0) | (row2res ? 4194304  : 0) | (row3res ? 2097152  : 0);
        encoded[offset++] = threeRows;

        row1res = row4 <= rowData[3];
        row2res = row5 <= rowData[4];
        row3res = row6 <= rowData[5];
        threeRows = (row1res ? 8388608  : 0) | (row2res ? 4194304  : 0) | (row3res ? 2097152  : 0);
        encoded[(offset++)] = threeRows;

        row1res = row7 <= rowData[6];
        row2res = row8 <= rowData[7];
        row3res = row9 <= rowData[8];
        threeRows = (row1res ? 8388608  : 0) | (row2res ? 4194304  : 0) | (row3res ? 2097152  : 0);
        encoded[(offset++)] = threeRows;

        return encoded;
    }

    /**
     * Applies the same thresholding to 16 levels against a 4x4 matrix, giving four results whose
     * bits fall on 128, 64, 32 and 16. Example: levels 0, 10, 3 and 12 against 1, 9, 3 and 11 set
     * 128 and 32, giving 160.
     */
    private int[] encodeColumnFlags(int col1, int col2, int col3, int col4, int col5, int col6, int col7, int col8, int col9, int col10, int col11, int col12, int col13, int col14, int col15, int col16)
    {
        int[] encoded = new int[4];

        int[] colData = { 
                1, 9, 3, 11, 13, 5, 15, 7, 4, 12, 2, 10, 16, 8, 14, 6 };

        boolean col1res = col1 <= colData[0];
        boolean col2res = col2 <= colData[1];
        boolean col3res = col3 <= colData[2];
        boolean col4res = col4 <= colData[3];

        int offset = 0;
        int eightCols;

        eightCols = (col1res ? 128 : 0) | (col2res ? 64 : 0) | (col3res ? 32 : 0) | (col4res ? 16 : 0);
        encoded[offset++] = eightCols;

        col1res = col5 <= colData[4];
        col2res = col6 <= colData[5];
        col3res = col7 <= colData[6];
        col4res = col8 <= colData[7];
        eightCols = (col1res ? 128 : 0) | (col2res ? 64 : 0) | (col3res ? 32 : 0) | (col4res ? 16 : 0);
        encoded[(offset++)] = eightCols;

        col1res = col9 <= colData[8];
        col2res = col10 <= colData[9];
        col3res = col11 <= colData[10];
        col4res = col12 <= colData[11];
        eightCols = (col1res ? 128 : 0) | (col2res ? 64 : 0) | (col3res ? 32 : 0) | (col4res ? 16 : 0);
        encoded[(offset++)] = eightCols;

        col1res = col13 <= colData[12];
        col2res = col14 <= colData[13];
        col3res = col15 <= colData[14];
        col4res = col16 <= colData[15];
        eightCols = (col1res ? 128 : 0) | (col2res ? 64 : 0) | (col3res ? 32 : 0) | (col4res ? 16 : 0);
        encoded[(offset++)] = eightCols;

        return encoded;
    }

	/**
	 * Cuts src into pieces of width characters and pads the last piece with spaces. For example,
	 * "abcde" with width 2 gives "ab", "cd", "e ". Empty input gives one piece of width spaces.
	 */
	private static String[] splitFixedWidth(String src, int width)
	{
		String[] split;
		if (src.length() == 0)
		{
			split = new String[] { "" };
			for (int j = 0; j < width; j++)
				split[0] += " ";
		}
		else {
			// ceil gives the piece count: 50 characters at width 24 give 3 pieces of 24, 24 and 2
			// characters.
			int nrElement = (int)Math.ceil((double) src.length() / (double) width);
			split = new String[nrElement];
			int last = 0;
			// Every piece but the last is exactly width characters and is left unpadded.
			for (int i = 0; i < split.length - 1; i++) {
				int loc = last + width;
				split[i] = src.substring(last, loc);
				last = loc;
			}
			split[(split.length - 1)] = src.substring(last);
			if (split[(split.length - 1)].length() != width)
			{
				// Padding works on the encoded bytes and is cut off at width bytes.
				byte[] tmp = new byte[width];

				// Bytes come from the platform-default encoding, so a last piece with multi-byte
				// characters may be cut inside a character at width bytes.
				byte[] tmp_in = split[(split.length - 1)].getBytes();
				int j_idx = tmp_in.length;
				if (j_idx > width)
					j_idx = width;
				System.arraycopy(tmp_in, 0, tmp, 0, j_idx);

				for (int j = width - 1; j >= j_idx; j--)
					tmp[j] = 32;
				split[(split.length - 1)] = new String(tmp);
			}
		}

		return split;
	}

	/**
	 * Threshold conversion for bGetBmpPackets. It packs each pixel into one bit and passes the
	 * bitmap to buildRasterPackets. It sets errorCode to 0 on success, to -9 when too few pixel
	 * bytes cause an index error and to -1 on an IOException, returning null on failures.
	 * imageFile is not read.
	 */
	private byte[][] convertImage(File imageFile, InputStream fis)
	{
		if (help)
			Log.d("Prowess SDK 1.1.2 Printer" , ">>>>>>>>> convertAndPrintNew...");
		byte[][] printerArray = null;
		try
		{
			int length = imageWidth * imageHeight / 8;
			int[] bmpBuffer = new int[length];
			int pixNum = 0;
			int count = 0;
			int bitPos = 128;
			int packedBits = 0;
			int red = 0; int green = 0; int blue = 0;
			int[] rgb = new int[4];

			// 4 bytes per pixel for 32-bit images and 3 for 24-bit ones; only the first three
			// bytes of each pixel are used.
			int offset = 4;
			if(altDither)
			{
				offset = 3;
			}

			if (help)
				Log.d("Prowess SDK 1.1.2 Printer" , ">>>>>>>> AFTER new size.....< 2 >....!");

			byte[] imgData = new byte[MAX_SIZE];
			if (help)
				Log.d("Prowess SDK 1.1.2 Printer" , ">>>>>>>> AFTER new size.....< 2a >....!");

			ByteBuffer bos = new ByteBuffer();
			int bytesRead;
			// The whole rest of the stream is read into memory before any pixel is converted.
			while( (bytesRead = fis.read(imgData)) >=0)
				bos.appendBytes(imgData,bytesRead);
			imgData = bos.getBuffer();

			if (help)
				Log.d("Prowess SDK 1.1.2 Printer" , ">>>>>>>> AFTER new size.....< 2b >....!");

			for(int loop = 0 ; loop < imageWidth*imageHeight ; loop++)

			{	
				// Each pixel takes 4 bytes (3 with altDither); only the first three channels count

				red = imgData[(pixNum + 0)];
				green = imgData[(pixNum + 1)];
				blue = imgData[(pixNum + 2)];
				pixNum += offset;
				// Channels arrive as signed bytes, so only 0x00-0x7F invert to 128-255 (0x10 gives
				// 239). Bytes 0x80-0xFF give negative results and never pass, so a bit is set only
				// when all three channel bytes are below 0x80.
				rgb[0] = (red ^ 0xFF);
				rgb[1] = (green ^ 0xFF);
				rgb[2] = (blue ^ 0xFF);
				
				if ((rgb[0] > 100) && (rgb[1] > 100) && (rgb[2] > 100))
				{
					packedBits |= bitPos;
				}
				// Bits fill from 128 down to 1, so the first pixel of each group of eight is the
				// high bit; a width of 384 keeps every row at 48 whole bytes.
				bitPos >>= 1;
				if (bitPos == 0)
				{
					bmpBuffer[count] = packedBits;
					count++;
					packedBits = 0;
					bitPos = 128;
				}
			}
			// The stream is closed only on this path; the exception returns below leave it open.
			if(fis!=null) {
				try {
					fis.close();
				} catch (Exception e) {
					if(help) Log.d("Prowess SDK 1.1.2 Printer" , "Image Pack Exception in packet formation\n");
				}
			}


			int rem = bmpBuffer.length % 48;
			if (help)
			      Log.d("Prowess SDK 1.1.2 Printer", "~~~~~~~~~~~~~~~~~~~~");
			
			if (help)
				Log.d("Prowess SDK 1.1.2 Printer", "The bmpbuffer after decoding - Length: " + bmpBuffer.length + ", is multiple of 48....> " + rem );
			if (help)
			      Log.d("Prowess SDK 1.1.2 Printer", "~~~~~~~~~~~~~~~~~~~~");

			printerArray = buildRasterPackets(bmpBuffer);
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			if (help)
			      Log.e("Prowess SDK 1.1.2 Printer", "ArrayIndexOutOfBoundsException occoured");
			e.printStackTrace();
			errorCode = -9;
			return null;
		}
		catch (FileNotFoundException e) {
			if (help)
			      Log.d("Prowess SDK 1.1.2 Printer", "Exception File IO occoured");
			errorCode = -9;
			return null;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			errorCode = -1;
			return null;
		}
		errorCode=0;
		return printerArray;
	}

	/**
	 * Splits at every newline and pads or cuts each line to 42 bytes when doubleWidth is true, or
	 * to 24 otherwise. "ab\n" gives "ab" and an empty line, and an empty string gives one line of
	 * spaces.
	 */
	private static byte[][] splitLinesToBytes(String textString, boolean doubleWidth)
	{
	    Vector<Object> vect = new Vector<Object>();

	    int start = 0;
	    int end = 0;
	    do
	    {
	      // When no newline is left, the rest of the string is the last line, and reaching the end
	      // of the string ends the loop.
	      end = textString.indexOf('\n', start);
	      if (end == -1) {
	        end = textString.length();
	      }
	      vect.addElement(textString.substring(start, end));
	      if (end == textString.length()) {
	        return padLinesToBytes(vect, doubleWidth ? (byte)42 : (byte)24);
	      }
	      start = end + 1;
	    }
	    while (true);
	  }

	  private static byte[][] padLinesToBytes(Vector<Object> v, byte cpl)
	  {
	    // Each row is cpl bytes: the line's encoded bytes, cut at cpl, followed by spaces (32) up
	    // to cpl.
	    byte[][] lines = new byte[v.size()][cpl];

	    for (int i = 0; i < lines.length; i++)
	    {
	      String tmpStr = (String)v.elementAt(i);
	      byte[] tmp_in = tmpStr.getBytes();
	      int row_idx = tmp_in.length > cpl ? cpl : tmp_in.length;
	      System.arraycopy(tmp_in, 0, lines[i], 0, row_idx);
	      for (int j = cpl - 1; j >= row_idx; j--)
	        lines[i][j] = 32;
	    }
	    return lines;
	  }

    /**
     * Run-length encodes the 1-bit image bottom row first, using the same codes as sendRows, and
     * keeps up to 240 data bytes per packet. Each packet is 0x8A 0xC6 0x94, the data length, the
     * data and 0x04; the checksum computed after the 0x04 is cut off when the packet is stored.
     * Identical encoded rows are merged through a repeat count. errorCode ends as 0 on success.
     */
    private byte[][] buildRasterPackets(int imgRbuf[]) {

        if (help)
            Log.d("Prowess SDK 1.1.2 Printer", "finalPacketFnNew...");

        int i, k, l, mode;
        int rcount, chk;
        int sameAsPrev;
        int zeroes, ones;
        // raster page header, the last byte holds the length of the data
        int[] rasterpage = new int[4];
        rasterpage[0] = 0x8A;
        rasterpage[1] = 0xC6;
        rasterpage[2] = 0x94;
        int[] trailers = new int[2];
        byte newrasterpage[];
        byte totalbytes[];
        byte newtrailers[];
        // Room for 2000 packets; more would overflow this array.
        byte rowdata[][] = new byte[2000][];
        int rawData[] = new int[48], finalData[] = new int[48];
        int tempRow[] = new int[290], prevRow[] = new int[290];
        int passdata[] = new int[290];

        int srcindx1;
        int prevcount = 0;
        int chkcnt = 0;
        rcount = 0;
        int fcnt = 1;
        int scnt;
        // rows are encoded starting from the last one
        for (i = imageHeight - 1; i >= 0; i--)
        {
            // Row i starts at i * 48 in imgRbuf, since imageWidth is 384.
            for (k = 0; k < (imageWidth / 8); k++)
                rawData[k] = imgRbuf[i * (imageWidth / 8) + k];

            // index 0 of the encoded row holds its repeat count
            srcindx1 = 1;
            // mode 0 comes before the first byte, 1 marks a run of zero bytes, 2 a run of 0xFF
            // bytes and 3 literals. zeroes and ones count the current run, and scnt counts the
            // literals waiting in finalData.
            mode = 0;
            scnt = zeroes = ones = 0;
            for (k = 0; k < (imageWidth / 8); k++) {
                if (rawData[k] == 0) {
                    if (mode != 0) {
                        if (mode == 1) {
                            // A third zero after pending literals writes them out first, so the
                            // run can end as a 0x5E code.
                            if (scnt != 0 && zeroes == 2) {
                                zeroes++;
                                tempRow[srcindx1++] = 0x24;
                                tempRow[srcindx1++] = scnt;
                                for (l = 0; l < scnt; l++)
                                    tempRow[srcindx1++] = finalData[l];
                                scnt = 0;
                                ones = 0;
                            } else
                                zeroes++;
                        } else if (mode == 2) {
                            // Leaving a 0xFF run with no literals pending: one or two bytes seed
                            // the literal block, three or more become a 0x40 code.
                            if (scnt == 0) {
                                if (ones < 3) {
                                    finalData[0] = 0xFF;
                                    finalData[1] = 0xFF;
                                    scnt = ones;
                                } else {
                                    tempRow[srcindx1++] = 0x40;
                                    tempRow[srcindx1++] = ones;
                                }
                            } else {
                                // With literals pending, a run of more than three 0xFF bytes is
                                // written as its own code; shorter runs join the literals.
                                if (ones > 3) {
                                    tempRow[srcindx1++] = 0x24;
                                    tempRow[srcindx1++] = scnt;
                                    for (l = 0; l < scnt; l++)
                                        tempRow[srcindx1++] = finalData[l];
                                    tempRow[srcindx1++] = 0x40;
                                    tempRow[srcindx1++] = ones;
                                    scnt = 0;
                                } else {
                                    for (l = 0; l < ones; l++)
                                        finalData[scnt + l] = 0xFF;
                                    scnt += ones;
                                }
                            }
                            ones = 0;
                            zeroes = 1;
                        } else
                            zeroes = 1;
                    } else {
                        zeroes = 1;
                        scnt = 0;
                        ones = 0;
                    }
                    mode = 1;
                } else if (rawData[k] == 0xFF) {
                    if (mode != 0) {
                        if (mode == 2) {
                            if (scnt != 0 && ones == 2) {
                                ones++;
                                tempRow[srcindx1++] = 0x24;
                                tempRow[srcindx1++] = scnt;
                                for (l = 0; l < scnt; l++)
                                    tempRow[srcindx1++] = finalData[l];
                                scnt = 0;
                                zeroes = 0;
                            } else
                                ones++;
                        } else if (mode == 1) {
                            if (scnt == 0) {
                                if (zeroes < 3) {
                                    finalData[0] = 0x00;
                                    finalData[1] = 0x00;
                                    scnt = zeroes;
                                } else {
                                    tempRow[srcindx1++] = 0x5E;
                                    tempRow[srcindx1++] = zeroes;
                                }
                            } else {
                                if (zeroes > 3) {
                                    tempRow[srcindx1++] = 0x24;
                                    tempRow[srcindx1++] = scnt;
                                    for (l = 0; l < scnt; l++)
                                        tempRow[srcindx1++] = finalData[l];
                                    tempRow[srcindx1++] = 0x5E;
                                    tempRow[srcindx1++] = zeroes;
                                    scnt = 0;
                                } else {
                                    for (l = 0; l < zeroes; l++)
                                        finalData[scnt + l] = 0x00;
                                    scnt += zeroes;
                                }
                            }
                            zeroes = 0;
                            ones = 1;
                        } else
                            ones = 1;
                    } else {
                        scnt = 0;
                        zeroes = 0;
                        ones = 1;
                    }
                    mode = 2;
                } else {
                    if (mode != 0) {
                        if (mode == 1) {
                            if (scnt == 0) {
                                if (zeroes < 3) {
                                    finalData[scnt++] = 0x00;
                                    if (zeroes == 2)
                                        finalData[scnt++] = 0x00;
                                } else {
                                    tempRow[srcindx1++] = 0x5E;
                                    tempRow[srcindx1++] = zeroes;
                                }
                                finalData[scnt++] = rawData[k];
                            } else {
                                if (zeroes > 3) {
                                    tempRow[srcindx1++] = 0x24;
                                    tempRow[srcindx1++] = scnt;
                                    for (l = 0; l < scnt; l++)
                                        tempRow[srcindx1++] = finalData[l];
                                    tempRow[srcindx1++] = 0x5E;
                                    tempRow[srcindx1++] = zeroes;
                                    scnt = 0;
                                    finalData[scnt++] = rawData[k];
                                } else {
                                    finalData[scnt++] = 0x00;
                                    if (zeroes == 2)
                                        finalData[scnt++] = 0x00;
                                    finalData[scnt++] = rawData[k];
                                }
                            }
                        } else if (mode == 2) {
                            if (scnt == 0) {
                                if (ones < 3) {
                                    finalData[scnt++] = 0xFF;
                                    if (ones == 2)
                                        finalData[scnt++] = 0xFF;
                                } else {
                                    tempRow[srcindx1++] = 0x40;
                                    tempRow[srcindx1++] = ones;
                                }
                                finalData[scnt++] = rawData[k];
                            } else {
                                if (ones > 3) {
                                    tempRow[srcindx1++] = 0x24;
                                    tempRow[srcindx1++] = scnt;
                                    for (l = 0; l < scnt; l++)
                                        tempRow[srcindx1++] = finalData[l];
                                    tempRow[srcindx1++] = 0x40;
                                    tempRow[srcindx1++] = ones;
                                    scnt = 0;
                                    finalData[scnt++] = rawData[k];
                                } else {
                                    finalData[scnt++] = 0xFF;
                                    if (ones == 2)
                                        finalData[scnt++] = 0xFF;
                                    finalData[scnt++] = rawData[k];
                                }
                            }
                        } else if (mode == 3) {
                            finalData[scnt++] = rawData[k];
                        }
                    } else {
                        finalData[0] = rawData[k];
                        scnt = 1;
                    }
                    zeroes = ones = 0;
                    mode = 3;
                }
            }

            // A trailing run of three or more gets its own code; shorter runs are added to the
            // final 0x24 block. Example: an all-zero row ends with zeroes 48 and no literals,
            // giving 0x5E 48, then 0x25.
            if (mode == 1) {
                if (scnt != 0) {
                    if (zeroes > 2) {
                        tempRow[srcindx1++] = 0x24;
                        tempRow[srcindx1++] = scnt;
                        for (l = 0; l < scnt; l++)
                            tempRow[srcindx1++] = finalData[l];
                        tempRow[srcindx1++] = 0x5E;
                        tempRow[srcindx1++] = zeroes;
                    } else {
                        tempRow[srcindx1++] = 0x24;
                        tempRow[srcindx1++] = zeroes + scnt;
                        for (l = 0; l < scnt; l++)
                            tempRow[srcindx1++] = finalData[l];
                        tempRow[srcindx1++] = 0x00;
                        if (zeroes == 2)
                            tempRow[srcindx1++] = 0x00;
                    }
                } else {
                    if (zeroes > 2) {
                        tempRow[srcindx1++] = 0x5E;
                        tempRow[srcindx1++] = zeroes;
                    } else {
                        tempRow[srcindx1++] = 0x24;
                        tempRow[srcindx1++] = zeroes;
                        tempRow[srcindx1++] = 0x00;
                        if (zeroes == 2)
                            tempRow[srcindx1++] = 0x00;
                    }
                }
            } else if (mode == 2) {
                if (scnt != 0) {
                    if (ones > 2) {
                        tempRow[srcindx1++] = 0x24;
                        tempRow[srcindx1++] = scnt;
                        for (l = 0; l < scnt; l++)
                            tempRow[srcindx1++] = finalData[l];
                        tempRow[srcindx1++] = 0x40;
                        tempRow[srcindx1++] = ones;
                    } else {
                        tempRow[srcindx1++] = 0x24;
                        tempRow[srcindx1++] = ones + scnt;
                        for (l = 0; l < scnt; l++)
                            tempRow[srcindx1++] = finalData[l];
                        tempRow[srcindx1++] = 0xFF;
                        if (ones == 2)
                            tempRow[srcindx1++] = 0xFF;
                    }
                } else {
                    if (ones > 2) {
                        tempRow[srcindx1++] = 0x40;
                        tempRow[srcindx1++] = ones;
                    } else {
                        tempRow[srcindx1++] = 0x24;
                        tempRow[srcindx1++] = ones;
                        tempRow[srcindx1++] = 0xFF;
                        if (ones == 2)
                            tempRow[srcindx1++] = 0xFF;
                    }
                }
            } else {
                tempRow[srcindx1++] = 0x24;
                tempRow[srcindx1++] = scnt;
                for (l = 0; l < scnt; l++)
                    tempRow[srcindx1++] = finalData[l];
            }
            tempRow[srcindx1++] = 0x25;

            sameAsPrev = 0;
            // Rows are equal when their lengths match and every entry after the repeat count
            // matches.
            if (prevcount == srcindx1) {
                sameAsPrev = 1;
                for (l = 1; l < srcindx1; l++) {
                    if (prevRow[l] != tempRow[l]) {
                        sameAsPrev = 0;
                        break;
                    }
                }
            }
            newrasterpage = null;
            totalbytes = null;
            newtrailers = null;
            if (sameAsPrev == 0) {
                if (prevcount != 0) {
                    // Adding the stored row would exceed 240 data bytes, so the data collected so
                    // far becomes a packet before the row is appended to an emptied buffer.
                    if ((prevcount + chkcnt) > 240)
                    {
                        rasterpage[3] = chkcnt;
                        try {
                            newrasterpage = new byte[4];
                            for (l = 0; l < 4; l++)
                                newrasterpage[l] = (byte) rasterpage[l];
                            chk = xorChecksum(passdata, chkcnt) ^ 0x0D ^ chkcnt ^ 4;
                            totalbytes = new byte[chkcnt];
                            for (l = 0; l < chkcnt; l++)
                                totalbytes[l] = (byte) passdata[l];
                            trailers[0] = 0x04;
                            trailers[1] = chk;
                            newtrailers = new byte[2];
                            for (l = 0; l < 2; l++)
                                newtrailers[l] = (byte) trailers[l];
                        } catch (Exception e) {
                            // the packet keeps the parts built so far
                        }

                        chkcnt = 0;
                    }

                    System.arraycopy(prevRow, 0, passdata, chkcnt, prevcount);
                    chkcnt += prevcount;

                }

                for (l = 0; l < srcindx1; l++)
                    prevRow[l] = tempRow[l];
                // The new distinct row starts with a repeat count of 1 and is written only when a
                // different row follows or the count hits 60.
                prevRow[0] = 1;
            } else {
                // an identical row only raises the repeat count of the previous one
                if (prevRow[0] >= 60) {
                    // At 60 the stored row is written out with count 60, and the current row
                    // starts again at 1; 130 identical rows end as counts of 60, 60 and 10.
                    if ((srcindx1 + chkcnt) > 240)
                    {
                        rasterpage[3] = chkcnt;
                        try {
                            newrasterpage = new byte[4];
                            for (l = 0; l < 4; l++)
                                newrasterpage[l] = (byte) rasterpage[l];
                            chk = xorChecksum(passdata, chkcnt) ^ 0x0D ^ chkcnt ^ 4;
                            totalbytes = new byte[chkcnt];
                            for (l = 0; l < chkcnt; l++)
                                totalbytes[l] = (byte) passdata[l];
                            trailers[0] = 0x04;
                            trailers[1] = chk;
                            newtrailers = new byte[2];
                            for (l = 0; l < 2; l++)
                                newtrailers[l] = (byte) trailers[l];
                        } catch (Exception e) {
                            // the packet keeps the parts built so far
                        }

                        chkcnt = 0;
                    }

                    System.arraycopy(prevRow, 0, passdata, chkcnt, srcindx1);
                    chkcnt += srcindx1;

                    prevRow[0] = 0;
                }
                prevRow[0]++;
            }
            prevcount = srcindx1;

            byte packet[];
            int plen, ti;

            plen = ti = 0;
            if (newrasterpage != null)
                if (newrasterpage.length > 0)
                    plen = newrasterpage.length;

            if (totalbytes != null)
                if (totalbytes.length > 0)
                    plen = totalbytes.length + plen;

            if (newtrailers != null)
                if (newtrailers.length > 0)
                    plen = newtrailers.length + plen;

            packet = new byte[plen];
            if (newrasterpage != null) {
                if (newrasterpage.length > 0) {
                    System.arraycopy(newrasterpage, 0, packet, 0, newrasterpage.length);
                    ti = ti + newrasterpage.length;
                }
            }


            if (totalbytes != null) {
                if (totalbytes.length > 0) {
                    System.arraycopy(totalbytes, 0, packet, ti, totalbytes.length);
                    ti = ti + totalbytes.length;
                }
            }

            if (newtrailers != null) {
                if (newtrailers.length > 0) {
                    System.arraycopy(newtrailers, 0, packet, ti, newtrailers.length);
                    ti = ti + newtrailers.length;
                }
            }

            if (packet.length > 0) {
                if (help)
                    Log.d("Prowess SDK 1.1.2 Printer", "==================================================");
                if (help)
                    Log.d("Prowess SDK 1.1.2 Printer", "Packet :" + fcnt++ + " Length : " + packet.length);
                if (help)
                    Log.d("Prowess SDK 1.1.2 Printer", "Packet Data :\n" + HexString.bufferToHex(packet, 0, packet.length));
                // Stored packets drop their last byte, so each one ends with the 0x04 that
                // precedes the checksum.
                rowdata[rcount] = new byte[packet.length - 1];
                System.arraycopy(packet, 0, rowdata[rcount], 0, (packet.length - 1));
                rcount++;
            }
        }

        // The row still held is appended, and the remaining data always forms one last packet,
        // even when it is the only one.
        System.arraycopy(prevRow, 0, passdata, chkcnt, prevcount);
        chkcnt += prevcount;

        rasterpage[3] = chkcnt;
        newrasterpage = null;
        totalbytes = null;
        newtrailers = null;
        try {
            newrasterpage = new byte[4];
            for (l = 0; l < 4; l++)
                newrasterpage[l] = (byte) rasterpage[l];
            chk = xorChecksum(passdata, chkcnt) ^ 0x0D ^ chkcnt ^ 4;
            totalbytes = new byte[chkcnt];
            for (l = 0; l < chkcnt; l++)
                totalbytes[l] = (byte) passdata[l];
            trailers[0] = 0x04;
            trailers[1] = chk;
            newtrailers = new byte[2];
            for (l = 0; l < 2; l++)
                newtrailers[l] = (byte) trailers[l];
        } catch (Exception e) {
            // the packet keeps the parts built so far
        }

        byte packet[];
        int plen, ti;

        plen = ti = 0;
        if (newrasterpage != null)
            if (newrasterpage.length > 0)
                plen = newrasterpage.length;

        if (totalbytes != null)
            if (totalbytes.length > 0)
                plen = totalbytes.length + plen;

        if (newtrailers != null)
            if (newtrailers.length > 0)
                plen = newtrailers.length + plen;

        packet = new byte[plen];
        if (newrasterpage != null) {
            if (newrasterpage.length > 0) {
                System.arraycopy(newrasterpage, 0, packet, 0, newrasterpage.length);
                ti = ti + newrasterpage.length;
            }
        }


        if (totalbytes != null) {
            if (totalbytes.length > 0) {
                System.arraycopy(totalbytes, 0, packet, ti, totalbytes.length);
                ti = ti + totalbytes.length;
            }
        }

        if (newtrailers != null) {

            try {
                if (newtrailers.length > 0) {
                    System.arraycopy(newtrailers, 0, packet, ti, newtrailers.length);
                }
            } catch (Exception e) {
                if (help)
                    Log.d("Prowess SDK 1.1.2 Printer", "Error in logo packet...");
                e.printStackTrace();
            }
        }

        // The final packet is stored the same way, without its last byte.
        if (packet.length > 0) {
            byte[] finalPacket = new byte[packet.length - 1];
            System.arraycopy(packet, 0, finalPacket, 0, finalPacket.length);
            rowdata[rcount] = finalPacket;
            rcount++;
        }

        if (help)
            Log.d("Prowess SDK 1.1.2 Printer", "Total packets : " + rcount);

        byte finalrowdata[][] = null;
        try {
            // Copies the packets into an array sized to the count actually used.
            finalrowdata = new byte[rcount][];
            if (help)
                Log.d("Prowess SDK 1.1.2 Printer", "\n<><><><><><><><><><><><><><><><><><><><><><><>");
            if (help)
                Log.d("Prowess SDK 1.1.2 Printer", "Total Packets: " + rcount);

            for (i = 0; i < rcount; i++) {
                int currlen = rowdata[i].length;
                finalrowdata[i] = new byte[currlen];
                if (help)
                    Log.d("Prowess SDK 1.1.2 Printer", "Row : " + i + " Curr Len : " + currlen);
                System.arraycopy(rowdata[i], 0, finalrowdata[i], 0, currlen);
                if (help)
                    Log.d("Prowess SDK 1.1.2 Printer", "Content : " + HexString.bufferToHex(finalrowdata[i]));
            }
            if (help)
                Log.d("Prowess SDK 1.1.2 Printer", "\n************************************************");
        } catch (Exception e) {
            e.printStackTrace();
            errorCode = -1;
            return null;
        }

        errorCode = 0;
        return finalrowdata;
    }

	// Reads a 16-bit value; bigEndian selects big-endian byte order
	private int readInt16(byte[] data, int offset,
			boolean bigEndian) {
		// The value passes through hex text and ranges from 0 to 65535: little-endian {0x80, 0x01}
		// becomes "0180", which is 384.
		byte[] bytes = new byte[2];
		if (bigEndian) {
			bytes[0] = data[offset];
			bytes[1] = data[(offset + 1)];
		} else {
			bytes[0] = data[(offset + 1)];
			bytes[1] = data[offset];
		}
		return Integer.parseInt(HexString.bufferToHex(bytes), 16);
	}

	// Parses the BMP file and info headers; only 384 pixel wide 24 or 32 bit images are accepted
	private boolean readBitmapHeader(File file, InputStream imgInStream) {
		// On success it has consumed exactly the 14-byte file header and the 40-byte info header
		// and skipped ahead to the pixel data, so the converters read from the first pixel byte.
		// Failures return false, some of them after closing the stream.
		byte[] fileHeader = new byte[14];
		byte[] infoHeader = new byte[40];
		try {
			int bytesRead = imgInStream.read(fileHeader, 0, 14);
			if ((bytesRead > 0) || (bytesRead == 14)) {
				byte[] typeBytes = new byte[2];
				System.arraycopy(fileHeader, 0, typeBytes, 0, 2);
				this.fileType = readInt16(typeBytes, 0, false);
				byte[] sizeBytes = new byte[4];
				System.arraycopy(fileHeader, 2, sizeBytes, 0, 4);
				this.fileSize = readInt32(sizeBytes, 0, false);
				byte[] offsetBytes = new byte[4];
				System.arraycopy(fileHeader, 10, offsetBytes, 0, 4);
				this.dataOffset = readInt32(offsetBytes, 0, false);
				// The first two header bytes, read little-endian, must equal 19778; otherwise the
				// stream is closed and the method returns false.
				if (this.fileType != 19778) {
					imgInStream.close();
					return false;
				}
				bytesRead = imgInStream.read(infoHeader, 0, 40);
				if ((bytesRead > 0) || (bytesRead == 40)) {
					byte[] headerSizeBytes = new byte[4];
					System.arraycopy(infoHeader, 0, headerSizeBytes, 0, 4);
					// The info header's first four bytes land in elapsedTicks.
					this.elapsedTicks = readInt32(headerSizeBytes, 0, false);
					byte[] widthBytes = new byte[4];
					System.arraycopy(infoHeader, 4, widthBytes, 0, 4);
					this.imageWidth = readInt32(widthBytes, 0, false);
					byte[] heightBytes = new byte[4];
					System.arraycopy(infoHeader, 8, heightBytes, 0, 4);
					this.imageHeight = readInt32(heightBytes, 0, false);
					byte[] bitCountBytes = new byte[2];
					System.arraycopy(infoHeader, 14, bitCountBytes, 0, 2);
					this.altDither = false;
					// Only a count of 24 or 32 with a zero high byte is accepted. 24 sets
					// altDither for 3-byte pixels; any other depth returns false.
					if ((bitCountBytes[0] == 24) && (bitCountBytes[1] == 0)) {
						this.altDither = true;
						if (help) {
							Log.d("Prowess SDK 1.1.2 Printer", "By Data Image is of 24 bit\n");
						}
					} else if ((bitCountBytes[0] == 32)
							&& (bitCountBytes[1] == 0)) {
						this.altDither = false;
						if (help) {
							Log.d("Prowess SDK 1.1.2 Printer", "By Data Image is of 32 bit\n");
						}

					} else {
						if (help) {
							Log.d("Prowess SDK 1.1.2 Printer", "By Data Image is of UNKNOWN bit\n");
						}
						return false;
					}
					
					if (this.imageWidth != 384) {
						imgInStream.close();
						return false;
					}

					// A negative height also fails here, because it is below 8.
					if ((this.imageHeight % 2 != 0) || (this.imageHeight < 8))
					{
						imgInStream.close();
						return false;
					}
					
					
					this.bitsPerPixel = readInt16(bitCountBytes, 0, false);
					byte[] imageSizeBytes = new byte[4];
					System.arraycopy(infoHeader, 20, imageSizeBytes, 0, 4);
					this.imageDataSize = readInt32(imageSizeBytes, 0, false);
					// 54 is the 14 + 40 header bytes already read; a data offset of 138 skips 84
					// more. skip may move fewer bytes than asked, hence the loop, which gives up
					// when a call skips nothing.
					long toSkip = this.dataOffset - 54;
					while (toSkip > 0) {
						long skipped = imgInStream.skip(toSkip);
						if (skipped <= 0)
							break;
						toSkip -= skipped;
					}
					return true;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return false;
	}

	private boolean isNumericWithin(String text, int maxLength) {

		// Null or longer than maxLength fails and an empty string passes; only ASCII 0 to 9 count
		// as digits.
		if (text == null || text.length() > maxLength) {
			return false;
		}
		byte[] bytes = text.getBytes();
		for (int i = 0; i < bytes.length; i++) {
			if ((bytes[i] >= 48) && (bytes[i] <= 57))
				continue;
			return false;
		}
		return true;
	}

	/**
	 * Prints the whole queue passes times in a row, with iStartPrinting passing nDensity, after
	 * draining stale input once. The first non-zero result ends the loop and is returned. The
	 * queue is left intact.
	 */
	private int printWithRetries(int passes) {
		int result = 0;
		if (commandQueue.isEmpty()) {
			return -8;
		}

		this.flushJunkData();
		for (int i = 0; i < passes; i++) {
			// Only the first item is tested. The add methods reject mixed orientations, so this
			// choice holds for the whole queue: one line per frame when isLandscapeFont is true,
			// four lines per frame otherwise.
			if (isLandscapeFont(commandQueue.get(0).code)) {
				result = printSingleBatches();
			} else {
				result = printQuadBatches();
			}
			if (result != 0) {
				return result;
			}

		}
		return result;
	}

	// Reads a 32-bit value; bigEndian selects big-endian byte order
	private int readInt32(byte[] data, int offset,
			boolean bigEndian) {
		byte[] bytes = new byte[4];
		if (bigEndian) {
			bytes[0] = data[offset];
			bytes[1] = data[(offset + 1)];
			bytes[2] = data[(offset + 2)];
			bytes[3] = data[(offset + 3)];
		} else {
			bytes[0] = data[(offset + 3)];
			bytes[1] = data[(offset + 2)];
			bytes[2] = data[(offset + 1)];
			bytes[3] = data[offset];
		}
		// The value passes through hex text, so little-endian {0x80, 0x01, 0x00, 0x00} becomes
		// "00000180", which is 384; text of 80000000 or more gives a negative value.
		return (int) Long.parseLong(HexString.bufferToHex(bytes), 16);
	}

	/**
	 * Builds the task startPolling schedules once, pollIntervalMs after the drainer starts.
	 */
	private TimerTask createPollTask() {
		return new PrinterThreadStopTask(this);
	}

	/**
	 * Maps a 0-255 level to 0-16 in steps of 15: 15 or less gives 0, 100 gives 6, and anything
	 * above 240 gives 16.
	 */
	private int bucketOf15(int value) {

		if (value <= 15) {
			return 0;
		}
		if ((value > 15) && (value <= 30)) {
			return 1;
		}
		if ((value > 30) && (value <= 45)) {
			return 2;
		}
		if ((value > 45) && (value <= 60)) {
			return 3;
		}
		if ((value > 60) && (value <= 75)) {
			return 4;
		}
		if ((value > 75) && (value <= 90)) {
			return 5;
		}
		if ((value > 90) && (value <= 105)) {
			return 6;
		}
		if ((value > 105) && (value <= 120)) {
			return 7;
		}
		if ((value > 120) && (value <= 135)) {
			return 8;
		}
		if ((value > 135) && (value <= 150)) {
			return 9;
		}
		if ((value > 150) && (value <= 165)) {
			return 10;
		}
		if ((value > 165) && (value <= 180)) {
			return 11;
		}
		if ((value > 180) && (value <= 195)) {
			return 12;
		}
		if ((value > 195) && (value <= 210)) {
			return 13;
		}
		if ((value > 210) && (value <= 225)) {
			return 14;
		}
		if ((value > 225) && (value <= 240)) {
			return 15;
		}

		return 16;
	}

	/**
	 * Starts a new drainer thread and a new one-shot timer, overwriting the previous references,
	 * so it belongs after stopPolling or on a first call. A failure only sets errorCode to -1, and
	 * flushJunkData still waits for stopped.
	 */
	private void startPolling() {

		try {

			this.drainer = new InputDrainer();
			this.drainer.start();
			this.pollTimer = new Timer();
			this.pollTask = createPollTask();
			this.pollTimer.schedule(this.pollTask, pollIntervalMs);

		} catch (Exception e) {
			this.errorCode = -1;
			return;
		}
	}

	/**
	 * Maps the first reply byte. 0x80 (-128) is success; 0x41, 0x42, 0x48, 0x44 and 0x50 map to
	 * paper out, platen open, high head temperature, low head temperature and improper voltage,
	 * each after a 3 s pause. Anything else, including 0, is PR_FAIL.
	 */
	private int decodeStatus(byte status) {

		if (help) {
			Log.d("RETURNCODE", "INSIDE VERIFY" + status);
		}
		if (status == -128) {

			return PR_SUCCESS;
		}
		if (status == 65) {

			pauseBriefly();
			return PR_PAPER_OUT;
		}
		if (status == 66) {

			pauseBriefly();
			return PR_PLATEN_OPEN;
		}
		if (status == 72) {

			pauseBriefly();
			return PR_HIGH_HEADTEMP;
		} else if (status == 68) {

			pauseBriefly();
			return PR_LOW_HEADTEMP;
		}

		if (status == 80) {

			pauseBriefly();
			return PR_IMPROPER_VOLTAGE;
		}

		return PR_FAIL;
	}

	/**
	 * Maps a grey level to 0-9 in steps of 24, except that 169 to 216 all give 7. 24 or less gives
	 * 0, and above 240 gives 9. Examples: 130 gives 5 and 200 gives 7.
	 */
	private int toDensityLevel(int value) {
		if (value <= 24)
			return 0;
		if ((value > 24) && (value <= 48))
			return 1;
		if ((value > 48) && (value <= 72))
			return 2;
		if ((value > 72) && (value <= 96))
			return 3;
		if ((value > 96) && (value <= 120))
			return 4;
		if ((value > 120) && (value <= 144))
			return 5;
		if ((value > 144) && (value <= 168))
			return 6;
		if ((value > 168) && (value <= 216))
			return 7;
		if ((value > 216) && (value <= 240)) {
			return 8;
		}
		return 9;
	}

	/**
	 * Returns at once when drainer is null, so the second call in flushJunkData does nothing.
	 * Otherwise it interrupts the drainer, cancels the poll timer and sets stopped, which makes
	 * the drainer's loop break on its next check.
	 */
	private void stopPolling() {

		try {
			if (this.drainer == null) return;
			this.drainer.interrupt();
			this.drainer = null;
			this.pollTimer.cancel();
			this.pollTask = null;
			this.pollTimer = null;
			this.drainer = null;
			this.stopped = true;
		} catch (Exception e) {
			this.errorCode = -1;
			return;
		}
	}

	/**
	 * Sends the battery query and turns the decimal digits in the reply into an int. The reply
	 * must start with 0x8A, after a stray leading 0x80 is dropped, and be 7 or 8 bytes long;
	 * anything else gives -1. A timeout gives -11 and null streams -10.
	 */
	private int getBatteryStatus(OutputStream out,
			InputStream in) {

		this.batteryState = 0;

		if (help) {
			Log.d("Prowess SDK 1.1.2 Printer", "inside iGetBatteryStatus1 command");
		}
		int length = 0;
		byte[] reply = new byte[10];
		// The bytes are 0x8A 0xCD 0x96 0x04.
		byte[] command = { -118, -51, -106, 4 };
		if ((in != null) && (out != null)) {
			flushJunkData();

			busy = false;
			try {
				out.flush();
				startTimeout();
				SystemClock.sleep(50);
				out.write(command);
				if (help) {
					Log.e("Prowess SDK 1.1.2 Printer", "Batery status Cmd: " + HexString.bufferToHex(command));
				}
				SystemClock.sleep(500);

				synchronized (in) {
					do {
						if (busy) {
							errorCode = -1;
							stopTimeout();
							return -11;
						}
					} while (in.available() <= 0);
					stopTimeout();
					length = in.read(reply);
				}

				if (help) {
					Log.e("Prowess SDK 1.1.2 Printer", "response of Batery status: " + HexString.bufferToHex(reply, 0, length));
				}
				// A read that returns nothing, or -1 at end of stream, ends the call with -1.
				if (length <= 0) {
					return -1;
				}
				try {
					// A leading 0x80 left over from an earlier status response is dropped
					if ((reply[0] == -128) && (reply[1] == -118))
					{
						if (help) {
							Log.d("Prowess SDK 1.1.2 Printer","Flushing the 80 received as first byte");
						}
						// length is reduced after the shift, so the 7 and 8 length checks below
						// do not count the dropped 0x80 byte.
						byte[] temp = new byte[length - 1];
						System.arraycopy(reply, 1, temp, 0, length - 1);
						System.arraycopy(temp, 0, reply, 0, length - 1);
						length--;
					}
					if (reply[0] != -118) {
						if (help) {
							Log.d("Prowess SDK 1.1.2 Printer", "8a Not Received....");
						}
						return -1;
					}
				} catch (Exception e) {
					return -1;
				}
				// Battery level digits come as low nibbles, packed into BCD bytes
				byte[] bcd = new byte[1];
				if (length == 7) {
					if (help) {
						Log.d("Prowess SDK 1.1.2 Printer", "Response of Batry stat for 2 bytes");
					}

					// Example with 7 bytes: low nibbles 7 and 5 in reply[3] and reply[4] give
					// 0x75, hex text "75", parsed as 75.
					bcd[0] = ((byte) ((byte) (reply[3] & 0xF) << 4 | (byte) (reply[4] & 0xF)));

				} else {

					if (length == 8) {

						if (help) {
							Log.d("Prowess SDK 1.1.2 Printer", "Response of Batry stat for 3 bytes");
						}
						// With 8 bytes, three nibbles fill two bytes: digits 1, 0, 0 give 0x01
						// 0x00, text "0100" and the value 100.
						bcd = new byte[] { (byte) (0 | (byte) (reply[3] & 0xF)),
								(byte) ((byte) (0 | (byte) (reply[4] & 0xF)) << 4 | (byte) (0 | (byte) (reply[5] & 0xF))) };

					} else {

						return -1;
					}
				}

				String digits = HexString.bufferToHex(bcd);
				if (help) {
					Log.d("Prowess SDK 1.1.2 Printer", "Response of Batry stat command <1>: " + digits);
				}
				// A nibble above 9 produces a hex letter, so parseInt throws and the outer catch
				// returns -1.
				int level = Integer.parseInt(digits);
				if (help) {
					Log.d("Prowess SDK 1.1.2 Printer", "Response of Batry stat command <2>: " + level);
				}
				return level;
			} catch (Exception e) {
				stopTimeout();
				if (help) {
					Log.d("Prowess SDK 1.1.2 Printer", "Exception Generated...!");
				}
				return -1;
			}
		}
		return -10;
	}

	/**
	 * Drains stale input before a command. It starts the drainer and the poll timer, waits in 50
	 * ms steps until stopped turns true, stops polling and pauses another 500 ms. It blocks for as
	 * long as nothing sets stopped.
	 */
	private void flushJunkData() {
		try {
			if (help)
				Log.i("Prowess SDK 1.1.2 Printer", "FlushJunkData");
			// Cleared first, or a stopped value left by an earlier run would end the wait at once.
			this.stopped = false;
			startPolling();
			do {
				SystemClock.sleep(50);
			} while (!this.stopped);
			// The second call finds drainer null and returns at once.
			stopPolling();
			stopPolling();

			SystemClock.sleep(500);
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tests the font byte: font bytes 0xD0-0xD7 (ids 9-16) pass, and 0x90-0x97 (ids 1-8) fail. The
	 * result decides both the line order in the print builders and the orientation check in the
	 * add methods.
	 */
	private static boolean isLandscapeFont(byte font) {
		if (help) {
			Log.d("Prowess SDK 1.1.2 Printer", "getFontOrientation Font : " + font);
		}

		int code = font & 0xFF;

		// The unsigned code is masked with 0xD0 and must give 0xD0: 0xD3 passes, while 0x93 gives
		// 0x90 and fails.
		if ((code & 0xFFFFFFD0) == 208) {
			if (help) {
				Log.d("Prowess SDK 1.1.2 Printer", "getFontOrientation True: " + code);
			}
			return true;
		}
		if (help) {
			Log.d("Prowess SDK 1.1.2 Printer", "getFontOrientation False : " + code);
		}
		return false;
	}

	/**
	 * Sends the serial query 0x8A 0xCD 0x99 0x04, reads up to 25 bytes and keeps the bytes from
	 * index 3 up to but not including the last, trimmed. errorCode becomes 0 on success, -11 on
	 * timeout and -1 otherwise, with null returned on failure. Null streams are not checked here;
	 * the public caller does that.
	 */
	private String getSerialNumber(OutputStream out,
			InputStream in) {

		int length = 0;
		byte[] reply = new byte[25];
		byte[] command = { -118, -51, -103, 4 };
		try {
			flushJunkData();

			busy = false;
			out.flush();
			SystemClock.sleep(100);
			if (help) {
				Log.d("Prowess SDK 1.1.2 Printer", "Get Serial Number Command : " + HexString.bufferToHex(command));
			}
			out.write(command);
			// Here the timeout is armed after the write, so the 100 ms and 500 ms pauses before it
			// do not count against it.
			startTimeout();
			SystemClock.sleep(500);
			synchronized (in) {
				do {
					if (busy) {
						errorCode = -1;
						stopTimeout();
						errorCode = -11;
						return null;
					}
				} while (in.available() <= 0);
				stopTimeout();
				length = in.read(reply);
			}

			if (help) {
				Log.e("Prowess SDK 1.1.2 Printer", "Get Serial status: " + HexString.bufferToHex(reply));
			}

			if (length > 0) {
				// A 12-byte reply keeps bytes 3 to 10. A reply shorter than four bytes makes the
				// String constructor throw, which ends as null with errorCode -1.
				String serial = new String(reply, 3, length - 4).trim();

				if (help) {
					Log.e("Prowess SDK 1.1.2 Printer", "Get Serial status: " + serial);
				}
				errorCode = 0;
				return serial;
			}
			errorCode = -1;
			return null;
		} catch (Exception e) {
			stopTimeout();
			if (help) {
				Log.d("Prowess SDK 1.1.2 Printer", "Exception Generated...!");
				e.printStackTrace();
			}
		}
		errorCode = -1;
		return null;
	}

	/**
	 * Builds the task that startTimeout schedules timeoutMs after it is called.
	 */
	private TimerTask createTimeoutTask() {
		return new PrinterTimeoutTask(this);
	}

	/**
	 * Allows A-Z (uppercase only), 0-9, space and + $ % - . /; lowercase letters and every other
	 * byte fail.
	 */
	private boolean isPrintableChar(byte ch) {
		if ((ch >= 65) && (ch <= 90)) {
			return true;
		}
		if ((ch >= 48) && (ch <= 57)) {
			return true;
		}
		if ((ch == 32) || (ch == 43) || (ch == 36)
				|| (ch == 37) || (ch == 45) || (ch == 46)
				|| (ch == 47)) {
			return true;
		}
		return false;
	}

	/**
	 * Sends the version query 0x8A 0xCA 0x04 and returns the reply without its first two bytes and
	 * its last byte, trimmed. errorCode follows the same rules as in getSerialNumber. The version
	 * is logged even when help is false.
	 */
	private String getFirmwareVersion(OutputStream out,
			InputStream in) {

		int length = 0;
		byte[] reply = new byte[25];
		byte[] command = { -118, -54, 4 };
		try {
			flushJunkData();

			busy = false;
			out.flush();
			SystemClock.sleep(100);
			if (help) {
				Log.d("Prowess SDK 1.1.2 Printer", "Get Firmware Number Command : " + HexString.bufferToHex(command));
			}
			out.write(command);
			startTimeout();
			SystemClock.sleep(500);
			synchronized (in) {
				do {
					if (busy) {
						errorCode = -1;
						stopTimeout();
						errorCode = -11;
						return null;
					}
				} while (in.available() <= 0);
				stopTimeout();
				length = in.read(reply);
			}

			if (help && length > 0) {
				Log.e("Prowess SDK 1.1.2 Printer", "Get Firmware Number Status: " + HexString.bufferToHex(reply));
			}
			if (length > 0) {
				// A 10-byte reply keeps bytes 2 to 8; fewer than three bytes makes the constructor
				// throw, which ends as null with errorCode -1.
				String version = new String(reply, 2, length - 3).trim();

				Log.e("Prowess SDK 1.1.2 Printer", "Get Firmware Number Status: " + version);
				errorCode = 0;
				return version;
			}
			errorCode = -1;
			return null;
		} catch (Exception e) {
			stopTimeout();
			if (help) {
				Log.d("Prowess SDK 1.1.2 Printer", "Exception Generated...!");
				e.printStackTrace();
			}
		}
		errorCode = -1;
		return null;
	}

	/**
	 * Arms a new timer that runs the task from createTimeoutTask after timeoutMs. sharedTimer is
	 * static and overwritten on each call, so every start has to be matched by stopTimeout before
	 * the next one. A failure only sets errorCode.
	 */
	private void startTimeout() {
		try {
			sharedTimer = new Timer();
			this.cleanupTask = createTimeoutTask();
			if (help) {
				Log.d("Prowess SDK 1.1.2 Printer", "<<<<<<<<<<<<<<<<Timer Started>>>>>>>>>>>>>>>");
			}
			sharedTimer.schedule(this.cleanupTask, timeoutMs);
		} catch (Exception e) {
			this.errorCode = -1;
		}
	}

	/**
	 * Sends the test command 0x8A 0xC1 0x04, polls every 200 ms for a reply and decodes it. A
	 * first byte other than 0x80 is decoded and returned at once. On 0x80 it waits a further 4.5 s
	 * if the reply came within 1200 ms, then drains further replies and decodes the first non-0x80
	 * byte found among them, or reports success.
	 */
	private int testPrint(OutputStream out,
			InputStream in) {

		int count = 0;
		byte[] reply = new byte[5];
		byte[] command = { -118, -63, 4 };
		if ((in != null) && (out != null)) {
			try {
				flushJunkData();

				busy = false;
				out.flush();
				SystemClock.sleep(200);
				if (help) {
					Log.d("Prowess SDK 1.1.2 Printer", "Printer TestPrint Command : " + HexString.bufferToHex(command));
				}
				out.write(command);
				SystemClock.sleep(50);
				startTimeout();
				// sentAt is taken after the 50 ms pause and after the timeout is armed, so the
				// measured time starts just after the write.
				Date sentAt = new Date();
				synchronized (in) {
					do {
						if (busy) {
							this.errorCode = -11;
							stopTimeout();
							return -11;
						}
						SystemClock.sleep(200);
					} while (in.available() <= 0);
					stopTimeout();
					SystemClock.sleep(100);

					count = in.read(reply);
					if (help) {
						Log.e("Prowess SDK 1.1.2 Printer", "Test prn Resp = " + HexString.bufferToHex(reply, 0, count));
					}
				}
				Date repliedAt = new Date();
				// elapsedMs runs from just after the command write to the end of the first read; under
				// 1200 ms it adds a 4500 ms wait before draining.
				long elapsedMs = repliedAt.getTime() - sentAt.getTime();

				if (help) {
					Log.e("Prowess SDK 1.1.2 Printer", "Should i wait : " + elapsedMs);
				}
				if (reply[0] != -128) {
					return decodeStatus(reply[0]);
				}

				// A quick acknowledgement means the test page is still printing
				if (elapsedMs < 1200) {
					if (help) {
						Log.e("Prowess SDK 1.1.2 Printer", "Just Waiting 4500 ........");
					}
					SystemClock.sleep(4500);
					if (help) {
						Log.e("Prowess SDK 1.1.2 Printer", "Waiting OVER");
					}
				} else {
					if (help) {
						Log.e("Prowess SDK 1.1.2 Printer", "I am not waiting");
					}
				}
				if (reply[0] == -128) {
					boolean freflag = false;
					int gotStatus = -1;
					gotStatus = reply[0];
					// Drain further responses and keep the first status that is not 0x80
					do {
						// The drain stops as soon as nothing is waiting. Each pass pauses 250 ms
						// and reads up to 25 bytes, and after a status is found, later chunks are
						// read only to empty the stream.
						if (in.available() <= 0)
							break;

						byte[] temp = new byte[25];
						SystemClock.sleep(250);
						count = in.read(temp);
						if (help) {
							Log.e("Prowess SDK 1.1.2 Printer", "<" + count + ">Flushing Additional on 80 "
									+ HexString.bufferToHex(temp, 0, count));
						}
						if (freflag)
							continue;
						for (int k = 0; k < count; k++) {
							if (temp[k] != -128) {
								gotStatus = temp[k];
								freflag = true;
								break;
							}
						}

					}

					while (true);
					if (freflag) {
						return decodeStatus((byte) gotStatus);
					}
					if (help) {
						Log.d("Prowess SDK 1.1.2 Printer", "Test print success" + reply[0] + "\n"
								+ HexString.bufferToHex(reply));
					}

					if (help) {
						Log.e("Prowess SDK 1.1.2 Printer", "Out of API");
					}
					return decodeStatus(reply[0]);
				}
				while (in.available() > 0) {
					if (help) {
						Log.e("Prowess SDK 1.1.2 Printer", "Flushing");
					}
					in.read(new byte[200]);
					SystemClock.sleep(500);
				}
				return decodeStatus(reply[0]);
			} catch (IOException e) {
				stopTimeout();
				if (help) {
					Log.d("Prowess SDK 1.1.2 Printer", "Exception Generated...!");
				}
				e.printStackTrace();
				return -1;
			}
		}
		return -1;
	}

	/**
	 * Cancels and clears the shared timer. It runs on every exit after startTimeout. When
	 * sharedTimer is already null, the exception is caught and only sets errorCode to -1.
	 */
	final void stopTimeout() {
		try {
			sharedTimer.cancel();
			this.cleanupTask = null;
			sharedTimer = null;
			if (help) {
				Log.d("Prowess SDK 1.1.2 Printer", "<<<<<<<<<<<<<<<<Timer canceled>>>>>>>>>>>>>>>");
			}
		} catch (Exception e) {
			this.errorCode = -1;
		}
	}

	/**
	 * Sends the diagnose command 0x8A 0xC0 0x04, reads up to 10 bytes, waits 1 s more and decodes
	 * the first byte. Null streams give -1 and a timeout -11.
	 */
	private int diagnose(OutputStream out,
			InputStream in) {

		byte[] reply = new byte[10];
		byte[] command = { -118, -64, 4 };
		if ((in != null) && (out != null)) {
			flushJunkData();

			busy = false;
			try {
				out.flush();
				out.write(command);

				if (help) {
					Log.d("Prowess SDK 1.1.2 Printer", "Printer Diagnose Command : " + HexString.bufferToHex(command));
				}
				startTimeout();
				SystemClock.sleep(500);
				synchronized (in) {
					do {
						if (busy) {
							errorCode = -1;
							stopTimeout();
							return -11;
						}
					} while (in.available() <= 0);
					stopTimeout();
					in.read(reply);
				}
				// The 1 s pause runs after the reply is read, so the result is returned only after
				// it.
				SystemClock.sleep(1000);
				if (help) {
					Log.d("Prowess SDK 1.1.2 Printer", "Printer diagnose Resp " + HexString.bufferToHex(reply));
				}
			} catch (IOException e) {
				stopTimeout();
				if (help) {
					Log.d("Prowess SDK 1.1.2 Printer", "printer diagnose exception");
				}
				e.printStackTrace();
			}
			return decodeStatus(reply[0]);
		}
		return -1;
	}

	// Frame: 0x8A 0xC6 0x9A, length (high byte, low byte), payload, 0x04
	private byte[] buildDataFrame(byte[] payload) {
		try {
			ByteBuffer frame = new ByteBuffer();
			frame.appendByte((byte) Integer.parseInt("8A", 16));
			frame.appendByte((byte) Integer.parseInt("C6", 16));
			frame.appendByte((byte) Integer.parseInt("9A", 16));
			int length;
			if (payload != null)
				length = payload.length;
			else
				length = 0;
			// Example: a 9984-byte payload (0x2700) gives length bytes 0x27 0x00. Only the low 16
			// bits of the length are kept.
			frame.appendByte((byte) (length >> 8 & 0xFF));
			frame.appendByte((byte) (length & 0xFF));
			// A null payload yields a frame with length 0 and no data, six bytes in all.
			if (length > 0) {
				frame.appendBytes(payload);
			}
			frame.appendByte((byte) 4);
			return frame.getBuffer();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Sends the feed command 0x8A 0xC2 0x04 and decodes a one-byte reply after a further 1.8 s
	 * pause. Null streams give -1. It does not drain stale input first, so a left-over byte can be
	 * read as its reply.
	 */
	private int paperFeed(OutputStream out,
			InputStream in) {

		byte[] reply = new byte[1];
		byte[] command = { -118, -62, 4 };
		if ((in != null) && (out != null))
			try {
				busy = false;
				out.flush();
				startTimeout();
				out.write(command);
				SystemClock.sleep(500);
				synchronized (in) {
					// The wait ends with -11 when the timeout fires before any byte arrives; after an
					// exception the zero byte decodes to -1.
					do {
						if (busy) {
							stopTimeout();
							return -11;
						}
					} while (in.available() <= 0);
					stopTimeout();
					in.read(reply);
				}

				SystemClock.sleep(1800);

				if (help) {
					Log.d("Prowess SDK 1.1.2 Printer", "PaperFeed" + HexString.bufferToHex(reply));
				}
			} catch (Exception e) {
				stopTimeout();
				if (help) {
					Log.d("Prowess SDK 1.1.2 Printer", "Exception Generated...!");
				}
				e.printStackTrace();
			}
		else {
			return -1;
		}
		return decodeStatus(reply[0]);

	}

	/**
	 * Wraps text entries as 0x8A 0xC3, payload, 0x04, with no length field, unlike buildDataFrame.
	 * Any exception is printed and null is returned.
	 */
	private byte[] buildFrame(byte[] payload) {
		try {
			ByteBuffer frame = new ByteBuffer();
			frame.appendByte((byte) Integer.parseInt("8A", 16)); // 0x8A,0xC3
			frame.appendByte((byte) Integer.parseInt("C3", 16));
			frame.appendBytes(payload);
			frame.appendByte((byte) 4);
			return frame.getBuffer();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Threshold path for iBmpPrint. It packs each pixel into one bit, set when all three channel
	 * bytes are below 0x80, reverses the row order and sends the bitmap in frames of at most 3936
	 * bytes through buildDataFrame. It returns the first non-zero send result, 0 when all frames
	 * succeed, -9 for a bad length and -1 on an exception such as a short pixel stream.
	 */
	private int convertAndSendImage(OutputStream out,InputStream in)
	{
		ByteBuffer buff;
		byte[] bmpBuffer;
		byte[] byteBuff;
		
		if(help)	
			Log.d("Prowess SDK 1.1.2 Printer", ">>>>>>>>> convertNew...");
		
		int count;
		int bytesPerPixel =4;
		int row;
		int pos;
		int rgb[] = new int[4];
		int packed;
		int mask;
		
		int serialIndex = 0;
		int error = -1;
		
		try{
			
			if(help)
				Log.d("Prowess SDK 1.1.2 Printer", ">>>>>>>> Before new size.........!");
			// One bit per pixel: 384 * height / 8, i.e. 48 bytes per row.
			byteBuff = new byte[imageWidth*imageHeight/8];
			if(help)	
				Log.d("Prowess SDK 1.1.2 Printer", ">>>>>>>> AFTER new size.....< 1 >....!");
			// 24-bit images have 3 bytes per pixel; otherwise the fourth byte of each pixel is
			// skipped below.
			if(altDither)
				bytesPerPixel = 3;
			if(help)	
				Log.d("Prowess SDK 1.1.2 Printer", ">>>>>>>> AFTER new size.....< 2 >....!");
			
			byte[] buf2 = new byte[8192];
			if(help)	
				Log.d("Prowess SDK 1.1.2 Printer", ">>>>>>>> AFTER new size.....< 2a >....!");
			buff = new ByteBuffer();
			
			while(true)
			{
				count = in.read(buf2);
				
				if(count < 0)
					break;
				buff.appendBytes(buf2, count);
			}
			bmpBuffer =buff.getBuffer();
			if(help)	
				Log.d("Prowess SDK 1.1.2 Printer", ">>>>>>>> AFTER new size.....< 2b >....!");

				
			pos = 0;
			packed = 0;
			mask = 0x80;
			
			// pack the pixels into a 1-bit bitmap, most significant bit first
			for(int i = 0; i < imageWidth*imageHeight; i++)
			{
				rgb[0] = bmpBuffer[pos++];
				rgb[1] = bmpBuffer[pos++];
				rgb[2] = bmpBuffer[pos++];
				
				if(bytesPerPixel == 4)
				{
					pos++;
				}
				
				// The same test as in convertImage: channel bytes are signed, so values 0x80-0xFF
				// turn negative after the XOR and fail.
				if ((rgb[0] ^ 0xff) > 100 && (rgb[1] ^ 0xff) > 100 && (rgb[2] ^ 0xff) > 100)
					packed |= mask;
				
				mask >>= 1;
				
				if (mask == 0)
				{
					byteBuff[serialIndex++] = (byte)packed;
					packed = 0;
					mask = 0x80;
				}
			}
				if(help)	
				Log.d("Prowess SDK 1.1.2 Printer", ">>>>>>>> AFTER new size.....< 3 >....!");
				if(in != null)
				{
					try
					{
						in.close();
					}
					catch (Exception ex)
					{
						if(help)
							Log.d("Prowess SDK 1.1.2 Printer", "Image Pack Exception in packet formation\n");
					}
				}
					
				
				// 48 * 82 is 82 rows per frame. Height 200 gives 9600 bytes and three frames of
				// 3936, 3936 and 1728 bytes.
				int packetSize = 48 * 82;
				
				int totlen = byteBuff.length;
				int rem = totlen % 48;
				if(help)	
				Log.d("Prowess SDK 1.1.2 Printer", "~~~~~~~~~~~~~~~~~~~~");
				if(help)	
				Log.d("Prowess SDK 1.1.2 Printer", "infoWidth : " + imageWidth + ", infoHeight : " + imageHeight);
				if(help)	
				Log.d("Prowess SDK 1.1.2 Printer", "The bmpbuffer after decoding - "
						+ "Length: " + totlen + ", is multiple of 48....> " + rem);
				if(help)	
				Log.d("Prowess SDK 1.1.2 Printer", "~~~~~~~~~~~~~~~~~~~~");
				if(rem != 0)
					return -9;
				
				
				// flipping the image bitmap
				
				byte[] flipedBmpImage = new byte[totlen];
				
				if(help)	
				Log.d("Prowess SDK 1.1.2 Printer", "~~~~~~~~~~~~~~~~~~~~");
				if(help)	
				Log.d("Prowess SDK 1.1.2 Printer", "TRY....\n");
				
				for(int k = 0;k<byteBuff.length;k++)
				{
					byteBuff[k] = (byte)(byteBuff[k]&0x00FF);
				}
				
				int stp = 0;
				
				// The stream's last row goes first, 48 bytes per row; for a standard bottom-up
				// bitmap that is the top of the picture.
				for (row = imageHeight-1; row >= 0; row--) {
					for (int k = 0; k < imageWidth / 8; k++) {
						flipedBmpImage[stp] = byteBuff[((row * (imageWidth / 8)) + k)];
						stp++;
					}
				}
				
				if(help)	
				Log.e("Prowess SDK 1.1.2 Printer", " = = = = = = = = = = = ============ PACKET SIZE is : " + packetSize);
				
				if(help) 
					Log.d("Prowess SDK 1.1.2 Printer", "\n OlD is stoppedTRY....\n");
				
				if(help)	
				Log.d("Prowess SDK 1.1.2 Printer", "The Command is: ");
				
				// A bitmap up to 82 rows goes out in one frame, and its result is returned
				// directly.
				if(totlen <= packetSize)
				{
					byte[] packet = buildDataFrame(flipedBmpImage);
					
					if(help)	
					Log.d("Prowess SDK 1.1.2 Printer", ">>>>>>>>>> " + HexString.bufferToHex(packet));
					
					error = sendPackets(out, packet);
				}
				else
				{
					if(help)	
					Log.d("Prowess SDK 1.1.2 Printer", "BigFile: " + totlen);
					
					int packetCount = totlen / packetSize;
					
					if((totlen % packetSize) > 0)
						packetCount++;
					
					byte[][] packet = new byte[packetCount][];
					if(help)
						Log.e("Prowess SDK 1.1.2 Printer", ">>> >> > Making Packets :" + packetSize);
					for(int packetIndex = 0; packetIndex < packetCount; packetIndex++)
					{
						int len = (totlen > packetSize) ? packetSize : totlen;
						byte[] tPacket = new byte[len];
						
						System.arraycopy(flipedBmpImage, packetIndex * packetSize, tPacket, 0, len);
						
						packet[packetIndex] = tPacket;
						totlen -= packetSize;
						if(help)	
						Log.d("Prowess SDK 1.1.2 Printer", "totlen: " + totlen);
					}
					if(help)	
					Log.d("Prowess SDK 1.1.2 Printer", ">>>>> >>>> >>> >> > CONVERSION COMPLETED NOW PRINTING @ " + packetSize);
					for (int packetIndex = 0; packetIndex < packetCount; packetIndex++)
					{
						byte[] packet1 = buildDataFrame(packet[packetIndex]);
						
						if(help)	
						Log.e("Prowess SDK 1.1.2 Printer", " ");
						if(help)	
						Log.e("Prowess SDK 1.1.2 Printer", ">>>>>>>>>> i: " + (packetIndex + 1));
						if(help)	
						Log.d("Prowess SDK 1.1.2 Printer", ">>>>>>>>>> " + HexString.bufferToHex(packet1, 0, 10));
						error = sendPackets(out, packet1);
						
						if (error != 0)
						break;
						
					}
					
				}
		} catch(Exception e){
			e.printStackTrace();
			return -1;
		}
			return error;
	}
	
	
	/**
	 * Null or empty input fails; otherwise every byte must pass isPrintableChar.
	 */
	private boolean areAllBytesValid(byte[] bytes)
	{
		if(bytes == null || bytes.length == 0)
			return(false);
		
		for(int i = 0; i < bytes.length; i++)
		{
			if (isPrintableChar(bytes[i]) == false)
			{
				return (false);
			}
		}
		
		return (true);
	}
	
	int max3(int a, int b, int c )
	{
		if(a > b)
			return a > c ? a : c;
		else
			return b > c ? b : c;
	}
	int min3(int a, int b, int c )
	{
		if(a < b)
			return a < c ? a : c;
		else
			return b < c ? b : c;
	}

	/**
	 * Loads a bitmap from an app raw resource and returns the raster packets that iLogoPrint
	 * sends, or null with errorCode set. The guards, in the order the public methods share: full
	 * version (-51), stream reopen when Setup asks, checkReady, non-null streams (-1), then a
	 * switch to mode 1 where any changeMode result other than 10 gives -52. A missing resource or
	 * a bad header gives -9.
	 */
	public byte[][]	bGetBmpPackets(Context ctx, int resourceId)
	{
		if(help)	
		Log.d("Prowess SDK 1.1.2 Printer", "bGetBmpPackets(File)");
		
		if (gSetup.getFullVersionActive() == false) {
			errorCode = -51;
			return (null);
		}
		
		if (gSetup.getAllFeaturesEnabled() && gSetup.getCardFlag()) {
			reopenStreams();
		}
		
		
		int returncheckr = checkReady();
		if (returncheckr != 0) {
			errorCode = returncheckr;
			return (null);
		}
		
		if (input == null || output == null) {
			errorCode = -1;
			return (null);
		}
		
		// Mode 1 is entered only after checkReady passes, so a device that is not ready is never
		// switched.
		if (gSetup.getModeIndex() != 1)
		if (gSetup.changeMode(1, output, input) != 10) {
			errorCode = -52;
			return (null);
		}
		
		InputStream newin;
		try {
			if(help)	
				Log.d("Prowess SDK 1.1.2 Printer", "Extracting the resourse");
			newin = ctx.getResources().openRawResource(resourceId);
			if(help)	
				Log.d("Prowess SDK 1.1.2 Printer", "Resourse extracted");
		} catch (Exception ex) {
			if(help)	
			Log.d("Prowess SDK 1.1.2 Printer", "Resource not found");
			errorCode = -9;
			return null;
		}
		
		// The header is read first so that convertImage can use the fields it sets and starts at
		// the pixel data.
		if (readBitmapHeader((File)null, newin) == false) {
			errorCode = -9;
			return (null);
		}
		if(help)	
		Log.d("Prowess SDK 1.1.2 Printer", "Got the file INFO........!");
		
		return (convertImage((File)null, newin));
	}

	/**
	 * Same guards and result as the resource overload, but it reads from a file. An open failure
	 * sets errorCode to -9, and convertImage closes the stream after reading the pixels.
	 */
	public byte[][]	bGetBmpPackets(File inFile)
	{
		if(help)	
		Log.d("Prowess SDK 1.1.2 Printer", "bGetBmpPackets(File)");
		
		if(gSetup.getFullVersionActive() == false) {
			errorCode = -51;
			return(null);
		}		
		
		if(gSetup.getAllFeaturesEnabled() && gSetup.getCardFlag())
			reopenStreams();
		
		int returncheckr = checkReady();
		if(returncheckr != 0) {
			errorCode = returncheckr;
			return(null);
		}
		
		if(input == null || output == null) {
			errorCode = -1;
			return(null);
		}
		
		if(gSetup.getModeIndex() != 1)
			if(gSetup.changeMode(1, output, input) != 10) {
				errorCode = -52;
				return(null);
			}
		
		FileInputStream iFile;
		try {
			iFile = new FileInputStream(inFile);
		} catch (Exception ex) {
			ex.printStackTrace();
			
			errorCode = -9;
			return(null);
		}
		
		if(readBitmapHeader((File)null, iFile) == false) {
			errorCode = -9;
			return(null);
		}
		if(help)	
			Log.d("Prowess SDK 1.1.2 Printer", "Got the file INFO........!");
		
		return(convertImage((File)null, iFile));
	}
	
	/**
	 * Same as the File overload, with the path given as a string.
	 */
	public byte[][]	bGetBmpPackets(String inFile)
	{
		if(help)	
		Log.d("Prowess SDK 1.1.2 Printer", "bGetBmpPackets(File)");
		
		if(gSetup.getFullVersionActive() == false) {
			errorCode = -51;
			return(null);
		}		
		
		if(gSetup.getAllFeaturesEnabled() && gSetup.getCardFlag())
			reopenStreams();
		
		int returncheckr = checkReady();
		if(returncheckr != 0) {
			errorCode = returncheckr;
			return(null);
		}
		
		if(input == null || output == null) {
			errorCode = -1;
			return(null);
		}
		
		if(gSetup.getModeIndex() != 1)
			if(gSetup.changeMode(1, output, input) != 10) {
				errorCode = -52;
				return(null);
			}
		
		FileInputStream iFile;
		try {
			File f = new File(inFile);
			iFile = new FileInputStream(f);
		} catch (Exception ex) {
			ex.printStackTrace();
			
			errorCode = -9;
			return(null);
		}
		
		if(readBitmapHeader((File)null, iFile) == false) {
			errorCode = -9;
			return(null);
		}
		if(help)	
			Log.d("Prowess SDK 1.1.2 Printer", "Got the file INFO........!");
		
		return(convertImage((File)null, iFile));
	}
	
	/**
	 * (max + min) / 2 with integer division: 10, 20 and 31 give 20.
	 */
	int midpoint3(int a, int b, int c) {
		
		return ((max3(a, b, c) + min3(a, b, c)) / 2);
	}
	
	
	/**
	 * Prints a raw-resource bitmap on the threshold path after the shared guards. It returns the
	 * failing guard's code, -9 for a missing resource or bad header, or the printFile result.
	 */
	public int iBmpPrint(Context ctx, int resourceId) {
		
		
		if (gSetup.getFullVersionActive() == false) {

			return (-51);
		}

		if (gSetup.getAllFeaturesEnabled() && gSetup.getCardFlag())
			reopenStreams();

		int status = checkReady();
		if (status != 0)
			return (status);

		if (input == null || output == null) {

			return (-1);
		}

		if (gSetup.getModeIndex() != 1)
			if (gSetup.changeMode(1, output, input) != 10) {

				return (-52);
			}
		InputStream newin;
		try {
			if (help)
				Log.d("Prowess SDK 1.1.2 Printer", "Extracting the resourse");
			newin = ctx.getResources().openRawResource(resourceId);
			if (help)
				Log.d("Prowess SDK 1.1.2 Printer", "Resourse extracted");
		} catch (Exception ex) {
			if (help)
				Log.d("Prowess SDK 1.1.2 Printer", "Resource not found");
			return -9;
		}
		return printFile(output, (File) null, newin, false);
	}
		
	/**
	 * Same as the resource overload but opens a file; an open failure gives -9.
	 */
	public int iBmpPrint(File inFile)
	{
		if(gSetup.getFullVersionActive() == false)
			return(-51);		
		
		if(gSetup.getAllFeaturesEnabled() && gSetup.getCardFlag())
			reopenStreams();
		
		int status = checkReady();
		if(status != 0)
			return(status);
		
		if(input == null || output == null)
			return(-1);
		
		if(gSetup.getModeIndex() != 1)
			if(gSetup.changeMode(1, output, input) != 10)
				return(-52);
		 InputStream iFile;
			try {
				iFile = new FileInputStream(inFile);
			} catch (Exception ex) {
				ex.printStackTrace();
				
				return -9;
			}
			return (printFile(output, (File) null, iFile, false));
	}
	
	/**
	 * Prints from a caller-supplied stream on the threshold path after the shared guards.
	 */
	public int iBmpPrint(InputStream iFile)
	{
		if(gSetup.getFullVersionActive() == false)
			return(-51);		
		
		if(gSetup.getAllFeaturesEnabled() && gSetup.getCardFlag())
			reopenStreams();
		
		int status = checkReady();
		if(status != 0)
			return(status);
		
		if(input == null || output == null)
			return(-1);
		
		if(gSetup.getModeIndex() != 1)
			if(gSetup.changeMode(1, output, input) != 10)
				return(-52);

			try {
					if(help)	
					Log.d("Prowess SDK 1.1.2 Printer", "Extracting the resourse");
				// At least 60 bytes must be available up front, more than the 54 header bytes, or
				// the call returns -9.
				if (iFile.available() < 60) {
					return -9;
				}
				if(help)	
					Log.d("Prowess SDK 1.1.2 Printer", "Resourse extracted");
			} catch (Exception ex) {
				if(help)	
				Log.d("Prowess SDK 1.1.2 Printer", "Resource not found");
				return -9;
			}
			// The empty File is only passed along; readBitmapHeader does not read it.
			File filename=new File("");
			if(help)
			Log.e("Prowess SDK 1.1.2 Printer", "<<<<<<<<<< NEW IMAGE WAY >>>>>>>>>>>>");
			return(printFile(output,filename,iFile, false));
	}
	
	/**
	 * Same as the File overload; a null or empty name gives -10, checked after the guards.
	 */
	public int iBmpPrint(String imageName)
	{
		if(gSetup.getFullVersionActive() == false)
			return(-51);		
		
		if(gSetup.getAllFeaturesEnabled() && gSetup.getCardFlag())
			reopenStreams();
		
		int status = checkReady();
		if(status != 0)
			return(status);
		
		if(input == null || output == null)
			return(-1);
		
		if(gSetup.getModeIndex() != 1)
			if(gSetup.changeMode(1, output, input) != 10)
				return(-52);
		
		if(imageName == null || imageName.length() == 0)
			return(-10);
		InputStream iFile;
		try {
			File f = new File(imageName);
			iFile = new FileInputStream(f);
		} catch (Exception ex) {
			ex.printStackTrace();
			
			return -9;
		}
		return (printFile(output,(File)null,iFile, false));
	}
	
	/**
	 * Empties the shared static queue after the guards and returns 0; without this call, queued
	 * items stay and print again on the next iStartPrinting.
	 */
	public int iFlushBuf()
	{
		if(gSetup.getFullVersionActive() == false)
			return(-51);		
		
		if(gSetup.getAllFeaturesEnabled() && gSetup.getCardFlag())
			reopenStreams();
		
		int status = checkReady();
		if(status != 0)
			return(status);
		
		if(gSetup.getModeIndex() != 1 ) {
			if(gSetup.changeMode(1, output, input) != 10)
				return(-52);
		}
		commandQueue.removeAllElements();
		if(help) 
			Log.d("Prowess SDK 1.1.2 Printer", "REMOVE ALL ELEMENTS CLEAR ");
		return(0);
	}

	/**
	 * Runs the guards, without the null-stream check, and returns getBatteryStatus: a level, or a
	 * negative code.
	 */
	public int iGetBatteryStatus()
	{

		if(gSetup.getFullVersionActive() == false)
			return(-51);		
		
		if(gSetup.getAllFeaturesEnabled() && gSetup.getCardFlag())
			reopenStreams();
		
		int status = checkReady();
		if(status != 0)
			return(status);

		if(gSetup.getModeIndex() != 1 ) {
			if(gSetup.changeMode(1, output, input) != 10)
				return(-52);
		}
		return(getBatteryStatus(output, input));
	}
	
	/**
	 * Reports errorCode. It is the only failure detail behind a null from bGetBmpPackets,
	 * sGetSerialNumber or sGetFirmwareVersion.
	 */
	public int iGetReturnCode()
	{
		return(errorCode);
	}
	
	/**
	 * Like iBmpPrint for resources, but through the dithered path in printImage.
	 */
	public int iGreyscalePrint(Context ctx, int resourceId)
	{
		
		if(gSetup.getFullVersionActive() == false)
			return(-51);		
		
		if(gSetup.getAllFeaturesEnabled() && gSetup.getCardFlag())
			reopenStreams();
		
		int status = checkReady();
		if(status != 0)
			return(status);
		
		if(input == null || output == null)
			return(-1);
		
		if(gSetup.getModeIndex() != 1 )
			if(gSetup.changeMode(1, output, input) != 10)
				return(-52);
		
		 InputStream newin;
		try {
			if(help)	
				Log.d("Prowess SDK 1.1.2 Printer", "Extracting the resourse");
			newin = ctx.getResources().openRawResource(resourceId);
			if(help)	
				Log.d("Prowess SDK 1.1.2 Printer", "Resourse extracted");
		} catch (Exception ex) {
			if(help)	
			Log.d("Prowess SDK 1.1.2 Printer", "Resource not found");
			return -9;
		}
		return printFile(output,(File)null,newin, true);
	}
	
	/**
	 * Dithered printing from a file; an open failure gives -9.
	 */
	public int iGreyscalePrint(File inFile)
	{
		if(gSetup.getFullVersionActive() == false)
			return(-51);		
		
		if(gSetup.getAllFeaturesEnabled() && gSetup.getCardFlag())
			reopenStreams();
		
		int status = checkReady();
		if(status != 0)
			return(status);
		
		if(input == null || output == null)
			return(-1);
		
		if(gSetup.getModeIndex() != 1)
			if(gSetup.changeMode(1, output, input) != 10)
				return(-52);
			InputStream iFile;
				try {
					iFile = new FileInputStream(inFile);
				} catch (Exception ex) {
					ex.printStackTrace();
					
					return -9;
				}
			return (printFile(output, (File) null, iFile, true));		
	}
	
	/**
	 * Dithered printing from a caller-supplied stream; fewer than 60 available bytes gives -9.
	 */
	public int iGreyscalePrint(InputStream iFile)
	{
		if(gSetup.getFullVersionActive() == false)
			return(-51);		
		
		if(gSetup.getAllFeaturesEnabled() && gSetup.getCardFlag())
			reopenStreams();
		
		int status = checkReady();
		if(status != 0)
			return(status);
		
		if(input == null || output == null)
			return(-1);
		
		if(gSetup.getModeIndex() != 1)
			if(gSetup.changeMode(1, output, input) != 10)
				return(-52);

				try {
						if(help)	
						Log.d("Prowess SDK 1.1.2 Printer", "Extracting the resourse");
					if (iFile.available() < 60) {
						return -9;
					}
					if(help)	
						Log.d("Prowess SDK 1.1.2 Printer", "Resourse extracted");
				} catch (Exception ex) {
					if(help)	
					Log.d("Prowess SDK 1.1.2 Printer", "Resource not found");
					return -9;
				}
				File filename=new File("");
				if(help)
				Log.e("Prowess SDK 1.1.2 Printer", "<<<<<<<<<< NEW IMAGE WAY >>>>>>>>>>>>");
				return (printFile(output, filename, iFile, true));
	}
	
	/**
	 * Dithered printing from a path; a null or empty path gives -10 after the guards.
	 */
	public int iGreyscalePrint(String inFile)
	{
		if(gSetup.getFullVersionActive() == false)
			return(-51);		
		
		if(gSetup.getAllFeaturesEnabled() && gSetup.getCardFlag())
			reopenStreams();
		
		int status = checkReady();
		if(status != 0)
			return(status);
		
		if(input == null || output == null)
			return(-1);
		
		if(gSetup.getModeIndex() != 1)
			if(gSetup.changeMode(1, output, input) != 10)
				return(-52);
			
			if(inFile == null || inFile.length() == 0)
				return(-10);
			InputStream iFile;
			try {
				File f = new File(inFile);
				iFile = new FileInputStream(f);
			} catch (Exception ex) {
				ex.printStackTrace();
				
				return -9;
			}
			return (printFile(output, (File) null, iFile, true));

	}
	
	/**
	 * Runs the guards, without the null-stream check, and returns identify's result: a byte value
	 * 0-255, or a negative code.
	 */
	public int iIdentifyPeripherals()
	{
		if(gSetup.getFullVersionActive() == false)
			return(-51);		
		
		if(gSetup.getAllFeaturesEnabled() && gSetup.getCardFlag())
			reopenStreams();
		
		int status = checkReady();
		if(status != 0)
			return(status);

		if(gSetup.getModeIndex() != 1 ) {
			if(gSetup.changeMode(1,output, input) != 10)
				return(-52);
		}
		return(identify(output, input));
	}
	
	/**
	 * Sends packets built by bGetBmpPackets through printGraphics after the guards.
	 */
	public int iLogoPrint(byte[][] packetList)
	{
		if(gSetup.getFullVersionActive() == false)
			return(-51);		
		
		if(gSetup.getAllFeaturesEnabled() && gSetup.getCardFlag())
			reopenStreams();
		
		// Null streams or a null packet array give -10 here, before checkReady runs.
		if(input == null || output == null || packetList == null)
			return(-10);
		
		int status = checkReady();
		if(status != 0)
			return(status);
		
		if(gSetup.getModeIndex() != 1 ) {		
			if(gSetup.changeMode(1, output, input) != 10)
				return(-52);
		}
		
		return(printGraphics(output, input, packetList));
	}
	

	/**
	 * Runs the guards, then paperFeed.
	 */
	public int iPaperFeed()
	{
		if(gSetup.getFullVersionActive() == false)
			return(-51);		
		
		if(gSetup.getAllFeaturesEnabled() && gSetup.getCardFlag())
			reopenStreams();
		
		int status = checkReady();
		if(status != 0)
			return(status);
		
		if(input == null || output == null)
			return(-1);
		
		if(gSetup.getModeIndex() != 1)
			if(gSetup.changeMode(1, output, input) != 10)
				return(-52);
		
		return(paperFeed(output, input));
	}
	
	/**
	 * Runs the guards, then printBarcode, which does its own argument checks.
	 */
	public int iPrintBarcode(byte barcodeType, String barcodeData)
	{
		if(gSetup.getFullVersionActive() == false) {
			return(-51);	
		}
		
		if(gSetup.getAllFeaturesEnabled() && gSetup.getCardFlag()) {
			reopenStreams();
		}
		
		int status = checkReady();
		if(status != 0) {
			
			return(status);
		}
		
		if(input == null || output == null) {
			return(-1);
		}
		
		if(gSetup.getModeIndex() != 1) {
			if(gSetup.changeMode(1, output, input) != 10){
				return(-52);
			}
		}
		
	return(printBarcode(output, input, barcodeType, barcodeData));
	}

    // print a line in the desired font, text only
    public int iPrinterAddData(byte byFont, String sData) {
        // Queues one text item; nothing is sent until iStartPrinting. It returns 0, -51, -10 for
        // empty text, -1 for a font id outside 1-16, -12 when the font's orientation differs from
        // the last queued item, or a guard code.
        int R = 0;

        // prevent using printer if light version
        if (! gSetup.getFullVersionActive()) {
            return -51;
        }
        // reject empty data
        if (sData == null || sData.length() == 0) {
            return -10;
        }
        //
        // reopen streams if required
        if ((gSetup.getAllFeaturesEnabled()) && gSetup.getCardFlag()) {
            reopenStreams();
        }
        // check if printer is ready
        R = checkReady();
        if (R != 0) return R;

        // make sure we are in PRINT mode, force switch to MODE#1
        if (gSetup.getModeIndex() != 1)
            if (gSetup.changeMode(1, output, input) != 10)
                return -52;

        if( help ) {Log.d("Prowess SDK 1.1.2 Printer", "printer mode add text");}
        // select font code and width flag
        if (byFont>=1 && byFont<=16)
        {
            // Ids 1-8 give font bytes 0x90-0x97 and ids 9-16 give 0xD0-0xD7. The static fields are
            // updated before the orientation check, even when the item is later rejected.
            switch (byFont) {
                case 1: smallFont = false; fontCode = -112;  break;
                case 2: smallFont = false; fontCode = -111; break;
                case 3: smallFont = true;  fontCode = -110;  break;
                case 4: smallFont = true;  fontCode = -109; break;
                case 5: smallFont = false; fontCode = -108; break;
                case 6: smallFont = false; fontCode = -107; break;
                case 7: smallFont = true; fontCode = -106; break;
                case 8: smallFont = true; fontCode = -105; break;
                case 9: smallFont = false; fontCode = -48;  break;
                case 10: smallFont = false; fontCode = -47; break;
                case 11: smallFont = true;  fontCode = -46;  break;
                case 12: smallFont = true;  fontCode = -45; break;
                case 13: smallFont = false; fontCode = -44; break;
                case 14: smallFont = false; fontCode = -43; break;
                case 15: smallFont = true; fontCode = -42; break;
                case 16: smallFont = true; fontCode = -41; break;
            }
        }
        else
            return -1;

        PrintItem item = new PrintItem();
        item.code = fontCode;
        item.text = sData;
        item.flagged = smallFont;
        item.isText = true;

        if (help) {
            Log.d("Prowess SDK 1.1.2 Printer", "Added data : \n" + sData);
        }
        // Comparing with the last item is enough because every accepted item matched the one
        // before it, so the queue always holds a single orientation until iFlushBuf empties it.
        if (!commandQueue.isEmpty()) {
            int lastIndex = commandQueue.size() - 1;
            //
            PrintItem last;
            if (lastIndex >= 0) {
                last = commandQueue.get(lastIndex);

                // reject the item if its orientation differs from the queued ones
                if (isLandscapeFont(last.code) != isLandscapeFont(item.code)) {
                    if (help) {
                        Log.d("Prowess SDK 1.1.2 Printer", "ORIENTATION MISMATCH");
                    }
                    return -12;
                } else {
                    if (help) {
                        Log.d("Prowess SDK 1.1.2 Printer", "-------- SAME ORIENTATION ---------");
                    }
                }
            }
        }
        commandQueue.addElement(item);

        return R;

    }

    public int iPrinterAddData(byte byFont, byte[] binData) {
        // Queues a binary line. It is space-padded to 42 bytes for the small fonts (3, 4, 7, 8,
        // 11, 12, 15, 16) or to 24 bytes for the others, and is sent without splitting. Data
        // longer than that gives -13, and a font id outside 1-16 gives -10.
        int R = 0;
        // reopen streams if required
        if ((gSetup.getAllFeaturesEnabled()) && gSetup.getCardFlag()) {
            reopenStreams();
        }
        if ((binData == null) || (binData.length == 0)) {
            return -10;
        }
        if( help ) {Log.d("Prowess SDK 1.1.2 Printer", "printer mode add text");}
        // select font code and width flag
        if (byFont>=1 && byFont<=16)
        {
            R = 0;
            switch (byFont) {
                case 1: smallFont = false; fontCode = -112;  break;
                case 2: smallFont = false; fontCode = -111; break;
                case 3: smallFont = true;  fontCode = -110;  break;
                case 4: smallFont = true;  fontCode = -109; break;
                case 5: smallFont = false; fontCode = -108; break;
                case 6: smallFont = false; fontCode = -107; break;
                case 7: smallFont = true; fontCode = -106; break;
                case 8: smallFont = true; fontCode = -105; break;
                case 9: smallFont = false; fontCode = -48;  break;
                case 10: smallFont = false; fontCode = -47; break;
                case 11: smallFont = true;  fontCode = -46;  break;
                case 12: smallFont = true;  fontCode = -45; break;
                case 13: smallFont = false; fontCode = -44; break;
                case 14: smallFont = false; fontCode = -43; break;
                case 15: smallFont = true; fontCode = -42; break;
                case 16: smallFont = true; fontCode = -41; break;
            }
        }
        else
            return -10;


        // Width limits match the padding below: up to 42 bytes for small fonts and 24 for the
        // others.
        if( smallFont  )
        {
            if( binData.length > 42 )
            {
                return -13;
            }
        }
        else
        {
            if( binData.length > 24 )
            {
                return -13;
            }
        }

        PrintItem item = new PrintItem();
        item.code = fontCode;

        byte[] PadBuf42 = "                                          ".getBytes();
        byte[] PadBuf24 = "                        ".getBytes();

        if( smallFont)
        {
            if( help) {Log.d("Prowess SDK 1.1.2 Printer","Binary Small Font 42");}
            item.binary = new byte[42];

            System.arraycopy(PadBuf42, 0, item.binary, 0, 42);
        }
        else
        {
            if( help) {Log.d("Prowess SDK 1.1.2 Printer","Binary Small Font 24");}
            item.binary = new byte[24];

            System.arraycopy(PadBuf24, 0, item.binary, 0, 24);
        }

        // The data overwrites the start of the space-filled line: 5 bytes at width 24 leave 19
        // trailing spaces.
        System.arraycopy( binData, 0, item.binary, 0, binData.length );

        item.flagged = smallFont;
        item.isText = false;

        if (help) {
            Log.d("Prowess SDK 1.1.2 Printer", "Added BIN data : \n" + HexString.bufferToHex(binData));
        }
        if (!commandQueue.isEmpty()) {
            int lastIndex = commandQueue.size() - 1;
            //
            PrintItem last;
            if (lastIndex >= 0) {
                last = commandQueue.get(lastIndex);

                // reject the item if its orientation differs from the queued ones
                if (isLandscapeFont(last.code) != isLandscapeFont(item.code)) {
                    if (help) {
                        Log.d("Prowess SDK 1.1.2 Printer", "ORIENTATION MISMATCH");
                    }
                    return -12;
                } else {
                    if (help) {
                        Log.d("Prowess SDK 1.1.2 Printer", "-------- SAME ORIENTATION ---------");
                    }
                }
            }
        }
        commandQueue.addElement(item);

        return R;

    }

    // print a line of repeated characters
    public int iPrinterAddLine(byte byFont,char c) {
        // Queues a full line of one character: 42 copies for small fonts and 24 otherwise, so it
        // fills exactly one piece when split. It returns 0, -12 for an orientation mismatch, or
        // the codes listed below.
        int R = 0;

        // prevent using printer if light version
        if (! gSetup.getFullVersionActive()) {
            return -51;
        }

        // reopen streams if required
        if ((gSetup.getAllFeaturesEnabled()) && gSetup.getCardFlag()) {
            reopenStreams();
        }

        // check if printer is ready
        R = checkReady();
        if (R != 0) return R;

        // make sure we are in PRINT mode, force switch to MODE#1
        if (gSetup.getModeIndex() != 1)
            if (gSetup.changeMode(1, output, input) != 10)
                return -52;

        // Only visible ASCII 33-126 is accepted; space and control characters give -10. This check
        // runs after the guards, so a device that is not ready reports its guard code first.
        if (c < 33 || c > 126 ) return -10;
        if (byFont>=1 && byFont<=16)
        {
            switch (byFont) {
                case 1: smallFont = false; fontCode = -112;  break;
                case 2: smallFont = false; fontCode = -111; break;
                case 3: smallFont = true;  fontCode = -110;  break;
                case 4: smallFont = true;  fontCode = -109; break;
                case 5: smallFont = false; fontCode = -108; break;
                case 6: smallFont = false; fontCode = -107; break;
                case 7: smallFont = true; fontCode = -106; break;
                case 8: smallFont = true; fontCode = -105; break;
                case 9: smallFont = false; fontCode = -48;  break;
                case 10: smallFont = false; fontCode = -47; break;
                case 11: smallFont = true;  fontCode = -46;  break;
                case 12: smallFont = true;  fontCode = -45; break;
                case 13: smallFont = false; fontCode = -44; break;
                case 14: smallFont = false; fontCode = -43; break;
                case 15: smallFont = true; fontCode = -42; break;
                case 16: smallFont = true; fontCode = -41; break;
            }
        }
        else
            return -10;

        // create a string of "c" depending on font size
        PrintItem PI = new PrintItem();
        String sNew = "";
        // get number of characters per line depending on the current font size
        int nLimit = 0 ;
        if( smallFont  )
            nLimit = 42;
        else
            nLimit = 24;
        // Builds the line by appending one character per pass: 24 passes give 24 copies of c.
        while (nLimit > 0) { sNew = sNew.concat(""+c); nLimit--;}

        PI.code = fontCode;
        PI.text = sNew;
        PI.flagged = smallFont;
        PI.isText = true;

        if( help) {Log.d("Prowess SDK 1.1.2 Printer", "Added Line data : \n" + sNew); }

        // if there are items in queue
        if (!commandQueue.isEmpty()) {
            int lastIndex = commandQueue.size() - 1;
            //
            PrintItem last;
            if (lastIndex >= 0) {
                last = commandQueue.get(lastIndex);

                // reject the item if its orientation differs from the queued ones
                if (isLandscapeFont(last.code) != isLandscapeFont(PI.code)) {
                    if (help) {
                        Log.d("Prowess SDK 1.1.2 Printer", "ORIENTATION MISMATCH");
                    }
                    return -12;
                } else {
                    if (help) {
                        Log.d("Prowess SDK 1.1.2 Printer", "-------- SAME ORIENTATION ---------");
                    }
                }
            }

        }
        commandQueue.addElement(PI);
        return 0;
    }

    // execute Printer Diagnostics
    public int iPrinterDiagnostics() {
        // Runs the guards and then diagnose, returning its decoded status.
        int R = 0;

        // reopen streams if required
        if ((gSetup.getAllFeaturesEnabled()) && gSetup.getCardFlag()) {
            reopenStreams();
        }

        // check if printer is ready
        R = checkReady();
        if (R != 0) return R;

        // check for open streams
        if ((input == null) || (output == null))
            return -1;

        // make sure we are in PRINT mode, force switch to MODE#1
        if (gSetup.getModeIndex() != 1)
            if (gSetup.changeMode(1, output, input) != 10)
                return -52;

        R = diagnose(output, input);
        return R;
    }



    // function to start printing -- main call
    public int iStartPrinting(int nDensity) {
        // Sends the queued items. nDensity, which must be at least 1, is the number of times
        // printWithRetries prints the whole queue. The queue stays filled afterwards, so calling
        // this again reprints it until iFlushBuf runs.
        int R = 0;

        // prevent using printer if light version
        if (! gSetup.getFullVersionActive()) {
            return -51;
        }

        // reopen streams if required
        if ((gSetup.getAllFeaturesEnabled()) && gSetup.getCardFlag()) {
            reopenStreams();
        }

        // param check
        if (input == null || output == null) {
            return -1;
        }
        // 0 or less gives -10 before the device is contacted.
        if (nDensity < 1) {
            return -10;
        }

        // check if printer is ready
        R = checkReady();
        if (R != 0) return R;

        // make sure we are in PRINT mode, force switch to MODE#1
        if (gSetup.getModeIndex() != 1)
            if (gSetup.changeMode(1, output, input) != 10)
                return -52;

        // actual printing
        R = printWithRetries(nDensity);
        return R;
    }

    // Test Print
    public int iTestPrint() {
        // Runs the guards, then testPrint, which may block for several seconds while it drains
        // replies.
        int R = 0;
        if( help ) {Log.e("Prowess SDK 1.1.2 Printer", "In the API");}

        // reopen streams if required
        if ((gSetup.getAllFeaturesEnabled()) && gSetup.getCardFlag()) {
            reopenStreams();
        }

        // check if printer is ready
        R = checkReady();
        if (R != 0) return R;


        // make sure we are in PRINT mode, force switch to MODE#1
        if (gSetup.getModeIndex() != 1)
            if (gSetup.changeMode(1, output, input) != 10) {
                return -52;
            }

        // The stream check comes after the mode switch here, so changeMode can run with null
        // streams.
        if ((input == null) || (output == null))
            R=-1;
        else
            R = testPrint(output, input);

        return R;
    }

    // return Firmware Version
    public String sGetFirmwareVersion() {
        // Returns the firmware text, or null with errorCode set by a guard (-52, -1 or the
        // checkReady code) or by getFirmwareVersion.
        int R = 0;
        String sFV="";
        if( help ) {Log.e("Prowess SDK 1.1.2 Printer", "sGetFirmwareVersion");}

        // reopen streams if required
        if ((gSetup.getAllFeaturesEnabled()) && gSetup.getCardFlag()) {
            reopenStreams();
        }

        // check if printer is ready
        R = checkReady();
        if (R != 0) {
            errorCode = R;
            return null;
        }

        // make sure we are in PRINT mode, force switch to MODE#1
        if (gSetup.getModeIndex() != 1)
            if (gSetup.changeMode(1, output, input) != 10) {
                errorCode = -52;
                return null;
            }

        if ((input == null) || (output == null)) {
            errorCode = -1;
            return null;
        }
        sFV = getFirmwareVersion(output, input);
        return sFV;
    }

    // return Serial Number
    public String sGetSerialNumber() {
        // Returns the serial number text, or null with errorCode set by a guard or by
        // getSerialNumber.
        int R = 0;
        String sSN = "";
        if( help ) {Log.e("Prowess SDK 1.1.2 Printer", "sGetSerialNumber");}


        if ((gSetup.getAllFeaturesEnabled()) && gSetup.getCardFlag()) {
            reopenStreams();
        }

        // check if printer is ready
        R = checkReady();
        if (R != 0) {
            errorCode = R;
            return null;
        }


        if (gSetup.getModeIndex() != 1)
            if (gSetup.changeMode(1, output, input) != 10) {
                errorCode = -52;
                return null;
            }

        if ((input == null) || (output == null)) {
            errorCode = -1;
            return null;
        }
        sSN = getSerialNumber(output, input);
        return sSN;
    }

}
