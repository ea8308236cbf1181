/*
 * Checks that makeValidINParameter turns a comma list into quoted IN items, trimming spaces and
 * doubling embedded quotes, and that compareDates orders dd/MM/yyyy strings as -1, 0 or 1.
 */
package com.tcs.djb.mr.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilityForAllTest {

	@Test
	public void makeValidINParameterQuotesAndEscapes() {
		assertEquals("'1234','56''78'", UtilityForAll.makeValidINParameter("1234, 56'78"));
	}

	@Test
	public void compareDates() {
		assertEquals(-1, UtilityForAll.compareDates("31/12/2023", "01/01/2024"));
		assertEquals(0, UtilityForAll.compareDates("01/01/2024", "01/01/2024"));
		assertEquals(1, UtilityForAll.compareDates("02/01/2024", "01/01/2024"));
	}
}
