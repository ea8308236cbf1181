/*
 * Drives a smart card reader over a pair of byte streams by sending ISO 7816 command APDUs inside
 * a small framed protocol. Each public iSC method checks licence and peripheral state through
 * Setup, selects the reader when needed, and hands off to a private builder. Most builders lay out
 * the APDU in sendApdu, which passes hex text to sendHexApdu. That method prefixes 0x15, wraps the
 * bytes in a frame with a CLA byte, an alternating toggle, a length and an XOR checksum, and calls
 * transmit to flush stale input, write, and poll for the reply. Reply byte 3 is a status byte that
 * statusWordToCode maps to negative codes, and syncState refreshes the per-reader frame state from
 * Setup before every frame.
 */
package com.evdetra.api;

import android.os.SystemClock;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

public class SmartCard {
    /**
     * Reader identifiers taken by iSelectSCReader; any other value there yields PARAM_ERROR.
     */
    public static final int SC_PrimarySCReader = -32;
    public static final int SC_SecondarySCReader = -33;
    /**
     * selectMode values for selectFile, activateFile, deactivateFile and deleteFile. Modes 1 and 3
     * both send P1 0, mode 2 sends P1 4 and mode 4 sends P1 2, and every mode sends P2 4.
     * SC_MASTER_FILE and SC_CURRENT_FILE share the value 1.
     */
    public static final int SC_MASTER_FILE = 1;
    public static final int SC_CURRENT_FILE = 1;
    public static final int SC_DEDICATED_FILE_NAME = 2;
    public static final int SC_DEDICATED_FILE_ID = 3;
    public static final int SC_ELEMENTARY_FILE_ID = 4;
    /**
     * Accepted by iSetOperatingMode, which turns each into its own raw reader command; any other
     * value is a PARAM_ERROR.
     */
    public static final int SC_ISO_MODE = 21;
    public static final int SC_EMV_MODE = 22;
    public static final int SC_ILLEGAL_LIBRARY = -50;
    public static final int SC_DEMO_VERSION = -51;
    public static final int SC_INACTIVE_PERIPHERAL = -52;
    public static final int SC_INVALID_DEVICE_ID = -53;
    /**
     * Return codes share one int space with byte counts: zero or a positive value means success or
     * a response length, and negatives are errors.
     */
    public static final int SC_SUCCESS = 0;
    public static final int SC_FAILURE = -3;
    public static final int READ_TIME_OUT = -1;
    public static final int SC_INSERTED_AND_POWERED = -12;
    public static final int SC_INSERTED_BUT_NOT_POWERED = -11;
    public static final int PARAM_ERROR = -2;
    public static final int NOT_IN_SMARTCARD_MODE = -5;
    public static final int SC_Lc_Length_EXCEEDED = -13;
    public static final int SC_NOT_INSERTED = -2027;
    /**
     * Codes from -2001 to -2026 equal -(2000 + i) for index i of statusWordCodes, so
     * statusWordToCode results compare directly with them. For example, status byte 1 sits at
     * index 1 and maps to -2001, UNKNOWN_DRIVER.
     */
    public static final int IMPOSSIBLE_OP_DRIVER = -2002;
    public static final int UNKNOWN_DRIVER = -2001;
    public static final int INCORRECT_ARGUMENTS = -2003;
    public static final int UNKNOWN_READER_CMD = -2004;
    public static final int RESP_BUFFER_OVERFLOW = -2005;
    public static final int WRONG_RES_UPON_RESET = -2006;
    public static final int MSG_LEN_EXCEEDS = -2007;
    public static final int BYTE_READING_ERR = -2008;
    public static final int CARD_POWERED_DOWN = -2009;
    public static final int CMD_INCORRECT_PARAM = -2010;
    public static final int INCORRECT_TCK_BYTE = -2011;
    public static final int CARD_RESET_ERROR = -2012;
    public static final int PROTOCOL_ERROR = -2013;
    public static final int CARD_MALFUNCTION = -2014;
    public static final int PARITY_ERROR = -2015;
    public static final int CARD_ABORTED = -2016;
    public static final int READER_ABORTED = -2017;
    public static final int RESYNCH_SUCCESS = -2018;
    public static final int PROTOCOL_PARAM_ERR = -2019;
    public static final int ALREADY_CARD_POWERED_DOWN = -2020;
    public static final int PCLINK_CMD_NOT_SUPPORTED = -2021;
    public static final int INVALID_PROCEDUREBYTE = -2022;
    public static final int MORE_DATA_SENT_OR_RECV = -2023;
    public static final int CARD_RESP_ERROR = -2024;
    public static final int CARD_REMOVED = -2025;
    public static final int CARD_CONSUMING_MORE_POWER = -2026;
    private static final String TAG = "Prowess SDK 1.1.2 Smartcard";
    private static final String paramErrorKey = "SMARTCARD_PARAM_ERROR";
    /**
     * Instruction bytes are stored as signed Java bytes. Read unsigned, -92 is 0xA4 and -80 is
     * 0xB0. Each becomes header[1] of the APDU built in sendApdu.
     */
    private static final byte selectFileIns = -92;
    private static final byte createFileIns = -32;
    private static final byte deleteFileIns = -28;
    private static final byte activateFileIns = 68;
    private static final byte deactivateFileIns = 4;
    private static final byte readBinaryIns = -80;
    private static final byte writeBinaryIns = -48;
    private static final byte updateBinaryIns = -42;
    private static final byte eraseBinaryIns = 14;
    private static final byte readRecordIns = -78;
    private static final byte writeRecordIns = -46;
    private static final byte updateRecordIns = -36;
    private static final byte appendRecordIns = -30;
    private static final String[] errorNames = new String[]{"SUCCESSFUL_COMMAND", "UNKNOWN_DRIVER", "IMPOSSIBLE_OP_DRIVER", "INCORRECT_ARGUMENTS", "UNKNOWN_READER_COMMAND", "RESP_BUFFER_OVERFLOW", "WRONG_RES_UPON_RESET", "MSG_LENGTH_EXCEEDS", "BYTE_READING_ERROR", "CARD_POWERED_DOWN", "CMD_INCORRECT_PARAM", "INCORRECT_TCK_BYTE", "CARD_RESET_ERROR", "PROTOCOL_ERROR", "CARD_MALFUNCTION", "PARITY_ERROR", "CARD_ABORTED", "READER_ABORTED", "RESYNCH_SUCCESS", "PROTOCOL_PARAM_ERROR", "ALREADY_CARD_POWERED_DOWN", "PCLINK_CMD_NOT_SUPPORTED", "INVALID_PROCEDUREBYTE", "MORE_DATA_SENT_OR_RECV", "CARD_RESPONSE_ERROR", "CARD_REMOVED", "CARD_CONSUMING_MORE_POWER", "ERR_BAD_ARGUMENT"};
    /**
     * Searched by statusWordToCode, where the position of a matching byte, not its value, sets the
     * returned code. For example, -8 sits at index 26 and gives -2026.
     */
    private static final byte[] statusWordCodes = new byte[]{0, 1, 2, 3, 4, 5, 16, 18, 19, 21, 27, 29, -96, -95, -94, -93, -92, -91, -90, -89, -88, -80, -28, -27, -25, -9, -8, -5};
    /**
     * Copied from Setup.help when the class initialises; when true, frames, responses and steps
     * are written to the Android log.
     */
    static volatile boolean help = Setup.help;
    /**
     * Each instance has its own timeout timer, and each startTimeout replaces it.
     */
    private Timer timeoutTimer;
    /**
     * Background reader that drains stale input; created and dropped by startJunkFlush and
     * stopJunkFlush for each transmit.
     */
    JunkFlusher flushThread;
    /**
     * Volatile because the caller's wait loop in flushJunkData, the JunkFlusher thread and
     * stopJunkFlush all read or write it across threads.
     */
    volatile boolean flushDone = false;
    String name;
    /**
     * Side-channel status. transmit sets 6 on a read timeout, the timer helpers set 10 when they
     * fail, and the flush helpers set SC_FAILURE. Callers test it after transmit to tell a timeout
     * from other failures.
     */
    int errorCode = 0;
    /**
     * Volatile flag polled by transmit's wait loop; cleared at the start of every transmit, and
     * the loop only gives up once it turns true.
     */
    volatile boolean timedOut = false;
    private InputStream inputStream;
    private OutputStream outputStream;
    private Setup setup;
    /**
     * Toggle and CLA byte for frames to the primary reader. The toggle alternates between 0 and 64
     * with each frame sent, and the CLA byte stays 66 in the shown code.
     */
    private byte primaryToggle = (byte) 0;
    private byte primaryCla = (byte) 66;
    /**
     * Same frame state as the primary pair, kept separately so that each reader's toggle sequence
     * is independent.
     */
    private byte secondaryToggle = (byte) 0;
    private byte secondaryCla = (byte) 66;
    private long responseTimeout = 5000;
    private TimerTask timeoutTask;
    /**
     * Reader choice. selectReader reads these flags to pick mode 3 or 4, and the frame builders
     * choose the primary or secondary frame from them after syncState has updated them.
     */
    private boolean usePrimary = true;
    private boolean useSecondary = false;
    /**
     * True when the next public operation must call selectReader first; set by the constructor and
     * by iSelectSCReader, and cleared only when selectReader succeeds.
     */
    private boolean selectPending = false;
    /**
     * Delay in milliseconds before the task scheduled in startJunkFlush runs.
     */
    private long pollDelay = 300;
    private Timer pollTimer;
    private TimerTask pollTask;

    /**
     * Null setup or streams are rejected with a plain Exception. A new instance targets the
     * primary reader with selectPending set, so the first gated public call switches the reader
     * mode.
     */
    public SmartCard(Setup setup, OutputStream outStream, InputStream inStream) throws Exception {
        if (setup == null || outStream == null || inStream == null) {
            throw new Exception("Null Parameters");
        }
        inputStream = inStream;
        outputStream = outStream;
        this.setup = setup;
        usePrimary = true;
        selectPending = true;
        useSecondary = false;
    }

    /**
     * Resets the toggle and CLA of both readers at once, so the next frame to either reader starts
     * with toggle 0.
     */
    private void resetPrimaryState() {
        primaryToggle = (byte) 0;
        primaryCla = (byte) 66;
        secondaryToggle = (byte) 0;
        secondaryCla = (byte) 66;
    }

    /**
     * Flips the primary toggle between 0 and 64 (0x40); syncState uses this right after a reset so
     * the next primary frame carries 64.
     */
    private void togglePrimary() {
        if (primaryToggle == (byte) 0) {
            primaryToggle = (byte) 64;
        } else {
            primaryToggle = (byte) 0;
        }
    }

