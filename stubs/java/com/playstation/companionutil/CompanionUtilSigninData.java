/*
 * Stand-in for the companion library's sign-in result (see CompanionUtilManager).
 */
package com.playstation.companionutil;

public class CompanionUtilSigninData {

	private final int error;

	public CompanionUtilSigninData(int error) {
		this.error = error;
	}

	/** -1 when signed in, 0 when cancelled. */
	public int getError() {
		return error;
	}
}
