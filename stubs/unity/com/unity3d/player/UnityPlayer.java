package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

/**
 * Stand-in for the Unity engine's game view, which cannot be had here: an empty view, and
 * UnitySendMessage logs (tag "Unity") the message that would reach the game.
 */
public class UnityPlayer extends FrameLayout {
	public UnityPlayer(Context context) {
		super(context);
	}
	
	/**
	 * This stub only logs. Unity calls the named method on the named game object.
	 */
	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.d("Unity", gameObject + "." + method + "(" + message + ")");
	}
}
