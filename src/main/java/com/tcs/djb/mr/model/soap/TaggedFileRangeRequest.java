/*
 * Builds a ksoap2 request whose single property, at index 0, is the nested user details.
 * getPropertyCount returns 1, so the serializer asks for no other index.
 */
package com.tcs.djb.mr.model.soap;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class TaggedFileRangeRequest implements KvmSerializable {
	private WebServiceUserDetails webServiceUserDetails;
	
	/**
	 * This is the only constructor, so the user details are supplied at creation; there is no
	 * no-argument form.
	 */
	public TaggedFileRangeRequest(
			WebServiceUserDetails webServiceUserDetails) {
		this.webServiceUserDetails = webServiceUserDetails;
	}
	
	public Object getProperty(int index) {
		switch (index) {

		case 0: return webServiceUserDetails;
		}
		return null;
	}

	public int getPropertyCount() {
		return 1;
	}

	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch (index) {
		case 0:
			info.type = PropertyInfo.OBJECT_CLASS;
			info.name = "webServiceUserDetails";
			break;
		}
	}


	public WebServiceUserDetails getWebServiceUserDetails() {
		return webServiceUserDetails;
	}

	/**
	 * Casts the value, so an object that is not a WebServiceUserDetails throws ClassCastException.
	 * Any other index is ignored.
	 */
	public void setProperty(int index, Object value) {
		switch (index) {
		case 0: webServiceUserDetails = (WebServiceUserDetails) value;break;
		}
	}

	public void setWebServiceUserDetails(WebServiceUserDetails webServiceUserDetails) {
		this.webServiceUserDetails = webServiceUserDetails;
	}
	@Override
	public String toString() {
		final StringBuffer sb = new StringBuffer("TaggedFileRangeRequest{");
		sb.append("webServiceUserDetails=").append(webServiceUserDetails);
		sb.append('}');
		return sb.toString();
	}

	
}
