/*
 * Carries billId, billRoundId and printStatus strings plus nested user details as a ksoap2 request
 * of four properties. The strings sit at indices 0 to 2 and the user details at index 3.
 * getPropertyCount, getProperty, getPropertyInfo and setProperty share this order, so adding a
 * field means updating all four together and raising the count.
 */
package com.tcs.djb.mr.model.soap;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class PrintStatusSynchRequest implements KvmSerializable {

	private String billId;
	private String billRoundId;
	private String printStatus;
	private WebServiceUserDetails webServiceUserDetails;

	public String getBillId() {
		return billId;
	}

	public String getBillRoundId() {
		return billRoundId;
	}

	public String getPrintStatus() {
		return printStatus;
	}

	public Object getProperty(int index) {
		switch (index) {
		case 0:
			return billId;
		case 1:
			return billRoundId;
		case 2:
			return printStatus;
		case 3:
			return webServiceUserDetails;
		}
		return null;
	}

	public int getPropertyCount() {
		return 4;
	}

	/**
	 * Indices 0 to 2 are written as simple strings. Index 3 is OBJECT_CLASS, so the user details
	 * are serialized as a nested element through their own KvmSerializable methods.
	 */
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch (index) {
		case 0:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "billId";
			break;
		case 1:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "billRoundId";
			break;
		case 2:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "printStatus";
			break;
		case 3:
			info.type = PropertyInfo.OBJECT_CLASS;
			info.name = "webServiceUserDetails";
			break;
		}
	}

	public WebServiceUserDetails getWebServiceUserDetails() {
		return webServiceUserDetails;
	}

	public void setBillId(String billId) {
		this.billId = billId;
	}

	public void setBillRoundId(String billRoundId) {
		this.billRoundId = billRoundId;
	}

	public void setPrintStatus(String printStatus) {
		this.printStatus = printStatus;
	}

	/**
	 * This method casts instead of calling toString, so a null value is stored as null and a
	 * non-String at indices 0 to 2 throws ClassCastException.
	 */
	public void setProperty(int index, Object value) {
		switch (index) {
		case 0:
			billId = (String) value;
			break;
		case 1:
			billRoundId = (String) value;
			break;
		case 2:
			printStatus = (String) value;
			break;
		case 3:
			webServiceUserDetails = (WebServiceUserDetails) value;
			break;
		}

	}

	public void setWebServiceUserDetails(WebServiceUserDetails webServiceUserDetails) {
		this.webServiceUserDetails = webServiceUserDetails;
	}
	
	@Override
	public String toString() {
		// Quotes the string fields and appends the user details through their own toString.
		final StringBuffer sb = new StringBuffer("PrintStatusSynchRequest{");
		sb.append("billId='").append(billId).append('\'');
		sb.append(", billRoundId='").append(billRoundId).append('\'');
		sb.append(", printStatus='").append(printStatus).append('\'');
		sb.append(", webServiceUserDetails=").append(webServiceUserDetails);
		sb.append('}');
		return sb.toString();
	}

}