    /**
     * Asks Setup to switch the link to mode 3 for the primary reader or mode 4 for the secondary
     * one. A changeMode result of 10 is the only value treated as success, and only that clears
     * selectPending. When neither reader is flagged, nothing is sent and SC_INACTIVE_PERIPHERAL is
     * returned.
     */
    private int selectReader() {
        int rval;
        if (usePrimary) {
            rval = setup.changeMode(3, outputStream, inputStream);
        } else {
            if (useSecondary) {
                rval = setup.changeMode(4, outputStream, inputStream);
            } else {
                return SC_INACTIVE_PERIPHERAL;
            }
        }
        if (rval == 10) {
            selectPending = false;
            return SC_SUCCESS;
        }
        return SC_FAILURE;
    }

    /**
     * Lays out a command APDU with CLA 0 and passes it as hex to sendHexApdu. The result is a
     * response length, a mapped status code or an error.
     */
    private int sendApdu(byte inst, byte p1, byte p2, byte lc, byte[] data, byte le, OutputStream outStream, InputStream inStream, byte[] response) {
        ByteBuffer buffer = new ByteBuffer();
        byte[] header = new byte[4];
        header[0] = (byte) 0;
        header[1] = inst;
        header[2] = p1;
        header[3] = p2;
        // Masking makes both lengths 0..255, so the branches below reduce to two shapes. Lc 0
        // sends header plus Le, e.g. 00 B2 01 04 10 for a record read. A nonzero Lc sends header,
        // Lc, data and Le, with Le sent even when it is 0.
        int lcLen = lc & 255;
        int leLen = le & 255;
        String commandHex;
        if (inStream == null || outStream == null) {
            return PARAM_ERROR;
        }
        if (lcLen < 0 && leLen < 0) {
            buffer.appendBytes(header);
        } else if (lcLen <= 0 && leLen >= 0) {
            buffer.appendBytes(header);
            buffer.appendByte(le);
        } else if (lcLen <= 0 || leLen >= 0) {
            if (lcLen <= 0 || leLen < 0) {
                return PARAM_ERROR;
            }
            buffer.appendBytes(header);
            buffer.appendByte(lc);
            buffer.appendBytes(data);
            buffer.appendByte(le);
        } else {
            buffer.appendBytes(header);
            buffer.appendByte(lc);
            buffer.appendBytes(data);
        }
        if (help) {
            commandHex = HexString.bufferToHex(buffer.getBuffer());
            Log.e(TAG, "APDU Command: <" + commandHex + ">");
        }
        // The buffer is rendered to hex again because sendHexApdu takes hex text.
        return sendHexApdu(outStream, inStream, HexString.bufferToHex(buffer.getBuffer()), response);
    }

    /**
     * Builds a READ RECORD APDU with no data field, so only Le follows the header; recNumber
     * becomes P1.
     */
    private int readRecord(OutputStream outStream, InputStream inStream, byte recNumber, byte P2, byte Le, byte[] respBuff) {
        byte[] noData = new byte[0];
        return (outStream == null || inStream == null) ? PARAM_ERROR : sendApdu(readRecordIns, recNumber, P2, (byte) 0, noData, Le, outStream, inStream, respBuff);
    }

    /**
     * WRITE BINARY with the offset split across P1 and P2. The hex data is parsed to bytes, and a
     * NumberFormatException from that parse is returned as PARAM_ERROR.
     */
    private int writeBinary(OutputStream outStream, InputStream inStream, byte offsetHigh, byte offsetLow, String stBinaryData, byte[] respBuff) {
        if (outStream == null || inStream == null) {
            return PARAM_ERROR;
        }
        try {
            byte[] buffer = new byte[0];
            byte Lc = (byte) 0;
            // Null or empty data leaves Lc at 0 and an empty buffer, so sendApdu sends only the
            // header and Le.
            if (stBinaryData != null && !stBinaryData.equals("")) {
                buffer = HexString.hexToBuffer(stBinaryData);
                if (help) {
                    Log.d(TAG, "The stBinaryData Length is: " + buffer.length);
                }
                // The limit is checked on the parsed byte count. 249 bytes still fits in the Lc
                // byte, which sendApdu reads back unsigned.
                if (buffer.length > 249) {
                    Log.e(TAG, "The Binary Data Length <" + buffer.length + "> Exceeded 249(0xF9) bytes ");
                    return SC_Lc_Length_EXCEEDED;
                }
                Lc = (byte) buffer.length;
                if (help) {
                    Log.d(TAG, "The Lc Length is: " + Lc + " : " + String.format("%d - %02X", Byte.valueOf(Lc), Byte.valueOf(Lc)));
                }
            }
            return sendApdu(writeBinaryIns, offsetHigh, offsetLow, Lc, buffer, (byte) 0, outStream, inStream, respBuff);
        } catch (NumberFormatException e) {
            return PARAM_ERROR;
        }
    }

    /**
     * DELETE FILE. fileName is hex text for the identifier or name, and deleteFileMode chooses P1
     * as the switch shows; a mode outside 1 to 4 sends nothing.
     */
    private int deleteFile(OutputStream outStream, InputStream inStream, int deleteFileMode, String fileName, byte[] respBuff) {
        if (outStream == null || inStream == null) {
            return PARAM_ERROR;
        }
        try {
            byte[] fileNameBytes = new byte[0];
            byte Lc = (byte) 0;
            if (fileName != null && !fileName.equals("")) {
                fileNameBytes = HexString.hexToBuffer(fileName);
                Lc = (byte) fileNameBytes.length;
                if (fileNameBytes.length > 249) {
                    Log.e(TAG, "The fileNameBytes Length <" + fileNameBytes.length + "> Exceeded 249(0xF9) bytes ");
                    return SC_Lc_Length_EXCEEDED;
                }
            }
            switch (deleteFileMode) {
                case 1:
                    return sendApdu(deleteFileIns, (byte) 0, (byte) 4, Lc, fileNameBytes, (byte) 0, outStream, inStream, respBuff);
                case 2:
                    return sendApdu(deleteFileIns, (byte) 4, (byte) 4, Lc, fileNameBytes, (byte) 0, outStream, inStream, respBuff);
                case 3:
                    return sendApdu(deleteFileIns, (byte) 0, (byte) 4, Lc, fileNameBytes, (byte) 0, outStream, inStream, respBuff);
                case 4:
                    return sendApdu(deleteFileIns, (byte) 2, (byte) 4, Lc, fileNameBytes, (byte) 0, outStream, inStream, respBuff);
                default:
                    return PARAM_ERROR;
            }
        } catch (NumberFormatException e) {
            return PARAM_ERROR;
        }
    }

    /**
     * CREATE FILE with P1 and P2 both 0. The caller supplies the whole data field as hex in
     * stFileDetails.
     */
    private int createFile(OutputStream outStream, InputStream inStream, String stFileDetails, byte[] respBuff) {
        if (outStream == null || inStream == null) {
            return PARAM_ERROR;
        }
        try {
            byte[] fileDetailsBytes = new byte[0];
            byte Lc = (byte) 0;
            if (stFileDetails != null && !stFileDetails.equals("")) {
                fileDetailsBytes = HexString.hexToBuffer(stFileDetails);
                Lc = (byte) fileDetailsBytes.length;
                if (fileDetailsBytes.length > 249) {
                    Log.e(TAG, "The stFileDetails Length <" + fileDetailsBytes.length + "> Exceeded 249(0xF9) bytes ");
                    return SC_Lc_Length_EXCEEDED;
                }
            }
            return sendApdu(createFileIns, (byte) 0, (byte) 0, Lc, fileDetailsBytes, (byte) 0, outStream, inStream, respBuff);
        } catch (NumberFormatException e) {
            return PARAM_ERROR;
        }
    }

    /**
     * READ BINARY. When isShortFile is true, the file identifier is put in P1 with bit 7 flipped;
     * otherwise P1 is the high offset byte.
     */
    private int readBinary(OutputStream outStream, InputStream inStream, boolean isShortFile, byte fileIdOrOffsetHigh, byte offsetLow, byte Le, byte[] respBuff) {
        byte[] noData = new byte[0];
        byte p1;
        if (outStream == null || inStream == null) {
            return PARAM_ERROR;
        }
        if (isShortFile) {
            // Subtracting 128 from a byte wraps modulo 256 and so flips the top bit; for example,
            // identifier 0x05 gives P1 0x85.
            p1 = (byte) (fileIdOrOffsetHigh - 128);
        } else {
            p1 = fileIdOrOffsetHigh;
        }
        return sendApdu(readBinaryIns, p1, offsetLow, (byte) 0, noData, Le, outStream, inStream, respBuff);
    }

    /**
     * UPDATE BINARY. The data is parsed and length-checked like writeBinary, and P1 is chosen as
     * in readBinary.
     */
    private int updateBinary(OutputStream outStream, InputStream inStream, boolean isShortFile, byte fileIdOrOffsetHigh, byte offsetLow, String stBinaryData, byte[] respBuff) {
        if (outStream == null || inStream == null) {
            return PARAM_ERROR;
        }
        byte p1;
        try {
            byte[] buffer = new byte[0];
            byte Lc = (byte) 0;
            if (stBinaryData != null && !stBinaryData.equals("")) {
                buffer = HexString.hexToBuffer(stBinaryData);
                Lc = (byte) buffer.length;
                if (buffer.length > 249) {
                    Log.e(TAG, "The stBinaryData Length <" + buffer.length + "> Exceeded 249(0xF9) bytes ");
                    return SC_Lc_Length_EXCEEDED;
                }
            }
            if (isShortFile) {
                p1 = (byte) (fileIdOrOffsetHigh - 128);
            } else {
                p1 = fileIdOrOffsetHigh;
            }
            return sendApdu(updateBinaryIns, p1, offsetLow, Lc, buffer, (byte) 0, outStream, inStream, respBuff);
        } catch (NumberFormatException e) {
            return PARAM_ERROR;
        }
    }

