/* Stand-in for the view-injection framework's HTTP callback (the framework is not served). */
package com.android.pc.ioc.internet;

/** Called on the main thread with the outcome of a FastHttp request, unless stop() is true. */
public interface AjaxCallBack {
	boolean stop();

	void callBack(ResponseEntity status);
}
