/*
 * Runs one client session with a game server over a single socket, using two threads. The
 * dispatcher thread opens the socket and reads bytes into a ring buffer. It cuts them into
 * length-prefixed packets: response, game data and slots packets go straight to AndroidInterface,
 * and ConnectDone and ErrorResult packets are queued. The send thread sends the version packet
 * through the Proc, then passes each queued packet to Proc.procPacket. Both loops run until
 * mStopThreadFlg is set, and disconnect() sets it before interrupting and joining both threads.
 */
package com.solratix.pscompanion.connection;

import android.os.Handler;

import com.solratix.cinterface.AndroidInterface;
import com.solratix.pscompanion.RingBuffer;
import com.solratix.pscompanion.data.Packet;
import com.solratix.pscompanion.data.PacketCSConnect;
import com.solratix.pscompanion.data.PacketCSDisconnect;
import com.solratix.pscompanion.data.PacketException;
import com.solratix.pscompanion.data.PacketSCConnectDone;
import com.solratix.pscompanion.data.PacketSCErrorResult;
import com.solratix.util.L;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * ゲームセッション通信制御クラス
 *
 */
public class GameSession {
	private static final String TAG = "GameSession";
	public static final short VERSION_MAJOR  = 1;
	public static final short VERSION_MINOR  = 0;

    private Proc mProc;
    private GameSocketManager mGameSocketManager = null;
    /**
     * 12*1024*256 = 3,145,728 bytes; a received chunk is stored only if it fits in the free space,
     * so this caps how much unparsed data can wait here.
     */
    RingBuffer ringBuffer = new RingBuffer(12*1024*256); // 3mb
	/**
	 * With capacity 30, the dispatcher's put() blocks once 30 packets are waiting, which also
	 * pauses socket reads until the send thread takes one.
	 */
	private LinkedBlockingQueue<Packet> mQueue = new LinkedBlockingQueue<Packet>(30);
	private Boolean mStopThreadFlg = false;
    private SendThread mSendThread = null;
    private DispatcherThread mDispatcherThread = null;

    /**
     * コンストラクタ
	 */
	public GameSession(String address, Handler handler){
		mGameSocketManager = new GameSocketManager(address);
		mProc = new ProcGame(handler);
		mProc.setStopThreadFlg(mStopThreadFlg);
		mProc.setSocketManager(mGameSocketManager);
	}

    /**
     * 接続開始
     */
    public void connect() {
        L.d(TAG, "connect start");
        mStopThreadFlg = false;
	    mDispatcherThread = new DispatcherThread();
        mSendThread = new SendThread();
        // Both threads call GameSocketManager.connect(); its lock and flag let only the first
        // caller open the socket while the other waits for that attempt.
        mDispatcherThread.start();
        mSendThread.start();
    }

    /**
     * 切断
     */
    public void disconnect(){
    	L.d(TAG, "disconnect start");
    	mStopThreadFlg = true;

        // The Proc writes the disconnect packet and sets STATE_DISCONNECT while the socket is
        // still open.
        mProc.procCommand(Packet.CommandTypeDisconnect, new PacketCSDisconnect());
        // The interrupt breaks the send thread out of mQueue.take(); it then closes the socket,
        // which makes the dispatcher's blocked read return -1 so that thread ends too.
        mSendThread.interrupt();
        mDispatcherThread.interrupt();
        if(!mGameSocketManager.isAlive())
            mGameSocketManager.close();
    	try{
    		mSendThread.join();
            mDispatcherThread.join();
    	}catch(InterruptedException e){
    		L.d(TAG, "disconnect InterruptedException = "+e.getMessage());
    	}
    	// Closing again after both joins also clears the manager's connect flag, so a later
    	// connect() opens a fresh socket.
    	mGameSocketManager.close();
    	L.d(TAG, "disconnect end");
    }

    /**
     * 状態取得
     *
     * @return 状態(ProcGame.STATE_XXX)
     */
    public int getState(){
        return mProc.getState();
    }

    /**
     * 送信
     *
     * @param packet パケット
     */
    public void send(Packet packet){
        // Only Connect, Disconnect and Rtse IDs are written by ProcGame, and Rtse only in
        // STATE_CONNECT; other IDs do nothing.
        mProc.procCommand(packet.getID(), packet);
    }

    /**
     * Enviar
     *
     * @param packet RAW Packet
     */
    public void send(byte[] packet){
        // Raw bytes skip the Proc and its state check, and are dropped if the socket streams do
        // not exist yet.
        mGameSocketManager.write(packet);
    }

    /**
     * ソケット接続状態取得
     *
     * @return ソケットがconnectされているかの有無
     */
    public boolean isSocketAlive(){
        return mGameSocketManager.isAlive();
    }

