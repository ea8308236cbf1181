/*
 * Holds one consumer's record as a flat set of String properties, each read and written through
 * its own getter and setter with no check or conversion. The values are kept as text exactly as
 * set, and any field never set stays null. No setter reads or changes another field, so the
 * setters may be called in any order. toString joins the fields into one readable line, and
 * Serializable lets a whole record pass through Java serialization.
 */
package com.tcs.djb.mr.model;

import java.io.Serializable;

/**
 * Every field is a String, and String is itself Serializable, so default Java serialization writes
 * the whole record with no custom code. Because no field is transient, any field added later is
 * serialized too unless it is marked otherwise.
 */
public class ConsumerDetails implements   Serializable{



	/**
	 * One declaration covers many fields, and each starts as null. Values such as prevMtrRd,
	 * prevAvgCons and prevMtrRdDt stay text here, so any arithmetic or date comparison needs
	 * parsing by whoever reads them.
	 */
	private String rtSeqNo, zone, wcNo,mrKey,
	 type, address, area, kno,
	  prevMtrRd, prevMtrRdStat, prevMtrRdDt, 
	 prevActualMtrRd, prevActualMtrRdStat, prevActualMtrRdDt,  
	 prevAvgCons, prevNoOfFlr, hiLowConfig,
	 billRnd, mtrNo, mobNo, name, email;

	/**
	 * Because the first two letters are capitals, the accessors are getSAType and setSAType, and
	 * java.beans introspection keeps the property name as SAType rather than lower-casing it.
	 */
	private String SAType;

	/**
	 * mtrMake's accessors sit above its field declaration, and field order in a Java class does
	 * not change behaviour, so they work like the others.
	 */
	public String getMtrMake() {
		return mtrMake;
	}

	public void setMtrMake(String mtrMake) {
		this.mtrMake = mtrMake;
	}

	private String mtrMake;
	
	private String  mrNo;
	private String  profUpdFlag;

	private String slno;
	private String billId;


	/**
	 * lat and lon are held as text, so no numeric or range check happens here and a malformed
	 * value is stored as given.
	 */
	private String lat, lon,
    lastBillGenerationDate, billedFlag;
	private String consumerStatus, category;
	private String isSelf;

	/**
	 * Each getter returns the stored reference as is, so a field that was never set returns null,
	 * not an empty string.
	 */
	public String getAddress() {
		return address;
	}

	public String getArea() {
		return area;
	}

	public String getBillId() {
		return billId;
	}

	public String getBillRnd() {
		return billRnd;
	}

	public String getBilledFlag() {
		return billedFlag;
	}

	public String getCategory() {
		return category;
	}

	public String getConsumerStatus() {
		return consumerStatus;
	}

	public String getEmail() {
		return email;
	}

	public String getHiLowConfig() {
		return hiLowConfig;
	}

	public String getIsSelf() {
		return isSelf;
	}

	public String getKno() {
		return kno;
	}

	public String getLastBillGenerationDate() {
		return lastBillGenerationDate;
	}

	public String getLat() {
		return lat;
	}

	public String getLon() {
		return lon;
	}

	public String getMobNo() {
		return mobNo;
	}

	public String getMrKey() {
		return mrKey;
	}

	public String getMrNo() {
		return mrNo;
	}

	public String getMtrNo() {
		return mtrNo;
	}

	public String getName() {
		return name;
	}

	public String getPrevActualMtrRd() {
		return prevActualMtrRd;
	}

	public String getPrevActualMtrRdDt() {
		return prevActualMtrRdDt;
	}

	public String getPrevActualMtrRdStat() {
		return prevActualMtrRdStat;
	}

	public String getPrevAvgCons() {
		return prevAvgCons;
	}

	public String getPrevMtrRd() {
		return prevMtrRd;
	}

	public String getPrevMtrRdDt() {
		return prevMtrRdDt;
	}

	public String getPrevMtrRdStat() {
		return prevMtrRdStat;
	}

	public String getPrevNoOfFlr() {
		return prevNoOfFlr;
	}

	public String getProfUpdFlag() {
		return profUpdFlag;
	}

	public String getRtSeqNo() {
		return rtSeqNo;
	}

	public String getSlno() {
		return slno;
	}

	public String getType() {
		return type;
	}

	public String getWcNo() {
		return wcNo;
	}

	public String getZone() {
		return zone;
	}

