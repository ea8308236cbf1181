package com.tcs.djb.mr.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * Small string and date helpers used all over the app. No Android classes, so plain JVM code can
 * use them.
 */
public class UtilityForAll {

	/**
	 * True for null or a value of only blanks.
	 */
	public static boolean isEmptyString(String value) {
		return value == null || value.trim().length() == 0;
	}

	/**
	 * The current date and time as dd/MM/yyyy HH:mm:ss.
	 */
	public static String getCurrentDttm() {
		return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());
	}

	/**
	 * True when value equals one of the entries of list split on delimiter, both trimmed. A null
	 * list or value is never found.
	 */
	public static boolean isFoundInDelimitedString(String list, String delimiter, String value) {
		if (list == null || value == null) {
			return false;
		}
		for (String entry : list.split(Pattern.quote(delimiter), -1)) {
			if (entry.trim().equals(value.trim())) {
				return true;
			}
		}
		return false;
	}

	public static boolean isFoundInCommaSeparatedString(String list, String value) {
		return isFoundInDelimitedString(list, ",", value);
	}

	/**
	 * Turns a comma separated list such as 1234, 5678 into '1234','5678' for an SQL IN list: each
	 * entry trimmed, quoted, and its single quotes doubled.
	 */
	public static String makeValidINParameter(String commaSeparatedValues) {
		StringBuilder in = new StringBuilder();
		for (String entry : (commaSeparatedValues == null ? "" : commaSeparatedValues).split(",")) {
			if (in.length() > 0) {
				in.append(',');
			}
			in.append('\'').append(entry.trim().replace("'", "''")).append('\'');
		}
		return in.toString();
	}

	/**
	 * Password policy: at least 8 characters with a letter, a digit and a special character.
	 */
	public static boolean validatePasswordPattern(String password) {
		return password != null && password.matches("(?=.*[A-Za-z])(?=.*\\d)(?=.*[^A-Za-z0-9]).{8,}");
	}

	/**
	 * Compares two dd/MM/yyyy dates: -1 when the first is earlier, 0 when they are the same day and
	 * 1 when it is later. A date that cannot be read gives -1.
	 */
	public static int compareDates(String firstDate, String secondDate) {
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		sdf.setLenient(false);
		try {
			return Integer.signum(sdf.parse(firstDate).compareTo(sdf.parse(secondDate)));
		} catch (ParseException | NullPointerException e) {
			return -1;
		}
	}
}
