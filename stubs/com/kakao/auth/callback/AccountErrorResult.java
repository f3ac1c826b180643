package com.kakao.auth.callback;

import com.kakao.network.ErrorResult;

/** Stand-in for the Kakao SDK, which is not rebuilt here: a failed account request. */
public class AccountErrorResult extends ErrorResult {
	public AccountErrorResult(int errorCode, String errorMessage) { super(errorCode, errorMessage); }
}
