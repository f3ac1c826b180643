package com.kakao.auth;

import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;

/** Stand-in for the Kakao SDK, which is not rebuilt here: the answer to an API request. */
public abstract class ApiResponseCallback<T> extends ResponseCallback<T> {
	public abstract void onSessionClosed(ErrorResult errorResult);
	public abstract void onNotSignedUp();
	@Override
	public void onFailure(ErrorResult errorResult) { }
}
