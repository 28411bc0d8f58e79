/*
 * Runs the connect, data and disconnect flow through GameActivity against a console program
 * started as a separate Java process on this machine. The class starts that process once, waits
 * until its log file says it is listening, and stops it after all tests. The tests start the
 * connection with AndroidInterface and answer the connection or sign-in screen the activity starts
 * for a result, using the Robolectric activity shadow. They then wait on the native-call log with
 * awaitNative or read it with nativeSince.
 */
package com.solratix.pscompanion;

import static com.solratix.gameengine.GameHost.awaitNative;
import static com.solratix.gameengine.GameHost.mark;
import static com.solratix.gameengine.GameHost.nativeSince;
import static com.solratix.gameengine.GameHost.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.playstation.companionutil.CompanionUtilManager;
import com.solratix.cinterface.AndroidInterface;
import com.solratix.gameengine.GameActivity;
import com.solratix.pscompanion.ConnectionManager.ScuNotification;
import com.solratix.pscompanion.connection.GameSession;
import com.solratix.pscompanion.data.PacketCSCustomize;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Jobs 17 to 19 through GameActivity, with the console stand-in running as its own program.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsoleConnectionTest {

	/**
	 * The console process and its log file are shared by every test in the class.
	 */
	private static Process console;
	private static Path consoleOut;

	@BeforeClass
	public static void startConsole() throws Exception {
		consoleOut = Files.createTempFile("console", ".log");
		// Runs the console source file directly with the java launcher of the JVM running the
		// tests, from a path relative to the working directory. Its error output is merged into
		// the same log.
		console = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"stubs/console/ConsoleStandIn.java").redirectErrorStream(true).redirectOutput(consoleOut.toFile()).start();
		// Polls every 50 ms for up to 30 seconds. On timeout the loop just ends, and nothing here
		// fails on it.
		long end = System.currentTimeMillis() + 30000;
		while (!consoleSaid("listening") && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
	}

	@AfterClass
	public static void stopConsole() throws Exception {
		console.destroy();
		// Waiting after destroy makes sure the process has ended before the class finishes.
		console.waitFor();
	}

	private static boolean consoleSaid(String text) throws Exception {
		// Reads the whole log from the start with the default charset, so text logged at any
		// earlier time is found.
		return new String(Files.readAllBytes(consoleOut)).contains(text);
	}

	private static String notified(ScuNotification notification) {
		// The log line carries the enum ordinal, so reordering ScuNotification changes every
		// expected string built here.
		return "didReceiveScuNotification " + notification.ordinal();
	}

	private static ShadowActivity.IntentForResult connectScreen(GameActivity activity) {
		AndroidInterface.connectToPlaystation();
		// Expects the connection screen as the next activity started for a result. That happens
		// only when the phone-state permission is already granted, as with
		// startGameWithPhoneState.
		ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(ConnectionManager.REQUEST_CONNECT_AND_START_GAME, screen.requestCode);
		assertEquals(CompanionUtilManager.ACTION_CONNECT_AND_START_GAME, screen.intent.getAction());
		return screen;
	}

	/** The user picks the console on this machine; the game connects and shakes hands. */
	private static void connect(GameActivity activity, ShadowActivity.IntentForResult screen) {
		int mark = mark();
		// Answers the connection screen with success, this machine's address and an online id.
		shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, new Intent()
				.putExtra(CompanionUtilManager.EXTRA_IP_ADDRESS, "127.0.0.1")
				.putExtra(CompanionUtilManager.EXTRA_ONLINE_ID, "player1"));
		// Waits for the game-connection success. The plain connection success must be the first
		// line logged since the mark.
		awaitNative(mark, notified(ScuNotification.GAME_CONNECTION_SUCCEEDED));
		assertEquals(notified(ScuNotification.CONNECTION_SUCCEEDED), nativeSince(mark).get(0));
	}

	private static GameActivity startGameWithPhoneState() {
		// Granting the permission before startGame lets the connect call go straight to the
		// connection screen, without the permission request.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		return startGame();
	}

	@Test
	public void connectsToTheConsoleOnceThePhoneStatePermissionIsGranted() {
		GameActivity activity = startGame();
		AndroidInterface.connectToPlaystation();
		// Without the permission, only one activity is started for a result, with request code 2,
		// and no connection screen follows it.
		assertEquals("only the permission is asked for", 2, shadowOf(activity).getNextStartedActivityForResult().requestCode);
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
		assertEquals(Manifest.permission.READ_PHONE_STATE, asked.requestedPermissions[0]);

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// Delivering the granted result makes the activity go on to start the connection screen it
		// skipped before.
		activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
				new int[] {PackageManager.PERMISSION_GRANTED});
		ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(ConnectionManager.REQUEST_CONNECT_AND_START_GAME, screen.requestCode);
		connect(activity, screen);
		assertEquals("player1", ConnectionManager.getInstance().getOnlineId());

		int mark = mark();
		// A second connect while connected logs only ALREADY_CONNECTED.
		AndroidInterface.connectToPlaystation();
		assertEquals("[" + notified(ScuNotification.ALREADY_CONNECTED) + "]", nativeSince(mark).toString());
		// Disconnects so the shared ConnectionManager instance does not carry this connection into
		// the next test.
		ConnectionManager.getInstance().disconnectGameConnection();
	}

	@Test
	public void gameDataGoesToTheConsoleAndComesBackWholeUntilDisconnect() throws Exception {
		GameActivity activity = startGameWithPhoneState();
		connect(activity, connectScreen(activity));

		// 2500 bytes starting with the little-endian ints 2500 and 3, the same length-then-id
		// header that GameSessionTest builds; the rest stay zero.
		ByteBuffer data = ByteBuffer.allocate(2500).order(ByteOrder.LITTLE_ENDIAN).putInt(2500).putInt(3);
		int mark = mark();
		AndroidInterface.sendDataToPS4(data.array(), 2500);
		// The bytes come back as one 2500-byte call to the native side, even though sendData sends
		// them as 1024-byte pieces.
		assertEquals("sendDataFromPs4 bytes=2500 length=2500", awaitNative(mark, "sendDataFromPs4"));

		GameSession session = ReflectionHelpers.getField(ConnectionManager.getInstance(), "mGameSession");
		mark = mark();
		// A customize packet sent on the live session comes back as 16 bytes.
		session.send(new PacketCSCustomize(2, 0xFF112233));
		assertEquals("sendDataFromPs4 bytes=16 length=16", awaitNative(mark, "sendDataFromPs4"));

		mark = mark();
		AndroidInterface.disconnectFromPlaystation();
		// Disconnecting logs only DISCONNECTED and clears isConnected within the call.
		assertEquals("[" + notified(ScuNotification.DISCONNECTED) + "]", nativeSince(mark).toString());
		assertFalse(ConnectionManager.getInstance().isConnected());
		long end = System.currentTimeMillis() + 5000;
		// Waits up to 5 seconds for the console to log a packet with id 2 and length 8. That is
		// the packet GameSessionTest reads right after a disconnect.
		while (!consoleSaid("packet id=2 length=8") && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertTrue(consoleSaid("packet id=2 length=8"));
	}

	@Test
	public void cancelledConnectAndSigninReachTheNativeSide() {
		GameActivity activity = startGameWithPhoneState();
		int mark = mark();
		// A cancelled connection screen leaves isConnecting false.
		shadowOf(activity).receiveResult(connectScreen(activity).intent, Activity.RESULT_CANCELED, new Intent());
		assertFalse(ConnectionManager.getInstance().isConnecting());

		// The sign-in screen is also started for a result. Cancelling it logs SIGNIN_CANCELED
		// after CONNECTION_CANCELED, both since the same mark.
		AndroidInterface.connectAnotherAccount();
		ShadowActivity.IntentForResult signin = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(ConnectionManager.REQUEST_SIGNIN_AS_ANOTHER_USER, signin.requestCode);
		assertEquals(CompanionUtilManager.ACTION_SIGNIN, signin.intent.getAction());
		shadowOf(activity).receiveResult(signin.intent, Activity.RESULT_CANCELED, new Intent());
		assertEquals("[" + notified(ScuNotification.CONNECTION_CANCELED) + ", " + notified(ScuNotification.SIGNIN_CANCELED) + "]",
				nativeSince(mark).toString());
	}
}
