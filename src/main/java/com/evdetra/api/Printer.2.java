package com.evdetra.api;

import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

// printing SDK API
public class Printer {
    /**
     * Copied from Setup.help once, when the class is initialised. Later changes to Setup.help are
     * not seen here unless this field is assigned again.
     */
    static volatile boolean help = Setup.help;
    private InputStream input;
    private OutputStream output;
    int errorCode = 0;
    private int imageWidth;
    private int imageHeight;
    private int batteryState = 0;
    private boolean altDither = false;
    /**
     * Every request clears this before it writes and then polls it while waiting for a reply. Once
     * it reads true before any byte has arrived, the request gives up with -11.
     */
    static volatile boolean busy;

    // keeps discarding whatever arrives on the input stream until stopped
    class InputDrainer extends Thread {

        private InputDrainer() {
        }

        @Override
        public void run() {
            // Polls every 50 ms. When bytes are waiting it pauses another 25 ms, then reads and
            // throws away only the count seen before that pause. Later arrivals are left for the
            // next pass.
            try {
                while (true) {
                    int avail;
                    // Locks the same stream object the request methods lock while they wait. That
                    // keeps this thread from taking a reply they are waiting for.
                    synchronized (Printer.this.input) {
                        avail = Printer.this.input.available();
                    }
                    SystemClock.sleep(50L);

                    if (avail != 0 || Printer.this.stopped) {
                        SystemClock.sleep(25L);
                        if (Printer.this.stopped)
                            break;
                        if (avail > 0 && !Printer.this.stopped) {
                            byte[] buff = new byte[avail];
                            synchronized (Printer.this.input) {
                                Printer.this.input.read(buff);
                            }
                        }
                        SystemClock.sleep(50L);
                    }
                }
            } catch (Exception ex) {
                // Any failure, a read error included, sets stopped and ends the loop.
                Printer.this.stopped = true;
                ex.printStackTrace();
            }
            // The thread was built with no Runnable target, so this call does nothing more.
            super.run();
        }
    }

    /**
     * XOR of the first total entries, for example {0x12, 0x34} gives 0x26. A total of 0 gives 0,
     * and a total larger than val.length throws.
     */
    private int xorChecksum(int[] val, int total) {
        int chk = 0;
        for (int i = 0; i < total; i++) {
            chk ^= val[i];
        }

        return chk;
    }

    /**
     * Starts as a text item with no binary payload.
     */
    private class PrintItem {
        public byte code;
        public boolean isText;
        public String text;
        public byte[] binary;
        public boolean flagged;
        PrintItem() {
            binary = null;
            isText = true;
        }
    }

