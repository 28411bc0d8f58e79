/*
 * Stand-in for the companion library's connect result (see CompanionUtilManager).
 */
package com.playstation.companionutil;

public class CompanionUtilServerData {

	private final int error;
	private final String ipAddress;

	public CompanionUtilServerData(int error, String ipAddress) {
		this.error = error;
		this.ipAddress = ipAddress;
	}

	/** -1 when the console was connected, 0 when cancelled. */
	public int getError() {
		return error;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	@Override
	public String toString() {
		return "error[" + error + "],ipAddress[" + ipAddress + "]";
	}
}
