/*
 * Checks RingBuffer, a fixed-capacity byte ring, under plain JUnit. It covers writes that wrap
 * past the end, peeking a little-endian length header with readIntNoModify, and how overflow and
 * an empty ring behave. The bytes helper fills arrays with counting values, so any misplaced or
 * reordered byte shows in the array comparisons.
 */
package com.solratix.pscompanion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.junit.Test;

public class RingBufferTest {

	private static byte[] bytes(int from, int count) {
		byte[] data = new byte[count];
		for (int i = 0; i < count; i++) {
			data[i] = (byte) (from + i);
		}
		return data;
	}

	@Test
	public void dataWrapsAroundTheEndIntact() {
		RingBuffer ring = new RingBuffer(16);
		// Writing and reading 12 of 16 bytes moves both positions near the end, so the next 10
		// bytes wrap: 4 go at the end and 6 at the start.
		ring.writeBuffer(bytes(0, 12), 12);
		ring.readBuffer(12);
		assertEquals(10, ring.writeBuffer(bytes(20, 10), 10));
		assertEquals(10, ring.getReadAvail());
		assertArrayEquals(bytes(20, 10), ring.readBuffer(10).array());
		// Once everything is read, all 16 bytes are writable again.
		assertEquals(16, ring.getWriteAvail());
	}

	@Test
	public void packetSplitOverReadsIsWholeOnceItsLastPartArrives() {
		RingBuffer ring = new RingBuffer(64);
		byte[] packet = ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN).putInt(20).putInt(3).putInt(99).array();
		// Only 6 of the 20 bytes arrive first: enough for the 4-byte length of 20, but not for the
		// whole packet.
		ring.writeBuffer(Arrays.copyOfRange(packet, 0, 6), 6);
		assertEquals(20, ring.readIntNoModify());
		assertEquals("peeking keeps the bytes", 6, ring.getReadAvail());
		ring.writeBuffer(Arrays.copyOfRange(packet, 6, 20), 14);
		// With all 20 bytes in, reading the peeked length gives back the packet byte for byte.
		assertArrayEquals(packet, ring.readBuffer(ring.readIntNoModify()).array());
	}

	@Test
	public void lengthHeaderSplitOverTheEndIsReadWhole() {
		RingBuffer ring = new RingBuffer(16);
		// After 14 bytes go in and out, the 8-byte packet starts 2 bytes before the end, so its
		// length int is split 2 and 2 across the wrap. A value with four different bytes shows
		// whether the halves are joined in order.
		ring.writeBuffer(bytes(0, 14), 14);
		ring.readBuffer(14);
		byte[] packet = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(0x01020308).putInt(7).array();
		ring.writeBuffer(packet, 8);
		assertEquals(0x01020308, ring.readIntNoModify());
		assertEquals(8, ring.getReadAvail());
	}

	@Test
	public void overflowKeepsOnlyWhatFitsAndAnEmptyRingReadsNothing() {
		RingBuffer ring = new RingBuffer(8);
		// A 10-byte write into 8 free bytes stores the first 8 and returns that count, and the
		// full ring then takes 0.
		assertEquals(8, ring.writeBuffer(bytes(0, 10), 10));
		assertEquals(0, ring.writeBuffer(bytes(0, 1), 1));
		// Asking for 20 returns only the 8 held, and an empty ring returns null rather than an
		// empty buffer.
		assertArrayEquals(bytes(0, 8), ring.readBuffer(20).array());
		assertNull(ring.readBuffer(1));
	}
}
