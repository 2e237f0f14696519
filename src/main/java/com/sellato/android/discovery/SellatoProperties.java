/*
 * Holds SDK-wide settings: fixed debug flags, the log tag, minimum banner and corner sizes, and
 * three mutable statics (application id, app cache path, JS scaling factor) that other code can
 * assign at run time.
 */
package com.sellato.android.discovery;

public class SellatoProperties {
  // constants
  public static final boolean SELLATO_DEBUG_DRAW = false;
  public static final boolean SELLATO_JS_LOG = true;
  
  // meta
  public static final String SELLATO_LOG_NAME = "Sellato";
  public static String SELLATO_APPLICATION_ID = "";
  public static String SELLATO_APPCACHE_PATH = null;
 
  // minimum views sizes

  public static final int SELLATO_BANNER_MIN_WIDTH = 310;
  public static final int SELLATO_BANNER_MIN_HEIGHT = 50;
  
  public static final int SELLATO_CORNER_MIN_WIDTH = 234;
  public static final int SELLATO_CORNER_MIN_HEIGHT = 122;
  
  // scaling
  public static double SELLATO_JS_SCALINGFACTOR = 1.0;
}
