/*
 * Walks the library through two hosts and prints each step instead of asserting: a plain activity
 * with the native handlers, and a Unity player activity with the Unity frame handler and wrapper.
 * After each app call, runPage lets SellatoPage answer round after round and prints the commands,
 * the page's answers, any game messages and where the view now sits. The fullscreen activity is
 * built by hand from the started intent, because Robolectric only records it.
 */
package com.sellato.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import com.sellato.android.discovery.ISellatoListener;
import com.sellato.android.discovery.SellatoFullscreenActivity;
import com.sellato.android.discovery.SellatoNativeFrameHandler;
import com.sellato.android.discovery.SellatoNativeViewHandler;
import com.sellato.android.discovery.SellatoView;
import com.sellato.android.discovery.SellatoViewMode.SellatoViewType;
import com.sellato.android.unity3d.SellatoUnity3DFrameHandler;
import com.sellato.android.unity3d.SellatoUnity3DWrapper;
import com.sellato.android.unity3d.SellatoUnityPlayerActivity;
import com.sellato.page.SellatoPage;

/**
 * Shows the library in an app's activity and in a Unity game's, Robolectric being the host and
 * SellatoPage the page. Run it with: mvn test -Dtest=SellatoExample
 */
@RunWith(RobolectricTestRunner.class)
public class SellatoExample {
	private static final String PAGE = "http://localhost/sellato";
	
	@Test
	public void nativeApp() {
		System.out.println("== A native app ==");
		Activity app = Robolectric.buildActivity(Activity.class).setup().get();
		
		SellatoView view = SellatoView.init(app, "example-app", PAGE, new SellatoNativeViewHandler(), new SellatoNativeFrameHandler(), new ISellatoListener() {
			public void onBannerReady() { System.out.println("app: onBannerReady"); }
			public void onAnimatedReady() { System.out.println("app: onAnimatedReady"); }
			public void onFeaturedGamesReady() { System.out.println("app: onFeaturedGamesReady"); }
			public void onInterstitialReady() { System.out.println("app: onInterstitialReady"); }
			public void onCustomInterstitialReady() { System.out.println("app: onCustomInterstitialReady"); }
		});
		SellatoView.viewhandler.storeLayoutParameters(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		SellatoView.viewhandler.prepareView(SellatoViewType.Banner, true);
		runPage(view);
		
		SellatoView.viewhandler.prepareView(SellatoViewType.Interstitial, false);
		runPage(view);
		// Prepared without show, the interstitial is shown later with showView, which the page
		// turns into a Fullscreen frame.
		SellatoView.viewhandler.showView(SellatoViewType.Interstitial);
		runPage(view);
		System.out.println("host: starts " + shadowOf(app).getNextStartedActivity().getComponent().getShortClassName());
		Robolectric.buildActivity(SellatoFullscreenActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		// This run prints the frameTransitionComplete that the fullscreen activity's onCreate
		// sent.
		runPage(view);
		
		System.out.println("user: back key");
		view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		runPage(view);
	}
	
	@Test
	public void unityGame() {
		System.out.println("== A Unity game ==");
		Activity game = Robolectric.buildActivity(SellatoUnityPlayerActivity.class).setup().get();
		
		// What a Unity script calls
		SellatoView view = SellatoView.init(game, "example-game", PAGE, new SellatoNativeViewHandler(), new SellatoUnity3DFrameHandler(), new SellatoUnity3DWrapper("SellatoListener"));
		runPage(view);
		// With the page already loaded, prepare goes out at once; runPage then follows it through
		// ready, fullscreen and the pause message.
		SellatoView.viewhandler.prepareView(SellatoViewType.Interstitial, true);
		runPage(view);
		
		System.out.println("user: back key");
		view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		runPage(view);
	}
	
	/**
	 * Lets the page answer until it has nothing more to say, printing each step.
	 */
	private static void runPage(SellatoView view) {
		String command = null;
		// Stops when a round leaves the last loaded URL unchanged, which happens when the page had
		// no answer. It runs at least once, as command starts null and the view has loaded the
		// page.
		while (!shadowOf(view).getLastLoadedUrl().equals(command)) {
			command = shadowOf(view).getLastLoadedUrl();
			System.out.println("page got: " + command);
			String answer = SellatoPage.answer(view);
			if (answer != null) {
				System.out.println("page answers: " + answer);
			}
			// Idling the main looper lets layout run, so the printed size is current.
			shadowOf(Looper.getMainLooper()).idle();
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
				System.out.println("game gets: " + item.msg);
			}
			// Clearing the log keeps the next round from printing the same game messages again.
			ShadowLog.clear();
			printPlace(view);
		}
	}
	
	private static void printPlace(SellatoView view) {
		ViewGroup parent = (ViewGroup)view.getParent();
		if (parent == null) {
			System.out.println("  view: not shown");
		}
		else {
			String siblings = "";
			for (int i = 0; i < parent.getChildCount(); i++) {
				View child = parent.getChildAt(i);
				// SellatoView is marked; other children print by class, such as UnityPlayer in the
				// game.
				siblings = siblings + " " + (child == view ? "[SellatoView]" : child.getClass().getSimpleName());
			}
			// The parent's context may wrap the activity, so it is unwrapped until the activity is
			// reached.
			Context host = parent.getContext();
			while (!(host instanceof Activity)) {
				host = ((ContextWrapper)host).getBaseContext();
			}
			System.out.println("  view: in " + host.getClass().getSimpleName() + ", " + view.getMeasuredWidth() + "x" + view.getMeasuredHeight() + " px; content:" + siblings);
		}
	}
}
