/*
 * Turns each listener callback, and the pauseGame and resumeGame calls, into a UnitySendMessage to
 * the game object named at construction. The method is the callback's own name and the message is
 * empty. Nothing is queued or checked here.
 */
package com.sellato.android.unity3d;

import com.sellato.android.discovery.ISellatoListener;
import com.unity3d.player.UnityPlayer;

/**
 * The listener a Unity game hands to SellatoView.init: each call becomes a message to the game
 * object named in the constructor.
 */
public class SellatoUnity3DWrapper implements ISellatoListener {
    private String _gameObject = null;
    
    public SellatoUnity3DWrapper(String gameObject) {
        _gameObject = gameObject;
    }
    
    /**
     * The Unity tests see this message when the Fullscreen frame is entered, and resumeGame when
     * the frame moves to None or a corner.
     */
    public void pauseGame() {
        UnityPlayer.UnitySendMessage(_gameObject, "pauseGame", "");
    }
    
    public void resumeGame() {
        UnityPlayer.UnitySendMessage(_gameObject, "resumeGame", "");
    }
    
    @Override
    public void onBannerReady() {
        UnityPlayer.UnitySendMessage(_gameObject, "onBannerReady", "");
    }
    
    @Override
    public void onAnimatedReady() {
        UnityPlayer.UnitySendMessage(_gameObject, "onAnimatedReady", "");
    }
    
    @Override
    public void onFeaturedGamesReady() {
        UnityPlayer.UnitySendMessage(_gameObject, "onFeaturedGamesReady", "");
    }
    
    @Override
    public void onInterstitialReady() {
        UnityPlayer.UnitySendMessage(_gameObject, "onInterstitialReady", "");
    }
    
    @Override
    public void onCustomInterstitialReady() {
        UnityPlayer.UnitySendMessage(_gameObject, "onCustomInterstitialReady", "");
    }
}
