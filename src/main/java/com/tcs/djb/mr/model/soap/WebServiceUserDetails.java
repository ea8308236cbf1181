/*
 * Holds authKey, hhdID, id and src strings that the request classes in this package nest as a
 * complex ksoap2 element. The four constructors fill a growing prefix of those fields and leave
 * the rest null. For example, the two-argument form sets authKey and hhdID while id and src stay
 * null. Indices 0 to 3 map to authKey, hhdID, id and src in getProperty, getPropertyInfo and
 * setProperty.
 */
package com.tcs.djb.mr.model.soap;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class WebServiceUserDetails implements KvmSerializable {
	public WebServiceUserDetails() {

	}

	public WebServiceUserDetails(String authKey, String hhdID) {
		this.authKey = authKey;
		this.hhdID = hhdID;
	}

	public WebServiceUserDetails(String authKey, String hhdID, String id) {
		this.authKey = authKey;
		this.hhdID = hhdID;
		this.id = id;
	}

	public WebServiceUserDetails(String authKey, String hhdID, String id,
			String src) {
		this.authKey = authKey;
		this.hhdID = hhdID;
		this.id = id;
		this.src = src;
	}

	/**
	 * These fields are package-private, so classes in this package can read and write them without
	 * the accessors.
	 */
	String authKey;
	String hhdID;
	String id;
	String src;

	public String getAuthKey() {
		return authKey;
	}

	public String getHhdID() {
		return hhdID;
	}

	public String getId() {
		return id;
	}

	public Object getProperty(int index) {
		switch (index) {
		case 0: return authKey;
		case 1: return hhdID;
		case 2: return id;
		case 3: return src;
		}
		return null;
	}

	public int getPropertyCount() {
		return 4;
	}

	/**
	 * All four properties are STRING_CLASS, so each is written as a simple element named after its
	 * field.
	 */
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch (index) {
		case 0:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "authKey";
			break;
		case 1:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "hhdID";
			break;
		case 2:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "id";
			break;
		case 3:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "src";
			break;
		}
	}
	public String getSrc() {
		return src;
	}
	public void setAuthKey(String authKey) {
		this.authKey = authKey;
	}

	public void setHhdID(String hhdID) {
		this.hhdID = hhdID;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Values are converted with toString, so a null value throws NullPointerException.
	 */
	public void setProperty(int index, Object value) {
		switch (index) {
		case 0: authKey = value.toString();break;
		case 1: hhdID = value.toString();break;
		case 2: id = value.toString();break;
		case 3: src = value.toString();break;
		}
	}

	public void setSrc(String src) {
		this.src = src;
	}

	@Override
	public String toString() {
		final StringBuffer sb = new StringBuffer("WebServiceUserDetails{");
		sb.append("authKey='").append(authKey).append('\'');
		sb.append(", hhdID='").append(hhdID).append('\'');
		sb.append(", id='").append(id).append('\'');
		sb.append(", src='").append(src).append('\'');
		sb.append('}');
		return sb.toString();
	}

}
