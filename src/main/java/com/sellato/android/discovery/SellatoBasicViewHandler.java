/*
 * Sizes and places the single shared SellatoView. applySellatoView resolves the target activity
 * and layout parameters, then posts a runnable to the UI thread. The runnable either updates an
 * attached view's layout or adds the view as content. Size queries turn frame and view type into
 * pixels: banners and corners use density-scaled minimum sizes, and fullscreen uses the display
 * size minus margins measured once and cached. Lookups by type or name scan the mode list, and the
 * first match wins.
 */
package com.sellato.android.discovery;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

import com.sellato.android.discovery.SellatoViewMode.SellatoViewModeState;
import com.sellato.android.discovery.SellatoViewMode.SellatoViewType;
import com.sellato.android.discovery.ISellatoFrameHandler.SellatoFrameType;

/**
 * Keeps one SellatoViewMode per view type, created in the constructor, and places the shared
 * SellatoView into the current activity.
 */
public class SellatoBasicViewHandler implements ISellatoViewHandler {
	/**
	 * Filled once in the constructor and never changed afterwards, so lookups for an unregistered
	 * type return null.
	 */
	protected ArrayList<SellatoViewMode> _viewModes = null;
	protected SellatoViewType _lastRequestedView = SellatoViewType.None;
	/**
	 * Replaced by storeLayoutParameters or by any applySellatoView call given non-null parameters.
	 * It is reused when a later call passes null.
	 */
	private ViewGroup.LayoutParams _storedLayoutParams = null;
	/**
	 * Stays null until the first fullscreen size query. A component of -1 means that axis has not
	 * been measured yet.
	 */
	private Point _measuredDisplayMargins = null;
	
	public SellatoBasicViewHandler() {
		_viewModes = new ArrayList<SellatoViewMode>();
		// None is the only type registered with false as the second argument.
		_viewModes.add(new SellatoViewMode(SellatoViewType.None, false));
		_viewModes.add(new SellatoViewMode(SellatoViewType.Banner, true));
		_viewModes.add(new SellatoViewMode(SellatoViewType.Interstitial, true));
		_viewModes.add(new SellatoViewMode(SellatoViewType.CustomInterstitial, true));
		_viewModes.add(new SellatoViewMode(SellatoViewType.FeaturedGames, true));
		_viewModes.add(new SellatoViewMode(SellatoViewType.Animated, true));
	}
	
 	@Override
 	public boolean prepareView(SellatoViewType viewType, boolean show) {
 		boolean didPrepare = false;
 	
 		return didPrepare;
 	}
 	
 	@Override
	public boolean prepareView(SellatoViewType viewType, boolean show, JSONObject parameters) {
		boolean didPrepare = false;
		
		return didPrepare;
	}
 	
 	@Override
 	public boolean showView(SellatoViewType viewType) {
		boolean didShow = false;
		
		return didShow;
	}
 
 	@Override
 	public boolean showView(SellatoViewType viewType, JSONObject parameters) {
 		boolean didShow = false;
 		
 		return didShow;
 	}
 	
 	@Override
 	public boolean postViewChange(SellatoViewType viewType) {
 		boolean didPass = false;
 		
 		return didPass;
 	}
	
	@Override
	public void storeLayoutParameters(ViewGroup.LayoutParams layoutParam) {
		_storedLayoutParams = layoutParam;
	}
	
	@Override
	public ViewGroup.LayoutParams getStoredLayoutParameters() {
		return _storedLayoutParams;
	}
 	
