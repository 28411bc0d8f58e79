/*
 * Owns the one TCP socket to the game server on port 12100 and its streams. connect() works under
 * the object's lock with an isConnectCalled flag, so that concurrent callers cause a single
 * attempt. That attempt retries for up to 30 seconds, and each try has a 5-second timeout. read
 * and write catch IOExceptions: read then reports -1, and write drops the data. close() clears the
 * flag so that the next connect() starts over.
 */
package com.solratix.pscompanion.connection;

import com.solratix.util.L;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * ゲームサーバーに対するソケット通信基底クラス
 *
 */
public class GameSocketManager {

	private static final String TAG = "GameSocketManager";
	private Socket mSocket =  null;
    private String mAddress;
    private int mPort;

    /**
     * In seconds; multiplied by 1000 when compared against elapsed milliseconds.
     */
    private static final int SOCKET_CONNECT_TIMEOUT =	30;	//ソケット通信接続タイムアウト時間
    private static final int SOCKET_SERVER_PORT    = 12100;	//ソケット通信サーバー ポート番号

    private boolean isConnectCalled = false;
	private InputStream mInputStream = null;
    private OutputStream mOutputStream = null;

	/**
	 * コンストラクタ
	 */
	GameSocketManager(final String address){
		L.d(TAG, "GameSocketManager create");
        mAddress = address;
        mPort = SOCKET_SERVER_PORT;
        isConnectCalled = false;
	}

	/**
     * サーバに接続
     *
     * @return 結果(true:成功、false:失敗)
     */
    boolean connect() {
	    // Both session threads share one attempt. close() resets isConnectCalled, so a connect
	    // after a disconnect opens a new socket.
	    synchronized (this) {
            // connect二重実行防止
            if (!isConnectCalled) {
                isConnectCalled = true;

                L.d(TAG, "GameSocketManager connect start");
                InetSocketAddress endPoint = new InetSocketAddress(mAddress, mPort);

                long start = System.currentTimeMillis();
                while (true) {
                    try {
                        L.d(TAG, "socket.connect start");
                        // Each try builds a new Socket rather than reusing the one that failed.
                        mSocket = new Socket();
                        mSocket.connect(endPoint, 5*1000);

                        L.d(TAG, "socket.connect done");
                        mInputStream  = mSocket.getInputStream();
                        mOutputStream = mSocket.getOutputStream();
                        return true;
                    } catch (IOException e) {
                        // A refused connection fails fast and is retried after a 1 ms sleep until
                        // 30000 ms have passed; tries that hit the 5000 ms timeout allow only
                        // about six attempts.
                        if(System.currentTimeMillis() - start < SOCKET_CONNECT_TIMEOUT*1000) {
                            try {
                                L.d(TAG, "socket.connect retry");
                                // An interrupt during this sleep falls through to break and ends
                                // the attempt early.
                                Thread.sleep(1);
                                continue;
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                        }
                        break;
                   }
                 }

                L.d(TAG, "can not connect socket");
                try {
                    mSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                mSocket = null;
                return false;
            } else if (mSocket == null) {
                L.d(TAG, "GameSocketManager connect already called result = false");
                return false;
            }

            // Later calls report true while a socket object exists.
            L.d(TAG, "GameSocketManager connect already called result = true");
            return true;
        }
    }

    /**
     * ソケット通信からデータを読み込み
     *
     * @param readBuffer 読み込みバッファ
     * @return 読み込みサイズ
     */
     public int read(byte[] readBuffer) {
         // Returning -1 for a missing stream or an IOException makes those cases look like end of
         // stream, so the caller treats them all as a disconnect.
         int len = -1;
         if (mInputStream != null) {
             try {
                 // Blocks until data arrives, the stream ends or the socket is closed.
                 len = mInputStream.read(readBuffer);
             } catch (IOException e) {
                 e.printStackTrace();
             }
         }

         return len;
     }

    /**
     * ソケット通信にデータ書き込み
     *
     * @param packet 送信データ
     */
    public void write(byte[] packet) {
        if (mOutputStream != null) {
            try {
                mOutputStream.write(packet);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * ソケットが接続されているかどうかを取得
     *
     * @return ソケットがconnectされているかの有無
     */
	boolean isAlive() {
		L.d(TAG, "GameSocketManager isAlive");
		boolean result = false;
		if(mSocket == null){
			L.d(TAG, "isSocketAlive socket null");
		}else if(mSocket.isClosed()){
			L.d(TAG, "isSocketAlive socket closed");
		}else if(mSocket.isConnected()){
			L.d(TAG, "isSocketAlive connected");
			result = true;
		}else{
			L.d(TAG, "isSocketAlive not connected");
		}

		return result;
    }

    /**
     * ソケット通信接続切断
     */
    void close() {
    	L.d(TAG, "GameSocketManager close");
    	synchronized (this) {
    		// The flag is cleared under the same lock connect() uses; mSocket keeps the closed
    		// object, so isAlive() then reports it as closed.
    		isConnectCalled = false;
    	}
        try {
			if (mSocket != null) {
			    mSocket.close();
			    L.d(TAG, "### socket close. ### ");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
}
