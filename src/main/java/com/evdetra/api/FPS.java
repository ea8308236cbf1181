/*
 * Drives a fingerprint sensor over a pair of byte streams: each public call that reaches the
 * device first checks licence and device state through Setup, moves the setup to mode index 2,
 * then sends a framed command and reads framed replies back. A frame is STX, a type byte, the
 * byte-stuffed sequence number, payload and CRC-16, then ESC ETX, and single-frame commands wait
 * for an ACK whose sequence byte matches the static packetSeq, which advances on each match.
 * Before each command flushJunkData runs a reader thread that discards stale input. Replies update
 * shared state (the capture mode, the static fpTemplate, imageBuffer, templateData, finger
 * position and quality), which the getter methods return later. Most statuses are also kept in
 * returnCode for iGetReturnCode.
 */
package com.evdetra.api;

import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * One instance holds the stream pair and per-device state, but packetSeq, fpTemplate, retryCount,
 * flushTimer and both command templates are static, so calls on different instances change each
 * other's framing and results.
 */
public class FPS {
    /**
     * Status of the last operation, read by iGetReturnCode. The image capture entry points return
     * several early codes (demo, mode switch, bad parameters, short buffer) without storing them
     * here, so after those it can still hold an older value.
     */
    int returnCode = 0;
    private static boolean compressedFlag;
    /**
     * Total size taken from the last processed reply data, little endian from its bytes 1..2; it
     * starts at 2 until a packet is processed. It only feeds the progress counters: 2560 gives
     * totalPackets 2560/1024+1 = 3.
     */
    private int totalSize = 2;
    /**
     * Frame kept by the image receive loop for parsing once the loop ends: the first frame longer
     * than 25 bytes, unless a later frame of 25 bytes or less overwrites it. Cleared on receive or
     * parse failure.
     */
    private byte[] rawResponse = null;
    /**
     * Result of the last packet sent by any of the three send loops; null when that packet's ACK
     * did not match.
     */
    private byte[] lastResponse;
    /**
     * Data (sequence byte and CRC removed, status byte kept) of the last non-final reply frame
     * read by the template and verify receive loop, which returns it. In Template_Mode
     * bGetMinutiaeData hands it out without its first 12 bytes.
     */
    private byte[] templateData = null;
    private int count = 0;
    /**
     * Image bytes from the last capture: non-final frame data is appended, and a FINAL_FRAME_TYPE
     * frame replaces it with the image cut out by processPacket. Null until a capture or failure
     * path first sets it, which bGetImageData turns into FAILURE through its exception handler.
     */
    private ByteBuffer imageBuffer = null;
    /**
     * Sequence byte written into each outgoing frame. Being static it is shared by all instances;
     * checkAckResponse advances it on a matching ACK, and the multi-packet match advances it after
     * each non-last chunk. As a byte it wraps from 127 to -128.
     */
    private static byte packetSeq = 1;
    private byte qualityByte = 0;
    /**
     * Raw byte 10 of the last reply frame whose byte 7 was 1; iGetCurrentFingerPosition hands it
     * out.
     */
    private byte fingerPosition;
    /**
     * Finger quality. The receive loops scale raw byte 10 to 0..100 (192 gives 192/255*100 =
     * 75.29, truncated to 75), while processPacket stores byte 26 of the cut-out template
     * unscaled. Reset to 0 when a receive fails.
     */
    private int qualityPercent = 0;
    /**
     * Copied from Setup.help once, when the class is initialised; it gates the Log calls
     * throughout.
     */
    static volatile boolean help = Setup.help;
    /**
     * Template cut from the last parsed reply by processPacket. It is emptied before each image
     * capture waits for its ACK and nulled on receive failure; bGetMinutiaeData returns it for the
     * three image modes.
     */
    private static byte[] fpTemplate;
    /**
     * Set by vSetAsyncInstance and cleared at the end of the template, verify and image receive
     * loops, whether they succeed or fail; iGetCurrentFingerPosition reports a position only while
     * it is set.
     */
    boolean asyncReady = false;
    static volatile boolean asyncActive;
    private static final String TAG = "Prowess SDK 1.1.2 FPS";
    /**
     * Framing bytes: STX opens every frame and ESC followed by ETX closes data frames; ESC is also
     * the stuffing escape inside frames.
     */
    private static final byte STX = 2;
    private static final byte ETX = 3;
    private static final byte ESC = 27;
    /**
     * Second byte of a three- or four-byte acknowledgement reply that accepts a frame.
     */
    private static final byte ACK = -30;
    private static final byte NAK = -28;
    private static int totalPackets;
    private static int packetIndex;
    Setup gSetup;
    private InputStream inStream;
    private OutputStream outStream;
    /**
     * Type byte after STX on the single-frame commands built by buildCommandFrame and
     * buildVerifyCommand.
     */
    private static final byte TEMPLATE_CMD_CODE = 97;
    /**
     * Reply frame type whose data is handed to processPacket to cut out a template or image; other
     * types are appended as they arrive.
     */
    private static final byte FINAL_FRAME_TYPE = -63;
    private TimerTask timerTask;
    /**
     * isNonFinalFrame is false only for these two types, so a reply frame of either type ends a
     * receive loop unless its status byte is END_FLAG.
     */
    private static final byte NON_FINAL_A = -95;
    private static final byte NON_FINAL_B = -31;
    /**
     * Status byte (first byte after the sequence) that keeps a receive loop reading; the two
     * template loops drop that frame's data, the image loop keeps it.
     */
    private static final byte END_FLAG = 113;
    /**
     * Consecutive CRC failures in a receive loop, reset when a loop starts and after every good
     * frame. The first three failures get a NAK; the fourth in a row is answered with an ACK so
     * the sensor moves on.
     */
    private static int retryCount;
    private static final int NO_ERROR = 0;
    /**
     * Kind of the last capture; each capture sets it before sending and resets it to INVALID_MODE
     * on failure. bGetMinutiaeData picks its data source from it.
     */
    private CaptureMode mode = CaptureMode.INVALID_MODE;
    public static final int MOVE_FINGER_UP = 1;
    public static final int MOVE_FINGER_DOWN = 2;
    public static final int MOVE_FINGER_LEFT = 3;
    public static final int MOVE_FINGER_RIGHT = 4;
    public static final int PRESS_FINGER_HARDER = 5;
    public static final int LATENT = 6;
    public static final int REMOVE_FINGER = 7;
    public static final int FINGER_OK = 8;
    public static final int NO_FINGER = 0;
    public static final int TIME_OUT = -2;
    public static final int FAILURE = -1;
    public static final int FPS_INACTIVE_PERIPHERAL = -52;
    public static final int FPS_ILLEGAL_LIBRARY = -50;
    public static final int FPS_DEMO_VERSION = -51;
    public static final int FPS_INVALID_DEVICE_ID = -53;
    public static final int ENROLL_FAILED = -13;
    public static final int PARAMETER_ERROR = -3;
    /**
     * SUCCESS is -5, negative like the failures, so results must be compared with SUCCESS rather
     * than tested for sign; the match calls instead return a positive number on a match.
     */
    public static final int SUCCESS = -5;
    public static final int INVALID_OPERATION = -8;
    public static final int VERIFYMATCH_INVALID_RESPONSE = -7;
    /**
     * Template capture command body. It is static and patched in place: byte 4 takes the timeout
     * in captureTemplate and byte 7 the finger mode, 1 or 3, in buildTemplateCommand, so each
     * value stays until the next call overwrites it.
     */
    private static byte[] templateCmd = new byte[]{33, 19, 0, 0, 0, 0, 0, 1, 1, 0, -1, 52, 4, 0, -63, 0, 0, 0, 56, 1, 0, 110};
    /**
     * Image capture command body, patched in place like templateCmd: byte 4 takes the timeout, and
     * bytes 22..23 the capture kind and WSQ ratio set by buildCaptureCommand.
     */
    private static byte[] imageCmd = new byte[]{33, 28, 0, 0, 0, 0, 0, 1, 1, 0, -1, 56, 1, 0, 110, 61, 6, 0, 0, 62, 2, 0, 60, 0, 52, 4, 0, -63, 0, 0, 0};
    /**
     * Timer used by startTimeout and cancelTimer; static, unlike flushTimerHandle, which
     * startReader and stopReader use for each flush.
     */
    private static Timer flushTimer;
    private Timer flushTimerHandle;
    private TimerTask flushTask;
    /**
     * Delay in milliseconds before the flush task runs once the reader thread has started.
     */
    private long flushDelay = 200L;
    ReaderThread readerThread;
    /**
     * Handshake between flushJunkData, which polls it, and ReaderThread, which stops once it is
     * true; stopReader and the reader's own exception path set it.
     */
    volatile boolean flushDone = false;
    /**
     * Lookup tables for crc16, indexed by one byte each; how the two combine is traced inside
     * crc16.
     */
    private static final byte[] crcHighTable = new byte[]{0, 33, 66, 99, -124, -91, -58, -25, 8, 41, 74, 107, -116, -83, -50, -17, 49, 16, 115, 82, -75, -108, -9, -42, 57, 24, 123, 90, -67, -100, -1, -34, 98, 67, 32, 1, -26, -57, -92, -123, 106, 75, 40, 9, -18, -49, -84, -115, 83, 114, 17, 48, -41, -10, -107, -76, 91, 122, 25, 56, -33, -2, -99, -68, -60, -27, -122, -89, 64, 97, 2, 35, -52, -19, -114, -81, 72, 105, 10, 43, -11, -44, -73, -106, 113, 80, 51, 18, -3, -36, -65, -98, 121, 88, 59, 26, -90, -121, -28, -59, 34, 3, 96, 65, -82, -113, -20, -51, 42, 11, 104, 73, -105, -74, -43, -12, 19, 50, 81, 112, -97, -66, -35, -4, 27, 58, 89, 120, -120, -87, -54, -21, 12, 45, 78, 111, Byte.MIN_VALUE, -95, -62, -29, 4, 37, 70, 103, -71, -104, -5, -38, 61, 28, 127, 94, -79, -112, -13, -46, 53, 20, 119, 86, -22, -53, -88, -119, 110, 79, 44, 13, -30, -61, -96, -127, 102, 71, 36, 5, -37, -6, -103, -72, 95, 126, 29, 60, -45, -14, -111, -80, 87, 118, 21, 52, 76, 109, 14, 47, -56, -23, -118, -85, 68, 101, 6, 39, -64, -31, -126, -93, 125, 92, 63, 30, -7, -40, -69, -102, 117, 84, 55, 22, -15, -48, -77, -110, 46, 15, 108, 77, -86, -117, -24, -55, 38, 7, 100, 69, -94, -125, -32, -63, 31, 62, 93, 124, -101, -70, -39, -8, 23, 54, 85, 116, -109, -78, -47, -16};
    private static final byte[] crcLowTable = new byte[]{0, 16, 32, 48, 64, 80, 96, 112, -127, -111, -95, -79, -63, -47, -31, -15, 18, 2, 50, 34, 82, 66, 114, 98, -109, -125, -77, -93, -45, -61, -13, -29, 36, 52, 4, 20, 100, 116, 68, 84, -91, -75, -123, -107, -27, -11, -59, -43, 54, 38, 22, 6, 118, 102, 86, 70, -73, -89, -105, -121, -9, -25, -41, -57, 72, 88, 104, 120, 8, 24, 40, 56, -55, -39, -23, -7, -119, -103, -87, -71, 90, 74, 122, 106, 26, 10, 58, 42, -37, -53, -5, -21, -101, -117, -69, -85, 108, 124, 76, 92, 44, 60, 12, 28, -19, -3, -51, -35, -83, -67, -115, -99, 126, 110, 94, 78, 62, 46, 30, 14, -1, -17, -33, -49, -65, -81, -97, -113, -111, -127, -79, -95, -47, -63, -15, -31, 16, 0, 48, 32, 80, 64, 112, 96, -125, -109, -93, -77, -61, -45, -29, -13, 2, 18, 34, 50, 66, 82, 98, 114, -75, -91, -107, -123, -11, -27, -43, -59, 52, 36, 20, 4, 116, 100, 84, 68, -89, -73, -121, -105, -25, -9, -57, -41, 38, 54, 6, 22, 102, 118, 70, 86, -39, -55, -7, -23, -103, -119, -71, -87, 88, 72, 120, 104, 24, 8, 56, 40, -53, -37, -21, -5, -117, -101, -85, -69, 74, 90, 106, 122, 10, 26, 42, 58, -3, -19, -35, -51, -67, -83, -99, -115, 124, 108, 92, 76, 60, 44, 28, 12, -17, -1, -49, -33, -81, -65, -113, -97, 110, 126, 78, 94, 46, 62, 14, 30};

    /**
     * All three arguments are required; any null throws. The streams kept here can later be
     * swapped by reinitStreams.
     */
    public FPS(Setup setup, OutputStream osArg, InputStream isArg) throws Exception {
        if (setup != null && osArg != null && isArg != null) {
            this.inStream = isArg;
            this.outStream = osArg;
            this.gSetup = setup;
        } else {
            throw new Exception("Null Parameters");
        }
    }

    /**
     * Captures a live finger and matches it against the stored templates, each in header form
     * (length, little endian, at bytes 10..11 and data from byte 12). Returns a positive value on
     * a match and a negative status otherwise, mapped in verifyMatchCaptured.
     */
    public int iFpsVerifyMany(byte[][] templates) {
        // Without the full version active the call ends with FPS_DEMO_VERSION before touching the
        // device.
        if (!this.gSetup.getFullVersionActive()) {
            this.returnCode = -51;
            return -51;
        }
        // When setup reports all features enabled and its scan flag is set, the streams are
        // fetched again from setup; reinitStreams clears the flag, so this happens once per
        // change. The same step opens the other public device calls.
        if (this.gSetup.getAllFeaturesEnabled() && this.gSetup.getScanFlag()) {
            this.reinitStreams();
        }

        // checkSetup yields SUCCESS when licence and device state allow work; any other code is
        // stored and returned unchanged.
        int status = this.checkSetup();
        if (status != -5) {
            this.returnCode = status;
            return status;
        }
        if (this.inStream != null && this.outStream != null) {
            // Unless the setup already sits at mode index 2, changeMode(2, ...) is asked; any
            // answer other than 10 ends the call with FPS_INACTIVE_PERIPHERAL.
            if (this.gSetup.getModeIndex() != 2 && this.gSetup.changeMode(2, this.outStream, this.inStream) != 10) {
                this.returnCode = -52;
                return -52;
            }
            return this.verifyMatchCaptured(templates, this.outStream, this.inStream);
        }
        this.returnCode = -1;
        return -1;
    }

    /**
     * Same flow as iFpsVerifyMany, but the stored templates are raw minutiae passed through
     * unchanged; the live capture is still stripped of its 12-byte header.
     */
    public int iFpsVerifyManyMinutiae(byte[][] templates) {
        if (!this.gSetup.getFullVersionActive()) {
            this.returnCode = -51;
            return -51;
        }
        if (this.gSetup.getAllFeaturesEnabled() && this.gSetup.getScanFlag()) {
            this.reinitStreams();
        }

        int status = this.checkSetup();
        if (status != -5) {
            this.returnCode = status;
            return status;
        }
        if (this.inStream != null && this.outStream != null) {
            if (this.gSetup.getModeIndex() != 2 && this.gSetup.changeMode(2, this.outStream, this.inStream) != 10) {
                this.returnCode = -52;
                return -52;
            }
            return this.verifyMatchCapturedMinutiae(templates, this.outStream, this.inStream);
        }
        this.returnCode = -1;
        return -1;
    }

    /**
     * Matches a probe template against stored ones without capturing, all in header form; results
     * are mapped as in the captured variant.
     */
    public int iFpsVerifyMatch(byte[] probe, byte[][] templates) {
        if (!this.gSetup.getFullVersionActive()) {
            this.returnCode = -51;
            return -51;
        } else {
            if (this.gSetup.getAllFeaturesEnabled() && this.gSetup.getScanFlag()) {
                this.reinitStreams();
            }

            int status = this.checkSetup();
            if (status == -5) {
                if (this.inStream != null && this.outStream != null) {
                    if (this.gSetup.getModeIndex() != 2 && this.gSetup.changeMode(2, this.outStream, this.inStream) != 10) {
                        this.returnCode = -52;
                        return -52;
                    } else {
                        return this.verifyMatchTemplates(probe, templates, this.outStream, this.inStream);
                    }
                } else {
                    this.returnCode = -1;
                    return -1;
                }
            } else {
                this.returnCode = status;
                return status;
            }
        }
    }

