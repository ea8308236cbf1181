/*
 * Tests FieldValidator's checks with one accepted value and one or more rejected values each. A
 * rejection must come out as InvalidInputException, which the rejects helper catches. Accepted
 * values must make the check return null, except the mobile check, whose result is not looked at.
 */
package com.tcs.djb.mr.validator;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.tcs.djb.mr.exception.InvalidInputException;

import org.junit.Test;

public class FieldValidatorTest {

	/**
	 * fail throws an AssertionError, which is not an InvalidInputException, so a value that was
	 * accepted escapes the catch and fails the test.
	 */
	private static void rejects(Runnable check) {
		try {
			check.run();
			fail("accepted");
		} catch (InvalidInputException expected) {
		}
	}

	@Test
	public void mobileNo() {
		FieldValidator.checkMobileNo("Mobile No", "9876543210", false);
		rejects(() -> FieldValidator.checkMobileNo("Mobile No", "98765", true));
	}

	@Test
	public void email() {
		assertNull(FieldValidator.checkEmail("Email Id", "a.b@water.example", 100, false));
		rejects(() -> FieldValidator.checkEmail("Email Id", "a.b@", 100, true));
	}

	@Test
	public void numeric() {
		assertNull(FieldValidator.checkNumeric("KNO", "1234567890", 10, false));
		// Eleven digits, one over the limit of 10, so length alone rejects it.
		rejects(() -> FieldValidator.checkNumeric("KNO", "12345678901", 10, false));
		rejects(() -> FieldValidator.checkNumeric("KNO", "12A4", 10, false));
	}

	@Test
	public void allowedSpecialChar() {
		// Slash, hyphen, comma and space pass; the angle brackets in the next value do not.
		assertNull(FieldValidator.checkAllowedSpecialChar("House No", "12/3-A, Block B", 100, false));
		rejects(() -> FieldValidator.checkAllowedSpecialChar("House No", "12<script>", 100, false));
	}
}
