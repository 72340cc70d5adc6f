/*
 * Stand-in for the ad SDK's request (the real SDK is not served by any registry). It carries
 * nothing.
 */
package com.google.ads;

public class AdRequest {

	public enum ErrorCode {
		NO_FILL
	}

	public AdRequest() {
	}
}
