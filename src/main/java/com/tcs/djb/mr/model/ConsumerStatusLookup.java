package com.tcs.djb.mr.model;

/**
 * Connection statuses the meter reader may enter with a reading. RECORD_ENTERED is the regular
 * read status 60 (MeterReadValidator.REGULAR_TYPE_CONSUMER_STATUS_CODE, group billing selects it);
 * the others follow it, below the statuses 65 and up that are set from other sources.
 */
public enum ConsumerStatusLookup {
	RECORD_ENTERED(60, "Record Entered"),
	DISCONNECTED(61, "Disconnected"),
	METER_INSTALLED(62, "Meter Installed"),
	REOPENING(63, "Reopening"),
	CAT_CHANGE(64, "Category Change");

	private final int statusCode;
	private final String statusDescr;

	ConsumerStatusLookup(int statusCode, String statusDescr) {
		this.statusCode = statusCode;
		this.statusDescr = statusDescr;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getStatusDescr() {
		return statusDescr;
	}
}
