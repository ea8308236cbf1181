/*
 * Wraps acknowledgement details and user details into one request object that ksoap2 serializes as
 * two nested complex elements. Index 0 maps to mrdAckRequestDetails and index 1 to
 * webServiceUserDetails in getProperty, getPropertyInfo and setProperty alike. getPropertyCount
 * returns 2 to match.
 */
package com.tcs.djb.mr.model.soap;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class MrdDownloadAckRequest implements KvmSerializable {
	
	private MrdAckRequestDetails mrdAckRequestDetails;
		
	private WebServiceUserDetails webServiceUserDetails;

	public MrdDownloadAckRequest( MrdAckRequestDetails mrdAckRequestDetails, WebServiceUserDetails webServiceUserDetails) {
		this.mrdAckRequestDetails = mrdAckRequestDetails;
		this.webServiceUserDetails = webServiceUserDetails;
	}
	
	/**
	 * Leaves both parts null until the setters or setProperty fill them.
	 */
	public MrdDownloadAckRequest() {
		
	}

	public MrdAckRequestDetails getMrdAckRequestDetails() {
		return mrdAckRequestDetails;
	}

	public Object getProperty(int index) {
		switch (index) {
		case 0: return mrdAckRequestDetails;
		case 1: return webServiceUserDetails;
		}
		return null;
	}

	public int getPropertyCount() {
		return 2;
	}

	/**
	 * OBJECT_CLASS marks each part as a nested object, which ksoap2 serializes through that
	 * object's own KvmSerializable methods.
	 */
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch (index) {
		case 0:
			info.type = PropertyInfo.OBJECT_CLASS;
			info.name = "mrdAckRequestDetails";
			break;
		case 1:
			info.type = PropertyInfo.OBJECT_CLASS;
			info.name = "webServiceUserDetails";
			break;
		}
	}

	public WebServiceUserDetails getWebServiceUserDetails() {
		return webServiceUserDetails;
	}

	public void setMrdAckRequestDetails(MrdAckRequestDetails mrdAckRequestDetails) {
		this.mrdAckRequestDetails = mrdAckRequestDetails;
	}

	/**
	 * Casts rather than converts, so a value of another type throws ClassCastException while null
	 * is stored as is.
	 */
	public void setProperty(int index, Object value) {
		switch (index) {
		case 0: mrdAckRequestDetails = (MrdAckRequestDetails) value;break;
		case 1: webServiceUserDetails = (WebServiceUserDetails) value;break;
		}
	}

	public void setWebServiceUserDetails(WebServiceUserDetails webServiceUserDetails) {
		this.webServiceUserDetails = webServiceUserDetails;
	}
	@Override
	public String toString() {
		final StringBuffer sb = new StringBuffer("MrdDownloadAckRequest{");
		sb.append("mrdAckRequestDetails=").append(mrdAckRequestDetails);
		sb.append(", webServiceUserDetails=").append(webServiceUserDetails);
		sb.append('}');
		return sb.toString();
	}


}
