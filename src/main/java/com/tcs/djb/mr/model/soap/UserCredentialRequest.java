/*
 * Wraps user details as the single nested property of a ksoap2 request, at index 0, with
 * getPropertyCount returning 1.
 */
package com.tcs.djb.mr.model.soap;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class UserCredentialRequest implements KvmSerializable {
	WebServiceUserDetails webServiceUserDetails;
	
	
	/**
	 * Leaves webServiceUserDetails null until setWebServiceUserDetails or setProperty supplies it.
	 * The field is package-private, so classes in this package can also assign it directly.
	 */
	public UserCredentialRequest() {
		
	}
	
	public UserCredentialRequest(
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
		// Log text begins with UserValidationRequest, so log searches for this object use that
		// prefix.
		return "UserValidationRequest [webServiceUserDetails=" + webServiceUserDetails + "]";
	}

}
