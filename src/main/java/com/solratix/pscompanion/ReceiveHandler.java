/*
 * Base Handler that holds its activity only through a weak reference, so queued messages do not
 * keep a finished activity reachable.
 */
package com.solratix.pscompanion;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class ReceiveHandler extends Handler {

	/**
	 * get() returns null once the activity is collected, so each handleMessage must check it
	 * before use.
	 */
	protected final WeakReference<Activity> mActivity;

	public ReceiveHandler(Activity activity) {
        mActivity = new WeakReference<Activity>(activity);
    }

    abstract public void handleMessage(Message message);
}
