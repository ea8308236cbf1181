/*
 * Checks that the API refuses work when its preconditions are not met and that a refused call
 * never reaches the simulated handheld. Three cases are covered: a bare Setup with no licence, a
 * licensed Setup from Rig.licensed(false), and a licensed Setup whose library flag is turned off
 * again.
 */
package com.evdetra.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evdetra.device.Handheld;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LicenceTest
{
	private final Handheld device = new Handheld();

	@Test
	public void unlicensedCallsAreRefusedWithoutTouchingTheDevice() throws Exception
	{
		// A new Setup fails the connect check with ILLEGAL_LIBRARY, and a Printer built on it
		// answers PR_DEMO_VERSION to both queueing and feeding.
		Setup none = new Setup();
		assertEquals(Setup.ILLEGAL_LIBRARY, none.iIsDeviceConnected(device.getOutputStream(), device.getInputStream()));
		Printer printer = new Printer(none, device.getOutputStream(), device.getInputStream());
		assertEquals(Printer.PR_DEMO_VERSION, printer.iPrinterAddData((byte) 1, "x"));
		assertEquals(Printer.PR_DEMO_VERSION, printer.iPaperFeed());

		none.setLibraryLoaded(true);
		assertEquals(Setup.DEMO_VERSION, none.iReInitializeStreams(device.getOutputStream(), device.getInputStream()));

		Setup noPeripherals = Rig.licensed(false);
		printer = new Printer(noPeripherals, device.getOutputStream(), device.getInputStream());
		assertEquals(Printer.PR_INACTIVE_PERIPHERAL, printer.iGetBatteryStatus());
		FPS fps = new FPS(noPeripherals, device.getOutputStream(), device.getInputStream());
		// A refused capture returns null, and its code, -52, is read afterwards from
		// iGetReturnCode.
		assertNull(fps.bFpsCaptureTemplate(new FpsConfig(0, (byte) 1)));
		assertEquals(-52, fps.iGetReturnCode());

		Setup unloaded = Rig.licensed(true);
		unloaded.setLibraryLoaded(false);
		printer = new Printer(unloaded, device.getOutputStream(), device.getInputStream());
		assertEquals(Printer.PR_ILLEGAL_LIBRARY, printer.iStartPrinting(1));
		// Taken together, these two checks show that no refused call wrote to the device: no paper
		// line was printed and no reply bytes are waiting.
		assertTrue(device.paper.isEmpty());
		assertEquals(0, device.getInputStream().available());
	}
}
