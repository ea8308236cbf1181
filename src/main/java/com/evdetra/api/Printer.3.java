package com.evdetra.api;
import android.os.SystemClock;
import android.util.Log;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Printer {
	
	private static final String TAG = "Prowess SDK 1.1.2 Printer";

	static volatile boolean busy;
	// Verbose or not for log.
	static volatile boolean help = Setup.help;
	private int imageWidth;
	private int imageHeight;
	private int batteryState = 0;
	private InputStream input;
	private OutputStream output;

	// Reads and discards whatever arrives on the input stream until the printer is stopped.
	class InputDrainer extends Thread {
		private InputDrainer() {
		}

		@Override
		public void run() {
			try {
				while (true) {
					int n;
					synchronized (Printer.this.input) {
						n = Printer.this.input.available();
					}
					SystemClock.sleep(50L);
					// When nothing is available, the loop goes on polling until stopped is set.
					if (n == 0 && !Printer.this.stopped) {
						continue;
					}
					SystemClock.sleep(25L);
					if (Printer.this.stopped) {
						break;
					}
					if (n > 0 && !Printer.this.stopped) {
						byte[] buf = new byte[n];
						synchronized (Printer.this.input) {
							Printer.this.input.read(buf);
						}
					}
					SystemClock.sleep(50L);
				}
			} catch (Exception localException) {
				Printer.this.stopped = true;
				localException.printStackTrace();
			}
			super.run();
		}
	}

	/**
	 * Returns a new array one longer, with paramByte first and the input after it.
	 */
	private static byte[] prependByte(byte paramByte, byte[] paramArrayOfByte) {
		byte[] arrayOfByte = new byte[1 + paramArrayOfByte.length];
		arrayOfByte[0] = paramByte;
		System.arraycopy(paramArrayOfByte, 0, arrayOfByte, 1, paramArrayOfByte.length);
		return arrayOfByte;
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

		int buf[] = new int[4];
		buf[0] = 0x8a;
		buf[1] = 0xc6;
		buf[2] = 0x94;
		int fdbyte[] = new int[2];
		// A row has imageWidth/8 entries and must fit in 48, so imageWidth can be at most 384.
		int bufTemp[] = new int[48];
		int dataCodesTmp[] = new int[48];
		int prevCodesTmp[] = new int[290];
		int setcodesTmp[] = new int[290];
		int encoderOutput[] = new int[290];

		int buflength = 0;
		int encodedRowByteCount = 0;
		int packetCtr = 1;

		// Rows are visited from the last one up to the first.
		for (int i = this.imageHeight - 1; i >= 0; i--) {
			for (int j = 0; j < this.imageWidth / 8; j++) {
				bufTemp[j] = pixels[this.imageWidth / 8 * i + j];
			}

			int cntWHITECur = 0;
			int cntBLACKCur = 0;
			int state = START;
			int dataCount = 0;
			// setcodesTmp[0] is kept for the repeat count of the row
			int codesCount = 1;
			for (int t = 0; t < this.imageWidth / 8; t++) {
				int value = bufTemp[t];
				if (value == WHITE) {
					if (state != START) {
						if (state == WHITE_RUN) {
							if (dataCount != 0 && cntWHITECur == 2) {
								cntWHITECur++;
								setcodesTmp[codesCount++] = 0x24;
								setcodesTmp[codesCount++] = dataCount;
								for (int k2 = 0; k2 < dataCount; k2++) {
									setcodesTmp[codesCount++] = dataCodesTmp[k2];
								}
								cntBLACKCur = 0;
								dataCount = 0;
							} else {
								cntWHITECur++;
							}
						} else if (state == BLACK_RUN) {
							if (dataCount != 0) {
								if (cntBLACKCur > 3) {
									setcodesTmp[codesCount++] = 0x24;
									setcodesTmp[codesCount++] = dataCount;
									for (int k2 = 0; k2 < dataCount; k2++) {
										setcodesTmp[codesCount++] = dataCodesTmp[k2];
									}
									setcodesTmp[codesCount++] = 0x40;
									setcodesTmp[codesCount++] = cntBLACKCur;
									cntWHITECur = 1;
									cntBLACKCur = 0;
									dataCount = 0;
								} else {
									for (int k2 = 0; k2 < cntBLACKCur; k2++) {
										dataCodesTmp[dataCount + k2] = BLACK;
									}
									dataCount += cntBLACKCur;
									cntWHITECur = 1;
									cntBLACKCur = 0;
								}
							} else {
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
								for (int k2 = 0; k2 < dataCount; k2++) {
									setcodesTmp[codesCount++] = dataCodesTmp[k2];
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
									for (int k2 = 0; k2 < dataCount; k2++) {
										setcodesTmp[codesCount++] = dataCodesTmp[k2];
									}
									setcodesTmp[codesCount++] = 0x5e;
									setcodesTmp[codesCount++] = cntWHITECur;
									cntBLACKCur = 1;
									cntWHITECur = 0;
									dataCount = 0;
								} else {
									for (int k2 = 0; k2 < cntWHITECur; k2++) {
										dataCodesTmp[dataCount + k2] = WHITE;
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
								for (int k2 = 0; k2 < dataCount; k2++) {
									setcodesTmp[codesCount++] = dataCodesTmp[k2];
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
								for (int k2 = 0; k2 < dataCount; k2++) {
									setcodesTmp[codesCount++] = dataCodesTmp[k2];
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
				if (dataCount != 0) {
					if (cntWHITECur > 2) {
						setcodesTmp[codesCount++] = 0x24;
						setcodesTmp[codesCount++] = dataCount;
						for (int k2 = 0; k2 < dataCount; k2++) {
							setcodesTmp[codesCount++] = dataCodesTmp[k2];
						}
						setcodesTmp[codesCount++] = 0x5e;
						setcodesTmp[codesCount++] = cntWHITECur;
					} else {
						setcodesTmp[codesCount++] = 0x24;
						setcodesTmp[codesCount++] = dataCount + cntWHITECur;
						for (int k2 = 0; k2 < dataCount; k2++) {
							setcodesTmp[codesCount++] = dataCodesTmp[k2];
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
				setcodesTmp[codesCount++] = 0x24;
				setcodesTmp[codesCount++] = dataCount;
				for (int k2 = 0; k2 < dataCount; k2++) {
					setcodesTmp[codesCount++] = dataCodesTmp[k2];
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
				for (int k2 = 0; k2 < dataCount; k2++) {
					setcodesTmp[codesCount++] = dataCodesTmp[k2];
				}
				setcodesTmp[codesCount++] = 0x40;
				setcodesTmp[codesCount++] = cntBLACKCur;
			} else {
				setcodesTmp[codesCount++] = 0x24;
				setcodesTmp[codesCount++] = dataCount + cntBLACKCur;
				for (int k2 = 0; k2 < dataCount; k2++) {
					setcodesTmp[codesCount++] = dataCodesTmp[k2];
				}
				setcodesTmp[codesCount++] = BLACK;
				if (cntBLACKCur == 2) {
					setcodesTmp[codesCount++] = BLACK;
				}
			}
			// Every row ends with 0x25, so rowLength is at least 2 even for an empty row.
			setcodesTmp[codesCount++] = 0x25;
			int rowLength = codesCount;

			boolean sameAsPrevious = false;
			// The comparison starts at index 1 because slot 0 holds the repeat count, which
			// differs between the held row and the new one.
			if (encodedRowByteCount == rowLength) {
				int k2 = 1;
				while (k2 < rowLength && prevCodesTmp[k2] == setcodesTmp[k2]) {
					k2++;
				}
				sameAsPrevious = k2 >= rowLength;
			}

			byte[] packetHeader = null;
			byte[] packetData = null;
			byte[] packetTrailer = null;
			if (!sameAsPrevious) {
				if (encodedRowByteCount != 0) {
					// If the held row would push the packet past 240 bytes, the packet built so
					// far is closed first and the row starts the next one.
					if (buflength + encodedRowByteCount > 240) {
						// The fourth header byte is the data length, which stays within 240 only
						// while no single encoded row is longer than that.
						buf[3] = buflength;
						try {
							packetHeader = new byte[4];
							for (int i2 = 0; i2 < 4; i2++) {
								packetHeader[i2] = (byte) buf[i2];
							}
							// The checksum combines xorChecksum of the data with 0x0D, the data
							// length and 0x04; the same formula is used for every packet.
							int currentchecksum = xorChecksum(encoderOutput, buflength) ^ 0x0D ^ buflength ^ 0x04;
							packetData = new byte[buflength];
							for (int i2 = 0; i2 < buflength; ++i2) {
								packetData[i2] = (byte) encoderOutput[i2];
							}
							fdbyte[0] = 0x04;
							fdbyte[1] = currentchecksum;
							packetTrailer = new byte[2];
							for (int j2 = 0; j2 < 2; j2++) {
								packetTrailer[j2] = (byte) fdbyte[j2];
							}
							buflength = 0;
						} catch (Exception ex) {
							return -1;
						}
					}
					// A row is copied into the packet only once a different row follows, so its
					// repeat count in slot 0 can keep growing until then.
					System.arraycopy(prevCodesTmp, 0, encoderOutput, buflength, encodedRowByteCount);
					buflength += encodedRowByteCount;
				}
				for (int i2 = 0; i2 < rowLength; i2++) {
					prevCodesTmp[i2] = setcodesTmp[i2];
				}
				prevCodesTmp[0] = 1;
			} else {
				// a repeated row is only counted, up to 60 repeats
				if (prevCodesTmp[0] >= 60) {
					if (buflength + rowLength > 240) {
						buf[3] = buflength;
						try {
							packetHeader = new byte[4];
							for (int i2 = 0; i2 < 4; i2++) {
								packetHeader[i2] = (byte) buf[i2];
							}
							int currentchecksum = xorChecksum(encoderOutput, buflength) ^ 0x0D ^ buflength ^ 0x04;
							packetData = new byte[buflength];
							for (int i2 = 0; i2 < buflength; ++i2) {
								packetData[i2] = (byte) encoderOutput[i2];
							}
							fdbyte[0] = 0x04;
							fdbyte[1] = currentchecksum;
							packetTrailer = new byte[2];
							for (int j2 = 0; j2 < 2; j2++) {
								packetTrailer[j2] = (byte) fdbyte[j2];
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
			// Without a packet closed for this row, packetLength is 0 and nothing is sent.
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
				int result = sendPackets(out, pt);
				if (result != 0) {
					return result;
				}
			}
			encodedRowByteCount = rowLength;
		}

		// The row still held after the loop goes into the last packet. If imageHeight is 0, that
		// packet is just the header and trailer with length 0.
		System.arraycopy(prevCodesTmp, 0, encoderOutput, buflength, encodedRowByteCount);
		buflength += encodedRowByteCount;
		buf[3] = buflength;

		byte[] headerDown;
		byte[] dataDown;
		byte[] trailerDown;
		try {
			headerDown = new byte[4];
			for (int i2 = 0; i2 < 4; i2++) {
				headerDown[i2] = (byte) buf[i2];
			}
			int currentchecksum = xorChecksum(encoderOutput, buflength) ^ 0x0D ^ buflength ^ 0x04;
			dataDown = new byte[buflength];
			for (int i2 = 0; i2 < buflength; ++i2) {
				dataDown[i2] = (byte) encoderOutput[i2];
			}
			fdbyte[0] = 0x04;
			fdbyte[1] = currentchecksum;
			trailerDown = new byte[2];
			for (int j2 = 0; j2 < 2; j2++) {
				trailerDown[j2] = (byte) fdbyte[j2];
			}
		} catch (Exception ex) {
			return -1;
		}

		int finalLength = (buflength > 0 ? 4 + buflength : 4) + 2;
		byte[] finalPacket = new byte[finalLength];
		System.arraycopy(headerDown, 0, finalPacket, 0, 4);
		int v;
		if (buflength > 0) {
			System.arraycopy(dataDown, 0, finalPacket, 4, buflength);
			v = 4 + buflength;
		} else {
			v = 4;
		}
		System.arraycopy(trailerDown, 0, finalPacket, v, 2);

		int value1;
		if (finalLength > 0) {
			// As with the earlier packets, the checksum byte at the end is left off.
			byte[] pt3 = new byte[finalLength - 1];
			System.arraycopy(finalPacket, 0, pt3, 0, finalLength - 1);
			if (help) {
				Log.d(TAG, "Current Packet <" + packetCtr + "> :\n" + HexString.bufferToHex(pt3));
			}
			value1 = sendPackets(out, pt3);
			if (help) {
				Log.d("value2", "value1" + value1);
			}
		} else {
			value1 = 0;
		}
		return value1;
	}

	/**
	 * Sends the packets one after another and stops at the first one the
	 * printer does not answer with the success status (-128).
	 */
	private int sendPrinterPackets(byte[][] packets) {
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
				SystemClock.sleep(50L);
				startTimeout();
				output.write(packets[i]);
				SystemClock.sleep(5L);

				// The input lock is held while waiting, so the InputDrainer cannot take the reply.
				synchronized (this.input) {
					do {
						// busy is cleared before each packet; if it turns true while no reply has
						// arrived, the method gives up with -11.
						if (busy) {
							stopTimeout();
							return -11;
						}
					} while (input.available() <= 0);
					stopTimeout();
					// Only the first byte of the reply is used; -128 is 0x80 as a signed byte.
					input.read(response);
				}
				if (help) {
					Log.d(TAG, " sendPrinterPackets success" + HexString.bufferToHex(response));
				}
				status = response[0];
			} catch (IOException e) {
				if (help) {
					Log.d(TAG, "exception in send data");
				}
				e.printStackTrace();
				// After an IOException the loop moves on, and response still holds the previous
				// reply, or zeros if none came yet.
				continue;
			}
			if (status != -128) {
				break;
			}
		}
		// batteryState ends up as the index of the packet that failed, or packets.length when
		// every packet succeeded.
		batteryState = i;

		// With no packets, response[0] is 0 and is passed to decodeStatus.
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
}
