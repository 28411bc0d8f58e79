/*
 * Checks ConnectionManager.sendData: with no session nothing is sent, and once a session is
 * present the data goes out in pieces of at most 1024 bytes, in order. A GameSession subclass
 * overrides send to record each piece instead of writing to a socket. It is placed in the private
 * mGameSession field by reflection.
 */
package com.solratix.pscompanion;

import static com.solratix.gameengine.GameHost.startGame;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solratix.pscompanion.connection.GameSession;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ConnectionManagerTest {

	@Test
	public void dataLeavesIn1024ByteChunksOnlyWhenConnected() {
		startGame();
		ConnectionManager manager = ConnectionManager.getInstance();
		List<Integer> sizes = new ArrayList<>();
		ByteArrayOutputStream sent = new ByteArrayOutputStream();
		// Sent before any session exists; the empty size list after the session is set shows these
		// bytes were not kept and sent later.
		manager.sendData(new byte[2500]);

		ReflectionHelpers.setField(manager, "mGameSession", new GameSession("127.0.0.1", null) {
			@Override
			public void send(byte[] packet) {
				sizes.add(packet.length);
				sent.write(packet, 0, packet.length);
			}
		});
		assertTrue(sizes.isEmpty());
		byte[] data = new byte[2500];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) i;
		}
		manager.sendData(data);
		manager.sendData(new byte[2048]);
		// 2500 bytes give 1024 + 1024 + 452, and 2048 bytes give exactly two pieces of 1024 with
		// no empty third.
		assertEquals("[1024, 1024, 452, 1024, 1024]", sizes.toString());
		byte[] first = new byte[2500];
		// The first 2500 recorded bytes must equal the patterned data, so the pieces keep both
		// their order and their content.
		System.arraycopy(sent.toByteArray(), 0, first, 0, 2500);
		assertArrayEquals(data, first);
	}
}
