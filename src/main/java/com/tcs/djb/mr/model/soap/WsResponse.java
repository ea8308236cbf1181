/*
 * Carries a message and a status string as a two-property ksoap2 object. message is at index 0 and
 * status at index 1 in getProperty, getPropertyInfo and setProperty.
 */
package com.tcs.djb.mr.model.soap;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class WsResponse implements KvmSerializable {
	

	public WsResponse(String message, String status) {
		this.message = message;
		this.status =  status;
	}
	/**
	 * Leaves both fields null until the setters or setProperty fill them by index.
	 */
	public WsResponse() {
		
	}


	String message;
	String status;
	
	public String getMessage() {
		return message;
	}

	public Object getProperty(int index) {
		switch (index) {
		case 0: return message;
		case 1: return status;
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
			info.name = "message";
			break;
		case 1:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "status";
			break;
		}
	}
	public String getStatus() {
		return status;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	/**
	 * Casts to String, so null is stored as is and a non-String value throws ClassCastException.
	 */
	public void setProperty(int index, Object value) {
		switch (index) {
		case 0: message = (String) value;break;
		case 1: status = (String) value;break;
		}
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String toString() {
		return "WsResponse [message=" + message + ", status=" + status + "]";
	}

}