	@Override
	public boolean applySellatoView(boolean isFullscreen, Activity targetActivity, ViewGroup.LayoutParams layoutParams) {
		boolean viewDidApply = false;
		
		// When the activity changes, the view is first detached from its old parent, because
		// Android refuses to add a view that already has a parent.
		if (targetActivity == null || targetActivity == SellatoView.framehandler.getCurrentActivity()) {
			targetActivity = SellatoView.framehandler.getCurrentActivity();
		}
		else {
			removeSellatoViewFromActivity();
			SellatoView.framehandler.setCurrentActivity(targetActivity);
		}
		
		// Non-null parameters become the stored ones, so a later call with null reuses them.
		if (layoutParams != null) {
			_storedLayoutParams = layoutParams;
		}
		else {
			layoutParams = _storedLayoutParams;
		}
		
		boolean isAddedToView = false;
		// Checked after any detach above, so switching activity always leads to addContentView in
		// the runnable rather than setLayoutParams.
		ViewGroup parentView = (ViewGroup)SellatoView.instance.getParent();
		if (parentView != null) {
			isAddedToView = true;
		}
		
		// Fullscreen overrides both the given and the stored parameters with match-parent,
		// zero-margin FrameLayout parameters. Storing already happened above, so these are never
		// stored.
		if (isFullscreen) {
			layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			((FrameLayout.LayoutParams)layoutParams).leftMargin = 0;
			((FrameLayout.LayoutParams)layoutParams).rightMargin = 0;
			((FrameLayout.LayoutParams)layoutParams).topMargin = 0;
			((FrameLayout.LayoutParams)layoutParams).bottomMargin = 0;
		}
		
		if (layoutParams != null) {
			// Posted through the current activity, which after a switch is targetActivity.
			// runOnUiThread runs the runnable at once when already on the UI thread. Otherwise
			// true only means the work was queued.
			SellatoView.framehandler.getCurrentActivity().runOnUiThread(new ApplySellatoViewRunnable(targetActivity, layoutParams, isAddedToView));
			viewDidApply = true;
		}
		else {
			// This is reached only when the call is not fullscreen and neither given nor stored
			// parameters exist. The method then returns false.
			Log.d("Sellato", "Trying to add view without LayoutParams, skipping.");
		}
		
		return viewDidApply;
	}
	
	@Override
	public Point getSellatoViewSize(SellatoViewType viewType, SellatoFrameType frameType, SellatoView webview) {
		Point size = null;
		
		// A null view or view type yields 0 x 0.
		if (webview != null && viewType != null) {
			Resources rs = null;
			View androidContentView = webview.getRootView().findViewById(android.R.id.content);
			rs = webview.getRootView().getContext().getResources();
			
			size = new Point(0, 0);
			switch (frameType) {
				case Fullscreen:
					size = getFullscreenDimensions(androidContentView, rs);
					break;
				case Banner:
					size = getOnScreenDimensions(SellatoProperties.SELLATO_BANNER_MIN_WIDTH, SellatoProperties.SELLATO_BANNER_MIN_HEIGHT, androidContentView, rs);
					break;
				case CornerTopLeft:
				case CornerTopRight:
				case CornerBottomRight:
				case CornerBottomLeft:
					size = getOnScreenDimensions(SellatoProperties.SELLATO_CORNER_MIN_WIDTH, SellatoProperties.SELLATO_CORNER_MIN_HEIGHT, androidContentView, rs);
					break;
				case None:
				default:
					break;	
			}
			
			// A Banner view type gets banner size on every non-fullscreen frame, including corners
			// and None.
			if (viewType == SellatoViewType.Banner && frameType != SellatoFrameType.Fullscreen) {
				size = getOnScreenDimensions(SellatoProperties.SELLATO_BANNER_MIN_WIDTH, SellatoProperties.SELLATO_BANNER_MIN_HEIGHT, androidContentView, rs); 
			}

			if (frameType == SellatoFrameType.Fullscreen) {
				size = getFullscreenDimensions(androidContentView, rs);
			}

		}
		else {
			size = new Point(0, 0);
		}
		
		return size;
	}
	
	
	@Override
	public AnimationSet getSellatoViewAppearAnimation(SellatoView targetView) {
		AnimationSet appearAnimation = null;
		if (targetView == null) {
			return appearAnimation;
		}
		
		Animation anim1 = null;
		// The pivot is the view's centre in absolute pixels. An unmeasured view reports 0 x 0, so
		// it would grow from its top-left corner instead.
		anim1 = new ScaleAnimation(0, 1, 0, 1, targetView.getMeasuredWidth()/2, targetView.getMeasuredHeight()/2);
		anim1.setDuration(1000L);
		// Fill-after keeps the view at full scale and opacity once the one-second animations end.
		anim1.setFillEnabled(true);
		anim1.setFillAfter(true);
		
		Animation anim2 = null;
		anim2 = new AlphaAnimation(0, 1);
		anim2.setDuration(1000L);
		anim2.setFillEnabled(true);
		anim2.setFillAfter(true);
		
		// false lets each child keep its own interpolator rather than sharing the set's.
		appearAnimation = new AnimationSet(false);
		appearAnimation.addAnimation(anim1);
		appearAnimation.addAnimation(anim2);
		
		return appearAnimation;
	}
	
