/*
 * Pairs a read type code with its description. The only constructor takes the description first
 * and the code second, so arguments passed in the opposite order are stored swapped without any
 * error. Either value may be null.
 */
package com.tcs.djb.mr.model;

public class MeterReadType {
	
	private String  readTypeDesc ;
	private String  readTypeCode ;
	
	@Override
	public String toString() {
		final StringBuffer sb = new StringBuffer("MeterReadType{");
		sb.append("readTypeCode='").append(readTypeCode).append('\'');
		sb.append(", readTypeDesc='").append(readTypeDesc).append('\'');
		sb.append('}');
		return sb.toString();
	}

	public MeterReadType(String readTypeDesc, String readTypeCode) {
		this.readTypeDesc = readTypeDesc;
		this.readTypeCode = readTypeCode;
	}

	public String getReadTypeCode() {
		return readTypeCode;
	}

	public String getReadTypeDesc() {
		return readTypeDesc;
	}

	public void setReadTypeCode(String readTypeCode) {
		this.readTypeCode = readTypeCode;
	}

	public void setReadTypeDesc(String readTypeDesc) {
		this.readTypeDesc = readTypeDesc;
	}

}
