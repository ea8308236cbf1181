/*
 * A plain holder for a paired device's address, name, class, type and UUID, all kept as strings.
 * Each has a getter and a setter, and values are stored as given, null included, with no checks or
 * conversion.
 */
package com.tcs.djb.mr.model;

/**
 * A paired Bluetooth device (printer) as stored in peripheral_device_details.
 */
public class BluetoothDeviceDetails {
	private String address;
	private String name;
	private String bluetoothClass;
	private String type;
	private String uuid;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBluetoothClass() {
		return bluetoothClass;
	}

	public void setBluetoothClass(String bluetoothClass) {
		this.bluetoothClass = bluetoothClass;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
}
