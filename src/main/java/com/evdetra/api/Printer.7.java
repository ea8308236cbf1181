package com.evdetra.api;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

// Printer class deals with all functions related to printing
public class Printer
{
	private InputStream in;
	private OutputStream out;
	Setup gSetup;
	
	static volatile boolean busy;
	int errorCode=0;
	private int imageWidth;
	private int imageHeight;
	
	/**
	 * This is copied from Setup.help once, when the class loads, so later changes to Setup.help do
	 * not reach this class.
	 */
	static volatile boolean help = Setup.help;
	//Debugging flag
	private long timeoutMs=15000;
	private boolean altDither = false;
	
	/**
	 * One queued entry. Judging by the defaults, an entry counts as text with no binary payload
	 * until it is set otherwise.
	 */
	private class PrintItem
	{
		public byte code;
		public String text;
		public byte[] binary = null;
		public boolean isText = true;
		public boolean flagged;
	};
	
	// Discards whatever the printer sends until the connection is stopped
	class InputDrainer extends Thread
	{
		@Override
		public void run()
		{
			int available = 0;
			
			try
			{
				for (;;)
				{
					// Locks on the stream so this poll and the read below do not interleave with
					// other code that syncs on the same stream.
					synchronized (Printer.this.in)
					{
						available = Printer.this.in.available();
					}
					
					SystemClock.sleep(50);
					
					if ((available == 0) && (!Printer.this.stopped))
						continue;
					
					// Checks stopped again after this short wait, so a stop requested meanwhile
					// exits without reading.
					SystemClock.sleep(25);
					
					if (Printer.this.stopped)
						break;
					
					if ((available > 0) && (!Printer.this.stopped))
					{
						byte[] buf = new byte[available];
						
						synchronized (Printer.this.in)
						{
							// The bytes are read only to drain them and are then dropped.
							Printer.this.in.read(buf);
						}
					}
					SystemClock.sleep(50);
				} /* for( ;; ) */
			} /* try */
			catch (Exception ex)
			{
				// Any stream failure, including a null in at the lock, ends the loop and marks the
				// connection stopped.
				Printer.this.stopped = true;
				
				ex.printStackTrace();
			}
			
			super.run();
		}
		
