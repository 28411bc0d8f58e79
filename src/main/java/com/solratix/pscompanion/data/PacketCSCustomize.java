/*
 * Builds a 16-byte packet sent under ID CommandTypeRtse that carries an object shape int at offset
 * 8 and a colour int at offset 12. The colour is rearranged from ARGB to RGBA before it is
 * written.
 */
package com.solratix.pscompanion.data;

import com.solratix.util.L;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PacketCSCustomize extends Packet {
	
	private static final String TAG = "PacketCSCustomize";

	public static final int SIZE_PACKET = 16;
	
	public static final int POSITION_OBJECT_SHAPE = 8;
	public static final int POSITION_OBJECT_COLOR = 12;
	
	public PacketCSCustomize(int objectShape,int objectColor){
		mByteBufer = ByteBuffer.allocate(SIZE_PACKET);
		mByteBufer.order(ByteOrder.LITTLE_ENDIAN);

		// Length
		mByteBufer.putInt(SIZE_PACKET);
		// ID
		mByteBufer.putInt(CommandTypeRtse);
		// value
		mByteBufer.putInt(objectShape);
		mByteBufer.putInt(convertArgbToRgba(objectColor));
	}
	
	public int getObjectShape() {
		return mByteBufer.getInt(POSITION_OBJECT_SHAPE);
	}
	
	/**
	 * Returns the colour as stored, after the rotation, not the ARGB value passed to the
	 * constructor.
	 */
	public int getObjectColor() {
		return mByteBufer.getInt(POSITION_OBJECT_COLOR);
	}
	
	/*
	 * ARGBをRGBAに変換します。
	 */
	private int convertArgbToRgba(int argb) {
		// Rotates left by 8 bits so alpha moves from the top byte to the bottom: 0xFF112233
		// becomes 0x112233FF.
		int ret = (argb << 8) | (argb >>> 24);
		L.i(TAG, "convertArgbToRgba :" + Integer.toHexString(argb) + " -> " + Integer.toHexString(ret));
		return ret;
	}

	@Override
	public String toString() {
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("objectShape[" + getObjectShape() + "],");
		strBuf.append("objectColor[" + getObjectColor() + "]");
		return strBuf.toString();
	}
}
