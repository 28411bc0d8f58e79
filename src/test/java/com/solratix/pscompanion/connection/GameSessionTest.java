/*
 * Checks GameSession, ConnectionManager and GameSocketManager against a server socket bound before
 * each test and closed after it. acceptGame takes the game's connection and skips its connect
 * packet. send writes each part with a pause between them. packet and connectDone build
 * little-endian messages that start with length and id. What the game hands on is read from the
 * native-call log.
 */
package com.solratix.pscompanion.connection;

import static com.solratix.gameengine.GameHost.awaitNative;
import static com.solratix.gameengine.GameHost.mark;
import static com.solratix.gameengine.GameHost.nativeSince;
import static com.solratix.gameengine.GameHost.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.solratix.pscompanion.ConnectionManager;
import com.solratix.pscompanion.ConnectionManager.ScuNotification;
import com.solratix.pscompanion.data.PacketCSCustomize;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The test plays the console on 127.0.0.1:12100 and sends the game exactly the bytes it chooses.
 */
@RunWith(RobolectricTestRunner.class)
public class GameSessionTest {

	private ServerSocket server;
	/**
	 * Holds the connection accepted by the latest acceptGame; send writes to it.
	 */
	private Socket game;

	@Before
	public void listen() throws IOException {
		server = new ServerSocket();
		// Address reuse lets each test bind the same port again right after the previous test
		// closed it.
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress("127.0.0.1", 12100));
	}

	@After
	public void close() throws IOException {
		server.close();
	}

	/** Takes the game's connection and reads its 12-byte connect packet. */
	private DataInputStream acceptGame() throws IOException {
		game = server.accept();
		DataInputStream in = new DataInputStream(game.getInputStream());
		// The 12 bytes are read and dropped, only to position the stream after them.
		in.readFully(new byte[12]);
		return in;
	}

	/** Each part goes out on its own, so the game reads it apart from the next. */
	private void send(byte[]... parts) throws Exception {
		for (byte[] part : parts) {
			game.getOutputStream().write(part);
			game.getOutputStream().flush();
			// The 100 ms pause gives the game time to read each part before the next one arrives.
			Thread.sleep(100);
		}
	}

	private static byte[] packet(int id, int length) {
		// The total length goes first, then the id, then zeros. For example, packet(4, 40) is 40
		// bytes starting with the ints 40 and 4.
		return ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN).putInt(length).putInt(id).array();
	}

	private static byte[] connectDone(int result, int major, int minor) {
		// 16 bytes with id 0: the length, the id, the result, then minor and major as two shorts,
		// minor first.
		return ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
				.putInt(16).putInt(0).putInt(result).putShort((short) minor).putShort((short) major).array();
	}

	private static byte[] join(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] part : parts) {
			out.write(part, 0, part.length);
		}
		return out.toByteArray();
	}

	@Test
	public void splitAndJoinedPacketsReachTheGameWhole() throws Exception {
		GameSession session = new GameSession("127.0.0.1", null);
		session.connect();
		acceptGame();
		byte[] response = packet(4, 40);
		byte[] slots = packet(6, 20);
		byte[] gameData = packet(3, 30);
		int mark = mark();
		// Three writes. The first is 10 bytes of the 40-byte packet. The second is its other 30
		// bytes, the whole 20-byte packet and 3 bytes of the 30-byte one. The third is that
		// packet's last 27 bytes plus two whole packets. Headers and bodies are thus split and
		// joined in several ways.
		send(Arrays.copyOfRange(response, 0, 10),
				join(Arrays.copyOfRange(response, 10, 40), slots, Arrays.copyOfRange(gameData, 0, 3)),
				join(Arrays.copyOfRange(gameData, 3, 30), packet(9, 12), packet(3, 16)));
		// Waits until the last packet, 16 bytes, has been handed on.
		awaitNative(mark, "sendDataFromPs4 bytes=16");

		// The 12-byte packet with id 9 is absent from the expected list, while the id 4, 6 and 3
		// packets arrive whole and in order.
		List<String> received = nativeSince(mark).stream().filter(line -> line.startsWith("sendDataFromPs4")).collect(Collectors.toList());
		assertEquals("[sendDataFromPs4 bytes=40 length=40, sendDataFromPs4 bytes=20 length=20, "
				+ "sendDataFromPs4 bytes=30 length=30, sendDataFromPs4 bytes=16 length=16]", received.toString());
		session.disconnect();
	}

	@Test
	public void customizePacketIsSentOnlyOnceConnected() throws Exception {
		GameSession session = new GameSession("127.0.0.1", new Handler(Looper.getMainLooper()));
		session.connect();
		DataInputStream in = acceptGame();
		// Sent before the connect-done reply. Only one customize packet comes before the
		// disconnect packet read below, so this early one is not sent.
		session.send(new PacketCSCustomize(2, 0xFF112233));
		// Result 0 with version 1.0 makes the session reach STATE_CONNECT, which the loop below
		// waits for.
		send(connectDone(0, 1, 0));
		long end = System.currentTimeMillis() + 5000;
		while (session.getState() != ProcGame.STATE_CONNECT && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		session.send(new PacketCSCustomize(2, 0xFF112233));

		byte[] first = new byte[16];
		in.readFully(first);
		ByteBuffer customize = ByteBuffer.wrap(first).order(ByteOrder.LITTLE_ENDIAN);
		// Offset 4 holds id 3. Read little-endian, offset 12 holds 0x112233FF for the 0xFF112233
		// that was given, so the packet stores that value's bytes in another order than a plain
		// little-endian int.
		assertEquals(3, customize.getInt(4));
		assertEquals(0x112233FF, customize.getInt(12));
		session.disconnect();
		// Reads only the 8-byte header of the next packet into the same array; its id at offset 4
		// is 2.
		in.readFully(first, 0, 8);
		assertEquals("the disconnect packet comes next", 2, ByteBuffer.wrap(first).order(ByteOrder.LITTLE_ENDIAN).getInt(4));
	}

	@Test
	public void olderConsoleIsAVersionMismatchAFailureDropsTheSessionAndAnotherDeviceIsAlreadyConnected() throws Exception {
		startGame();
		ConnectionManager manager = ConnectionManager.getInstance();
		int mark = mark();
		manager.initGameConnection("127.0.0.1", null);
		acceptGame();
		// Result 0 with major 0 and minor 9 is older than the 1.0 used elsewhere. It ends in
		// VERSION_MISMATCH and leaves no connection.
		send(connectDone(0, 0, 9));
		awaitNative(mark, "didReceiveScuNotification " + ScuNotification.VERSION_MISMATCH.ordinal());
		assertFalse(manager.isConnected());

		manager.initGameConnection("127.0.0.1", null);
		acceptGame();
		// Result 1 is a failure. The loop idles the main looper on each pass, running the work
		// posted there until isConnected turns false.
		send(connectDone(1, 1, 0));
		long end = System.currentTimeMillis() + 5000;
		while (manager.isConnected() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertFalse("a failed connect lets the next one try again", manager.isConnected());

		mark = mark();
		manager.initGameConnection("127.0.0.1", null);
		acceptGame();
		// Result 2 logs ALREADY_CONNECTED yet leaves the manager connected.
		send(connectDone(2, 1, 0));
		awaitNative(mark, "didReceiveScuNotification " + ScuNotification.ALREADY_CONNECTED.ordinal());
		assertTrue(manager.isConnected());
		manager.disconnectGameConnection();
	}

	@Test
	public void bothSessionThreadsShareOneSocket() throws Exception {
		GameSocketManager sockets = new GameSocketManager("127.0.0.1");
		ExecutorService threads = Executors.newFixedThreadPool(2);
		// Two threads call connect at once on one GameSocketManager. Both must return true while
		// the server accepts a single socket.
		Callable<Boolean> connect = sockets::connect;
		Future<Boolean> first = threads.submit(connect);
		Future<Boolean> second = threads.submit(connect);
		Socket accepted = server.accept();
		assertTrue(first.get());
		assertTrue(second.get());
		assertTrue(sockets.isAlive());
		// A 300 ms accept timeout turns the absence of a second connection into the expected
		// SocketTimeoutException.
		server.setSoTimeout(300);
		try {
			server.accept().close();
			assertTrue("a second socket was opened", false);
		} catch (SocketTimeoutException expected) {
		}
		sockets.close();
		accepted.close();
		threads.shutdown();
	}
}
