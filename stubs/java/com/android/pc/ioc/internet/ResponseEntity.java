/* Stand-in for the view-injection framework's HTTP response (the framework is not served). */
package com.android.pc.ioc.internet;

/** Status 0: the server answered; 1: the request failed. */
public class ResponseEntity {
	private final int status;
	private final String content;

	public ResponseEntity(int status, String content) {
		this.status = status;
		this.content = content;
	}

	public int getStatus() {
		return status;
	}

	public String getContentAsString() {
		return content;
	}
}
