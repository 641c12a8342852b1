/*
 * Receiver of results from BaseDataConnect: success for status 0, failure for status 1.
 */
package com.dordalio.http.data;

import com.android.pc.ioc.internet.ResponseEntity;

public interface OnDataGetListener {
	public void onGetDataSuccesed(ResponseEntity status);
	
	public void onGetDataFailed(ResponseEntity status);
}
