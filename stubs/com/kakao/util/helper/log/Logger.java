package com.kakao.util.helper.log;

import android.util.Log;

/** Stand-in for the Kakao SDK, which is not rebuilt here: writes to the device log. */
public class Logger {
	public static void w(String message) { Log.w("Kakao", message); }
}