    /**
     * Like iFpsVerifyMatch, but the probe and stored templates are raw minutiae sent without
     * header stripping.
     */
    public int iFpsVerifyMatchMinutiae(byte[] probe, byte[][] templates) {
        if (!this.gSetup.getFullVersionActive()) {
            this.returnCode = -51;
            return -51;
        } else {
            if (this.gSetup.getAllFeaturesEnabled() && this.gSetup.getScanFlag()) {
                this.reinitStreams();
            }

            int status = this.checkSetup();
            if (status == -5) {
                if (this.inStream != null && this.outStream != null) {
                    if (this.gSetup.getModeIndex() != 2 && this.gSetup.changeMode(2, this.outStream, this.inStream) != 10) {
                        this.returnCode = -52;
                        return -52;
                    } else {
                        return this.verifyMatchMinutiaeTemplates(probe, templates, this.outStream, this.inStream);
                    }
                } else {
                    this.returnCode = -1;
                    return -1;
                }
            } else {
                this.returnCode = status;
                return status;
            }
        }
    }

    /**
     * Wraps raw minutiae into the header form verifyTemplate expects and verifies them against a
     * live finger. Unlike the match calls it does not check getFullVersionActive, and a null
     * argument or missing stream gives FAILURE before any device work.
     */
    public int iFpsVerifyMinutiae(byte[] minutiae, FpsConfig config) {
        if (this.inStream != null && this.outStream != null && minutiae != null) {
            if (this.gSetup.getAllFeaturesEnabled() && this.gSetup.getScanFlag()) {
                this.reinitStreams();
            }

            int status = this.checkSetup();
            if (status != -5) {
                this.returnCode = status;
                return status;
            }
            if (this.gSetup.getModeIndex() != 2 && this.gSetup.changeMode(2, this.outStream, this.inStream) != 10) {
                this.returnCode = -52;
                return -52;
            }

            byte[] template = null;
            try {
                // Wrap the raw minutiae in a 12-byte header carrying the length (little endian) at offset 10
                ByteBuffer buffer = new ByteBuffer();
                byte[] header = new byte[12];
                // For 300 bytes the header holds 0x2C at byte 10 and 0x01 at byte 11, which
                // verifyTemplate reads back as 300; only the low 16 bits of the length fit.
                int length = minutiae.length;
                header[10] = (byte) (length & 0xff);
                header[11] = (byte) (length >> 8 & 0xff);
                buffer.appendBytes(header);
                buffer.appendBytes(minutiae);
                template = buffer.getBuffer();
            } catch (Exception ex) {
                if (help) {
                    Log.d("Prowess SDK 1.1.2 FPS", "The Minutae conversion error occoured");
                }
                ex.printStackTrace();
            }
            return this.verifyTemplate(this.outStream, this.inStream, template, config);
        }
        this.returnCode = -1;
        return -1;
    }

    /**
     * Strips the header from each stored template, captures a live template, strips it too and
     * runs the match. verifyMatchPackets results map as: positive passes through with SUCCESS
     * stored; 0 gives VERIFYMATCH_INVALID_RESPONSE; -1 gives FAILURE; -2 stores INVALID_OPERATION
     * but returns FAILURE; -4 gives TIME_OUT; anything else returns FAILURE.
     */
    private int verifyMatchCaptured(byte[][] templates, OutputStream out, InputStream in) {
        int templateCount = templates.length;
        byte[][] extracted = new byte[templateCount][];
        for (int i = 0; i < templateCount; i++) {
            extracted[i] = this.extractTemplate(templates[i]);
        }

        // Finger count 0 selects finger mode 0, which buildTemplateCommand writes as 1 into
        // templateCmd byte 7. On null, enrollTemplate has already stored the reason in returnCode,
        // and that is returned.
        byte[] captured = this.enrollTemplate(out, in, 0);
        if (captured == null) {
            if (help) {
                Log.e("Prowess SDK 1.1.2 FPS", "Comparision Template Capture Failed");
            }
            return this.returnCode;
        }

        // The captured reply is cut with the same layout as stored templates: length at bytes
        // 10..11, data from byte 12.
        int result = this.verifyMatchPackets(this.extractTemplate(captured), extracted, templateCount, out, in);
        if (result > 0) {
            this.returnCode = -5;
            if (help) {
                Log.d("Prowess SDK 1.1.2 FPS", "Verify Match Success ");
            }
            return result;
        } else if (result == 0) {
            this.returnCode = -7;
            if (help) {
                Log.d("Prowess SDK 1.1.2 FPS", "Verify Match Failed ");
            }
            return -7;
        } else if (result == -1) {
            this.returnCode = -1;
            if (help) {
                Log.d("Prowess SDK 1.1.2 FPS", "Invalid Response for Verify Match Operation ");
            }
            return -1;
        } else if (result == -2) {
            this.returnCode = -8;
            if (help) {
                Log.d("Prowess SDK 1.1.2 FPS", "Verify Match Invalid Operation");
            }
            return -1;
        } else if (result == -4) {
            this.returnCode = -2;
            if (help) {
                Log.d("Prowess SDK 1.1.2 FPS", "Verify Match Operation timeout.....!");
            }
            return -2;
        } else {
            return -1;
        }
    }

    /**
     * Stored entries are raw minutiae copied unchanged while the live capture still goes through
     * extractTemplate; the result mapping matches verifyMatchCaptured.
     */
    private int verifyMatchCapturedMinutiae(byte[][] templates, OutputStream out, InputStream in) {
        int templateCount = templates.length;
        byte[][] copies = new byte[templateCount][];
        for (int i = 0; i < templateCount; i++) {
            copies[i] = this.copyTemplate(templates[i]);
        }

        byte[] captured = this.enrollTemplate(out, in, 0);
        if (captured == null) {
            if (help) {
                Log.e("Prowess SDK 1.1.2 FPS", "Comparision Template Capture Failed");
            }
            return this.returnCode;
        }

        int result = this.verifyMatchPackets(this.extractTemplate(captured), copies, templateCount, out, in);
        if (result > 0) {
            this.returnCode = -5;
            if (help) {
                Log.d("Prowess SDK 1.1.2 FPS", "Verify Match Success ");
            }
            return result;
        } else if (result == 0) {
            this.returnCode = -7;
            if (help) {
                Log.d("Prowess SDK 1.1.2 FPS", "Verify Match Failed ");
            }
            return -7;
        } else if (result == -1) {
            this.returnCode = -1;
            if (help) {
                Log.d("Prowess SDK 1.1.2 FPS", "Invalid Response for Verify Match Operation ");
            }
            return -1;
        } else if (result == -2) {
            this.returnCode = -8;
            if (help) {
                Log.d("Prowess SDK 1.1.2 FPS", "Verify Match Invalid Operation");
            }
            return -1;
        } else if (result == -4) {
            this.returnCode = -2;
            if (help) {
                Log.d("Prowess SDK 1.1.2 FPS", "Verify Match Operation timeout.....!");
            }
            return -2;
        } else {
            return -1;
        }
    }

    /**
     * Probe and stored templates both lose their 12-byte header before matching; results map as in
     * verifyMatchCaptured.
     */
    private int verifyMatchTemplates(byte[] probe, byte[][] templates, OutputStream out, InputStream in) {
        int templateCount = templates.length;
        byte[][] extracted = new byte[templateCount][];
        for (int i = 0; i < templateCount; i++) {
            extracted[i] = this.extractTemplate(templates[i]);
        }

        int result = this.verifyMatchPackets(this.extractTemplate(probe), extracted, templateCount, out, in);
        if (result > 0) {
            this.returnCode = -5;
            if (help) {
                Log.d("Prowess SDK 1.1.2 FPS", "Verify Match Success ");
            }
            return result;
        } else if (result == 0) {
            this.returnCode = -7;
            if (help) {
                Log.d("Prowess SDK 1.1.2 FPS", "Verify Match Failed ");
            }
            return -7;
        } else if (result == -1) {
            this.returnCode = -1;
            if (help) {
                Log.d("Prowess SDK 1.1.2 FPS", "Invalid Response for Verify Match Operation ");
            }
            return -1;
        } else if (result == -2) {
            this.returnCode = -8;
            if (help) {
                Log.d("Prowess SDK 1.1.2 FPS", "Verify Match Invalid Operation");
            }
            return -1;
        } else if (result == -4) {
            this.returnCode = -2;
            if (help) {
                Log.d("Prowess SDK 1.1.2 FPS", "Verify Match Operation timeout.....!");
            }
            return -2;
        } else {
            return -1;
        }
    }

    /**
     * Probe and stored templates are raw minutiae copied unchanged; results map as in
     * verifyMatchCaptured.
     */
    private int verifyMatchMinutiaeTemplates(byte[] probe, byte[][] templates, OutputStream out, InputStream in) {
        int templateCount = templates.length;
        byte[][] copies = new byte[templateCount][];
        for (int i = 0; i < templateCount; i++) {
            copies[i] = this.copyTemplate(templates[i]);
        }

        int result = this.verifyMatchPackets(this.copyTemplate(probe), copies, templateCount, out, in);
        if (result > 0) {
            this.returnCode = -5;
            if (help) {
                Log.d("Prowess SDK 1.1.2 FPS", "Verify Match Success ");
            }
            return result;
        } else if (result == 0) {
            this.returnCode = -7;
            if (help) {
                Log.d("Prowess SDK 1.1.2 FPS", "Verify Match Failed ");
            }
            return -7;
        } else if (result == -1) {
            this.returnCode = -1;
            if (help) {
                Log.d("Prowess SDK 1.1.2 FPS", "Invalid Response for Verify Match Operation ");
            }
            return -1;
        } else if (result == -2) {
            this.returnCode = -8;
            if (help) {
                Log.d("Prowess SDK 1.1.2 FPS", "Verify Match Invalid Operation");
            }
            return -1;
        } else if (result == -4) {
            this.returnCode = -2;
            if (help) {
                Log.d("Prowess SDK 1.1.2 FPS", "Verify Match Operation timeout.....!");
            }
            return -2;
        } else {
            return -1;
        }
    }

    /**
     * Returns the finger position byte from the last reply frame, but only while asyncReady is
     * set; since the receive loops clear it, vSetAsyncInstance must be called again before each
     * read. Otherwise it returns -1 or the failing setup status.
     */
    public synchronized int iGetCurrentFingerPosition() {
        if (this.gSetup.getAllFeaturesEnabled() && this.gSetup.getScanFlag()) {
            this.reinitStreams();
        }

        if (this.inStream != null && this.outStream != null) {
            int status = this.checkSetup();
            if (status == -5) {
                if (this.gSetup.getModeIndex() != 2 && this.gSetup.changeMode(2, this.outStream, this.inStream) != 10) {
                    this.returnCode = -52;
                    return -52;
                } else if (this.asyncReady) {
                    if (help) {
                        Log.d("Prowess SDK 1.1.2 FPS", "asyncdata libpos" + this.asyncReady);
                    }

                    // Widening the stored byte keeps its sign, so raw values above 127 come out
                    // negative.
                    return new Byte(this.fingerPosition).intValue();
                } else {
                    return -1;
                }
            } else {
                this.returnCode = status;
                return status;
            }
        } else {
            return -1;
        }
    }

    /**
     * Runs the usual stream, setup and mode checks and, if they pass, sets asyncReady; failures go
     * only to returnCode.
     */
    public synchronized void vSetAsyncInstance() {
        if (this.gSetup.getAllFeaturesEnabled() && this.gSetup.getScanFlag()) {
            this.reinitStreams();
        }

        int status = this.checkSetup();
        if (status != -5) {
            this.returnCode = status;
        } else if (this.gSetup.getModeIndex() != 2 && this.gSetup.changeMode(2, this.outStream, this.inStream) != 10) {
            this.returnCode = -52;
        } else {
            this.asyncReady = true;
        }
    }

    /**
     * Same checks as vSetAsyncInstance without arming; true only while asyncReady is still set.
     * Failing checks give false and store the reason.
     */
    public synchronized boolean blGetAsyncInstance() {
        if (this.gSetup.getAllFeaturesEnabled() && this.gSetup.getScanFlag()) {
            this.reinitStreams();
        }

        int status = this.checkSetup();
        if (status != -5) {
            this.returnCode = status;
            return false;
        } else if (this.gSetup.getModeIndex() != 2 && this.gSetup.changeMode(2, this.outStream, this.inStream) != 10) {
            this.returnCode = -52;
            return false;
        } else {
            return this.asyncReady;
        }
    }

    /**
     * Returns qualityPercent from the last reply after the usual checks, whether or not asyncReady
     * is set; it reads 0 after a failed receive.
     */
    public synchronized int iGetCurrentFingerQuality() {
        if (this.gSetup.getAllFeaturesEnabled() && this.gSetup.getScanFlag()) {
            this.reinitStreams();
        }

        if (this.inStream != null && this.outStream != null) {
            int status = this.checkSetup();
            if (status == -5) {
                if (this.gSetup.getModeIndex() != 2 && this.gSetup.changeMode(2, this.outStream, this.inStream) != 10) {
                    this.returnCode = -52;
                    return -52;
                } else {
                    if (help) {
                        Log.d("Prowess SDK 1.1.2 FPS", "asyncdata liblog3qual" + this.asyncReady);
                    }

                    if (help) {
                        Log.d("Prowess SDK 1.1.2 FPS", "print value of iGlbFingerQuality" + this.qualityPercent);
                    }

                    return this.qualityPercent;
                }
            } else {
                this.returnCode = status;
                return status;
            }
        } else {
            return -1;
        }
    }

    /**
     * Captures an uncompressed image into imageData, which must hold the whole reply or the call
     * gives PARAMETER_ERROR. Returns the length of what bGetMinutiaeData then yields, or a
     * negative status; the early exits here return codes without storing them in returnCode.
     */
    public int iGetFingerImageUnCompressed(byte[] imageData, FpsConfig config) {
        if (!this.gSetup.getFullVersionActive()) {
            return -51;
        } else {
            if (this.gSetup.getAllFeaturesEnabled() && this.gSetup.getScanFlag()) {
                this.reinitStreams();
            }

            int status = this.checkSetup();
            if (status == -5) {
                if (this.inStream != null && this.outStream != null) {
                    if (this.gSetup.getModeIndex() != 2 && this.gSetup.changeMode(2, this.outStream, this.inStream) != 10) {
                        return -52;
                    } else {
                        // Mode is cleared first; the capture routine sets it again just before
                        // sending and back to INVALID_MODE on failure.
                        this.mode = CaptureMode.INVALID_MODE;
                        return this.captureUncompressedImage(this.outStream, this.inStream, imageData, config);
                    }
                } else {
                    return -1;
                }
            } else {
                return status;
            }
        }
    }

    /**
     * WSQ capture: compressionRatio 0 selects 15, 2..255 is sent as given, and anything else gives
     * PARAMETER_ERROR. Otherwise it behaves as iGetFingerImageUnCompressed.
     */
    public int iGetFingerImageCompressedWSQ(byte[] imageData, FpsConfig config, int compressionRatio) {
        if (!this.gSetup.getFullVersionActive()) {
            return -51;
        } else {
            if (this.gSetup.getAllFeaturesEnabled() && this.gSetup.getScanFlag()) {
                this.reinitStreams();
            }

            int status = this.checkSetup();
            if (status == -5) {
                if (this.inStream != null && this.outStream != null) {
                    if (this.gSetup.getModeIndex() != 2 && this.gSetup.changeMode(2, this.outStream, this.inStream) != 10) {
                        return -52;
                    } else {
                        this.mode = CaptureMode.INVALID_MODE;
                        return this.captureWsqImage(this.outStream, this.inStream, imageData, config, compressionRatio);
                    }
                } else {
                    return -1;
                }
            } else {
                return status;
            }
        }
    }

