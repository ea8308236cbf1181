/*
 * Carries a query code and user details as a two-property ksoap2 object, with queryCode as a
 * string at index 0 and the nested user details at index 1. trim clears a queryCode of exactly
 * "?", and validate reports a missing code. Calling trim first therefore makes "?" fail
 * validation.
 */
package com.tcs.djb.mr.model.soap;

import com.tcs.djb.mr.model.SessionDetails;
import com.tcs.djb.mr.util.Logger;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class QueryExecutorRequest implements KvmSerializable {
	private String queryCode;

	private WebServiceUserDetails webServiceUserDetails;

	/**
	 * The queryCode argument is stored as the query code.
	 */
	public QueryExecutorRequest(String queryCode, WebServiceUserDetails webServiceUserDetails) {
		this.queryCode = queryCode;
		this.webServiceUserDetails = webServiceUserDetails;
	}

	public Object getProperty(int index) {
		switch (index) {
		case 0: return queryCode;
		case 1: return webServiceUserDetails;
		}
		return null;
	}

	public int getPropertyCount() {
		return 2;
	}

	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch (index) {
		case 0:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "queryCode";
			break;
		case 1:
			info.type = PropertyInfo.OBJECT_CLASS;
			info.name = "webServiceUserDetails";
			break;
		}
	}

	public String getQueryCode() {
		return queryCode;
	}

	public WebServiceUserDetails getWebServiceUserDetails() {
		return webServiceUserDetails;
	}

	/**
	 * Index 0 converts with toString, so a null value throws NullPointerException. Index 1 casts
	 * and stores null as is.
	 */
	public void setProperty(int index, Object value) {
		switch (index) {
		case 0: queryCode = value.toString();break;
		case 1: webServiceUserDetails = (WebServiceUserDetails) value;break;
		}
	}

	public void setQueryCode(String queryCode) {
		this.queryCode = queryCode;
	}

	public void setWebServiceUserDetails(WebServiceUserDetails webServiceUserDetails) {
		this.webServiceUserDetails = webServiceUserDetails;
	}


	public String toString() {
		final StringBuffer sb = new StringBuffer("QueryExecutorRequest{");
		sb.append("queryCode='").append(queryCode).append('\'');
		sb.append(", webServiceUserDetails=").append(webServiceUserDetails);
		sb.append('}');
		return sb.toString();
	}

	/**
	 * Only the exact string "?" is replaced by the empty string; other values, including null and
	 * whitespace, stay unchanged.
	 */
	public void trim() {
		if("?".equals(queryCode))
			queryCode="";
		
	}
	/**
	 * Returns an empty string when queryCode is present and the message text otherwise, so callers
	 * test the result for emptiness rather than null.
	 */
	public String validate(SessionDetails session) {
		Logger.begin();
		StringBuffer message = new StringBuffer();
		message.append("");

		
		// Query code is mandatory
		if (queryCode == null
				|| "".equalsIgnoreCase(queryCode.trim())) {
			message.append("queryCode field is Mandatory");
		}
		Logger.end();
		return message.toString();
	}

}
