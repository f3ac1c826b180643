/*
 * Drives KakaoPlugin through its static export_ entry points and through the callbacks that
 * GameAPI, AuthService, UserManagement, IngameService and KakaoTalkService keep in static fields.
 * Each test calls a kept callback itself to play Kakao's answer, then reads through GameHost's log
 * helpers what reached the game. The static fields outlive a test, so a test that must prove a
 * fresh assignment sets the field to null first. GameHost clears the session token before each
 * launch.
 */
package net.selroria.game.gostop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.kakao.auth.AuthService;
import com.kakao.auth.AuthType;
import com.kakao.auth.Session;
import com.kakao.auth.callback.AccountErrorResult;
import com.kakao.game.GameAPI;
import com.kakao.kakaotalk.KakaoTalkService;
import com.kakao.kakaotalk.response.KakaoTalkProfile;
import com.kakao.network.ErrorResult;
import com.kakao.reach.ingame.IngameService;
import com.kakao.reach.ingame.response.model.IngameStatus;
import com.kakao.reach.ingame.response.model.WithGame;
import com.kakao.reach.ingame.ui.IngameWebViewActivity;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.MeResponseCallback;
import com.kakao.usermgmt.response.AgeAuthResponse;
import com.kakao.usermgmt.response.model.UserProfile;
import com.kakao.util.exception.KakaoException;
import com.kakao.util.helper.SystemInfo;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import net.selroria.game.kakaoplugin.KakaoPlugin;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Each test runs against a MainActivity freshly launched by GameHost.
 */
@RunWith(RobolectricTestRunner.class)
public class KakaoPluginTest extends GameHost {

	/**
	 * A fixed profile whose values the login test reads back one by one from the JSON sent to the
	 * game; msg_blocked is its single extra property.
	 */
	static UserProfile profile() {
		return new UserProfile(7L, "uuid-7", 70L, 3, 4, "nick", "p.png", "t.png",
				Collections.singletonMap("msg_blocked", "false"));
	}

	/**
	 * Every value sent to LoginSceneManager's onNotifyKakoSession, joined with commas, so a test
	 * can check the whole sequence, such as "false,true".
	 */
	static String session() {
		return String.join(",", sent("LoginSceneManager", "onNotifyKakoSession"));
	}

	/** The game's login: the plugin is registered, the session opens, and Kakao answers that it is open. */
	void openSession() {
		// The game's own login order: check, then log in; the token then appears and the plugin is
		// told that the session is open.
		KakaoPlugin.export_checkSessionOpened();
		KakaoPlugin.export_loginKakao();
		// Set before onSessionOpened, so "token-1" is what later reaches onKakaoAccessToken.
		Session.getCurrentSession().accessToken = "token-1";
		KakaoPlugin.s_instance.onSessionOpened();
	}

