/*
 * Carries out game-session commands and incoming packets for the Proc base class and tracks the
 * session state. procCommand writes serialized connect, disconnect and Rtse packets to the socket
 * and moves mState between STATE_DISCONNECT and STATE_CONNECTING. procPacket sets STATE_CONNECT on
 * ConnectDone and forwards ConnectDone and ErrorResult packets to the Android Handler.
 */
package com.solratix.pscompanion.connection;

import android.os.Handler;
import android.os.Message;

import com.solratix.pscompanion.data.Packet;
import com.solratix.pscompanion.data.PacketCSConnect;
import com.solratix.pscompanion.data.PacketCSCustomize;
import com.solratix.pscompanion.data.PacketCSDisconnect;
import com.solratix.util.L;

/**
 * ゲームセッション通信コマンド、パケット処理
 * 
 *
 */
public class ProcGame extends Proc{
	private static final String TAG = "ProcGame";

	public static final int STATE_DISCONNECT = 0;	//切断状態
	public static final int STATE_CONNECTING = 1;	//接続中
	public static final int STATE_CONNECT    = 2;	//接続完了

	public ProcGame(Handler handler){
		super(handler);
	}

    /**
     * コマンド実行
     *
     * @param command コマンド
     * @param obj     パケット
     */
    @Override
    public void procCommand(int command, Object obj){
    	switch(command){
    	case Packet.CommandTypeConnect:{
    		PacketCSConnect packet = (PacketCSConnect)obj;
    		mGameSocketManager.write(packet.getByte());
    		// The state changes even when write() drops the bytes because no stream exists.
    		mState = STATE_CONNECTING;
    	}break;

    	case Packet.CommandTypeDisconnect:{
    		PacketCSDisconnect packet = (PacketCSDisconnect)obj;
    		mGameSocketManager.write(packet.getByte());
    		mState = STATE_DISCONNECT;
    	}break;

        case Packet.CommandTypeRtse:
            // Rtse packets sent before ConnectDone has arrived are silently dropped.
            if (mState != STATE_CONNECT)
                break;

            // obj must be a PacketCSCustomize, otherwise the cast throws ClassCastException.
            PacketCSCustomize packet = (PacketCSCustomize) obj;
            mGameSocketManager.write(packet.getByte());
            break;
        default:
            break;
    	}
    }

    /**
     * パケット処理
     *
     * @param packet パケット
     */
    @Override
    public void procPacket(Packet packet){
    	// Without a Handler the packet is ignored entirely, so ConnectDone does not move the state
    	// either.
    	if (mHandler == null)
    		return;

    	switch(packet.getID()){
    	case Packet.CommandTypeConnectDone:{
    		L.d(TAG, "Packet.CommandTypeConnectDone");
    		mState = STATE_CONNECT;
            // The message's what is the packet ID and its obj the packet; it is handled on the
            // Handler's own thread.
            mHandler.sendMessage(Message.obtain(mHandler, packet.getID(), packet));
    	}break;

    	case Packet.CommandTypeErrorResult:{
    		L.d(TAG, "Packet.CommandTypeErrorResult");
    		mHandler.sendMessage(Message.obtain(mHandler, packet.getID(), packet));
    	}break;
    	}
    }
}