	/**
	 * ソケットをオープンinputStreamからパケットを取得してProcを実行するスレッド
	 * 
	 */
	private class DispatcherThread extends Thread{
		/**
		 * 実行
		 */
		@Override
		public void run(){
            L.d(TAG, "start DispatcherThread");
            byte[] readBuffer = new byte[4096];

            // ゲームサーバーに接続
            boolean result = mGameSocketManager.connect();
            // A failed connect is reported as a ConnectDone carrying the network-disconnect error
            // ID, and setting the flag skips the read loop.
            if (!result) {
                // ソケットオープン失敗
                mProc.procPacket(new PacketSCConnectDone(Packet.ID_ERROR_NETWORK_DISCONNECT));
                mStopThreadFlg = true;
            }

            while (!mStopThreadFlg) {
                try {
                    // デバイスからのデータを読み込む
                    int receiveDataLen = mGameSocketManager.read(readBuffer);
                    // -1 stands for end of stream, a read error or a missing stream alike;
                    // interrupting the send thread lets it leave take().
                    if (receiveDataLen == -1) {
                        // 強制的切断(-1：相手からの切断処理)
                        mGameSocketManager.close();
                        mStopThreadFlg = true;
                        mSendThread.interrupt();
                        break;
                    } else if (receiveDataLen > 0) {
                        // データー受信時
                        // Read Bufferの空き領域とサイズを比較
                        if (ringBuffer.getWriteAvail() >= receiveDataLen) {
                            // A chunk that does not fit whole is discarded after the overflow log,
                            // while earlier buffered bytes stay.
                            ringBuffer.writeBuffer(readBuffer, receiveDataLen);

                            // Each packet begins with a 4-byte length, so fewer bytes cannot hold
                            // a header. A declared size above the readable bytes, e.g. 200 with
                            // 150 buffered, stops extraction until more data arrives, and zero or
                            // negative sizes stop it too.
                            while (ringBuffer.getReadAvail() >= 4) {
                                // Bufferのサイズが4byte以上(packet length分)
                                int packetSize = ringBuffer.readIntNoModify();
                                // パケット全体が揃っていない、または不正なサイズの場合は次の受信を待つ
                                if(packetSize > ringBuffer.getReadAvail() || packetSize <= 0)
                                    break;

                                ByteBuffer buff = ringBuffer.readBuffer(packetSize);
                                sendData(buff);
                            }
                        } else {
                            // Read Buffer Overflow
                            L.e(TAG, "Client Adapter ERROR: Read Buffer Overflow");
                        }
                    }
                } catch (InterruptedException e1) {
                    L.d(TAG, "DispatcherThread InterruptedException = " + e1 + "[" + e1.getMessage() + "]");
                } catch (Exception e2) {
                    // A PacketException from one malformed packet is logged and the loop goes on
                    // with the next read.
                    L.d(TAG, "DispatcherThread Exception = " + e2 + "[" + e2.getMessage() + "]");
                }
            }
        }

        private void sendData(ByteBuffer byteBuffer) throws PacketException, InterruptedException {
            // The header fields are little-endian; the absolute getInt reads at fixed offsets
            // leave the buffer position unchanged.
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            int size = byteBuffer.getInt(Packet.POSITION_LENGTH);
            Packet receivePacket = null;
            int id = byteBuffer.getInt(Packet.POSITION_ID);
            L.d(TAG, "Recv: packet id:" + id);

            // Only ConnectDone and ErrorResult become queued Packet objects; the three forwarded
            // types pass the backing array plus the header's size, and unknown IDs are dropped.
            switch (id) {
                case Packet.CommandTypeConnectDone:
                    receivePacket = new PacketSCConnectDone(byteBuffer);
                    break;
                case Packet.CommandTypeResponse:
                    L.i(TAG, "Mensaje de tipo response");
                    AndroidInterface.sendDataFromPs4(byteBuffer.array(), size);
                    break;
                case Packet.CommandTypeRtse:
                    L.i(TAG, "Mensaje de tipo game data");
                    AndroidInterface.sendDataFromPs4(byteBuffer.array(), size);
                    break;
                case Packet.CommandTypeSlots:
                    L.i(TAG, "Mensaje de tipo slots");
                    AndroidInterface.sendDataFromPs4(byteBuffer.array(), size);
                    break;
                case Packet.CommandTypeErrorResult:
                    receivePacket = new PacketSCErrorResult(byteBuffer);
                    break;
                default:
                    L.i(TAG, "Received unknown command type");
                    break;
            }

            if (receivePacket != null)
                mQueue.put(receivePacket);
        }
    }

    /**
     * パケットを読み込んでProcを実行するスレッド
     *
     */
     private class SendThread extends Thread {
         /**
          * 実行
          */
         @Override
         public void run() {
             L.d(TAG, "run start");
             try {
                 // The result is not checked; if the dispatcher holds the lock, this waits until
                 // its attempt ends.
                 mGameSocketManager.connect();
                 // Versionを送信
                 mProc.procCommand(Packet.CommandTypeConnect, new PacketCSConnect(VERSION_MAJOR, VERSION_MINOR));

                 while (!mStopThreadFlg) {
                     // キューからパケットを取得
                     Packet packet = mQueue.take();
                     L.d(TAG, "packet take id[" + packet.getID() + "]");

                     // Procを実行
                     mProc.procPacket(packet);
                 }

             } catch (InterruptedException e) {
                 L.d(TAG, "SendThread InterruptedException = " + e.getMessage());
             } catch (Exception e) {
                 // 例外
                 L.d(TAG, "SendThread Exception = " + e.getMessage());
                 mProc.procPacket(new PacketSCConnectDone(Packet.ID_ERROR_NETWORK_DISCONNECT));
             }

             // Every exit path reaches this close, which is what unblocks the dispatcher's read.
             mGameSocketManager.close();
         }
     }


}
