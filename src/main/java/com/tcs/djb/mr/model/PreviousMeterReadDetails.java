/*
 * Holds the server's previous-read history for one consumer as nine strings, each with a getter
 * and a setter. Numbers and dates stay as text, so callers must parse them themselves. Nothing is
 * checked or defaulted, and a value that was never set stays null.
 */
package com.tcs.djb.mr.model;

/**
 * Previous meter read history of a downloaded consumer, as sent by the server. Dates are dd/MM/yyyy.
 */
public class PreviousMeterReadDetails {
	/**
	 * Kept as text; for example, "12.5" must be parsed before any arithmetic.
	 */
	private String previousAverageConsumption;
	private String previousMeterRead;
	private String previousMeterReadDate;
	private String previousMeterReadStatus;
	private String previousNoOfFloors;
	/**
	 * The actual-read fields are stored separately from the plain previous-read fields, and
	 * nothing here keeps the two sets consistent.
	 */
	private String previousActualMeterRead;
	private String previousActualMeterReadDate;
	private String previousActualMeterReadStatus;
	/**
	 * Stored as received; this class does not derive it from the other fields.
	 */
	private String consumptionPerDay;

	public String getPreviousAverageConsumption() {
		return previousAverageConsumption;
	}

	public void setPreviousAverageConsumption(String previousAverageConsumption) {
		this.previousAverageConsumption = previousAverageConsumption;
	}

	public String getPreviousMeterRead() {
		return previousMeterRead;
	}

	public void setPreviousMeterRead(String previousMeterRead) {
		this.previousMeterRead = previousMeterRead;
	}

	public String getPreviousMeterReadDate() {
		return previousMeterReadDate;
	}

	public void setPreviousMeterReadDate(String previousMeterReadDate) {
		this.previousMeterReadDate = previousMeterReadDate;
	}

	public String getPreviousMeterReadStatus() {
		return previousMeterReadStatus;
	}

	public void setPreviousMeterReadStatus(String previousMeterReadStatus) {
		this.previousMeterReadStatus = previousMeterReadStatus;
	}

	public String getPreviousNoOfFloors() {
		return previousNoOfFloors;
	}

	public void setPreviousNoOfFloors(String previousNoOfFloors) {
		this.previousNoOfFloors = previousNoOfFloors;
	}

	public String getPreviousActualMeterRead() {
		return previousActualMeterRead;
	}

	public void setPreviousActualMeterRead(String previousActualMeterRead) {
		this.previousActualMeterRead = previousActualMeterRead;
	}

	public String getPreviousActualMeterReadDate() {
		return previousActualMeterReadDate;
	}

	public void setPreviousActualMeterReadDate(String previousActualMeterReadDate) {
		this.previousActualMeterReadDate = previousActualMeterReadDate;
	}

	public String getPreviousActualMeterReadStatus() {
		return previousActualMeterReadStatus;
	}

	public void setPreviousActualMeterReadStatus(String previousActualMeterReadStatus) {
		this.previousActualMeterReadStatus = previousActualMeterReadStatus;
	}

	public String getConsumptionPerDay() {
		return consumptionPerDay;
	}

	public void setConsumptionPerDay(String consumptionPerDay) {
		this.consumptionPerDay = consumptionPerDay;
	}
}
