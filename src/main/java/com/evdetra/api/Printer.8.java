package com.evdetra.api;
import android.os.SystemClock;
import android.util.Log;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

// encapsulates printer device driver
public class Printer {
    /**
     * Copied once when the class is initialised; later changes to Setup.help are not seen here.
     */
    static volatile boolean help = Setup.help;
    private InputStream input;
    private OutputStream output;
    /**
     * Volatile so that the drainer thread sees a stop set from another thread.
     */
    volatile boolean stopped = false;
    private long timeoutMs = 15000L;
    Setup  gSetup;
    /**
     * Static, so this is shared by every Printer instance. Each add method sets it from the font
     * number before building its item.
     */
    private static boolean smallFont;
    private static byte fontCode;
    int errorCode = 0;

    // queued print items
    private static Vector<PrintItem> commandQueue;

    // keeps reading and discarding whatever arrives on the input stream until stopped
    class InputDrainer extends Thread

    {
        private InputDrainer() {}

        @Override
        public void run()
        {
            try
            {
                while( true ){
                    int nBytes;
                    // Taken under the stream's lock so that this check and the read below do not
                    // interleave with other code locking the same stream.
                    synchronized(input) {nBytes = input.available(); }

                    SystemClock.sleep(50);
                    // nBytes was sampled before the sleep. Only that many bytes are read, and
                    // anything arriving later is picked up on a later pass.
                    if( (stopped)
                            || (nBytes != 0) )
                    {
                        SystemClock.sleep( 25);
                        // Checked again after the short sleep so that a stop request made
                        // meanwhile ends the loop without another read.
                        if( stopped )
                            break;

                        byte[] byteBuffer = null;

                        if ((nBytes > 0) && !stopped) {
                            byteBuffer = new byte[nBytes];

                            synchronized(input) { input.read(byteBuffer);}
                        }
                        SystemClock.sleep(50);
                    }
                }
            }
            catch (Exception e)
            {
                // Any stream error ends draining and also marks the printer as stopped through the
                // shared flag.
                stopped = true;
                e.printStackTrace();
            }
            // The thread was created without a Runnable, so this call returns without doing
            // anything.
            super.run();
        }
    }


    // print a line in the desired font, text only
    public int iPrinterAddData(byte byFont, String sData) {
        int R = 0;

        // prevent using printer if light version
        if (! gSetup.getFullVersionActive()) {
            // Refused before any stream or printer access when the full version is not active.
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
        // A non-zero readiness result is passed back to the caller unchanged. After that, the
        // device must be in mode 1; if changeMode does not return 10, the call returns -52.
        if (R != 0) return R;

        // make sure we are in PRINT mode, force switch to MODE#1
        if (gSetup.getModeIndex() != 1)
            if (gSetup.changeMode(1, output, input) != 10)
                return -52;

        if( help ) {Log.d("Prowess SDK 1.1.2 Printer", "printer mode add text");}
        // select font code and width flag
        if (byFont>=1 && byFont<=16)
        {
            // Font numbers 1 to 16 set both the font code and the small-font flag. Fonts 3, 4, 7,
            // 8, 11, 12, 15 and 16 are small (42 characters per line); the rest are 24.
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
        // Reached only after every check passes, so a rejected item never enters the queue.
        commandQueue.addElement(item);

        return R;

    }

    public int iPrinterAddData(byte byFont, byte[] binData) {
        int R = 0;
        // reopen streams if required
        if ((gSetup.getAllFeaturesEnabled()) && gSetup.getCardFlag()) {
            reopenStreams();
        }
        // Null or empty data returns -10. In this overload that check comes after streams may
        // already have been reopened.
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


        // Binary data may not exceed one line: 42 bytes for small fonts and 24 for the others.
        // Longer data returns -13 and nothing is queued.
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

        // Space fillers matching the two line widths; the unused tail of a binary line stays
        // blank.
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

        // Data is copied over the space-filled buffer, so shorter input keeps trailing spaces. For
        // example, 10 bytes in a small font fill bytes 0 to 9 and leave spaces in 10 to 41. The
        // length checks above keep this copy within the buffer.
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

        // Only printable ASCII from 33 to 126 is accepted, which excludes the space. This check
        // runs before the font check, and both failures return -10.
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
        // Builds one full line of the character. For example, '-' in a small font gives 42 dashes
        // and in a large font 24.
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
        // The density must be at least 1; this method puts no upper bound on it.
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

        if ((input == null) || (output == null))
            R=-1;
        else
            R = testPrint(output, input);

        return R;
    }

    // return Firmware Version
    public String sGetFirmwareVersion() {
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
            // The string getters return null on failure and leave the reason in errorCode.
            errorCode = R;
            return null;
        }

        // make sure we are in PRINT mode, force switch to MODE#1
        if (gSetup.getModeIndex() != 1)
            if (gSetup.changeMode(1, output, input) != 10) {
                errorCode = -52;
                return null;
            }

        // The streams are checked only after the readiness check and the mode switch, which have
        // already been handed them.
        if ((input == null) || (output == null)) {
            errorCode = -1;
            return null;
        }
        sFV = getFirmwareVersion(output, input);
        return sFV;
    }

    // return Serial Number
    public String sGetSerialNumber() {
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

    /**
     * Text items carry text; binary items carry a padded buffer and have isText set to false. code
     * holds the font code and flagged the small-font flag.
     */
    private class PrintItem {
        public boolean flagged;
        public byte code;
        public String text;
        public byte[] binary = null;
        public boolean isText = true;
    }
}
