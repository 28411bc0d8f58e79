/*
 * Holds one message of a little-endian binary protocol in a ByteBuffer that starts with a 4-byte
 * total length at offset 0 and a 4-byte command ID at offset 4. Subclasses either build an
 * outgoing buffer field by field, or wrap received bytes and call checkPacket before reading them.
 * Getters read absolute offsets, so the buffer position does not affect them.
 */
package com.solratix.pscompanion.data;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class Packet {

	public Packet() {
	}

	/**
	 * Set by each subclass constructor; every method here reads it, so it must be assigned before
	 * any of them runs.
	 */
	protected ByteBuffer mByteBufer;

	// パケットの基本情報
	public static final int POSITION_LENGTH = 0;
	public static final int POSITION_ID = 4;

	// サーバコマンド
	public static final int CommandTypeConnectDone = 0;
	public static final int CommandTypeConnect = 1;
	public static final int CommandTypeDisconnect = 2;
	public static final int CommandTypeRtse = 3;
	public static final int CommandTypeResponse = 4;
	public static final int CommandTypeRequest = 5;
	public static final int CommandTypeSlots = 6;
	public static final int CommandTypeErrorResult = 0x80000000;
	public static final int CommandTypeInvalid = 0x9999999;

	// ID_ERROR系
	public static final int ID_ERROR_TIME_OUT = -2;
	public static final int ID_ERROR_NETWORK_DISCONNECT = -1;

	// IDの結果
	public static final int ID_RESULT_OK = 0;
	public static final int ID_RESULT_VERSION_MISMATCH = 1;
	public static final int ID_RESULT_ALREADY_CONNECTED = 2;
	public static final int ID_RESULT_NOT_SUPPORTED = 3;

	public void checkPacket() throws PacketException {
		mByteBufer.order(ByteOrder.LITTLE_ENDIAN);

		if (mByteBufer.limit() < 8) { // 8[byte]未満
			throw new PacketException(
					"Packet is too short: less than 8 byte");
		}

		// The length field must equal the buffer limit exactly, so a 16-byte buffer must start
		// with 16; the order is set to little-endian first so this read matches how the field was
		// written.
		if (mByteBufer.limit() != mByteBufer.getInt(POSITION_LENGTH)) {
			throw new PacketException(
					"Packet length differ to Length value");
		}
	}
	
	public int length() {
		return mByteBufer.getInt(POSITION_LENGTH);
	}
	
	public int getID() {
		return mByteBufer.getInt(POSITION_ID);
	}

	public byte[] getByte() {
		return mByteBufer.array();
	}

	protected String getStringFromByteBuffer(int position, int maxByteLen)
			throws PacketException {
		String retString = null;
		byte[] strBytes = new byte[maxByteLen];
		((Buffer) mByteBufer).position(position);
		mByteBufer.get(strBytes, 0, strBytes.length);

		// A zero first byte gives null, not an empty string.
		if (strBytes[0] != 0) { // null文字判定
			try {
				retString = new String(strBytes, 0, byteArrayLen(strBytes),
						"UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new PacketException("UnsupportedEncodingException"
						+ e.getMessage());
			}
		}
		((Buffer) mByteBufer).clear();
		return retString;
	}

	/**
	 * Counts the bytes before the first zero, or the whole array if there is none; for {65, 66, 0,
	 * 67} it returns 2.
	 */
	private static int byteArrayLen(byte[] byteArray) {
		int i;
		for (i = 0; i < byteArray.length; i++) {
			if (byteArray[i] == '\0') {
				break;
			}
		}
		return i;
	}
}
