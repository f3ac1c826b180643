package com.kakao.auth;

/** Stand-in for the Kakao SDK, which is not rebuilt here: the ways a session can be opened. */
public enum AuthType { KAKAO_TALK, KAKAO_TALK_EXCLUDE_NATIVE_LOGIN, KAKAO_STORY, KAKAO_ACCOUNT }
