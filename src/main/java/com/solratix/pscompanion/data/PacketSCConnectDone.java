/*
 * Either wraps received connect-done bytes and validates them, or builds such a reply with a
 * result code and COMPANION_VERSION. Received bytes pass the header check, then an exact 16-byte
 * size check, then the ID check. checkEnableVersion then decides whether the caller's own version
 * works with the one in the reply.
 */
package com.solratix.pscompanion.data;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/*
 * サーバコマンド) ID:CommandTypeConnectDoneの情報を持つ
 * |-----4byte-----|-----4byte-----|-----4byte-----|-----4byte-----|
 * 0            [Length]          4            [ID]
 * 8             [result]          12           [version]
 * |-----------------------------------------------|
 */
public class PacketSCConnectDone extends Packet {
	public static final int SIZE_PACKET = 16;

	public static final int POSITION_RESULT = 8;
	public static final int POSITION_VERSION = 12;
	public static final int POSITION_MINOR_VERSION = 12;
	public static final int POSITION_MAJOR_VERSION = 14;

	/**
	 * When read back as shorts, this gives major 1 at offset 14 and minor 0 at offset 12.
	 */
	public static final int COMPANION_VERSION = 0x00010000;

	/**
	 * The buffer is stored before checkPacket because that check reads the field; the caller's
	 * buffer itself is kept and its order changed.
	 */
	public PacketSCConnectDone(ByteBuffer byteBuffer) throws PacketException {
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

		mByteBufer = byteBuffer;

		super.checkPacket();

		// パケット固有のCHECK
		if (byteBuffer.limit() != SIZE_PACKET) {
			throw new PacketException("illegal packet size["
					+ byteBuffer.limit() + "]");
		}
		if (this.getID() != CommandTypeConnectDone) {
			throw new PacketException("ID is wrong");
		}
	}

	public PacketSCConnectDone(int result) {
		mByteBufer = ByteBuffer.allocate(SIZE_PACKET);
		mByteBufer.order(ByteOrder.LITTLE_ENDIAN);

		// パケットの組み立て
		mByteBufer.putInt(SIZE_PACKET);
		mByteBufer.putInt(CommandTypeConnectDone);

		// リザルトコード
		mByteBufer.putInt(result);

		// バージョン
		mByteBufer.putInt(COMPANION_VERSION);
	}

	public int getResult() {
		return mByteBufer.getInt(POSITION_RESULT);
	}

	public int getVersion() {
		return mByteBufer.getInt(POSITION_VERSION);
	}

	public short getMajorVersion() {
		return mByteBufer.getShort(POSITION_MAJOR_VERSION);
	}

	public short getMinorVersion() {
		return mByteBufer.getShort(POSITION_MINOR_VERSION);
	}

	/**
	 * サーバから受信したconnect Done結果について<br>
	 * 自分のバージョンが使えるかチェック<br>
	 * 
	 * @param major
	 *            : 自分のメジャーバージョン
	 * @param minor
	 *            : 自分のマイナーバージョン
	 * @return : 使えるならtrue,使えないならfalse
	 */
	public boolean checkEnableVersion(short major, short minor) {
		boolean ret = false;
		// Packs major into the high 16 bits and minor into the low 16 bits, so 1.2 becomes
		// 0x00010002 and compares above 1.0 (0x00010000).
		int myVersion = (major << 16) | minor;
		int targetVersion = (this.getMajorVersion() << 16) | this.getMinorVersion();

		// A mismatch result wins over any version. Otherwise an own version equal to or below the
		// reply's gives true, and a higher own version leaves false even when major is 0. Own 1.0
		// against a reply of 1.2 gives true; own 1.2 against 1.0 gives false.
		if (this.getResult() == ID_RESULT_VERSION_MISMATCH) {
			// 結果が"version mismatch"なら信号を送った端末は全て無効.
			ret = false;
		} else if (myVersion == targetVersion) {
			// 自分のバージョンと同じなら ret=true
			ret = true;
		} else if (myVersion < targetVersion) {
			// 相手のバージョンが自分より大きいならtrue
			ret = true;
		} else if (major == 0) {
			// メジャーバージョンが0の時は互換性がないと考える.
			ret = false;
		}
		return ret;
	}

	@Override
	public String toString() {
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("result[" + getResult() + "],");
		strBuf.append("version[" + getVersion() + "]");
		return strBuf.toString();
	}

}
