/*
 * Mutable holder for one consumer's download fields: nineteen strings plus the current and
 * previous read objects. The setters store whatever they receive, null included, with no
 * validation or conversion. The current read object has only a setter in this class, while the
 * previous one can be set and read.
 */
package com.tcs.djb.mr.model;

/**
 * One consumer of a downloaded MR key, as parsed from the meter read download before it is stored in consumer_details.
 */
public class ConsumerDetail {
	private String category;
	/**
	 * isSelf is a String rather than a boolean, so whatever text arrives is kept as it is.
	 */
	private String isSelf;
	private String consumerAddress;
	private String consumerStatus;
	private String consumerType;
	private String name;
	private String meterNumber;
	private String kno;
	/**
	 * The route sequence is kept as text, so comparing two values as strings puts "10" before "9".
	 */
	private String routeSequenceNumber;
	private String wcno;
	private String meterMake;
	/**
	 * The field names stay as they are, and their getters and setters follow them letter for
	 * letter.
	 */
	private String xmobileNoofConsumer;
	private String zemailofConsumer;
	private String billRound;
	private String mrkey;
	private String zone;
	private String mrNo;
	private String areaNo;
	/**
	 * This field starts with capitals, and its accessors are getSAType and setSAType.
	 */
	private String SAType;
	/**
	 * Starts as null and only changes through setCurrentMeterReadDetails.
	 */
	private CurrentMeterReadDetails currentMeterReadDetails;
	/**
	 * Null until it is set, so callers of getPreviousMeterReadDetails must handle null.
	 */
	private PreviousMeterReadDetails previousMeterReadDetails;

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getIsSelf() {
		return isSelf;
	}

	public void setIsSelf(String isSelf) {
		this.isSelf = isSelf;
	}

	public String getConsumerAddress() {
		return consumerAddress;
	}

	public void setConsumerAddress(String consumerAddress) {
		this.consumerAddress = consumerAddress;
	}

	public String getConsumerStatus() {
		return consumerStatus;
	}

	public void setConsumerStatus(String consumerStatus) {
		this.consumerStatus = consumerStatus;
	}

	public String getConsumerType() {
		return consumerType;
	}

	public void setConsumerType(String consumerType) {
		this.consumerType = consumerType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMeterNumber() {
		return meterNumber;
	}

	public void setMeterNumber(String meterNumber) {
		this.meterNumber = meterNumber;
	}

	public String getKno() {
		return kno;
	}

	public void setKno(String kno) {
		this.kno = kno;
	}

	public String getRouteSequenceNumber() {
		return routeSequenceNumber;
	}

	public void setRouteSequenceNumber(String routeSequenceNumber) {
		this.routeSequenceNumber = routeSequenceNumber;
	}

	public String getWcno() {
		return wcno;
	}

	public void setWcno(String wcno) {
		this.wcno = wcno;
	}

	public String getMeterMake() {
		return meterMake;
	}

	public void setMeterMake(String meterMake) {
		this.meterMake = meterMake;
	}

	public String getXmobileNoofConsumer() {
		return xmobileNoofConsumer;
	}

	public void setXmobileNoofConsumer(String xmobileNoofConsumer) {
		this.xmobileNoofConsumer = xmobileNoofConsumer;
	}

	public String getZemailofConsumer() {
		return zemailofConsumer;
	}

	public void setZemailofConsumer(String zemailofConsumer) {
		this.zemailofConsumer = zemailofConsumer;
	}

	public String getBillRound() {
		return billRound;
	}

	public void setBillRound(String billRound) {
		this.billRound = billRound;
	}

	public String getMrkey() {
		return mrkey;
	}

	public void setMrkey(String mrkey) {
		this.mrkey = mrkey;
	}

	public String getZone() {
		return zone;
	}

	public void setZone(String zone) {
		this.zone = zone;
	}

	public String getMrNo() {
		return mrNo;
	}

	public void setMrNo(String mrNo) {
		this.mrNo = mrNo;
	}

	public String getAreaNo() {
		return areaNo;
	}

	public void setAreaNo(String areaNo) {
		this.areaNo = areaNo;
	}

	public String getSAType() {
		return SAType;
	}

	public void setSAType(String SAType) {
		this.SAType = SAType;
	}

	public void setCurrentMeterReadDetails(CurrentMeterReadDetails currentMeterReadDetails) {
		this.currentMeterReadDetails = currentMeterReadDetails;
	}

	public PreviousMeterReadDetails getPreviousMeterReadDetails() {
		return previousMeterReadDetails;
	}

	public void setPreviousMeterReadDetails(PreviousMeterReadDetails previousMeterReadDetails) {
		this.previousMeterReadDetails = previousMeterReadDetails;
	}
}
