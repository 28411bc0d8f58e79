/*
 * Stand-in for the console's companion library (CompanionUtilManager), which no registry serves.
 * Its connect and sign-in screens (console discovery, sign-in) are not rebuilt: the Intent names
 * them by an action of this stand-in's own, and whoever plays the user answers with the result,
 * carrying the console's address and the user's online id as the extras named below.
 */
package com.playstation.companionutil;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import java.util.ArrayList;

public class CompanionUtilManager {

	public static final String ACTION_CONNECT_AND_START_GAME = "com.playstation.companionutil.CONNECT_AND_START_GAME";
	public static final String ACTION_SIGNIN = "com.playstation.companionutil.SIGNIN";
	public static final String EXTRA_TITLE_IDS = "titleIds";
	public static final String EXTRA_IP_ADDRESS = "ipAddress";
	public static final String EXTRA_ONLINE_ID = "onlineId";

	private static final int REQUEST_CONNECT_AND_START_GAME = 256;
	private static final int REQUEST_SIGNIN = 262;

	/** Kept only: nothing is ever sent to it. */
	public static String mBroadCastAddress;

	private final int requestCodeOffset;
	private Activity activity;
	private CompanionUtilInitialInfo initialInfo;
	private String onlineId;

	public CompanionUtilManager(int requestCodeOffset) {
		this.requestCodeOffset = requestCodeOffset;
	}

	/**
	 * Keeps the activity and answers -1, bound.
	 */
	public void bindService(Activity activity, Handler handler, ICompanionUtilManagerOnCallbackListener listener) {
		this.activity = activity;
		listener.resultCallback(Integer.valueOf(-1));
	}

	public void setInitialInfo(CompanionUtilInitialInfo info) throws CompanionUtilException {
		if (initialInfo != null) {
			throw new CompanionUtilInitialInfoException("setInitialInfo() already called");
		}
		initialInfo = info;
	}

	/**
	 * Starts the connect screen for a result, request code offset + 256.
	 */
	public void connectAndStartGame(ArrayList<String> titleIds) {
		Intent intent = new Intent(ACTION_CONNECT_AND_START_GAME);
		intent.putStringArrayListExtra(EXTRA_TITLE_IDS, titleIds);
		activity.startActivityForResult(intent, requestCodeOffset + REQUEST_CONNECT_AND_START_GAME);
	}

	/**
	 * Starts the sign-in screen for a result, request code offset + 262.
	 */
	public void signinAsAnotherUser() throws CompanionUtilException {
		checkBound();
		activity.startActivityForResult(new Intent(ACTION_SIGNIN), requestCodeOffset + REQUEST_SIGNIN);
	}

	/**
	 * RESULT_OK gives error -1, anything else error 0. An online id in the result signs that user
	 * in. Returns null for a request code that is not the library's.
	 */
	public Object getResult(int requestCode, int resultCode, Intent data) {
		int error = resultCode == Activity.RESULT_OK ? -1 : 0;
		if (data != null && data.getStringExtra(EXTRA_ONLINE_ID) != null) {
			onlineId = data.getStringExtra(EXTRA_ONLINE_ID);
		}
		if (requestCode == requestCodeOffset + REQUEST_CONNECT_AND_START_GAME) {
			return new CompanionUtilServerData(error, data == null ? null : data.getStringExtra(EXTRA_IP_ADDRESS));
		}
		if (requestCode == requestCodeOffset + REQUEST_SIGNIN) {
			return new CompanionUtilSigninData(error);
		}
		return null;
	}

	public boolean isSignin() {
		return onlineId != null;
	}

	public String getOnlineId() {
		return onlineId;
	}

	public void disconnect(Handler handler) throws CompanionUtilException {
		checkBound();
		onlineId = null;
	}

	public void unbindService(Handler handler) throws CompanionUtilException {
		checkBound();
		onlineId = null;
		activity = null;
	}

	private void checkBound() throws CompanionUtilException {
		if (activity == null) {
			throw new CompanionUtilException("service not bound");
		}
	}
}
