/*
 * Static helpers used across the SDK. They read a URL-encoded JSON object from a link's query,
 * read an optional string from JSON, and build a device identifier by trying several sources in
 * turn. They also log the view tree and draw a frames-per-second counter. The counter keeps its
 * paint and frame counts in static fields, so every view drawing it shares one count.
 */
package com.sellato.android.discovery;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class SellatoUtils {
  private static Paint _fpsPaint = new Paint();
  private static long _framesTimer = 0L;
  private static int _framesCount = 0;
  private static int _framesCountAvg = 0;
  private static boolean _fpsPaintPropertiesSet = false;

  public static JSONObject getJsonFromSellatoUrl (String url) {
    String encodedJson = url.substring(url.indexOf("?") + 1);
    String decodedJson = null;
    JSONObject jsonObj = null;
  
    // UTF-8 is a charset every Java platform must support, so this catch is not expected to run in
    // practice.
    try {
      decodedJson = URLDecoder.decode(encodedJson,"UTF-8");
    } catch (UnsupportedEncodingException e) {
      Log.e(SellatoProperties.SELLATO_LOG_NAME, "The programmer fails to write correctly.");
    }
  
    if (decodedJson != null) {
      try {
        jsonObj = new JSONObject(decodedJson);
      } catch (JSONException e) {
        Log.e(SellatoProperties.SELLATO_LOG_NAME, "JSON-ERROR: " + e.getMessage());
      }
    }
    
    // Null means the query was not valid JSON; parse errors are logged, not thrown.
    return jsonObj;
  }

  /**
   * Returns null when json is null, the key is absent, or getString throws; the exception is only
   * logged.
   */
  public static String getStringPropertyFromJson (JSONObject json, String propertyName) {
    String returnValue = null;
    
    if (json != null) {
      try {
        if (json.has(propertyName))
          returnValue = json.getString(propertyName);
      } catch (JSONException e) {
        Log.e(SellatoProperties.SELLATO_LOG_NAME, e.getMessage());
      }
    }
    
    return returnValue;
  }

  public static String getDeviceId(Context context) {
    String deviceId = null;
    if (deviceId != null && deviceId.length() == 0) deviceId = null;

    // The prefix names the source that supplied the id; each fallback overwrites it, so the prefix
    // always matches the last source tried.
    String idHeader = "aTUDID";
    try {
      TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
      deviceId = tm.getDeviceId();
    } catch (Exception e) {
      // silent
    }

    // Any value shorter than 3 characters counts as missing, so each fallback runs only when every
    // earlier source failed or returned something like "".
    if (deviceId == null || deviceId.length() < 3) {
      idHeader = "aSNO";
      try {
        // android.os.SystemProperties is not in the public SDK, so it is reached by reflection;
        // any failure leaves deviceId as it was and falls through.
        Class c = Class.forName("android.os.SystemProperties");
        Method get = c.getMethod("get", String.class);
        deviceId = (String)(get.invoke(c, "ro.serialno"));
      } catch (Exception e) {
        // silent
      }
    }

    if (deviceId == null || deviceId.length() < 3) {
      idHeader = "aID";
      
      // Unlike the other sources this lookup has no try, so an exception from it reaches the
      // caller.
      deviceId = android.provider.Settings.Secure.getString(context.getContentResolver(),
        android.provider.Settings.Secure.ANDROID_ID);
    }

    if (deviceId == null || deviceId.length() < 3) {
      idHeader = "aWMAC";
      try {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        deviceId = wm.getConnectionInfo().getMacAddress();
      } catch (Exception e) {
        // silent
      }
    }

    if (deviceId == null || deviceId.length() < 3) {
      idHeader = "aUnknown";
      // This last fallback always has content because of the hyphens, so the method never returns
      // a null id part.
      deviceId = android.os.Build.MANUFACTURER + "-" + android.os.Build.MODEL + "-" + android.os.Build.FINGERPRINT;
    }

    // E.g. when only the secure settings id was usable the result is "aID_" followed by that id.
    return idHeader + "_" + deviceId;
  }
  
  public static void logViewList(Activity act) {
    ViewGroup vg = (ViewGroup) act.getWindow().getDecorView();
    Log.e(SellatoProperties.SELLATO_LOG_NAME, "-- view hierarchy debugging -- ");
    logContentView(vg, ">");
    Log.e(SellatoProperties.SELLATO_LOG_NAME, "------------------------------ ");
  }
  
  /**
   * Walks the tree depth first; each level adds one '>', so the decor view logs with ">" and its
   * children with ">>".
   */
  public static void logContentView(View v, String offset) {
    Log.i(SellatoProperties.SELLATO_LOG_NAME, offset + v.getClass().getName());
    if (v instanceof ViewGroup) {
      ViewGroup vg = (ViewGroup) v;
      for (int i=0; i<vg.getChildCount(); i++) {
        View vv = vg.getChildAt(i);
        logContentView(vv, offset + ">");
      }
    }
  }

  /**
   * Shows the frame count of the previous full second, so the number lags by up to a second and
   * reads 0 on the first frame.
   */
  public static void drawDebugFps (Canvas canvas, View view) {
    if (!_fpsPaintPropertiesSet) {
      _fpsPaint.setColor(Color.BLACK);
      _fpsPaint.setTypeface(Typeface.DEFAULT_BOLD);
      _fpsPaint.setTextSize(50);
      _fpsPaintPropertiesSet = true;
    }
  
    long time = System.currentTimeMillis();
    // Adding scrollY keeps the text at the top of the visible area of a scrolled view.
    canvas.drawText("FPS: " + _framesCountAvg, 20, view.getScrollY() + 50, _fpsPaint);
    
    _framesCount++;
    
    // _framesTimer starts at 0, so the first call closes a window at once: count 1 becomes the
    // average and the count resets to 0.
    if ((time - _framesTimer) > 1000) {
      _framesTimer = time;
      _framesCountAvg = _framesCount;
      _framesCount = 0;
    }
  }  
}
