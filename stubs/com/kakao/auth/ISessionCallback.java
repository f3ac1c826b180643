package com.kakao.auth;

import com.kakao.util.exception.KakaoException;

/** Stand-in for the Kakao SDK, which is not rebuilt here: told when the session opens or fails to. */
public interface ISessionCallback {
	void onSessionOpened();
	void onSessionOpenFailed(KakaoException exception);
}
