package com.kakao.usermgmt;

import com.kakao.auth.ApiResponseCallback;
import com.kakao.auth.AuthService;
import com.kakao.usermgmt.response.AgeAuthResponse;

import java.util.List;

/** Stand-in for the Kakao SDK, which is not rebuilt here: sends nothing, keeps each request for a test to answer. */
public class UserManagement {
	public enum AgeAuthProperty { ACCOUNT_CI }

	public static ApiResponseCallback<AgeAuthResponse> ageAuthInfoCallback;
	public static AuthService.AgeLimit ageAuthInfoLimit;
	public static List<AgeAuthProperty> ageAuthInfoProperties;

	public static void requestAgeAuthInfo(ApiResponseCallback<AgeAuthResponse> callback, AuthService.AgeLimit ageLimit,
			List<AgeAuthProperty> properties) {
		ageAuthInfoCallback = callback;
		ageAuthInfoLimit = ageLimit;
		ageAuthInfoProperties = properties;
	}
}
