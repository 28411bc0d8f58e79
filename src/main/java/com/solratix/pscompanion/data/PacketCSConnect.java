/*
 * Builds the 12-byte connect request: the header with length 12 and ID CommandTypeConnect, then
 * the minor version as a short at offset 8 and the major version at offset 10.
 */
package com.solratix.pscompanion.data;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PacketCSConnect extends Packet {

	public static final int SIZE_PACKET = 12;
	
	public static final int POSITION_VERSION = 8;
	public static final int POSITION_MINOR_VERSION = 8;
	public static final int POSITION_MAJOR_VERSION = 10;

	public PacketCSConnect(short major, short minor) {
		mByteBufer = ByteBuffer.allocate(SIZE_PACKET);
		mByteBufer.order(ByteOrder.LITTLE_ENDIAN);

		// Length
		mByteBufer.putInt(SIZE_PACKET);
		// ID
		mByteBufer.putInt(CommandTypeConnect);
		// version(minor)
		mByteBufer.putShort(minor);
		// version(major)
		mByteBufer.putShort(major);
	}
	
	/**
	 * Reads both shorts as one little-endian int, so the major version lands in the high half:
	 * major 1 and minor 2 give 0x00010002.
	 */
	public int getVersion() {
		return mByteBufer.getInt(POSITION_VERSION);
	}

	public short getMajorVersion() {
		return mByteBufer.getShort(POSITION_MAJOR_VERSION);
	}
	
	public short getMinorVersion() {
		return mByteBufer.getShort(POSITION_MINOR_VERSION);
	}

	@Override
	public String toString() {
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("version[" + getVersion() + "]");
		return strBuf.toString();
	}
}
