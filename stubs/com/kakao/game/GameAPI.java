/*
 * Each request method stores its arguments in public static fields, replacing those of the
 * previous call, so only the latest request of each kind is kept for a test to answer through the
 * stored callback.
 */
package com.kakao.game;

import android.app.Activity;

import com.kakao.auth.ApiResponseCallback;
import com.kakao.kakaotalk.callback.TalkResponseCallback;
import com.kakao.kakaotalk.response.KakaoTalkProfile;
import com.kakao.network.callback.ResponseCallback;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.MeResponseCallback;
import com.kakao.usermgmt.callback.UnLinkResponseCallback;

import java.util.Map;

/** Stand-in for the Kakao SDK, which is not rebuilt here: sends nothing, keeps each request for a test to answer. */
public class GameAPI {
	public static MeResponseCallback meCallback;
	public static ApiResponseCallback<Long> signUpCallback;
	public static Map<String, String> signUpProperties;
	public static LogoutResponseCallback logoutCallback;
	public static UnLinkResponseCallback unlinkCallback;
	public static Activity messageBlockActivity;
	public static ResponseCallback<Boolean> messageBlockCallback;
	public static ApiResponseCallback<Long> updateProfileCallback;
	public static Map<String, String> updateProfileProperties;
	public static TalkResponseCallback<KakaoTalkProfile> talkProfileCallback;

	public static void requestMe(MeResponseCallback callback) { meCallback = callback; }

	public static void requestSignUp(ApiResponseCallback<Long> callback, Map<String, String> properties) {
		signUpCallback = callback;
		signUpProperties = properties;
	}

	public static void requestLogout(LogoutResponseCallback callback) { logoutCallback = callback; }

	public static void requestUnlink(UnLinkResponseCallback callback) { unlinkCallback = callback; }

	public static void showMessageBlockDialog(Activity activity, ResponseCallback<Boolean> callback) {
		messageBlockActivity = activity;
		messageBlockCallback = callback;
	}

	public static void requestUpdateProfile(ApiResponseCallback<Long> callback, Map<String, String> properties) {
		updateProfileCallback = callback;
		updateProfileProperties = properties;
	}

	public static void requestTalkProfile(TalkResponseCallback<KakaoTalkProfile> callback) { talkProfileCallback = callback; }
}
