/*
 * Records, for one view type, whether the page has prepared it and whether the app asked to see it
 * as soon as it is prepared. Callers set both flags; this class only stores them, and every mode
 * starts NotPrepared with no show requested.
 */
package com.sellato.android.discovery;

/**
 * One view type of the page, its preparation state and whether it is shown once prepared.
 */
public class SellatoViewMode {
	public static enum SellatoViewType {
		None,
		Banner,
		Interstitial,
		CustomInterstitial,
		FeaturedGames,
		Animated
	}
	
	public static enum SellatoViewModeState {
		NotPrepared,
		Prepared
	}
	
	public SellatoViewType type = SellatoViewType.None;
	public SellatoViewModeState state = SellatoViewModeState.NotPrepared;
	private boolean _isView = false;
	private boolean _showImmediatelyAfterPrepare = false;
	
	public SellatoViewMode(SellatoViewType viewType, boolean isView) {
		type = viewType;
		_isView = isView;
	}
	
	public boolean shouldShowImmediatelyAfterPrepare() {
		return _showImmediatelyAfterPrepare;
	}
	
	public void showImmediatelyAfterPrepare(boolean showImmediately) {
		_showImmediatelyAfterPrepare = showImmediately;
	}
	
	public void setState(SellatoViewModeState newState) {
		state = newState;
	}
}
