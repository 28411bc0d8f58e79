/*
 * Stand-in for the companion library's client settings (see CompanionUtilManager).
 */
package com.playstation.companionutil;

public class CompanionUtilInitialInfo {

	private String clientId;
	private String clientSecret;
	private int server;

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setClientSecret(String clientSecret) {
		this.clientSecret = clientSecret;
	}

	public void setServer(int server) {
		this.server = server;
	}
}
