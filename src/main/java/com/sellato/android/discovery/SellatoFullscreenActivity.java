package com.sellato.android.discovery;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.sellato.android.discovery.ISellatoFrameHandler.SellatoFrameType;

/**
 * Holds SellatoView in the Fullscreen frame; the app's activity stays the frame handler's current
 * one, and SellatoNativeFrameHandler finishes this one when the frame changes again.
 */
public class SellatoFullscreenActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// SellatoView.init must have run first, since the view is read from the static instance.
		setContentView(SellatoView.instance, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The frame is reported only after the view is in this activity, so the page never hears
		// of Fullscreen too early.
		SellatoView.webapp.reportFrameTransitionDone(SellatoFrameType.Fullscreen);
	}
}
