package com.solratix.pscompanion;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.playstation.companionutil.CompanionUtilException;
import com.playstation.companionutil.CompanionUtilInitialInfo;
import com.playstation.companionutil.CompanionUtilInitialInfoException;
import com.playstation.companionutil.CompanionUtilManager;
import com.playstation.companionutil.CompanionUtilServerData;
import com.playstation.companionutil.CompanionUtilSigninData;
import com.playstation.companionutil.ICompanionUtilManagerOnCallbackListener;
import com.solratix.cinterface.AndroidInterface;
import com.solratix.gameengine.GameActivity;
import com.solratix.pscompanion.connection.GameSession;
import com.solratix.pscompanion.data.Packet;
import com.solratix.pscompanion.data.PacketSCConnectDone;
import com.solratix.pscompanion.data.PacketSCErrorResult;
import com.solratix.util.L;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/**
 * Singleton that owns the SIE companion library (CompanionUtilManager) and the direct GameSession
 * with the console. The library is created only once READ_PHONE_STATE has been granted.
 */
public class ConnectionManager {

    public final static int CONTINUE_NONE = -1;
    public final static int CONTINUE_GAME_CONNECTION = 0;
    public final static int CONTINUE_SIGNIN = 1;    
    
    public static final String TAG = "ConnectionManager";
    private final static int REQUEST_CODE_OFFSET = 0xFF;
    
	protected static final String PS4_GAME_ID_EUROPE = "CUSA05614";
    protected static final String PS4_GAME_ID_AMERICA = "CUSA08521";
    
    public final static int REQUEST_CONNECT_AND_START_GAME = 511;
    public static final int REQUEST_SIGNIN_AS_ANOTHER_USER = 517;
	            
    private static ConnectionManager instance = new ConnectionManager();
    
    private GameActivity gameActivity = null;
    
    private ManagerReceiveHandler mHandler = null;
    
    private CompanionUtilManager mCompanionManager;
    
    private GameHandler mGameHandler;
    private GameSession mGameSession;
	
    private String ipAddress = null;
    private String onlineId = null;
    
    private boolean initialized = false;
    
    // Whether we are waiting for a result from signing or connecting
    private boolean connecting = false;
    
    private int process = CONTINUE_NONE;
    
    /**
     * Gives us a single ConnectionManager
     * @return ConnectionManager instance
     */
    public static ConnectionManager getInstance() {
        
        // clear() sets instance to null, so the next call builds a fresh manager, which then needs
        // init() again.
        if (instance == null){
            instance = new ConnectionManager();
        }
        return instance;
    }

    private ConnectionManager(){
    }
    
