package com.kakao.kakaotalk.callback;

import com.kakao.auth.ApiResponseCallback;

/** Stand-in for the Kakao SDK, which is not rebuilt here: the answer to a KakaoTalk request. */
public abstract class TalkResponseCallback<T> extends ApiResponseCallback<T> {
	public abstract void onNotKakaoTalkUser();
}
