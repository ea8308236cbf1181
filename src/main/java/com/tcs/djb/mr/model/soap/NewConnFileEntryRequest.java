/*
 * Pairs a NewConnFileEntryDetails with user details as a two-property ksoap2 request. Both parts
 * are nested objects at indices 0 and 1. getProperty, getPropertyInfo and setProperty must keep
 * that order, with getPropertyCount returning 2.
 */
package com.tcs.djb.mr.model.soap;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class NewConnFileEntryRequest implements KvmSerializable {
	private NewConnFileEntryDetails newConnFileEntryDetails;

	private WebServiceUserDetails webServiceUserDetails;

	/**
	 * This is the only constructor, so both parts are given up front; there is no no-argument form
	 * for building the object empty.
	 */
	public NewConnFileEntryRequest(NewConnFileEntryDetails newConnFileEntryDetails, WebServiceUserDetails webServiceUserDetails) {
		this.newConnFileEntryDetails = newConnFileEntryDetails;
		this.webServiceUserDetails = webServiceUserDetails;
	}


	public NewConnFileEntryDetails getNewConnFileEntryDetails() {
		return newConnFileEntryDetails;
	}

	public Object getProperty(int index) {
		switch (index) {
		case 0: return newConnFileEntryDetails;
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
			info.type = PropertyInfo.OBJECT_CLASS;
			info.name = "newConnFileEntryDetails";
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

	public void setNewConnFileEntryDetails(NewConnFileEntryDetails newConnFileEntryDetails) {
		this.newConnFileEntryDetails = newConnFileEntryDetails;
	}

	/**
	 * Casts each value to the field's type, so a mismatched object throws ClassCastException.
	 * Indices other than 0 and 1 change nothing.
	 */
	public void setProperty(int index, Object value) {
		switch (index) {
		case 0: newConnFileEntryDetails = (NewConnFileEntryDetails) value;break;
		case 1: webServiceUserDetails = (WebServiceUserDetails) value;break;
		}

	}

	public void setWebServiceUserDetails(WebServiceUserDetails webServiceUserDetails) {
		this.webServiceUserDetails = webServiceUserDetails;
	}


	/**
	 * Builds a bracketed log string that calls toString on both parts, printing null for an unset
	 * one.
	 */
	public String toString() {
		return "NewConnFileEntryRequest [newConnFileEntryDetails=" + newConnFileEntryDetails +
				", webServiceUserDetails=" + webServiceUserDetails + "]";
	}

}