    /**
     * Returns 0 or a status from sendPackets on success, -9 for an unsupported size or bad length,
     * and -1 on any conversion or I/O failure.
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
            // Only 384-pixel-wide images with an even height are accepted, because every later
            // offset assumes 384 pixels per row.
            if (imageWidth == 384 && imageHeight % 2 == 0) {
                if (help)
                    Log.d("Prowess SDK 1.1.2 Printer", ">>>>>>>> AFTER new size.....< 2 >....!");
                byte[] img = new byte[8192];    //read stream buffer

                if (help)
                    Log.d("Prowess SDK 1.1.2 Printer", ">>>>>>>> AFTER new size.....< 2a >....!");


                ByteBuffer byteBuffer = new ByteBuffer();

                int skipBy = 4;
                int read;

                // Number of source bytes per pixel. Only the first three bytes of each pixel are
                // used.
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
                    // The stream must supply at least (width*height - 1)*skipBy + 3 bytes. For
                    // 384x2 with skipBy 4 that is 3071 bytes. Anything shorter throws here and the
                    // method returns -1.
                    for (int ii = 0; ii < (imageWidth * imageHeight); ii++) {
                        APixel[0] = bufferOld[pos];
                        APixel[1] = bufferOld[pos + 1];
                        APixel[2] = bufferOld[pos + 2];
                        pos += skipBy;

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

                    // Rounds the height up to a multiple of 3, since pixels are dithered in 3-row
                    // groups. For example, 10 becomes 12 and 9 stays 9.
                    int addLen = imageHeight % 3;
                    if (addLen == 0)
                        addLen = imageHeight;
                    else
                        addLen = imageHeight + (3 - addLen);

                    int sizerl = 384 * addLen;
                    int[] bufW = new int[sizerl];

                    // At one bit per pixel, a 384-pixel line is 48 bytes. So the output is addLen
                    // lines of 48 bytes each.
                    Expectibg = addLen * 16 * 3;

                    decod = new int[Expectibg];


                    // Rows added by rounding up have no source pixels. Java zero-fills new arrays,
                    // so those rows read as 0.
                    System.arraycopy(grayPixels, 0, bufW, 0, offset);


                    ByteBuffer dbb = new ByteBuffer();

                    // Integer division, so a height that is not a multiple of 3 leaves its last
                    // rows without a group. Their bytes in decod stay 0.
                    for (int ij = 0; ij < ((imageHeight) / 3); ij++) {

                        ByteBuffer dbb1 = new ByteBuffer();
                        ByteBuffer dbb2 = new ByteBuffer();
                        ByteBuffer dbb3 = new ByteBuffer();

                        int jhd = 0;
                        int rl1 = 0;
                        int rl2 = 0;
                        int rl3 = 0;
                        // Each step takes a 3x3 block from three consecutive rows and moves 3
                        // pixels to the right. That gives 128 steps across 384 pixels.
                        for (int ix = 0; ix < imageWidth; ix += 3) {

                            int bloc1 = toDensityLevel(bufW[ini]);
                            int bloc2 = toDensityLevel(bufW[ini + 1]);
                            int bloc3 = toDensityLevel(bufW[ini + 2]);
                            int bloc4 = toDensityLevel(bufW[ini + 384]);
                            int bloc5 = toDensityLevel(bufW[ini + 385]);
                            int bloc6 = toDensityLevel(bufW[ini + 386]);
                            int bloc7 = toDensityLevel(bufW[ini + 768]);
                            int bloc8 = toDensityLevel(bufW[ini + 766]);
                            int bloc9 = toDensityLevel(bufW[ini + 767]);


                            ini += 3;

                            int[] BOOL = encodeRowFlags(bloc1, bloc2, bloc3, bloc4, bloc5, bloc6, bloc7, bloc8, bloc9);

                            int bl1P = BOOL[0];
                            int bl2P = BOOL[1];
                            int bl3P = BOOL[2];


                            // Since jhd resets at 24, kpos is always one of the listed values.
                            // Each block fills the next 3 bits of a 24-bit field for each row.
                            int kpos = jhd % 24;
                            if (kpos == 0 || kpos == 3 || kpos == 6 || kpos == 9 || kpos == 12 || kpos == 15 || kpos == 18 || kpos == 21) {
                                rl1 |= (bl1P >> kpos);
                                rl2 |= (bl2P >> kpos);
                                rl3 |= (bl3P >> kpos);
                            }

                            jhd += 3;
                            // Eight blocks make 24 pixels, written as three bytes, high byte
                            // first. Sixteen flushes of 3 bytes give 48 bytes per line.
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
                        // The inner loop already advanced ini by one row of 384. Adding two more
                        // rows puts it on the first pixel of the next group.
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
                        dbb.appendBytes(line1);
                        dbb.appendBytes(line2);
                        dbb.appendBytes(line3);
                    }

                    byte[] buf = dbb.getBuffer();


                    if (help)
                        Log.d("Prowess SDK 1.1.2 Printer", "DITHER Ends.... : " + buf.length + ", LenExp: " + Expectibg);
                    // buf never exceeds Expectibg, because the number of groups is at most
                    // addLen/3.
                    for (int dz = 0; dz < buf.length; dz++)
                        decod[dz] = (buf[dz] & 0xFF);

                } catch (Exception exD) {
                    if (help)
                        Log.e("Prowess SDK 1.1.2 Printer", "DIETHER RELATIVE IDEA FAILED....!");
                    if (help)
                        exD.printStackTrace();
                    return -1;
                }

                // The input stream is only closed on this path, after it has been fully read.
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
                // Only imageHeight rows are copied. If the height was rounded up, the padding
                // bytes at the end stay 0. For example, height 4 gives totLen 288: rows 3, 2, 1, 0
                // fill 192 bytes and the last 96 are 0.
                int flc = 0;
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
                // 9984 bytes is 208 lines of 48 bytes.
                if (totLen <= 9984) {
                    buffer = buildDataFrame(buffer);
                    if (help)
                        Log.d("Prowess SDK 1.1.2 Printer", ">>>>>>>>>> " + HexString.bufferToHex(buffer));
                    return sendPackets(os, buffer);
                } else {
                    if (help)
                        Log.d("Prowess SDK 1.1.2 Printer", "BigFile: " + totLen);
                    // Splits the data into 9984-byte packets, plus a shorter last one. For
                    // example, height 420 gives 20160 bytes, sent as 9984, 9984 and 192.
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
                        totLen -= 9984;
                        if (help)
                            Log.d("Prowess SDK 1.1.2 Printer", "totlen: " + totLen);
                    }
                    if (help)
                        Log.d("Prowess SDK 1.1.2 Printer", ">>>>> >>>> >>> >> > CONVERSION COMPLETED NOW PRINTING @ " + 9984);
                    res = -1;
                    // Packets go out in order. Sending stops at the first nonzero status and
                    // returns it.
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

    private int printFile(OutputStream out, File fName, InputStream is, boolean DitherOption) {
        // The header must be read successfully before any image data is consumed. Otherwise the
        // method returns -9.
        if (!readBitmapHeader(fName, is))
            return -9;

        // Clears pending input first, so the print reply is not mixed with earlier bytes.
        flushJunkData();
        int r;
        if (DitherOption == true) {
            if (help)
                Log.e("Prowess SDK 1.1.2 Printer", "<<<<<<<<<< NEW DITHERING GREYSCALE WAY 1 >>>>>>>>>>>>");
            r = printImage(null, out, is);
        } else {
            if (help)
                Log.e("Prowess SDK 1.1.2 Printer", "<<<<<<<<<< OLD IMAGE PRINT WAY 2>>>>>>>>>>>>");
            r = convertImage(out, is);
        }
        if (help)
            Log.d("Prowess SDK 1.1.2 Printer", "Conv And Print Value reg" + r);
        return r;
    }

    // identify command uses this method
    private int identify(OutputStream os, InputStream inputStream) {
        // Returns byte 4 of the reply (0 to 255), -1 on I/O failure, -10 if a stream is null, and
        // -11 if busy is set before any reply arrives.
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

                // The 500 ms pause after writing gives the device time to answer before polling
                // starts.
                startTimeout();
                SystemClock.sleep(50);
                os.write(identity);
                SystemClock.sleep(500);
                // Holding this lock keeps the drainer thread away when this is the same stream as
                // input. The wait loop spins while the lock is held.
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
                    Log.d("response of", "identity command" + HexString.bufferToHex(res));
            } catch (IOException e) {
                if (help)
                    Log.d("Prowess SDK 1.1.2 Printer", "Exception Generated...!");
                return -1;
            }
            // res starts zeroed, so a reply shorter than five bytes reads 0 here.
            value |= res[4] & 0x00FF;
            if (help)
                Log.d("Prowess SDK 1.1.2 Printer", "Response of identity command : " + Integer.toHexString(value));
            return value;
        }
        return -10;
    }

    private int printBarcode(OutputStream os, InputStream inputStream, byte format, String data) {

        byte[] res = new byte[1];
        // Requires both streams, non-empty data and a format from 1 to 5. Otherwise the method
        // returns -10.
        if (inputStream != null && os != null && data != null && data.length() != 0 && format > 0 && format <= 5) {
            String buffer = "";
            flushJunkData();
            byte[] base;
            busy = false;
            if (format == 1) {
                if (data.length() > 25) {
                    return -13;
                }

                // Formats 1, 2 and 5 take digits only, 3 and 4 are checked byte by byte. All of
                // them return -13 when too long and -14 when content is rejected.
                if (!isNumericWithin(data, 25)) {
                    return -14;
                }

                // Frame layout: a three-byte prefix that depends on the format, then the data as
                // hex, then a closing 04.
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

                // getBytes() uses the platform default charset, so the bytes checked depend on it.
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
                if (help)
                    Log.d("Prowess SDK 1.1.2 Printer", "Exception Generated...!");
                e.printStackTrace();
            }

            // An IOException is only logged. res[0] is then still 0 and goes to decodeStatus.
            return decodeStatus(res[0]);
        }
        return -10;
    }

    /**
     * Sends each command in turn and waits for a reply to each one. Returns the status of the last
     * reply read, -11 on busy, or -10 if an argument is null.
     */
    private int printGraphics(OutputStream os, InputStream inputStream, byte[][] command) {
        batteryState = 0;
        byte[] res = new byte[10];

        if (inputStream != null && os != null && command != null) {
            try {
                flushJunkData();
                for (int i = 0; i < command.length; i++) {
                    // busy and the timeout are reset for each command, so each one gets its own
                    // wait.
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
                        SystemClock.sleep(100);
                        inputStream.read(res);
                    }
                    // A first reply byte other than 0x80 ends the sequence, and the remaining
                    // commands are not sent.
                    if (res[0] != (byte) 0x80) {
                        break;
                    }
                }
                if (help)
                    Log.d("Prowess SDK 1.1.2 Printer", "Graphics print success" + HexString.bufferToHex(res));
            } catch (IOException e) {
                if (help)
                    Log.d("Prowess SDK 1.1.2 Printer", "Exception Generated...!");
                e.printStackTrace();
            }
            // An empty command array or an I/O failure leaves res[0] at 0.
            return decodeStatus(res[0]);
        }
        return -10;
    }


    /**
     * Always waits on the input field, not on a stream passed in. Only the first reply byte
     * decides the status.
     */
    private int sendPackets(OutputStream os, byte[] buffer) {

        byte[] res = new byte[10];

        try {
            busy = false;
            os.flush();
            startTimeout();
            os.write(buffer);
            // Polling starts after just 5 ms.
            SystemClock.sleep(5);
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
            e.printStackTrace();
        }

        // After an IOException, res[0] is still 0 and is decoded like a reply byte.
        return decodeStatus(res[0]);
    }

}