    /**
     * Performs one exchange: drains stale input, writes the frame, waits for bytes, and reads once
     * into respBuff. It returns the byte count read, READ_TIME_OUT when timedOut turns true first,
     * and 0 for null streams or most exceptions. The caller must arm the timer with startTimeout
     * beforehand, or the wait has no exit while the stream stays silent.
     */
    private int transmit(byte[] cmdBuff, byte cmdLen, OutputStream outStream, InputStream inStream, byte[] respBuff) {
        // Both flags are reset here so that a timeout left over from an earlier exchange cannot
        // end this one at once.
        timedOut = false;
        errorCode = 0;
        if (inStream == null || outStream == null) {
            return 0;
        }
        try {
            // Bytes left over from earlier traffic are drained before writing, so they are not
            // read back as this command's reply.
            flushJunkData();
            outStream.flush();
            SystemClock.sleep(50);
            outStream.write(cmdBuff);
            SystemClock.sleep(200);
            if (help) {
                Log.d(TAG, "Sent Data:" + HexString.bufferToHex(cmdBuff));
            }
            // The lock on the stream is the same one JunkFlusher takes around available(), so the
            // two never query the stream at the same moment.
            synchronized (inStream) {
                // wait for a reply until the timeout task flags a timeout
                do {
                    if (timedOut) {
                        if (help) {
                            Log.d(TAG, "Timeout Occourred");
                        }
                        errorCode = 6;
                        return READ_TIME_OUT;
                    }
                } while (inStream.available() <= 0);
                int rLen = 0;
                // Every caller in this class passes a positive cmdLen. The 500 ms pause lets the
                // rest of the reply arrive before the single read, because read may return fewer
                // bytes than were sent.
                if (cmdLen > (byte) 0) {
                    SystemClock.sleep(500);
                    rLen = inStream.read(respBuff);
                }
                return rLen;
            }
        } catch (Exception e) {
            if (help) {
                Log.d(TAG, "Send Exception generated");
            }
            if (errorCode == 6) {
                return PARAM_ERROR;
            }
        }
        return 0;
    }

    /**
     * Swaps in the streams held by Setup and clears its print flag, so that smart card traffic
     * after printing uses the streams Setup currently holds.
     */
    private void reinitStreams() {
        inputStream = this.setup.getLicenseStream();
        outputStream = this.setup.getOutputStream();
        this.setup.setPrintFlag(false);
        if (help) {
            Log.d(TAG, "IO streams SmartCard re initialized");
        }
    }

    /**
     * Called before each frame is built. It copies the reader choice from Setup into usePrimary
     * and useSecondary, overriding whatever iSelectSCReader set, and applies pending reset
     * requests. A per-reader flag resets that reader's frame; the ready flag resets both, and when
     * the connected flag is also set, both toggles are flipped once.
     */
    private void syncState() {
        if (setup.getPrimarySmartCardSelected()) {
            usePrimary = true;
            useSecondary = false;
            if (setup.getExtraFlagA()) {
                resetPrimaryFrame();
                setup.setExtraFlagA(false);
            }
        } else {
            this.useSecondary = setup.getSecondarySmartCardSelected();
            usePrimary = false;
            if (useSecondary) {
                if (setup.getExtraFlagB()) {
                    resetSecondaryFrame();
                    setup.setExtraFlagB(false);
                }
            } else {
                useSecondary = false;
            }
        }
        // Resetting sets both toggles to 0, and the optional toggle pair then moves both to 64.
        // Each flag is cleared after use, so a reset is applied once.
        if (setup.getReadyFlag()) {
            resetPrimaryState();
            if (help) {
                Log.d(TAG, "The PCBs are Reset....!");
            }
            if (setup.getConnectedFlag()) {
                togglePrimary();
                toggleSecondary();
                setup.setConnectedFlag(false);
                if (help) {
                    Log.d(TAG, "The PCBs are Toggled....!");
                }
            }
            setup.setReadyFlag(false);
        }
    }

    /**
     * Licence gate run by every public operation. Synchronising on this instance keeps concurrent
     * callers from checking and verifying the device at the same time.
     */
    private int checkReaderStatus() {
        synchronized (this) {
            if (!setup.getLibraryLoaded()) {
                return SC_ILLEGAL_LIBRARY;
            }
            // Called before the licence branches, so a device reset can happen even when the mode
            // then turns out to be illegal.
            setup.resetDeviceIfNeeded(outputStream, inputStream);
            if (setup.getLicenseMode() == Setup.LicenseMode.DEVICE_LIST) {
                if (setup.getDeviceVerified()) {
                    return SC_SUCCESS;
                }
                // In device-list mode an unverified device is checked against the reader each
                // time; a verifyDevice result of 10 is the only success value.
                if (setup.verifyDevice(null, outputStream, inputStream) == 10) {
                    return SC_SUCCESS;
                }
                return SC_INVALID_DEVICE_ID;
            } else if (setup.getLicenseMode() == Setup.LicenseMode.FULL_VERSION) {
                return SC_SUCCESS;
            } else if (setup.getLicenseMode() == Setup.LicenseMode.DEMO_MODE) {
                return SC_SUCCESS;
            } else {
                return SC_ILLEGAL_LIBRARY;
            }
        }
    }

    /**
     * Flips the secondary toggle between 0 and 64; used by syncState alongside togglePrimary.
     */
    private void toggleSecondary() {
        if (secondaryToggle == (byte) 0) {
            secondaryToggle = (byte) 64;
        } else {
            secondaryToggle = (byte) 0;
        }
    }

    /**
     * ERASE BINARY; offsetHigh becomes P1 with its top bit flipped when isShortFile is true, as in
     * readBinary.
     */
    private int eraseBinary(OutputStream outStream, InputStream inStream, boolean isShortFile, byte offsetHigh, byte offsetLow, String stBinaryData, byte[] respBuff) {
        if (outStream == null || inStream == null) {
            return PARAM_ERROR;
        }
        byte p1;
        try {
            byte[] buffer = new byte[0];
            byte Lc = (byte) 0;
            if (stBinaryData != null && !stBinaryData.equals("")) {
                buffer = HexString.hexToBuffer(stBinaryData);
                Lc = (byte) buffer.length;
                if (buffer.length > 249) {
                    Log.e(TAG, "The stBinaryData Length <" + buffer.length + "> Exceeded 249(0xF9) bytes ");
                    return SC_Lc_Length_EXCEEDED;
                }
            }
            if (isShortFile) {
                p1 = (byte) (offsetHigh - 128);
            } else {
                p1 = offsetHigh;
            }
            return sendApdu(eraseBinaryIns, p1, offsetLow, Lc, buffer, (byte) 0, outStream, inStream, respBuff);
        } catch (NumberFormatException e) {
            return PARAM_ERROR;
        }
    }

    /**
     * WRITE RECORD; recNumber and P2 go straight into P1 and P2, and the data is parsed and
     * limited as in writeBinary.
     */
    private int writeRecord(OutputStream outStream, InputStream inStream, byte recNumber, byte P2, String stBinaryData, byte[] respBuff) {
        if (outStream == null || inStream == null) {
            return PARAM_ERROR;
        }
        try {
            byte[] buffer = new byte[0];
            byte Lc = (byte) 0;
            if (stBinaryData != null && !stBinaryData.equals("")) {
                buffer = HexString.hexToBuffer(stBinaryData);
                Lc = (byte) buffer.length;
                if (buffer.length > 249) {
                    Log.e(TAG, "The stBinaryData Length <" + buffer.length + "> Exceeded 249(0xF9) bytes ");
                    return SC_Lc_Length_EXCEEDED;
                }
            }
            return sendApdu(writeRecordIns, recNumber, P2, Lc, buffer, (byte) 0, outStream, inStream, respBuff);
        } catch (NumberFormatException e) {
            return PARAM_ERROR;
        }
    }

    /**
     * SELECT FILE. P1 comes from selectMode, as listed at the SC_ file constants, and P2 is always
     * 4. Empty or null fileName sends Lc 0 with no data.
     */
    private int selectFile(OutputStream outStream, InputStream inStream, int selectMode, String fileName, byte[] respBuff) {
        if (outStream == null || inStream == null) {
            return PARAM_ERROR;
        }
        try {
            byte[] fileNameBytes = new byte[0];
            byte Lc = (byte) 0;
            if (fileName != null && !fileName.equals("")) {
                fileNameBytes = HexString.hexToBuffer(fileName);
                Lc = (byte) fileNameBytes.length;
                if (fileNameBytes.length > 249) {
                    Log.e(TAG, "The fileNameBytes Length <" + fileNameBytes.length + "> Exceeded 249(0xF9) bytes ");
                    return SC_Lc_Length_EXCEEDED;
                }
            }
            switch (selectMode) {
                case 1:
                    return sendApdu(selectFileIns, (byte) 0, (byte) 4, Lc, fileNameBytes, (byte) 0, outStream, inStream, respBuff);
                case 2:
                    return sendApdu(selectFileIns, (byte) 4, (byte) 4, Lc, fileNameBytes, (byte) 0, outStream, inStream, respBuff);
                case 3:
                    return sendApdu(selectFileIns, (byte) 0, (byte) 4, Lc, fileNameBytes, (byte) 0, outStream, inStream, respBuff);
                case 4:
                    return sendApdu(selectFileIns, (byte) 2, (byte) 4, Lc, fileNameBytes, (byte) 0, outStream, inStream, respBuff);
                default:
                    return PARAM_ERROR;
            }
        } catch (NumberFormatException e) {
            return PARAM_ERROR;
        }
    }

    /**
     * Builds the task that startJunkFlush schedules after pollDelay; a new task is made for each
     * flush because a TimerTask can be scheduled only once.
     */
    private TimerTask newPollTask() {
        return new SmartCardThreadStopTask(this);
    }

