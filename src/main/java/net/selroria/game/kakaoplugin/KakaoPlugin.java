/*
 * Connects a Unity game to the Kakao SDK. The static export_ methods take plain strings and ints
 * from Unity and forward them to the instance held in s_instance, and results go back through
 * UnityPlayer.UnitySendMessage to named scene objects or through Xapi callbacks. Login is a chain:
 * checkCreateSession registers this object as the session callback and tries an implicit open,
 * onSessionOpened calls requestMe, requestMe signs the user up when needed, reports the token and
 * profile, and then fetches the in-game status and the talk profile. Construct a KakaoPlugin
 * before Unity calls in, since each export_ method other than export_getKAHeader does nothing or
 * reports 0 while s_instance is null.
 */
package net.selroria.game.kakaoplugin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.kakao.auth.AgeAuthParamBuilder;
import com.kakao.auth.ApiResponseCallback;
import com.kakao.auth.AuthService;
import com.kakao.auth.AuthType;
import com.kakao.auth.ErrorCode;
import com.kakao.auth.ISessionCallback;
import com.kakao.auth.Session;
import com.kakao.auth.callback.AccountErrorResult;
import com.kakao.auth.callback.AccountResponseCallback;
import com.kakao.game.GameAPI;
import com.kakao.kakaotalk.KakaoTalkService;
import com.kakao.kakaotalk.callback.TalkResponseCallback;
import com.kakao.kakaotalk.response.KakaoTalkProfile;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.kakao.reach.ingame.IngameService;
import com.kakao.reach.ingame.callback.IngameStatusResponseCallback;
import com.kakao.reach.ingame.response.model.IngameStatus;
import com.kakao.reach.ingame.response.model.WithGame;
import com.kakao.reach.ingame.ui.IngameWebViewActivity;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.MeResponseCallback;
import com.kakao.usermgmt.callback.UnLinkResponseCallback;
import com.kakao.usermgmt.response.AgeAuthResponse;
import com.kakao.usermgmt.response.model.UserProfile;
import com.kakao.util.exception.KakaoException;
import com.kakao.util.helper.StoryProtocol;
import com.kakao.util.helper.SystemInfo;
import com.kakao.util.helper.TalkProtocol;
import com.kakao.util.helper.log.Logger;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.selroria.game.gostop.Xapi;
import net.selroria.game.gostop.ageauth.GlobalApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives session open and open-failure events from the SDK once checkCreateSession has added it
 * as a callback of the current session.
 */
public class KakaoPlugin implements ISessionCallback {

	public static final String MY_TAG = "KakaoPlugin";
	/**
	 * Set only in the constructor; every UI-thread hop and activity launch goes through it.
	 */
	private Activity            mMainActivity                       = null;
	/**
	 * Last constructed instance; a second construction replaces it, so static calls reach only the
	 * newest object.
	 */
	public  static KakaoPlugin  s_instance                          = null;
	/**
	 * Stays null until requestIngameStatus succeeds after a login, and requestIngameService does
	 * nothing until then.
	 */
	private IngameStatus mIngameStatus;
	/**
	 * Null before the first checkCreateSession and after onDestroy, which is what lets
	 * checkCreateSession register the callback again.
	 */
	private Session mSession;
	/**
	 * Written by notifyIfSessionOpen and reset in checkCreateSession; export_isSessionOpened reads
	 * it.
	 */
	private Boolean mIsSessionOpened = false;

	/**
	 * Only records the activity and publishes the instance; the session is not touched until
	 * checkCreateSession.
	 */
	public KakaoPlugin(Activity mainActivity){
		this.mMainActivity = mainActivity;
		s_instance = this;
	}

	/**
	 * Removing the callback stops the session from calling into this object, and nulling mSession
	 * makes the next checkCreateSession add it again.
	 */
	public void onDestroy() {
		if(mSession  != null){
			mSession.removeCallback(this);
			mSession = null;
		}
	}

