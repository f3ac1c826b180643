package com.kakao.auth.common;

/** Stand-in for the Kakao SDK, which is not rebuilt here: a receiver of a message. */
public interface MessageSendable {
	String getTargetId();
	String getType();
	boolean isAllowedMsg();
}
