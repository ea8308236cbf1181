package com.evdetra.api;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class Printer {

	/**
	 * Copied from Setup.help once when the class loads, so later changes to Setup.help are not
	 * seen here.
	 */
	static volatile boolean help = Setup.help;

	private int imageHeight;
	private int imageWidth;
	private TimerTask pollTask;
	private Timer pollTimer;
	private InputStream input;
	private OutputStream output;
	int errorCode = 0;
	private int batteryState = 0;
	private int bitsPerPixel;
	private int dataOffset;
	private int elapsedTicks;
	private int fileSize;
	private int fileType;
	private int imageDataSize;
	private long pollIntervalMs = 200;

	volatile boolean stopped = false;

	InputDrainer drainer;
	private long timeoutMs = 15000;

	private TimerTask cleanupTask;

	private static Timer sharedTimer;

	static volatile boolean busy;
	private static Vector<PrintItem> commandQueue;

	private boolean altDither = false;

	private class PrintItem {

		public boolean flagged;
		public byte code;
		public String text;
		public byte[] binary = null;
		public boolean isText = true;

	}

	// Reads a 16-bit value; paramBoolean selects big-endian byte order
	private int readInt16(byte[] paramArrayOfByte, int paramInt,
			boolean paramBoolean) {
		byte[] arrayOfByte = new byte[2];
		if (paramBoolean) {
			arrayOfByte[0] = paramArrayOfByte[paramInt];
			arrayOfByte[1] = paramArrayOfByte[(paramInt + 1)];
		} else {
			arrayOfByte[0] = paramArrayOfByte[(paramInt + 1)];
			arrayOfByte[1] = paramArrayOfByte[paramInt];
		}
		// Little-endian {0x42, 0x4D} becomes "4D42", which is 19778; the result is never negative.
		return Integer.parseInt(HexString.bufferToHex(arrayOfByte), 16);
	}

	// Parses the BMP file and info headers; only 384 pixel wide 24 or 32 bit images are accepted
	private boolean readBitmapHeader(File file, InputStream imgInStream) {
		byte[] arrayOfByte1 = new byte[14];
		byte[] arrayOfByte2 = new byte[40];
		try {
			int j = imgInStream.read(arrayOfByte1, 0, 14);
			// Any positive count passes, so a short read leaves zeros in the unread tail of the
			// array.
			if ((j > 0) || (j == 14)) {
				byte[] arrayOfByte4 = new byte[2];
				System.arraycopy(arrayOfByte1, 0, arrayOfByte4, 0, 2);
				this.fileType = readInt16(arrayOfByte4, 0, false);
				byte[] arrayOfByte5 = new byte[4];
				System.arraycopy(arrayOfByte1, 2, arrayOfByte5, 0, 4);
				this.fileSize = readInt32(arrayOfByte5, 0, false);
				byte[] arrayOfByte6 = new byte[4];
				System.arraycopy(arrayOfByte1, 10, arrayOfByte6, 0, 4);
				this.dataOffset = readInt32(arrayOfByte6, 0, false);
				// 19778 is 0x4D42, the BMP "BM" signature read little-endian.
				if (this.fileType != 19778) {
					imgInStream.close();
					return false;
				}
				j = imgInStream.read(arrayOfByte2, 0, 40);
				if ((j > 0) || (j == 40)) {
					byte[] arrayOfByte7 = new byte[4];
					System.arraycopy(arrayOfByte2, 0, arrayOfByte7, 0, 4);
					this.elapsedTicks = readInt32(arrayOfByte7, 0, false);
					byte[] arrayOfByte8 = new byte[4];
					System.arraycopy(arrayOfByte2, 4, arrayOfByte8, 0, 4);
					this.imageWidth = readInt32(arrayOfByte8, 0, false);
					byte[] arrayOfByte9 = new byte[4];
					System.arraycopy(arrayOfByte2, 8, arrayOfByte9, 0, 4);
					this.imageHeight = readInt32(arrayOfByte9, 0, false);
					byte[] arrayOfByte10 = new byte[2];
					System.arraycopy(arrayOfByte2, 14, arrayOfByte10, 0, 2);
					// altDither ends true only for 24-bit data.
					this.altDither = false;
					if ((arrayOfByte10[0] == 24) && (arrayOfByte10[1] == 0)) {
						this.altDither = true;
						if (help) {
							Log.d("Prowess SDK 1.1.2 Printer", "By Data Image is of 24 bit\n");
						}
					} else if ((arrayOfByte10[0] == 32)
							&& (arrayOfByte10[1] == 0)) {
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
					
					// Fields parsed before a failing check keep their new values; bitsPerPixel and
					// imageDataSize are set only when every check passes.
					if (this.imageWidth != 384) {
						return false;
					}

					// Height must be even and at least 8 rows; 7 or 9 rows are rejected.
					if ((this.imageHeight % 2 != 0) || (this.imageHeight < 8))
					{
						return false;
					}
					
					
					this.bitsPerPixel = readInt16(arrayOfByte10, 0, false);
					byte[] arrayOfByte11 = new byte[4];
					System.arraycopy(arrayOfByte2, 20, arrayOfByte11, 0, 4);
					this.imageDataSize = readInt32(arrayOfByte11, 0, false);
					return true;
				}
			}
		} catch (IOException localIOException) {
			localIOException.printStackTrace();
			return false;
		}
		return false;
	}

	private boolean isNumericWithin(String paramString, int paramInt) {

		// Null or longer than paramInt fails and an empty string passes; only ASCII 0 to 9 count
		// as digits.
		if (paramString == null || paramString.length() > paramInt) {
			return false;
		}
		byte[] arrayOfByte = paramString.getBytes();
		for (int i = 0; i < arrayOfByte.length; i++) {
			if ((arrayOfByte[i] >= 48) && (arrayOfByte[i] <= 57))
				continue;
			return false;
		}
		return true;
	}

	private int printWithRetries(int paramInt) {
		int j = 0;
		if (commandQueue.isEmpty()) {
			// An empty queue returns -8 before any flush.
			return -8;
		}

		this.flushJunkData();
		for (int i = 0; i < paramInt; i++) {
			// The first queued item's code picks the batch style for every pass.
			if (isLandscapeFont(commandQueue.get(0).code)) {
				j = printSingleBatches();
			} else {
				j = printQuadBatches();
			}
			// Stops at the first non-zero result; a count of zero or less returns 0 after the
			// flush.
			if (j != 0) {
				return j;
			}

		}
		return j;
	}

	// Reads a 32-bit value; paramBoolean selects big-endian byte order
	private int readInt32(byte[] paramArrayOfByte, int paramInt,
			boolean paramBoolean) {
		byte[] arrayOfByte = new byte[4];
		if (paramBoolean) {
			arrayOfByte[0] = paramArrayOfByte[paramInt];
			arrayOfByte[1] = paramArrayOfByte[(paramInt + 1)];
			arrayOfByte[2] = paramArrayOfByte[(paramInt + 2)];
			arrayOfByte[3] = paramArrayOfByte[(paramInt + 3)];
		} else {
			arrayOfByte[0] = paramArrayOfByte[(paramInt + 3)];
			arrayOfByte[1] = paramArrayOfByte[(paramInt + 2)];
			arrayOfByte[2] = paramArrayOfByte[(paramInt + 1)];
			arrayOfByte[3] = paramArrayOfByte[paramInt];
		}
		// The value passes through hex text, so little-endian {0x80, 0x01, 0x00, 0x00} becomes
		// "00000180", which is 384; text of 80000000 or more makes parseInt throw
		// NumberFormatException.
		return Integer.parseInt(HexString.bufferToHex(arrayOfByte), 16);
	}

	private TimerTask createPollTask() {
		return new PrinterThreadStopTask(this);
	}

	private int bucketOf15(int paramInt) {

		// Buckets of 15: 15 gives 0, 16 and 30 give 1, 31 gives 2, 240 gives 15, anything above
		// 240 gives 16, and negatives give 0.
		if (paramInt <= 15) {
			return 0;
		}
		if ((paramInt > 15) && (paramInt <= 30)) {
			return 1;
		}
		if ((paramInt > 30) && (paramInt <= 45)) {
			return 2;
		}
		if ((paramInt > 45) && (paramInt <= 60)) {
			return 3;
		}
		if ((paramInt > 60) && (paramInt <= 75)) {
			return 4;
		}
		if ((paramInt > 75) && (paramInt <= 90)) {
			return 5;
		}
		if ((paramInt > 90) && (paramInt <= 105)) {
			return 6;
		}
		if ((paramInt > 105) && (paramInt <= 120)) {
			return 7;
		}
		if ((paramInt > 120) && (paramInt <= 135)) {
			return 8;
		}
		if ((paramInt > 135) && (paramInt <= 150)) {
			return 9;
		}
		if ((paramInt > 150) && (paramInt <= 165)) {
			return 10;
		}
		if ((paramInt > 165) && (paramInt <= 180)) {
			return 11;
		}
		if ((paramInt > 180) && (paramInt <= 195)) {
			return 12;
		}
		if ((paramInt > 195) && (paramInt <= 210)) {
			return 13;
		}
		if ((paramInt > 210) && (paramInt <= 225)) {
			return 14;
		}
		if ((paramInt > 225) && (paramInt <= 240)) {
			return 15;
		}

		return 16;
	}

	private void startPolling() {

		try {

			this.drainer = new InputDrainer();
			this.drainer.start();
			this.pollTimer = new Timer();
			this.pollTask = createPollTask();
			// The drainer starts first, then the poll task runs once after pollIntervalMs, 200 ms
			// by default.
			this.pollTimer.schedule(this.pollTask, pollIntervalMs);

		} catch (Exception localException1) {
			this.errorCode = -1;
			return;
		}
	}

	private int decodeStatus(byte paramByte) {

		if (help) {
			Log.d("RETURNCODE", "INSIDE VERIFY" + paramByte);
		}
		// Only 0x80 gives 0; 65, 66, 72, 68 and 80 give -2, -3, -4, -5 and -7 after pauseBriefly,
		// and anything else gives -1 with no pause.
		if (paramByte == -128) {

			return 0;
		}
		if (paramByte == 65) {

			pauseBriefly();
			return -2;
		}
		if (paramByte == 66) {

			pauseBriefly();
			return -3;
		}
		if (paramByte == 72) {

			pauseBriefly();
			return -4;
		} else if (paramByte == 68) {

			pauseBriefly();
			return -5;
		}

		if (paramByte == 80) {

			pauseBriefly();
			return -7;
		}

		return -1;
	}

	private int toDensityLevel(int paramInt) {
		// Steps of 24, except that level 7 covers 169 to 216: 100 gives 4, 200 gives 7, and 241 or
		// more gives 9.
		if (paramInt <= 24)
			return 0;
		if ((paramInt > 24) && (paramInt <= 48))
			return 1;
		if ((paramInt > 48) && (paramInt <= 72))
			return 2;
		if ((paramInt > 72) && (paramInt <= 96))
			return 3;
		if ((paramInt > 96) && (paramInt <= 120))
			return 4;
		if ((paramInt > 120) && (paramInt <= 144))
			return 5;
		if ((paramInt > 144) && (paramInt <= 168))
			return 6;
		if ((paramInt > 168) && (paramInt <= 216))
			return 7;
		if ((paramInt > 216) && (paramInt <= 240)) {
			return 8;
		}
		return 9;
	}

	private void stopPolling() {

		try {
			this.drainer.interrupt();
			this.drainer = null;
			this.pollTimer.cancel();
			this.pollTask = null;
			this.pollTimer = null;
			this.drainer = null;
			// Setting stopped also makes a running InputDrainer leave its loop.
			this.stopped = true;
		} catch (Exception localException) {
			this.errorCode = -1;
			return;
		}
	}

	private int getBatteryStatus(OutputStream paramOutputStream,
			InputStream paramInputStream) {

		this.batteryState = 0;

		if (help) {
			Log.d("Prowess SDK 1.1.2 Printer", "inside iGetBatteryStatus1 command");
		}
		int j = 0;
		byte[] arrayOfByte1 = new byte[10];
		byte[] arrayOfByte2 = { -118, -51, -106, 4 };
		if ((paramInputStream != null) && (paramOutputStream != null)) {
			flushJunkData();

			// busy is cleared before the wait, so only a set made while waiting ends the loop with
			// -11; the loop polls available() without sleeping.
			busy = false;
			try {
				paramOutputStream.flush();
				startTimeout();
				SystemClock.sleep(50);
				paramOutputStream.write(arrayOfByte2);
				if (help) {
					Log.e("Prowess SDK 1.1.2 Printer", "Batery status Cmd: " + HexString.bufferToHex(arrayOfByte2));
				}
				SystemClock.sleep(500);

				synchronized (paramInputStream) {
					do {
						if (busy) {
							errorCode = -1;
							stopTimeout();
							return -11;
						}
					} while (paramInputStream.available() <= 0);
					stopTimeout();
					j = paramInputStream.read(arrayOfByte1);
				}

				if (help) {
					Log.e("Prowess SDK 1.1.2 Printer", "response of Batery status: " + HexString.bufferToHex(arrayOfByte1, 0, j));
				}
				if (j <= 0) {
					return -1;
				}
				try {
					// A leading 0x80 left over from an earlier status response is dropped
					if ((arrayOfByte1[0] == -128) && (arrayOfByte1[1] == -118))
					{
						if (help) {
							Log.d("Prowess SDK 1.1.2 Printer","Flushing the 80 received as first byte");
						}
						// j is not reduced after the shift, so the 7 and 8 length checks below
						// still count the dropped 0x80 byte.
						byte[] temp = new byte[j - 1];
						System.arraycopy(arrayOfByte1, 1, temp, 0, j - 1);
						System.arraycopy(temp, 0, arrayOfByte1, 0, j - 1);
					}
					if (arrayOfByte1[0] != -118) {
						if (help) {
							Log.d("Prowess SDK 1.1.2 Printer", "8a Not Received....");
						}
						return -1;
					}
				} catch (Exception res) {
					return -1;
				}
				// Battery level digits come as low nibbles, packed into BCD bytes
				byte[] arrayOfByte3 = new byte[1];
				if (j == 7) {
					if (help) {
						Log.d("Prowess SDK 1.1.2 Printer", "Response of Batry stat for 2 bytes");
					}

					// Two digit nibbles make one BCD byte that parseInt then reads as decimal: low
					// nibbles 4 and 7 give 0x47, hex text "47", level 47.
					arrayOfByte3[0] = ((byte) ((byte) (arrayOfByte1[3] & 0xF) << 4 | (byte) (arrayOfByte1[4] & 0xF)));

				} else {

					if (j == 8) {

						if (help) {
							Log.d("Prowess SDK 1.1.2 Printer", "Response of Batry stat for 3 bytes");
						}
						// Three digits need two bytes: low nibbles 1, 0 and 0 give {0x01, 0x00},
						// hex text "0100", level 100.
						arrayOfByte3 = new byte[] { (byte) (0 | (byte) (arrayOfByte1[3] & 0xF)),
								(byte) ((byte) (0 | (byte) (arrayOfByte1[4] & 0xF)) << 4 | (byte) (0 | (byte) (arrayOfByte1[5] & 0xF))) };

					} else {

						return -1;
					}
				}

				String str = HexString.bufferToHex(arrayOfByte3);
				if (help) {
					Log.d("Prowess SDK 1.1.2 Printer", "Response of Batry stat command <1>: " + str);
				}
				int i = Integer.parseInt(str);
				if (help) {
					Log.d("Prowess SDK 1.1.2 Printer", "Response of Batry stat command <2>: " + i);
				}
				return i;
			} catch (Exception localException) {
				if (help) {
					Log.d("Prowess SDK 1.1.2 Printer", "Exception Generated...!");
				}
				return -1;
			}
		}
		// -10 means a stream was null and no command was sent.
		return -10;
	}

	private void flushJunkData() {
		try {
			if (help)
				Log.i("Prowess SDK 1.1.2 Printer", "FlushJunkData");
			this.stopped = false;
			startPolling();
			// This wait has no limit of its own and ends only when another thread sets stopped,
			// such as the drainer after a read failure.
			do {
				SystemClock.sleep(50);
			} while (!this.stopped);
			stopPolling();
			stopPolling();

			SystemClock.sleep(500);
			return;
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}

	private static boolean isLandscapeFont(byte paramByte) {
		if (help) {
			Log.d("Prowess SDK 1.1.2 Printer", "getFontOrientation Font : " + paramByte);
		}

		int lit = paramByte & 0xFF;

		// True when bits 0x80, 0x40 and 0x10 are all set, whatever bits 0x20 and 0x0F hold, so
		// 0xD0 to 0xDF and 0xF0 to 0xFF are landscape and 0xC0 is not.
		if ((lit & 0xFFFFFFD0) == 208) {
			if (help) {
				Log.d("Prowess SDK 1.1.2 Printer", "getFontOrientation True: " + lit);
			}
			return true;
		}
		if (help) {
			Log.d("Prowess SDK 1.1.2 Printer", "getFontOrientation False : " + lit);
		}
		return false;
	}

	private String getSerialNumber(OutputStream paramOutputStream,
			InputStream paramInputStream) {

		int j = 0;
		byte[] arrayOfByte1 = new byte[25];
		byte[] arrayOfByte2 = { -118, -51, -103, 4 };
		try {
			flushJunkData();

			busy = false;
			paramOutputStream.flush();
			SystemClock.sleep(100);
			if (help) {
				Log.d("Prowess SDK 1.1.2 Printer", "Get Serial Number Command : " + HexString.bufferToHex(arrayOfByte2));
			}
			paramOutputStream.write(arrayOfByte2);
			startTimeout();
			SystemClock.sleep(500);
			synchronized (paramInputStream) {
				do {
					if (busy) {
						errorCode = -1;
						stopTimeout();
						errorCode = -11;
						return null;
					}
				} while (paramInputStream.available() <= 0);
				stopTimeout();
				j = paramInputStream.read(arrayOfByte1);
			}

			if (help) {
				Log.e("Prowess SDK 1.1.2 Printer", "Get Serial status: " + HexString.bufferToHex(arrayOfByte1));
			}

			if (j > 0) {
				// Skips three leading bytes and the last byte; a reply under four bytes makes the
				// String constructor throw, ending in null with errorCode -1.
				String str = new String(arrayOfByte1, 3, j - 4).trim();

				if (help) {
					Log.e("Prowess SDK 1.1.2 Printer", "Get Serial status: " + str);
				}
				errorCode = 0;
				return str;
			}
			errorCode = -1;
			return null;
		} catch (Exception localException) {
			if (help) {
				Log.d("Prowess SDK 1.1.2 Printer", "Exception Generated...!");
				localException.printStackTrace();
			}
		}
		errorCode = -1;
		return null;
	}

	private TimerTask createTimeoutTask() {
		return new PrinterTimeoutTask(this);
	}

	private boolean isPrintableChar(byte paramByte) {
		// Accepts uppercase A to Z, digits, space and + $ % - . /, while lowercase letters fail.
		if ((paramByte >= 65) && (paramByte <= 90)) {
			return true;
		}
		if ((paramByte >= 48) && (paramByte <= 57)) {
			return true;
		}
		if ((paramByte == 32) || (paramByte == 43) || (paramByte == 36)
				|| (paramByte == 37) || (paramByte == 45) || (paramByte == 46)
				|| (paramByte == 47)) {
			return true;
		}
		return false;
	}

	private String getFirmwareVersion(OutputStream paramOutputStream,
			InputStream paramInputStream) {

		int j = 0;
		byte[] arrayOfByte1 = new byte[25];
		byte[] arrayOfByte2 = { -118, -54, 4 };
		try {
			flushJunkData();

			busy = false;
			paramOutputStream.flush();
			SystemClock.sleep(100);
			if (help) {
				Log.d("Prowess SDK 1.1.2 Printer", "Get Firmware Number Command : " + HexString.bufferToHex(arrayOfByte2));
			}
			paramOutputStream.write(arrayOfByte2);
			startTimeout();
			SystemClock.sleep(500);
			synchronized (paramInputStream) {
				do {
					if (busy) {
						errorCode = -1;
						stopTimeout();
						errorCode = -11;
						return null;
					}
				} while (paramInputStream.available() <= 0);
				stopTimeout();
				j = paramInputStream.read(arrayOfByte1);
			}

			if (help && j > 0) {
				Log.e("Prowess SDK 1.1.2 Printer", "Get Firmware Number Status: " + HexString.bufferToHex(arrayOfByte1));
			}
			if (j > 0) {
				// Skips two leading bytes and the last byte; a reply under three bytes ends in
				// null with errorCode -1.
				String str = new String(arrayOfByte1, 2, j - 3).trim();

				Log.e("Prowess SDK 1.1.2 Printer", "Get Firmware Number Status: " + str);
				errorCode = 0;
				return str;
			}
			errorCode = -1;
			return null;
		} catch (Exception localException) {
			if (help) {
				Log.d("Prowess SDK 1.1.2 Printer", "Exception Generated...!");
				localException.printStackTrace();
			}
		}
		errorCode = -1;
		return null;
	}

	private void startTimeout() {
		try {
			// sharedTimer is static, so all Printer objects share it; each start replaces it, and
			// stopTimeout cancels whichever timer was started last.
			sharedTimer = new Timer();
			this.cleanupTask = createTimeoutTask();
			if (help) {
				Log.d("Prowess SDK 1.1.2 Printer", "<<<<<<<<<<<<<<<<Timer Started>>>>>>>>>>>>>>>");
			}
			sharedTimer.schedule(this.cleanupTask, timeoutMs);
		} catch (Exception localException) {
			this.errorCode = -1;
		}
	}

	private int testPrint(OutputStream paramOutputStream,
			InputStream paramInputStream) {

		int j = 0;
		byte[] arrayOfByte1 = new byte[5];
		byte[] arrayOfByte2 = { -118, -63, 4 };
		if ((paramInputStream != null) && (paramOutputStream != null)) {
			try {
				flushJunkData();

				busy = false;
				paramOutputStream.flush();
				SystemClock.sleep(200);
				if (help) {
					Log.d("Prowess SDK 1.1.2 Printer", "Printer TestPrint Command : " + HexString.bufferToHex(arrayOfByte2));
				}
				paramOutputStream.write(arrayOfByte2);
				SystemClock.sleep(50);
				startTimeout();
				Date localDate1 = new Date();
				synchronized (paramInputStream) {
					do {
						if (busy) {
							this.errorCode = -11;
							stopTimeout();
							return -11;
						}
						SystemClock.sleep(200);
					} while (paramInputStream.available() <= 0);
					stopTimeout();
					SystemClock.sleep(100);

					j = paramInputStream.read(arrayOfByte1);
					if (help) {
						Log.e("Prowess SDK 1.1.2 Printer", "Test prn Resp = " + HexString.bufferToHex(arrayOfByte1, 0, j));
					}
				}
				Date localDate2 = new Date();
				// l runs from just after the command write to the end of the first read; under
				// 1200 ms it adds a 4500 ms wait before draining.
				long l = localDate2.getTime() - localDate1.getTime();

				if (help) {
					Log.e("Prowess SDK 1.1.2 Printer", "Should i wait : " + l);
				}
				if (arrayOfByte1[0] != -128) {
					return decodeStatus(arrayOfByte1[0]);
				}

				// A quick acknowledgement means the test page is still printing
				if (l < 1200) {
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
				if (arrayOfByte1[0] == -128) {
					boolean freflag = false;
					int gotStatus = -1;
					gotStatus = arrayOfByte1[0];
					// Drain further responses and keep the first status that is not 0x80
					do {
						if (paramInputStream.available() <= 0)
							break;

						byte[] temp = new byte[25];
						SystemClock.sleep(250);
						j = paramInputStream.read(temp);
						if (help) {
							Log.e("Prowess SDK 1.1.2 Printer", "<" + j + ">Flushing Additional on 80 "
									+ HexString.bufferToHex(temp, 0, j));
						}
						// Once a status is found, later reads are still drained but ignored, so
						// the first byte other than 0x80 wins.
						if (freflag)
							continue;
						for (int k = 0; k < j; k++) {
							if (temp[k] != -128) {
								gotStatus = temp[k];
								freflag = true;
								break;
							}
						}

					}

					while (true);
					// With no such byte the result is decodeStatus of 0x80, which is 0.
					if (freflag) {
						return decodeStatus((byte) gotStatus);
					}
					if (help) {
						Log.d("Prowess SDK 1.1.2 Printer", "Test print success" + arrayOfByte1[0] + "\n"
								+ HexString.bufferToHex(arrayOfByte1));
					}

					if (help) {
						Log.e("Prowess SDK 1.1.2 Printer", "Out of API");
					}
					return decodeStatus(arrayOfByte1[0]);
				}
				while (paramInputStream.available() > 0) {
					if (help) {
						Log.e("Prowess SDK 1.1.2 Printer", "Flushing");
					}
					paramInputStream.read(new byte[200]);
					SystemClock.sleep(500);
				}
				return decodeStatus(arrayOfByte1[0]);
			} catch (IOException localIOException) {
				if (help) {
					Log.d("Prowess SDK 1.1.2 Printer", "Exception Generated...!");
				}
				localIOException.printStackTrace();
				return -1;
			}
		}
		return -1;
	}

	final void stopTimeout() {
		try {
			// With no timer running, cancel throws NullPointerException, which is caught and sets
			// errorCode to -1.
			sharedTimer.cancel();
			this.cleanupTask = null;
			sharedTimer = null;
			if (help) {
				Log.d("Prowess SDK 1.1.2 Printer", "<<<<<<<<<<<<<<<<Timer canceled>>>>>>>>>>>>>>>");
			}
		} catch (Exception localException) {
			this.errorCode = -1;
		}
	}

	private int diagnose(OutputStream paramOutputStream,
			InputStream paramInputStream) {

		byte[] arrayOfByte1 = new byte[10];
		byte[] arrayOfByte2 = { -118, -64, 4 };
		if ((paramInputStream != null) && (paramOutputStream != null)) {
			flushJunkData();

			busy = false;
			try {
				paramOutputStream.flush();
				paramOutputStream.write(arrayOfByte2);

				if (help) {
					Log.d("Prowess SDK 1.1.2 Printer", "Printer Diagnose Command : " + HexString.bufferToHex(arrayOfByte2));
				}
				startTimeout();
				SystemClock.sleep(500);
				synchronized (paramInputStream) {
					do {
						if (busy) {
							errorCode = -1;
							stopTimeout();
							return -11;
						}
					} while (paramInputStream.available() <= 0);
					stopTimeout();
					paramInputStream.read(arrayOfByte1);
				}
				SystemClock.sleep(1000);
				if (help) {
					Log.d("Prowess SDK 1.1.2 Printer", "Printer diagnose Resp " + HexString.bufferToHex(arrayOfByte1));
				}
			} catch (IOException localIOException) {
				if (help) {
					Log.d("Prowess SDK 1.1.2 Printer", "printer diagnose exception");
				}
				localIOException.printStackTrace();
			}
			// If the write or read fails, the buffer stays zero and decodes to -1.
			return decodeStatus(arrayOfByte1[0]);
		}
		return -1;
	}

	// Frame: 0x8A 0xC6 0x9A, length (high byte, low byte), payload, 0x04
	private byte[] buildDataFrame(byte[] paramArrayOfByte) {
		try {
			ByteBuffer localByteBuffer = new ByteBuffer();
			localByteBuffer.appendByte((byte) Integer.parseInt("8A", 16));
			localByteBuffer.appendByte((byte) Integer.parseInt("C6", 16));
			localByteBuffer.appendByte((byte) Integer.parseInt("9A", 16));
			int i;
			if (paramArrayOfByte != null)
				i = paramArrayOfByte.length;
			else
				i = 0;
			// The length is big-endian in two bytes: a 300-byte payload gives 0x01 0x2C, and
			// lengths above 65535 keep only the low 16 bits. A null payload yields the six-byte
			// frame 8A C6 9A 00 00 04.
			localByteBuffer.appendByte((byte) (i >> 8 & 0xFF));
			localByteBuffer.appendByte((byte) (i & 0xFF));
			if (i > 0) {
				localByteBuffer.appendBytes(paramArrayOfByte);
			}
			localByteBuffer.appendByte((byte) 4);
			return localByteBuffer.getBuffer();
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		return null;
	}

	private int paperFeed(OutputStream paramOutputStream,
			InputStream paramInputStream) {

		byte[] arrayOfByte1 = new byte[1];
		byte[] arrayOfByte2 = { -118, -62, 4 };
		if ((paramInputStream != null) && (paramOutputStream != null))
			try {
				paramOutputStream.flush();
				paramOutputStream.write(arrayOfByte2);
				SystemClock.sleep(500);
				synchronized (paramInputStream) {
					// This read has no timeout and blocks until the printer sends a byte; after an
					// exception the zero byte decodes to -1.
					paramInputStream.read(arrayOfByte1);
				}

				SystemClock.sleep(1800);

				if (help) {
					Log.d("Prowess SDK 1.1.2 Printer", "PaperFeed" + HexString.bufferToHex(arrayOfByte1));
				}
			} catch (Exception localException) {
				if (help) {
					Log.d("Prowess SDK 1.1.2 Printer", "Exception Generated...!");
				}
				localException.printStackTrace();
			}
		else {
			return -1;
		}
		return decodeStatus(arrayOfByte1[0]);

	}

	private byte[] buildFrame(byte[] paramArrayOfByte) {
		try {
			ByteBuffer localByteBuffer = new ByteBuffer();
			localByteBuffer.appendByte((byte) Integer.parseInt("8A", 16)); // 0x8A,0xC3
			localByteBuffer.appendByte((byte) Integer.parseInt("C3", 16));
			localByteBuffer.appendBytes(paramArrayOfByte);
			localByteBuffer.appendByte((byte) 4);
			return localByteBuffer.getBuffer();
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		return null;
	}

	// Discards pending input until stopped is set
	class InputDrainer extends Thread {
	
		private InputDrainer() {
		}

		@Override
		public void run() {
			try {

				while (true) {
					int i = 0;

					// Locks the same object the command methods lock while waiting for a reply, so
					// drained bytes and response reads never interleave on that stream.
					synchronized (Printer.this.input) {

						i = Printer.this.input.available();
					}

					SystemClock.sleep(50);
					if ((i != 0) || (Printer.this.stopped))

					{
						SystemClock.sleep(25);
						if (Printer.this.stopped) {
							break;
						}

						if ((i > 0) && (!(Printer.this.stopped))) {
							byte[] arrayOfByte = new byte[i];

							synchronized (Printer.this.input) {

								Printer.this.input.read(arrayOfByte);
							}

						}
						SystemClock.sleep(50);
					}
				}
			} catch (Exception localException) {
				// Setting stopped here lets the flushJunkData wait end even when the drainer fails
				// early.
				Printer.this.stopped = true;

				localException.printStackTrace();
			}

			super.run();
		}

	}

}
