// Stand-in for the Baidu location SDK's BDLocation: a place the platform's LocationManager reported.
package com.baidu.location;

import android.location.Location;

public class BDLocation {
	private final Location location;

	public BDLocation(Location location) {
		this.location = location;
	}

	public double getLatitude() {
		return location.getLatitude();
	}

	public double getLongitude() {
		return location.getLongitude();
	}

	/** accuracy in metres */
	public float getRadius() {
		return location.getAccuracy();
	}
}
