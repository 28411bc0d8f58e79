/*
 * Checked exception for packet bytes that fail a length or ID check, or that fail string decoding.
 */
package com.solratix.pscompanion.data;

public class PacketException extends Exception {

	private static final long serialVersionUID = -8428991981200772523L;

	public PacketException(String string) {
		super(string);
	}

}
