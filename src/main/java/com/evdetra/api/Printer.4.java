package com.evdetra.api;

import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

// Holds the thread that drains unread input, the helpers that encode row and column
// flag bytes, string splitting and padding, and the conversion of an image into
// printer packets.
public class Printer
{

	static volatile boolean help = Setup.help;
	private int imageWidth, imageHeight;

	private static final int  MAX_SIZE = 8192;

	int errorCode = 0;

	private boolean altDither = false;

	private InputStream input;

	/**
	 * Polls the input and throws away whatever bytes have arrived. It loops until stopped is set,
	 * either from outside or by any exception here.
	 */
	class InputDrainer extends Thread
	{
		private InputDrainer()
		{}

		@Override
		public void run()
		{
			try {
				while (true) {
					int dataSize;
					// available() and read() lock the same stream object, so they never interleave
					// with other code that also locks it.
					synchronized(Printer.this.input)
					{
						dataSize = Printer.this.input.available();
					}
					SystemClock.sleep(50);
					// Nothing arrived and not stopped, so poll again without reading.
					if (dataSize == 0 && !Printer.this.stopped) continue;
					SystemClock.sleep(25);
					// The flag is checked again after the extra pause, so a stop request during
					// the sleeps skips the read.
					if (Printer.this.stopped) break;
					if (dataSize > 0 && !Printer.this.stopped) {
						byte[] line = new byte[dataSize];
						synchronized(Printer.this.input)
						{
							Printer.this.input.read(line);
						}
					}
					SystemClock.sleep(50);
				}
			}
			catch (Exception e)
			{
				Printer.this.stopped = true;
				e.printStackTrace();
			}
			super.run();
		}
	}

    /**
     * Each row gets one flag, set when the value is at or below its threshold from rowData. Rows
     * are taken in threes, with flags in bits 23, 22 and 21 of each entry. For example, rows 1, 8,
     * 5 give 8388608 | 4194304 = 12582912, because 5 is above 4.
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
     * Each column gets one flag, set when the value is at or below its colData threshold. Columns
     * are taken in fours, with flags in bits 7 to 4, so the low nibble is always 0.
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
	 * Cuts src into pieces of idx characters and pads the last piece with spaces. For example,
	 * "abcde" with idx 2 gives "ab", "cd", "e ". Empty input gives one piece of idx spaces.
	 */
	private static String[] splitFixedWidth(String src, int idx)
	{
		String[] split;
		if (src.length() == 0)
		{
			split = new String[] { "" };
			for (int j = 0; j < idx; j++)
				split[0] += " ";
		}
		else {
			int nrElement = (int)Math.ceil((double) src.length() / (double) idx);
			split = new String[nrElement];
			int last = 0;
			for (int i = 0; i < split.length - 1; i++) {
				int loc = last + idx;
				split[i] = src.substring(last, loc);
				last = loc;
			}
			split[(split.length - 1)] = src.substring(last);
			if (split[(split.length - 1)].length() != idx)
			{
				// Padding works on the encoded bytes and is cut off at idx bytes.
				byte[] tmp = new byte[idx];

				byte[] tmp_in = split[(split.length - 1)].getBytes();
				int j_idx = tmp_in.length;
				if (j_idx > idx)
					j_idx = idx;
				System.arraycopy(tmp_in, 0, tmp, 0, j_idx);

				for (int j = idx - 1; j >= j_idx; j--)
					tmp[j] = 32;
				split[(split.length - 1)] = new String(tmp);
			}
		}

		return split;
	}

	private byte[][] convertImage(File imageFile, InputStream fis)
	{
		if (help)
			Log.d("Prowess SDK 1.1.2 Printer" , ">>>>>>>>> convertAndPrintNew...");
		byte[][] printerArray = null;
		try
		{
			// One bit per pixel, so eight pixels fill one int. Any pixels left over after the last
			// full group of eight are never stored.
			int length = imageWidth * imageHeight / 8;
			int[] bmpBuffer = new int[length];
			int pixNum = 0;
			int count = 0;
			int bitPos = 128;
			int bitsPerPixel = 0;
			int red = 0; int green = 0; int blue = 0;
			int[] rgb = new int[4];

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
			// The whole stream is read into memory first. If it holds fewer than
			// width*height*offset bytes, the pixel loop throws ArrayIndexOutOfBoundsException,
			// which gives errorCode -9.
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
				// The bytes are signed, so any channel of 128 or more turns negative after the
				// XOR. A bit is set only when all three channels are below 128.
				rgb[0] = (red ^ 0xFF);
				rgb[1] = (green ^ 0xFF);
				rgb[2] = (blue ^ 0xFF);
				
				if ((rgb[0] > 100) && (rgb[1] > 100) && (rgb[2] > 100))
				{
					// Bits fill from the most significant end: the first pixel of each group sets
					// 128.
					bitsPerPixel |= bitPos;
				}
				bitPos >>= 1;
				if (bitPos == 0)
				{
					bmpBuffer[count] = bitsPerPixel;
					count++;
					bitsPerPixel = 0;
					bitPos = 128;
				}
			}
			if(fis!=null) {
				try {
					fis.close();
				} catch (Exception e) {
					// A failed close is only logged; conversion goes on.
					if(help) Log.d("Prowess SDK 1.1.2 Printer" , "Image Pack Exception in packet formation\n");
				}
			}


			// rem is only logged and does not change the packets.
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
		// 0 marks success; the failure paths return null with -9 or -1.
		errorCode=0;
		return printerArray;
	}

	/**
	 * Each '\n' starts a new line. A trailing newline gives a final empty line, and empty text
	 * gives one blank line. Lines are 42 bytes wide with doubleWidth, otherwise 24.
	 */
	private static byte[][] splitLinesToBytes(String textString, boolean doubleWidth)
	{
	    Vector<Object> vect = new Vector<Object>();

	    int start = 0;
	    int end = 0;
	    do
	    {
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
	    byte[][] lines = new byte[v.size()][cpl];

	    for (int i = 0; i < lines.length; i++)
	    {
	      String tmpStr = (String)v.elementAt(i);
	      byte[] tmp_in = tmpStr.getBytes();
	      // Longer lines are cut to cpl bytes; shorter ones are padded with spaces.
	      int row_idx = tmp_in.length > cpl ? cpl : tmp_in.length;
	      System.arraycopy(tmp_in, 0, lines[i], 0, row_idx);
	      for (int j = cpl - 1; j >= row_idx; j--)
	        lines[i][j] = 32;
	    }
	    return lines;
	  }


}
