package com.evdetra.api;

import com.evdetra.device.Handheld;
import java.lang.reflect.Method;

/**
 * A stand-in handheld and a Setup that test code alone puts into its licensed state. The app's
 * test-side start may call activate on its own Setup.
 */
public class Rig
{
	final Handheld device = new Handheld();
	final Setup setup;

	Rig() throws Exception
	{
		setup = licensed(true);
	}

	static Setup licensed(boolean peripherals) throws Exception
	{
		return activate(new Setup(), peripherals);
	}

	public static Setup activate(Setup s, boolean peripherals) throws Exception
	{
		s.setLibraryLoaded(true);
		s.setFullVersionActive(true);
		s.setLicenseMode(Setup.LicenseMode.FULL_VERSION);
		s.setDeviceVerified(true);
		if (peripherals)
		{
			Method m = Setup.class.getDeclaredMethod("enablePeripherals", String.class);
			m.setAccessible(true);
			m.invoke(s, "FFFF");
		}
		return s;
	}

	Printer printer() throws Exception
	{
		return new Printer(setup, device.getOutputStream(), device.getInputStream());
	}

	static String repeat(String s, int n)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++)
			sb.append(s);
		return sb.toString();
	}
}
