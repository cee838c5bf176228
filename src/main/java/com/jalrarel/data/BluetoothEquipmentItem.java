/*
 * Holds the name and address of one Bluetooth device as a fixed pair: both are set once in the
 * constructor and only read afterwards.
 */
package com.jalrarel.data;

/**
 * A Bluetooth device found nearby: its name and address.
 */
public class BluetoothEquipmentItem {
	private String name;
	private String address;

	public BluetoothEquipmentItem(String name, String address) {
		this.name = name;
		this.address = address;
	}

	public String getBluetoothName() {
		return name;
	}

	public String getBluetoothAddress() {
		return address;
	}
}
