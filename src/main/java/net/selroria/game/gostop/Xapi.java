package net.selroria.game.gostop;

import com.unity3d.player.UnityPlayer;

/*
* Kakao 결과를 Unity 의 GlobalScriptManager 로 전달
* */
public class Xapi {
	static final String UNITY_OBJECT = "GlobalScriptManager";

	public static void onKakaoAccessToken(String strToken) {
		UnityPlayer.UnitySendMessage(UNITY_OBJECT, "onKakaoAccessToken", strToken);
	}

	public static void onKakaoLoginSuccess(String strJson) {
		UnityPlayer.UnitySendMessage(UNITY_OBJECT, "onKakaoLoginSuccess", strJson);
	}

	public static void onKakaoAgeAuthSuccess(String strResult) {
		UnityPlayer.UnitySendMessage(UNITY_OBJECT, "onKakaoAgeAuthSuccess", strResult);
	}

	public static void onKakaoAgeAuthFailure(String strResult) {
		UnityPlayer.UnitySendMessage(UNITY_OBJECT, "onKakaoAgeAuthFailure", strResult);
	}

	public static void onKakaoAgeAuthResponse(String strResult) {
		UnityPlayer.UnitySendMessage(UNITY_OBJECT, "onKakaoAgeAuthResponse", strResult);
	}

	public static void onGetKakaoAgeAuthCIResponse(String strResult) {
		UnityPlayer.UnitySendMessage(UNITY_OBJECT, "onGetKakaoAgeAuthCIResponse", strResult);
	}

	public static void onKakaoRequestTalkProfile(String strJson) {
		UnityPlayer.UnitySendMessage(UNITY_OBJECT, "onKakaoRequestTalkProfile", strJson);
	}
}
