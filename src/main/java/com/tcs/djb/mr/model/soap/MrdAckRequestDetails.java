/*
 * Carries five string fields for an acknowledgement request and exposes them to the ksoap2
 * serializer through the KvmSerializable index protocol. The serializer reads getPropertyCount.
 * For each index from 0 up to that count, it asks getPropertyInfo for the element name and type,
 * and getProperty for the value. setProperty fills the fields back by the same indices, so the
 * order billRound, input, mtrRdrId, remarks, source must stay identical across these four methods.
 */
package com.tcs.djb.mr.model.soap;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class MrdAckRequestDetails implements KvmSerializable{
	private String billRound;

	private String input;

	private String mtrRdrId;

	private String remarks;
	
	private String source;
	
	
	public String getBillRound() {
		return billRound;
	}

	public String getInput() {
		return input;
	}

	public String getMtrRdrId() {
		return mtrRdrId;
	}

	public Object getProperty(int index) {
		switch (index) {
		case 0: return billRound;
		case 1: return input;
		case 2: return mtrRdrId;
		case 3: return remarks;
		case 4: return source;
		}
		// Indices outside 0 to 4 fall through the switch and yield null.
		return null;
	}

	public int getPropertyCount() {
		return 5;
	}

	/**
	 * Every index is typed STRING_CLASS, so each field goes out as a simple string element named
	 * after it. An index outside 0 to 4 leaves info untouched.
	 */
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
			switch (index) {
			case 0:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "billRound";
				break;
			case 1:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "input";
				break;
			case 2:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "mtrRdrId";
				break;
			case 3:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "remarks";
				break;
			case 4:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "source";
				break;
			}
	}

	public String getRemarks() {
		return remarks;
	}

	public String getSource() {
		return source;
	}
	
	public void setBillRound(String billRound) {
		this.billRound = billRound;
	}

	public void setInput(String input) {
		this.input = input;
	}

	public void setMtrRdrId(String mtrRdrId) {
		this.mtrRdrId = mtrRdrId;
	}

	/**
	 * Each value is converted with toString, so a null value throws NullPointerException and any
	 * non-null object is stored as its text. Unknown indices are ignored.
	 */
	public void setProperty(int index, Object value) {
		switch (index) {
		case 0: billRound = value.toString();break;
		case 1: input = value.toString();break;
		case 2: mtrRdrId = value.toString();break;
		case 3: remarks = value.toString();break;
		case 4: source = value.toString();break;
		}
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public void setSource(String source) {
		this.source = source;
	}
	@Override
	public String toString() {
		final StringBuffer sb = new StringBuffer("MrdAckRequestDetails{");
		sb.append("billRound='").append(billRound).append('\'');
		sb.append(", input='").append(input).append('\'');
		sb.append(", mtrRdrId='").append(mtrRdrId).append('\'');
		sb.append(", remarks='").append(remarks).append('\'');
		sb.append(", source='").append(source).append('\'');
		sb.append('}');
		return sb.toString();
	}

}
