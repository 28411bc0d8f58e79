package com.solratix.util;

import android.util.Log;

/**
 * Short names for android.util.Log, used by the console connection code.
 */
public class L {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
