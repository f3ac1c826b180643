package com.kakao.reach.ingame;

import com.kakao.reach.ingame.callback.IngameStatusResponseCallback;

/** Stand-in for the Kakao SDK, which is not rebuilt here: sends nothing, keeps each request for a test to answer. */
public class IngameService {
	public static IngameStatusResponseCallback ingameStatusCallback;

	public static void requestIngameStatus(IngameStatusResponseCallback callback) { ingameStatusCallback = callback; }
}
