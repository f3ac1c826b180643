package com.kakao.util.helper;

import android.os.Build;

import java.util.Locale;

/** Stand-in for the Kakao SDK, which is not rebuilt here: the KA header, built from the device. */
public class SystemInfo {
	public static String getKAHeader() {
		return "os/android-" + Build.VERSION.RELEASE + " lang/" + Locale.getDefault().getLanguage()
				+ " device/" + Build.MODEL.replace(' ', '_');
	}
}
