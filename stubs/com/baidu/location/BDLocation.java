/*
 * Stand-in for the Baidu location SDK (a device service no registry serves): one position fix,
 * taken from Android's own LocationManager by LocationClient.
 */
package com.baidu.location;

public class BDLocation {
	private final double latitude;
	private final double longitude;
	private final String city;

	BDLocation(double latitude, double longitude, String city) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** The city Android's Geocoder names for the fix, or null when it names none. */
	public String getCity() {
		return city;
	}
}
