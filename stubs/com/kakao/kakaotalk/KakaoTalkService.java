package com.kakao.kakaotalk;

import com.kakao.auth.common.MessageSendable;
import com.kakao.kakaotalk.callback.TalkResponseCallback;

import java.util.Map;

/** Stand-in for the Kakao SDK, which is not rebuilt here: sends nothing, keeps each request for a test to answer. */
public class KakaoTalkService {
	public static TalkResponseCallback<Boolean> sendMessageCallback;
	public static MessageSendable sendMessageReceiver;
	public static String sendMessageTemplateId;
	public static Map<String, String> sendMessageArgs;

	public static void requestSendMessage(TalkResponseCallback<Boolean> callback, MessageSendable receiver,
			String templateId, Map<String, String> args) {
		sendMessageCallback = callback;
		sendMessageReceiver = receiver;
		sendMessageTemplateId = templateId;
		sendMessageArgs = args;
	}
}
