package com.evdetra.api;

/**
 * Hex text helpers: upper-case, two digits per byte, no separators.
 */
public class HexString
{
	private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

	public static String bufferToHex(byte[] buffer)
	{
		return bufferToHex(buffer, 0, buffer.length);
	}

	// A count of 0 or less gives "".
	public static String bufferToHex(byte[] buffer, int offset, int length)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = offset; i < offset + length; i++)
		{
			sb.append(DIGITS[(buffer[i] >> 4) & 0x0F]);
			sb.append(DIGITS[buffer[i] & 0x0F]);
		}
		return sb.toString();
	}

	// Odd-length text is read as if it had a leading "0"; a bad digit throws NumberFormatException.
	public static byte[] hexToBuffer(String hexString)
	{
		if (hexString.length() % 2 != 0)
			hexString = "0" + hexString;
		byte[] buffer = new byte[hexString.length() / 2];
		for (int i = 0; i < buffer.length; i++)
			buffer[i] = (byte) Integer.parseInt(hexString.substring(2 * i, 2 * i + 2), 16);
		return buffer;
	}

	public static String hexToString(String hexString)
	{
		return new String(hexToBuffer(hexString));
	}

	public static String stringToHex(String text)
	{
		return bufferToHex(text.getBytes());
	}
}
