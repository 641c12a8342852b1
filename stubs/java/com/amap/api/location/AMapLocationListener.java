/* Stand-in for the location SDK's listener (a device service): fixes come from Android's LocationManager. */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