	static String daysAgo(int days) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		// The extra minute puts the time just past the day boundary, so the whole-day count is
		// exactly days: 365 days and a minute ago counts as 365, not 364.
		return format.format(new Date(System.currentTimeMillis() - days * 86400000L - 60000L));
	}

	void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		// Installing through the shadow package manager lets the plugin find that Kakao app.
		shadowOf(activity.getPackageManager()).installPackage(info);
	}

	@Test
	public void kaHeaderComesFromTheSdk() {
		// The header is passed through from the SDK unchanged.
		assertEquals(SystemInfo.getKAHeader(), KakaoPlugin.export_getKAHeader());
	}

	@Test
	public void storedLoginOpensTheSessionAndFetchesTheProfile() {
		// Cleared first because the static callback survives from earlier tests; a non-null value
		// afterwards proves that this check set it.
		GameAPI.meCallback = null;
		// A token present before the check means a stored login.
		Session.getCurrentSession().accessToken = "token-1";
		KakaoPlugin.export_checkSessionOpened();
		assertEquals("true", session());
		assertTrue(GameAPI.meCallback != null);
	}

	@Test
	public void noStoredLoginReportsTheSessionClosed() {
		KakaoPlugin.export_checkSessionOpened();
		assertEquals("false", session());
		// 0 and 1 are the integer form of the last session state sent to the game.
		assertEquals(0, KakaoPlugin.export_isSessionOpened());
	}

	@Test
	public void isSessionOpenedFollowsWhatTheGameWasTold() {
		assertEquals(0, KakaoPlugin.export_isSessionOpened());
		openSession();
		assertEquals(1, KakaoPlugin.export_isSessionOpened());
	}

	@Test
	public void loginSendsTokenProfileThenAsksIngameStatusAndTalkProfile() throws Exception {
		IngameService.ingameStatusCallback = null;
		GameAPI.talkProfileCallback = null;
		openSession();
		// With neither Kakao app installed, the login falls back to the Kakao account.
		assertEquals(AuthType.KAKAO_ACCOUNT, Session.getCurrentSession().openedAuthType);
		// The profile answer sets off the token, the profile JSON, and the ingame status and talk
		// profile requests.
		GameAPI.meCallback.onSuccess(profile());

		assertEquals("token-1", last("onKakaoAccessToken"));
		JSONObject me = new JSONObject(last("onKakaoLoginSuccess"));
		// Each UserProfile value appears under its JSON key: 7 as id, 70 as service_user_id, and 3
		// and 4 as the remaining counts.
		assertEquals(7L, me.getLong("id"));
		assertEquals("uuid-7", me.getString("uuid"));
		assertEquals(70L, me.getLong("service_user_id"));
		assertEquals(3, me.getInt("remaining_invite_count"));
		assertEquals(4, me.getInt("remaining_group_msg_count"));
		JSONObject properties = me.getJSONObject("properties");
		assertEquals("nick", properties.getString("nickname"));
		assertEquals("p.png", properties.getString("profile_image"));
		assertEquals("t.png", properties.getString("thumbnail_image"));
		assertEquals("false", properties.getString("msg_blocked"));
		assertTrue(IngameService.ingameStatusCallback != null);
		assertTrue(GameAPI.talkProfileCallback != null);
	}

	@Test
	public void loginPrefersTalkThenStoryThenAccount() {
		// Story alone gives KAKAO_STORY; once Talk is also installed, Talk wins, so the order is
		// Talk, then Story, then the account.
		install("com.kakao.story");
		KakaoPlugin.export_checkSessionOpened();
		KakaoPlugin.export_loginKakao();
		assertEquals(AuthType.KAKAO_STORY, Session.getCurrentSession().openedAuthType);

		install("com.kakao.talk");
		KakaoPlugin.export_loginKakao();
		assertEquals(AuthType.KAKAO_TALK, Session.getCurrentSession().openedAuthType);
	}

	@Test
	public void notSignedUpSignsUpThenFetchesAgain() {
		openSession();
		MeResponseCallback first = GameAPI.meCallback;
		// onNotSignedUp leads to a signup; its success asks for the profile again with a new
		// callback, which assertNotSame checks.
		first.onNotSignedUp();
		GameAPI.signUpCallback.onSuccess(1L);
		assertNotSame(first, GameAPI.meCallback);
	}

	@Test
	public void profileErrorsShowClientErrorsAndCloseTheSessionOtherwise() {
		openSession();
		// Code -777 shows its message and leaves the session reports as they were: "false" from
		// the first check and "true" from the open.
		GameAPI.meCallback.onFailure(new ErrorResult(-777, "client problem"));
		assertEquals("client problem", last("onShowErrorMsg"));
		assertEquals("false,true", session());

		// Any other failure, and a closed session, each add a "false" without showing a message,
		// so only the client message is ever shown.
		GameAPI.meCallback.onFailure(new ErrorResult(-500, "server problem"));
		assertEquals("false,true,false", session());
		GameAPI.meCallback.onSessionClosed(new ErrorResult(-401, "closed"));
		assertEquals("false,true,false,false", session());
		assertEquals(Arrays.asList("client problem"), sent("GlobalScriptManager", "onShowErrorMsg"));
	}

	@Test
	public void failedOpenShowsItsMessageUnlessCancelled() {
		// A cancelled open reports the session closed but shows nothing; an error with a null type
		// is shown.
		KakaoPlugin.s_instance.onSessionOpenFailed(new KakaoException(KakaoException.ErrorType.CANCELED_OPERATION, "cancelled"));
		assertNull(last("onShowErrorMsg"));
		assertEquals("false", session());

		KakaoPlugin.s_instance.onSessionOpenFailed(new KakaoException(null, "no network"));
		assertEquals("no network", last("onShowErrorMsg"));
		assertEquals("false,false", session());
	}

	@Test
	public void unlinkAnswersWithThePurposeOrAnError() {
		// Success echoes the purpose string back to the game; a closed session shows the
		// ErrorResult's message instead.
		KakaoPlugin.export_requestUnlink("withdraw");
		GameAPI.unlinkCallback.onSuccess(7L);
		assertEquals("withdraw", last("onKakaoUnlinkSuccess"));

		KakaoPlugin.export_requestUnlink("withdraw");
		GameAPI.unlinkCallback.onSessionClosed(new ErrorResult(-401, "closed"));
		assertEquals("closed", last("onShowErrorMsg"));
	}

	@Test
	public void logoutReportsCompletion() {
		KakaoPlugin.export_logoutKakao();
		GameAPI.logoutCallback.onCompleteLogout();
		// Logout completion is sent with an empty argument.
		assertEquals("", last("onKakaoLogoutSuccess"));
	}

	@Test
	public void ageAuthDialogAsksLevel2Limit19WithTheGamesFlags() {
		// The strings map in order to isWesternAge ("true"), skipTerm ("false") and authFrom
		// ("app-1").
		KakaoPlugin.export_showAgeAuthMainActivity("true", "false", "app-1");
		assertEquals(AuthService.AgeAuthLevel.LEVEL_2, AuthService.ageAuthDialogParams.authLevel);
		assertEquals(AuthService.AgeLimit.LIMIT_19, AuthService.ageAuthDialogParams.ageLimit);
		assertTrue(AuthService.ageAuthDialogParams.isWesternAge);
		assertFalse(AuthService.ageAuthDialogParams.skipTerm);
		assertEquals("app-1", AuthService.ageAuthDialogParams.authFrom);

		// Success sends the status code as text; failure sends the AccountErrorResult's toString.
		AuthService.ageAuthDialogCallback.onSuccess(200);
		assertEquals("200", last("onKakaoAgeAuthSuccess"));
		AccountErrorResult failure = new AccountErrorResult(-451, "under age");
		AuthService.ageAuthDialogCallback.onAgeAuthFailure(failure);
		assertEquals(failure.toString(), last("onKakaoAgeAuthFailure"));
	}

	@Test
	public void checkAgeAuthSendsTheFieldsOrFail() {
		KakaoPlugin.export_requestCheckAgeAuth();
		// The check asks for the 19 age limit and for the account CI only.
		assertEquals(AuthService.AgeLimit.LIMIT_19, UserManagement.ageAuthInfoLimit);
		assertEquals(Arrays.asList(UserManagement.AgeAuthProperty.ACCOUNT_CI), UserManagement.ageAuthInfoProperties);
		String at = daysAgo(10);
		UserManagement.ageAuthInfoCallback.onSuccess(
				new AgeAuthResponse(7L, at, "ci-1", "20", AgeAuthResponse.AgeAuthLimitStatus.BYPASS_AGE_LIMIT));
		// The text follows an "AgeAuthResponse" prefix, and the whole string is asserted exactly;
		// an authentication 10 days old hides the popup.
		assertEquals("AgeAuthResponse{\"userId\":\"7\",\"authenticatedAt\":\"" + at + "\",\"CI\":\"ci-1\","
				+ "\"AuthLevelCode\":\"20\",\"AgeAuthLimitStatus\":\"BYPASS_AGE_LIMIT\",\"result\":\"success\","
				+ "\"showAgeAuthPopup\":\"hide\"}", last("onKakaoAgeAuthResponse"));

		UserManagement.ageAuthInfoCallback.onFailure(new ErrorResult(-1, "down"));
		// A failure sends the same prefix with result fail as the first field.
		assertTrue(last("onKakaoAgeAuthResponse").startsWith("AgeAuthResponse{\"result\":\"fail\""));
	}

	@Test
	public void ageAuthPopupShowsOnlyWithCiAndAYearOld() {
		KakaoPlugin.export_requestCheckAgeAuth();
		// The popup shows only with a non-empty CI and an authentication at least 365 whole days
		// old; 364 days, an empty CI or an unparsable date all hide it. The endings are asserted
		// as written: ",}" after show and "}" after hide.
		UserManagement.ageAuthInfoCallback.onSuccess(new AgeAuthResponse(7L, daysAgo(365), "ci-1", "20", null));
		assertTrue(last("onKakaoAgeAuthResponse").endsWith("\"showAgeAuthPopup\":\"show\",}"));
		UserManagement.ageAuthInfoCallback.onSuccess(new AgeAuthResponse(7L, daysAgo(364), "ci-1", "20", null));
		assertTrue(last("onKakaoAgeAuthResponse").endsWith("\"showAgeAuthPopup\":\"hide\"}"));
		UserManagement.ageAuthInfoCallback.onSuccess(new AgeAuthResponse(7L, daysAgo(400), "", "20", null));
		assertTrue(last("onKakaoAgeAuthResponse").endsWith("\"showAgeAuthPopup\":\"hide\"}"));
		UserManagement.ageAuthInfoCallback.onSuccess(new AgeAuthResponse(7L, "not a date", "ci-1", "20", null));
		assertTrue(last("onKakaoAgeAuthResponse").endsWith("\"showAgeAuthPopup\":\"hide\"}"));
	}

	@Test
	public void checkAgeAuthCiSendsTheFieldsWithoutPopup() {
		// The CI request sends the same fields but no popup key, reads a null limit status as
		// DONT_KNOW, and ends with ",}"; a 400-day-old authentication adds no popup.
		KakaoPlugin.export_requestCheckAgeAuthCI();
		UserManagement.ageAuthInfoCallback.onSuccess(new AgeAuthResponse(7L, daysAgo(400), "ci-1", "20", null));
		assertEquals("AgeAuthResponse{\"userId\":\"7\",\"authenticatedAt\":\"" + daysAgo(400) + "\",\"CI\":\"ci-1\","
				+ "\"AuthLevelCode\":\"20\",\"AgeAuthLimitStatus\":\"DONT_KNOW\",\"result\":\"success\",}",
				last("onGetKakaoAgeAuthCIResponse"));
	}

	@Test
	public void ingameServiceOpensOnlyOnceTheStatusArrived() {
		ShadowActivity shadow = shadowOf(activity);
		KakaoPlugin.export_requestIngameService(1);
		// Before the status arrives, the request opens nothing.
		assertNull(shadow.getNextStartedActivity());

		openSession();
		GameAPI.meCallback.onSuccess(profile());
		IngameService.ingameStatusCallback.onSuccess(new IngameStatus(new WithGame("ingame.example.com/home")));
		KakaoPlugin.export_requestIngameService(1);
		ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
		assertEquals(10000, started.requestCode);
		Intent intent = started.intent;
		assertEquals(IngameWebViewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("https://ingame.example.com/home", intent.getStringExtra("KEY_REQUEST_URL"));
	}

	@Test
	public void chatMessageReportsEveryOutcome() throws Exception {
		// Arguments are the receiver type, target id, template id and purpose, and the result JSON
		// echoes all four.
		KakaoPlugin.export_sendChatMessage("uuid", "friend-1", "tpl-9", "invite");
		assertEquals("friend-1", KakaoTalkService.sendMessageReceiver.getTargetId());
		assertEquals("uuid", KakaoTalkService.sendMessageReceiver.getType());
		assertEquals("tpl-9", KakaoTalkService.sendMessageTemplateId);
		KakaoTalkService.sendMessageCallback.onSuccess(true);
		JSONObject result = new JSONObject(last("onKakaoSendChatResult"));
		assertTrue(result.getBoolean("success"));
		assertEquals("uuid", result.getString("type"));
		assertEquals("friend-1", result.getString("id"));
		assertEquals("tpl-9", result.getString("templateid"));
		assertEquals("invite", result.getString("purpose"));

		KakaoPlugin.export_sendChatMessage("uuid", "friend-1", "tpl-9", "invite");
		// A failure carries the error's message and its code, here -531.
		KakaoTalkService.sendMessageCallback.onFailure(new ErrorResult(-531, "limit"));
		result = new JSONObject(last("onKakaoSendChatResult"));
		assertFalse(result.getBoolean("success"));
		assertEquals("limit", result.getString("error"));
		assertEquals(-531, result.getInt("errorcode"));

		// Fired on the callback kept from the second send; it too yields a non-empty error.
		KakaoTalkService.sendMessageCallback.onNotKakaoTalkUser();
		assertFalse(new JSONObject(last("onKakaoSendChatResult")).getString("error").isEmpty());
	}

	@Test
	public void messageBlockDialogReportsItsCloseEitherWay() {
		KakaoPlugin.export_requestShowMessageBlockDialog();
		GameAPI.messageBlockCallback.onSuccess(true);
		GameAPI.messageBlockCallback.onFailure(new ErrorResult(-1, "down"));
		// Success and failure each send one empty close message, two in all.
		assertEquals(Arrays.asList("", ""), sent("GlobalScriptManager", "onKakaoCloseMessageBlockDialog"));
	}

	@Test
	public void updateProfileSendsEachFieldAsStringAndNothingForEmpty() {
		GameAPI.updateProfileProperties = null;
		// An empty object and text that is not JSON both skip the update, so the field stays null.
		KakaoPlugin.export_updateProfile("{}");
		KakaoPlugin.export_updateProfile("not json");
		assertNull(GameAPI.updateProfileProperties);

		// Every value is sent as a string: the number 12 as "12", and the nested object as its
		// JSON text.
		KakaoPlugin.export_updateProfile("{\"level\":12,\"deck\":{\"cards\":2},\"name\":\"kim\"}");
		Map<String, String> expected = new HashMap<>();
		expected.put("level", "12");
		expected.put("deck", "{\"cards\":2}");
		expected.put("name", "kim");
		assertEquals(expected, GameAPI.updateProfileProperties);
	}

	@Test
	public void talkProfileReachesTheGame() throws Exception {
		KakaoPlugin.export_requestTalkProfile();
		// The three values arrive under nickname, profile_image and thumbnail_image.
		GameAPI.talkProfileCallback.onSuccess(new KakaoTalkProfile("talker", "tp.png", "tt.png"));
		JSONObject talk = new JSONObject(last("onKakaoRequestTalkProfile"));
		assertEquals("talker", talk.getString("nickname"));
		assertEquals("tp.png", talk.getString("profile_image"));
		assertEquals("tt.png", talk.getString("thumbnail_image"));
	}
}
