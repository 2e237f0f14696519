package com.sellato.android.discovery;

/**
 * The app's callbacks, one for each view the page has prepared.
 */
public interface ISellatoListener {
	/**
	 * Each is called once the page answers loadComplete for that view.
	 */
	public void onBannerReady();
	
	public void onAnimatedReady();
	
	public void onFeaturedGamesReady();
	
	public void onInterstitialReady();
	
	public void onCustomInterstitialReady();
}
