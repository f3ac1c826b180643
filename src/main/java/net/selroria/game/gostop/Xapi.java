/*
 * Forwards Kakao results from Java to the Unity game. Each public method passes its string
 * unchanged to sendToUnity, which calls UnitySendMessage on the GlobalScriptManager object. The
 * Unity method name equals the Java method's own name, so renaming either side breaks the link.
 */
package net.selroria.game.gostop;

import com.unity3d.player.UnityPlayer;

/*
* Kakao 와 결제 결과를 Unity 의 GlobalScriptManager 로 전달
* */
public class Xapi {
	/** Sends the argument to the game's GlobalScriptManager under that method's name. */
	static void sendToUnity(String strMethod, String strArgument) {
		UnityPlayer.UnitySendMessage("GlobalScriptManager", strMethod, strArgument);
	}

	public static void onKakaoAccessToken(String strToken) {
		sendToUnity("onKakaoAccessToken", strToken);
	}

	public static void onKakaoLoginSuccess(String strJson) {
		sendToUnity("onKakaoLoginSuccess", strJson);
	}

	public static void onKakaoAgeAuthSuccess(String strResult) {
		sendToUnity("onKakaoAgeAuthSuccess", strResult);
	}

	public static void onKakaoAgeAuthFailure(String strResult) {
		sendToUnity("onKakaoAgeAuthFailure", strResult);
	}

	public static void onKakaoAgeAuthResponse(String strResult) {
		sendToUnity("onKakaoAgeAuthResponse", strResult);
	}

	public static void onGetKakaoAgeAuthCIResponse(String strResult) {
		sendToUnity("onGetKakaoAgeAuthCIResponse", strResult);
	}

	public static void onKakaoRequestTalkProfile(String strJson) {
		sendToUnity("onKakaoRequestTalkProfile", strJson);
	}
}