	@Override
	public SellatoViewModeState getViewModeState(SellatoViewType viewType) {
		SellatoViewModeState resultState = null;
		
		// Returns null when no mode has this type.
		for (SellatoViewMode mode : _viewModes) {
			if (mode.type == viewType) {
				resultState = mode.state;
				break;
			}
		}
		
		return resultState;
	}
	
	@Override
	public SellatoViewType getViewTypeFromString(String view) {
		SellatoViewType viewType = null;
		
		// The comparison uses the enum constant's name, exactly and case-sensitively. Null or
		// unknown names return null.
		for (SellatoViewMode mode : _viewModes) {
			if (mode.type.toString().equals(view)) {
				viewType = mode.type;
				break;
			}
		}
		
		return viewType;
	}
	
	@Override
	public SellatoViewMode getViewMode(SellatoViewType viewType) {
		SellatoViewMode viewMode = null;
		
		Iterator<SellatoViewMode> iterator = _viewModes.iterator();
		
		SellatoViewMode mode;
		while (iterator.hasNext()) {
			mode = iterator.next();
			if (mode.type == viewType) {
				viewMode = mode;
				break;
			}
		}
		
		return viewMode;
	}
	
	@Override
	public SellatoViewType getCurrentViewType() {
		return _lastRequestedView;
	}
	
	@Override
	public boolean setCurrentViewType(SellatoViewType viewType) {
		boolean didViewChange = false;
		
		// Returns true only when the type actually differs from the last one. Repeating the same
		// type returns false.
		if (viewType != _lastRequestedView) {
			_lastRequestedView = viewType;
			didViewChange = true;
		}
		
		return didViewChange;
	}
	
	
	/**
	 * SellatoView helpers
	 */
	@Override
	public void removeSellatoViewFromActivity() {
		ViewGroup vg = null;
		vg = (ViewGroup)SellatoView.instance.getParent();
		// Does nothing when the view is not attached.
		if (vg != null) {
			vg.removeView(SellatoView.instance);
		}
	} 
	
	
	/*
	 * Determines the margins between the display size and the measured root view
	 * (e.g. space taken by the ActionBar), measured once and cached
	 */
	private Point getMeasuredDisplayMargins(View rootView, Point rootViewMeasurements) {
		Point margins;
		
		if (rootView != null && rootViewMeasurements != null) {
			// -1 marks each axis as unmeasured.
			if (_measuredDisplayMargins == null) {
				_measuredDisplayMargins = new Point(-1, -1);
			}
			
			Resources rs = rootView.getContext().getResources();
			// Each axis is filled once, and only after the view has been laid out (non-zero size).
			// Later orientation changes do not refresh it. For example, a 1920-pixel display
			// height and a 1776-pixel root height give a y margin of 144.
			if (rootView.getHeight() > 0 && _measuredDisplayMargins.y < 0) {
				_measuredDisplayMargins.y = rs.getDisplayMetrics().heightPixels - rootViewMeasurements.y;
			}
	
			if (rootView.getWidth() > 0 && _measuredDisplayMargins.x < 0) {
				_measuredDisplayMargins.x = rs.getDisplayMetrics().widthPixels - rootViewMeasurements.x;
			}
		
			
			if (_measuredDisplayMargins.y >= 0 && _measuredDisplayMargins.x >= 0) {
				// The cached Point itself is returned, so a caller that changes it changes the
				// cache.
				margins = _measuredDisplayMargins;
			}
			else {
				// Until both axes are measured, zero margins are used, which makes fullscreen
				// equal the full display.
				margins = new Point(0, 0);
			}
		}
		else {
			margins = new Point(0, 0);
		}
		
		return margins;
	}
	