		private InputDrainer()
		{
			super();
		}
		
	}
	
	
	/**
	 * Static, so every Printer instance shares one queue, and iFlushBuf clears it for all of them.
	 */
	private static Vector<PrintItem> commandQueue;

	
	private int convertAndSendImage(OutputStream out,InputStream in)
	{
		ByteBuffer buff;
		byte[] bmpBuffer;
		byte[] byteBuff;
		
		if(help)	
			Log.d("Prowess SDK 1.1.2 Printer", ">>>>>>>>> convertNew...");
		
		int count;
		int bytesPerPixel =4;
		int j;
		int flipped;
		int rgb[] = new int[4];
		int index;
		int m;
		
		int serialIndex = 0;
		int error = -1;
		
		try{
			
			if(help)
				Log.d("Prowess SDK 1.1.2 Printer", ">>>>>>>> Before new size.........!");
			// One bit per pixel. Pixels past the last multiple of 8 are dropped, because a byte is
			// stored only when the mask runs out.
			byteBuff = new byte[imageWidth*imageHeight/8];
			if(help)	
				Log.d("Prowess SDK 1.1.2 Printer", ">>>>>>>> AFTER new size.....< 1 >....!");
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
				// Reads the whole stream into memory. If the stream is shorter than
				// width*height*bytesPerPixel, the indexing below throws and the method returns -1.
				count = in.read(buf2);
				
				if(count < 0)
					break;
				buff.appendBytes(buf2, count);
			}
			bmpBuffer =buff.getBuffer();
			if(help)	
				Log.d("Prowess SDK 1.1.2 Printer", ">>>>>>>> AFTER new size.....< 2b >....!");

				
			flipped = 0;
			index = 0;
			m = 0x80;
			
			// pack the pixels into a 1-bit bitmap, most significant bit first
			for(int i = 0; i < imageWidth*imageHeight; i++)
			{
				rgb[0] = bmpBuffer[flipped++];
				rgb[1] = bmpBuffer[flipped++];
				rgb[2] = bmpBuffer[flipped++];
				
				if(bytesPerPixel == 4)
				{
					// Four-byte pixels skip their fourth byte, and only the first three are
					// compared.
					flipped++;
				}
				
				// The bytes are sign-extended. Raw 0..127 XOR 0xff gives 255..128, which is above
				// 100, while raw 128..255 gives a negative number. So a pixel is set only when all
				// three channels are below 128, e.g. 0x40 sets it and 0xC8 does not.
				if ((rgb[0] ^ 0xff) > 100 && (rgb[1] ^ 0xff) > 100 && (rgb[2] ^ 0xff) > 100)
					index |= m;
				
				m >>= 1;
				
				if (m == 0)
				{
					byteBuff[serialIndex++] = (byte)index;
					index = 0;
					m = 0x80;
				}
			}
				if(help)	
				Log.d("Prowess SDK 1.1.2 Printer", ">>>>>>>> AFTER new size.....< 3 >....!");
				if(in != null)
				{
					try
					{
						// Closes the caller's input stream here. A close failure is only logged
						// and does not stop the send.
						in.close();
					}
					catch (Exception ex)
					{
						if(help)
							Log.d("Prowess SDK 1.1.2 Printer", "Image Pack Exception in packet formation\n");
					}
				}
					
				
				// 3936 bytes per frame, which is 82 rows of 48 bytes.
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
				// A row must pack to exactly 48 bytes, so the total length must be a multiple of
				// 48. For example, 384 x 100 pixels gives 4800 bytes, which passes. Otherwise the
				// method returns -9 and nothing is sent.
				if(rem != 0)
					return -9;
				
				
				//step2 flipping the image bitmap
				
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
				
				// Copies rows in reverse order, so the last row of the input is sent first.
				for (j = imageHeight-1; j >= 0; j--) {
					for (int k = 0; k < imageWidth / 8; k++) {
						flipedBmpImage[stp] = byteBuff[((j * (imageWidth / 8)) + k)];
						stp++;
					}
				}
				
				if(help)	
				Log.e("Prowess SDK 1.1.2 Printer", " = = = = = = = = = = = ============ PACKET SIZE is : " + packetSize);
				
				if(help) 
					Log.d("Prowess SDK 1.1.2 Printer", "\n OlD is stoppedTRY....\n");
				
				if(help)	
				Log.d("Prowess SDK 1.1.2 Printer", "The Command is: ");
				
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
					
					// For example, totlen 10000 gives 2 full packets plus a remainder, so 3
					// packets: 3936, 3936 and 2128 bytes.
					int packetCount = totlen / packetSize;
					
					if((totlen % packetSize) > 0)
						packetCount++;
					
					byte[][] packet = new byte[packetCount][];
					if(help)
						Log.e("Prowess SDK 1.1.2 Printer", ">>> >> > Making Packets :" + packetSize);
					for(int i1 = 0; i1 < packetCount; i1++)
					{
						// The last packet takes only what is left, because totlen shrinks by
						// packetSize each pass.
						int len = (totlen > packetSize) ? packetSize : totlen;
						byte[] tPacket = new byte[len];
						
						System.arraycopy(flipedBmpImage, i1 * packetSize, tPacket, 0, len);
						
						packet[i1] = tPacket;
						totlen -= packetSize;
						long tl = totlen;
						if(help)	
						Log.d("Prowess SDK 1.1.2 Printer", "totlen: " + tl);
					}
					if(help)	
					Log.d("Prowess SDK 1.1.2 Printer", ">>>>> >>>> >>> >> > CONVERSION COMPLETED NOW PRINTING @ " + packetSize);
					for (int i2 = 0; i2 < packetCount; i2++)
					{
						byte[] packet1 = buildDataFrame(packet[i2]);
						
						if(help)	
						Log.e("Prowess SDK 1.1.2 Printer", " ");
						if(help)	
						Log.e("Prowess SDK 1.1.2 Printer", ">>>>>>>>>> i: " + (i2 + 1));
						if(help)	
						Log.d("Prowess SDK 1.1.2 Printer", ">>>>>>>>>> " + HexString.bufferToHex(packet1, 0, 10));
						error = sendPackets(out, packet1);
						
						// Sending stops at the first frame that fails, and that error is returned.
						// Frames already sent are not undone.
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
	
	
	private boolean areAllBytesValid(byte[] bytes)
	{
		// A null or empty array counts as invalid.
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
	 * Returns null on failure and puts the code in errorCode for iGetReturnCode. This method sets
	 * errorCode only on its failure paths, so a success leaves the earlier value in place.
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
			// Streams are reopened only when both flags are set, and before checkReady, so the
			// check sees the new streams.
			reopenStreams();
		}
		
		
		int returncheckr = checkReady();
		if (returncheckr != 0) {
			errorCode = returncheckr;
			return (null);
		}
		
		if (in == null || out == null) {
			errorCode = -1;
			return (null);
		}
		
		// The printer must be in mode 1. changeMode must return 10, and any other result maps to
		// -52.
		if (gSetup.getModeIndex() != 1)
		if (gSetup.changeMode(1, out, in) != 10) {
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
		
		// The file argument is null, so the header is read from the stream. The cast picks the
		// File overload.
		if (readBitmapHeader((File)null, newin) == false) {
			errorCode = -9;
			return (null);
		}
		if(help)	
		Log.d("Prowess SDK 1.1.2 Printer", "Got the file INFO........!");
		
		return (convertImage((File)null, newin));
	}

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
		
		if(in == null || out == null) {
			errorCode = -1;
			return(null);
		}
		
		if(gSetup.getModeIndex() != 1)
			if(gSetup.changeMode(1, out, in) != 10) {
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
		
		if(in == null || out == null) {
			errorCode = -1;
			return(null);
		}
		
		if(gSetup.getModeIndex() != 1)
			if(gSetup.changeMode(1, out, in) != 10) {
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
	
	int midpoint3(int a, int b, int c) {
		
		// Integer halving truncates, e.g. (10, 200, 50) gives (200 + 10) / 2 = 105.
		return ((max3(a, b, c) + min3(a, b, c)) / 2);
	}
	
	
	/**
	 * All print entry points keep this order: full version (-51), reopen, checkReady, null streams
	 * (-1), mode 1 (-52), then input errors (-9 or -10).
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

		if (in == null || out == null) {

			return (-1);
		}

		if (gSetup.getModeIndex() != 1)
			if (gSetup.changeMode(1, out, in) != 10) {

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
		return printFile((OutputStream) out, (File) null, newin, false);
	}
		
	public int iBmpPrint(File inFile)
	{
		if(gSetup.getFullVersionActive() == false)
			return(-51);		
		
		if(gSetup.getAllFeaturesEnabled() && gSetup.getCardFlag())
			reopenStreams();
		
		int status = checkReady();
		if(status != 0)
			return(status);
		
		if(in == null || out == null)
			return(-1);
		
		if(gSetup.getModeIndex() != 1)
			if(gSetup.changeMode(1, out, in) != 10)
				return(-52);
		 InputStream iFile;
			try {
				iFile = new FileInputStream(inFile);
			} catch (Exception ex) {
				ex.printStackTrace();
				
				return -9;
			}
			return (printFile((OutputStream) out, (File) null, iFile, false));
	}
	
	public int iBmpPrint(InputStream iFile)
	{
		if(gSetup.getFullVersionActive() == false)
			return(-51);		
		
		if(gSetup.getAllFeaturesEnabled() && gSetup.getCardFlag())
			reopenStreams();
		
		int status = checkReady();
		if(status != 0)
			return(status);
		
		if(in == null || out == null)
			return(-1);
		
		if(gSetup.getModeIndex() != 1)
			if(gSetup.changeMode(1, out, in) != 10)
				return(-52);

			try {
					if(help)	
					Log.d("Prowess SDK 1.1.2 Printer", "Extracting the resourse");
				// Any stream that reports fewer than 60 available bytes is rejected with -9.
				// Because available() is used, data the stream has not buffered yet counts as
				// missing.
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
			return(printFile((OutputStream)out,filename,iFile, false));
	}
	
	public int iBmpPrint(String imageName)
	{
		if(gSetup.getFullVersionActive() == false)
			return(-51);		
		
		if(gSetup.getAllFeaturesEnabled() && gSetup.getCardFlag())
			reopenStreams();
		
		int status = checkReady();
		if(status != 0)
			return(status);
		
		if(in == null || out == null)
			return(-1);
		
		if(gSetup.getModeIndex() != 1)
			if(gSetup.changeMode(1, out, in) != 10)
				return(-52);
		
		// An empty or null name is checked only after the mode switch, so the printer may already
		// be in mode 1 when -10 is returned.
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
		return (printFile((OutputStream)out,(File)null,iFile, false));
	}
	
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
			if(gSetup.changeMode(1, out, in) != 10)
				return(-52);
		}
		// No in/out null check is made before changeMode here, unlike the print methods.
		commandQueue.removeAllElements();
		if(help) 
			Log.d("Prowess SDK 1.1.2 Printer", "REMOVE ALL ELEMENTS CLEAR ");
		return(0);
	}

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
			if(gSetup.changeMode(1, out, in) != 10)
				return(-52);
		}
		return(getBatteryStatus(out, in));
	}
	
	public int iGetReturnCode()
	{
		return(errorCode);
	}
	
	/**
	 * Same checks as iBmpPrint(Context, int). The only difference is passing true as printFile's
	 * last argument.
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
		
		if(in == null || out == null)
			return(-1);
		
		if(gSetup.getModeIndex() != 1 )
			if(gSetup.changeMode(1, out, in) != 10)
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
		return printFile((OutputStream)out,(File)null,newin, true);
	}
	
	public int iGreyscalePrint(File inFile)
	{
		if(gSetup.getFullVersionActive() == false)
			return(-51);		
		
		if(gSetup.getAllFeaturesEnabled() && gSetup.getCardFlag())
			reopenStreams();
		
		int status = checkReady();
		if(status != 0)
			return(status);
		
		if(in == null || out == null)
			return(-1);
		
		if(gSetup.getModeIndex() != 1)
			if(gSetup.changeMode(1, out, in) != 10)
				return(-52);
			InputStream iFile;
				try {
					iFile = new FileInputStream(inFile);
				} catch (Exception ex) {
					ex.printStackTrace();
					
					return -9;
				}
			return (printFile((OutputStream) out, (File) null, iFile, true));		
	}
	
	public int iGreyscalePrint(InputStream iFile)
	{
		if(gSetup.getFullVersionActive() == false)
			return(-51);		
		
		if(gSetup.getAllFeaturesEnabled() && gSetup.getCardFlag())
			reopenStreams();
		
		int status = checkReady();
		if(status != 0)
			return(status);
		
		if(in == null || out == null)
			return(-1);
		
		if(gSetup.getModeIndex() != 1)
			if(gSetup.changeMode(1, out, in) != 10)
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
				return (printFile((OutputStream) out, filename, iFile, true));
	}
	
	public int iGreyscalePrint(String inFile)
	{
		if(gSetup.getFullVersionActive() == false)
			return(-51);		
		
		if(gSetup.getAllFeaturesEnabled() && gSetup.getCardFlag())
			reopenStreams();
		
		int status = checkReady();
		if(status != 0)
			return(status);
		
		if(in == null || out == null)
			return(-1);
		
		if(gSetup.getModeIndex() != 1)
			if(gSetup.changeMode(1, out, in) != 10)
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
			return (printFile((OutputStream) out, (File) null, iFile, true));

	}
	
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
			if(gSetup.changeMode(1,out, in) != 10)
				return(-52);
		}
		return(identify(out, in));
	}
	
	public int iLogoPrint(byte[][] packetList)
	{
		if(gSetup.getFullVersionActive() == false)
			return(-51);		
		
		if(gSetup.getAllFeaturesEnabled() && gSetup.getCardFlag())
			reopenStreams();
		
		// Null streams or a null packet list return -10 here, not -1, and this is checked before
		// checkReady.
		if(in == null || out == null || packetList == null)
			return(-10);
		
		int status = checkReady();
		if(status != 0)
			return(status);
		
		if(gSetup.getModeIndex() != 1 ) {		
			if(gSetup.changeMode(1, out, in) != 10)
				return(-52);
		}
		
		return(printGraphics(out, in, packetList));
	}
	

	public int iPaperFeed()
	{
		if(gSetup.getFullVersionActive() == false)
			return(-51);		
		
		if(gSetup.getAllFeaturesEnabled() && gSetup.getCardFlag())
			reopenStreams();
		
		int status = checkReady();
		if(status != 0)
			return(status);
		
		if(in == null || out == null)
			return(-1);
		
		if(gSetup.getModeIndex() != 1)
			if(gSetup.changeMode(1, out, in) != 10)
				return(-52);
		
		return(paperFeed(out, in));
	}
	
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
		
		if(in == null || out == null) {
			return(-1);
		}
		
		if(gSetup.getModeIndex() != 1) {
			if(gSetup.changeMode(1, out, in) != 10){
				return(-52);
			}
		}
		
	return(printBarcode(out, in, barcodeType, barcodeData));
	}

}
