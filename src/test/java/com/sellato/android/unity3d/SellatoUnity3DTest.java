/*
 * Runs the library inside a Unity player activity, with the native view handler, the Unity frame
 * handler and the Unity wrapper as listener, and lets SellatoPage load the page before each test.
 * Messages meant for the game are read back from the log under tag Unity, which shows the pause
 * and resume calls that frame changes cause. The tests check the activity's content children:
 * SellatoView replaces the game view while fullscreen and sits beside it otherwise.
 */
package com.sellato.android.unity3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import com.sellato.android.discovery.ISellatoFrameHandler.SellatoFrameType;
import com.sellato.android.discovery.SellatoNativeViewHandler;
import com.sellato.android.discovery.SellatoView;
import com.sellato.android.discovery.SellatoViewMode.SellatoViewType;
import com.sellato.page.SellatoPage;
import com.unity3d.player.UnityPlayer;

@RunWith(RobolectricTestRunner.class)
public class SellatoUnity3DTest {
	private SellatoUnityPlayerActivity _activity = null;
	private SellatoView _view = null;
	private ViewGroup _content = null;
	
	@Before
	public void startGame() {
		_activity = Robolectric.buildActivity(SellatoUnityPlayerActivity.class).setup().get();
		_content = (ViewGroup)_activity.findViewById(android.R.id.content);
		_view = SellatoView.init(_activity, "game-1", "http://localhost/page", new SellatoNativeViewHandler(), new SellatoUnity3DFrameHandler(), new SellatoUnity3DWrapper("SellatoListener"));
		// One answer round loads the page, so each test starts after the init call.
		SellatoPage.answer(_view);
	}
	
	private List<String> gameMessages() {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			messages.add(item.msg);
		}
		return messages;
	}
	
	private String lastCommand() {
		return shadowOf(_view).getLastLoadedUrl();
	}
	
	@Test
	public void fullscreenPausesTheGameAndNoneResumesIt() {
		assertEquals("Android UnityPlayerActivity created.", ShadowLog.getLogsForTag("Sellato").get(0).msg);
		assertTrue(_content.getChildAt(0) instanceof UnityPlayer);
		
		SellatoView.viewhandler.prepareView(SellatoViewType.Interstitial, true);
		SellatoPage.answer(_view);
		assertEquals(List.of("SellatoListener.onInterstitialReady()"), gameMessages());
		
		// The second round answers requestView with changeFrame Fullscreen: the game view is
		// removed so SellatoView is the only child, and the game is paused.
		SellatoPage.answer(_view);
		assertEquals(1, _content.getChildCount());
		assertSame(_view, _content.getChildAt(0));
		assertEquals("SellatoListener.pauseGame()", gameMessages().get(1));
		assertEquals("javascript:sellato.frameTransitionComplete('Fullscreen');", lastCommand());
		
		_view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		SellatoPage.answer(_view);
		// Back leads to frame None, after which the game view is first again, SellatoView stays
		// after it, and the game resumes.
		assertEquals(2, _content.getChildCount());
		assertTrue(_content.getChildAt(0) instanceof UnityPlayer);
		assertSame(_view, _content.getChildAt(1));
		assertEquals("SellatoListener.resumeGame()", gameMessages().get(2));
		assertEquals("javascript:sellato.frameTransitionComplete('None');", lastCommand());
	}
	
	@Test
	public void sameFrameTwiceIsOnlyReported() {
		SellatoView.framehandler.changeFrame(SellatoFrameType.Fullscreen);
		// Clearing the log and loading a marker URL make sure anything seen afterwards comes from
		// the repeated change.
		ShadowLog.clear();
		_view.loadUrl("javascript:cleared");
		
		// A repeat of the current frame returns false and sends no game message, yet the
		// transition is reported again.
		assertFalse(SellatoView.framehandler.changeFrame(SellatoFrameType.Fullscreen));
		assertEquals(List.of(), gameMessages());
		assertEquals("javascript:sellato.frameTransitionComplete('Fullscreen');", lastCommand());
	}
	
	@Test
	public void cornerWithNothingSavedKeepsTheGameView() {
		// Entering a corner from None keeps the game view, adds SellatoView bottom-left and sends
		// resumeGame.
		assertTrue(SellatoView.framehandler.changeFrame(SellatoFrameType.CornerBottomLeft));
		assertEquals(2, _content.getChildCount());
		assertEquals(Gravity.LEFT | Gravity.BOTTOM, ((FrameLayout.LayoutParams)_view.getLayoutParams()).gravity);
		assertEquals(List.of("SellatoListener.resumeGame()"), gameMessages());
		assertEquals("javascript:sellato.frameTransitionComplete('CornerBottomLeft');", lastCommand());
	}
}