	/*
	 * Determines width and height of the active content view, oriented to match
	 * the display orientation
	 */
	private Point getRootViewDimensions(View androidContentView) {
		int rootViewWidth = 0;
		int rootViewHeight = 0;
		
		if (androidContentView != null && androidContentView.getHeight() > 0 && androidContentView.getWidth() > 0) {
			Resources rs = androidContentView.getContext().getResources();
			// By default the longer side is treated as height, which matches a portrait display.
			rootViewHeight = Math.max(androidContentView.getHeight(), androidContentView.getWidth());
			rootViewWidth = Math.min(androidContentView.getHeight(), androidContentView.getWidth());
			
			// On a landscape display the sides swap. For example, a 1080 x 1776 view on a 1920 x
			// 1080 display gives width 1776 and height 1080. An unmeasured or null view yields 0 x
			// 0.
			if (rs.getDisplayMetrics().heightPixels < rs.getDisplayMetrics().widthPixels) {
				rootViewHeight = Math.min(androidContentView.getHeight(), androidContentView.getWidth());
				rootViewWidth = Math.max(androidContentView.getHeight(), androidContentView.getWidth());
			}
		}

		return new Point(rootViewWidth, rootViewHeight);
	}
	
	
	/*
	 * Scales the given base dimensions by the device's pixel density and the JS scaling factor
	 */
	private Point getOnScreenDimensions(int minWidth, int minHeight, View androidContentView, Resources resources) {
		// The result is density-independent minimum x density x scaling factor, rounded. For
		// example, 50 at density 1.5 and factor 1 gives 75 pixels.
		int width = (int)Math.round(minWidth * resources.getDisplayMetrics().density * SellatoProperties.SELLATO_JS_SCALINGFACTOR);
		int height = (int)Math.round(minHeight * resources.getDisplayMetrics().density * SellatoProperties.SELLATO_JS_SCALINGFACTOR);
		return new Point(width, height);
	}
	
	private Point getFullscreenDimensions(View androidContentView, Resources resources) {
		Point rootViewDimensions = getRootViewDimensions(androidContentView);
		
		// Both calls see the same cached margins. For example, a 1080 x 1920 display with a
		// 144-pixel y margin gives 1080 x 1776.
		int width = resources.getDisplayMetrics().widthPixels - getMeasuredDisplayMargins(androidContentView, rootViewDimensions).x;
		int height = resources.getDisplayMetrics().heightPixels - getMeasuredDisplayMargins(androidContentView, rootViewDimensions).y;
		return new Point(width, height);
	}
	
	
	/**
	 * Captures the activity, parameters and attachment state when it is posted, not when it runs.
	 */
	private class ApplySellatoViewRunnable implements Runnable {
		private Activity _targetActivity = null;
		private ViewGroup.LayoutParams _targetLayoutParams = null;
		private boolean _isAddedToView = false;
		
		public ApplySellatoViewRunnable(Activity targetActivity, ViewGroup.LayoutParams targetLayoutParams, boolean isAddedToView) {
			super();
			_targetActivity = targetActivity;
			_targetLayoutParams = targetLayoutParams;
			_isAddedToView = isAddedToView;
		}
		
		@Override
		public void run() {

			if (_isAddedToView) {
				SellatoView.instance.setLayoutParams(_targetLayoutParams);
			}
			else {
				_targetActivity.addContentView(SellatoView.instance, _targetLayoutParams);
			}
		}
	}
}
