// Stand-in for the handheld's Bluetooth peripherals (printer, fingerprint sensor, contact and SAM
// card readers, contactless reader, serial ports, baud switch) as the com.evdetra.api SDK talks
// to them. The SDK writes to getOutputStream(); each complete frame is answered at once on
// getInputStream(), whose lock is its own (the SDK polls available() holding the stream's lock).
package com.evdetra.device;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Handheld
{
	/** Printed output: one entry per text line, barcode or raster frame. */
	public final List<String> paper = new ArrayList<String>();
	/** Printer status byte: 0x80 ready, 'A' paper out, 'B' platen open, 'H'/'D' head hot/cold. */
	public volatile byte printerStatus = (byte) 0x80;
	public volatile int battery = 47;
	public String firmware = "FW 1.0", serialNumber = "SN:0001";
	/** The finger on the sensor (its template), or null when none is placed. */
	public volatile byte[] finger;
	/** The sensor's finger image, sent to a capture that asks for it: a 12-byte header (revision 0, size 10,
	 * 16 rows, 16 columns, 500 dpi, uncompressed, 8 bits a pixel), then grey rings. */
	public final byte[] image = fingerImage(16, 16);
	public final Card primaryCard = new Card(), secondaryCard = new Card(), samCard = new Card();
	/** The card in the contactless field, or null. */
	public volatile Card contactless;
	public volatile int btBaud = 9600;
	/** The peripherals' baud: 115200 once the switch's last step (8A C7) is done, 9600 after a reset (8A C8). */
	public volatile int peripheralBaud = 9600;
	public volatile int mode = 1;
	private volatile String pendingScan;
	private final ByteArrayOutputStream rx = new ByteArrayOutputStream();
	private final ByteArrayOutputStream tx = new ByteArrayOutputStream();
	private final Object txLock = new Object();
	private final Timer timer = new Timer(true);
	private int btStep, fpsSeq;

	/** A smart card: an ATR, 256 bytes of memory, and SELECT, READ BINARY, UPDATE BINARY. */
	public static class Card
	{
		public byte[] atr = { 0x3B, 0x02, 0x14, 0x50 };
		public byte[] uid = { 0x11, 0x22, 0x33, 0x44 };
		public final byte[] memory = new byte[256];
		public boolean powered;

		byte[] apdu(byte[] a, int off, int n)
		{
			int ins = a[off + 1] & 0xFF, p = ((a[off + 2] & 0xFF) << 8) | (a[off + 3] & 0xFF);
			int len = n > 4 ? a[off + 4] & 0xFF : 0;
			if (ins == 0xA4)
				return new byte[] { (byte) 0x90, 0 };
			if (ins == 0xB0 && p + len <= 256)
			{
				byte[] r = Arrays.copyOfRange(memory, p, p + len + 2);
				r[len] = (byte) 0x90;
				r[len + 1] = 0;
				return r;
			}
			if (ins == 0xD6 && p + len <= 256 && n >= 5 + len)
			{
				System.arraycopy(a, off + 5, memory, p, len);
				return new byte[] { (byte) 0x90, 0 };
			}
			return new byte[] { 0x6D, 0 };
		}
	}

	private final InputStream in = new InputStream()
	{
		@Override
		public int available()
		{
			synchronized (txLock) { return tx.size(); }
		}

		@Override
		public int read()
		{
			byte[] b = new byte[1];
			return read(b, 0, 1) < 0 ? -1 : b[0] & 0xFF;
		}

		@Override
		public int read(byte[] b, int off, int len)
		{
			synchronized (txLock)
			{
				while (tx.size() == 0)
					try { txLock.wait(); } catch (InterruptedException e) { return -1; }
				byte[] all = tx.toByteArray();
				int n = Math.min(len, all.length);
				System.arraycopy(all, 0, b, off, n);
				tx.reset();
				tx.write(all, n, all.length - n);
				return n;
			}
		}
	};

	private final OutputStream out = new OutputStream()
	{
		@Override
		public void write(int b) { write(new byte[] { (byte) b }, 0, 1); }

		@Override
		public synchronized void write(byte[] b, int off, int len)
		{
			rx.write(b, off, len);
			byte[] buf = rx.toByteArray();
			int at = 0, used;
			while (at < buf.length && (used = frame(buf, at, buf.length - at)) > 0)
				at += used;
			rx.reset();
			rx.write(buf, at, buf.length - at);
		}
	};

	public InputStream getInputStream() { return in; }

	public OutputStream getOutputStream() { return out; }

	/** The barcode scanner on serial port 2 reads text once the port is next opened. */
	public void scan(String text) { pendingScan = text; }

	private void send(byte[]... parts)
	{
		synchronized (txLock)
		{
			for (byte[] p : parts)
				tx.write(p, 0, p.length);
			txLock.notifyAll();
		}
	}

	private static byte[] b(int... v)
	{
		byte[] r = new byte[v.length];
		for (int i = 0; i < v.length; i++)
			r[i] = (byte) v[i];
		return r;
	}

	private static byte[] fingerImage(int rows, int cols)
	{
		byte[] r = cat(b(0, 10, rows, rows >> 8, cols, cols >> 8, 0xF4, 0x01, 0xF4, 0x01, 0x2C, 8), new byte[rows * cols]);
		for (int i = 0; i < rows * cols; i++)
		{
			int y = i / cols - rows / 2, x = i % cols - cols / 2;
			r[12 + i] = (byte) ((x * x + y * y) / 6 % 2 == 0 ? 0x30 : 0xD0);
		}
		return r;
	}

	private static byte[] cat(byte[]... parts)
	{
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		for (byte[] p : parts)
			o.write(p, 0, p.length);
		return o.toByteArray();
	}

	/** Handles the frame at a[off..off+n) if complete; returns the bytes used, 0 when more are due. */
	private int frame(byte[] a, int off, int n)
	{
		int c = a[off] & 0xFF;
		if (c == 0x8A)
			return n < 3 ? 0 : printer(a, off, n);
		if (mode == 5 || mode == 6)
		{
			send(Arrays.copyOfRange(a, off, off + n));
			return n;
		}
		if (c == 0xAA)
		{
			if (n < 8) return 0;
			btStep = 1;
			send(b(0xAA, 0xAA));
			return 8;
		}
		if (btStep > 0 && (c == 0x01 || c == 0x00))
		{
			if (n < 2) return 0;
			send(b(c, 0));
			if (c == 0x00) { btBaud = 115200; btStep = 0; }
			return 2;
		}
		if (c == 0x02)
			return fps(a, off, n);
		if (c == 0x42)
		{
			if (n < 4 || n < 4 + (a[off + 2] & 0xFF)) return 0;
			reader(a, off, 4 + (a[off + 2] & 0xFF));
			return 4 + (a[off + 2] & 0xFF);
		}
		if (mode == 7)
			return pn532(a, off, n);
		return 1;
	}

	private int printer(byte[] a, int off, int n)
	{
		int cmd = a[off + 1] & 0xFF, end = off + n;
		switch (cmd)
		{
			case 0xC9:
				if (n < 5) return 0;
				int m = Arrays.asList(0x92, 0x91, 0x93, 0x94, 0x96, 0x99, 0x98, 0x90).indexOf(a[off + 2] & 0xFF);
				mode = m + 1;
				send(b(0x80));
				if (mode == 6 && pendingScan != null)
				{
					final byte[] text = pendingScan.getBytes();
					pendingScan = null;
					timer.schedule(new TimerTask() { public void run() { send(text); } }, 1000);
				}
				return 5;
			case 0xC8:
				mode = 1;
				peripheralBaud = 9600;
				send(b(0x80));
				return 3;
			case 0xC7:
				peripheralBaud = 115200;
				send(b(0x80));
				return 3;
			case 0xC0: case 0xC1: case 0xC2:
				send(b(printerStatus));
				return 3;
			case 0xCA:
				send(cat(b(0x8A, 0xCA), firmware.getBytes(), b(0x04)));
				return 3;
			case 0xCD:
				if (n < 4) return 0;
				int q = a[off + 2] & 0xFF;
				if (q == 0x96)
				{
					byte[] d = String.format("%02d", battery).getBytes();
					send(cat(b(0x8A, 0xCD, 0x96), d, b(0x04, 0x00)));
				}
				else if (q == 0x95)
					send(b(0x8A, 0xCD, 0x95, 0x00, 0x27, 0x04));
				else
					send(cat(b(0x8A, 0xCD, 0x99), serialNumber.getBytes(), b(0x04)));
				return 4;
			case 0xC4:
				for (int i = off + 3; i < end; i++)
					if (a[i] == 0x04)
					{
						paper.add("BARCODE " + (a[off + 2] & 0xFF) + " " + new String(a, off + 3, i - off - 3));
						send(b(printerStatus));
						return i - off + 1;
					}
				return 0;
			case 0xC3:
				List<String> lines = new ArrayList<String>();
				for (int i = off + 2; i < end; )
				{
					if (a[i] == 0x04)
					{
						if (printerStatus == (byte) 0x80)
							paper.addAll(lines);
						send(b(printerStatus));
						return i - off + 1;
					}
					int w = (a[i] & 0x02) != 0 ? 42 : 24;
					if (i + 1 + w > end) return 0;
					lines.add(((a[i] & 0x40) != 0 ? "180 " : "") + new String(a, i + 1, w));
					i += 1 + w;
				}
				return 0;
			case 0xC6:
				if (n < 4) return 0;
				boolean raster = (a[off + 2] & 0xFF) == 0x9A;
				int len = raster ? (n < 5 ? -1 : ((a[off + 3] & 0xFF) << 8) | (a[off + 4] & 0xFF)) : a[off + 3] & 0xFF;
				int size = (raster ? 6 : 5) + len;
				if (len < 0 || n < size) return 0;
				paper.add((raster ? "RASTER " : "LOGO ") + hex(a, off + size - 1 - len, len));
				send(b(printerStatus));
				return size;
			default:
				return n;
		}
	}

	// Fingerprint sensor: 02 61 STUFF(seq cmd crc) 1B 03 in, ACK 02 E2 seq and one A1 data frame out;
	// a capture (21) asking for the image (its 3D option) gets a C1 frame and the image's last half in the A1.
	private int fps(byte[] a, int off, int n)
	{
		if (n < 3) return 0;
		int type = a[off + 1] & 0xFF;
		if (type != 0x61)
			return a[off + 2] == 0x1B ? (n < 4 ? 0 : 4) : 3;
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		int i = off + 2;
		for (; ; i++)
		{
			if (i + 1 >= off + n) return 0;
			if (a[i] != 0x1B) { body.write(a[i]); continue; }
			int x = a[++i];
			if (x == 0x03) break;
			body.write(x == 0x12 ? 0x11 : x == 0x14 ? 0x13 : 0x1B);
		}
		byte[] f = body.toByteArray();
		byte[] cmd = Arrays.copyOfRange(f, 1, f.length - 2);
		byte[] data, x = new byte[0];
		byte[] t = finger;
		for (int k = 11; t != null && cmd[0] == 0x21 && k + 2 < cmd.length; k += 3 + (cmd[k + 1] & 0xFF) + ((cmd[k + 2] & 0xFF) << 8))
			if (cmd[k] == 0x3D)
				x = cat(b(0x3D, image.length, image.length >> 8), image);
		if (cmd[0] != 0x20 && cmd[0] != 0x21)
			data = b(cmd[0], 0x01, 0x00, 0xFF);
		else if (t == null)
			data = b(cmd[0], 0x01, 0x00, 0xFA);
		else if (cmd[0] == 0x21)
			data = cat(b(0x21, t.length + 9 + x.length, (t.length + 9 + x.length) >> 8, 0, 0, 0xFF, 0xFF, 0xFF, 0xFF, 0x6E, t.length, t.length >> 8), t, x);
		else
		{
			int len = (cmd[17] & 0xFF) | ((cmd[18] & 0xFF) << 8);
			boolean same = Arrays.equals(t, Arrays.copyOfRange(cmd, 19, 19 + len));
			data = b(cmd[0], 0x02, 0x00, 0x00, same ? 1 : 0);
		}
		int cut = x.length == 0 ? 0 : data.length - image.length / 2;
		send(cat(b(0x02, 0xE2), stuff(new byte[] { f[0] })), cut == 0 ? new byte[0] : dataFrame(0xC1, Arrays.copyOf(data, cut)),
				dataFrame(0xA1, Arrays.copyOfRange(data, cut, data.length)));
		return i - off + 1;
	}

	private byte[] dataFrame(int type, byte[] data)
	{
		return cat(b(0x02, type), stuff(cat(b(++fpsSeq), data, crc(data))), b(0x1B, 0x03));
	}

	private static String hex(byte[] a, int off, int len)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = off; i < off + len; i++)
			sb.append(String.format("%02X", a[i]));
		return sb.toString();
	}

	// CRC-16/XMODEM, low byte first.
	private static byte[] crc(byte[] d)
	{
		int c = 0;
		for (byte x : d)
		{
			c ^= (x & 0xFF) << 8;
			for (int k = 0; k < 8; k++)
				c = (c & 0x8000) != 0 ? (c << 1) ^ 0x1021 : c << 1;
		}
		return b(c, c >> 8);
	}

	private static byte[] stuff(byte[] d)
	{
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		for (byte x : d)
		{
			if (x == 0x11 || x == 0x13 || x == 0x1B)
			{
				o.write(0x1B);
				o.write(x == 0x1B ? 0x1B : x + 1);
			}
			else
				o.write(x);
		}
		return o.toByteArray();
	}

	// Contact and SAM card readers: 42 toggle len payload xor; the reply echoes the toggle, but a baud
	// change (0A) is acknowledged with the one byte F6.
	private void reader(byte[] a, int off, int size)
	{
		Card card = mode == 8 ? samCard : mode == 4 ? secondaryCard : primaryCard;
		int op = a[off + 3] & 0xFF, len = a[off + 2] & 0xFF;
		byte[] payload;
		if (op == 0x0A)
		{
			send(b(0xF6));
			return;
		}
		if (op == 0x12)
		{
			card.powered = true;
			payload = cat(b(0), card.atr);
		}
		else if (op == 0x11)
		{
			card.powered = false;
			payload = b(0);
		}
		else if (op == 0x17)
			payload = len == 1 ? b(0, card.powered ? 6 : 4) : b(0);
		else if (op == 0x15)
			payload = card.powered ? cat(b(0), card.apdu(a, off + 4, len - 1)) : b(0x15);
		else
			payload = b(0x04);
		byte[] r = cat(b(0x42, a[off + 1], payload.length), payload, b(0));
		for (int i = 0; i < r.length - 1; i++)
			r[r.length - 1] ^= r[i];
		send(r);
	}

	// Contactless reader: 00 00 FF LEN LCS D4 cmd data DCS 00 in; ACK and a D5 (cmd+1) frame out.
	private int pn532(byte[] a, int off, int n)
	{
		int s = off;
		while (s + 1 < off + n && !(a[s] == 0 && a[s + 1] == (byte) 0xFF))
			s++;
		if (s + 3 >= off + n) return 0;
		int len = a[s + 2] & 0xFF, size = s - off + 6 + len;
		if (n < size) return 0;
		int cmd = a[s + 5] & 0xFF;
		Card card = contactless;
		byte[] data;
		if (cmd == 0x60)
			data = card == null ? b(0) : cat(b(1, 0x10, 5 + card.uid.length, 1, 0, 4, 8, card.uid.length), card.uid);
		else if (cmd == 0x40)
			data = card == null ? b(1) : cat(b(0), card.apdu(a, s + 7, len - 3));
		else if (cmd == 0x16)
			data = b(0);
		else
			data = new byte[0];
		byte[] body = cat(b(0xD5, cmd + 1), data);
		int sum = 0;
		for (byte x : body)
			sum += x & 0xFF;
		send(b(0, 0, 0xFF, 0, 0xFF, 0), b(0, 0, 0xFF, body.length, -body.length), body, b(-sum, 0));
		return size;
	}
}