    /**
     * Sends reader command 0x12, with an optional voltage byte appended, and copies the answer to
     * reset into respBuff. It returns the answer's length, a mapped status code, or a timeout or
     * failure code. respBuff must hold at least 256 bytes.
     */
    private int powerUp(OutputStream outStream, InputStream inStream, byte voltage, byte[] respBuff) {
        byte[] cmdBuff;
        if (voltage == 0) {
            cmdBuff = HexString.hexToBuffer("12");
        } else {
            // Voltage is appended as two hex digits; for example, voltage 3 gives the command
            // bytes 12 03.
            cmdBuff = HexString.hexToBuffer("12" + String.format("%02X", Byte.valueOf(voltage)));
        }
        if (inStream == null || outStream == null) {
            return SC_FAILURE;
        }
        if (respBuff.length < 256) {
            return PARAM_ERROR;
        }
        byte[] tempRespBuff = new byte[300];
        syncState();
        byte[] frame;
        if (usePrimary) {
            frame = formatPrimaryCommand(cmdBuff);
        } else if (useSecondary) {
            frame = formatSecondaryCommand(cmdBuff);
        } else {
            return NOT_IN_SMARTCARD_MODE;
        }
        if (help) {
            Log.d(TAG, "PowerUp Command:\n" + HexString.bufferToHex(frame));
        }
        startTimeout();
        int len = transmit(frame, (byte) 2, outStream, inStream, tempRespBuff);
        cancelTimeout();
        if (len <= 0) {
            if (errorCode == 6) {
                return READ_TIME_OUT;
            }
            return SC_FAILURE;
        }
        if (help) {
            Log.d(TAG, "PowerUp Respose is: 300\n" + HexString.bufferToHex(tempRespBuff, 0, len));
        }
        // Reply byte 3 is the reader status; the answer data starts at index 4, and the last byte
        // is left out of the copy.
        int rval = statusWordToCode(tempRespBuff[3]);
        if (tempRespBuff[3] == (byte) 0) {
            if (help) {
                Log.d(TAG, "> Power UP 00 Received");
            }
            // With a status of 0, the answer length is the reply length less 4 header bytes and 1
            // trailing byte; for example, a 20-byte reply gives 15 bytes, and the method returns
            // 15.
            int atrLen = len - 5;
            if (atrLen < 0) {
                return SC_FAILURE;
            }
            System.arraycopy(tempRespBuff, 4, respBuff, 0, atrLen);
            return atrLen;
        }
        // A 5-byte reply with a nonzero status holds no answer data. The one copied byte is the
        // status itself, and the mapped code is returned.
        if (tempRespBuff[3] != (byte) 0 && len == 5) {
            if (help) {
                Log.d(TAG, "> Power UP 00 NOT Received Only one byte Recd");
            }
            System.arraycopy(tempRespBuff, 3, respBuff, 0, len - 4);
            return rval;
        }
        if (tempRespBuff[3] != (byte) 0) {
            if (help) {
                Log.d(TAG, "> Power UP 00 NOT Received More than one byte Recd");
            }
            // Longer replies with a nonzero status are copied from index 3, so respBuff[0] holds
            // the status byte, and a positive length is returned.
            int atrLen = len - 4;
            System.arraycopy(tempRespBuff, 3, respBuff, 0, atrLen);
            return atrLen;
        }
        return SC_FAILURE;
    }

    /**
     * Sends a reader-level command given as hex, framed directly without the 0x15 prefix that
     * sendHexApdu adds; iSetOperatingMode uses it for mode changes. It returns the data length, a
     * mapped status code, or a timeout or failure code, and respBuff must hold at least 260 bytes.
     */
    private int sendRawCommand(OutputStream outStream, InputStream inStream, String rawCmd, byte[] respBuff) {
        byte[] cmdBuff = HexString.hexToBuffer(rawCmd);
        byte[] tempRespBuff = new byte[300];
        if (help) {
            Log.d(TAG, "b " + usePrimary);
        }
        if (help) {
            Log.d(TAG, "b " + HexString.bufferToHex(cmdBuff));
        }
        syncState();
        byte[] frame;
        if (usePrimary) {
            frame = formatPrimaryCommand(cmdBuff);
        } else if (useSecondary) {
            frame = formatSecondaryCommand(cmdBuff);
        } else {
            return PARAM_ERROR;
        }
        if (help) {
            Log.d(TAG, "b " + HexString.bufferToHex(frame));
        }
        if (inStream == null || outStream == null) {
            return PARAM_ERROR;
        }
        if (respBuff.length < 260) {
            return PARAM_ERROR;
        }
        if (help) {
            Log.d(TAG, "d " + frame);
        }
        // The 200 ms pause before each exchange matches sendHexApdu and gives the reader time
        // after the previous command.
        SystemClock.sleep(200);
        int len;
        boolean timerCancelled = false;
        try {
            startTimeout();
            len = transmit(frame, (byte) 7, outStream, inStream, tempRespBuff);
            try {
                cancelTimeout();
                timerCancelled = true;
            } catch (Exception e) {
                // fall through to the timeout check below
            }
        } catch (Exception e) {
            len = 0;
        }
        // When cancelTimeout threw, a timeout recorded in errorCode takes priority over the length
        // returned by transmit.
        if (!timerCancelled && errorCode == 6) {
            return READ_TIME_OUT;
        }
        if (len < 0) {
            return READ_TIME_OUT;
        }
        // A reply shorter than 5 bytes cannot hold the 3 header bytes, status and trailing byte
        // this parsing assumes.
        if (len < 5) {
            return SC_FAILURE;
        }
        if (help) {
            Log.d(TAG, "Respose is: 300\n" + HexString.bufferToHex(tempRespBuff, 0, len));
        }
        int rval = statusWordToCode(tempRespBuff[3]);
        if (tempRespBuff[3] == (byte) 0) {
            // Status 0 means success: the data runs from index 4, and the last byte is left out;
            // for example, a 7-byte reply gives 2 data bytes.
            int dataLen = len - 5;
            System.arraycopy(tempRespBuff, 4, respBuff, 0, dataLen);
            return dataLen;
        }
        // SW1 0x61: more response data is waiting, fetch it with GET RESPONSE
        if (tempRespBuff[3] == (byte) -25 && tempRespBuff[4] == (byte) 97) {
            SystemClock.sleep(200);
            // FF is sent as Le only if reading the length byte at index 5 throws. The nested call
            // goes through sendHexApdu, so its result replaces this reply entirely.
            String leHex = "FF";
            try {
                leHex = HexString.bufferToHex(tempRespBuff, 5, 1);
                if (help) {
                    Log.d(TAG, "> Ruccursing Get Respose Command : 00C00000<" + leHex + ">");
                }
            } catch (Exception e) {
                Log.e(TAG, "> Idea didnt work");
                e.printStackTrace();
            }
            byte[] ruccurCmd = new byte[300];
            int ruccurRespLen = sendHexApdu(outStream, inStream, "00C00000" + leHex, ruccurCmd);
            if (ruccurRespLen > 0) {
                System.arraycopy(ruccurCmd, 0, respBuff, 0, ruccurRespLen);
                if (help) {
                    Log.d(TAG, "> Ruccursed Get Respose is : " + HexString.bufferToHex(respBuff, 0, ruccurRespLen));
                }
            } else if (help) {
                Log.d(TAG, "> Ruccursed Failed : " + ruccurRespLen);
            }
            return ruccurRespLen;
        }
        // Any other nonzero status, including -25 without the 0x61 byte, copies the bytes after
        // the status and returns the mapped code, here -2024 for -25.
        if (tempRespBuff[3] != (byte) 0) {
            System.arraycopy(tempRespBuff, 4, respBuff, 0, len - 5);
            return rval;
        }
        return SC_FAILURE;
    }

    /**
     * Sends one card APDU given as hex. It prefixes 0x15, frames it for the current reader,
     * transmits, and parses the reply. Every APDU builder and iSendReceiveApduCommand end here,
     * and a 0x61 status makes it call itself once per GET RESPONSE. The result is the data length,
     * a mapped status, READ_TIME_OUT or another negative code.
     */
    private int sendHexApdu(OutputStream outStream, InputStream inStream, String chipCmd, byte[] respBuff) {
        int len;
        int respLen = 256;
        byte[] tempChipCmd = HexString.hexToBuffer("15" + chipCmd);
        // The prefixed command must fit in 255 bytes, one length byte in the frame; for example, a
        // 249-byte data field plus 0x15, 4 header bytes, Lc and Le makes 256 and is refused here.
        if (tempChipCmd.length > 255) {
            Log.e(TAG, "The stBinaryData Length <" + tempChipCmd.length + "> Exceeded 249(0xF9)+6 bytes ");
            return SC_Lc_Length_EXCEEDED;
        }
        byte[] frame;
        byte[] tempRespBuff = new byte[300];
        syncState();
        if (usePrimary) {
            frame = formatPrimaryCommand(tempChipCmd);
        } else {
            if (useSecondary) {
                frame = formatSecondaryCommand(tempChipCmd);
            } else {
                return PARAM_ERROR;
            }
        }
        if (inStream == null || outStream == null) {
            return PARAM_ERROR;
        }
        // The caller's buffer must hold 256 bytes even for short replies, because response lengths
        // are not known in advance.
        if (respBuff.length < respLen) {
            return PARAM_ERROR;
        }
        SystemClock.sleep(200);
        boolean timerCancelled = false;
        try {
            startTimeout();
            len = transmit(frame, (byte) 7, outStream, inStream, tempRespBuff);
            try {
                cancelTimeout();
                timerCancelled = true;
            } catch (Exception e) {
                // fall through to the timeout check below
            }
        } catch (Exception e) {
            len = 0;
        }
        if (!timerCancelled && errorCode == 6) {
            return READ_TIME_OUT;
        }
        if (len < 0) {
            return READ_TIME_OUT;
        }
        if (help) {
            Log.d(TAG, "Respose is: 300\n" + HexString.bufferToHex(tempRespBuff, 0, len));
        }
        // The status is mapped before the length check; for a reply shorter than 5 bytes it is
        // never used.
        int rval = statusWordToCode(tempRespBuff[3]);
        if (len < 5) {
            return SC_FAILURE;
        }
        if (tempRespBuff[3] != (byte) 0) {
            // SW1 0x61: more response data is waiting, fetch it with GET RESPONSE
            if (tempRespBuff[3] == (byte) -25 && tempRespBuff[4] == (byte) 97) {
                SystemClock.sleep(200);
                String leHex = "FF";
                try {
                    leHex = HexString.bufferToHex(tempRespBuff, 5, 1);
                    if (help) {
                        Log.d(TAG, "> Ruccursing Get Respose Command : 00C00000<" + leHex + ">");
                    }
                } catch (Exception e2) {
                    Log.e(TAG, "> Idea didnt work");
                    e2.printStackTrace();
                }
                byte[] ruccurCmd = new byte[300];
                // The nested call runs syncState and framing again, so the toggle advances once
                // more and a chain of 0x61 replies recurses once per link.
                int ruccurRespLen = sendHexApdu(outStream, inStream, "00C00000" + leHex, ruccurCmd);
                if (ruccurRespLen > 0) {
                    System.arraycopy(ruccurCmd, 0, respBuff, 0, ruccurRespLen);
                    if (help) {
                        Log.d(TAG, "> Ruccursed Get Respose is : " + HexString.bufferToHex(respBuff, 0, ruccurRespLen));
                    }
                } else if (help) {
                    Log.d(TAG, "> Ruccursed Failed : " + ruccurRespLen);
                }
                return ruccurRespLen;
            }
            // A nonzero status other than -25 is an error: the remaining bytes are still copied
            // for the caller, and the mapped code is returned.
            if (tempRespBuff[3] != (byte) -25) {
                System.arraycopy(tempRespBuff, 4, respBuff, 0, len - 5);
                return rval;
            }
        }
        // Reached for status 0 and for -25 without 0x61. The data from index 4 is returned minus
        // the trailing byte; for example, a 9-byte reply yields 4 bytes.
        int dataLen = len - 5;
        System.arraycopy(tempRespBuff, 4, respBuff, 0, dataLen);
        return dataLen;
    }

