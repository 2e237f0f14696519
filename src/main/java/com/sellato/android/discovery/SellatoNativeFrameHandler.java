/*
 * Adds native frame transitions to the basic frame handler. On a real change, a fullscreen
 * activity from the previous frame is finished first. The new frame then starts
 * SellatoFullscreenActivity, pins the view to a corner, or detaches it. Finally the base class
 * clears animations and records the frame. Each non-null request is reported to the web app as
 * done, except a Fullscreen request that started the activity.
 */
package com.sellato.android.discovery;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SellatoNativeFrameHandler extends SellatoBasicFrameHandler {
	
	@Override
	public boolean initFrameHandler(Activity startupActivity) {
		return super.initFrameHandler(startupActivity);
	}
	

	@Override
	public boolean changeFrame(SellatoFrameType frameType) {
		boolean frameDidChange = false;
		boolean didStartFullscreen = false;
		
		// A null frame, a missing activity or the current frame leaves everything unchanged and
		// returns false. Non-null frames are still reported done below.
		if (frameType != null && _currentActivity != null && _lastRequestedFrame != frameType) {
			
			// Fullscreen must be closed before the new frame places the view, so the view is freed
			// from the fullscreen activity.
			if (_lastRequestedFrame == SellatoFrameType.Fullscreen)
				finishFullscreenActivity();
			
			switch (frameType) {
				case None:
					setNoneFrame();
					break;
				case Fullscreen:
					setFullscreenFrame();
					didStartFullscreen = true;
					break;
				case Banner:
					setBannerFrame();
					break;
				case CornerTopLeft:
				case CornerTopRight:
				case CornerBottomRight:
				case CornerBottomLeft:
					setAnimatedFrame(frameType);
					break;
				default:
					break;
			}
			
			// Called after placement, so the frame setters still see the previous frame in
			// _lastRequestedFrame.
			super.changeFrame(frameType);
			frameDidChange = true;
		}

		// A Fullscreen request that started the activity is not reported here.
		if (frameType != null && didStartFullscreen == false)
			SellatoView.webapp.reportFrameTransitionDone(frameType);
		
		return frameDidChange;
	}

	
	private boolean finishFullscreenActivity() {
		boolean didFinish = false;
		Log.d("Sellato", "Finishing fullscreen activity");
		
		View view = SellatoView.instance.getRootView();
		Activity act = null;
		
		if (view != null) {
			// The root view's context is no activity (a DecorView's is a DecorContext); the content
			// view's is the hosting activity, or with an action bar a wrapper around it.
			View content = view.findViewById(android.R.id.content);
			Context context = (content != null) ? content.getContext() : view.getContext();
			while (context instanceof ContextWrapper && !(context instanceof Activity))
				context = ((ContextWrapper)context).getBaseContext();
			act = (Activity)context;
			// Only an SellatoFullscreenActivity hosting the view is finished;
			// overridePendingTransition(0, 0) suppresses its exit animation.
			if (act != null && act instanceof SellatoFullscreenActivity) {
				ViewGroup vg = (ViewGroup)SellatoView.instance.getParent();
				if (vg != null) {
					vg.removeAllViews();
				}
				else {
					Log.d("Sellato", "Cannot remove SellatoView from parent!");
				}
				act.finish();
				act.overridePendingTransition(0, 0);
			}
			// True means a root view existed, not that an activity was finished.
			didFinish = true;
		}
		return didFinish;
	}
	
 	
	private void setFullscreenFrame() {
		// Detached first, because the view can have only one parent and the fullscreen activity
		// will host it. NO_ANIMATION suppresses the opening transition.
		SellatoView.viewhandler.removeSellatoViewFromActivity();
		
		Intent newIntent = new Intent(SellatoView.instance.getRootView().getContext(), SellatoFullscreenActivity.class);
		newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		_currentActivity.startActivity(newIntent);
	}
	
	
	private void setBannerFrame() {
	}
	
	private void setAnimatedFrame(SellatoFrameType frameType) {
		// A 1 x 1 size with zero margins places the view at the corner chosen by gravity below.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(1, 1);
		layoutParams.bottomMargin = 0;
		layoutParams.topMargin = 0;
		layoutParams.rightMargin = 0;
		layoutParams.leftMargin = 0;
		
		switch (frameType) {
			case CornerTopLeft:
				layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
				break;
			case CornerTopRight:
				layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
				break;
			case CornerBottomRight:
				layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
				break;
			case CornerBottomLeft:
				layoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
				break;
			default:
				layoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
				break;
		}
		
		// Non-null parameters are handed over, so the view handler can keep them for later calls
		// that pass null.
		SellatoView.viewhandler.applySellatoView(false, null, layoutParams);
	}
	
	private void setNoneFrame() {
		if (_lastRequestedFrame != SellatoFrameType.None) {
			SellatoView.instance.requestLayout();
		}

		// Runs in every case, detaching the view from its current parent if it has one.
		SellatoView.viewhandler.removeSellatoViewFromActivity();
	}
}
