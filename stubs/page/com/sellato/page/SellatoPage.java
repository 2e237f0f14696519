package com.sellato.page;

import static org.robolectric.Shadows.shadowOf;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.webkit.WebView;

/**
 * Stand-in for the service's web page, which runs in a real WebView and not under Robolectric.
 * It answers the last command the view loaded as the page would, through the view's own
 * WebViewClient.
 */
public class SellatoPage {
	private static final Pattern COMMAND = Pattern.compile("sellato\\.(\\w+)\\('(\\w+)'");
	
	/**
	 * Returns the sellato:// link sent back, "loaded" for the page's own address, or null when the
	 * last command needs no answer.
	 */
	public static String answer(WebView view) {
		String url = shadowOf(view).getLastLoadedUrl();
		String answer = null;
		
		if (!url.startsWith("javascript:")) {
			view.getWebViewClient().onPageFinished(view, url);
			answer = "loaded";
		}
		else {
			Matcher matcher = COMMAND.matcher(url);
			if (matcher.find()) {
				String command = matcher.group(1);
				String argument = matcher.group(2);
				if (command.equals("prepareView")) {
					answer = "sellato://loadComplete?{\"view\":\"" + argument + "\"}";
				}
				else if (command.equals("requestView")) {
					answer = "sellato://changeFrame?{\"frame\":\"" + frameOf(argument) + "\"}";
				}
				else if (command.equals("hardwareKeyPressed") && argument.equals("back")) {
					answer = "sellato://changeFrame?{\"frame\":\"None\"}";
				}
			}
			if (answer != null) {
				view.getWebViewClient().shouldOverrideUrlLoading(view, answer);
			}
		}
		
		return answer;
	}
	
	private static String frameOf(String view) {
		String frame = "Fullscreen";
		if (view.equals("Banner")) {
			frame = "Banner";
		}
		else if (view.equals("Animated")) {
			frame = "CornerBottomRight";
		}
		return frame;
	}
}
