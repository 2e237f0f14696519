package com.sellato.android.discovery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

import com.sellato.android.discovery.SellatoWebApp.SellatoUrlCommand;
import com.sellato.android.discovery.SellatoWebApp.SellatoUrlPrefix;

/**
 * The one WebView that holds the page; the page drives it through sellato:// links.
 */
public class SellatoView extends WebView {
	/**
	 * Written by init; until it has run these are null, so measuring, key presses and page
	 * callbacks need init to run first.
	 */
	public static SellatoView instance = null;
	public static ISellatoViewHandler viewhandler = null;
	public static ISellatoFrameHandler framehandler = null;
	public static SellatoWebApp webapp = null;
	public static ISellatoListener listener = null;
	
	public SellatoView(Context context) {
		super(context);
	}
	
	public static SellatoView init(Activity startupActivity, String applicationId, String webAppUrl, ISellatoViewHandler viewHandler, ISellatoFrameHandler frameHandler, ISellatoListener sellatoListener) {
		SellatoProperties.SELLATO_APPLICATION_ID = applicationId;
		viewhandler = viewHandler;
		framehandler = frameHandler;
		listener = sellatoListener;
		webapp = new SellatoWebApp();
		framehandler.initFrameHandler(startupActivity);
		
		// The startup activity is the view's context, so external links opened through
		// view.getContext() start from it.
		instance = new SellatoView(startupActivity);
		instance.getSettings().setJavaScriptEnabled(true);
		instance.setWebViewClient(new SellatoWebViewClient());
		instance.setWebChromeClient(new SellatoWebChromeClient());
		instance.loadUrl(webAppUrl);
		
		return instance;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measure specs are ignored: width and height come from the current view type and
		// frame, so changing either needs a requestLayout to resize the view.
		Point size = viewhandler.getSellatoViewSize(viewhandler.getCurrentViewType(), framehandler.getCurrentFrame(), this);
		setMeasuredDimension(size.x, size.y);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (SellatoProperties.SELLATO_DEBUG_DRAW) {
			SellatoUtils.drawDebugFps(canvas, this);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean didHandle = false;
		
		// The page decides what back means; in fullscreen it asks for frame None.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			webapp.reportHardwareKeyPressed("back");
			didHandle = true;
		}
		else {
			didHandle = super.onKeyDown(keyCode, event);
		}
		
		return didHandle;
	}
	
	private static class SellatoWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			// Runs on each finished page load; the tests show prepare calls made earlier being
			// sent only then.
			webapp.initWebApp((SellatoView)view);
			webapp.processJavascriptCommandLog();
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean didHandle = false;
			
			// Every link with this prefix is claimed, even one with an unknown command, so the
			// WebView never navigates to it.
			if (url.startsWith(SellatoUrlPrefix.Sellato.toString())) {
				// sellato://COMMAND?JSON
				String command = url.substring(SellatoUrlPrefix.Sellato.toString().length()).split("\\?")[0];
				JSONObject json = SellatoUtils.getJsonFromSellatoUrl(url);
				
				if (command.equals(SellatoUrlCommand.changeFrame.toString())) {
					framehandler.changeFrame(framehandler.getFrameTypeFromString(SellatoUtils.getStringPropertyFromJson(json, "frame")));
				}
				else if (command.equals(SellatoUrlCommand.loadComplete.toString())) {
					viewhandler.postViewChange(viewhandler.getViewTypeFromString(SellatoUtils.getStringPropertyFromJson(json, "view")));
				}
				else if (command.equals(SellatoUrlCommand.scalingFactor.toString())) {
					// A non-numeric value throws NumberFormatException here. With a factor of 2
					// the test's banner goes from 310 by 50 to 620 by 100 on the layout requested
					// next.
					SellatoProperties.SELLATO_JS_SCALINGFACTOR = Double.parseDouble(SellatoUtils.getStringPropertyFromJson(json, "scalingFactor"));
					view.requestLayout();
				}
				didHandle = true;
			}
			else if (url.startsWith(SellatoUrlPrefix.Youtube.toString()) || url.startsWith(SellatoUrlPrefix.Generic.toString())) {
				// A link the user followed opens outside the app.
				view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				didHandle = true;
			}
			
			// False lets the WebView load any other URL itself.
			return didHandle;
		}
	}
	
	private static class SellatoWebChromeClient extends WebChromeClient {
		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			boolean didLog = false;
			
			// With JS logging off, false leaves the message to the WebView's default handling.
			if (SellatoProperties.SELLATO_JS_LOG) {
				webapp.addLogMessage(consoleMessage.message(), consoleMessage.lineNumber(), consoleMessage.sourceId());
				didLog = true;
			}
			
			return didLog;
		}
	}
}