    /**
     * Compressed capture with the same checks, buffer rule and return value as
     * iGetFingerImageUnCompressed.
     */
    public int iGetFingerImageCompressed(byte[] imageData, FpsConfig config) {
        if (!this.gSetup.getFullVersionActive()) {
            return -51;
        } else {
            if (this.gSetup.getAllFeaturesEnabled() && this.gSetup.getScanFlag()) {
                this.reinitStreams();
            }

            int status = this.checkSetup();
            if (status == -5) {
                if (this.inStream != null && this.outStream != null) {
                    if (this.gSetup.getModeIndex() != 2 && this.gSetup.changeMode(2, this.outStream, this.inStream) != 10) {
                        return -52;
                    } else {
                        this.mode = CaptureMode.INVALID_MODE;
                        return this.captureCompressedImage(this.outStream, this.inStream, imageData, config);
                    }
                } else {
                    return -1;
                }
            } else {
                return status;
            }
        }
    }

    /**
     * Captures a template and returns the reply data as received, or null with the reason in
     * returnCode. bGetMinutiaeData can later return the same data without its first 12 bytes.
     */
    public byte[] bFpsCaptureTemplate(FpsConfig config) {
        if (this.gSetup.getAllFeaturesEnabled() && this.gSetup.getScanFlag()) {
            this.reinitStreams();
        }

        int status = this.checkSetup();
        if (status != -5) {
            this.returnCode = status;
            return null;
        }

        int code;
        if (this.inStream != null && this.outStream != null) {
            // Goes on when the setup already is, or can be switched to, mode index 2; otherwise
            // FPS_INACTIVE_PERIPHERAL.
            if (this.gSetup.getModeIndex() == 2 || this.gSetup.changeMode(2, this.outStream, this.inStream) == 10) {
                this.mode = CaptureMode.INVALID_MODE;
                return this.captureTemplate(this.outStream, this.inStream, config);
            }
            code = -52;
        } else {
            code = -1;
        }

        this.returnCode = code;
        return null;
    }

    /**
     * Returns the image bytes gathered by the last capture after the usual checks.
     */
    public byte[] bGetImageData() {
        int code;
        if (!this.gSetup.getFullVersionActive()) {
            code = -51;
        } else {
            if (this.gSetup.getAllFeaturesEnabled() && this.gSetup.getScanFlag()) {
                this.reinitStreams();
            }

            int status = this.checkSetup();
            if (status != -5) {
                this.returnCode = status;
                return null;
            }

            if (this.gSetup.getModeIndex() == 2 || this.gSetup.changeMode(2, this.outStream, this.inStream) == 10) {
                try {
                    // Before any capture imageBuffer is null; the resulting exception is turned
                    // into FAILURE below.
                    byte[] image = this.imageBuffer.getBuffer();
                    if (help && image != null && image.length > 10) {
                        Log.d("Prowess SDK 1.1.2 FPS", "Image Data Length = " + image.length);
                        Log.d("Prowess SDK 1.1.2 FPS", "Obtained Image Data is <" + HexString.bufferToHex(image, 0, 7) + ">");
                    }

                    this.returnCode = -5;
                    return image;
                } catch (Exception ex) {
                    this.returnCode = -1;
                    if (help) {
                        Log.e("Prowess SDK 1.1.2 FPS", "Get Image Data Exception");
                    }

                    return null;
                }
            }

            code = -52;
        }

        this.returnCode = code;
        return null;
    }

    /**
     * Returns the template from the last capture after the usual checks, with mode choosing the
     * source. The image capture paths call it themselves at their end, so the template they report
     * comes from here and a failed check here shows up in their results.
     */
    public byte[] bGetMinutiaeData() {
        if (help) {
            Log.d("Prowess SDK 1.1.2 FPS", "bGetMinutiaeData");
        }

        int code;
        if (!this.gSetup.getFullVersionActive()) {
            code = -51;
        } else {
            if (this.gSetup.getAllFeaturesEnabled() && this.gSetup.getScanFlag()) {
                this.reinitStreams();
            }

            int status = this.checkSetup();
            if (status != -5) {
                this.returnCode = status;
                return null;
            }

            if (this.gSetup.getModeIndex() == 2 || this.gSetup.changeMode(2, this.outStream, this.inStream) == 10) {
                if (help) {
                    Log.e("Prowess SDK 1.1.2 FPS", "> Lcl Mode of API : " + this.mode.toString());
                }

                if (this.mode == CaptureMode.Uncompressed_Mode) {
                    if (help) {
                        Log.d("Prowess SDK 1.1.2 FPS", "UN COMPRESSED");
                    }

                    // For the image modes the template is the one processPacket cut out; an empty
                    // or null one gives FAILURE.
                    byte[] template = fpTemplate;
                    if (template != null && template.length != 0) {
                        this.returnCode = -5;
                        return template;
                    }
                    this.returnCode = -1;
                    return null;
                }
                if (this.mode == CaptureMode.Compresed_Mode) {
                    if (help) {
                        Log.d("Prowess SDK 1.1.2 FPS", "COMPRESSED");
                    }

                    byte[] template = fpTemplate;
                    if (template != null && template.length != 0) {
                        this.returnCode = -5;
                        return template;
                    }
                    this.returnCode = -1;
                    return null;
                }
                if (this.mode == CaptureMode.Wsq_Mode) {
                    if (help) {
                        Log.d("Prowess SDK 1.1.2 FPS", "WSQ MODE");
                    }

                    byte[] template = fpTemplate;
                    if (template != null && template.length != 0) {
                        this.returnCode = -5;
                        return template;
                    }
                    this.returnCode = -1;
                    return null;
                }
                if (this.mode == CaptureMode.Template_Mode) {
                    if (help) {
                        Log.d("Prowess SDK 1.1.2 FPS", "TEMPLATE");
                    }

                    // The first 12 bytes of the reply data are dropped, so 212 bytes give 200
                    // bytes of minutiae.
                    byte[] data = this.templateData;
                    int minutiaeLength = data.length - 12;
                    byte[] minutiae = new byte[minutiaeLength];
                    System.arraycopy(data, 12, minutiae, 0, minutiaeLength);
                    this.returnCode = -5;
                    if (help) {
                        Log.d("Prowess SDK 1.1.2 FPS", "Inside Get minutiae data() value = " + HexString.bufferToHex(minutiae));
                    }

                    return minutiae;
                }
                if (help) {
                    Log.d("Prowess SDK 1.1.2 FPS", "INVALID");
                }

                this.returnCode = -1;
                return null;
            }

            code = -52;
        }

        this.returnCode = code;
        return null;
    }

    public int iGetReturnCode() {
        return this.returnCode;
    }

    /**
     * Builds a single verify frame. Each template becomes a block: a fixed 6-byte header, its
     * length in 2 bytes little endian, then the data. The command is STX, TEMPLATE_CMD_CODE,
     * sequence, 32, a little-endian total, an 8-byte header with the timeout and block length,
     * then the blocks; the CRC covers everything from byte 3. The header's block length comes from
     * the last block; verifyTemplate passes exactly one.
     */
    private byte[] buildVerifyCommand(Vector vector, byte sequence, FpsConfig config) {
        if (help) {
            Log.d("Prowess SDK 1.1.2 FPS", "Inside verify FP ");
        }

        if (help) {
            Log.d("Prowess SDK 1.1.2 FPS", "v: " + vector);
        }

        byte[][] blocks = new byte[vector.size()][];
        byte[] header = new byte[8];
        header[2] = 5;
        header[5] = 63;
        byte[] isoHeader = new byte[6];
        isoHeader[0] = 64;
        isoHeader[1] = 2;
        isoHeader[4] = 1;
        isoHeader[5] = 110;
        isoHeader[3] = -1;
        byte[] blockSize = null;
        int totalLength = 0;
        for (int i = 0; i < vector.size(); i++) {
            byte[] template = (byte[]) vector.elementAt(i);
            if (help) {
                Log.d("Prowess SDK 1.1.2 FPS", "template is : " + HexString.bufferToHex(template));
            }

            int length = template.length;
            if (help) {
                Log.d("Prowess SDK 1.1.2 FPS", "Int to Hex " + Integer.toHexString(template.length));
            }

            if (help) {
                Log.d("Prowess SDK 1.1.2 FPS", "template length is : " + length);
            }

            // For 200 bytes intToBytes gives {0xC8, 0}, low byte first.
            byte[] templateSize = intToBytes(length, false);
            if (help) {
                Log.d("Prowess SDK 1.1.2 FPS", "template size is : " + HexString.bufferToHex(templateSize));
            }

            // Each block adds 8 header bytes to its template.
            totalLength = totalLength + length + 8;
            blocks[i] = new byte[length + 8];
            blocks[i][0] = isoHeader[0];
            blocks[i][1] = isoHeader[1];
            blocks[i][2] = isoHeader[2];
            blocks[i][3] = isoHeader[3];
            blocks[i][4] = isoHeader[4];
            blocks[i][5] = isoHeader[5];
            blocks[i][6] = templateSize[0];
            blocks[i][7] = templateSize[1];
            System.arraycopy(template, 0, blocks[i], 8, length);
            if (help) {
                Log.d("Prowess SDK 1.1.2 FPS", "data in loop  is : " + HexString.bufferToHex(blocks[i]));
            }

            blockSize = intToBytes(blocks[i].length, false);
            if (help) {
                Log.d("Prowess SDK 1.1.2 FPS", "templatesize2  is : " + HexString.bufferToHex(blockSize));
            }
        }

        // Header byte 0 carries the timeout from config, byte 1 is zero, and bytes 6..7 hold the
        // last block's length little endian.
        header[0] = config.getTimeOut();
        if (help) {
            Log.d("Prowess SDK 1.1.2 FPS", "Verify time out is : " + (int) config.getTimeOut());
        }

        header[1] = 0;
        header[6] = blockSize[0];
        header[7] = blockSize[1];
        if (help) {
            Log.d("Prowess SDK 1.1.2 FPS", "ISOTemp loop  is : " + HexString.bufferToHex(isoHeader));
        }

        // Total is the blocks plus the 8-byte header; it is asked for big endian here and written
        // into bytes 4..5 swapped, so low byte first.
        byte[] totalSize = intToBytes(totalLength + 8, true);
        if (help) {
            Log.d("Prowess SDK 1.1.2 FPS", "totlen  is : " + HexString.bufferToHex(totalSize));
        }

        // Array size is blocks + 16: 14 bytes before the first block and 2 for the CRC. For one
        // 200-byte template: block 208, array 224, blocks end at 222 and the CRC fills 222..223.
        totalLength += 6;
        int commandLength = totalLength + 10;
        byte[] command = new byte[commandLength];
        if (help) {
            Log.d("Prowess SDK 1.1.2 FPS", "findata  length is : " + commandLength);
        }

        command[0] = STX;
        command[1] = TEMPLATE_CMD_CODE;
        command[2] = sequence;
        command[3] = 32;
        command[4] = totalSize[1];
        command[5] = totalSize[0];
        if (help) {
            Log.d("Prowess SDK 1.1.2 FPS", "HERD2  length is : " + HexString.bufferToHex(header));
        }

        System.arraycopy(header, 0, command, 6, 8);
        if (help) {
            Log.d("Prowess SDK 1.1.2 FPS", "findata  is : " + HexString.bufferToHex(command));
        }

        int offset = 14;
        for (int i = 0; i < vector.size(); i++) {
            System.arraycopy(blocks[i], 0, command, offset, blocks[i].length);
            offset += blocks[i].length;
        }

        if (help) {
            Log.d("Prowess SDK 1.1.2 FPS", "findata  is :" + HexString.bufferToHex(command));
        }

        // The CRC covers byte 3 up to the end of the blocks, leaving out the sequence byte as
        // buildCommandFrame does; in the 200-byte case that is 219 bytes.
        int crcLength = offset - 3;
        byte[] crc;
        try {
            byte[] crcData = new byte[crcLength];
            System.arraycopy(command, 3, crcData, 0, crcLength);
            crc = crc16(crcData);
        } catch (Exception ex) {
            if (help) {
                Log.d("Prowess SDK 1.1.2 FPS", "Exc : " + ex);
            }

            System.out.println("Exc :" + ex);
            crc = null;
        }

        command[offset] = crc[0];
        command[offset + 1] = crc[1];
        // Sequence byte through CRC is stuffed and framed
        byte[] body = new byte[offset];
        System.arraycopy(command, 2, body, 0, offset);
        byte[] stuffed = stuffBytes(body);
        int packetLength = stuffed.length + 4;
        byte[] packet = new byte[packetLength];
        System.arraycopy(stuffed, 0, packet, 2, stuffed.length);
        packet[0] = STX;
        packet[1] = TEMPLATE_CMD_CODE;
        packet[packetLength - 2] = ESC;
        packet[packetLength - 1] = ETX;
        return packet;
    }

    /**
     * Frames a fixed command: the sequence byte, the command and its CRC-16 (over the command
     * only), all stuffed, between STX TEMPLATE_CMD_CODE and ESC ETX. The 22-byte templateCmd gives
     * 25 bytes before stuffing and at least 29 on the wire.
     */
    private byte[] buildCommandFrame(byte[] command, byte sequence) {
        byte[] frame = new byte[command.length + 3];
        frame[0] = sequence;
        System.arraycopy(command, 0, frame, 1, command.length);
        byte[] crc = crc16(command);
        frame[frame.length - 2] = crc[0];
        frame[frame.length - 1] = crc[1];
        byte[] stuffed = stuffBytes(frame);
        byte[] packet = new byte[stuffed.length + 2 + 2];
        packet[0] = STX;
        packet[1] = TEMPLATE_CMD_CODE;
        System.arraycopy(stuffed, 0, packet, 2, stuffed.length);
        packet[packet.length - 2] = ESC;
        packet[packet.length - 1] = ETX;
        return packet;
    }

    /**
     * fingerCount must be 0 or 1; any other value gives ENROLL_FAILED and null. A reply with 0xFA
     * at index 3 sets ENROLL_FAILED but is still returned. An exception sets FAILURE and returns
     * null.
     */
    private byte[] enrollTemplate(OutputStream out, InputStream in, int fingerCount) {
        int code;
        if (!this.gSetup.getLibraryLoaded()) {
            code = -50;
        } else if (!this.gSetup.getFullVersionActive()) {
            code = -51;
        } else {
            // A disabled FPS stores FPS_INACTIVE_PERIPHERAL and returns null.
            if (this.gSetup.getFpsEnabled()) {
                byte[] response = new byte[0];
                if (fingerCount != 0 && fingerCount != 1) {
                    if (help) {
                        Log.d("Prowess SDK 1.1.2 FPS", "Enroll FPS Failed ");
                    }

                    this.returnCode = -13;
                    return null;
                }

                // Finger count 0 becomes mode 0 and 1 becomes mode 3, which buildTemplateCommand
                // writes as 1 or 3 into templateCmd byte 7. Byte 4, the timeout, keeps whatever
                // captureTemplate last put there, since this path leaves it unchanged.
                int fingerMode = fingerCount == 0 ? 0 : 3;
                try {
                    response = this.sendTemplateRequest(out, in, fingerMode);
                    if (response == null) {
                        if (help) {
                            Log.e("Prowess SDK 1.1.2 FPS", "Exception occoured in l_getFPTemplate ");
                        }

                        this.mode = CaptureMode.INVALID_MODE;
                        this.returnCode = -1;
                        return null;
                    }

                    if (help && response != null && response.length > 2) {
                        Log.d("Prowess SDK 1.1.2 FPS", "Resp l_getFPTemplate Data is :\n" + HexString.bufferToHex(response, 0, 2));
                    }

                    if (!HexString.bufferToHex(response, 3, 1).equalsIgnoreCase("FA")) {
                        if (help) {
                            Log.d("Prowess SDK 1.1.2 FPS", "Enroll FPS Success ");
                        }
                    } else {
                        if (help) {
                            Log.d("Prowess SDK 1.1.2 FPS", "Enroll FPS Failed ");
                        }

                        this.returnCode = -13;
                    }
                } catch (Exception ex) {
                    if (help) {
                        Log.d("Prowess SDK 1.1.2 FPS", "Exception in Capture " + ex);
                    }

                    this.returnCode = -1;
                    return null;
                }

                return response;
            }

            code = -52;
        }

        this.returnCode = code;
        return null;
    }

