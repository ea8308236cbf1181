/*
 * Drives each peripheral API (fingerprint reader, smart card, SAM, contactless reader, serial
 * ports, baud switching and stream rebinding) against the simulated Handheld from Rig. The tests
 * check the codes and data that come back. They also check the device state the calls leave
 * behind, such as paper lines, card memory, power and baud rates. Fingerprint calls run on daemon
 * threads with a time limit, so a call that blocks on a reply fails the test instead of stalling
 * the run.
 */
package com.evdetra.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evdetra.device.Handheld;
import java.util.Arrays;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PeripheralTest
{
	/**
	 * JUnit makes a new test instance for each test method, so every test gets a fresh Rig and
	 * device.
	 */
	private final Rig rig = new Rig();
	private final Handheld device = rig.device;

	/**
	 * This constructor exists only to declare the checked exception that new Rig() may throw,
	 * which Java requires when a field initializer throws one.
	 */
	public PeripheralTest() throws Exception {}

	@Test
	public void connectsAndRebindsStreamsAfterReconnect() throws Exception
	{
		assertEquals(Setup.SUCCESS, rig.setup.iIsDeviceConnected(device.getOutputStream(), device.getInputStream()));
		Printer printer = rig.printer();
		Handheld other = new Handheld();
		// After the streams are rebound, the printer made before the switch prints to the other
		// handheld, so the barcode lands on other.paper and the first device stays blank.
		assertEquals(Setup.SUCCESS, rig.setup.iReInitializeStreams(other.getOutputStream(), other.getInputStream()));
		assertEquals(0, printer.iPrintBarcode(Printer.BARCODEEAN13STANDARD, "42"));
		assertEquals(Arrays.asList("BARCODE 148 42"), other.paper);
		assertTrue(device.paper.isEmpty());
		assertEquals(Setup.SUCCESS, rig.setup.iResetDevice(other.getOutputStream(), other.getInputStream()));
	}

	@Test
	public void capturesAFingerprintTemplateAndVerifiesIt() throws Exception
	{
		FPS fps = new FPS(rig.setup, device.getOutputStream(), device.getInputStream());
		FpsConfig config = new FpsConfig(0, (byte) 0x0F);
		// The bytes form a recognisable pattern, i*7+0x11 (0x11, 0x18, 0x1F, ...), so their copy
		// inside the template can be matched byte for byte.
		byte[] finger = new byte[40];
		for (int i = 0; i < finger.length; i++)
			finger[i] = (byte) (i * 7 + 0x11);
		device.finger = finger;
		// on a daemon thread, so a capture that never writes fails here instead of hanging
		FutureTask<byte[]> capture = new FutureTask<byte[]>(() -> fps.bFpsCaptureTemplate(config));
		Thread t = new Thread(capture);
		t.setDaemon(true);
		t.start();
		// get waits at most 60 seconds and then throws TimeoutException, which fails the test.
		byte[] blob = capture.get(60, TimeUnit.SECONDS);
		assertEquals(-5, fps.iGetReturnCode());
		// The template holds 12 bytes in front of the finger data, so the finger bytes start at
		// index 12.
		assertArrayEquals(finger, Arrays.copyOfRange(blob, 12, blob.length));
		// The expected codes follow the finger on the device: the captured finger gives -5 even
		// with FpsConfig 1, a zeroed finger gives -1, and no finger gives -2, in which case a new
		// capture also returns null.
		assertEquals(-5, fps.iFpsVerifyTemplate(blob, new FpsConfig(1, (byte) 0x0F)));
		device.finger = new byte[40];
		assertEquals(-1, fps.iFpsVerifyTemplate(blob, config));
		device.finger = null;
		assertEquals(-2, fps.iFpsVerifyTemplate(blob, config));
		assertNull(fps.bFpsCaptureTemplate(config));
		assertEquals(-2, fps.iGetReturnCode());
	}

	@Test
	public void aRefusedVerifyIsNotReportedAsTheEarlierMatch() throws Exception
	{
		// the handheld's replies, with the next ACK byte (0xE2) turned into a NAK (0xE4) once armed
		boolean[] armed = { false };
		// Only the stream that FPS reads from is wrapped; writes still go straight to the device.
		java.io.InputStream in = new java.io.FilterInputStream(device.getInputStream()) {
			@Override public int read() throws java.io.IOException {
				int b = super.read();
				if (armed[0] && b == 0xE2) { armed[0] = false; return 0xE4; }
				return b;
			}
			@Override public int read(byte[] b, int off, int len) throws java.io.IOException {
				// The bulk read must be patched as well, because FilterInputStream forwards it to
				// the inner stream without passing through read(). Clearing armed after the first
				// swap means exactly one reply byte changes.
				int n = super.read(b, off, len);
				for (int i = off; armed[0] && i < off + n; i++)
					if (b[i] == (byte) 0xE2) { armed[0] = false; b[i] = (byte) 0xE4; }
				return n;
			}
		};
		FPS fps = new FPS(rig.setup, device.getOutputStream(), in);
		FpsConfig config = new FpsConfig(0, (byte) 0x0F);
		device.finger = new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 };
		// The capture, the first verify and the armed verify run in that order on one thread. The
		// one-element array lets the lambda change armed, because a captured local variable must
		// be effectively final.
		FutureTask<Integer> verify = new FutureTask<Integer>(() -> {
			byte[] blob = fps.bFpsCaptureTemplate(config);
			assertEquals(-5, fps.iFpsVerifyTemplate(blob, config));
			device.finger = new byte[8];
			armed[0] = true;
			return fps.iFpsVerifyTemplate(blob, config);
		});
		Thread t = new Thread(verify);
		t.setDaemon(true);
		t.start();
		// The test passes only if the verify that got the NAK reports a code of its own rather
		// than the -5 left by the earlier verify.
		assertTrue(verify.get(60, TimeUnit.SECONDS) != -5);
	}

	@Test
	public void capturesTheFingerImage() throws Exception
	{
		FPS fps = new FPS(rig.setup, device.getOutputStream(), device.getInputStream());
		device.finger = new byte[40];
		// For a 40-byte finger, the call returns 40, and bGetImageData then returns the same bytes
		// the device holds in image.
		assertEquals(40, fps.iGetFingerImageUnCompressed(new byte[40], new FpsConfig(0, (byte) 0x0F)));
		assertArrayEquals(device.image, fps.bGetImageData());
	}

	@Test
	public void powersUpASmartCardAndExchangesApdus() throws Exception
	{
		SmartCard sc = new SmartCard(rig.setup, device.getOutputStream(), device.getInputStream());
		assertEquals(SmartCard.SC_SUCCESS, sc.iSelectSCReader(SmartCard.SC_PrimarySCReader));
		byte[] resp = new byte[300];
		// Power up returns the ATR length and copies the ATR into resp; because the array
		// comparison checks length too, the test card's ATR must be 4 bytes.
		assertEquals(device.primaryCard.atr.length, sc.iSCPowerUpCommand((byte) 0, resp));
		assertArrayEquals(device.primaryCard.atr, Arrays.copyOf(resp, 4));
		// The write APDU stores CAFE01 starting at offset 2 and returns 2 bytes. The read of 3
		// bytes from offset 2 then returns those bytes followed by 9000, 5 bytes in all.
		assertEquals(2, sc.iSendReceiveApduCommand("00D6000203CAFE01", resp));
		assertEquals(5, sc.iSendReceiveApduCommand("00B0000203", resp));
		assertEquals("CAFE019000", HexString.bufferToHex(resp, 0, 5));
		assertEquals(SmartCard.SC_SUCCESS, sc.iSCPowerDown());
		assertTrue(!device.primaryCard.powered);
	}

	@Test
	public void talksToTheSamAndTheContactlessCard() throws Exception
	{
		SAM sam = new SAM(rig.setup, device.getOutputStream(), device.getInputStream());
		assertArrayEquals(device.samCard.atr, sam.bPowerUpCommand((byte) 0));
		device.samCard.memory[0] = 0x5A;
		// As with the smart card read, the reply is the byte just placed in memory 0, followed by
		// 9000.
		assertEquals("5A9000", HexString.bufferToHex(sam.bSendReceiveApduCmd("00B0000001")));

		Clscr clscr = new Clscr(rig.setup, device.getOutputStream(), device.getInputStream());
		assertEquals(Clscr.SUCCESS, clscr.iInitialize());
		assertEquals(Clscr.SUCCESS, clscr.iGetReturnCode());
		// The card is placed on the device only after iInitialize, so initialize must succeed with
		// no card present; the ATQ is then read from this new card.
		device.contactless = new Handheld.Card();
		assertEquals("0110090100040804" + "11223344", HexString.bufferToHex(clscr.bGetATQ()));
		device.contactless.memory[1] = 0x77;
		assertEquals("4100779000", HexString.bufferToHex(clscr.bSendRecvAPDU(HexString.hexToBuffer("00B0000101"))));
		assertEquals(Clscr.SUCCESS, clscr.iPowerdown());
		assertEquals(Clscr.SUCCESS, clscr.iGetReturnCode());
	}

	@Test
	public void sendsAndReceivesOnSerialPortsAndScansABarcode() throws Exception
	{
		SerialPort1 sp1 = new SerialPort1(rig.setup, device.getOutputStream(), device.getInputStream());
		byte[] sent = HexString.hexToBuffer("01020304");
		// The bytes sent on serial port 1 come back unchanged, with 4 as the expected reply
		// length.
		assertArrayEquals(sent, sp1.bSendReceiveBinaryData(3000, sent, 4));
		assertEquals(SerialPort1.SP1_SUCCESS, sp1.iGetReturnCode());

		SerialPort2 sp2 = new SerialPort2(rig.setup, device.getOutputStream(), device.getInputStream());
		// The code is queued on the device before stScanBarCode is called, and the scan leaves
		// device.mode at 1.
		device.scan("8901234567893");
		assertEquals("8901234567893", sp2.stScanBarCode(5000));
		assertEquals(1, device.mode);
	}

	@Test
	public void switchesBaudRates() throws Exception
	{
		BaudChange bc = new BaudChange(rig.setup, device.getOutputStream(), device.getInputStream());
		assertEquals(BaudChange.BC_SUCCESS, bc.iSwitchBT1152(device.getOutputStream(), device.getInputStream()));
		assertEquals(115200, device.btBaud);
		assertEquals(BaudChange.BC_SUCCESS, bc.iResetPeripheral9600());
	}

	@Test
	public void switchesEachPeripheralTo115200AndResetsThem() throws Exception
	{
		BaudChange bc = new BaudChange(rig.setup, device.getOutputStream(), device.getInputStream());
		assertEquals(BaudChange.BC_SUCCESS, bc.iSwitchPeripheral1152());
		String log = bc.getLogSwitchPeriphral();
		// Each of the three peripheral success lines must appear in the switch log. Passing the
		// log as the assertion message shows it whenever one is missing.
		for (String done : new String[] { "PSC Baud Change Success", "SSC Baud change success", "SAM Baud change success" })
			assertTrue(log, log.contains(done));
		assertEquals(115200, device.peripheralBaud);
		assertEquals(BaudChange.BC_SUCCESS, bc.iResetPeripheral9600());
		// The reset brings peripheralBaud back from 115200 to 9600.
		assertEquals(9600, device.peripheralBaud);
	}
}
