/*
 * Stand-in for the console's game, the peer that GameSession talks to. The console itself can't
 * be had here; this small program plays its part on this machine only.
 *
 * Start it by hand: java stubs/console/ConsoleStandIn.java
 *
 * It listens on 127.0.0.1, port 12100 (GameSocketManager's fixed port), and reads the
 * little-endian, length-prefixed packets of com.solratix.pscompanion.data: a 4-byte total length,
 * then a 4-byte id. It answers a connect packet (id 1) with a 16-byte ConnectDone (result 0,
 * version 1.0), closes the connection on a disconnect packet (id 2), and sends every other packet
 * back as it came, so game data sent with id 3, 4 or 6 returns to the game. It prints one line per
 * packet.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ConsoleStandIn {

	static final int PORT = 12100;
	static final int ID_CONNECT_DONE = 0;
	static final int ID_CONNECT = 1;
	static final int ID_DISCONNECT = 2;

	public static void main(String[] args) throws IOException {
		try (ServerSocket server = new ServerSocket(PORT, 50, InetAddress.getByName("127.0.0.1"))) {
			System.out.println("console stand-in listening on 127.0.0.1:" + PORT);
			while (true) {
				Socket socket = server.accept();
				new Thread(() -> serve(socket)).start();
			}
		}
	}

	static void serve(Socket socket) {
		String peer = socket.getRemoteSocketAddress().toString();
		System.out.println(peer + " connected");
		try (Socket s = socket) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			byte[] header = new byte[8];
			while (true) {
				in.readFully(header);
				ByteBuffer head = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
				int length = head.getInt(0);
				int id = head.getInt(4);
				if (length < 8) {
					System.out.println(peer + " bad packet length " + length + ", closing");
					return;
				}
				byte[] packet = new byte[length];
				System.arraycopy(header, 0, packet, 0, 8);
				in.readFully(packet, 8, length - 8);
				System.out.println(peer + " packet id=" + id + " length=" + length);

				if (id == ID_CONNECT) {
					ByteBuffer done = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
					done.putInt(16).putInt(ID_CONNECT_DONE).putInt(0).putShort((short) 0).putShort((short) 1);
					out.write(done.array());
				} else if (id == ID_DISCONNECT) {
					System.out.println(peer + " disconnected");
					return;
				} else {
					out.write(packet);
				}
				out.flush();
			}
		} catch (IOException e) {
			System.out.println(peer + " closed: " + e);
		}
	}
}
