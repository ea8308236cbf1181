package com.evdetra.api;

import java.io.ByteArrayOutputStream;

/**
 * A growing byte array: bytes are appended and getBuffer returns a copy of all of them.
 */
public class ByteBuffer
{
	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

	public void appendByte(byte b)
	{
		bytes.write(b);
	}

	public void appendBytes(byte[] b)
	{
		bytes.write(b, 0, b.length);
	}

	// Appends the first count bytes; a count of 0 or less (a read() result) appends nothing.
	public void appendBytes(byte[] b, int count)
	{
		if (count > 0)
			bytes.write(b, 0, count);
	}

	// Never null: an empty array when nothing was appended.
	public byte[] getBuffer()
	{
		return bytes.toByteArray();
	}
}
