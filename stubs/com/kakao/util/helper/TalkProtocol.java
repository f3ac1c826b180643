package com.kakao.util.helper;

import android.content.Context;
import android.content.pm.PackageManager;

/** Stand-in for the Kakao SDK, which is not rebuilt here: KakaoTalk's login is there when KakaoTalk is installed. */
public class TalkProtocol {
	public static boolean existCapriLoginActivityInTalk(Context context, boolean isProjectLogin) {
		return isInstalled(context, "com.kakao.talk");
	}

	static boolean isInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
