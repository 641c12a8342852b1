/* Stand-in for the location SDK's fix (a device service): a fix from Android's LocationManager. */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	private final AMapLocException exception = new AMapLocException();

	public AMapLocation(Location location) {
		super(location);
	}

	/** A fix handed on from LocationManager is always a good one: error code 0. */
	public AMapLocException getAMapException() {
		return exception;
	}
}
