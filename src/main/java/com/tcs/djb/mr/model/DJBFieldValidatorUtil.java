package com.tcs.djb.mr.model;

import com.tcs.djb.mr.util.UtilityForAll;

/**
 * Field checks that return the failure text, or null when the value passes. The boolean tells
 * whether the value may be empty.
 */
public class DJBFieldValidatorUtil {

	/**
	 * Letters, digits, space and . , _ - / ( ) & # : ' (file names such as images.123_NORMAL.zip
	 * pass).
	 */
	public static String checkAllowedSpecialChar(String label, String value, int maxLength, boolean nullable) {
		if (UtilityForAll.isEmptyString(value)) {
			return nullable ? null : label + " is Mandatory";
		}
		if (value.length() > maxLength) {
			return label + " should not be more than " + maxLength + " characters";
		}
		if (!value.matches("[A-Za-z0-9 .,_\\-/()&#:']*")) {
			return label + " has characters that are not allowed";
		}
		return null;
	}

	/**
	 * A 10 digit mobile number starting with 6, 7, 8 or 9.
	 */
	public static String checkMobileNo(String label, String value, boolean nullable) {
		if (UtilityForAll.isEmptyString(value)) {
			return nullable ? null : label + " is Mandatory";
		}
		if (!value.trim().matches("[6-9][0-9]{9}")) {
			return label + " should be a 10 digit mobile number";
		}
		return null;
	}
}
