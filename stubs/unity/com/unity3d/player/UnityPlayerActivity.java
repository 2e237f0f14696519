package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the Unity engine's activity, which cannot be had here: its content is the game's
 * view, a plain UnityPlayer.
 */
public class UnityPlayerActivity extends Activity {
	protected UnityPlayer mUnityPlayer = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
	}
}
