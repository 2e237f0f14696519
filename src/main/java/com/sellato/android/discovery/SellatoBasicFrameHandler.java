/*
 * Tracks the activity that hosts the shared SellatoView and the last requested frame type. Frame
 * changes are applied only to the view itself. A Banner request asks SellatoView.viewhandler to
 * re-apply the view without naming an activity or layout parameters. A change to any frame other
 * than Banner clears a running animation.
 */
package com.sellato.android.discovery;

import android.app.Activity;
import android.util.Log;

public class SellatoBasicFrameHandler implements ISellatoFrameHandler {
	protected Activity _currentActivity = null;
	protected SellatoFrameType _lastRequestedFrame = SellatoFrameType.None;
	

	@Override
	public boolean initFrameHandler(Activity startupActivity) {
		boolean didSucceed = false;
		
		if (startupActivity != null) {
			Log.d("Sellato", "Init successfull in frameHandler: " + this.getClass().toString());
			_currentActivity = startupActivity;
			didSucceed = true;
		}
		
		return didSucceed;
	}
	

	@Override
	public boolean changeFrame(SellatoFrameType frameType) {
		if (frameType != null && frameType == SellatoFrameType.Banner)
			SellatoView.viewhandler.applySellatoView(false, null, null);

		// The animation is cleared only on a real change, so repeating the current frame leaves a
		// running appear animation alone.
		if (frameType != _lastRequestedFrame && SellatoView.instance.getAnimation() != null && frameType != SellatoFrameType.Banner) {
			Log.d("Sellato", "Clearing animation");
			SellatoView.instance.clearAnimation();
		}
		// This is recorded even when the frame is unchanged or null.
		_lastRequestedFrame = frameType;
		return true;
	}
	
	@Override
	public SellatoFrameType getFrameTypeFromString(String frameName) {
		// Null or unmatched names return null, because equals(null) is false. Matching is exact
		// and case-sensitive.
		SellatoFrameType frameType = null;
		
		for (SellatoFrameType ft : SellatoFrameType.values()) {
			if (ft.toString().equals(frameName)) {
				frameType = ft;
				break;
			}
		}
		
		return frameType;
	}
	
	@Override
	public SellatoFrameType getCurrentFrame() {
		return _lastRequestedFrame;
	}
	
	@Override
	public Activity getCurrentActivity() {
		return _currentActivity;
	}
	
	@Override
	public void setCurrentActivity(Activity activity) {
		// A null activity is ignored and the previous one is kept.
		if (activity != null) {
			_currentActivity = activity;
		}
	}
}
