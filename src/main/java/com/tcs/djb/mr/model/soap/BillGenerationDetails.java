/*
 * Holds one meter-read submission as eighteen string fields and exposes them to the kSOAP2
 * serializer through the KvmSerializable index protocol. The serializer reads getPropertyCount,
 * then for each index from 0 upward asks getPropertyInfo for the element name and type and
 * getProperty for the value. When a message is parsed, setProperty fills the fields by the same
 * index. The three switch statements and the count form one index table, so adding, removing or
 * reordering a field means editing all four methods together. The ordinary getters and setters
 * reach the same fields directly.
 */
package com.tcs.djb.mr.model.soap;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class BillGenerationDetails implements KvmSerializable {
	/**
	 * Field declaration order does not set the wire order; the switch indexes do. So billingMode
	 * (index 1) is sent before billRound (index 2), even though billRound is declared first.
	 */
	private String averageConsumption;
	private String billRound;
	private String billingMode;
	private String consumerStatus;
	private String kno;
	private String lat;
	private String lon;
	private String meterRead;
	private String meterReadDate;
	private String meterReadRemark;
	private String noOfFloors;
	private String reqInitTime;
	private String reqNo;
	private String signal;
	private String userId;
	private String meterModel;
	private String meterNumber;

  /**
   * Newest property, at index 17, which is the last slot covered by the value of 18 that
   * getPropertyCount returns.
   */
  private String saTypeCd;
 
	public String getAverageConsumption() {
		return averageConsumption;
	}

	public String getBillRound() {
		return billRound;
	}

	public String getBillingMode() {
		return billingMode;
	}

	public String getConsumerStatus() {
		return consumerStatus;
	}

	public String getKno() {
		return kno;
	}

	public String getLat() {
		return lat;
	}

	public String getLon() {
		return lon;
	}

	public String getMeterRead() {
		return meterRead;
	}

	public String getMeterReadDate() {
		return meterReadDate;
	}

	public String getMeterReadRemark() {
		return meterReadRemark;
	}

	public String getNoOfFloors() {
		return noOfFloors;
	}

  public String getSaTypeCd() {
     return saTypeCd;
  }
  
  public void setSaTypeCd(String saTypeCd) {
     this.saTypeCd = saTypeCd;
  }

	@Override
	public Object getProperty(final int index) {
		// Starts as the empty string, so an index outside 0 to 17 returns "" rather than null; a
		// field that was never set still returns null.
		Object returnValue = "";
		switch (index) {
		// Index order here is the wire order. For example, index 1 yields billingMode and index 2
		// yields billRound, matching the names getPropertyInfo gives those same indexes.
		case 0:
			returnValue = averageConsumption;
			break;
		case 1:
			returnValue = billingMode;
			break;
		case 2:
			returnValue = billRound;
			break;
		case 3:
			returnValue = consumerStatus;
			break;
		case 4:
			returnValue = kno;
			break;
		case 5:
			returnValue = lat;
			break;
		case 6:
			returnValue = lon;
			break;
		case 7:
			returnValue = meterRead;
			break;
		case 8:
			returnValue = meterReadDate;
			break;
		case 9:
			returnValue = meterReadRemark;
			break;
		case 10:
			returnValue = noOfFloors;
			break;
		case 11:
			returnValue = reqInitTime;
			break;

		case 12:
			returnValue = reqNo;
			break;

		case 13:
			returnValue = signal;
			break;

		case 14:
			returnValue = userId;
			break;
		case 15:
			returnValue = meterModel;
			break;
		case 16:
			returnValue = meterNumber;
			break;
		case 17:
      returnValue = saTypeCd;
      break;
		
		// Indexes beyond 17 fall through and return the initial empty string.
		default:
			break;
		}
		return returnValue;
	}

	@Override
	public void getPropertyInfo(final int index,
			@SuppressWarnings("rawtypes") final Hashtable hashtable,
			final PropertyInfo propertyInfo) {
		// Each name set here must pair with the field that getProperty returns for the same index;
		// if the two switches drift apart, a value goes out under another field's element name.
		switch (index) {
		case 0:
			propertyInfo.type = PropertyInfo.STRING_CLASS;
			propertyInfo.name = "averageConsumption";
			break;
		case 1:
			propertyInfo.type = PropertyInfo.STRING_CLASS;
			propertyInfo.name = "billingMode";
			break;
		case 2:
			propertyInfo.type = PropertyInfo.STRING_CLASS;
			propertyInfo.name = "billRound";
			break;
		case 3:
			propertyInfo.type = PropertyInfo.STRING_CLASS;
			propertyInfo.name = "consumerStatus";
			break;
		case 4:
			propertyInfo.type = PropertyInfo.STRING_CLASS;
			propertyInfo.name = "kno";
			break;
		case 5:
			propertyInfo.type = PropertyInfo.STRING_CLASS;
			propertyInfo.name = "lat";
			break;
		case 6:
			propertyInfo.type = PropertyInfo.STRING_CLASS;
			propertyInfo.name = "lon";
			break;
		case 7:
			propertyInfo.type = PropertyInfo.STRING_CLASS;
			propertyInfo.name = "meterRead";
			break;
		case 8:
			propertyInfo.type = PropertyInfo.STRING_CLASS;
			propertyInfo.name = "meterReadDate";
			break;
		case 9:
			propertyInfo.type = PropertyInfo.STRING_CLASS;
			propertyInfo.name = "meterReadRemark";
			break;
		case 10:
			propertyInfo.type = PropertyInfo.STRING_CLASS;
			propertyInfo.name = "noOfFloors";
			break;
		case 11:
			propertyInfo.type = PropertyInfo.STRING_CLASS;
			propertyInfo.name = "reqInitTime";
			break;
		case 12:
			propertyInfo.type = PropertyInfo.STRING_CLASS;
			propertyInfo.name = "reqNo";
			break;
		case 13:
			propertyInfo.type = PropertyInfo.STRING_CLASS;
			propertyInfo.name = "signal";
			break;
		case 14:
			propertyInfo.type = PropertyInfo.STRING_CLASS;
			propertyInfo.name = "userId";
			break;
		case 15:
			propertyInfo.type = PropertyInfo.STRING_CLASS;
			propertyInfo.name = "meterModel";
			break;
		case 16:
			propertyInfo.type = PropertyInfo.STRING_CLASS;
			propertyInfo.name = "meterNumber";
			break;
		case 17:
      propertyInfo.type = PropertyInfo.STRING_CLASS;
      propertyInfo.name = "saTypeCd";
      break;
		
		// An unknown index leaves propertyInfo as the caller passed it, with no name or type set.
		default:
			break;
		}
	}

	public String getReqInitTime() {
		return reqInitTime;
	}

	public String getReqNo() {
		return reqNo;
	}

	public String getSignal() {
		return signal;
	}

	public String getUserId() {
		return userId;
	}

	public void setAverageConsumption(final String averageConsumption) {
		this.averageConsumption = averageConsumption;
	}

	public void setBillRound(final String billRound) {
		this.billRound = billRound;
	}

	public void setBillingMode(final String billingMode) {
		this.billingMode = billingMode;
	}

	public void setConsumerStatus(final String consumerStatus) {
		this.consumerStatus = consumerStatus;
	}

	public void setKno(final String kno) {
		this.kno = kno;
	}

	public void setLat(final String lat) {
		this.lat = lat;
	}

	public void setLon(final String lon) {
		this.lon = lon;
	}

	public void setMeterRead(final String meterRead) {
		this.meterRead = meterRead;
	}

	public void setMeterReadDate(final String meterReadDate) {
		this.meterReadDate = meterReadDate;
	}

	public void setMeterReadRemark(final String meterReadRemark) {
		this.meterReadRemark = meterReadRemark;
	}

	public void setNoOfFloors(final String noOfFloors) {
		this.noOfFloors = noOfFloors;
	}

	@Override
	public void setProperty(final int index, final Object object) {
		// Converts each incoming value with toString, so a non-string value is stored as its text
		// form; for example, Integer 3 becomes "3". A null object throws NullPointerException for
		// indexes 0 to 17.
		switch (index) {
		case 0:
			averageConsumption = object.toString();
			break;
		case 1:
			billingMode = object.toString();
			break;
		case 2:
			billRound = object.toString();
			break;
		case 3:
			consumerStatus = object.toString();
			break;
		case 4:
			kno = object.toString();
			break;
		case 5:
			lat = object.toString();
			break;
		case 6:
			lon = object.toString();
			break;
		case 7:
			meterRead = object.toString();
			break;
		case 8:
			meterReadDate = object.toString();
			break;
		case 9:
			meterReadRemark = object.toString();
			break;
		case 10:
			noOfFloors = object.toString();
			break;
		case 11:
			reqInitTime = object.toString();
			break;
		case 12:
			reqNo = object.toString();
			break;
		case 13:
			signal = object.toString();
			break;
		case 14:
			userId = object.toString();
			break;
		case 15:
			meterModel = object.toString();
			break;
		case 16:
			meterNumber = object.toString();
			break;
		case 17:
      saTypeCd = object.toString();
      break;
		// Indexes outside 0 to 17 are ignored and no field changes.
		default:
			break;
		}
	}

	public String getMeterModel() {
		return meterModel;
	}

	public void setMeterModel(final String meterModel) {
		this.meterModel = meterModel;
	}

	public String getMeterNumber() {
		return meterNumber;
	}

	public void setMeterNumber(final String meterNumber) {
		this.meterNumber = meterNumber;
	}

	public void setReqInitTime(final String reqInitTime) {
		this.reqInitTime = reqInitTime;
	}

	public void setReqNo(final String reqNo) {
		this.reqNo = reqNo;
	}

	public void setSignal(final String signal) {
		this.signal = signal;
	}

	public void setUserId(final String userId) {
		this.userId = userId;
	}

	@Override
	public String toString() {
		// Lists fields in declaration order, so billRound appears before billingMode here, unlike
		// in the serialization index order; unset fields print as null.
		final StringBuffer stringBuffer = new StringBuffer(
				"BillGenerationDetails{");
		stringBuffer.append("averageConsumption='").append(averageConsumption)
				.append('\'');
		stringBuffer.append(", billRound='").append(billRound).append('\'');
		stringBuffer.append(", billingMode='").append(billingMode).append('\'');
		stringBuffer.append(", consumerStatus='").append(consumerStatus)
				.append('\'');
		stringBuffer.append(", kno='").append(kno).append('\'');
		stringBuffer.append(", lat='").append(lat).append('\'');
		stringBuffer.append(", lon='").append(lon).append('\'');
		stringBuffer.append(", meterRead='").append(meterRead).append('\'');
		stringBuffer.append(", meterReadDate='").append(meterReadDate)
				.append('\'');
		stringBuffer.append(", meterReadRemark='").append(meterReadRemark)
				.append('\'');
		stringBuffer.append(", noOfFloors='").append(noOfFloors).append('\'');
		stringBuffer.append(", reqInitTime='").append(reqInitTime).append('\'');
		stringBuffer.append(", reqNo='").append(reqNo).append('\'');
		stringBuffer.append(", signal='").append(signal).append('\'');
		stringBuffer.append(", userId='").append(userId).append('\'');
		stringBuffer.append(", meterModel='").append(meterModel).append('\'');
    stringBuffer.append(", meterNumber='").append(meterNumber).append('\'');
    stringBuffer.append(", saTypeCd='").append(saTypeCd).append('\'');
		stringBuffer.append('}');
		return stringBuffer.toString();
	}

	@Override
	public int getPropertyCount() {
		// Must equal the number of cases handled in getProperty, getPropertyInfo and setProperty.
		// The serializer walks indexes 0 through 17 based on this value, so a lower number drops
		// trailing fields such as saTypeCd from the message.
		return 18;
	}
}
