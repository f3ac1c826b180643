package com.kakao.util.helper;

import android.content.Context;

/** Stand-in for the Kakao SDK, which is not rebuilt here: KakaoStory's login is there when KakaoStory is installed. */
public class StoryProtocol {
	public static boolean existCapriLoginActivityInStory(Context context, boolean isProjectLogin) {
		return TalkProtocol.isInstalled(context, "com.kakao.story");
	}
}