    /**
     * Builds the verify frame with the current packetSeq, drains stale input, then sends it; the
     * reply is read with skipParsing set, so processPacket leaves its data unparsed.
     */
    private byte[] sendVerifyCommand(Vector vector, OutputStream out, InputStream in, FpsConfig config) throws Exception {
        byte[] command = this.buildVerifyCommand(vector, packetSeq, config);
        this.flushJunkData();
        if (help) {
            Log.d("Prowess SDK 1.1.2 FPS", "Verify FP Command: " + HexString.bufferToHex(command));
        }

        return this.sendPacketsReceive(new byte[][]{command}, packetSeq, out, in, true);
    }

    /**
     * Verifies a header-form template against a live finger: SUCCESS on a match, TIME_OUT when the
     * sensor reports one, PARAMETER_ERROR on a bad timeout and FAILURE on no match or any error. A
     * null template or missing stream gives FAILURE at once.
     */
    public int iFpsVerifyTemplate(byte[] template, FpsConfig config) {
        if (this.inStream != null && this.outStream != null && template != null) {
            if (this.gSetup.getAllFeaturesEnabled() && this.gSetup.getScanFlag()) {
                this.reinitStreams();
            }

            int status = this.checkSetup();
            if (status == -5) {
                if (this.gSetup.getModeIndex() != 2 && this.gSetup.changeMode(2, this.outStream, this.inStream) != 10) {
                    this.returnCode = -52;
                    return -52;
                } else {
                    return this.verifyTemplate(this.outStream, this.inStream, template, config);
                }
            } else {
                this.returnCode = status;
                return status;
            }
        } else {
            this.returnCode = -1;
            return -1;
        }
    }

    /**
     * Patches imageCmd bytes 22..23 for the capture kind, WSQ also carrying its ratio in byte 23,
     * and frames it. INVALID_MODE and Template_Mode give null, which sendCaptureCommand passes up
     * unchanged.
     */
    private byte[] buildCaptureCommand(byte sequence, CaptureMode captureMode, byte compressionRatio) {
        if (captureMode == CaptureMode.Uncompressed_Mode) {
            imageCmd[22] = 44;
            imageCmd[23] = 0;
            compressedFlag = false;
        } else if (captureMode == CaptureMode.Compresed_Mode) {
            imageCmd[22] = 60;
            imageCmd[23] = 0;
        } else if (captureMode == CaptureMode.Wsq_Mode) {
            imageCmd[22] = -100;
            imageCmd[23] = compressionRatio;
        } else {
            if (help) {
                Log.e("Prowess SDK 1.1.2 FPS", "Invalid Command request....! " + captureMode.toString());
            }

            return null;
        }

        return this.buildCommandFrame(imageCmd, sequence);
    }

    /**
     * Builds the template command, drains stale input, sends it and reads the reply with parsing
     * enabled, so processPacket refreshes fpTemplate and qualityPercent from each frame it can
     * parse.
     */
    private byte[] sendTemplateRequest(OutputStream out, InputStream in, int fingerMode) throws Exception {
        byte[] command = this.buildTemplateCommand(packetSeq, fingerMode);
        this.flushJunkData();
        if (help) {
            Log.e("Prowess SDK 1.1.2 FPS", "Command is : " + HexString.bufferToHex(command));
        }

        return this.sendPacketsReceive(new byte[][]{command}, packetSeq, out, in, false);
    }

    /**
     * Sends a capture command for the given kind after draining stale input; a kind with no
     * command yields null without touching the streams.
     */
    private byte[] sendCaptureCommand(OutputStream out, InputStream in, CaptureMode captureMode, byte compressionRatio) throws Exception {
        byte[] command = this.buildCaptureCommand(packetSeq, captureMode, compressionRatio);
        if (command == null) {
            return null;
        } else {
            this.flushJunkData();
            if (help) {
                Log.e("Prowess SDK 1.1.2 FPS", ">>> The Command is :\n" + HexString.bufferToHex(command));
            }

            return this.sendPacketsWithMode(new byte[][]{command}, packetSeq, out, in, captureMode);
        }
    }

    /**
     * Accepts only zero or one finger and a timeout of 0..120, otherwise PARAMETER_ERROR with mode
     * cleared. Returns the reply data; a byte of 0xFA at index 3 is reported as TIME_OUT with
     * null.
     */
    private byte[] captureTemplate(OutputStream out, InputStream in, FpsConfig config) {
        if (help) {
            Log.d("Prowess SDK 1.1.2 FPS", "bFPsCaptureTemplate ");
        }

        boolean validFingerCount = config.getNoOfFinger() == 0 || config.getNoOfFinger() == 1;
        if (validFingerCount && config.getTimeOut() >= 0 && config.getTimeOut() <= 120) {
            byte[] template;
            try {
                int fingerMode = config.getNoOfFinger() == 0 ? 0 : 3;
                if (config.getTimeOut() > 0) {
                    templateCmd[4] = config.timeOut;
                } else {
                    templateCmd[4] = 0;
                }

                // Mode is set before sending and reset to INVALID_MODE on every failure path, so
                // bGetMinutiaeData reads templateData only after a good template reply.
                this.mode = CaptureMode.Template_Mode;
                template = this.sendTemplateRequest(out, in, fingerMode);
                if (template == null) {
                    if (help) {
                        Log.e("Prowess SDK 1.1.2 FPS", "Exception occoured in l_getFPTemplate ");
                    }

                    this.imageBuffer = new ByteBuffer();
                    this.mode = CaptureMode.INVALID_MODE;
                    this.returnCode = -1;
                    return null;
                }

                if (help && template != null && template.length > 2) {
                    Log.d("Prowess SDK 1.1.2 FPS", "Resp l_getFPTemplate Data is :\n" + HexString.bufferToHex(template, 0, 2));
                }

                if (HexString.bufferToHex(template, 3, 1).equalsIgnoreCase("FA")) {
                    if (help) {
                        Log.d("Prowess SDK 1.1.2 FPS", "Enroll FPS Time out occured");
                    }

                    this.mode = CaptureMode.INVALID_MODE;
                    this.returnCode = -2;
                    return null;
                }

                if (help) {
                    Log.d("Prowess SDK 1.1.2 FPS", "Enroll FPS Success");
                }

                this.mode = CaptureMode.Template_Mode;
                this.returnCode = -5;
            } catch (Exception ex) {
                if (help) {
                    Log.d("Prowess SDK 1.1.2 FPS", "Exception in Capture " + ex);
                }

                this.mode = CaptureMode.INVALID_MODE;
                this.returnCode = -1;
                return null;
            }

            if (help) {
                Log.d("Prowess SDK 1.1.2 FPS", "Recv fpscapture" + HexString.bufferToHex(template));
            }

            this.returnCode = -5;
            return template;
        }

        if (help) {
            Log.d("Prowess SDK 1.1.2 FPS", "Parameter Error ");
        }

        this.mode = CaptureMode.INVALID_MODE;
        this.returnCode = -3;
        return null;
    }

    /**
     * The reply frames are read only after an ACK carrying the matching sequence. Otherwise
     * lastResponse is cleared and null is returned.
     */
    private byte[] sendPacketsEncoded(byte[][] packets, byte sequence, OutputStream out, InputStream in) throws Exception {
        // Each packet's reply overwrites lastResponse, so only the last packet's reply comes back;
        // the callers pass a single packet.
        for (int i = 0; i < packets.length; ++i) {
            if (help) {
                Log.d("Prowess SDK 1.1.2 FPS", "resp12 and 13 ");
            }

            byte[] packet = packets[i];
            out.flush();
            if (help) {
                Log.e("Prowess SDK 1.1.2 FPS", "SendFpPackets Command :\n" + HexString.bufferToHex(packet));
            }

            out.write(packet);
            if (this.checkAckResponse(sequence, in)) {
                // Hands back the last reply frame as read, still stuffed and with its STX, type
                // and ESC ETX bytes; callers unstuff it and index into the whole frame.
                this.lastResponse = this.receiveSagemPackets(out, in);
            } else {
                this.lastResponse = null;
            }
        }

        return this.lastResponse;
    }

    /**
     * Pauses 50 ms between flushing and writing each packet. Without a matching ACK lastResponse
     * is cleared and null is returned.
     */
    private byte[] sendPacketsReceive(byte[][] packets, byte sequence, OutputStream out, InputStream in, boolean skipParsing) throws Exception {
        for (int i = 0; i < packets.length; ++i) {
            if (help) {
                Log.e("Prowess SDK 1.1.2 FPS", "Packet i: " + i + "\n" + HexString.bufferToHex(packets[i]));
            }

            byte[] packet = packets[i];
            out.flush();
            SystemClock.sleep(50L);
            out.write(packet);
            if (this.checkAckResponse(sequence, in)) {
                if (help) {
                    Log.d("Prowess SDK 1.1.2 FPS", "ack rcvd");
                }

                // skipParsing comes from the caller: verify replies stay unparsed, template
                // replies go through processPacket.
                this.lastResponse = this.receiveSagemResponse(out, in, skipParsing);
            } else {
                this.lastResponse = null;
            }
        }

        return this.lastResponse;
    }

    /**
     * Empties fpTemplate before waiting for the ACK, so a failed or partial capture cannot leave
     * the previous template behind, and a missing ACK returns null.
     */
    private byte[] sendPacketsWithMode(byte[][] packets, byte sequence, OutputStream out, InputStream in, CaptureMode captureMode) throws Exception {
        for (int i = 0; i < packets.length; ++i) {
            byte[] packet = packets[i];
            out.flush();
            out.write(packet);
            fpTemplate = new byte[0];
            if (this.checkAckResponse(sequence, in)) {
                // The capture kind is passed on so the receive loop can trim WSQ images.
                this.lastResponse = this.receiveCaptureResponse(out, in, captureMode);
            } else {
                this.lastResponse = null;
            }
        }

        return this.lastResponse;
    }

    /**
     * Reads reply frames until one ends the exchange. After unstuffing, each frame splits into
     * sequence byte, data and CRC; a good CRC is answered with an ACK carrying that sequence, a
     * bad one with NAK, or ACK after three failures. Returns templateData, the data of the last
     * good frame whose type is not FINAL_FRAME_TYPE, or null on any exception.
     */
    private byte[] receiveSagemResponse(OutputStream out, InputStream in, boolean skipParsing) throws Exception {
        ByteBuffer buffer = new ByteBuffer();
        retryCount = 0;
        int packetNumber = 0;
        boolean hasNextPacket;

        try {
            do {
                // readFrame throws at end of stream, which lands in the handler below.
                byte[] frame = this.readFrame(STX, ETX, in);
                if (frame.length == 0 || frame == null) {
                    throw new RuntimeException("Not able to receive Sagem Response");
                }

                if (help) {
                    Log.d("Prowess SDK 1.1.2 FPS", "Got STX & ETX ");
                }

                if (help) {
                    Log.d("Prowess SDK 1.1.2 FPS", "Respnse " + HexString.bufferToHex(frame));
                }

                // Position and quality are read at fixed offsets of the frame as received, before
                // unstuffing: byte 7 picks the kind and byte 10 holds the value.
                if (frame[7] == 1) {
                    this.fingerPosition = frame[10];
                } else if (frame[7] == -128 || frame[7] == 64) {
                    this.qualityByte = frame[10];
                    Byte quality = new Byte(this.qualityByte);
                    if (help) {
                        Log.d("Prowess SDK 1.1.2 FPS", "print value of bytequality" + (int) this.qualityByte);
                    }

                    // Masking makes the byte 0..255 before scaling: 0xFF gives 100, and 0x80 gives
                    // 128/255*100 = 50.2, truncated to 50.
                    this.qualityPercent = (int) ((quality.byteValue() & 0xff) / 255.0F * 100.0F);
                }

                // Strips STX and type at the front and ESC ETX at the end; what remains is the
                // stuffed sequence, data and CRC.
                byte frameType = frame[1];
                byte[] stuffed = new byte[frame.length - 4];
                System.arraycopy(frame, 2, stuffed, 0, stuffed.length);
                byte[] unstuffed = unstuffBytes(stuffed);
                // Data runs from after the sequence byte to before the two CRC bytes; a frame of
                // 10 unstuffed bytes gives 7 data bytes.
                byte[] data = new byte[unstuffed.length - 3];
                System.arraycopy(unstuffed, 1, data, 0, data.length);
                byte[] crc = crc16(data);
                // The CRC is compared byte for byte with the last two unstuffed bytes, in the
                // order crc16 returns them.
                if (crc[0] == unstuffed[unstuffed.length - 2] && crc[1] == unstuffed[unstuffed.length - 1]) {
                    this.sendAckPacket(unstuffed[0], out, in);
                    retryCount = 0;
                    if (help) {
                        Log.d("Prowess SDK 1.1.2 FPS", "CRC OK : " + packetNumber);
                    }

                    byte status = unstuffed[1];
                    // More frames are expected unless the type is one of the two non-final
                    // constants, and a status of END_FLAG keeps reading in any case.
                    hasNextPacket = isNonFinalFrame(frameType) || status == END_FLAG;

                    if (status != END_FLAG) {
                        byte[] payload = new byte[unstuffed.length - 3];
                        System.arraycopy(unstuffed, 1, payload, 0, payload.length);
                        // Non-final types are appended and kept in templateData; processPacket
                        // runs on them only for its effects on totalSize, fpTemplate and
                        // qualityPercent.
                        if (frameType != FINAL_FRAME_TYPE) {
                            ++packetNumber;
                            buffer.appendBytes(payload);
                            totalPackets = this.totalSize / 1024 + 1;
                            packetIndex = packetNumber;
                            this.templateData = payload;
                            this.processPacket(payload, true, skipParsing);
                        } else {
                            buffer.appendBytes(this.processPacket(payload, true, skipParsing));
                            packetNumber = 1;
                        }
                    }
                } else {
                    // A bad CRC ends this loop after the frame, whichever reply goes back, so a
                    // retransmission is not read here.
                    hasNextPacket = false;
                    if (retryCount >= 3) {
                        this.sendAckPacket(unstuffed[0], out, in);
                        retryCount = 0;
                    } else {
                        this.sendNakPacket(unstuffed[0], out, in);
                        ++retryCount;
                    }

                    if (help) {
                        Log.d("Prowess SDK 1.1.2 FPS", "CRC Failed : " + packetNumber);
                    }
                }
            } while (hasNextPacket);

            // asyncReady is cleared after every exchange read here, good or bad, so finger
            // position needs a fresh vSetAsyncInstance.
            this.asyncReady = false;
            if (help) {
                Log.d("Prowess SDK 1.1.2 FPS", "recvResponse1 asyndata liblog1" + this.asyncReady);
            }
        } catch (Exception ex) {
            if (help) {
                Log.e("Prowess SDK 1.1.2 FPS", ">>> >> > IOException in l_recvResponseData1 " + ex);
                ex.printStackTrace();
            }

            // A failure clears the raw frame, template and quality so the getters do not report
            // data from a half-read exchange.
            this.rawResponse = null;
            fpTemplate = null;
            this.qualityPercent = 0;
            this.asyncReady = false;
            return null;
        }

        this.asyncReady = false;
        if (help) {
            Log.d("Prowess SDK 1.1.2 FPS", "recvResponse1 asyndata liblog2" + this.asyncReady);
        }

        return this.templateData;
    }

