package com.kakao.network.callback;

import com.kakao.network.ErrorResult;

/** Stand-in for the Kakao SDK, which is not rebuilt here: the answer to a request. */
public abstract class ResponseCallback<T> {
	public abstract void onSuccess(T result);
	public abstract void onFailure(ErrorResult errorResult);
}
