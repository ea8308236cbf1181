/*
 * Checks the Printer API against the simulated handheld, with every printed line recorded in
 * device.paper as text. The tests cover line wrapping by font width, the orientation rule of the
 * print queue, barcode limits and the mapping from status bytes to codes. They also cover battery
 * and info queries and printing from BMP data, built in memory by bmp() or written to a temp file
 * for logo packets. Each test starts with an empty paper list, because JUnit creates a new
 * instance, and so a new Rig, per test.
 */
package com.evdetra.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PrinterTest
{
	private final Rig rig = new Rig();
	private final Printer printer = rig.printer();

	public PrinterTest() throws Exception {}

	@Test
	public void printsTextLinesCutAt24And42Characters()
	{
		assertEquals(0, printer.iFlushBuf());
		String long30 = Rig.repeat("A", 30);
		// Font 1 lines are 24 wide: 30 As fill one line and leave 6 on the next, padded with 18
		// spaces. The newline then starts a line holding B padded with 23 spaces.
		assertEquals(0, printer.iPrinterAddData((byte) 1, long30 + "\nB"));
		// Font 3 lines are 42 wide, so 43 s characters print as one full line plus one s padded
		// with 41 spaces.
		assertEquals(0, printer.iPrinterAddData((byte) 3, Rig.repeat("s", 43)));
		assertEquals(0, printer.iStartPrinting(1));
		assertEquals(Arrays.asList(Rig.repeat("A", 24), "AAAAAA" + Rig.repeat(" ", 18), "B" + Rig.repeat(" ", 23),
				Rig.repeat("s", 42), "s" + Rig.repeat(" ", 41)), rig.device.paper);
	}

	@Test
	public void queueRefusesMixedOrientationAndEmptyQueuePrintsNothing()
	{
		assertEquals(0, printer.iFlushBuf());
		assertEquals(Printer.PR_NO_DATA, printer.iStartPrinting(1));
		// Font 9 puts the queue into 180-degree orientation, as the 180 prefixes on paper show.
		// Font 1 text and a font 2 line are then refused, while the queued lines still print.
		assertEquals(0, printer.iPrinterAddData((byte) 9, "up\nside"));
		assertEquals(Printer.PR_FONT_ORIENTATION_MISMATCH, printer.iPrinterAddData((byte) 1, "x"));
		assertEquals(Printer.PR_FONT_ORIENTATION_MISMATCH, printer.iPrinterAddLine((byte) 2, '-'));
		assertEquals(0, printer.iStartPrinting(1));
		// 180-degree lines go out bottom-up
		assertEquals(Arrays.asList("180 side" + Rig.repeat(" ", 20), "180 up" + Rig.repeat(" ", 22)), rig.device.paper);
	}

	@Test
	public void printsBarcodeWithinItsLimits()
	{
		assertEquals(0, printer.iPrintBarcode(Printer.BARCODEEAN13STANDARD, "123456789012"));
		assertEquals(0, printer.iPrintBarcode(Printer.BARCODE3OF9COMPRESSED, "AB-12 $"));
		assertEquals(Arrays.asList("BARCODE 148 123456789012", "BARCODE 144 AB-12 $"), rig.device.paper);
		// EAN-13 accepts the 12-digit code, but 13 digits exceed the limit, as do 26 digits for
		// compressed 2 of 5.
		assertEquals(Printer.PR_LIMIT_EXCEEDED, printer.iPrintBarcode(Printer.BARCODEEAN13STANDARD, "1234567890123"));
		assertEquals(Printer.PR_LIMIT_EXCEEDED, printer.iPrintBarcode(Printer.BARCODE2OF5COMPRESSED, Rig.repeat("1", 26)));
		// 2 of 5 rejects a letter and 3 of 9 rejects lower case, while upper case, hyphen, space
		// and dollar pass in compressed 3 of 9.
		assertEquals(Printer.PR_CHARACTER_NOT_SUPPORTED, printer.iPrintBarcode(Printer.BARCODE2OF5UNCOMPRESSED, "12a"));
		assertEquals(Printer.PR_CHARACTER_NOT_SUPPORTED, printer.iPrintBarcode(Printer.BARCODE3OF9UNCOMPRESSED, "ab"));
		assertEquals(Printer.PR_PARAM_ERROR, printer.iPrintBarcode((byte) 6, "1"));
		assertEquals(Printer.PR_PARAM_ERROR, printer.iPrintBarcode(Printer.BARCODEEAN13STANDARD, ""));
		// Only the two accepted barcodes reached paper, so every rejected call sent nothing.
		assertEquals(2, rig.device.paper.size());
	}

	@Test
	public void paperFeedMapsStatusBytesToErrorCodes()
	{
		assertEquals(0, printer.iPaperFeed());
		// Status bytes and expected codes pair up by index; '?' stands for a byte outside the five
		// listed and gets PR_FAIL.
		byte[] status = { 'A', 'B', 'H', 'D', 'P', '?' };
		int[] code = { Printer.PR_PAPER_OUT, Printer.PR_PLATEN_OPEN, Printer.PR_HIGH_HEADTEMP,
				Printer.PR_LOW_HEADTEMP, Printer.PR_IMPROPER_VOLTAGE, Printer.PR_FAIL };
		for (int i = 0; i < status.length; i++)
		{
			rig.device.printerStatus = status[i];
			assertEquals(code[i], printer.iPaperFeed());
		}
	}

	@Test
	public void feedsPaperAfterAPeripheralSwitchWithAFingerPlaced() throws Exception
	{
		// The feed must still succeed after the peripherals are switched to 115200 while a finger
		// lies on the reader.
		rig.device.finger = new byte[40];
		BaudChange bc = new BaudChange(rig.setup, rig.device.getOutputStream(), rig.device.getInputStream());
		assertEquals(BaudChange.BC_SUCCESS, bc.iSwitchPeripheral1152());
		assertEquals(0, printer.iPaperFeed());
	}

	@Test
	public void readsBatteryAndPrinterInfo()
	{
		assertEquals(47, printer.iGetBatteryStatus());
		rig.device.battery = 100;
		assertEquals(100, printer.iGetBatteryStatus());
		assertEquals(0x27, printer.iIdentifyPeripherals());
		assertEquals("FW 1.0", printer.sGetFirmwareVersion());
		assertEquals("SN:0001", printer.sGetSerialNumber());
		assertEquals(0, printer.iPrinterDiagnostics());
		assertEquals(0, printer.iTestPrint());
	}

	@Test
	public void readsABatteryBelowTenPercent()
	{
		rig.device.battery = 7;
		// A one-digit battery level must read back as 7.
		assertEquals(7, printer.iGetBatteryStatus());
	}

	/** A 384 x 10 24-bit BMP whose rows 2 and 9 (file order) are black, the rest white. */
	private static byte[] bmp()
	{
		// Each row is 384 * 3 = 1152 bytes, with no row padding needed. Packed at one bit per
		// pixel, a row becomes 48 bytes, which are the 48 FF or 00 pairs the print tests expect.
		int w = 384, h = 10, size = w * h * 3;
		byte[] b = new byte[54 + size];
		b[0] = 'B'; b[1] = 'M';
		// In BMP header terms, offset 10 holds the pixel data offset (54), offset 14 the info
		// header size (40), offset 18 the width, offset 22 the height, offset 26 the planes and
		// offset 28 the bits per pixel (24).
		b[10] = 54; b[14] = 40;
		b[18] = (byte) (w & 0xFF); b[19] = (byte) (w >> 8);
		b[22] = (byte) h; b[26] = 1; b[28] = 24;
		for (int i = 0; i < size; i++)
		{
			// The row number is counted in file order, which starts from the bottom of the
			// picture.
			int row = i / (w * 3);
			b[54 + i] = (byte) (row == 2 || row == 9 ? 0 : 0xFF);
		}
		return b;
	}

	@Test
	public void printsBitmapAndDitheredGreyscale()
	{
		String black = Rig.repeat("FF", 48), white = Rig.repeat("00", 48);
		assertEquals(0, printer.iBmpPrint(new ByteArrayInputStream(bmp())));
		// rows go out bottom row first
		assertEquals("RASTER " + black + Rig.repeat(white, 6) + black + white + white, rig.device.paper.get(0));
		assertEquals(0, printer.iGreyscalePrint(new ByteArrayInputStream(bmp())));
		String grey = rig.device.paper.get(1).substring(7);
		// After the 7-character RASTER prefix, the greyscale raster holds 12 rows of 96 hex
		// digits, and rows 0 and 7 must be fully black.
		assertEquals(12 * 96, grey.length());
		assertEquals(black, grey.substring(0, 96));
		assertEquals(black, grey.substring(7 * 96, 8 * 96));
	}

	@Test
	public void bitmapHeadersAreReadWhole()
	{
		byte[] plain = bmp(), longer = new byte[plain.length + 12];
		System.arraycopy(plain, 0, longer, 0, 54);
		System.arraycopy(plain, 54, longer, 66, plain.length - 54);
		longer[10] = 66;
		// A header 12 bytes longer, with the data offset set to 66, must print the same raster as
		// the plain file. This shows the pixels are located through offset 10 rather than assumed
		// to start at 54.
		assertEquals(0, printer.iBmpPrint(new ByteArrayInputStream(longer)));
		assertEquals(0, printer.iBmpPrint(new ByteArrayInputStream(plain)));
		assertEquals(rig.device.paper.get(1), rig.device.paper.get(0));
		// a top-down bitmap stores a negative height
		plain[22] = -10; plain[23] = plain[24] = plain[25] = -1;
		// Height bytes F6 FF FF FF read as -10 in little endian, and such a file is refused with
		// PR_BMP_FILE_NOT_FOUND.
		assertEquals(Printer.PR_BMP_FILE_NOT_FOUND, printer.iBmpPrint(new ByteArrayInputStream(plain)));
	}

	@Test
	public void logoPacketsFromABitmapPrint() throws Exception
	{
		// bGetBmpPackets takes a File, so the bitmap is written to a temp file first. Each packet
		// prints as one LOGO line, which is why the paper count equals the packet count.
		java.io.File f = java.io.File.createTempFile("logo", ".bmp");
		java.nio.file.Files.write(f.toPath(), bmp());
		byte[][] packets = printer.bGetBmpPackets(f);
		assertEquals(0, printer.iGetReturnCode());
		assertEquals(0, printer.iLogoPrint(packets));
		assertEquals(packets.length, rig.device.paper.size());
		assertTrue(rig.device.paper.get(0).startsWith("LOGO "));
		f.delete();
	}
}