    /**
     * Reads the reply to an image capture. Good non-final frames are appended to imageBuffer; a
     * FINAL_FRAME_TYPE frame replaces the buffer with the image processPacket cuts out. After the
     * loop the kept raw frame is unstuffed and checked for a timeout, then the template from
     * bGetMinutiaeData is returned, or a block cut by a marker search when that yields nothing.
     */
    private byte[] receiveCaptureResponse(OutputStream out, InputStream in, CaptureMode captureMode) throws Exception {
        this.imageBuffer = new ByteBuffer();
        retryCount = 0;
        ++this.count;
        int rawCaptured = 0;
        int packetNumber = 0;
        boolean hasNextPacket = false;

        try {
            do {
                byte[] frame = this.readFrame(STX, ETX, in);
                if (frame.length == 0 || frame == null) {
                    throw new RuntimeException("Not able to receive Response");
                }

                if (help) {
                    Log.d("Prowess SDK 1.1.2 FPS", ">>>>>>>>>>>>> Receiving Data");
                }

                // Keeps the first frame longer than 25 bytes, but a frame of 25 bytes or less
                // always replaces it: frames of 30, 40 and 12 bytes leave the 12-byte one.
                if (frame.length > 25) {
                    if (rawCaptured < 1) {
                        this.rawResponse = frame;
                        ++rawCaptured;
                    }
                } else {
                    this.rawResponse = frame;
                }

                if (frame[7] == 1) {
                    this.fingerPosition = frame[10];
                } else if (frame[7] == -128 || frame[7] == 64) {
                    this.qualityByte = frame[10];
                    Byte quality = new Byte(this.qualityByte);
                    if (help) {
                        Log.d("Prowess SDK 1.1.2 FPS", "print value of bytequality" + (int) this.qualityByte);
                    }

                    this.qualityPercent = (int) ((quality.byteValue() & 0xff) / 255.0F * 100.0F);
                }

                byte frameType = frame[1];
                byte[] stuffed = new byte[frame.length - 4];
                System.arraycopy(frame, 2, stuffed, 0, stuffed.length);
                byte[] unstuffed = unstuffBytes(stuffed);
                if (help) {
                    Log.d("Prowess SDK 1.1.2 FPS", "Unstuffed Response New : " + HexString.bufferToHex(unstuffed, 0, 5));
                }

                byte[] data = new byte[unstuffed.length - 3];
                System.arraycopy(unstuffed, 1, data, 0, data.length);
                byte[] crc = crc16(data);
                if (crc[0] == unstuffed[unstuffed.length - 2] && crc[1] == unstuffed[unstuffed.length - 1]) {
                    this.sendAckPacket(unstuffed[0], out, in);
                    retryCount = 0;
                    if (help) {
                        Log.d("Prowess SDK 1.1.2 FPS", "CRC OK : <" + packetNumber + "> Packet Over");
                    }

                    byte status = unstuffed[1];
                    hasNextPacket = isNonFinalFrame(frameType) || status == END_FLAG;

                    if (help) {
                        Log.i("Prowess SDK 1.1.2 FPS", "hasNextPacket: " + hasNextPacket);
                    }

                    byte[] payload = new byte[unstuffed.length - 3];
                    System.arraycopy(unstuffed, 1, payload, 0, payload.length);
                    // Non-final types add their whole data to the image buffer.
                    if (frameType != FINAL_FRAME_TYPE) {
                        ++packetNumber;
                        if (help) {
                            Log.d("Prowess SDK 1.1.2 FPS", "Packet : " + packetNumber);
                        }

                        this.imageBuffer.appendBytes(payload);
                        totalPackets = this.totalSize / 1024 + 1;
                        packetIndex = packetNumber;
                    } else {
                        // The final frame discards what was gathered and keeps only the image
                        // processPacket cuts from it; for WSQ the first 24 bytes of that image are
                        // dropped as well, so 1000 bytes leave 976.
                        this.imageBuffer = new ByteBuffer();
                        if (captureMode == CaptureMode.Wsq_Mode) {
                            if (help) {
                                Log.e("Prowess SDK 1.1.2 FPS", ">>>>> Modified for Wsq_Mode ");
                            }

                            byte[] image = this.processPacket(payload, false, false);
                            byte[] wsqData = new byte[image.length - 24];
                            System.arraycopy(image, 24, wsqData, 0, wsqData.length);
                            this.imageBuffer.appendBytes(wsqData);
                        } else {
                            if (help) {
                                Log.e("Prowess SDK 1.1.2 FPS", ">>>>> Original Code");
                            }

                            this.imageBuffer.appendBytes(this.processPacket(payload, false, false));
                        }

                        packetNumber = 1;
                    }
                } else {
                    // On a CRC failure a NAK keeps the loop going so the retransmission is read,
                    // and a kept raw frame that failed can be replaced by it. After three NAKs
                    // an ACK is sent and the loop goes on only if a good frame came before.
                    if (frame.length > 25 && this.rawResponse == frame) {
                        rawCaptured = 0;
                    }
                    if (retryCount >= 3) {
                        this.sendAckPacket(unstuffed[0], out, in);
                        retryCount = 0;
                        hasNextPacket = packetNumber > 0;
                    } else {
                        this.sendNakPacket(unstuffed[0], out, in);
                        ++retryCount;
                        hasNextPacket = true;
                    }

                    if (help) {
                        Log.d("Prowess SDK 1.1.2 FPS", "CRC Failed : " + packetNumber);
                    }
                }
            } while (hasNextPacket);

            this.asyncReady = false;
        } catch (IOException ex) {
            if (help) {
                Log.e("Prowess SDK 1.1.2 FPS", ">>> >> > IOException in recvResponseData_new " + ex);
                ex.printStackTrace();
            }

            this.imageBuffer = new ByteBuffer();
            this.rawResponse = null;
            fpTemplate = null;
            this.qualityPercent = 0;
            this.asyncReady = false;
            return null;
        } catch (Exception ex) {
            if (help) {
                Log.e("Prowess SDK 1.1.2 FPS", ">>> >> > Exception in recvResponseData_new " + ex);
                ex.printStackTrace();
            }

            this.imageBuffer = new ByteBuffer();
            this.rawResponse = null;
            fpTemplate = null;
            this.qualityPercent = 0;
            this.asyncReady = false;
            return null;
        }

        // The exchange is over from here; parsing works on a copy of rawResponse unstuffed as a
        // whole, so indexes count from its STX.
        this.asyncReady = false;
        try {
            byte[] raw = this.rawResponse;
            byte[] rawCopy = new byte[raw.length];
            System.arraycopy(raw, 0, rawCopy, 0, raw.length);
            byte[] response = unstuffBytes(rawCopy);
            String head = HexString.bufferToHex(response, 0, 5);
            if (help) {
                Log.d("Prowess SDK 1.1.2 FPS", "<><><> <><> <> Data in resp: " + head);
            }

            // Bytes 4..6 reading 05 00 FA mean the sensor timed out; the frame is returned as is,
            // and the capture caller, seeing the same bytes, reports TIME_OUT.
            if (response != null && response[4] == 5 && response[5] == 0 && response[6] == -6) {
                if (help) {
                    Log.e("Prowess SDK 1.1.2 FPS", ">>> >> > Timeout has Occourred");
                }

                this.returnCode = -2;
                return response;
            }

            // On the usual path this returns fpTemplate, so the capture caller copies the template
            // into its buffer while the image stays in imageBuffer for bGetImageData. It also
            // reruns checkSetup and the mode check.
            byte[] minutiae = this.bGetMinutiaeData();
            if (response != null && minutiae != null) {
                if (help) {
                    Log.e("Prowess SDK 1.1.2 FPS", ">>> >> > Just returning back");
                }

                return minutiae;
            }

            // Fallback: searches the hex of the first 25 bytes for the marker FF FF FF FF 6E and
            // turns the end of the match into a byte index. A match starting at byte 8 is hex
            // index 16, giving (16+10)/2 = 13; with no match indexOf gives -1 and the index
            // becomes 4.
            int offset = (HexString.bufferToHex(response, 0, 25).indexOf("FFFFFFFF6E") + "FFFFFFFF6E".length()) / 2;
            if (help) {
                Log.e("Prowess SDK 1.1.2 FPS", "Current offset 1 : " + offset);
            }

            if (help) {
                Log.e("Prowess SDK 1.1.2 FPS", "Current resp Length: " + response.length);
            }

            // Two bytes at the index, low byte first, give the block length; the result is every
            // byte from the start up to, not including, index + 2 + length.
            int templateLength = readLength(response, offset, false);
            if (help) {
                Log.d("Prowess SDK 1.1.2 FPS", "Current data at offset: " + HexString.bufferToHex(response, 0, offset));
            }

            int end = offset + 2 + templateLength;
            if (help) {
                Log.e("Prowess SDK 1.1.2 FPS", "Current offset 2 : " + end);
            }

            if (help) {
                Log.d("Prowess SDK 1.1.2 FPS", "========\nFinal Packet Data upto offset : \n" + HexString.bufferToHex(response, 0, 7));
            }

            // The hex round trip only copies those leading bytes.
            byte[] result = HexString.hexToBuffer(HexString.bufferToHex(response, 0, end));
            if (help) {
                Log.e("Prowess SDK 1.1.2 FPS", ">>>>>>>>> Returning Template.......!");
            }

            return result;
        } catch (Exception ex) {
            if (help) {
                Log.e("Prowess SDK 1.1.2 FPS", "Exception in parsing data recvResponseData_new : " + ex);
            }

            if (help) {
                ex.printStackTrace();
            }

            // A parse failure clears the image buffer and raw frame and returns null.
            this.imageBuffer = new ByteBuffer();
            this.rawResponse = null;
            return null;
        }
    }

    /**
     * Same read loop as the template receive, used after the last chunk of a match command, but it
     * returns the last frame exactly as read, still stuffed, and lets exceptions propagate. On a
     * bad CRC hasNextPacket keeps the value from the previous good frame, false before any.
     */
    private byte[] receiveSagemPackets(OutputStream out, InputStream in) throws Exception {
        ByteBuffer buffer = new ByteBuffer();
        retryCount = 0;
        int packetNumber = 0;
        boolean hasNextPacket = false;

        try {
            byte[] frame;
            do {
                frame = this.readFrame(STX, ETX, in);
                if (frame.length == 0 || frame == null) {
                    throw new RuntimeException("Not able to receive Sagem Response");
                }

                if (help) {
                    Log.d("Prowess SDK 1.1.2 FPS", "Got STX & ETX ");
                }

                if (help) {
                    Log.d("Prowess SDK 1.1.2 FPS", "Respnse " + HexString.bufferToHex(frame));
                }

                byte frameType = frame[1];
                byte[] stuffed = new byte[frame.length - 4];
                System.arraycopy(frame, 2, stuffed, 0, stuffed.length);
                byte[] unstuffed = unstuffBytes(stuffed);
                byte[] data = new byte[unstuffed.length - 3];
                System.arraycopy(unstuffed, 1, data, 0, data.length);
                byte[] crc = crc16(data);
                if (crc[0] == unstuffed[unstuffed.length - 2] && crc[1] == unstuffed[unstuffed.length - 1]) {
                    this.sendAckPacket(unstuffed[0], out, in);
                    retryCount = 0;
                    byte status = unstuffed[1];
                    hasNextPacket = isNonFinalFrame(frameType) || status == END_FLAG;

                    if (status != END_FLAG) {
                        byte[] payload = new byte[unstuffed.length - 3];
                        System.arraycopy(unstuffed, 1, payload, 0, payload.length);
                        if (frameType != FINAL_FRAME_TYPE) {
                            ++packetNumber;
                            buffer.appendBytes(payload);
                            totalPackets = this.totalSize / 1024 + 1;
                            packetIndex = packetNumber;
                        } else {
                            buffer.appendBytes(this.processPacket(payload, false, false));
                            packetNumber = 1;
                        }
                    }
                } else if (retryCount >= 3) {
                    this.sendAckPacket(unstuffed[0], out, in);
                    retryCount = 0;
                } else {
                    this.sendNakPacket(unstuffed[0], out, in);
                    ++retryCount;
                }
            } while (hasNextPacket);

            return frame;
        } catch (Exception ex) {
            throw ex;
        }
    }

    private TimerTask newTimeoutTask() {
        return new FPSTimeoutTask(this);
    }

    /**
     * Builds the task that both startReader and startTimeout schedule on their timers.
     */
    private TimerTask newFlushTask() {
        return new FPSInterruptTask(this);
    }

    /**
     * Compressed capture: checks the timeout range, patches imageCmd byte 4, sends, reads the
     * reply and copies it into imageData. Returns the length of the template bGetMinutiaeData
     * yields or, when that is empty, returnCode; TIME_OUT when bytes 4..6 read 05 00 FA, FAILURE
     * on a missing reply or exception, PARAMETER_ERROR on a bad timeout or short buffer.
     */
    private int captureCompressedImage(OutputStream out, InputStream in, byte[] imageData, FpsConfig config) {
        if (help) {
            Log.d("Prowess SDK 1.1.2 FPS", "FP1 ");
        }

        compressedFlag = true;
        byte[] response = null;
        boolean validTimeOut = config.getTimeOut() >= 0 && config.getTimeOut() <= 120;
        if (validTimeOut) {
            try {
                if (config.getTimeOut() > 0) {
                    imageCmd[4] = config.timeOut;
                } else {
                    imageCmd[4] = 0;
                }

                this.mode = CaptureMode.Compresed_Mode;
                response = this.sendCaptureCommand(out, in, CaptureMode.Compresed_Mode, (byte) 0);
                if (response == null) {
                    if (help) {
                        Log.e("Prowess SDK 1.1.2 FPS", "Exception occoured in l_getFpImage_new ");
                    }

                    this.imageBuffer = new ByteBuffer();
                    this.mode = CaptureMode.INVALID_MODE;
                    return -1;
                }

                if (help && response != null && response.length > 7) {
                    Log.d("Prowess SDK 1.1.2 FPS", "Resp l_getFpImage_new Data is :\n" + HexString.bufferToHex(response, 0, 7));
                }

                String status = HexString.bufferToHex(response, 6, 1);
                if (help) {
                    Log.d("Prowess SDK 1.1.2 FPS", "Check 1 resp6 : " + status);
                }

                status = HexString.bufferToHex(response, 4, 3);
                if (help) {
                    Log.d("Prowess SDK 1.1.2 FPS", "Check 2 resp6 : " + status);
                }

                if (status.equalsIgnoreCase("0500FA")) {
                    if (help) {
                        Log.d("Prowess SDK 1.1.2 FPS", "Capture FPS with image compressed Timeout");
                    }

                    this.imageBuffer = new ByteBuffer();
                    this.mode = CaptureMode.INVALID_MODE;
                    return -2;
                }

                if (help) {
                    Log.d("Prowess SDK 1.1.2 FPS", "Capture FPS with image compressed Success");
                }

                this.mode = CaptureMode.Compresed_Mode;
            } catch (Exception ex) {
                if (help) {
                    Log.d("Prowess SDK 1.1.2 FPS", "Exception occoured in iGetCmpImg ");
                }

                ex.printStackTrace();
                this.mode = CaptureMode.INVALID_MODE;
                return -1;
            }

            try {
                if (help) {
                    Log.d("Prowess SDK 1.1.2 FPS", "continuing frm here am in try 2 " + response.length);
                }

                // imageData must hold the whole reply; a shorter array throws and the call returns
                // PARAMETER_ERROR with mode still set to the capture kind.
                System.arraycopy(response, 0, imageData, 0, response.length);
            } catch (Exception ex) {
                ex.printStackTrace();
                if (help) {
                    Log.d("Prowess SDK 1.1.2 FPS", "Parameter Error  ARRAY OUT BOUND");
                }

                return -3;
            }

            if (help && response != null && response.length > 10) {
                Log.d("Prowess SDK 1.1.2 FPS", " recv fps capture final data " + HexString.bufferToHex(imageData, 0, 10));
            }

            byte[] minutiae = this.bGetMinutiaeData();
            if (minutiae != null && minutiae.length > 0) {
                return minutiae.length;
            } else {
                return this.returnCode;
            }
        } else {
            if (help) {
                Log.d("Prowess SDK 1.1.2 FPS", "Parameter error");
            }

            this.mode = CaptureMode.INVALID_MODE;
            return -3;
        }
    }

