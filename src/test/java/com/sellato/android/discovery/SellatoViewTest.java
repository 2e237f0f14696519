package com.sellato.android.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import com.sellato.android.discovery.SellatoViewMode.SellatoViewType;
import com.sellato.page.SellatoPage;

@RunWith(RobolectricTestRunner.class)
public class SellatoViewTest {
	private Activity _activity = null;
	private SellatoView _view = null;
	private List<String> _callbacks = new ArrayList<String>();
	
	@Before
	public void startApp() {
		_activity = Robolectric.buildActivity(Activity.class).setup().get();
		// init replaces every static field, so each test starts from a fresh view whose last
		// loaded URL is the page address.
		_view = SellatoView.init(_activity, "app-1", "http://localhost/page", new SellatoNativeViewHandler(), new SellatoNativeFrameHandler(), new ISellatoListener() {
			public void onBannerReady() { _callbacks.add("Banner"); }
			public void onAnimatedReady() { _callbacks.add("Animated"); }
			public void onFeaturedGamesReady() { _callbacks.add("FeaturedGames"); }
			public void onInterstitialReady() { _callbacks.add("Interstitial"); }
			public void onCustomInterstitialReady() { _callbacks.add("CustomInterstitial"); }
		});
		FrameLayout.LayoutParams bottomBanner = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		SellatoView.viewhandler.storeLayoutParameters(bottomBanner);
	}
	
	@After
	public void resetScaling() {
		// The scaling factor is static and one test sets it to 2; without this reset, later tests
		// would measure a doubled banner.
		SellatoProperties.SELLATO_JS_SCALINGFACTOR = 1.0;
	}
	
	private String lastCommand() {
		// Commands to the page are loaded as javascript: URLs, so this is the last command sent.
		return shadowOf(_view).getLastLoadedUrl();
	}
	
	private void send(String link) {
		assertTrue(shadowOf(_view).getWebViewClient().shouldOverrideUrlLoading(_view, link));
	}
	
	private View content() {
		return _activity.findViewById(android.R.id.content);
	}
	
	private void layout() {
		// Runs queued main-looper work so pending layout passes finish before sizes are read.
		shadowOf(Looper.getMainLooper()).idle();
	}
	
	@Test
	public void pageLoadedGetsInitWithDeviceSettings() {
		assertEquals("http://localhost/page", lastCommand());
		assertTrue(_view.getSettings().getJavaScriptEnabled());
		
		// The first answer treats the page address as loaded, which fires onPageFinished and so
		// the init call.
		SellatoPage.answer(_view);
		assertTrue(lastCommand().startsWith("javascript:sellato.init({"));
		assertTrue(lastCommand().contains("\"appId\":\"app-1\""));
		assertTrue(lastCommand().matches(".*\"deviceId\":\"a\\w+_.+\".*"));
		assertTrue(lastCommand().contains("\"deviceForm\":\"phone\""));
	}
	
	@Test
	public void prepareIsQueuedUntilPageReadyAndShowIsRefused() {
		// Before the page loads, prepare is accepted and held while show is refused; nothing is
		// sent until the load replays the queue.
		assertTrue(SellatoView.viewhandler.prepareView(SellatoViewType.Banner, true));
		assertFalse(SellatoView.viewhandler.showView(SellatoViewType.Banner));
		assertEquals("http://localhost/page", lastCommand());
		
		SellatoPage.answer(_view);
		assertEquals("javascript:sellato.prepareView('Banner');", lastCommand());
	}
	
	@Test
	public void preparedBannerIsReadyAndShownWithAnimation() {
		SellatoView.viewhandler.prepareView(SellatoViewType.Banner, true);
		// Round one loads the page and sends the held prepare; round two answers it with
		// loadComplete, which fires onBannerReady and, since show was true, requests the view.
		SellatoPage.answer(_view);
		SellatoPage.answer(_view);
		
		assertEquals(List.of("Banner"), _callbacks);
		assertEquals("javascript: sellato.requestView('Banner');", lastCommand());
		assertNotNull(_view.getAnimation());
		assertEquals(310, _view.getMeasuredWidth());
	}
	
	@Test
	public void showAfterPrepareIsKeptUntilPreparedAndFalseShowsNothing() {
		SellatoPage.answer(_view);
		// With show false the ready callback fires but no requestView follows, so the prepare
		// stays the last command.
		SellatoView.viewhandler.prepareView(SellatoViewType.Interstitial, false);
		SellatoPage.answer(_view);
		assertEquals(List.of("Interstitial"), _callbacks);
		assertEquals("javascript:sellato.prepareView('Interstitial');", lastCommand());
		
		// The later false does not undo the earlier true; the test expects the view requested once
		// prepared.
		SellatoView.viewhandler.prepareView(SellatoViewType.FeaturedGames, true);
		SellatoView.viewhandler.prepareView(SellatoViewType.FeaturedGames, false);
		SellatoPage.answer(_view);
		assertEquals("javascript: sellato.requestView('FeaturedGames');", lastCommand());
	}
	
