package com.draratro.snei.np.android.sso.share.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExpirationTimeValidatorTest {

	private ServerSocket server;
	private final AtomicInteger requests = new AtomicInteger();

	/**
	 * A server on this machine that answers every request with the given headers.
	 */
	private String serve(String headers) throws IOException {
		server = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
		Thread thread = new Thread(() -> {
			while (!server.isClosed()) {
				try (Socket socket = server.accept()) {
					InputStream in = socket.getInputStream();
					String request = "";
					while (!request.endsWith("\r\n\r\n")) {
						request += (char) in.read();
					}
					requests.incrementAndGet();
					OutputStream out = socket.getOutputStream();
					out.write(("HTTP/1.1 200 OK\r\n" + headers + "Content-Length: 0\r\nConnection: close\r\n\r\n")
							.getBytes(StandardCharsets.US_ASCII));
					out.flush();
				} catch (IOException e) {
					return;
				}
			}
		});
		thread.setDaemon(true);
		thread.start();
		return "http://127.0.0.1:" + server.getLocalPort() + "/";
	}

	@After
	public void stop() throws IOException {
		server.close();
	}

	private static ExpirationTimeValidator validator(String expiry, String url) {
		return new ExpirationTimeValidator(RuntimeEnvironment.getApplication(), expiry, url);
	}

	@Test
	public void validUntilTheServersDateReachesTheExpiryAskingOnce() throws Exception {
		String url = serve("Date: Tue, 15 Dec 2026 10:00:00 GMT\r\n");
		ExpirationTimeValidator later = validator("2026/12/15-10:00:05 GMT", url);
		assertTrue(later.validate());
		assertTrue(later.validate());
		assertEquals(1, requests.get());

		assertFalse(validator("2026/12/15-10:00:00 GMT", url).validate());
		assertFalse(validator("2026/12/14-23:59:59 GMT", url).validate());
	}

	@Test
	public void responseWithoutDateAndMalformedExpiryFail() throws Exception {
		String url = serve("");
		try {
			validator("2030/01/01-00:00:00 GMT", url).validate();
			fail("no Date header");
		} catch (IOException expected) {
		}
		try {
			validator("2030-01-01 00:00:00", url);
			fail("malformed expiry");
		} catch (RuntimeException expected) {
		}
	}
}