    /**
     * Same flow as captureCompressedImage, for the uncompressed kind.
     */
    private int captureUncompressedImage(OutputStream out, InputStream in, byte[] imageData, FpsConfig config) {
        compressedFlag = false;
        byte[] response = null;
        boolean validTimeOut = config.getTimeOut() >= 0 && config.getTimeOut() <= 120;
        if (validTimeOut) {
            try {
                if (config.getTimeOut() > 0) {
                    imageCmd[4] = config.timeOut;
                } else {
                    imageCmd[4] = 0;
                }

                this.mode = CaptureMode.Uncompressed_Mode;
                response = this.sendCaptureCommand(out, in, CaptureMode.Uncompressed_Mode, (byte) 0);
                if (response == null) {
                    if (help) {
                        Log.e("Prowess SDK 1.1.2 FPS", "Exception occoured in uncmp l_getFpImage_new ");
                    }

                    this.imageBuffer = new ByteBuffer();
                    this.mode = CaptureMode.INVALID_MODE;
                    return -1;
                }

                if (help && response != null && response.length > 7) {
                    Log.d("Prowess SDK 1.1.2 FPS", "Resp l_getFpImage_new Data is :\n" + HexString.bufferToHex(response, 0, 7));
                }

                String status = HexString.bufferToHex(response, 6, 1);
                if (help) {
                    Log.d("Prowess SDK 1.1.2 FPS", "Check 1 resp6 : " + status);
                }

                status = HexString.bufferToHex(response, 4, 3);
                if (help) {
                    Log.d("Prowess SDK 1.1.2 FPS", "Check 2 resp6 : " + status);
                }

                if (status.equalsIgnoreCase("0500FA")) {
                    if (help) {
                        Log.d("Prowess SDK 1.1.2 FPS", "Uncompressed Enroll FPS Timeout");
                    }

                    this.imageBuffer = new ByteBuffer();
                    this.mode = CaptureMode.INVALID_MODE;
                    return -2;
                }

                if (help) {
                    Log.d("Prowess SDK 1.1.2 FPS", "Uncompressed Enroll FPS Success");
                }

                this.mode = CaptureMode.Uncompressed_Mode;
            } catch (Exception ex) {
                if (help) {
                    Log.d("Prowess SDK 1.1.2 FPS", "Exception occoured iGetUncmpImg  " + ex);
                    ex.printStackTrace();
                }

                this.mode = CaptureMode.INVALID_MODE;
                return -1;
            }

            try {
                System.arraycopy(response, 0, imageData, 0, response.length);
            } catch (Exception ex) {
                ex.printStackTrace();
                if (help) {
                    Log.d("Prowess SDK 1.1.2 FPS", "Parameter Error  ARRAY OUT BOUND");
                }

                return -3;
            }

            if (help) {
                Log.d("Prowess SDK 1.1.2 FPS", "recv fpscapture" + HexString.bufferToHex(imageData, 0, response.length));
            }

            byte[] minutiae = this.bGetMinutiaeData();
            if (minutiae != null && minutiae.length > 0) {
                return minutiae.length;
            } else {
                return this.returnCode;
            }
        } else {
            if (help) {
                Log.d("Prowess SDK 1.1.2 FPS", "Parameter error");
            }

            this.mode = CaptureMode.INVALID_MODE;
            return -3;
        }
    }

    /**
     * Same flow as captureCompressedImage for WSQ, after the ratio check.
     */
    private int captureWsqImage(OutputStream out, InputStream in, byte[] imageData, FpsConfig config, int compressionRatio) {
        if (help) {
            Log.d("Prowess SDK 1.1.2 FPS", "FP1 ");
        }

        byte[] response = null;
        byte ratio;
        if (compressionRatio == 0) {
            ratio = 15;
        } else if (compressionRatio >= 2 && compressionRatio <= 255) {
            // The ratio travels as one byte: 200 is stored as (byte)200 = -56, the same bit
            // pattern 0xC8. Ratio 1, negatives and values above 255 are rejected.
            ratio = (byte) (compressionRatio & 255);
        } else {
            if (help) {
                Log.e("Prowess SDK 1.1.2 FPS", "WSQ Invalid iCompressionRatio : " + compressionRatio);
            }

            this.imageBuffer = new ByteBuffer();
            this.mode = CaptureMode.INVALID_MODE;
            return -3;
        }

        boolean validTimeOut = config.getTimeOut() >= 0 && config.getTimeOut() <= 120;
        if (validTimeOut) {
            try {
                if (config.getTimeOut() > 0) {
                    imageCmd[4] = config.timeOut;
                } else {
                    imageCmd[4] = 0;
                }

                this.mode = CaptureMode.Wsq_Mode;
                response = this.sendCaptureCommand(out, in, CaptureMode.Wsq_Mode, ratio);
                if (response == null) {
                    if (help) {
                        Log.e("Prowess SDK 1.1.2 FPS", "Exception occoured in l_getFpImage_new WSQ ");
                    }

                    this.imageBuffer = new ByteBuffer();
                    this.mode = CaptureMode.INVALID_MODE;
                    return -1;
                }

                if (help && response != null && response.length > 7) {
                    Log.d("Prowess SDK 1.1.2 FPS", "Resp l_getFpImage_new WSQ Data is :\n" + HexString.bufferToHex(response, 0, 7));
                }

                String status = HexString.bufferToHex(response, 6, 1);
                if (help) {
                    Log.d("Prowess SDK 1.1.2 FPS", "Check 1 resp6 : " + status);
                }

                status = HexString.bufferToHex(response, 4, 3);
                if (help) {
                    Log.d("Prowess SDK 1.1.2 FPS", "Check 2 resp6 : " + status);
                }

                if (status.equalsIgnoreCase("0500FA")) {
                    if (help) {
                        Log.d("Prowess SDK 1.1.2 FPS", "Capture FPS with image compressed WSQ Timeout");
                    }

                    this.imageBuffer = new ByteBuffer();
                    this.mode = CaptureMode.INVALID_MODE;
                    return -2;
                }

                if (help) {
                    Log.d("Prowess SDK 1.1.2 FPS", "Capture FPS with image compressed WSQ Success");
                }

                this.mode = CaptureMode.Wsq_Mode;
            } catch (Exception ex) {
                if (help) {
                    Log.d("Prowess SDK 1.1.2 FPS", "Exception occoured in iGetCmpImg WSQ ");
                }

                ex.printStackTrace();
                this.mode = CaptureMode.INVALID_MODE;
                return -1;
            }

            try {
                if (help) {
                    Log.d("Prowess SDK 1.1.2 FPS", "continuing frm here am in try 2 " + response.length);
                }

                System.arraycopy(response, 0, imageData, 0, response.length);
            } catch (Exception ex) {
                ex.printStackTrace();
                if (help) {
                    Log.d("Prowess SDK 1.1.2 FPS", "Parameter Error  ARRAY OUT BOUND");
                }

                return -3;
            }

            if (help && response != null && response.length > 10) {
                Log.d("Prowess SDK 1.1.2 FPS", " recv fps capture final data " + HexString.bufferToHex(imageData, 0, 10));
            }

            byte[] minutiae = this.bGetMinutiaeData();
            if (minutiae != null && minutiae.length > 0) {
                return minutiae.length;
            } else {
                return this.returnCode;
            }
        } else {
            if (help) {
                Log.d("Prowess SDK 1.1.2 FPS", "Parameter error");
            }

            this.mode = CaptureMode.INVALID_MODE;
            return -3;
        }
    }

    /**
     * Verifies one header-form template against a live finger. The data is cut by its length at
     * bytes 10..11, sent in a single-block verify command, and the reply data judged: byte 3 of -6
     * (0xFA) is TIME_OUT, byte 4 of 1 is a match and SUCCESS, anything else FAILURE. A timeout
     * outside 0..120 returns PARAMETER_ERROR without touching returnCode.
     */
    private int verifyTemplate(OutputStream out, InputStream in, byte[] fpData, FpsConfig config) {
        boolean validTimeOut = config.getTimeOut() >= 0 && config.getTimeOut() <= 120;
        if (!validTimeOut) {
            return -3;
        } else {
            try {
                boolean matched = false;
                if (help) {
                    Log.d("Prowess SDK 1.1.2 FPS", "fpdata is : " + HexString.bufferToHex(fpData));
                }

                int length = readLength(fpData, 10, false);
                if (help) {
                    Log.d("Prowess SDK 1.1.2 FPS", "Length is " + length);
                }

                byte[] template = new byte[length];
                System.arraycopy(fpData, 12, template, 0, length);
                if (help) {
                    Log.d("Prowess SDK 1.1.2 FPS", "Template: " + HexString.bufferToHex(template));
                }

                Vector vector = new Vector<>();
                vector.addElement(template);
                byte[] response = this.sendVerifyCommand(vector, out, in, config);
                if (response == null) {
                    if (help) {
                        Log.e("Prowess SDK 1.1.2 FPS", "Exception occoured in l_getFPTemplate ");
                    }

                    this.imageBuffer = new ByteBuffer();
                    this.mode = CaptureMode.INVALID_MODE;
                    this.returnCode = -1;
                    return -1;
                } else {
                    if (help && response != null && response.length > 2) {
                        Log.d("Prowess SDK 1.1.2 FPS", "Resp l_getFPTemplate Data is :\n" + HexString.bufferToHex(response, 0, 2));
                    }

                    // Waits 500 ms after the reply before judging it, so each verify takes at
                    // least that long on top of the flush time.
                    this.sleepMillis(500);
                    if (response[3] == -6) {
                        this.returnCode = -2;
                        return -2;
                    } else {
                        if (response != null && response.length > 4 && response[4] == 1) {
                            matched = true;
                        }

                        if (matched) {
                            if (help) {
                                Log.d("Prowess SDK 1.1.2 FPS", "Verify FPS Success ");
                            }

                            this.returnCode = -5;
                            return -5;
                        } else {
                            if (help) {
                                Log.d("Prowess SDK 1.1.2 FPS", "Verify FPS Failed ");
                            }

                            this.returnCode = -1;
                            return -1;
                        }
                    }
                }
            } catch (Exception ex) {
                if (help) {
                    Log.d("Prowess SDK 1.1.2 FPS", "" + ex);
                }

                this.returnCode = -1;
                return -1;
            }
        }
    }

    /**
     * Plain copy, used for raw minutiae, which carry no header.
     */
    private byte[] copyTemplate(byte[] template) {
        byte[] copy = new byte[template.length];
        System.arraycopy(template, 0, copy, 0, template.length);
        if (help) {
            Log.d("Prowess SDK 1.1.2 FPS", "Template: " + HexString.bufferToHex(copy));
        }

        return copy;
    }

    /**
     * Cuts a header-form template: with bytes 10..11 = 0xC8, 0x00 the length is 200 and bytes
     * 12..211 are returned. Input shorter than 12 + length throws to the caller.
     */
    private byte[] extractTemplate(byte[] data) {
        int length = readLength(data, 10, false);
        if (help) {
            Log.d("Prowess SDK 1.1.2 FPS", "Length is " + length);
        }

        byte[] template = new byte[length];
        System.arraycopy(data, 12, template, 0, length);
        if (help) {
            Log.d("Prowess SDK 1.1.2 FPS", "Template: " + HexString.bufferToHex(template));
        }

        return template;
    }

    /**
     * Cancels the static timer that startTimeout starts. If none is running the call fails inside
     * the try and only sets returnCode to FAILURE.
     */
    final void cancelTimer() {
        try {
            flushTimer.cancel();
            this.timerTask = null;
            flushTimer = null;
            if (help) {
                Log.d("Prowess SDK 1.1.2 FPS", "<<<<< <<<< <<< << < Timer canceled > >> >>> >>>> >>>>>");
            }
        } catch (Exception ex) {
            this.returnCode = -1;
        }
    }

    /**
     * Starts the draining thread and schedules the flush task to run after flushDelay.
     */
    private void startReader() {
        try {
            this.readerThread = new ReaderThread();
            this.readerThread.start();
            this.flushTimerHandle = new Timer();
            this.flushTask = this.newFlushTask();
            this.flushTimerHandle.schedule(this.flushTask, this.flushDelay);
        } catch (Exception ex) {
            this.returnCode = -1;
        }
    }

    /**
     * Interrupts the reader, cancels this flush's timer and sets flushDone so the reader's loop
     * ends at its next check; an exception only sets returnCode to FAILURE.
     */
    private void stopReader() {
        try {
            this.readerThread.interrupt();
            this.readerThread = null;
            this.flushTimerHandle.cancel();
            this.flushTask = null;
            this.flushTimerHandle = null;
            this.readerThread = null;
            this.flushDone = true;
        } catch (Exception ex) {
            this.returnCode = -1;
        }
    }

