package com.solratix.pscompanion.connection;

import android.os.Handler;

import com.solratix.pscompanion.data.Packet;

import java.util.ArrayList;

/**
 * コマンド、パケット処理基底クラス
 * 
 *
 */
abstract class Proc {
    protected Handler mHandler;
    protected GameSocketManager mGameSocketManager;
    protected ArrayList<Proc> mProcList;

    /**
     * Holds ProcGame.STATE_* values. procCommand and procPacket write it from the caller's thread,
     * the dispatcher thread and the send thread, so it is volatile.
     */
    protected volatile int mState;
    protected Boolean mStopThreadFlag;

    public Proc(Handler handler){
    	mHandler = handler;
    }

    public ArrayList<Proc> getProcList(){
    	return mProcList;
    }

    public void setProcList(ArrayList<Proc> list){
    	mProcList = list;
    }

    public void setStopThreadFlg(Boolean recvThreadStop){
    	// Stores the Boolean reference only. If the caller later assigns a new value to its own
    	// field, this one does not change.
    	mStopThreadFlag = recvThreadStop;
    }

    /**
     * 状態を取得
     * 
     * @return 状態(ProcGame.STATE_XXX)
     */
    public int getState(){
    	return mState;
    }

    /**
     * 状態を変更
     * 
     * @param state 状態(ProcGame.STATE_XXX)
     */
    public void setState(int state){
    	mState = state;
    }

    public void setSocketManager(GameSocketManager socketManager){
    	mGameSocketManager = socketManager;
    }

    /**
     * コマンド実行
     * 
     * @param command コマンド
     * @param obj     パケット
     */
    abstract void procCommand(int command, Object obj);
	
    /**
     * パケット処理
     * 
     * @param packet パケット
     */
    abstract void procPacket(Packet packet);
}
