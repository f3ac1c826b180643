package com.kakao.auth.callback;

/** Stand-in for the Kakao SDK, which is not rebuilt here: the answer to the age check. */
public abstract class AccountResponseCallback {
	public abstract void onSuccess(Integer result);
	public abstract void onAgeAuthFailure(AccountErrorResult result);
}
