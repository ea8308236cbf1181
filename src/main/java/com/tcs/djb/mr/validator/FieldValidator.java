package com.tcs.djb.mr.validator;

import com.tcs.djb.mr.exception.InvalidInputException;
import com.tcs.djb.mr.exception.MandatoryFieldMissingException;
import com.tcs.djb.mr.model.DJBFieldValidatorUtil;
import com.tcs.djb.mr.util.UtilityForAll;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Field checks. A failure throws InvalidInputException, or MandatoryFieldMissingException for an
 * empty value that must be given; the String returns are null when the value passes.
 * The boolean is "nullable" (true = may be empty) for the checks the entry screens call, and
 * "checkMandatory" (true = must be given) for those MeterReadValidator alone calls, as its
 * comments state.
 */
public class FieldValidator {

	/**
	 * Returns true when the value is empty and may be, throws when it is empty and must not be.
	 */
	private static boolean isEmpty(String label, String value, boolean mandatory) {
		if (!UtilityForAll.isEmptyString(value)) {
			return false;
		}
		if (mandatory) {
			throw new MandatoryFieldMissingException(label + " is Mandatory");
		}
		return true;
	}

	private static void check(boolean valid, String message) {
		if (!valid) {
			throw new InvalidInputException(message);
		}
	}

	public static void checkMobileNo(String label, String value, boolean nullable) {
		if (!isEmpty(label, value, !nullable)) {
			String err = DJBFieldValidatorUtil.checkMobileNo(label, value, nullable);
			check(err == null, err);
		}
	}

	public static String checkEmail(String label, String value, int maxLength, boolean nullable) {
		if (!isEmpty(label, value, !nullable)) {
			check(value.length() <= maxLength, label + " should not be more than " + maxLength + " characters");
			check(value.matches("[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,}"), label + " is not a valid e-mail address");
		}
		return null;
	}

	/**
	 * Numbers separated by commas, e.g. 1234,5678, each of at most maxLength digits.
	 */
	public static void checkCommaSeparatedNumericValues(String label, String value, int maxLength, boolean nullable) {
		if (!isEmpty(label, value, !nullable)) {
			check(value.matches("\\d{1," + maxLength + "}(,\\d{1," + maxLength + "})*"),
					label + " should be numbers of at most " + maxLength + " digits separated by commas");
		}
	}

	public static String checkAllowedSpecialChar(String label, String value, int maxLength, boolean nullable) {
		if (!isEmpty(label, value, !nullable)) {
			String err = DJBFieldValidatorUtil.checkAllowedSpecialChar(label, value, maxLength, nullable);
			check(err == null, err);
		}
		return null;
	}

	public static void checkIfsc(String label, String value, boolean nullable) {
		if (!isEmpty(label, value, !nullable)) {
			check(value.trim().matches("[A-Za-z]{4}0[A-Za-z0-9]{6}"), label + " should be 4 letters, 0 and 6 letters or digits");
		}
	}

	public static void checkBankAccount(String label, String value, boolean nullable) {
		if (!isEmpty(label, value, !nullable)) {
			check(value.trim().matches("\\d{9,18}"), label + " should be 9 to 18 digits");
		}
	}

	public static String checkNumeric(String label, String value, int maxLength, boolean nullable) {
		if (!isEmpty(label, value, !nullable)) {
			check(value.trim().matches("\\d{1," + maxLength + "}"), label + " should be a number of at most " + maxLength + " digits");
		}
		return null;
	}

	/**
	 * A document chosen from its drop down (the "Select" entry has an empty code).
	 */
	public static void checkDocuments(String label, String value, boolean nullable) {
		checkAllowedSpecialChar(label, value, 100, nullable);
	}

	public static void checkPinCode(String label, String value, boolean nullable) {
		if (!isEmpty(label, value, !nullable)) {
			check(value.trim().matches("\\d{6}"), label + " should be 6 digits");
		}
	}

	public static void checkIfInOpenBillRound(String label, String value, boolean checkMandatory, String openBillRoundList) {
		if (!isEmpty(label, value, checkMandatory)) {
			check(UtilityForAll.isFoundInDelimitedString(openBillRoundList, ",", value.trim()),
					label + " " + value + " is not an open bill round");
		}
	}

	public static void checkConsumerStatus(String label, String value, boolean checkMandatory) {
		if (!isEmpty(label, value, checkMandatory)) {
			check(value.trim().matches("\\d{1,3}"), label + " is not a valid status code");
		}
	}

	/**
	 * A dd/MM/yyyy date that is not after today.
	 */
	public static void checkFutureDate(String label, String value, boolean checkMandatory) {
		if (!isEmpty(label, value, checkMandatory)) {
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			sdf.setLenient(false);
			Date date;
			try {
				date = sdf.parse(value.trim());
			} catch (ParseException e) {
				throw new InvalidInputException(label + " should be a date in dd/MM/yyyy format");
			}
			check(!date.after(new Date()), label + " should not be a future date");
		}
	}

	public static void checkMeterReadRemark(String label, String value, boolean checkMandatory, String meterReadTypeCodeList) {
		if (!isEmpty(label, value, checkMandatory)) {
			check(UtilityForAll.isFoundInDelimitedString(meterReadTypeCodeList, ",", value.trim()),
					label + " " + value + " is not a valid remark");
		}
	}

	/**
	 * A non negative reading of at most maxLength digits before an optional decimal part.
	 */
	public static void checkMeterRead(String label, String value, int maxLength, boolean checkMandatory) {
		if (!isEmpty(label, value, checkMandatory)) {
			check(value.trim().matches("\\d{1," + maxLength + "}(\\.\\d+)?"), label + " should be a non negative number of at most " + maxLength + " digits");
		}
	}
}