    /** 
     * Initializes the connection manager
     * @param activity The activity game
     */
	public void init(GameActivity activity) {
		// Without the permission nothing else happens here. The library is bound later, when
		// continueProcess() runs after the permission result.
		gameActivity = activity;

        // Need to get the READ PHONE permission to get device id.
        // If permission has been granted, move to initialization.
        if (ContextCompat.checkSelfPermission(gameActivity, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            initPlaystationLibrary();
        }
	}
    
	/**
	 * Initializes the SIE library
	 */
    private void initPlaystationLibrary() {

        mCompanionManager = new CompanionUtilManager(REQUEST_CODE_OFFSET);

        // Assigned through the class, so this static setting applies to every
        // CompanionUtilManager, not only this one. The limited broadcast reaches the local network
        // whatever its subnet.
        CompanionUtilManager.mBroadCastAddress = "255.255.255.255";
        mHandler = new ManagerReceiveHandler(gameActivity);
 
        mCompanionManager.bindService(gameActivity, 
                                        mHandler,
                                        new ICompanionUtilManagerOnCallbackListener(){
                                            @Override
                                            public void resultCallback(Object result) {

                                                // The callback result is expected to be an Integer;
                                                // any other type throws ClassCastException here.
                                                Integer res = (Integer)result;
                                                L.d(TAG,"bindService resultCallback:["+res.intValue()+"]");

                                                // -1 means the service was bound successfully
                                                if(res.intValue() == -1) {
                                                    try {
                                                        CompanionUtilInitialInfo info = new CompanionUtilInitialInfo();
                                                        info.setClientId(getDecryptClientId());
                                                        info.setClientSecret(getDecryptClientSecret());
                                                        info.setServer(0);
                                                        mCompanionManager.setInitialInfo(info);
                                                    } catch (CompanionUtilInitialInfoException e) {
                                                        L.d(TAG,"setInitialInfo() already called");
                                                    } catch (CompanionUtilException e) {
                                                    }

                                                    // Set even when setInitialInfo throws, so a bind
                                                    // that finds the info already set still counts as
                                                    // initialized.
                                                    initialized = true;

                                                    // Runs the action that was waiting for the
                                                    // permission, now that the service is bound.
                                                    continueProcess();
                                                }
                                            }
                                        });
    }
    
    /**
     * Continues the process that was waiting for the permission
     */
    public void continueProcess(){
        // If the permission was not granted, we don't initialize the library
        if(!initialized) {
            // Binding is asynchronous. Its callback calls continueProcess() again, and that call,
            // with initialized now true, reaches the switch below.
            initPlaystationLibrary();
        }else{               
            switch(process){
                case CONTINUE_GAME_CONNECTION:
                    connectAndStartGame();
                    break;
                case CONTINUE_SIGNIN:
                    connectAnotherAccount();
                    break;
            }
            // Cleared after dispatch, so each deferred action runs at most once.
            process = CONTINUE_NONE;
        }
    }
    
    /**
     * Initializes the connection with the PS4
     * @param ipAddress The ip address
     * @param onlineId The online id
     */
    public void initGameConnection(String ipAddress, String onlineId){
    	this.ipAddress = ipAddress;
        this.onlineId = onlineId;

        // Any existing session is closed before it is replaced, so only one GameSession is ever
        // held.
        disconnectGameConnection();
        mGameHandler = new GameHandler(gameActivity);
        mGameSession = new GameSession(ipAddress, mGameHandler);
        mGameSession.connect();
    }

    /**
     * Try to disconnect the game connection to the PS4
     */
    public void disconnectGameConnection() {

        if (isConnected()) {

            L.d(TAG, "disconnectGame");

            mGameSession.disconnect();
            mGameSession = null;
        }
    }
    
    /**
     * Connects to the PS4 and begins the game session
     */
    public void connectAndStartGame() {

        // Need to get the READ PHONE permission to get device id.
        // If permission has not been granted, request permission.
        if (ContextCompat.checkSelfPermission(gameActivity,
                Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

            // The action is remembered in process and resumed through continueProcess() once the
            // user answers the permission request.
            gameActivity.requestReadPhoneStatePermission();

            process = CONTINUE_GAME_CONNECTION;
        } else if (!isConnected()) {

            // Both regional title IDs are passed, so either regional edition of the game can be
            // started.
            ArrayList<String> titleIdList = new ArrayList<String>();
            titleIdList.add(PS4_GAME_ID_EUROPE);
            titleIdList.add(PS4_GAME_ID_AMERICA);

            // Set before the call, so isConnecting() is already true while the library's result is
            // pending. It is cleared through setConnecting(false).
            connecting = true;
            // mCompanionManager is null until initPlaystationLibrary() has run, so this needs the
            // library created first.
            mCompanionManager.connectAndStartGame(titleIdList);

        } else {
            gameActivity.consoleAlreadyConnected();
        }
    }
    
    /**
     * Checks whether a game session with the PS4 exists
     * @return Returns true if we are connected to the PS4. False otherwise
     */
    public boolean isConnected() {
        // Connected only means a GameSession object exists; nothing here checks the socket state.
        return (mGameSession != null);
    }

    /**
     * Try to log into another PSN account
     */
    public void connectAnotherAccount() {

        // Need to get the READ PHONE permission to get device id.
        // If permission has not been granted, request permission.
        if (ContextCompat.checkSelfPermission(gameActivity,
                Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

            gameActivity.requestReadPhoneStatePermission();

            process = CONTINUE_SIGNIN;
        } else {
            try {
                // Reset only when signinAsAnotherUser() throws. Otherwise it stays true until
                // setConnecting(false).
                connecting = true;

                mCompanionManager.signinAsAnotherUser();

            } catch (CompanionUtilException e) {
                connecting = false;
            }
        }
    }

	/**
	 * Attempts to send data to the PS4, as long as the game is running and connected
	 * @param data The data to send (byte array)
	 */
    public void sendData(byte[] data) {
        if (isConnected()) {

            ByteBuffer to_user_dat = ByteBuffer.wrap(data);
            to_user_dat.order(ByteOrder.LITTLE_ENDIAN);

            // The same tx array is reused for every full 1024-byte chunk.
            byte[] tx = new byte[1024];

            // pull out chunks of 1024 bytes and send
            int numPackets = data.length / 1024,
                    remainderPacketSize = data.length % 1024;

            for (int i = 0; i < numPackets; i++) {
                to_user_dat.get(tx);
                mGameSession.send(tx);
            }

            // send remaining data
            if (remainderPacketSize != 0) {
                // The last chunk gets an array of exactly the remaining size, so no padding is
                // sent.
                tx = new byte[remainderPacketSize];
                to_user_dat.get(tx);
                mGameSession.send(tx);
            }

            Log.d(TAG, "SCU: Send done! \n");
        }
    }

    /**
     * Clear all of the contents of the ConnectionManager
     */
    public void clear() {
    	disconnectGameConnection();
    	terminate();
    	// Dropping the singleton means the next getInstance() starts from scratch. It does not
    	// reuse this bound state.
    	mCompanionManager = null;
    	instance = null;
    }
    
    /**
     * Disconnects and unbinds the service
     */
    private void terminate() {
		// The library is never created when the permission was not granted
		if (mCompanionManager == null) {
			return;
		}

		// Disconnect and unbind are in separate try blocks, so the unbind still runs if the
		// disconnect throws.
		try {
			mCompanionManager.disconnect(null);
		} catch (CompanionUtilException e) {
			
			e.printStackTrace();
		}

		try {
			mCompanionManager.unbindService(null);
		} catch (CompanionUtilException e) {
			
			e.printStackTrace();
		}
	}

    /**
     * Gets the client id
     * @return Returns the client id
     */
    public static String getDecryptClientId(){
		return "YOUR_CLIENT_ID";
	}
	
    /**
     * Gets the client secret
     * @return Returns the client secret
     */
    public static String getDecryptClientSecret(){
		return AndroidInterface.getClientSecret();
	}
	
    /**
     * Get the online id of the signing in user
     * @return Returns the online id. Null if no user is signed in
     */
    public String getOnlineId() {
        // Also returns null when the library was never created.
        return (mCompanionManager!=null&& mCompanionManager.isSignin())?mCompanionManager.getOnlineId():null;
    }

    /** 
     * Gets the server data of the PS4
     * @return Returns the server data of the PS4
     */
    public CompanionUtilServerData getServerData(int requestCode, int resultCode, Intent data) {
        // The result is cast to CompanionUtilServerData, so this should only be used for the
        // connect-and-start request. Returns null before the library exists.
        return (mCompanionManager!=null)?
                (CompanionUtilServerData)mCompanionManager.getResult(requestCode, resultCode, data): null;
    }
    
    /**
     * Gets the sign in data of the PS4
     * @return Returns the sign in data of the PS4
     */
    public CompanionUtilSigninData getSigninData(int requestCode, int resultCode, Intent data) {
        // Returns null unless a user is signed in, even if the library produced a result.
        return (mCompanionManager!=null && mCompanionManager.isSignin())?
                (CompanionUtilSigninData)mCompanionManager.getResult(requestCode, resultCode, data): null;
    }

    /**
     * Get the boolean indicating whether we are connecting
     * @return Returns the boolean indicating whether we are connecting
     */
    public boolean isConnecting() {
        return connecting;
    }

    /**
     * Sets the boolean indicating whether we are connecting
     * @param b The boolean
     */
    public void setConnecting(boolean b) {
        connecting = b;
    }

    /**
     * The messages that the connection manager can send
     */
    public enum ScuNotification {
        GAME_CONNECTION_SUCCEEDED,
        CONNECTION_SUCCEEDED,
        CONNECTION_FAILED,
        CONNECTION_CANCELED,
        DISCONNECTED,
        SIGNIN_SUCCEEDED,
        SIGNIN_FAILED,
        SIGNIN_CANCELED,
        DISCOVERY_SUCCEEDED,
        DISCOVERY_FAILED,
        ALREADY_CONNECTED,
        VERSION_MISMATCH,
        TOO_MANY_RETRIES
    }
    
    /**
     * Handles messages posted by the companion library service bound in initPlaystationLibrary().
     */
    private static class ManagerReceiveHandler extends ReceiveHandler {

        public ManagerReceiveHandler(GameActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            GameActivity activity = (GameActivity) mActivity.get();
            // Messages that arrive after the activity is gone are dropped.
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                // Connection disconnected
                case 512:

                    L.d(TAG, "connection disconnect");
                    activity.disconnectFromPlaystation(true);
                    break;

                // Sign-in account updated
                case 514:

                    activity.onSigninAccountUpdated();
                    break;
            }
        }
    }
    
    /**
     * Handles packets posted by the GameSession created in initGameConnection().
     */
    private static class GameHandler extends ReceiveHandler {

        public GameHandler(GameActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            GameActivity activity = (GameActivity) mActivity.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                // Connect done
                case Packet.CommandTypeConnectDone:
                    PacketSCConnectDone pktConnectDone = (PacketSCConnectDone) msg.obj;
                    L.d(TAG, "" + pktConnectDone);

                    // 0: success, 2: already connected by this device
                    if (pktConnectDone.getResult() == Packet.ID_RESULT_OK) {
                        // A successful connect still counts only if the console reports a
                        // compatible version. Otherwise the session is dropped.
                        if (pktConnectDone.checkEnableVersion(GameSession.VERSION_MAJOR, GameSession.VERSION_MINOR)) {

                            activity.onConsoleGameConnected();

                        } else {

                            L.d(TAG, "version mismach");

                            activity.versionMismatch();
                            activity.disconnectFromPlaystation(false);
                        }
                    } else if (pktConnectDone.getResult() == Packet.ID_RESULT_ALREADY_CONNECTED) {

                        L.d(TAG, "Already connected");

                        activity.consoleAlreadyConnected();
                    } else {

                        // Any result other than 0 or 2 is logged and drops the session, so a later
                        // connect tries again; the activity is not told.
                        L.d(TAG, "Fail to connect the game");
                        activity.disconnectFromPlaystation(false);
                    }
                    break;

                // Error result
                case Packet.CommandTypeErrorResult:
                    PacketSCErrorResult pktError = (PacketSCErrorResult) msg.obj;
                    L.d(TAG, "" + pktError);
                    break;

                default:
                    break;
            }
        }
    }  
}
