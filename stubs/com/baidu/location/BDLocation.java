/*
 * Replacement for the Baidu location SDK (not served by any registry): one location fix, made
 * from an Android Location. Coordinates are the device's own (WGS84), not Baidu's bd09ll.
 */
package com.baidu.location;

import android.location.Location;

public class BDLocation {

	private final double latitude;
	private final double longitude;

	public BDLocation(Location location) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
