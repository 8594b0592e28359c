package com.selmemex.everlast.been;

// a wristband found by the scan or stored in the device table; equal when the address is the same
public class Band {
	private String name;
	private String address;
	private int deviceID; // row id in the device table

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }
	public int getDeviceID() { return deviceID; }
	public void setDeviceID(int deviceID) { this.deviceID = deviceID; }

	@Override
	public boolean equals(Object o) {
		return o instanceof Band && (address == null ? ((Band) o).address == null : address.equals(((Band) o).address));
	}

	@Override
	public int hashCode() {
		return address == null ? 0 : address.hashCode();
	}
}
