package com.kakao.auth;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Kakao SDK, which is not rebuilt here: one session with its callbacks and an access token, null until a
 * caller sets one. Opening asks no server: open() keeps the type asked for and answers nothing. */
public class Session {
	private static final Session currentSession = new Session();
	private final List<ISessionCallback> callbacks = new ArrayList<>();
	public String accessToken;
	public AuthType openedAuthType;

	public static Session getCurrentSession() { return currentSession; }

	public synchronized void addCallback(ISessionCallback callback) { callbacks.add(callback); }

	public synchronized void removeCallback(ISessionCallback callback) { callbacks.remove(callback); }

	/** Opens from the stored token, if there is one, and tells every callback. */
	public boolean checkAndImplicitOpen() {
		if (accessToken == null) return false;
		List<ISessionCallback> told;
		synchronized (this) { told = new ArrayList<>(callbacks); }
		for (ISessionCallback callback : told) callback.onSessionOpened();
		return true;
	}

	public void open(AuthType authType, Activity activity) { openedAuthType = authType; }

	public String getAccessToken() { return accessToken; }

	public AuthType[] getAuthTypes() { return AuthType.values(); }

	public boolean isProjectLogin() { return false; }

	/**
	 * Always false here. The Kakao SDK returns true for login results it handles.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) { return false; }
}
