package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for the Unity engine's UnityPlayer: the engine is not rebuilt here. UnitySendMessage
 * only logs the object, method and argument under the tag "Unity".
 */
public class UnityPlayer {
	/**
	 * Unlike this stub, Unity delivers the call to the named GameObject's method.
	 */
	public static void UnitySendMessage(String strObject, String strMethod, String strArgument) {
		Log.i("Unity", strObject + "|" + strMethod + "|" + strArgument);
	}
}
