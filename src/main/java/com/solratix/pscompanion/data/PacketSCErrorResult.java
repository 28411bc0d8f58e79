/*
 * Wraps a received error reply and exposes its result code and the ID of the request it answers.
 */
package com.solratix.pscompanion.data;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/*
 * サーバコマンド) ID:CommandTypeErrorResultの情報を持つ
 *
 * |-----4byte-----|-----4byte-----|-----4byte-----|-----4byte-----|
 * 0            [Length]          4            [ID]                 
 * 8             [result]          12           [requestId]          
 * |-----------------------------------------------|
 */
public class PacketSCErrorResult extends Packet {
	
	// 結果
	public static final int POSITION_RESULT = 8;
	public static final int SIZE_PACKET = 16;
    public static final int POSITION_REQUEST_ID = 12;

	/**
	 * Checks run in order: the header length must match the buffer limit, the size must be exactly
	 * 16, and the ID must equal CommandTypeErrorResult. Any failure throws PacketException. The
	 * caller's buffer is kept with its order set to little-endian.
	 */
	public PacketSCErrorResult(ByteBuffer byteBuffer) throws PacketException {
	    byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
	    
	    mByteBufer = byteBuffer;
	    
        super.checkPacket();
            
        // パケット固有のCHECK
        if(byteBuffer.limit() != SIZE_PACKET){
        	throw new PacketException("illegal packet size["+byteBuffer.limit()+"]");
        }
        // CommandTypeErrorResult is 0x80000000, with only the sign bit set, so it reads as
        // Integer.MIN_VALUE here.
        if(this.getID() != CommandTypeErrorResult){
        	throw new PacketException("ID is wrong");
        }
    }

	public int getResult(){
		return mByteBufer.getInt(POSITION_RESULT);
	}
	
	public int getRequestId(){
		return mByteBufer.getInt(POSITION_REQUEST_ID);
	}
	
	@Override
	public String toString(){
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("result["+getResult()+"],");
		strBuf.append("requestId["+getRequestId()+"]");
		return strBuf.toString();
	}

}
