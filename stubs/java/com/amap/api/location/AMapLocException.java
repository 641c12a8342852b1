/* Stand-in for the location SDK's error holder (a device service). */
package com.amap.api.location;

public class AMapLocException extends Exception {
	public int getErrorCode() {
		return 0;
	}
}
