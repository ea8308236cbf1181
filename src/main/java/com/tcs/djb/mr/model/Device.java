/*
 * Mutable bean of four String fields (id, imeiNo, name, simNo), each read and written through its
 * own getter and setter with no checks; a field never set stays null.
 */
package com.tcs.djb.mr.model;

public class Device {
	
	private String id;
	
	private String imeiNo;
	
	private String name;
	
	private String simNo;

	public String getId() {
		return id;
	}

	public String getImeiNo() {
		return imeiNo;
	}

	public String getName() {
		return name;
	}

	public String getSimNo() {
		return simNo;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setImeiNo(String imeiNo) {
		this.imeiNo = imeiNo;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSimNo(String simNo) {
		this.simNo = simNo;
	}

}
