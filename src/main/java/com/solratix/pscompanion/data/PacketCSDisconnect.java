/*
 * Builds the 8-byte disconnect packet, which is only the header: length 8 and ID
 * CommandTypeDisconnect, with no payload.
 */
package com.solratix.pscompanion.data;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PacketCSDisconnect extends Packet {

	public static final int SIZE_PACKET = 8;

	public PacketCSDisconnect() {
		mByteBufer = ByteBuffer.allocate(SIZE_PACKET);
		mByteBufer.order(ByteOrder.LITTLE_ENDIAN);

		// Length
		mByteBufer.putInt(SIZE_PACKET);
		// ID
		mByteBufer.putInt(CommandTypeDisconnect);
	}
}
