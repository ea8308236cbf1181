/*
 * Carries one meter reading's date, connection type and status, meter status, read type and value
 * as plain text, with a getter and setter for each field. Nothing is parsed or checked, so a
 * setter stores null or any string as given and the matching getter returns it unchanged.
 */
package com.tcs.djb.mr.model;

public class CurrentMeterReading {
	private String meterReadDate;
	private String connectionType;
	private String connectionStatus;
	private String meterStatus;
	private String readType;
	/**
	 * The reading value is a String, so any comparison or arithmetic on it needs parsing by the
	 * caller first.
	 */
	private String meterRead;

	public String getMeterReadDate() {
		return meterReadDate;
	}
	public void setMeterReadDate(String meterReadDate) {
		this.meterReadDate = meterReadDate;
	}
	public String getConnectionType() {
		return connectionType;
	}
	public void setConnectionType(String connectionType) {
		this.connectionType = connectionType;
	}
	public String getConnectionStatus() {
		return connectionStatus;
	}
	public void setConnectionStatus(String connectionStatus) {
		this.connectionStatus = connectionStatus;
	}
	public String getMeterStatus() {
		return meterStatus;
	}
	public void setMeterStatus(String meterStatus) {
		this.meterStatus = meterStatus;
	}
	public String getReadType() {
		return readType;
	}
	public void setReadType(String readType) {
		this.readType = readType;
	}
	public String getMeterRead() {
		return meterRead;
	}
	public void setMeterRead(String meterRead) {
		this.meterRead = meterRead;
	}



}