	/**
	 * Hands every activity result to the current session and returns that session's Boolean answer
	 * unchanged.
	 */
	public Boolean onActivityResult(int requestCode, int resultCode, Intent data){
		return Session.getCurrentSession().handleActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The first call caches the current session, clears the open flag and registers this object,
	 * so the callback is added once per cached session.
	 */
	public void checkCreateSession(){
		if(mSession == null){
			mIsSessionOpened     = false;
			mSession    = Session.getCurrentSession();
			mSession.addCallback(this);
		}
		// A false result means no implicit open is under way, so Unity hears "false" at once;
		// otherwise the outcome arrives through onSessionOpened or onSessionOpenFailed.
		if (mSession != null && !mSession.checkAndImplicitOpen()) {
			notifyIfSessionOpen(false);
		}
	}

	/**
	 * Needs no instance. The header is fetched twice, once for the log and once for the return
	 * value.
	 */
	public static String export_getKAHeader(){
		Log.d(MY_TAG, "SystemInfo.getKAHeader() : " + SystemInfo.getKAHeader());
		return SystemInfo.getKAHeader();
	}

	public static void export_checkSessionOpened(){
		if(s_instance != null){

			s_instance.checkCreateSession();
		}
	}

	/**
	 * Returns an int rather than a boolean for the Unity side: 1 only when an instance exists and
	 * its flag is true.
	 */
	public static int export_isSessionOpened(){
		return ((s_instance != null) && (s_instance.mIsSessionOpened))?1:0;
	}

	public static void export_loginKakao(){
		if(s_instance != null){
			s_instance.loginKakao();
		}
	}

	/**
	 * strPurpose is not used for the request; it is echoed back to Unity when the unlink succeeds.
	 */
	public static void export_requestUnlink(String strPurpose){
		if(s_instance != null){
			s_instance.requestUnlink(strPurpose);
		}
	}

	public static void export_logoutKakao(){
		if(s_instance != null){
			s_instance.requestLogout();
		}
	}
	/**
	 * Only the exact lowercase "true" becomes true, so "True" or "1" count as false. app_id is
	 * handed on as the authFrom value.
	 */
	public static void export_showAgeAuthMainActivity(String isWesternAge, String isSkipTerms, String app_id){
		if(s_instance != null){
			boolean bWesternAge = isWesternAge.equals("true");
			boolean bSkipTerms = isSkipTerms.equals("true");
			s_instance.showAgeAuthMainActivity(bWesternAge, bSkipTerms, app_id);
		}
	}
	public static void export_requestCheckAgeAuth(){
		if(s_instance != null){
			s_instance.requestCheckAgeAuth();
		}
	}
	public static void export_requestCheckAgeAuthCI(){
		if(s_instance != null){
			s_instance.requestCheckAgeAuthCI();
		}
	}

	/**
	 * Any nonzero nShow maps to true.
	 */
	public static void export_requestIngameService(int nShow){
		if(s_instance != null){
			s_instance.requestIngameService(nShow!=0);
		}
	}
	/**
	 * strType and strID build the receiver, strTemplateID picks the template, and strPurpose is
	 * only echoed back in the result.
	 */
	public static void export_sendChatMessage(String strType, String strID, String strTemplateID, String strPurpose){
		if(s_instance != null){
			s_instance.sendChatMessage(strType, strID, strTemplateID, strPurpose);
		}
	}
	public static void export_requestShowMessageBlockDialog(){
		if(s_instance != null){
			s_instance.requestShowMessageBlockDialog();
		}
	}
	public static void export_updateProfile(String strJson){
		if(s_instance != null) {
			s_instance.requestUpdateProfile(strJson);
		}
	}
	public static void export_requestTalkProfile(){
		if(s_instance != null) {
			s_instance.requestTalkProfile();
		}
	}

	/**
	 * Lists the login types whose apps are present, keeps those the session is configured for, and
	 * keeps the original order. Example: talk app present and session types [KAKAO_ACCOUNT,
	 * KAKAO_TALK] give [KAKAO_TALK, KAKAO_ACCOUNT], so loginKakao opens with KAKAO_TALK.
	 */
	private List<AuthType> getAuthTypes(){
		List<AuthType> availableAuthTypes = new ArrayList<>();
		if (TalkProtocol.existCapriLoginActivityInTalk(mMainActivity, Session.getCurrentSession().isProjectLogin())) {
			availableAuthTypes.add(AuthType.KAKAO_TALK);
			availableAuthTypes.add(AuthType.KAKAO_TALK_EXCLUDE_NATIVE_LOGIN);
		}
		if (StoryProtocol.existCapriLoginActivityInStory(mMainActivity, Session.getCurrentSession().isProjectLogin())) {
			availableAuthTypes.add(AuthType.KAKAO_STORY);
		}

		// The account type is always a candidate, so the list can only become empty when the
		// session's own types exclude it.
		availableAuthTypes.add(AuthType.KAKAO_ACCOUNT);

		AuthType[] selectedAuthTypes = Session.getCurrentSession().getAuthTypes();
		availableAuthTypes.retainAll(Arrays.asList(selectedAuthTypes));

		// Falling back to KAKAO_ACCOUNT keeps the list non-empty, so get(0) in loginKakao cannot
		// fail.
		if (availableAuthTypes.size() == 0) {
			availableAuthTypes.add(AuthType.KAKAO_ACCOUNT);
		}

		return availableAuthTypes;
	}

	/**
	 * Opens the session on the UI thread with the first type from getAuthTypes; success or failure
	 * comes back through the session callbacks, not through a return value.
	 */
	public void loginKakao(){

		mMainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				List<AuthType> authTypes = getAuthTypes();
				Session.getCurrentSession().open(authTypes.get(0), mMainActivity);
			}
		});
	}


	/**
	 * Fetches the user profile; success reports it to Xapi, a not-signed-up user goes through
	 * requestSignUp, and other outcomes report the session as closed.
	 */
	protected void requestMe() {

		Log.d(MY_TAG, "AgeAuthLoginActivity::requestMe()");

		GameAPI.requestMe(new MeResponseCallback() {
			@Override
			public void onFailure(ErrorResult errorResult) {
				// A client-side error only shows a popup and leaves the open flag as it is; any
				// other error code marks the session as not open.
				ErrorCode result = ErrorCode.valueOf(errorResult.getErrorCode());
				if (result == ErrorCode.CLIENT_ERROR_CODE) {
					popupMsgOnUnity(errorResult.getErrorMessage());
				} else {
					notifyIfSessionOpen(false);
				}
			}

			@Override
			public void onSessionClosed(ErrorResult errorResult) {
				notifyIfSessionOpen(false);
			}

			@Override
			public void onSuccess(UserProfile userProfile) {
				Log.d(MY_TAG, "UserProfile : " + userProfile);

				// Top-level ids and counts, with the nickname, images and msg_blocked nested under
				// "properties".
				JSONObject jsonMyInfo = new JSONObject();
				try {
					jsonMyInfo.put("id", userProfile.getId());
					jsonMyInfo.put("uuid", userProfile.getUUID());
					jsonMyInfo.put("service_user_id", userProfile.getServiceUserId());
					jsonMyInfo.put("remaining_invite_count", userProfile.getRemainingInviteCount());
					jsonMyInfo.put("remaining_group_msg_count", userProfile.getRemainingGroupMsgCount());

					JSONObject jsonMyInfoProp = new JSONObject();
					jsonMyInfoProp.put("nickname", userProfile.getNickname());
					jsonMyInfoProp.put("profile_image", userProfile.getProfileImagePath());
					jsonMyInfoProp.put("thumbnail_image", userProfile.getThumbnailImagePath());
					// org.json drops a key put with a null value, so msg_blocked is left out when
					// the profile has no such property.
					jsonMyInfoProp.put("msg_blocked", userProfile.getProperties().get("msg_blocked"));

					jsonMyInfo.put("properties", jsonMyInfoProp);

					Log.d(MY_TAG, "UserProfile: " + jsonMyInfo.toString());

				} catch (JSONException e) {
					// On a JSON error the partly filled object is still sent below.
					e.printStackTrace();
				}
				// The token comes from the session cached by checkCreateSession and is reported
				// before the profile.
				Xapi.onKakaoAccessToken( mSession.getAccessToken() );
				Xapi.onKakaoLoginSuccess( jsonMyInfo.toString() );

				// Follow-ups after login: the status is cached for requestIngameService, and the
				// talk profile goes through the static entry to the same instance.
				requestIngameStatus();
				KakaoPlugin.export_requestTalkProfile();
			}

			@Override
			public void onNotSignedUp() {
				requestSignUp();
			}
		});

	}

	/**
	 * Success and onNotSignedUp both go back into requestMe to fetch the profile again; a failure
	 * shows a popup, and a closed session reports "false".
	 */
	private void requestSignUp() {
		Log.d(MY_TAG, "KakaoPlugin::requestSignUp()");

		GameAPI.requestSignUp(new ApiResponseCallback<Long>() {
			@Override
			public void onNotSignedUp() {
				requestMe();
			}

			@Override
			public void onSuccess(Long result) {
				requestMe();
			}

			@Override
			public void onFailure(ErrorResult errorResult) {
				String message = "UsermgmtResponseCallback : failure : " + errorResult;
				Log.d(MY_TAG, "AgeAuthLoginActivity::requestSignUp::onFailure : " + message);
				Logger.w(message);
				popupMsgOnUnity(errorResult.getErrorMessage());
			}

			@Override
			public void onSessionClosed(ErrorResult errorResult) {
				notifyIfSessionOpen(false);
			}
		}, null);
	}


	/**
	 * Shows an error in the game by calling onShowErrorMsg on the GlobalScriptManager object.
	 */
	private void popupMsgOnUnity(String strMsg){

		UnityPlayer.UnitySendMessage("GlobalScriptManager",
				"onShowErrorMsg", strMsg);

	}

	/**
	 * The place where session opens and failures set the flag, and each call also tells
	 * LoginSceneManager as the string "true" or "false".
	 */
	private void notifyIfSessionOpen(Boolean bOpen){

		Log.d(MY_TAG, "KakaoPlugin::notifyIfSessionOpen(" + bOpen + ")");

		mIsSessionOpened = bOpen;

		UnityPlayer.UnitySendMessage("LoginSceneManager", "onNotifyKakoSession", bOpen ? "true" : "false"  );

	}

	/**
	 * Hold the latest arguments of showAgeAuthMainActivity; the UI-thread Runnable reads these
	 * fields when it runs, not when it was posted.
	 */
	boolean m_isWesternAge = false;
	boolean m_isSkipTerms = false;
	String m_authFrom = "";
	public void showAgeAuthMainActivity(boolean isWesternAge, boolean isSkipTerms, String authFrom){
		m_isWesternAge = isWesternAge;
		m_isSkipTerms = isSkipTerms;
		m_authFrom = authFrom;

		mMainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_showAgeAuthenticationDialog(m_isWesternAge, m_isSkipTerms, m_authFrom);
			}
		});



	}
	/**
	 * Level 2 and age limit 19 are fixed here whatever the caller asks for; only the western-age,
	 * skip-terms and authFrom values vary. The Integer result reaches Xapi as its string form.
	 */
	private void _showAgeAuthenticationDialog(boolean isWesternAge, boolean isSkipTerms, String authFrom) {
		Log.d("GOSTOP", "AgeAuthMainActivity::showAgeAuthenticationDialog");

		AgeAuthParamBuilder ageAuthParam = new AgeAuthParamBuilder();
		ageAuthParam.setAuthLevel(AuthService.AgeAuthLevel.LEVEL_2);
		ageAuthParam.setAgeLimit(AuthService.AgeLimit.LIMIT_19);
		ageAuthParam.setIsWesternAge(isWesternAge);
		ageAuthParam.setSkipTerm(isSkipTerms);
		ageAuthParam.setAuthFrom(authFrom);


		AuthService.requestShowAgeAuthDialog(new AccountResponseCallback() {
			@Override
			public void onSuccess(Integer result) {
				Log.d(MY_TAG, "AgeAuthMainActivity::requestShowAgeAuthDialog::onSuccess :"+result.toString());
				Xapi.onKakaoAgeAuthSuccess(result.toString());
			}

			@Override
			public void onAgeAuthFailure(AccountErrorResult result) {
				Log.d(MY_TAG, "AgeAuthMainActivity::requestShowAgeAuthDialog::onAgeAuthFailure :"+result.toString());
				Xapi.onKakaoAgeAuthFailure(result.toString());
			}
		},ageAuthParam,true);
	}



	/**
	 * Unity hears only completion, with an empty argument; this callback has no failure path.
	 */
	public void requestLogout(){
		GameAPI.requestLogout(new LogoutResponseCallback(){

			@Override
			public void onCompleteLogout() {
				UnityPlayer.UnitySendMessage("GlobalScriptManager", "onKakaoLogoutSuccess", "");
			}
		});
   	}

	/**
	 * Failure and a closed session both show a popup, and onNotSignedUp is empty, so Unity gets no
	 * reply in that case.
	 */
	public void requestUnlink(final String strPurpose){
		GameAPI.requestUnlink(new UnLinkResponseCallback(){

			@Override
			public void onFailure(ErrorResult errorResult) {
				popupMsgOnUnity(errorResult.getErrorMessage());
			}

			@Override
			public void onSessionClosed(ErrorResult errorResult) {
				popupMsgOnUnity(errorResult.getErrorMessage());
			}

			@Override
			public void onNotSignedUp() {

			}

			@Override
			public void onSuccess(Long result) {
				UnityPlayer.UnitySendMessage("GlobalScriptManager", "onKakaoUnlinkSuccess", strPurpose);
			}
		});
	}

	/**
	 * Asks for age-auth info with the CI property at age limit 19 and sends a string of key/value
	 * pairs opening with "AgeAuthResponse{" to Xapi.onKakaoAgeAuthResponse. A closed session or
	 * unsigned user sends nothing.
	 */
	public void requestCheckAgeAuth() {
		ArrayList<UserManagement.AgeAuthProperty> properties = new ArrayList<UserManagement.AgeAuthProperty>();
		properties.add(UserManagement.AgeAuthProperty.ACCOUNT_CI);
		UserManagement.requestAgeAuthInfo(new ApiResponseCallback<AgeAuthResponse>() {
			@Override
			public void onSessionClosed(ErrorResult errorResult) {

			}

			@Override
			public void onNotSignedUp() {

			}

			@Override
			public void onFailure(ErrorResult errorResult) {
				Log.d(MY_TAG, "requestCheckAgeAuth  onFailure: " + errorResult.getErrorMessage());
				StringBuilder sb = new StringBuilder("AgeAuthResponse{");
				sb.append("\"result\":\"").append("fail").append('"');
				sb.append("\"error\":\"").append(errorResult.toString()).append('"');
				sb.append("}");
				Xapi.onKakaoAgeAuthResponse(sb.toString());
			}

			@Override
			public void onSuccess(AgeAuthResponse result) {
				Log.d(MY_TAG, "requestCheckAgeAuth : " + result.toString());
				StringBuilder sb = new StringBuilder("AgeAuthResponse{");
				sb.append("\"userId\":\"").append(result.getUserId()).append("\",");
				sb.append("\"authenticatedAt\":\"").append(result.getAuthenticatedAt()).append("\",");
				sb.append("\"CI\":\"").append(result.getCI()).append("\",");
				sb.append("\"AuthLevelCode\":\"").append(result.getAuthLevelCode()).append("\",");
				// A null status is reported as DONT_KNOW; a non-null status other than the two
				// listed adds no AgeAuthLimitStatus key.
				if(result.getAgeAuthLimitStatus() != null) {
					if (AgeAuthResponse.AgeAuthLimitStatus.BYPASS_AGE_LIMIT == result.getAgeAuthLimitStatus()) {
						sb.append("\"AgeAuthLimitStatus\":\"").append("BYPASS_AGE_LIMIT").append("\",");
					} else if (AgeAuthResponse.AgeAuthLimitStatus.DONT_BYPASS_AGE_LIMIT == result.getAgeAuthLimitStatus()) {
						sb.append("\"AgeAuthLimitStatus\":\"").append("DONT_BYPASS_AGE_LIMIT").append("\",");
					}
				}else{
					sb.append("\"AgeAuthLimitStatus\":\"").append("DONT_KNOW").append("\",");
				}
				sb.append("\"result\":\"").append("success").append("\",");
				// If diffOfDate throws, lGap stays 0 and the popup key below is "hide".
				long lGap =0;
				try {
					lGap = GlobalApplication.diffOfDate(result.getAuthenticatedAt());
				} catch (Exception e) {
					e.printStackTrace();
				}
				Log.d(MY_TAG, "requestCheckAgeAuth Gap : " +lGap  +" CI : " + result.getCI() );
				String strCI = result.getCI();
				// A null or empty CI is treated as not valid. Example: CI "abc" with gap 400 gives
				// "show", CI "" with gap 400 gives "hide", CI "abc" with gap 364 gives "hide".
				Boolean bValidCI = true;
				if(strCI == null || strCI.isEmpty())
					bValidCI = false;

				// ask for re-authentication once the last one is a year old or more
				if( bValidCI && lGap >= 365 ) {
					sb.append("\"showAgeAuthPopup\":\"").append("show").append("\",");
				}else{
					sb.append("\"showAgeAuthPopup\":\"").append("hide").append("\"");
				}

				sb.append("}");

				Xapi.onKakaoAgeAuthResponse(sb.toString());
			}
		}, AuthService.AgeLimit.LIMIT_19, properties);
	}

	/**
	 * Same request and fields as requestCheckAgeAuth, without the elapsed-time check or the popup
	 * key, and the result goes to Xapi.onGetKakaoAgeAuthCIResponse.
	 */
	public void requestCheckAgeAuthCI() {
		ArrayList<UserManagement.AgeAuthProperty> properties = new ArrayList<UserManagement.AgeAuthProperty>();
		properties.add(UserManagement.AgeAuthProperty.ACCOUNT_CI);
		UserManagement.requestAgeAuthInfo(new ApiResponseCallback<AgeAuthResponse>() {
			@Override
			public void onSessionClosed(ErrorResult errorResult) {

			}

			@Override
			public void onNotSignedUp() {

			}

			@Override
			public void onFailure(ErrorResult errorResult) {
				Log.d(MY_TAG, "requestCheckAgeAuthCI  onFailure: " + errorResult.getErrorMessage());
				StringBuilder sb = new StringBuilder("AgeAuthResponse{");
				sb.append("\"result\":\"").append("fail").append('"');
				sb.append("\"error\":\"").append(errorResult.toString()).append('"');
				sb.append("}");
				Xapi.onGetKakaoAgeAuthCIResponse(sb.toString());
			}

			@Override
			public void onSuccess(AgeAuthResponse result) {
				Log.d(MY_TAG, "requestCheckAgeAuth : " + result.toString());
				StringBuilder sb = new StringBuilder("AgeAuthResponse{");
				sb.append("\"userId\":\"").append(result.getUserId()).append("\",");
				sb.append("\"authenticatedAt\":\"").append(result.getAuthenticatedAt()).append("\",");
				sb.append("\"CI\":\"").append(result.getCI()).append("\",");
				sb.append("\"AuthLevelCode\":\"").append(result.getAuthLevelCode()).append("\",");
				if(result.getAgeAuthLimitStatus() != null) {
					if (AgeAuthResponse.AgeAuthLimitStatus.BYPASS_AGE_LIMIT == result.getAgeAuthLimitStatus()) {
						sb.append("\"AgeAuthLimitStatus\":\"").append("BYPASS_AGE_LIMIT").append("\",");
					} else if (AgeAuthResponse.AgeAuthLimitStatus.DONT_BYPASS_AGE_LIMIT == result.getAgeAuthLimitStatus()) {
						sb.append("\"AgeAuthLimitStatus\":\"").append("DONT_BYPASS_AGE_LIMIT").append("\",");
					}
				}else{
					sb.append("\"AgeAuthLimitStatus\":\"").append("DONT_KNOW").append("\",");
				}
				sb.append("\"result\":\"").append("success").append("\",");

				sb.append("}");

				Xapi.onGetKakaoAgeAuthCIResponse(sb.toString());
			}
		}, AuthService.AgeLimit.LIMIT_19, properties);
	}


	/**
	 * Only success stores the status; every other outcome is logged and leaves the earlier value,
	 * null if none was ever stored.
	 */
	private void requestIngameStatus() {
		IngameService.requestIngameStatus(new IngameStatusResponseCallback() {
			@Override
			public void onSessionClosed(ErrorResult errorResult) {
				Log.d(MY_TAG, "requestIngameStatus onSessionClosed: " + errorResult.toString());
			}

			@Override
			public void onNotSignedUp() {
				Log.d(MY_TAG, "requestIngameStatus onNotSignedUp: ");
			}

			@Override
			public void onFailure(ErrorResult errorResult) {
				Log.d(MY_TAG, "requestIngameStatus onFailure: " + errorResult.toString());
			}

			@Override
			public void onSuccess(IngameStatus result) {
				mIngameStatus = result;

			}
		});
	}

	/**
	 * Needs a status cached by requestIngameStatus and does nothing without one.
	 */
	public void requestIngameService(Boolean bShow){
		if(mIngameStatus != null){
			final WithGame withGame = mIngameStatus.getWithGame();

			String url = "https://" + withGame.getHomeUrl();
			Intent intent = new Intent(mMainActivity, IngameWebViewActivity.class);
			intent.putExtra("KEY_REQUEST_URL", url);
			mMainActivity.startActivityForResult(intent, 10000);
		}
	}

	/**
	 * The result object starts as a failure with an empty error and code 0 plus the echoed fields.
	 * Each callback below patches that same object and sends it to onKakaoSendChatResult, so Unity
	 * gets the echoed fields in every outcome.
	 */
	protected void sendChatMessage(String strType, String strID, String strTemplateID, String strPurpose) {
		final JSONObject invitationResult = new JSONObject();
		try {
			invitationResult.put("success", false);
			invitationResult.put("error", "");
			invitationResult.put("errorcode", 0);
			invitationResult.put("type", strType);
			invitationResult.put("id", strID);
			invitationResult.put("templateid", strTemplateID);
			invitationResult.put("purpose", strPurpose);

		} catch (JSONException e) {
			e.printStackTrace();
		}


		KakaoTalkService.requestSendMessage(new TalkResponseCallback<Boolean>() {
							@Override
							public void onNotKakaoTalkUser() {
								Log.d(MY_TAG, "requestSendMessage::onNotKakaoTalkUser");
								try {
									invitationResult.put("error", "카카오톡 유저가 아닙니다.");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								UnityPlayer.UnitySendMessage("GlobalScriptManager", "onKakaoSendChatResult", invitationResult.toString());
							}

							@Override
							public void onNotSignedUp() {
								Log.d(MY_TAG, "requestSendMessage::onNotSignedUp");
								try {
									invitationResult.put("error", "등록된 사용자가 아닙니다.");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								UnityPlayer.UnitySendMessage("GlobalScriptManager", "onKakaoSendChatResult", invitationResult.toString());
							}

							@Override
							public void onSessionClosed(ErrorResult errorResult) {
								Log.d(MY_TAG, "requestSendMessage::onSessionClosed: " + errorResult.getErrorMessage());
								try {
									invitationResult.put("error", errorResult.getErrorMessage());
									invitationResult.put("errorcode", errorResult.getErrorCode());
								} catch (JSONException e) {
									e.printStackTrace();
								}
								UnityPlayer.UnitySendMessage("GlobalScriptManager", "onKakaoSendChatResult", invitationResult.toString());
							}

							@Override
							public void onFailure(ErrorResult errorResult) {
								Log.d(MY_TAG, "requestSendMessage::onFailure : " + errorResult.getErrorMessage());
								try {
									invitationResult.put("error", errorResult.getErrorMessage());
									invitationResult.put("errorcode", errorResult.getErrorCode());
								} catch (JSONException e) {
									e.printStackTrace();
								}
								UnityPlayer.UnitySendMessage("GlobalScriptManager", "onKakaoSendChatResult", invitationResult.toString());
							}

							@Override
							public void onSuccess(Boolean result) {
								Log.d(MY_TAG, "sendChatMessage::onSuccess : " + "result=" + result);
								try {
									invitationResult.put("success", true);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								UnityPlayer.UnitySendMessage("GlobalScriptManager", "onKakaoSendChatResult", invitationResult.toString());
							}
						}, new KakaoFriendInfo(strID, strType), strTemplateID, null
		);
	}
	/**
	 * Maps a send error code to a fixed Korean text; only -531 has one, and any other code returns
	 * null.
	 */
	String getErrorCodeMsg(int nErrorCode) {
		String strErrorMsg = null;

		switch (nErrorCode) {

			case -531:
				strErrorMsg = "메세지 전송 한도 초과입니다.";
				break;
			default:
				break ;

		}

		return strErrorMsg ;
	}

	/**
	 * Shows the block dialog on the UI thread. Success and failure send the same close message, so
	 * Unity learns only that the dialog is gone.
	 */
	public void requestShowMessageBlockDialog() {
		Log.d(MY_TAG, "requestShowMessageBlockDialog");
		mMainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GameAPI.showMessageBlockDialog(mMainActivity, new ResponseCallback<Boolean>() {
					@Override
					public void onSuccess(Boolean result) {
						Log.d(MY_TAG, "showMessageBlockDialog onComplete" + "httpStatus");
						UnityPlayer.UnitySendMessage("GlobalScriptManager", "onKakaoCloseMessageBlockDialog", "");
					}

					@Override
					public void onFailure(ErrorResult errorResult) {
						Log.d(MY_TAG, "showMessageBlockDialog onErrorhttpStatus =" );
						UnityPlayer.UnitySendMessage("GlobalScriptManager", "onKakaoCloseMessageBlockDialog", "");

					}
				});
			}
		});

	}

	/**
	 * Turns a JSON object into string properties and sends them as a profile update. Each value
	 * goes through toString, so {"level":3,"vip":true} becomes level="3" and vip="true". Outcomes
	 * are only logged.
	 */
	public void requestUpdateProfile(String strJson) {
		Log.d(MY_TAG, "requestUpdateProfile : " + strJson);
		final Map<String, String> mapProp = new HashMap<String, String>();
		try {
			JSONObject jsonObj = new JSONObject(strJson);
			// names() is null for an empty object, which ends the call without a request.
			if( jsonObj.names() == null )
				return;

			for(int i=0; i < jsonObj.names().length(); i++){
				String strKey =  jsonObj.names().getString(i);
				String strValue = jsonObj.get(strKey).toString();
				Log.d(MY_TAG, "strKey= " + strKey + "  strValue =" + strValue  );
				mapProp.put(strKey, strValue);
			}

		} catch (JSONException e) {
			// A parse error leaves the map empty or partly filled; the size check below decides
			// whether anything is sent.
			e.printStackTrace();
		}
		// No request is made unless at least one property was read.
		if( mapProp.size() > 0 ) {
			GameAPI.requestUpdateProfile(new ApiResponseCallback<Long>() {
				@Override
				public void onNotSignedUp() {
					Log.d(MY_TAG, "requestUpdateProfile failed  not signed up");

				}

				@Override
				public void onSessionClosed(ErrorResult errorResult) {
					Log.d(MY_TAG, "requestUpdateProfile failed  onSessionClosed " + errorResult.getErrorMessage());

				}

				@Override
				public void onSuccess(Long result) {
					Log.d(MY_TAG, "requestUpdateProfile failed  onSuccess =" + result);

				}
			}, mapProp);
		}
	}

	/**
	 * Only success reaches the game, as nickname and image URLs sent to
	 * Xapi.onKakaoRequestTalkProfile; every other outcome is logged only.
	 */
	public void requestTalkProfile() {
		Log.d(MY_TAG, "requestTalkProfile " );
		GameAPI.requestTalkProfile(new TalkResponseCallback<KakaoTalkProfile>() {
			@Override
			public void onNotSignedUp() {
				Log.d(MY_TAG, "requestTalkProfile failed  not signed up");

			}

			@Override
			public void onSessionClosed(ErrorResult errorResult) {
				Log.d(MY_TAG, "requestTalkProfile failed  onSessionClosed " + errorResult.getErrorMessage());

			}

			@Override
			public void onNotKakaoTalkUser() {
				Log.d(MY_TAG, "requestTalkProfile Not KakaoTalk User");
			}

			@Override
			public void onSuccess(KakaoTalkProfile talkProfile) {
				Log.d(MY_TAG, "requestTalkProfile onSuccess =" + talkProfile);

				JSONObject jsonMyInfo = new JSONObject();
				try {
					jsonMyInfo.put("nickname", talkProfile.getNickName());
					jsonMyInfo.put("profile_image", talkProfile.getProfileImageUrl());
					jsonMyInfo.put("thumbnail_image", talkProfile.getThumbnailUrl());


					Log.d(MY_TAG, "UserProfile: " + jsonMyInfo.toString());

				} catch (JSONException e) {
					e.printStackTrace();
				}
				Xapi.onKakaoRequestTalkProfile(jsonMyInfo.toString() );
			}
		});
	}



	/**
	 * A user-cancelled open shows no popup; other errors show their message. The flag is reported
	 * as false in either case, even with a null exception.
	 */
	@Override
	public void onSessionOpenFailed(KakaoException exception)
	{
		Log.d(MY_TAG, "checkCreateSession::onSessionOpenFailed()");

		if (exception != null) {
			Log.d(MY_TAG, "AgeAuthLoginActivity::SessionCallback::onSessionOpenFailed() :" + exception.toString());
			if(exception.getErrorType() != KakaoException.ErrorType.CANCELED_OPERATION){
				popupMsgOnUnity(exception.getLocalizedMessage());
			}
		}
		notifyIfSessionOpen(false);
	}

	/**
	 * Unity hears "true" before requestMe runs, so the login scene sees the open session before
	 * the profile arrives.
	 */
	@Override
	public void onSessionOpened()
	{
		Log.d(MY_TAG, "checkCreateSession::onSessionOpened()");
		   notifyIfSessionOpen(true);
		requestMe();
	}


}
