/*
 * Stand-in for the companion library's exception for a second setInitialInfo (see
 * CompanionUtilManager).
 */
package com.playstation.companionutil;

public class CompanionUtilInitialInfoException extends CompanionUtilException {

	private static final long serialVersionUID = 1L;

	public CompanionUtilInitialInfoException(String message) {
		super(message);
	}
}
