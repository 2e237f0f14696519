/*
 * Places SellatoView inside its parent layout for each frame type and keeps the Unity game paused
 * while the view covers the screen. changeFrame picks a setter for the new frame, hands the frame
 * to the base handler and reports the frame to the web app. Going fullscreen detaches each sibling
 * of SellatoView into _savedNeighbours and pauses the game; banner, none and corner frames re-add
 * the saved siblings and resume the game. The saved list is the state shared between the remove
 * and restore steps.
 */
package com.sellato.android.unity3d;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sellato.android.discovery.SellatoBasicFrameHandler;
import com.sellato.android.discovery.SellatoView;
import com.sellato.android.discovery.ISellatoFrameHandler;

import java.util.ArrayList;

/**
 * Moves SellatoView between frame layouts and, while fullscreen, detaches sibling views and
 * pauses the Unity game.
 */
public class SellatoUnity3DFrameHandler extends SellatoBasicFrameHandler {
    /**
     * Siblings detached on fullscreen, kept in their original order; null when nothing is waiting
     * to be restored.
     */
    private ArrayList<View> _savedNeighbours;
    
    @Override
    public boolean initFrameHandler(Activity startupActivity) {
        // Only delegates to the base handler and passes its result through.
        boolean success = super.initFrameHandler(startupActivity);
        
        return success;
    }

    @Override
    public boolean changeFrame(ISellatoFrameHandler.SellatoFrameType frame) {
        boolean frameChanged = false;
        // A frame equal to _lastRequestedFrame does no layout work and returns false.
        if (frame != null && frame != _lastRequestedFrame) {
            switch (frame) {
            case None:
                setNoneFrame();
                break;
            case Fullscreen:
                setFullscreenFrame();
                break;
            case Banner:
                setBannerFrame();
                break;
            case CornerTopLeft:
            case CornerTopRight:
            case CornerBottomRight:
            case CornerBottomLeft:
                setAnimatedFrame(frame);
                break;
            }

            // Called after the local layout changes, and only when the frame differs.
            super.changeFrame(frame);
            frameChanged = true;
        }

        // The web app is told the transition is done even when nothing changed, so every non-null
        // request gets a reply.
        if (frame != null) {
            SellatoView.webapp.reportFrameTransitionDone(frame);
        }

        return frameChanged;
    }

    private void setFullscreenFrame() {
        // Passes true with no layout params, unlike corner frames, which pass their own params.
        SellatoView.viewhandler.applySellatoView(true, null, null);
        // Siblings are detached before pausing, so only SellatoView stays in the parent while
        // fullscreen.
        removeNeighbourViewsFromParent((ViewGroup) SellatoView.instance.getParent());
        SellatoUnity3DWrapper u3dListener = getUnity3DListener();
        if(u3dListener != null) {
            u3dListener.pauseGame();
        }

        // Focus goes to SellatoView while it is the only child left in the parent.
        SellatoView.instance.requestFocus();
        SellatoView.instance.setFocusableInTouchMode(true);
        SellatoView.instance.requestLayout();
    }

    private void setBannerFrame() {
        // Banner does no layout work here; it only undoes fullscreen.
        restoreViewsAndResume();
    }

    private void setAnimatedFrame(ISellatoFrameHandler.SellatoFrameType frame) {
        // The view is laid out at 1 by 1 pixel with zero margins; only the gravity places it in a
        // corner.
        FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(1, 1);
        layout.bottomMargin = 0;
        layout.topMargin = 0;
        layout.rightMargin = 0;
        layout.leftMargin = 0;
        
        switch(frame) {
            case CornerTopLeft:
                layout.gravity = Gravity.LEFT | Gravity.TOP;
                break;
            case CornerTopRight:
                layout.gravity = Gravity.RIGHT | Gravity.TOP;
                break;
            case CornerBottomRight:
                layout.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                break;
            case CornerBottomLeft:
                layout.gravity = Gravity.LEFT | Gravity.BOTTOM;
                break;
            // Not reached from changeFrame, which sends only the four corner types here.
            default:
                layout.gravity = Gravity.LEFT | Gravity.BOTTOM;
                break;
        }
        
        SellatoView.viewhandler.applySellatoView(false, null, layout);
        
        restoreViewsAndResume();
    }

    private void setNoneFrame() {

        restoreViewsAndResume();
    }
    
    private void restoreViewsAndResume() {
        // When nothing was saved, the restore only logs, and the game is still resumed.
        restoreNeighbourViewsToParent((ViewGroup) SellatoView.instance.getParent());
        resumeUnity3D();
    }
    
    /**
     * Siblings are re-added after SellatoView, so bringChildToFront keeps SellatoView on top.
     * The list is cleared so that a second restore adds nothing.
     */
    private void restoreNeighbourViewsToParent(ViewGroup parent) {
        Log.d("Sellato", "Restoring neighbourviews");
        if(_savedNeighbours != null) {
            // Example: children [A, SellatoView, B] were saved as [A, B]; they are added back as
            // [SellatoView, A, B] and then reordered to [A, B, SellatoView].
            for(View neighbour : _savedNeighbours) {
                parent.addView(neighbour);
            }

            _savedNeighbours = null;
            parent.bringChildToFront(SellatoView.instance);
        } else {
            Log.d("Sellato", "Trying to restore view without saved views to restore!");
        }
    }
    
    private void removeNeighbourViewsFromParent(ViewGroup parent) {
        Log.d("Sellato", "Storing neighbourviews");
        View neighbour = null;
        if(parent == null) {
            Log.d("Sellato", "Cannot save neighbours, parent is null");
        } else {
            _savedNeighbours = new ArrayList<View>();
            
            // Traced on [A, SellatoView, B]: A is removed at i=0 and i returns to 0, SellatoView
            // stays at 0, and B is removed at 1, leaving [SellatoView] with [A, B] saved.
            for(int i=0; i<parent.getChildCount(); i++) {
                neighbour = parent.getChildAt(i);
                if(neighbour != SellatoView.instance) {
                    _savedNeighbours.add(neighbour);
                    parent.removeViewAt(i);
                    // the next child has shifted into index i
                    i--;
                }
            }
        }
    }
    
    private void resumeUnity3D() {
        SellatoUnity3DWrapper u3dListener = getUnity3DListener();
        if(u3dListener != null) {
            u3dListener.resumeGame();
        }
    }
    
    private SellatoUnity3DWrapper getUnity3DListener() {
        SellatoUnity3DWrapper u3dListener = null;
        // Pause and resume apply only when the listener is the Unity wrapper; any other listener
        // leaves the game untouched.
        if (SellatoView.listener != null && SellatoView.listener instanceof SellatoUnity3DWrapper) {
            u3dListener = (SellatoUnity3DWrapper) SellatoView.listener;
        }
        
        return u3dListener;
    }
}
