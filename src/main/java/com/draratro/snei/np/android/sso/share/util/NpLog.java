package com.draratro.snei.np.android.sso.share.util;

import android.util.Log;

/**
 * Log calls of the expiry check.
 */
public class NpLog {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void trace(String tag, String format, Object... args) {
        Log.d(tag, String.format(format, args));
    }
}
