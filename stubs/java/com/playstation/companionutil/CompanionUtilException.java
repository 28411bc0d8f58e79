/*
 * Stand-in for the companion library's exception (see CompanionUtilManager).
 */
package com.playstation.companionutil;

public class CompanionUtilException extends Exception {

	private static final long serialVersionUID = 1L;

	public CompanionUtilException(String message) {
		super(message);
	}
}
