/* Stand-in for the location SDK's LocationManagerProxy (a device service): hands on to Android's LocationManager. */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

/** Requests network fixes (and GPS ones when enabled); a negative interval asks for one fix. */
public class LocationManagerProxy {
	private final LocationManager manager;
	private AMapLocationListener listener;
	private long minTime;
	private float minDistance;
	private boolean once;

	private final LocationListener relay = new LocationListener() {
		public void onLocationChanged(Location location) {
			if (once) {
				manager.removeUpdates(this);
			}
			if (listener != null) {
				listener.onLocationChanged(new AMapLocation(location));
			}
		}
	};

	private LocationManagerProxy(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
		this.listener = listener;
		this.once = minTime < 0;
		this.minTime = Math.max(minTime, 0);
		this.minDistance = minDistance;
		// The provider argument is ignored in this stub, which always asks Android's network
		// provider first, unlike the AMap SDK, which requests fixes from the provider passed in.
		request(LocationManager.NETWORK_PROVIDER);
	}

	public void setGpsEnable(boolean enable) {
		if (enable && listener != null) {
			request(LocationManager.GPS_PROVIDER);
		}
	}

	private void request(String provider) {
		try {
			manager.requestLocationUpdates(provider, minTime, minDistance, relay, Looper.getMainLooper());
		} catch (RuntimeException e) {
			Log.w("LocationManagerProxy", "no location from " + provider, e);
		}
	}

	public void destroy() {
		manager.removeUpdates(relay);
		listener = null;
	}
}