	@Test
	public void bannerAndCornerArePlacedInTheActivity() {
		SellatoPage.answer(_view);
		send("sellato://changeFrame?{\"frame\":\"Banner\"}");
		layout();
		assertSame(content(), _view.getParent());
		assertEquals(310, _view.getMeasuredWidth());
		// The Banner frame puts the view in the activity's content at 310 by 50, then reports the
		// transition to the page.
		assertEquals(50, _view.getMeasuredHeight());
		assertEquals("javascript:sellato.frameTransitionComplete('Banner');", lastCommand());
		
		// Percent-encoded JSON is read as well, since this frame is still found.
		send("sellato://changeFrame?%7B%22frame%22%3A%22CornerTopRight%22%7D");
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)_view.getLayoutParams();
		assertEquals(1, params.width);
		assertEquals(Gravity.RIGHT | Gravity.TOP, params.gravity);
		assertEquals("javascript:sellato.frameTransitionComplete('CornerTopRight');", lastCommand());
	}
	
	@Test
	public void unknownFrameChangesNothingAndIsNotReported() {
		SellatoPage.answer(_view);
		String before = lastCommand();
		// Sideways is no frame type, so nothing is reported and the view stays detached.
		send("sellato://changeFrame?{\"frame\":\"Sideways\"}");
		assertEquals(before, lastCommand());
		assertNull(_view.getParent());
	}
	
	@Test
	public void fullscreenOpensActivityAndBackClosesIt() {
		SellatoPage.answer(_view);
		// Show without prepare still reaches changeFrame Fullscreen, which starts
		// SellatoFullscreenActivity instead of placing the view here.
		SellatoView.viewhandler.showView(SellatoViewType.Interstitial);
		SellatoPage.answer(_view);
		
		Intent intent = shadowOf(_activity).getNextStartedActivity();
		assertEquals(SellatoFullscreenActivity.class.getName(), intent.getComponent().getClassName());
		assertNotNull(_activity.getPackageManager().resolveActivity(intent, 0));
		// Robolectric only records started activities, so the test builds this one from the
		// intent; its onCreate adopts the view and reports the transition.
		ActivityController<SellatoFullscreenActivity> fullscreen = Robolectric.buildActivity(SellatoFullscreenActivity.class, intent).setup();
		assertSame(fullscreen.get().findViewById(android.R.id.content), _view.getParent());
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, _view.getLayoutParams().width);
		assertSame(_activity, SellatoView.framehandler.getCurrentActivity());
		assertEquals("javascript:sellato.frameTransitionComplete('Fullscreen');", lastCommand());
		
		assertTrue(_view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("javascript:sellato.hardwareKeyPressed('back');", lastCommand());
		// The page answers back with frame None, which finishes the fullscreen activity and
		// detaches the view.
		SellatoPage.answer(_view);
		assertTrue(fullscreen.get().isFinishing());
		assertNull(_view.getParent());
		assertEquals("javascript:sellato.frameTransitionComplete('None');", lastCommand());
	}
	
	@Test
	public void leavingFullscreenForBannerReturnsToTheApp() {
		SellatoPage.answer(_view);
		send("sellato://changeFrame?{\"frame\":\"Fullscreen\"}");
		ActivityController<SellatoFullscreenActivity> fullscreen = Robolectric.buildActivity(SellatoFullscreenActivity.class, shadowOf(_activity).getNextStartedActivity()).setup();
		
		// Going from Fullscreen straight to Banner also finishes the fullscreen activity and moves
		// the view back into the app.
		send("sellato://changeFrame?{\"frame\":\"Banner\"}");
		assertTrue(fullscreen.get().isFinishing());
		assertSame(content(), _view.getParent());
	}
	
	@Test
	public void viewSizeFollowsViewTypeAndFrame() {
		SellatoPage.answer(_view);
		SellatoView.viewhandler.showView(SellatoViewType.Animated);
		SellatoPage.answer(_view);
		layout();
		assertEquals(234, _view.getMeasuredWidth());
		assertEquals(122, _view.getMeasuredHeight());
		
		// Only the view type changes here, with the frame unchanged, and after a new layout the
		// banner width returns.
		SellatoView.viewhandler.setCurrentViewType(SellatoViewType.Banner);
		_view.requestLayout();
		layout();
		assertEquals(310, _view.getMeasuredWidth());
	}
	
	@Test
	public void scalingFactorScalesTheBanner() {
		SellatoPage.answer(_view);
		send("sellato://changeFrame?{\"frame\":\"Banner\"}");
		send("sellato://scalingFactor?{\"scalingFactor\":\"2\"}");
		layout();
		// 310 by 50 times the factor 2 gives 620 by 100.
		assertEquals(620, _view.getMeasuredWidth());
		assertEquals(100, _view.getMeasuredHeight());
	}
	
	@Test
	public void linksOpenOutsideTheApp() {
		send("http://example.com/game");
		Intent intent = shadowOf(_activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://example.com/game", intent.getDataString());
	}
	
	@Test
	public void consoleMessagesAreCollected() {
		shadowOf(_view).getWebChromeClient().onConsoleMessage(new ConsoleMessage("page says hi", "page.js", 12, ConsoleMessage.MessageLevel.LOG));
		// A stored message joins text, line number and source id on separate lines.
		assertTrue(SellatoView.webapp.getLogMessages().contains("page says hi\nLine number: 12\nSource id: page.js"));
	}
	
	@Test
	public void debugAidsLogTheTreeAndDrawFps() {
		SellatoPage.answer(_view);
		send("sellato://changeFrame?{\"frame\":\"Banner\"}");
		SellatoUtils.logViewList(_activity);
		boolean didLogView = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Sellato")) {
			// The view's class name must appear under tag Sellato after two or more > signs.
			didLogView = didLogView || item.msg.matches(">>+" + SellatoView.class.getName());
		}
		assertTrue(didLogView);
		
		List<String> drawn = new ArrayList<String>();
		SellatoUtils.drawDebugFps(new Canvas() {
			public void drawText(String text, float x, float y, Paint paint) { drawn.add(text); }
		}, _view);
		assertTrue(drawn.get(0).startsWith("FPS: "));
	}
}