    /**
     * Discards stale input before a command: clears flushDone, starts the reader and its timer,
     * polls every 50 ms until flushDone turns true, stops both and waits another 500 ms, so each
     * call costs at least about 550 ms.
     */
    private void flushJunkData() {
        try {
            if (help) {
                Log.i("Prowess SDK 1.1.2 FPS", "FlushJunkData");
            }

            this.flushDone = false;
            this.startReader();

            do {
                SystemClock.sleep(50L);
            } while (!this.flushDone);

            this.stopReader();
            this.stopReader();
            SystemClock.sleep(500L);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Takes the input stream from getLicenseStream and the output from getOutputStream, then
     * clears the scan flag so the public calls refetch only once per change.
     */
    private void reinitStreams() {
        this.inStream = this.gSetup.getLicenseStream();
        this.outStream = this.gSetup.getOutputStream();
        this.gSetup.setScanFlag(false);
        if (help) {
            Log.d("Prowess SDK 1.1.2 FPS", "IO streams FPS re initialized");
        }
    }

    // Escapes 0x11, 0x13 and 0x1B as 0x1B followed by 0x12, 0x14 or 0x1B
    private static byte[] stuffBytes(byte[] data) {
        // Counting first sizes the output exactly: {0x11, 0x41} becomes {0x1B, 0x12, 0x41}, three
        // bytes.
        int stuffedLength = countStuffedLength(data);
        byte[] stuffed = new byte[stuffedLength];

        try {
            int out = 0;

            for (int i = 0; i < data.length; ++i) {
                switch (data[i]) {
                    case 17:
                        stuffed[out] = 27;
                        ++out;
                        stuffed[out] = 18;
                        break;
                    case 19:
                        stuffed[out] = 27;
                        ++out;
                        stuffed[out] = 20;
                        break;
                    case 27:
                        stuffed[out] = 27;
                        ++out;
                        stuffed[out] = 27;
                        break;
                    default:
                        stuffed[out] = data[i];
                }

                ++out;
            }
        } catch (Exception ex) {
        }

        return stuffed;
    }

    /**
     * Reverses stuffBytes: {0x1B, 0x12, 0x41} gives {0x11, 0x41}. An ESC followed by any other
     * byte drops both; a trailing ESC throws inside the loop and the bytes decoded so far are
     * returned.
     */
    private static byte[] unstuffBytes(byte[] data) {
        ByteBuffer buffer = new ByteBuffer();

        try {
            for (int i = 0; i < data.length; ++i) {
                if (data[i] == 27) {
                    ++i;
                    switch (data[i]) {
                        case 18:
                            buffer.appendByte((byte) 17);
                            break;
                        case 20:
                            buffer.appendByte((byte) 19);
                            break;
                        case 27:
                            buffer.appendByte((byte) 27);
                    }
                } else {
                    buffer.appendByte(data[i]);
                }
            }
        } catch (Exception ex) {
            if (help) {
                Log.d("Prowess SDK 1.1.2 FPS", "Exception while unstuffing: " + ex);
            }
        }

        return buffer.getBuffer();
    }

    /**
     * Reads an acknowledgement: STX, type, then the stuffed sequence; a third byte of ESC means
     * the sequence was escaped and one more byte is read, so the reply is 3 or 4 bytes.
     */
    private byte[] readAckNak(InputStream in) throws Exception {
        int readCount = 0;
        ByteBuffer buffer = new ByteBuffer();
        byte[] reply = null;

        try {
            if (help) {
                Log.d("Prowess SDK 1.1.2 FPS", "inside in ACKrNAK: ");
            }

            while (true) {
                synchronized (in) {
                    // Reads hold the stream's lock, the same lock ReaderThread takes around its
                    // reads.
                    byte value = (byte) in.read();
                    buffer.appendByte(value);
                    ++readCount;
                    if (readCount != 3) {
                        continue;
                    }

                    // An escaped sequence number takes one more byte
                    if (value == ESC) {
                        buffer.appendByte((byte) in.read());
                    }
                }

                reply = buffer.getBuffer();
                break;
            }

            if (help) {
                Log.d("Prowess SDK 1.1.2 FPS", "ACKrNAK: " + HexString.bufferToHex(reply));
            }

            if (reply.length == 0) {
                return null;
            }

            return reply;
        } catch (Exception ex) {
            if (help) {
                Log.d("Prowess SDK 1.1.2 FPS", "Exc in ACKrNAK: " + ex);
            }

            return reply;
        }
    }

    /**
     * Writes data and then reads exactly responseLength bytes; the match sender passes 0, so
     * nothing is read there. Any exception is logged and null returned.
     */
    private byte[] sendAndRead(String label, byte[] data, byte responseLength, OutputStream out, InputStream in) {
        ByteBuffer buffer = new ByteBuffer();
        byte[] response = null;

        try {
            out.write(data);
            out.flush();
            if (help) {
                Log.e("Prowess SDK 1.1.2 FPS", ">>>>>>> Sent Length: " + data.length);
            }

            if (help) {
                Log.e("Prowess SDK 1.1.2 FPS", "Sent data : " + HexString.bufferToHex(data));
            }

            if (responseLength > 0) {
                for (byte i = 0; i < responseLength; i++) {
                    buffer.appendByte((byte) in.read());
                }

                response = buffer.getBuffer();
                if (help) {
                    Log.d("Prowess SDK 1.1.2 FPS", "Response: " + HexString.bufferToHex(response));
                }
            } else if (help) {
                Log.d("Prowess SDK 1.1.2 FPS", "Not reading any Response");
            }
        } catch (IOException ex) {
            if (help) {
                Log.e("Prowess SDK 1.1.2 FPS", "...Exc in Sending: " + ex);
            }
        } catch (NumberFormatException ex) {
            if (help) {
                Log.e("Prowess SDK 1.1.2 FPS", "...no excep Exc in Sending: " + ex);
            }
        } catch (Exception ex) {
            if (help) {
                Log.e("Prowess SDK 1.1.2 FPS", "...Exception Caught " + ex);
            }
        }

        return response;
    }

    // Reads from the start byte up to an end byte preceded by an unescaped ESC
    private byte[] readFrame(byte start, byte end, InputStream in) throws Exception {
        ByteBuffer buffer = new ByteBuffer();

        synchronized (in) {
            byte previous;
            do {
                // Bytes before the start byte are skipped; end of stream throws IOException.
                int value = in.read();
                if (value < 0) {
                    throw new IOException("End of stream");
                }
                previous = (byte) value;
            } while (previous != start);

            buffer.appendByte(previous);
            byte beforePrevious = 0;

            while (true) {
                int next = in.read();
                if (next < 0) {
                    throw new IOException("End of stream");
                }
                byte current = (byte) next;
                buffer.appendByte(current);
                // An ETX right after an ESC ends the frame unless that ESC may itself be escaped,
                // which counting further ESCs back decides. In 41 1B 1B 03 the pair is an escaped
                // ESC followed by data, so reading goes on; in 1B 1B 1B 03 one extra ESC (an odd
                // count) leaves the last ESC unpaired and the frame ends. The STX at index 0 stops
                // the count.
                if (current == end && previous == ESC) {
                    if (beforePrevious != ESC) {
                        break;
                    }

                    byte[] received = buffer.getBuffer();
                    int index = received.length - 4;
                    int escapeCount = 0;
                    for (; received[index] == ESC; index--) {
                        escapeCount++;
                    }

                    if (escapeCount % 2 != 0) {
                        break;
                    }
                }

                beforePrevious = previous;
                previous = current;
            }
        }

        byte[] frame = buffer.getBuffer();
        return frame.length == 0 ? null : frame;
    }

    /**
     * Blocks until length bytes have been read. A read that throws is logged and rethrown as an
     * unchecked exception.
     */
    private byte[] readBytes(int length, InputStream in) {
        if (in == null) {
            throw new RuntimeException("Device is not connected...");
        } else {
            ByteBuffer buffer = new ByteBuffer();
            int readCount = 0;

            synchronized (in) {
                while (readCount < length) {
                    try {
                        buffer.appendByte((byte) in.read());
                        readCount++;
                    } catch (Exception ex) {
                        if (help) {
                            Log.d("Prowess SDK 1.1.2 FPS", "Exception is " + ex);
                        }
                        throw new RuntimeException(ex);
                    }
                }
            }

            byte[] response = buffer.getBuffer();
            if (response.length == 0) {
                return null;
            }

            if (help) {
                Log.d("Prowess SDK 1.1.2 FPS", "Response: " + HexString.bufferToHex(response));
            }

            return response;
        }
    }

    /**
     * One byte per input plus one for each 0x11, 0x13 or 0x1B, matching what stuffBytes writes.
     */
    private static int countStuffedLength(byte[] data) {
        int length = data.length;

        for (int i = 0; i < data.length; ++i) {
            switch (data[i]) {
                case 17:
                case 19:
                case 27:
                    ++length;
            }
        }

        return length;
    }

    // Table-driven CRC-16 over the given bytes
    private static byte[] crc16(byte[] data) {
        byte[] crc = new byte[2];

        for (int i = 0; i < data.length; ++i) {
            // Both CRC bytes start at zero. Per data byte the table index is crc[1] xor that byte;
            // crc[1] becomes crcLowTable[index] xor the old crc[0], and crc[0] becomes
            // crcHighTable[index]. Frames carry crc[0] first.
            short index = (short) ((crc[1] ^ data[i]) & 0xff);
            crc[1] = (byte) (crcLowTable[index] ^ crc[0]);
            crc[0] = crcHighTable[index];
        }

        return crc;
    }

    /**
     * Reads a 2-byte length through hex text: little endian with 0x2C, 0x01 at the offset gives
     * "012C" = 300; big endian takes the two bytes in the order found.
     */
    private static int readLength(byte[] data, int offset, boolean bigEndian) {
        byte[] lengthBytes = new byte[2];
        if (bigEndian) {
            lengthBytes[0] = data[offset];
            lengthBytes[1] = data[offset + 1];
        } else {
            lengthBytes[0] = data[offset + 1];
            lengthBytes[1] = data[offset];
        }

        return Integer.parseInt(HexString.bufferToHex(lengthBytes), 16);
    }

    /**
     * Turns a value into two bytes through its hex text, big endian first and swapped for little
     * endian: 200 ("c8") gives {0, 0xC8} or {0xC8, 0}; 4660 ("1234") gives {0x12, 0x34} or {0x34,
     * 0x12}.
     */
    private static byte[] intToBytes(int value, boolean bigEndian) {
        byte[] result = new byte[2];
        byte[] hexBytes = HexString.hexToBuffer(Integer.toHexString(value));
        if (hexBytes.length == 1) {
            result[1] = hexBytes[0];
        } else {
            result = hexBytes;
        }

        if (!bigEndian) {
            byte first = result[0];
            result[0] = result[1];
            result[1] = first;
        }

        return result;
    }

    /**
     * Stuffs a single sequence byte, so an ACK for sequence 0x11 carries 1B 12.
     */
    private static byte[] stuffByte(byte value) {
        return stuffBytes(new byte[]{value});
    }

    private void sendAckPacket(byte sequence, OutputStream out, InputStream in) throws Exception {
        byte[] frame = this.buildAckFrame(sequence);
        out.flush();
        out.write(frame);
    }

    /**
     * ACK frames are STX, 98 and the stuffed sequence, with no CRC or ESC ETX trailer; NAK frames
     * differ only in their type byte, 100.
     */
    private byte[] buildAckFrame(byte sequence) throws Exception {
        byte[] stuffed = stuffByte(sequence);
        byte[] frame = new byte[stuffed.length + 2];
        frame[0] = STX;
        frame[1] = 98;
        System.arraycopy(stuffed, 0, frame, 2, stuffed.length);
        return frame;
    }

    private void sendNakPacket(byte sequence, OutputStream out, InputStream in) throws Exception {
        byte[] frame = this.buildNakFrame(sequence);
        out.flush();
        out.write(frame);
    }

    private byte[] buildNakFrame(byte sequence) throws Exception {
        byte[] stuffed = stuffByte(sequence);
        byte[] frame = new byte[stuffed.length + 2];
        frame[0] = STX;
        frame[1] = 100;
        System.arraycopy(stuffed, 0, frame, 2, stuffed.length);
        return frame;
    }

    /**
     * Accepts the reply only when byte 1 is ACK and its unstuffed sequence equals the one sent:
     * for sequence 0x1B the reply STX, ACK, 1B, 1B unstuffs to 1B and matches. Acceptance advances
     * the shared packetSeq; a reply shorter than 3 bytes is refused.
     */
    private boolean checkAckResponse(byte sequence, InputStream in) throws Exception {
        byte[] reply = this.readAckNak(in);
        if (reply.length < 3) {
            return false;
        }

        int payloadLength = reply.length - 2;
        byte[] payload = new byte[payloadLength];
        System.arraycopy(reply, 2, payload, 0, payloadLength);
        if (reply[1] == ACK && unstuffBytes(payload)[0] == sequence) {
            packetSeq++;
            return true;
        }

        return false;
    }

    /**
     * True for every type except NON_FINAL_A and NON_FINAL_B; the receive loops read on while it
     * is true.
     */
    private static boolean isNonFinalFrame(byte frameType) {
        return frameType != NON_FINAL_A && frameType != NON_FINAL_B;
    }

    /**
     * Writes 1 into templateCmd byte 7 for finger mode 0 and 3 for any other, then frames the
     * shared command; the patch stays for later calls.
     */
    private byte[] buildTemplateCommand(byte sequence, int fingerMode) {
        if (fingerMode == 0) {
            templateCmd[7] = 1;
        } else {
            templateCmd[7] = 3;
        }

        return this.buildCommandFrame(templateCmd, sequence);
    }

    /**
     * Parses reply data whose byte 0 is the status. Bytes 1..2, low byte first, set totalSize, and
     * bytes 4..6 of 05 00 FA flag a timeout and return the data. Unless skipParsing, a template is
     * found after the FF FF FF FF 6E marker in the first 20 bytes, stored in fpTemplate, and its
     * byte 26 becomes qualityPercent. With templateOnly the data comes back unchanged, otherwise
     * the image after the template; any exception returns the data unchanged.
     */
    private byte[] processPacket(byte[] packet, boolean templateOnly, boolean skipParsing) {
        try {
            // With byte 1 = 0x00 and byte 2 = 0x0A the hex is "0A00", so totalSize is 2560 and
            // totalPackets 3.
            this.totalSize = Integer.parseInt(HexString.bufferToHex(new byte[]{packet[2], packet[1]}), 16);
            if (help) {
                Log.d("Prowess SDK 1.1.2 FPS", "ProcessPacket totalSize : " + this.totalSize);
            }

            totalPackets = this.totalSize / 1024 + 1;
            packetIndex = 1;
            if (packet != null && packet[4] == 5 && packet[5] == 0 && packet[6] == -6) {
                if (help) {
                    Log.e("Prowess SDK 1.1.2 FPS", ">>> >> processPacket > Timeout has Occourred");
                }

                this.returnCode = -2;
                return packet;
            }

            if (skipParsing) {
                return packet;
            }

            // The marker's end, as a byte index, is where the template length sits; a marker
            // starting at byte 5 (hex index 10) gives (10+10)/2 = 10.
            int offset = (HexString.bufferToHex(packet, 0, 20).indexOf("FFFFFFFF6E") + "FFFFFFFF6E".length()) / 2;
            if (help) {
                Log.e("Prowess SDK 1.1.2 FPS", "ProcessPacket offset : " + offset);
            }

            if (help) {
                Log.e("Prowess SDK 1.1.2 FPS", "ProcessPacket Data Length: " + packet.length);
            }

            if (help) {
                Log.e("Prowess SDK 1.1.2 FPS", "ProcessPacket Data Received at ZERO   : " + HexString.bufferToHex(packet));
            }

            if (help) {
                Log.d("Prowess SDK 1.1.2 FPS", "ProcessPacket Data at offset : " + HexString.bufferToHex(packet, offset, 20));
            }

            // The length is read low byte first at the index, and the template follows two bytes
            // later.
            byte[] template = new byte[readLength(packet, offset, false)];
            fpTemplate = template;
            int templateOffset = offset + 2;
            System.arraycopy(packet, templateOffset, template, 0, template.length);
            if (help) {
                Log.e("Prowess SDK 1.1.2 FPS", "ProcessPacket Current offset : " + templateOffset);
            }

            if (help) {
                Log.e("Prowess SDK 1.1.2 FPS", "ProcessPacket Current fpTemplate Length : " + fpTemplate.length);
            }

            if (help) {
                Log.d("Prowess SDK 1.1.2 FPS", "ProcessPacket Current fpTemplate : " + HexString.bufferToHex(fpTemplate));
            }

            String quality = String.format("%X", Byte.valueOf(fpTemplate[26]));
            // Byte 26 of the template is stored signed and unscaled, unlike the 0..100 scaling in
            // the receive loops.
            this.qualityPercent = fpTemplate[26];
            if (templateOnly) {
                return packet;
            }

            if (help) {
                Log.e("Prowess SDK 1.1.2 FPS", "ProcessPacket Current Quality : " + quality + ", Val: " + (int) fpTemplate[26]);
            }

            // The image starts 7 bytes past the template when the bytes there read 0 then 10,
            // otherwise 3 bytes past it; everything from that point to the end is returned.
            int templateEnd = templateOffset + fpTemplate.length;
            int imageOffset = templateEnd + 7;
            if (packet[imageOffset] != 0 || packet[templateEnd + 8] != 10) {
                imageOffset = templateEnd + 3;
            }

            System.arraycopy(packet, imageOffset, new byte[12], 0, 12);
            int imageLength = packet.length - imageOffset;
            byte[] image = new byte[imageLength];
            System.arraycopy(packet, imageOffset, image, 0, imageLength);
            return image;
        } catch (Exception ex) {
            if (help) {
                Log.e("Prowess SDK 1.1.2 FPS", "Ignore Exception during verify template ");
                Log.e("Prowess SDK 1.1.2 FPS", "Exception in ProcessPacket " + ex);
                ex.printStackTrace();
            }

            return packet;
        }
    }

    /**
     * Checks run in order: a disabled FPS gives FPS_INACTIVE_PERIPHERAL at once; an unloaded
     * library only records FPS_ILLEGAL_LIBRARY in returnCode and goes on; resetDeviceIfNeeded is
     * called with the streams. DEVICE_LIST licences need a verified device or verifyDevice
     * returning 10, else FPS_INVALID_DEVICE_ID; FULL_VERSION and DEMO_MODE give SUCCESS; any other
     * mode gives FPS_ILLEGAL_LIBRARY.
     */
    private int checkSetup() {
        Setup.LicenseMode licenseMode;
        synchronized (this) {
            if (!this.gSetup.getFpsEnabled()) {
                return -52;
            }

            if (!this.gSetup.getLibraryLoaded()) {
                this.returnCode = -50;
            }

            this.gSetup.resetDeviceIfNeeded(this.outStream, this.inStream);
            if (this.gSetup.getLicenseMode() == Setup.LicenseMode.DEVICE_LIST) {
                if (this.gSetup.getDeviceVerified()) {
                    return -5;
                }
                if (this.gSetup.verifyDevice(null, this.outStream, this.inStream) == 10) {
                    return -5;
                }
                return -53;
            }

            if (this.gSetup.getLicenseMode() == Setup.LicenseMode.FULL_VERSION) {
                return -5;
            }
            licenseMode = this.gSetup.getLicenseMode();
        }

        if (licenseMode == Setup.LicenseMode.DEMO_MODE) {
            return -5;
        }
        return -50;
    }

    /**
     * Builds and sends a match command carrying one probe and templateCount templates, and reads
     * back the verdict. Results: a positive value on a match, 0 when neither reply test finds one,
     * -4 on a sensor timeout, -1 when a chunk is not acknowledged, and -2 for an oversized
     * template, an unknown reply or any exception.
     */
    private int verifyMatchPackets(byte[] probe, byte[][] templates, int templateCount, OutputStream out, InputStream in) {
        byte[] probeHeader = new byte[6];
        int result = 0;
        probeHeader[0] = 64;
        probeHeader[1] = 2;
        probeHeader[5] = 110;
        byte[] templateHeader = new byte[6];
        templateHeader[0] = 64;
        templateHeader[1] = 2;
        templateHeader[3] = -1;
        templateHeader[4] = 1;
        templateHeader[5] = 110;

        try {
            this.flushJunkData();
            int probeLength = probe.length;
            if (probe == null) {
                return -2;
            }

            if (templateCount <= 0 && templateCount >= 20) {
                return -2;
            }

            byte[] singlePacketBuffer = new byte[13500];
            // Room for 650 bytes per template plus one slot for the probe; templates are capped at
            // 600 bytes of block, so each entry, at most 603 bytes, fits its slot.
            byte[] command = new byte[(templateCount + 1) * 650];
            // Layout: byte 0 is 35, bytes 1..2 the length counted from byte 3 (filled in at the
            // end), bytes 3..5 fixed, 6..7 the probe block length, then the probe's 6-byte header,
            // 2-byte length and data; each template follows as 63, block length, 6-byte header,
            // length, data. All lengths are little endian.
            command[0] = 35;
            command[1] = 0;
            command[2] = 0;
            command[3] = 5;
            command[4] = 0;
            command[5] = 63;
            byte[] probeBlockLength = intToBytes(probeLength + 8, false);
            command[6] = probeBlockLength[0];
            command[7] = probeBlockLength[1];
            int headerIndex = 0;
            while (headerIndex < 6) {
                command[8 + headerIndex] = probeHeader[headerIndex];
                headerIndex++;
            }

            int offset = 8 + headerIndex;
            byte[] probeSize = intToBytes(probeLength, false);
            command[offset++] = probeSize[0];
            command[offset++] = probeSize[1];
            int probeIndex = 0;
            while (probeIndex < probeLength) {
                command[offset + probeIndex] = probe[probeIndex];
                probeIndex++;
            }

            offset += probeIndex;
            for (int templateIndex = 0; templateIndex < templateCount; templateIndex++) {
                byte[] template = templates[templateIndex];
                command[offset++] = 63;
                int templateBlockLength = template.length + 8;
                if (templateBlockLength > 600) {
                    return -2;
                }

                byte[] templateBlockSize = intToBytes(templateBlockLength, false);
                command[offset++] = templateBlockSize[0];
                command[offset++] = templateBlockSize[1];
                int i;
                for (i = 0; i < 6; i++) {
                    command[offset + i] = templateHeader[i];
                }

                offset += i;
                byte[] templateSize = intToBytes(template.length, false);
                command[offset++] = templateSize[0];
                command[offset++] = templateSize[1];
                int j;
                for (j = 0; j < template.length; j++) {
                    command[offset + j] = template[j];
                }

                offset += j;
            }

            // For a 100-byte probe and one 100-byte template the command ends at 227: 8 + 6 + 2 +
            // 100 for the probe and 1 + 2 + 6 + 2 + 100 for the template. The length written is
            // 224, bytes 0xE0, 0x00, and 227 bytes fit one packet.
            byte[] commandSize = intToBytes(offset - 3, false);
            command[1] = commandSize[0];
            command[2] = commandSize[1];
            if (help) {
                Log.e("Prowess SDK 1.1.2 FPS", "=============================");
            }

            if (help) {
                Log.e("Prowess SDK 1.1.2 FPS", "The real Verify Match Command length : " + offset);
            }

            byte[] response;
            if (offset > 1024) {
                // Commands longer than 1024 bytes go out as first, intermediate and last packets
                if (help) {
                    Log.d("Prowess SDK 1.1.2 FPS", "More than One Packet");
                }

                // For 2500 bytes: two full chunks and 452 left, so three packets, with bytes
                // 0..1023 sent as type 65, 1024..2047 as type 1 and 2048..2499 as type 33.
                int fullPackets = offset / 1024;
                int remainder = offset % 1024;
                int packetCount = remainder != 0 ? fullPackets + 1 : fullPackets;
                if (help) {
                    Log.d("Prowess SDK 1.1.2 FPS", "Total Packets: " + packetCount + ", : ");
                }

                if (help) {
                    Log.e("Prowess SDK 1.1.2 FPS", ">>>>>>>=============================");
                }

                response = null;
                int packetNumber = 0;
                while (packetNumber < packetCount) {
                    byte[] packetBuffer = new byte[10500];
                    if (packetNumber == 0) {
                        if (help) {
                            Log.d("Prowess SDK 1.1.2 FPS", "Expecting First Packet n=0 :" + packetNumber);
                        }

                        if (help) {
                            Log.e("Prowess SDK 1.1.2 FPS", "=============================");
                        }

                        System.arraycopy(command, 0, packetBuffer, 3, 1024);
                        byte[] chunk = new byte[1024];
                        System.arraycopy(command, 0, chunk, 0, 1024);
                        // Each chunk is framed on its own: sequence, 1024 data bytes and their
                        // CRC, stuffed, between STX with the chunk's type and ESC ETX.
                        byte[] crc = crc16(chunk);
                        byte[] frame = new byte[1027];
                        frame[0] = packetSeq;
                        System.arraycopy(chunk, 0, frame, 1, 1024);
                        frame[1025] = crc[0];
                        frame[1026] = crc[1];
                        byte[] stuffed = stuffBytes(frame);
                        int packetLength = stuffed.length + 4;
                        byte[] packet = new byte[packetLength];
                        System.arraycopy(stuffed, 0, packet, 2, stuffed.length);
                        packet[0] = STX;
                        packet[1] = 65;
                        packet[packetLength - 2] = ESC;
                        packet[packetLength - 1] = ETX;
                        if (help) {
                            Log.d("Prowess SDK 1.1.2 FPS", "First data packet :\n" + HexString.bufferToHex(packet));
                        }

                        this.flushJunkData();
                        // The chunk is written without reading a reply; packetSeq is advanced
                        // here, and after 1.5 s three bytes are read whose byte 1 must be ACK, or
                        // the match ends with -1. The sequence byte in that reply is not compared.
                        this.sendAndRead("FPS Mode", packet, (byte) 0, out, in);
                        if (help) {
                            Log.i("Prowess SDK 1.1.2 FPS", "Data is Sent.....");
                        }

                        packetSeq++;
                        SystemClock.sleep(1500L);
                        if (this.readBytes(3, in)[1] != ACK) {
                            return -1;
                        }
                    } else {
                        int lastPacket = packetCount - 1;
                        if (packetNumber == lastPacket) {
                            if (help) {
                                Log.d("Prowess SDK 1.1.2 FPS", "Expecting Last Packet n=noofPackets " + packetNumber);
                            }

                            if (help) {
                                Log.e("Prowess SDK 1.1.2 FPS", ">>>>>>>=============================");
                            }

                            byte[] chunk;
                            if (remainder == 0) {
                                if (help) {
                                    Log.i("Prowess SDK 1.1.2 FPS", "Current offsets> j: " + offset);
                                }

                                int chunkStart = lastPacket * 1024;
                                int chunkLength = offset - chunkStart;
                                if (help) {
                                    Log.i("Prowess SDK 1.1.2 FPS", "Current offsets>  packetLength: " + chunkLength);
                                }

                                System.arraycopy(command, chunkStart, packetBuffer, 3, chunkLength);
                                chunk = new byte[chunkLength];
                                System.arraycopy(command, chunkStart, chunk, 0, chunkLength);
                            } else {
                                if (help) {
                                    Log.i("Prowess SDK 1.1.2 FPS", "Current offsets> j: " + offset);
                                }

                                int chunkStart = lastPacket * 1024;
                                int chunkLength = offset - chunkStart;
                                if (help) {
                                    Log.i("Prowess SDK 1.1.2 FPS", "Current offsets>  packetLength: " + chunkLength);
                                }

                                System.arraycopy(command, chunkStart, packetBuffer, 3, chunkLength);
                                chunk = new byte[chunkLength];
                                System.arraycopy(command, chunkStart, chunk, 0, chunkLength);
                            }

                            byte[] crc = crc16(chunk);
                            int frameLength = chunk.length + 3;
                            byte[] frame = new byte[frameLength];
                            frame[0] = packetSeq;
                            System.arraycopy(chunk, 0, frame, 1, chunk.length);
                            frame[frameLength - 2] = crc[0];
                            frame[frameLength - 1] = crc[1];
                            byte[] stuffed = stuffBytes(frame);
                            int packetLength = stuffed.length + 4;
                            byte[] packet = new byte[packetLength];
                            System.arraycopy(stuffed, 0, packet, 2, stuffed.length);
                            packet[0] = STX;
                            packet[1] = 33;
                            packet[packetLength - 2] = ESC;
                            packet[packetLength - 1] = ETX;
                            if (help) {
                                Log.d("Prowess SDK 1.1.2 FPS", "Last data packet :\n" + HexString.bufferToHex(packet));
                            }

                            this.flushJunkData();
                            // The last chunk goes through the acknowledged send, which reads the
                            // verdict frame; it comes back stuffed and is unstuffed here, so the
                            // tests below index the whole frame from its STX.
                            response = unstuffBytes(this.sendPacketsEncoded(new byte[][]{packet}, packetSeq, out, in));
                            if (help) {
                                Log.d("Prowess SDK 1.1.2 FPS", "responseBuffer is :" + HexString.bufferToHex(response));
                            }
                        } else {
                            if (help) {
                                Log.d("Prowess SDK 1.1.2 FPS", "Expecting Intermediate Packets n= " + packetNumber);
                            }

                            if (help) {
                                Log.e("Prowess SDK 1.1.2 FPS", ">>>>>>>=============================");
                            }

                            int chunkStart = packetNumber * 1024;
                            byte[] chunk = new byte[1024];
                            System.arraycopy(command, chunkStart, chunk, 0, 1024);
                            byte[] crc = crc16(chunk);
                            byte[] frame = new byte[1027];
                            frame[0] = packetSeq;
                            System.arraycopy(chunk, 0, frame, 1, 1024);
                            frame[1025] = crc[0];
                            frame[1026] = crc[1];
                            byte[] stuffed = stuffBytes(frame);
                            int packetLength = stuffed.length + 4;
                            byte[] packet = new byte[packetLength];
                            System.arraycopy(stuffed, 0, packet, 2, stuffed.length);
                            packet[0] = STX;
                            packet[1] = 1;
                            packet[packetLength - 2] = ESC;
                            packet[packetLength - 1] = ETX;
                            if (help) {
                                Log.d("Prowess SDK 1.1.2 FPS", "Intermidiate data packet :\n" + HexString.bufferToHex(packet));
                            }

                            this.flushJunkData();
                            this.sendAndRead("FPS Mode", packet, (byte) 0, out, in);
                            packetSeq++;
                            SystemClock.sleep(1500L);
                            if (this.readBytes(3, in)[1] != ACK) {
                                return -1;
                            }
                        }
                    }

                    packetNumber++;
                }
            } else {
                if (help) {
                    Log.d("Prowess SDK 1.1.2 FPS", "Only One Packet");
                }

                if (help) {
                    Log.e("Prowess SDK 1.1.2 FPS", ">>>>>>>=============================");
                }

                System.arraycopy(command, 0, singlePacketBuffer, 3, offset);
                byte[] chunk = new byte[offset];
                System.arraycopy(command, 0, chunk, 0, offset);
                byte[] crc = crc16(chunk);
                int frameLength = offset + 3;
                byte[] frame = new byte[frameLength];
                frame[0] = packetSeq;
                System.arraycopy(chunk, 0, frame, 1, offset);
                frame[frameLength - 2] = crc[0];
                frame[frameLength - 1] = crc[1];
                byte[] stuffed = stuffBytes(frame);
                int packetLength = stuffed.length + 4;
                byte[] packet = new byte[packetLength];
                System.arraycopy(stuffed, 0, packet, 2, stuffed.length);
                packet[0] = STX;
                packet[1] = 97;
                packet[packetLength - 2] = ESC;
                packet[packetLength - 1] = ETX;
                if (help) {
                    Log.d("Prowess SDK 1.1.2 FPS", "First data packet :\n" + HexString.bufferToHex(packet));
                }

                this.flushJunkData();
                // A command of 1024 bytes or less goes as one frame of type 97 and its verdict is
                // read the same way as after a last chunk.
                response = unstuffBytes(this.sendPacketsEncoded(new byte[][]{packet}, packetSeq, out, in));
                if (help) {
                    Log.d("Prowess SDK 1.1.2 FPS", "responseBuffer is :" + HexString.bufferToHex(response));
                }
            }

            // A status of 5, read at byte 5 when byte 2 is ESC and at byte 4 otherwise, ends with
            // 0, or with -4 when byte 6 or 7 is -6.
            if (response[2] == ESC && response[5] == 5 || response[2] != ESC && response[4] == 5) {
                if (response[6] == -6 || response[7] == -6) {
                    result = -4;
                    if (help) {
                        Log.e("Prowess SDK 1.1.2 FPS", "Resbuff FA Timeout happened Verify Match : " + -4);
                    }
                }

                return result;
            }

            // Byte 3 of 35 with byte 4 of 3, byte 7 of 1 and byte 8 other than -1 is a match, and
            // the result is byte 8 plus one, so 2 gives 3. Any other reply with byte 3 of 35 gives
            // 0, and one without it gives -2.
            if (response[3] == 35) {
                if (response[4] == 3) {
                    if (response[7] == 1 && response[8] != -1) {
                        result = response[8] + 1;
                        if (help) {
                            Log.d("Prowess SDK 1.1.2 FPS", "Resbuff Verify Match : " + result + ", resbuf: " + (int) response[8]);
                        }
                    } else if (help) {
                        Log.d("Prowess SDK 1.1.2 FPS", "In else Verify DID NOT Match : " + 0);
                    }
                }

                if (help) {
                    Log.e("Prowess SDK 1.1.2 FPS", "Result of Verify Match : " + result);
                }

                return result;
            }

            return -2;
        } catch (Exception ex) {
            if (help) {
                Log.d("Prowess SDK 1.1.2 FPS", ">>> Exception in Verify Match : " + ex);
                ex.printStackTrace();
            }

            return -2;
        }
    }

    /**
     * SystemClock.sleep does not throw InterruptedException; an interrupt is deferred until the
     * next interruptible operation.
     */
    private void sleepMillis(int millis) {
        try {
            SystemClock.sleep((long) millis);
        } catch (Exception ex) {
            ex.printStackTrace();
            this.returnCode = -1;
        }
    }

    /**
     * Schedules the flush task on the static timer after delay milliseconds; cancelTimer stops it.
     */
    private void startTimeout(long delay) {
        try {
            flushTimer = new Timer();
            this.timerTask = this.newFlushTask();
            if (help) {
                Log.d("Prowess SDK 1.1.2 FPS", "<<<<< <<<< <<< << < Timer Started > >> >>> >>>> >>>>>");
            }

            flushTimer.schedule(this.timerTask, delay);
        } catch (Exception ex) {
            this.returnCode = -1;
        }
    }

    // Drains unsolicited input until the flush timer sets flushDone
    class ReaderThread extends Thread {
        private ReaderThread() {
        }

        @Override
        public void run() {
            try {
                while (true) {
                    int available;
                    synchronized (FPS.this.inStream) {
                        available = FPS.this.inStream.available();
                    }

                    SystemClock.sleep(50L);
                    if (available == 0 && !FPS.this.flushDone) {
                        continue;
                    }

                    SystemClock.sleep(25L);
                    if (FPS.this.flushDone) {
                        break;
                    }

                    if (available > 0 && !FPS.this.flushDone) {
                        byte[] junk = new byte[available];
                        synchronized (FPS.this.inStream) {
                            FPS.this.inStream.read(junk);
                        }
                    }

                    SystemClock.sleep(50L);
                }
            } catch (Exception ex) {
                FPS.this.flushDone = true;
                ex.printStackTrace();
            }

            super.run();
        }
    }

    /**
     * Capture kinds stored in mode; the three image kinds select the imageCmd settings, and
     * bGetMinutiaeData picks its data source by them.
     */
    private enum CaptureMode {
        INVALID_MODE,
        Template_Mode,
        Compresed_Mode,
        Uncompressed_Mode,
        Wsq_Mode
    }
}
