package com.kakao.auth;

import com.kakao.auth.callback.AccountResponseCallback;

/** Stand-in for the Kakao SDK, which is not rebuilt here: sends nothing, keeps each request for a test to answer. */
public class AuthService {
	public enum AgeAuthLevel { LEVEL_2 }
	public enum AgeLimit { LIMIT_19 }

	public static AccountResponseCallback ageAuthDialogCallback;
	public static AgeAuthParamBuilder ageAuthDialogParams;
	public static boolean ageAuthDialogFlag;

	public static void requestShowAgeAuthDialog(AccountResponseCallback callback, AgeAuthParamBuilder params, boolean flag) {
		ageAuthDialogCallback = callback;
		ageAuthDialogParams = params;
		ageAuthDialogFlag = flag;
	}
}
