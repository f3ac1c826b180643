package com.kakao.usermgmt.callback;

/** Stand-in for the Kakao SDK, which is not rebuilt here: told when a logout completes. */
public abstract class LogoutResponseCallback {
	public abstract void onCompleteLogout();
}
