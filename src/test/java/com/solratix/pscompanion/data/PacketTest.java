/*
 * Builds little-endian packet buffers by hand and checks that PacketSCConnectDone and
 * PacketSCErrorResult reject malformed ones with exact messages and decode the fields of
 * well-formed ones. Each buffer holds a 4-byte length at offset 0, an id at 4, a result at 8 and a
 * version at 12.
 */
package com.solratix.pscompanion.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

public class PacketTest {

	/**
	 * Capacity is the buffer's real size, while length is the value written into the header, so
	 * the two can differ to test the length check; fields past the capacity are not written.
	 */
	private static ByteBuffer packet(int capacity, int length, int id, int result, int version) {
		ByteBuffer buffer = ByteBuffer.allocate(capacity).order(ByteOrder.LITTLE_ENDIAN);
		buffer.putInt(0, length);
		if (capacity >= 8) {
			buffer.putInt(4, id);
		}
		if (capacity >= 16) {
			buffer.putInt(8, result).putInt(12, version);
		}
		return buffer;
	}

	/**
	 * Passes only when the constructor throws PacketException with exactly this message.
	 */
	private static void assertRejected(ByteBuffer buffer, String message) {
		try {
			new PacketSCConnectDone(buffer);
			fail("accepted: " + message);
		} catch (PacketException e) {
			assertEquals(message, e.getMessage());
		}
	}

	@Test
	public void connectDoneChecksLengthSizeAndId() throws Exception {
		// Each case trips one check: 6 bytes is under the 8-byte header, 20 declared against 16
		// real, 20 agreeing but not a size ConnectDone takes, and id 4 instead of 0.
		assertRejected(packet(6, 6, 0, 0, 0), "Packet is too short: less than 8 byte");
		assertRejected(packet(16, 20, 0, 0, 0), "Packet length differ to Length value");
		assertRejected(packet(20, 20, 0, 0, 0), "illegal packet size[20]");
		assertRejected(packet(16, 16, 4, 0, 0), "ID is wrong");

		// The version int carries major in its upper 16 bits and minor in its lower: 0x00010002
		// gives 1 and 2.
		PacketSCConnectDone done = new PacketSCConnectDone(packet(16, 16, 0, 2, 0x00010002));
		assertEquals(2, done.getResult());
		assertEquals(1, done.getMajorVersion());
		assertEquals(2, done.getMinorVersion());
	}

	@Test
	public void errorResultTakesOnlyItsOwnId() throws Exception {
		PacketSCErrorResult error = new PacketSCErrorResult(packet(16, 16, Packet.CommandTypeErrorResult, 5, 7));
		assertEquals(5, error.getResult());
		assertEquals(7, error.getRequestId());
		try {
			new PacketSCErrorResult(packet(16, 16, 0, 5, 7));
			fail("took a ConnectDone");
		} catch (PacketException e) {
			assertEquals("ID is wrong", e.getMessage());
		}
	}

	@Test
	public void consoleVersionMustBeOursOrNewerAndNotAMismatch() throws Exception {
		assertTrue(new PacketSCConnectDone(packet(16, 16, 0, 0, 0x00010000)).checkEnableVersion((short) 1, (short) 0));
		assertTrue(new PacketSCConnectDone(packet(16, 16, 0, 0, 0x00010002)).checkEnableVersion((short) 1, (short) 0));
		// 0x00000009 decodes to version 0.9, below the required 1.0; the next case has a good
		// version but a mismatch result.
		assertFalse(new PacketSCConnectDone(packet(16, 16, 0, 0, 0x00000009)).checkEnableVersion((short) 1, (short) 0));
		assertFalse(new PacketSCConnectDone(packet(16, 16, 0, Packet.ID_RESULT_VERSION_MISMATCH, 0x00010000))
				.checkEnableVersion((short) 1, (short) 0));
	}
}
