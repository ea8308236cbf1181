/*
 * Groups four MeterReadType values under fixed roles: average, no billing, provisional and
 * regular. Each is read and written through its own getter and setter, with no link between the
 * slots. Every slot starts null and stays so until set.
 */
package com.tcs.djb.mr.model;

public class MeterReadTypeLookUp {

	private MeterReadType averageReadType;
	private MeterReadType noBillingReadType;
	private MeterReadType provisionalReadType;
	private MeterReadType regularReadType;
	public MeterReadType getAverageReadType() {
		return averageReadType;
	}
	public void setAverageReadType(MeterReadType averageReadType) {
		this.averageReadType = averageReadType;
	}
	public MeterReadType getNoBillingReadType() {
		return noBillingReadType;
	}
	public void setNoBillingReadType(MeterReadType noBillingReadType) {
		this.noBillingReadType = noBillingReadType;
	}
	public MeterReadType getProvisionalReadType() {
		return provisionalReadType;
	}
	public void setProvisionalReadType(MeterReadType provisionalReadType) {
		this.provisionalReadType = provisionalReadType;
	}
	public MeterReadType getRegularReadType() {
		return regularReadType;
	}
	public void setRegularReadType(MeterReadType regularReadType) {
		this.regularReadType = regularReadType;
	}
	
	/**
	 * Nests each MeterReadType's own toString output, so an unset slot prints as null and a set
	 * one prints its code and description.
	 */
	@Override
	public String toString() {
		final StringBuffer sb = new StringBuffer("MeterReadTypeLookUp{");
		sb.append("averageReadType=").append(averageReadType);
		sb.append(", noBillingReadType=").append(noBillingReadType);
		sb.append(", provisionalReadType=").append(provisionalReadType);
		sb.append(", regularReadType=").append(regularReadType);
		sb.append('}');
		return sb.toString();
	}
	
	
}