    /**
     * UPDATE RECORD; it is built like writeRecord but with the update instruction byte.
     */
    private int updateRecord(OutputStream outStream, InputStream inStream, byte recNumber, byte P2, String stBinaryData, byte[] respBuff) {
        if (outStream == null || inStream == null) {
            return PARAM_ERROR;
        }
        try {
            byte[] buffer = new byte[0];
            byte Lc = (byte) 0;
            if (stBinaryData != null && !stBinaryData.equals("")) {
                buffer = HexString.hexToBuffer(stBinaryData);
                Lc = (byte) buffer.length;
                if (buffer.length > 249) {
                    Log.e(TAG, "The stBinaryData Length <" + buffer.length + "> Exceeded 249(0xF9) bytes ");
                    return SC_Lc_Length_EXCEEDED;
                }
            }
            return sendApdu(updateRecordIns, recNumber, P2, Lc, buffer, (byte) 0, outStream, inStream, respBuff);
        } catch (NumberFormatException e) {
            return PARAM_ERROR;
        }
    }

    /**
     * ACTIVATE FILE; its P1 choice by selectMode matches selectFile.
     */
    private int activateFile(OutputStream outStream, InputStream inStream, int selectMode, String fileName, byte[] respBuff) {
        if (outStream == null || inStream == null) {
            return PARAM_ERROR;
        }
        try {
            byte[] fileNameBytes = new byte[0];
            byte Lc = (byte) 0;
            if (fileName != null && !fileName.equals("")) {
                fileNameBytes = HexString.hexToBuffer(fileName);
                Lc = (byte) fileNameBytes.length;
                if (fileNameBytes.length > 249) {
                    Log.e(TAG, "The fileNameBytes Length <" + fileNameBytes.length + "> Exceeded 249(0xF9) bytes ");
                    return SC_Lc_Length_EXCEEDED;
                }
            }
            switch (selectMode) {
                case 1:
                    return sendApdu(activateFileIns, (byte) 0, (byte) 4, Lc, fileNameBytes, (byte) 0, outStream, inStream, respBuff);
                case 2:
                    return sendApdu(activateFileIns, (byte) 4, (byte) 4, Lc, fileNameBytes, (byte) 0, outStream, inStream, respBuff);
                case 3:
                    return sendApdu(activateFileIns, (byte) 0, (byte) 4, Lc, fileNameBytes, (byte) 0, outStream, inStream, respBuff);
                case 4:
                    return sendApdu(activateFileIns, (byte) 2, (byte) 4, Lc, fileNameBytes, (byte) 0, outStream, inStream, respBuff);
                default:
                    return PARAM_ERROR;
            }
        } catch (NumberFormatException e) {
            return PARAM_ERROR;
        }
    }

    /**
     * XORs the first len bytes and stores the result at index len, changing the given array in
     * place. For example, the bytes 42 00 01 11 give checksum 52. The caller must leave room for
     * one more byte.
     */
    private static byte[] appendChecksum(byte[] buffer, int len) {
        byte cs = (byte) 0;
        for (int i = 0; i < len; i++) {
            cs = (byte) (buffer[i] ^ cs);
        }
        buffer[len] = cs;
        return buffer;
    }

    /**
     * APPEND RECORD; it is built like writeRecord, with recNumber sent as P1.
     */
    private int appendRecord(OutputStream outStream, InputStream inStream, byte recNumber, byte P2, String stBinaryData, byte[] respBuff) {
        if (outStream == null || inStream == null) {
            return PARAM_ERROR;
        }
        try {
            byte[] buffer = new byte[0];
            byte Lc = (byte) 0;
            if (stBinaryData != null && !stBinaryData.equals("")) {
                buffer = HexString.hexToBuffer(stBinaryData);
                Lc = (byte) buffer.length;
                if (buffer.length > 249) {
                    Log.e(TAG, "The stBinaryData Length <" + buffer.length + "> Exceeded 249(0xF9) bytes ");
                    return SC_Lc_Length_EXCEEDED;
                }
            }
            return sendApdu(appendRecordIns, recNumber, P2, Lc, buffer, (byte) 0, outStream, inStream, respBuff);
        } catch (NumberFormatException e) {
            return PARAM_ERROR;
        }
    }

    /**
     * DEACTIVATE FILE; its P1 choice by selectMode matches selectFile.
     */
    private int deactivateFile(OutputStream outStream, InputStream inStream, int selectMode, String fileName, byte[] respBuff) {
        if (outStream == null || inStream == null) {
            return PARAM_ERROR;
        }
        try {
            byte[] fileNameBytes = new byte[0];
            byte Lc = (byte) 0;
            if (fileName != null && !fileName.equals("")) {
                fileNameBytes = HexString.hexToBuffer(fileName);
                Lc = (byte) fileNameBytes.length;
                if (fileNameBytes.length > 249) {
                    Log.e(TAG, "The fileNameBytes Length <" + fileNameBytes.length + "> Exceeded 249(0xF9) bytes ");
                    return SC_Lc_Length_EXCEEDED;
                }
            }
            switch (selectMode) {
                case 1:
                    return sendApdu(deactivateFileIns, (byte) 0, (byte) 4, Lc, fileNameBytes, (byte) 0, outStream, inStream, respBuff);
                case 2:
                    return sendApdu(deactivateFileIns, (byte) 4, (byte) 4, Lc, fileNameBytes, (byte) 0, outStream, inStream, respBuff);
                case 3:
                    return sendApdu(deactivateFileIns, (byte) 0, (byte) 4, Lc, fileNameBytes, (byte) 0, outStream, inStream, respBuff);
                case 4:
                    return sendApdu(deactivateFileIns, (byte) 2, (byte) 4, Lc, fileNameBytes, (byte) 0, outStream, inStream, respBuff);
                default:
                    return PARAM_ERROR;
            }
        } catch (NumberFormatException e) {
            return PARAM_ERROR;
        }
    }

    /**
     * Starts a fresh JunkFlusher thread and, on a new Timer, schedules the poll task after
     * pollDelay. Failures are recorded in errorCode as SC_FAILURE rather than thrown.
     */
    private void startJunkFlush() {
        try {
            flushThread = new JunkFlusher();
            flushThread.start();
            pollTimer = new Timer();
            pollTask = newPollTask();
            pollTimer.schedule(this.pollTask, this.pollDelay);
        } catch (Exception e) {
            errorCode = SC_FAILURE;
        }
    }

    /**
     * Interrupts the flusher, cancels the poll timer and drops the references. Setting flushDone
     * makes a flusher that is still looping break out at its next check.
     */
    private void stopJunkFlush() {
        try {
            flushThread.interrupt();
            flushThread = null;
            pollTimer.cancel();
            pollTask = null;
            pollTimer = null;
            flushThread = null;
            flushDone = true;
        } catch (Exception e) {
            errorCode = SC_FAILURE;
        }
    }

