/*
 * Declares what SellatoView needs from a view handler: preparing and showing the page's view
 * types, placing the view in an activity with stored layout parameters, its size and appear
 * animation, and each type's preparation state. SellatoView calls getSellatoViewSize from
 * onMeasure with the current view type and frame. It routes the page's loadComplete command
 * through getViewTypeFromString into postViewChange.
 */
package com.sellato.android.discovery;

import android.app.Activity;
import android.graphics.Point;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;

import org.json.JSONObject;

import com.sellato.android.discovery.SellatoViewMode.SellatoViewModeState;
import com.sellato.android.discovery.SellatoViewMode.SellatoViewType;
import com.sellato.android.discovery.ISellatoFrameHandler.SellatoFrameType;

/**
 * Prepares and shows the page's views and places SellatoView in an activity.
 */
public interface ISellatoViewHandler {
	public boolean prepareView(SellatoViewType viewType, boolean show);
	
	public boolean prepareView(SellatoViewType viewType, boolean show, JSONObject parameters);
	
	public boolean showView(SellatoViewType viewType);
	
	public boolean showView(SellatoViewType viewType, JSONObject parameters);
	
	public boolean postViewChange(SellatoViewType viewType);
	
	/**
	 * SellatoViewTest and SellatoExample store bottom-centred FrameLayout parameters here right
	 * after init.
	 */
	public void storeLayoutParameters(ViewGroup.LayoutParams layoutParam);
	
	public ViewGroup.LayoutParams getStoredLayoutParameters();
	
	public boolean applySellatoView(boolean isFullscreen, Activity targetActivity, ViewGroup.LayoutParams layoutParams);
	
	public Point getSellatoViewSize(SellatoViewType viewType, SellatoFrameType frameType, SellatoView webview);
	
	public AnimationSet getSellatoViewAppearAnimation(SellatoView targetView);
	
	public SellatoViewModeState getViewModeState(SellatoViewType viewType);
	
	public SellatoViewType getViewTypeFromString(String view);
	
	public SellatoViewMode getViewMode(SellatoViewType viewType);
	
	public SellatoViewType getCurrentViewType();
	
	public boolean setCurrentViewType(SellatoViewType viewType);
	
	public void removeSellatoViewFromActivity();
}
