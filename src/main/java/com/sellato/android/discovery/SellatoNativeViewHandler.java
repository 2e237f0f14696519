/*
 * Drives the native lifecycle of each view type through the shared web app and view statics.
 * prepareView asks SellatoView.webapp to prepare a view and records on the view mode whether it
 * should show once ready. showView asks for a view change and marks the mode Prepared.
 * postViewChange marks the view Prepared, shows it if that was requested, runs Banner measuring
 * and animation, and calls the matching ready callback on SellatoView.listener. It then clears the
 * show request. All three paths write the inherited _lastRequestedView and read per-type modes
 * through getViewMode.
 */
package com.sellato.android.discovery;

import android.util.Log;
import android.view.animation.AnimationSet;

import com.sellato.android.discovery.SellatoViewMode.SellatoViewModeState;
import com.sellato.android.discovery.SellatoViewMode.SellatoViewType;

import org.json.JSONObject;

public class SellatoNativeViewHandler extends SellatoBasicViewHandler {
  @Override
  public boolean prepareView (SellatoViewType type, boolean show) {
    // Forwards with null params, which the three-argument overload passes on to the web app
    // unchanged.
    return prepareView(type, show, null);
  }
  
  @Override
  public boolean prepareView (SellatoViewType type, boolean show, JSONObject params) {
    if (type != null) {
      // The show request is only raised here, never lowered, so prepareView(Banner, true) followed
      // by prepareView(Banner, false) still shows the banner; postViewChange lowers it after
      // acting on it.
      if (!getViewMode(type).shouldShowImmediatelyAfterPrepare())
        getViewMode(type).showImmediatelyAfterPrepare(show);
      
      _lastRequestedView = type;
      
      // The true result means only that the request was handed to the web app, not that the view
      // is ready.
      SellatoView.webapp.requestViewPreparation(type, params);
      return true;
    }
    
    return false;
  }
  
  @Override
  public boolean showView (SellatoViewType type) {
    return showView(type, null);
  }
  
  @Override
  public boolean showView (SellatoViewType type, JSONObject params) {
    // While the web app is Initializing the call is refused: it returns false and neither
    // _lastRequestedView nor any mode state changes.
    if (type != null && SellatoView.webapp.getWebState() != SellatoWebApp.SellatoWebState.Initializing) {
      _lastRequestedView = type;
      SellatoView.webapp.requestViewChange(type, params);
      
      // The mode is marked Prepared right after the change request, so a later postViewChange for
      // the same type skips its own state change and log line.
      if (getViewMode(type) != null)
        getViewMode(type).setState(SellatoViewModeState.Prepared);
      else
        Log.d(SellatoProperties.SELLATO_LOG_NAME, "ViewMode with viewType: " + type.toString() + " is NULL");
      
      return true;
    }
    
    return false;
  }
  
  @Override
  public boolean postViewChange (SellatoViewType type) {
    if (type != null) {
      // Setting the state only when it differs keeps the "prepared" log to one line per
      // transition.
      if (getViewMode(type) != null && getViewMode(type).state != SellatoViewModeState.Prepared) {
        Log.d(SellatoProperties.SELLATO_LOG_NAME, "View: '" + type.toString() + "' prepared");
        getViewMode(type).setState(SellatoViewModeState.Prepared);
      }
      
      // The showView result is not checked, so requestLayout runs even when showView refused
      // because the web app was still initializing.
      if (getViewMode(type) != null && getViewMode(type).shouldShowImmediatelyAfterPrepare()) {
        showView(type);
        SellatoView.instance.requestLayout();
        
        Log.d(SellatoProperties.SELLATO_LOG_NAME, "Showed view in postViewChange");
      }
      
      if (type == SellatoViewType.Banner) {
        if (getViewMode(type) != null && getViewMode(type).shouldShowImmediatelyAfterPrepare()) {
          // Forces a measure pass so the measured width and height tested below are filled in
          // before the appear animation is chosen.
          SellatoView.instance.onMeasure(1, 1);
        
          AnimationSet anim = getSellatoViewAppearAnimation(SellatoView.instance);
        
          // Both measured dimensions must be positive; otherwise the banner is shown without
          // animation and the sizes are logged.
          if (anim != null && SellatoView.instance.getMeasuredWidth() > 0 && SellatoView.instance.getMeasuredHeight() > 0)
            SellatoView.instance.startAnimation(anim);
          else
            Log.d(SellatoProperties.SELLATO_LOG_NAME, "Animations not showing because dimensions are: " + SellatoView.instance.getMeasuredWidth() + ", " + SellatoView.instance.getMeasuredHeight());
        }
        
        // The listener is told the banner is ready whether or not it was shown or animated above.
        if (SellatoView.listener != null)
          SellatoView.listener.onBannerReady();
      } else if (type == SellatoViewType.Animated) {
        if (getViewMode(type) != null && getViewMode(type).shouldShowImmediatelyAfterPrepare())
          SellatoView.instance.onMeasure(1, 1);
        
        if (SellatoView.listener != null)
          SellatoView.listener.onAnimatedReady();
      } else if (type == SellatoViewType.FeaturedGames) {
        if (SellatoView.listener != null)
          SellatoView.listener.onFeaturedGamesReady();
      } else if (type == SellatoViewType.Interstitial) {
        if (SellatoView.listener != null)
          SellatoView.listener.onInterstitialReady();
      } else if (type == SellatoViewType.CustomInterstitial) {
        if (SellatoView.listener != null)
          SellatoView.listener.onCustomInterstitialReady();
      } else if (type == SellatoViewType.None) {
        // nothing
      }
      
      // Clearing the flag makes one show request cover one view change; a later change of the same
      // type needs a new prepareView(type, true).
      if (getViewMode(type) != null && getViewMode(type).shouldShowImmediatelyAfterPrepare())
        getViewMode(type).showImmediatelyAfterPrepare(false);
      
      return true;
    }
    
    return false;
  }
}