	/**
	 * Each setter overwrites its field with the argument unchanged and accepts null, empty or
	 * untrimmed text. Calling a setter twice keeps only the last value.
	 */
	public void setAddress(String address) {
		this.address = address;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public void setBillId(String billId) {
		this.billId = billId;
	}

	public void setBillRnd(String billRnd) {
		this.billRnd = billRnd;
	}

	public void setBilledFlag(String billedFlag) {
		this.billedFlag = billedFlag;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setConsumerStatus(String consumerStatus) {
		this.consumerStatus = consumerStatus;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setHiLowConfig(String hiLowConfig) {
		this.hiLowConfig = hiLowConfig;
	}

	public void setIsSelf(String isSelf) {
		this.isSelf = isSelf;
	}

	public void setKno(String kno) {
		this.kno = kno;
	}

	public void setLastBillGenerationDate(String lastBillGenerationDate) {
		this.lastBillGenerationDate = lastBillGenerationDate;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public void setMobNo(String mobNo) {
		this.mobNo = mobNo;
	}

	public void setMrKey(String mrKey) {
		this.mrKey = mrKey;
	}

	public void setMrNo(String mrNo) {
		this.mrNo = mrNo;
	}

	public void setMtrNo(String mtrNo) {
		this.mtrNo = mtrNo;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public String getSAType() {
		return SAType;
	}

	public void setSAType(String SAType) {
		this.SAType = SAType;
	}

	public void setPrevActualMtrRd(String prevActualMtrRd) {
		this.prevActualMtrRd = prevActualMtrRd;
	}

	public void setPrevActualMtrRdDt(String prevActualMtrRdDt) {
		this.prevActualMtrRdDt = prevActualMtrRdDt;
	}

	public void setPrevActualMtrRdStat(String prevActualMtrRdStat) {
		this.prevActualMtrRdStat = prevActualMtrRdStat;
	}

	public void setPrevAvgCons(String prevAvgCons) {
		this.prevAvgCons = prevAvgCons;
	}

	public void setPrevMtrRd(String prevMtrRd) {
		this.prevMtrRd = prevMtrRd;
	}

	public void setPrevMtrRdDt(String prevMtrRdDt) {
		this.prevMtrRdDt = prevMtrRdDt;
	}

	public void setPrevMtrRdStat(String prevMtrRdStat) {
		this.prevMtrRdStat = prevMtrRdStat;
	}

	public void setPrevNoOfFlr(String prevNoOfFlr) {
		this.prevNoOfFlr = prevNoOfFlr;
	}

	public void setProfUpdFlag(String profUpdFlag) {
		this.profUpdFlag = profUpdFlag;
	}

	public void setRtSeqNo(String rtSeqNo) {
		this.rtSeqNo = rtSeqNo;
	}

	public void setSlno(String slno) {
		this.slno = slno;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setWcNo(String wcNo) {
		this.wcNo = wcNo;
	}

	public void setZone(String zone) {
		this.zone = zone;
	}

	/**
	 * Builds a single line such as ConsumerDetails{address='X', area='null', ...}, with the fields
	 * in name order and mtrMake appended after zone. SAType is not among the appended fields, so
	 * it never appears in this output.
	 */
	@Override
	public String toString() {
		final StringBuffer sb = new StringBuffer("ConsumerDetails{");
		// StringBuffer.append on a null String writes the text null, so an unset field prints as
		// address='null' and looks the same as a field holding that text. Values are not escaped,
		// so a quote inside a value is printed as is.
		sb.append("address='").append(address).append('\'');
		sb.append(", area='").append(area).append('\'');
		sb.append(", billId='").append(billId).append('\'');
		sb.append(", billRnd='").append(billRnd).append('\'');
		sb.append(", billedFlag='").append(billedFlag).append('\'');
		sb.append(", category='").append(category).append('\'');
		sb.append(", consumerStatus='").append(consumerStatus).append('\'');
		sb.append(", email='").append(email).append('\'');
		sb.append(", hiLowConfig='").append(hiLowConfig).append('\'');
		sb.append(", isSelf='").append(isSelf).append('\'');
		sb.append(", kno='").append(kno).append('\'');
		sb.append(", lastBillGenerationDate='").append(lastBillGenerationDate).append('\'');
		sb.append(", lat='").append(lat).append('\'');
		sb.append(", lon='").append(lon).append('\'');
		sb.append(", mobNo='").append(mobNo).append('\'');
		sb.append(", mrKey='").append(mrKey).append('\'');
		sb.append(", mrNo='").append(mrNo).append('\'');
		sb.append(", mtrNo='").append(mtrNo).append('\'');
		sb.append(", name='").append(name).append('\'');
		sb.append(", prevActualMtrRd='").append(prevActualMtrRd).append('\'');
		sb.append(", prevActualMtrRdDt='").append(prevActualMtrRdDt).append('\'');
		sb.append(", prevActualMtrRdStat='").append(prevActualMtrRdStat).append('\'');
		sb.append(", prevAvgCons='").append(prevAvgCons).append('\'');
		sb.append(", prevMtrRd='").append(prevMtrRd).append('\'');
		sb.append(", prevMtrRdDt='").append(prevMtrRdDt).append('\'');
		sb.append(", prevMtrRdStat='").append(prevMtrRdStat).append('\'');
		sb.append(", prevNoOfFlr='").append(prevNoOfFlr).append('\'');
		sb.append(", profUpdFlag='").append(profUpdFlag).append('\'');
		sb.append(", rtSeqNo='").append(rtSeqNo).append('\'');
		sb.append(", slno='").append(slno).append('\'');
		sb.append(", type='").append(type).append('\'');
		sb.append(", wcNo='").append(wcNo).append('\'');
		sb.append(", zone='").append(zone).append('\'');
		sb.append(", mtrMake='").append(mtrMake).append('\'');
		// The closing brace matches the one opened in the buffer's initial text, so any new field
		// must be appended before this line.
		sb.append('}');
		return sb.toString();
	}
}