    /**
     * Drains input before each write. The wait loop sets nothing itself and ends only when another
     * thread sets flushDone, such as the flusher's catch block or a stopJunkFlush call from
     * elsewhere. The final 300 ms pause lets the reader settle before transmit writes.
     */
    private void flushJunkData() {
        try {
            if (help) {
                Log.i(TAG, "FlushJunkData");
            }
            flushDone = false;
            startJunkFlush();
            do {
                SystemClock.sleep(50);
            } while (!flushDone);
            stopJunkFlush();
            stopJunkFlush();
            SystemClock.sleep(300);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the task that startTimeout schedules; a new one is made for each exchange because a
     * TimerTask runs only once.
     */
    private TimerTask newTimeoutTask() {
        return new SmartCardTimeoutTask(this);
    }

    /**
     * Linear search of statusWordCodes that returns -(index + 2000) on a match and SC_FAILURE
     * otherwise. For example, byte -94 sits at index 14 and gives -2014, CARD_MALFUNCTION, while a
     * status of 0 gives -2000.
     */
    private int statusWordToCode(byte statusByte) {
        int i = 0;
        while (i < statusWordCodes.length) {
            if (statusWordCodes[i] == statusByte) {
                return (i + 2000) * -1;
            }
            i++;
        }
        return SC_FAILURE;
    }

    /**
     * Arms a one-shot 10000 ms timer on a new Timer thread for the exchange that follows. Every
     * call to it in this class is followed by cancelTimeout once transmit returns.
     */
    private void startTimeout() {
        try {
            if (help) {
                Log.d(TAG, "Start the Timeout Timer");
            }
            timeoutTimer = new Timer();
            timeoutTask = newTimeoutTask();
            timeoutTimer.schedule(this.timeoutTask, 10000);
        } catch (Exception e) {
            errorCode = 10;
        }
    }

    /**
     * Stops the timer thread armed by startTimeout. Calling it without a prior start reaches a
     * null timer, which is caught and recorded as errorCode 10.
     */
    private void cancelTimeout() {
        try {
            if (help) {
                Log.d(TAG, "Cancel the Timeout Timer");
            }
            timeoutTimer.cancel();
            timeoutTask = null;
            timeoutTimer = null;
        } catch (Exception e) {
            errorCode = 10;
        }
    }

    /**
     * Wraps a reader command for the primary reader as CLA, toggle, length, data and XOR checksum.
     * The frame is dataLen + 4 bytes long, and building it advances the primary toggle even if the
     * frame is never sent.
     */
    private byte[] formatPrimaryCommand(byte[] cmdBuff) {
        int cLen = cmdBuff.length;
        // A 256-byte command is cut to 255 so that its length fits in one byte; dataLen then drops
        // the last byte of the command.
        if (cLen == 256) {
            cLen--;
        }
        int dataLen = cLen & 255;
        if (help) {
            Log.d(TAG, "makeCmdFmtPri Gbp i/p Size of Command : " + dataLen + ", ipLen: " + cmdBuff.length + ", crLen: " + cLen);
        }
        byte[] frame = new byte[(dataLen + 4)];
        frame[0] = primaryCla;
        frame[1] = primaryToggle;
        // The length byte is taken from the hex text of cLen through HexString; for example, 16
        // gives "10" and the byte 0x10.
        frame[2] = HexString.hexToBuffer(Integer.toHexString(cLen))[0];
        for (int i = 0; i < dataLen; i++) {
            frame[i + 3] = cmdBuff[i];
        }
        frame = appendChecksum(frame, dataLen + 3);
        // Flipping the toggle after each frame makes consecutive primary frames alternate between
        // 0 and 64, which the reset paths in syncState restart at 0.
        if (primaryToggle == (byte) 0) {
            primaryToggle = (byte) 64;
        } else {
            primaryToggle = (byte) 0;
        }
        byte[] retBuff = new byte[(dataLen + 4)];
        System.arraycopy(frame, 0, retBuff, 0, retBuff.length);
        return retBuff;
    }

    /**
     * Secondary-reader copy of formatPrimaryCommand, using the secondary CLA and toggle so the two
     * readers' sequences stay independent.
     */
    private byte[] formatSecondaryCommand(byte[] cmdBuff) {
        int cLen = cmdBuff.length;
        if (cLen == 256) {
            cLen--;
        }
        int dataLen = cLen & 255;
        if (help) {
            Log.d(TAG, "makeCmdFmtSec Gbp i/p Size of Command : " + dataLen + ", ipLen: " + cmdBuff.length + ", crLen: " + cLen);
        }
        byte[] frame = new byte[(dataLen + 4)];
        frame[0] = secondaryCla;
        frame[1] = secondaryToggle;
        frame[2] = HexString.hexToBuffer(Integer.toHexString(cLen))[0];
        for (int i = 0; i < dataLen; i++) {
            frame[i + 3] = cmdBuff[i];
        }
        frame = appendChecksum(frame, dataLen + 3);
        if (secondaryToggle == (byte) 0) {
            secondaryToggle = (byte) 64;
        } else {
            secondaryToggle = (byte) 0;
        }
        byte[] retBuff = new byte[(dataLen + 4)];
        System.arraycopy(frame, 0, retBuff, 0, retBuff.length);
        return retBuff;
    }

    /**
     * Sends reader command 0x11 with a private 100-byte reply buffer. Status byte 0 gives
     * SC_SUCCESS, and any other status is mapped by statusWordToCode.
     */
    private int powerDown(OutputStream outStream, InputStream inStream) {
        byte[] cmdBuff = HexString.hexToBuffer("11");
        byte[] respBuff = new byte[100];
        int len;
        byte[] frame;
        if (inStream == null || outStream == null) {
            return SC_FAILURE;
        }
        syncState();
        if (usePrimary) {
            frame = formatPrimaryCommand(cmdBuff);
        } else if (useSecondary) {
            frame = formatSecondaryCommand(cmdBuff);
        } else {
            return NOT_IN_SMARTCARD_MODE;
        }
        startTimeout();
        len = transmit(frame, (byte) 2, outStream, inStream, respBuff);
        cancelTimeout();
        if (len <= 0) {
            if (errorCode == 6) {
                return READ_TIME_OUT;
            }
            return SC_FAILURE;
        }
        if (help) {
            Log.d(TAG, "Respose is: " + respBuff.length + "\n" + HexString.bufferToHex(respBuff));
        }
        if (respBuff[3] == (byte) 0) {
            return SC_SUCCESS;
        }
        return statusWordToCode(respBuff[3]);
    }

    /**
     * Sends reader command 0x17 and reads the card state from reply index 4. 0 means no card, 4
     * means inserted but not powered, 6 or 7 mean inserted and powered, -8 means excess power
     * draw, and any other value reports CARD_MALFUNCTION.
     */
    private int getCardStatus(OutputStream outStream, InputStream inStream) {
        byte[] cmdBuff = HexString.hexToBuffer("17");
        byte[] respBuff = new byte[100];
        int len;
        byte[] frame;
        if (inStream == null || outStream == null) {
            return PARAM_ERROR;
        }
        syncState();
        if (usePrimary) {
            frame = formatPrimaryCommand(cmdBuff);
        } else if (useSecondary) {
            frame = formatSecondaryCommand(cmdBuff);
        } else {
            return NOT_IN_SMARTCARD_MODE;
        }
        startTimeout();
        len = transmit(frame, (byte) 5, outStream, inStream, respBuff);
        cancelTimeout();
        if (len <= 0) {
            if (errorCode == 6) {
                return READ_TIME_OUT;
            }
            return SC_FAILURE;
        }
        if (help) {
            Log.d(TAG, "Respose is: " + respBuff.length + "\n" + HexString.bufferToHex(respBuff));
        }
        if (respBuff[4] == (byte) 0) {
            return SC_NOT_INSERTED;
        }
        if (respBuff[4] == (byte) 4) {
            return SC_INSERTED_BUT_NOT_POWERED;
        }
        if (respBuff[4] != (byte) 6 && respBuff[4] != (byte) 7) {
            if (respBuff[4] == (byte) -94) {
                return CARD_MALFUNCTION;
            }
            if (respBuff[4] == (byte) -8) {
                return CARD_CONSUMING_MORE_POWER;
            }
            return CARD_MALFUNCTION;
        }
        return SC_INSERTED_AND_POWERED;
    }

    /**
     * Restores the primary frame defaults; syncState calls it when Setup flags a primary reset.
     */
    void resetPrimaryFrame() {
        primaryCla = (byte) 66;
        primaryToggle = (byte) 0;
    }

    /**
     * Restores the secondary frame defaults; syncState calls it when Setup flags a secondary
     * reset.
     */
    void resetSecondaryFrame() {
        secondaryCla = (byte) 66;
        secondaryToggle = (byte) 0;
    }

    /**
     * Public entry for ACTIVATE FILE. The gate order is licence, peripheral state for mode 3 or 4,
     * optional stream refresh, reader status, reader selection and stream null check; most public
     * APDU methods below repeat it.
     */
    public int iSCActivateFile(int selectMode, String fileName, byte[] actvRespBuff) {
        if (!setup.getFullVersionActive()) {
            return SC_DEMO_VERSION;
        }
        if (setup.getModeIndex() == 3 && !setup.getPrimarySmartCardEnabled()) {
            return SC_INACTIVE_PERIPHERAL;
        }
        if (setup.getModeIndex() == 4 && !setup.getSecondarySmartCardSelected()) {
            return SC_INACTIVE_PERIPHERAL;
        }
        if (setup.getAllFeaturesEnabled() && setup.getPrintFlag()) {
            reinitStreams();
        }
        int rval = checkReaderStatus();
        if (rval != SC_SUCCESS) {
            return rval;
        }
        // selectReader runs when a selection is pending or when Setup's mode index is neither 3
        // nor 4, so the link is switched back to smart card mode after other peripherals used it.
        if ((selectPending || !(setup.getModeIndex() == 3 || setup.getModeIndex() == 4)) && selectReader() != SC_SUCCESS) {
            return SC_INACTIVE_PERIPHERAL;
        }
        if (inputStream == null || outputStream == null) {
            return SC_FAILURE;
        }
        return activateFile(outputStream, inputStream, selectMode, fileName, actvRespBuff);
    }

    /**
     * Public entry for APPEND RECORD, behind the same gates as iSCActivateFile.
     */
    public int iSCAppendRecord(byte recNumber, byte P2, String stBinaryData, byte[] respBuff) {
        if (!setup.getFullVersionActive()) {
            return SC_DEMO_VERSION;
        }
        if (setup.getModeIndex() == 3 && !setup.getPrimarySmartCardEnabled()) {
            return SC_INACTIVE_PERIPHERAL;
        }
        if (setup.getModeIndex() == 4 && !setup.getSecondarySmartCardSelected()) {
            return SC_INACTIVE_PERIPHERAL;
        }
        if (setup.getAllFeaturesEnabled() && setup.getPrintFlag()) {
            reinitStreams();
        }
        int rval = checkReaderStatus();
        if (rval != SC_SUCCESS) {
            return rval;
        }
        if ((selectPending || !(setup.getModeIndex() == 3 || setup.getModeIndex() == 4)) && selectReader() != SC_SUCCESS) {
            return SC_INACTIVE_PERIPHERAL;
        }
        if (inputStream == null || outputStream == null) {
            return SC_FAILURE;
        }
        return appendRecord(outputStream, inputStream, recNumber, P2, stBinaryData, respBuff);
    }

    /**
     * Public entry for CREATE FILE; stFileDetails is the hex data field passed to createFile.
     */
    public int iSCCreateFile(String stFileDetails, byte[] respBuff) {
        if (!setup.getFullVersionActive()) {
            return SC_DEMO_VERSION;
        }
        if (setup.getModeIndex() == 3 && !setup.getPrimarySmartCardEnabled()) {
            return SC_INACTIVE_PERIPHERAL;
        }
        if (setup.getModeIndex() == 4 && !setup.getSecondarySmartCardSelected()) {
            return SC_INACTIVE_PERIPHERAL;
        }
        if (setup.getAllFeaturesEnabled() && setup.getPrintFlag()) {
            reinitStreams();
        }
        int rval = checkReaderStatus();
        if (rval != SC_SUCCESS) {
            return rval;
        }
        if ((selectPending || !(setup.getModeIndex() == 3 || setup.getModeIndex() == 4)) && selectReader() != SC_SUCCESS) {
            return SC_INACTIVE_PERIPHERAL;
        }
        if (inputStream == null || outputStream == null) {
            return SC_FAILURE;
        }
        return createFile(outputStream, inputStream, stFileDetails, respBuff);
    }

    /**
     * Public entry for DEACTIVATE FILE, with the same selectMode values as iSCSelectFile.
     */
    public int iSCDeactivateFile(int selectMode, String fileName, byte[] actvRespBuff) {
        if (!setup.getFullVersionActive()) {
            return SC_DEMO_VERSION;
        }
        if (setup.getModeIndex() == 3 && !setup.getPrimarySmartCardEnabled()) {
            return SC_INACTIVE_PERIPHERAL;
        }
        if (setup.getModeIndex() == 4 && !setup.getSecondarySmartCardSelected()) {
            return SC_INACTIVE_PERIPHERAL;
        }
        if (setup.getAllFeaturesEnabled() && setup.getPrintFlag()) {
            reinitStreams();
        }
        int rval = checkReaderStatus();
        if (rval != SC_SUCCESS) {
            return rval;
        }
        if ((selectPending || !(setup.getModeIndex() == 3 || setup.getModeIndex() == 4)) && selectReader() != SC_SUCCESS) {
            return SC_INACTIVE_PERIPHERAL;
        }
        if (inputStream == null || outputStream == null) {
            return SC_FAILURE;
        }
        return deactivateFile(outputStream, inputStream, selectMode, fileName, actvRespBuff);
    }

    /**
     * Public entry for DELETE FILE; deleteFileMode takes the SC_ file constants.
     */
    public int iSCDeleteFile(int deleteFileMode, String fileName, byte[] respBuff) {
        if (!setup.getFullVersionActive()) {
            return SC_DEMO_VERSION;
        }
        if (setup.getModeIndex() == 3 && !setup.getPrimarySmartCardEnabled()) {
            return SC_INACTIVE_PERIPHERAL;
        }
        if (setup.getModeIndex() == 4 && !setup.getSecondarySmartCardSelected()) {
            return SC_INACTIVE_PERIPHERAL;
        }
        if (setup.getAllFeaturesEnabled() && setup.getPrintFlag()) {
            reinitStreams();
        }
        int rval = checkReaderStatus();
        if (rval != SC_SUCCESS) {
            return rval;
        }
        if ((selectPending || !(setup.getModeIndex() == 3 || setup.getModeIndex() == 4)) && selectReader() != SC_SUCCESS) {
            return SC_INACTIVE_PERIPHERAL;
        }
        if (inputStream == null || outputStream == null) {
            return SC_FAILURE;
        }
        return deleteFile(outputStream, inputStream, deleteFileMode, fileName, respBuff);
    }

    /**
     * Public entry for ERASE BINARY. An unparseable stBinaryData is returned as PARAM_ERROR from
     * eraseBinary, after every gate has passed.
     */
    public int iSCEraseBinary(boolean isShortFile, byte offsetHigh, byte offsetLow, String stBinaryData, byte[] respBuff) {
        if (!setup.getFullVersionActive()) {
            return SC_DEMO_VERSION;
        }
        if (setup.getModeIndex() == 3 && !setup.getPrimarySmartCardEnabled()) {
            return SC_INACTIVE_PERIPHERAL;
        }
        if (setup.getModeIndex() == 4 && !setup.getSecondarySmartCardSelected()) {
            return SC_INACTIVE_PERIPHERAL;
        }
        if (setup.getAllFeaturesEnabled() && setup.getPrintFlag()) {
            reinitStreams();
        }
        int rval = checkReaderStatus();
        if (rval != SC_SUCCESS) {
            return rval;
        }
        if ((selectPending || !(setup.getModeIndex() == 3 || setup.getModeIndex() == 4)) && selectReader() != SC_SUCCESS) {
            return SC_INACTIVE_PERIPHERAL;
        }
        if (inputStream == null || outputStream == null) {
            return SC_FAILURE;
        }
        return eraseBinary(outputStream, inputStream, isShortFile, offsetHigh, offsetLow, stBinaryData, respBuff);
    }

    /**
     * Card presence query. Unlike the APDU entries, it skips the full-version check, so it also
     * answers outside the full version.
     */
    public int iSCGetCardStatus() {
        if (setup.getModeIndex() == 3 && !setup.getPrimarySmartCardEnabled()) {
            return SC_INACTIVE_PERIPHERAL;
        }
        if (setup.getModeIndex() == 4 && !setup.getSecondarySmartCardSelected()) {
            return SC_INACTIVE_PERIPHERAL;
        }
        if (setup.getAllFeaturesEnabled() && setup.getPrintFlag()) {
            reinitStreams();
        }
        int rval = checkReaderStatus();
        if (rval != SC_SUCCESS) {
            return rval;
        }
        if ((selectPending || !(setup.getModeIndex() == 3 || setup.getModeIndex() == 4)) && selectReader() != SC_SUCCESS) {
            return SC_INACTIVE_PERIPHERAL;
        }
        if (inputStream == null || outputStream == null) {
            return SC_FAILURE;
        }
        return getCardStatus(outputStream, inputStream);
    }

    /**
     * Power-down entry; it needs no full version. Its stream null check runs before the reader
     * status check, unlike the other entries.
     */
    public int iSCPowerDown() {
        if (setup.getModeIndex() == 3 && !setup.getPrimarySmartCardEnabled()) {
            return SC_INACTIVE_PERIPHERAL;
        }
        if (setup.getModeIndex() == 4 && !setup.getSecondarySmartCardSelected()) {
            return SC_INACTIVE_PERIPHERAL;
        }
        if (setup.getAllFeaturesEnabled() && setup.getPrintFlag()) {
            reinitStreams();
        }
        if (inputStream == null || outputStream == null) {
            return SC_FAILURE;
        }
        int rval = checkReaderStatus();
        if (rval != SC_SUCCESS) {
            return rval;
        }
        if ((selectPending || !(setup.getModeIndex() == 3 || setup.getModeIndex() == 4)) && selectReader() != SC_SUCCESS) {
            return SC_INACTIVE_PERIPHERAL;
        }
        return powerDown(outputStream, inputStream);
    }

    /**
     * Power-up entry. The reader status check runs before the peripheral checks here, and respBuff
     * must hold at least 256 bytes, as powerUp requires.
     */
    public int iSCPowerUpCommand(byte Voltage, byte[] respBuff) {
        if (setup.getAllFeaturesEnabled() && setup.getPrintFlag()) {
            reinitStreams();
        }
        int rval = checkReaderStatus();
        if (rval != SC_SUCCESS) {
            return rval;
        }
        if (setup.getModeIndex() == 3 && !setup.getPrimarySmartCardEnabled()) {
            return SC_INACTIVE_PERIPHERAL;
        }
        if (setup.getModeIndex() == 4 && !setup.getSecondarySmartCardSelected()) {
            return SC_INACTIVE_PERIPHERAL;
        }
        if ((selectPending || !(setup.getModeIndex() == 3 || setup.getModeIndex() == 4)) && selectReader() != SC_SUCCESS) {
            return SC_INACTIVE_PERIPHERAL;
        }
        if (inputStream == null || outputStream == null) {
            return SC_FAILURE;
        }
        return powerUp(outputStream, inputStream, Voltage, respBuff);
    }

    /**
     * Public entry for READ BINARY; Le is the expected response length, sent as the last APDU
     * byte.
     */
    public int iSCReadBinary(boolean isShortFile, byte fileIdOrOffsetHigh, byte offsetLow, byte Le, byte[] respBuff) {
        if (!setup.getFullVersionActive()) {
            return SC_DEMO_VERSION;
        }
        if (setup.getModeIndex() == 3 && !setup.getPrimarySmartCardEnabled()) {
            return SC_INACTIVE_PERIPHERAL;
        }
        if (setup.getModeIndex() == 4 && !setup.getSecondarySmartCardSelected()) {
            return SC_INACTIVE_PERIPHERAL;
        }
        if (setup.getAllFeaturesEnabled() && setup.getPrintFlag()) {
            reinitStreams();
        }
        int rval = checkReaderStatus();
        if (rval != SC_SUCCESS) {
            return rval;
        }
        if ((selectPending || !(setup.getModeIndex() == 3 || setup.getModeIndex() == 4)) && selectReader() != SC_SUCCESS) {
            return SC_INACTIVE_PERIPHERAL;
        }
        if (inputStream == null || outputStream == null) {
            return SC_FAILURE;
        }
        return readBinary(outputStream, inputStream, isShortFile, fileIdOrOffsetHigh, offsetLow, Le, respBuff);
    }

    /**
     * Public entry for READ RECORD; recNumber is P1 and P2 is passed through unchanged.
     */
    public int iSCReadRecord(byte recNumber, byte P2, byte Le, byte[] respBuff) {
        if (!setup.getFullVersionActive()) {
            return SC_DEMO_VERSION;
        }
        if (setup.getModeIndex() == 3 && !setup.getPrimarySmartCardEnabled()) {
            return SC_INACTIVE_PERIPHERAL;
        }
        if (setup.getModeIndex() == 4 && !setup.getSecondarySmartCardSelected()) {
            return SC_INACTIVE_PERIPHERAL;
        }
        if (setup.getAllFeaturesEnabled() && setup.getPrintFlag()) {
            reinitStreams();
        }
        int rval = checkReaderStatus();
        if (rval != SC_SUCCESS) {
            return rval;
        }
        if ((selectPending || !(setup.getModeIndex() == 3 || setup.getModeIndex() == 4)) && selectReader() != SC_SUCCESS) {
            return SC_INACTIVE_PERIPHERAL;
        }
        if (inputStream == null || outputStream == null) {
            return SC_FAILURE;
        }
        return readRecord(outputStream, inputStream, recNumber, P2, Le, respBuff);
    }

    /**
     * Public entry for SELECT FILE; fileName is hex text, and an empty string sends no data field.
     */
    public int iSCSelectFile(int selectMode, String fileName, byte[] selRespBuff) {
        if (!setup.getFullVersionActive()) {
            return SC_DEMO_VERSION;
        }
        if (setup.getModeIndex() == 3 && !setup.getPrimarySmartCardEnabled()) {
            return SC_INACTIVE_PERIPHERAL;
        }
        if (setup.getModeIndex() == 4 && !setup.getSecondarySmartCardSelected()) {
            return SC_INACTIVE_PERIPHERAL;
        }
        if (setup.getAllFeaturesEnabled() && setup.getPrintFlag()) {
            reinitStreams();
        }
        int rval = checkReaderStatus();
        if (rval != SC_SUCCESS) {
            return rval;
        }
        if ((selectPending || !(setup.getModeIndex() == 3 || setup.getModeIndex() == 4)) && selectReader() != SC_SUCCESS) {
            return SC_INACTIVE_PERIPHERAL;
        }
        if (inputStream == null || outputStream == null) {
            return SC_FAILURE;
        }
        return selectFile(outputStream, inputStream, selectMode, fileName, selRespBuff);
    }

    /**
     * Public entry for UPDATE BINARY; isShortFile chooses how fileIdOrOffsetHigh becomes P1.
     */
    public int iSCUpdateBinary(boolean isShortFile, byte fileIdOrOffsetHigh, byte offsetLow, String stBinaryData, byte[] respBuff) {
        if (!setup.getFullVersionActive()) {
            return SC_DEMO_VERSION;
        }
        if (setup.getModeIndex() == 3 && !setup.getPrimarySmartCardEnabled()) {
            return SC_INACTIVE_PERIPHERAL;
        }
        if (setup.getModeIndex() == 4 && !setup.getSecondarySmartCardSelected()) {
            return SC_INACTIVE_PERIPHERAL;
        }
        if (setup.getAllFeaturesEnabled() && setup.getPrintFlag()) {
            reinitStreams();
        }
        int rval = checkReaderStatus();
        if (rval != SC_SUCCESS) {
            return rval;
        }
        if ((selectPending || !(setup.getModeIndex() == 3 || setup.getModeIndex() == 4)) && selectReader() != SC_SUCCESS) {
            return SC_INACTIVE_PERIPHERAL;
        }
        if (inputStream == null || outputStream == null) {
            return SC_FAILURE;
        }
        return updateBinary(outputStream, inputStream, isShortFile, fileIdOrOffsetHigh, offsetLow, stBinaryData, respBuff);
    }

    /**
     * Public entry for UPDATE RECORD, behind the same gates as the other record entries.
     */
    public int iSCUpdateRecord(byte recNumber, byte P2, String stBinaryData, byte[] respBuff) {
        if (!setup.getFullVersionActive()) {
            return SC_DEMO_VERSION;
        }
        if (setup.getModeIndex() == 3 && !setup.getPrimarySmartCardEnabled()) {
            return SC_INACTIVE_PERIPHERAL;
        }
        if (setup.getModeIndex() == 4 && !setup.getSecondarySmartCardSelected()) {
            return SC_INACTIVE_PERIPHERAL;
        }
        if (setup.getAllFeaturesEnabled() && setup.getPrintFlag()) {
            reinitStreams();
        }
        int rval = checkReaderStatus();
        if (rval != SC_SUCCESS) {
            return rval;
        }
        if ((selectPending || !(setup.getModeIndex() == 3 || setup.getModeIndex() == 4)) && selectReader() != SC_SUCCESS) {
            return SC_INACTIVE_PERIPHERAL;
        }
        if (inputStream == null || outputStream == null) {
            return SC_FAILURE;
        }
        return updateRecord(outputStream, inputStream, recNumber, P2, stBinaryData, respBuff);
    }

    /**
     * Public entry for WRITE BINARY by explicit offset; the two offset bytes become P1 and P2
     * unchanged.
     */
    public int iSCWriteBinary(byte offsetHigh, byte offsetLow, String stBinaryData, byte[] respBuff) {
        if (!setup.getFullVersionActive()) {
            return SC_DEMO_VERSION;
        }
        if (setup.getModeIndex() == 3 && !setup.getPrimarySmartCardEnabled()) {
            return SC_INACTIVE_PERIPHERAL;
        }
        if (setup.getModeIndex() == 4 && !setup.getSecondarySmartCardSelected()) {
            return SC_INACTIVE_PERIPHERAL;
        }
        if (setup.getAllFeaturesEnabled() && setup.getPrintFlag()) {
            reinitStreams();
        }
        int rval = checkReaderStatus();
        if (rval != SC_SUCCESS) {
            return rval;
        }
        if ((selectPending || !(setup.getModeIndex() == 3 || setup.getModeIndex() == 4)) && selectReader() != SC_SUCCESS) {
            return SC_INACTIVE_PERIPHERAL;
        }
        if (inputStream == null || outputStream == null) {
            return SC_FAILURE;
        }
        return writeBinary(outputStream, inputStream, offsetHigh, offsetLow, stBinaryData, respBuff);
    }

    /**
     * Short-file form of WRITE BINARY. It sets bit 7 of the identifier with OR, so 0x05 becomes
     * 0x85, then calls the offset form, which runs all the gates.
     */
    public int iSCWriteBinary(boolean isShortFile, byte fileIdOrOffsetHigh, byte offsetLow, String stBinaryData, byte[] respBuff) {
        byte p1;
        if (isShortFile) {
            p1 = (byte) (fileIdOrOffsetHigh | 128);
        } else {
            p1 = fileIdOrOffsetHigh;
        }
        return iSCWriteBinary(p1, offsetLow, stBinaryData, respBuff);
    }

    public int iSCWriteRecord(byte recNumber, byte P2, String stBinaryData, byte[] respBuff) {
        if (!setup.getFullVersionActive()) {
            return SC_DEMO_VERSION;
        }
        if (setup.getModeIndex() == 3 && !setup.getPrimarySmartCardEnabled()) {
            return SC_INACTIVE_PERIPHERAL;
        }
        if (setup.getModeIndex() == 4 && !setup.getSecondarySmartCardSelected()) {
            return SC_INACTIVE_PERIPHERAL;
        }
        if (setup.getAllFeaturesEnabled() && setup.getPrintFlag()) {
            reinitStreams();
        }
        int rval = checkReaderStatus();
        if (rval != SC_SUCCESS) {
            return rval;
        }
        if ((selectPending || !(setup.getModeIndex() == 3 || setup.getModeIndex() == 4)) && selectReader() != SC_SUCCESS) {
            return SC_INACTIVE_PERIPHERAL;
        }
        if (inputStream == null || outputStream == null) {
            return SC_FAILURE;
        }
        return writeRecord(outputStream, inputStream, recNumber, P2, stBinaryData, respBuff);
    }

    /**
     * Records which reader to use and sets selectPending so the next gated call runs selectReader.
     * It checks only the reader's enabled flag in Setup, and syncState may still replace the
     * choice from Setup's selection flags when frames are built.
     */
    public int iSelectSCReader(int scReader) {
        if (setup.getAllFeaturesEnabled() && setup.getPrintFlag()) {
            reinitStreams();
        }
        int rval = checkReaderStatus();
        if (rval != SC_SUCCESS) {
            return rval;
        }
        switch (scReader) {
            case SC_PrimarySCReader /*-32*/:
                if (!setup.getPrimarySmartCardEnabled()) {
                    return SC_INACTIVE_PERIPHERAL;
                }
                usePrimary = true;
                useSecondary = false;
                break;
            case SC_SecondarySCReader /*-33*/:
                if (!setup.getSecondarySmartCardEnabled()) {
                    return SC_INACTIVE_PERIPHERAL;
                }
                usePrimary = false;
                useSecondary = true;
                break;
            default:
                return PARAM_ERROR;
        }
        selectPending = true;
        return SC_SUCCESS;
    }

    /**
     * Sends a caller-built APDU given as hex. The result is the response data length, a mapped
     * status code or an error, as sendHexApdu returns; apduRespBuff needs at least 256 bytes.
     */
    public int iSendReceiveApduCommand(String hexCommand, byte[] apduRespBuff) {
        if (!setup.getFullVersionActive()) {
            return SC_DEMO_VERSION;
        }
        if (setup.getModeIndex() == 3 && !setup.getPrimarySmartCardEnabled()) {
            return SC_INACTIVE_PERIPHERAL;
        }
        if (setup.getModeIndex() == 4 && !setup.getSecondarySmartCardSelected()) {
            return SC_INACTIVE_PERIPHERAL;
        }
        if (setup.getAllFeaturesEnabled() && setup.getPrintFlag()) {
            reinitStreams();
        }
        int rval = checkReaderStatus();
        if (rval != SC_SUCCESS) {
            return rval;
        }
        if ((selectPending || !(setup.getModeIndex() == 3 || setup.getModeIndex() == 4)) && selectReader() != SC_SUCCESS) {
            return SC_INACTIVE_PERIPHERAL;
        }
        if (inputStream == null || outputStream == null) {
            return SC_FAILURE;
        }
        return sendHexApdu(outputStream, inputStream, hexCommand, apduRespBuff);
    }

    /**
     * Switches the reader between the two operating modes with a raw 0x17 reader command. It
     * reports success only when the first response byte echoes 47 or 45 hex.
     */
    public int iSetOperatingMode(int scMode) {
        if (setup.getFullVersionActive()) {
            if (setup.getModeIndex() == 3 && !setup.getPrimarySmartCardEnabled()) {
                return SC_INACTIVE_PERIPHERAL;
            }
            if (setup.getModeIndex() == 4 && !setup.getSecondarySmartCardSelected()) {
                return SC_INACTIVE_PERIPHERAL;
            }
            if (setup.getAllFeaturesEnabled() && setup.getPrintFlag()) {
                reinitStreams();
            }
            int rval = checkReaderStatus();
            if (rval != SC_SUCCESS) {
                return rval;
            }
            if ((selectPending || !(setup.getModeIndex() == 3 || setup.getModeIndex() == 4)) && selectReader() != SC_SUCCESS) {
                return SC_INACTIVE_PERIPHERAL;
            }
            if (inputStream == null || outputStream == null) {
                return SC_FAILURE;
            }
            String iSetOperatingModeAPDU;
            if (scMode == SC_ISO_MODE) {
                iSetOperatingModeAPDU = "170047";
            } else if (scMode == SC_EMV_MODE) {
                iSetOperatingModeAPDU = "170045";
            } else {
                return PARAM_ERROR;
            }
            // 270 bytes meets sendRawCommand's minimum of 260.
            byte[] iSetOperatingModeRespBuff = new byte[270];
            rval = sendRawCommand(outputStream, inputStream, iSetOperatingModeAPDU, iSetOperatingModeRespBuff);
            // A result below 1 is passed on unchanged, including 0, which here means an empty data
            // field.
            if (rval < 1) {
                return rval;
            }
            if (help) {
                Log.d(TAG, "Resp: " + HexString.bufferToHex(iSetOperatingModeRespBuff, 0, 1));
            }
            // The variable is reused to hold the hex of the first response byte for comparison.
            iSetOperatingModeAPDU = HexString.bufferToHex(iSetOperatingModeRespBuff, 0, 1);
            if (iSetOperatingModeAPDU.equals("47") || iSetOperatingModeAPDU.equals("45")) {
                if (help) {
                    Log.d(TAG, "Resp:.......... " + iSetOperatingModeAPDU);
                }
                return SC_SUCCESS;
            }
            return SC_FAILURE;
        }
        return SC_DEMO_VERSION;
    }

    /**
     * Thread that reads and discards bytes while flushJunkData waits. It shares inputStream and
     * flushDone with the outer instance.
     */
    class JunkFlusher extends Thread {
        private JunkFlusher() {
        }

        @Override
        public void run() {
            try {
                // drain pending input until the flush is flagged as done
                while (true) {
                    int available;
                    synchronized (inputStream) {
                        available = inputStream.available();
                    }
                    SystemClock.sleep(50);
                    // With nothing available and no stop requested, it keeps polling every 50 ms.
                    // Any data or a stop request leads to the branch below.
                    if (available == 0 && !flushDone) {
                        continue;
                    } else {
                        SystemClock.sleep(25);
                        // A stop request is checked before reading, so no bytes are consumed once
                        // flushDone is set.
                        if (flushDone) {
                            break;
                        } else if (available <= 0 || flushDone) {
                            SystemClock.sleep(50);
                        } else {
                            // Reads up to the bytes counted earlier and discards them. The count
                            // came from outside the lock, so more bytes may remain for the next
                            // pass.
                            byte[] buffer = new byte[available];
                            inputStream.read(buffer);
                            SystemClock.sleep(50);
                        }
                    }
                }
            } catch (Exception e) {
                if (help) {
                    Log.e(TAG, "SUCCESSFULLY FLUSHED JUNK DATA AND INTRODUCED ARTIFICIAL INTRUPT EXCEPTION");
                }
                // An exception is also treated as the end of the flush, which releases the wait
                // loop in flushJunkData.
                flushDone = true;
                e.printStackTrace();
            }
            super.run();
        }
    }
}
