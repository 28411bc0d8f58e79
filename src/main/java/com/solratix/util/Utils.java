package com.solratix.util;

import android.content.Context;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class Utils {

	public static final String TAG = "Utils";

	private static final String[] SU_PATHS = {
		"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
		"/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su"
	};

	/**
	 * True when an su binary stands in one of the usual system folders, or the build is signed
	 * with test keys.
	 */
	public static boolean isRooted() {
		String tags = Build.TAGS;
		if (tags != null && tags.contains("test-keys")) {
			return true;
		}
		for (String path : SU_PATHS) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Opens the app's asset of that name. Returns null when it can't be opened.
	 */
	public static InputStream openResource(Context context, String name) {
		try {
			return context.getAssets().open(name);
		} catch (IOException e) {
			L.d(TAG, "Cannot open asset " + name + ": " + e);
			return null;
		}
	}

	/**
	 * Reads the whole stream and closes it. Returns what was read before an error.
	 */
	public static byte[] readFile(InputStream in) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		try {
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} catch (IOException e) {
			L.e(TAG, "Error reading stream: " + e);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
		return out.toByteArray();
	}
}
