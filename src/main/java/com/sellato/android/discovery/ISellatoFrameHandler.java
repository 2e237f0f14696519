package com.sellato.android.discovery;

import android.app.Activity;

/**
 * Places SellatoView in the frame the page asks for and reports each change back to it.
 */
public interface ISellatoFrameHandler {
	/**
	 * None leaves SellatoView in no activity; the corners place it in the app's content by
	 * gravity, for example CornerTopRight at RIGHT|TOP.
	 */
	public static enum SellatoFrameType {
		None,
		Fullscreen,
		Banner,
		CornerTopLeft,
		CornerTopRight,
		CornerBottomRight,
		CornerBottomLeft
	}
	
	public boolean initFrameHandler(Activity startupActivity);
	
	public boolean changeFrame(SellatoFrameType frameType);
	
	public SellatoFrameType getFrameTypeFromString(String frameName);
	
	public SellatoFrameType getCurrentFrame();
	
	public Activity getCurrentActivity();
	
	public void setCurrentActivity(Activity activity);
}
