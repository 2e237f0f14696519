/*
 * Builds JavaScript calls on a "sellato" object in the page and hands them to SellatoView.instance
 * as "javascript:" URLs. initWebApp measures the activity's content view to pick a phone or tablet
 * form, sends device settings as JSON to sellato.init and moves the state from Initializing to
 * Ready. View-preparation requests made before that point are queued and later sent by
 * processJavascriptCommandLog, while view-change requests are dropped until Ready. Console
 * messages collect in one growing string.
 */
package com.sellato.android.discovery;

import android.os.Build;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges native events to the page's JavaScript "sellato" object by loading "javascript:" URLs
 * into SellatoView.instance.
 */
public class SellatoWebApp {
    /**
     * Each constant maps to a URL scheme or host prefix through toString.
     */
    public static enum SellatoUrlPrefix {
        Sellato,
        Youtube,
        Generic;
        
        public String toString() {
            String retVal = null;
            switch(this) {
                case Sellato:
                    retVal = "sellato://";
                    break;
                case Youtube:
                    retVal = "http://www.youtube";
                    break;
                case Generic:
                    retVal = "http://";
                    break;
            }
            
            return retVal;
        }
    }
    
    public static enum SellatoUrlCommand {
        changeFrame,
        loadComplete,
        scalingFactor
    }
    
    public static enum SellatoWebState {
        Initializing,
        Ready
    }

    /**
     * Created on the first push and emptied after replay, so null and empty both mean nothing is
     * waiting.
     */
    private ArrayList<String> _javascriptCommandLog = null;
    private String _logMessages = "Welcome to SellatoLog v0.001b\n\n";
    /**
     * Stays Initializing until initWebApp has sent sellato.init, and decides whether prepare
     * commands are sent or queued.
     */
    private SellatoWebState _webState = SellatoWebState.Initializing;


    public SellatoWebApp() {
    }
    
    public String getLogMessages() {
        return _logMessages;
    }
    
    /**
     * Appends one block per message with no limit, so the string only grows.
     */
    public void addLogMessage(String message, int lineNumber, String sourceID) {
        _logMessages = _logMessages + message + "\nLine number: " + lineNumber + "\nSource id: " + sourceID + "\n\n";
    }

    private void pushToJavascriptCommandLog(String cmd) {
        if(_javascriptCommandLog == null) {
            _javascriptCommandLog = new ArrayList<String>();
        }

        _javascriptCommandLog.add(cmd);
    }
    
    /**
     * Commands are replayed in the order they were queued, each as its own javascript: URL, and
     * then cleared. If SellatoView.instance is null they are still cleared and never reach the
     * page.
     */
    public void processJavascriptCommandLog() {
        if(_javascriptCommandLog != null) {
            for(String cmd : _javascriptCommandLog) {
                loadUrl("javascript:" + cmd);
            }
            
            _javascriptCommandLog.clear();
        }
    }

    
    public void reportHardwareKeyPressed(String key) {
        // The key is placed inside single quotes; for example, "BACK" gives
        // sellato.hardwareKeyPressed('BACK');.
        loadUrl("javascript:sellato.hardwareKeyPressed('" + key + "');");
    }
    
    public SellatoWebState getWebState() {
        return _webState;
    }
    
    /**
     * With a null view, the defaults "phone" and "UNKNOWN" are sent. The state becomes Ready even
     * if building the JSON failed.
     */
    public void initWebApp(SellatoView sellatoView) {
        String deviceForm = "phone";
        String deviceId = "UNKNOWN";
        if (sellatoView != null) {
            View content = null;
            if (SellatoView.framehandler != null) {
                if(SellatoView.framehandler.getCurrentActivity() != null) {
                    content = SellatoView.framehandler.getCurrentActivity().findViewById(android.R.id.content);
                }
            }
            // Fallback area when no content view is found: 400*376 = 150400, which is below the
            // tablet threshold, so it counts as a phone.
            double viewArea = 400 * 376;
            if(content != null) {
                // The product is computed in int, then widened. A 720 by 1280 view gives 921600,
                // above 441800, so it is a tablet; an unmeasured view gives 0, so it is a phone.
                viewArea = content.getMeasuredWidth() * content.getMeasuredHeight();
            }
            // Views larger than this pixel area are treated as tablets
            double areaMinimumTablet = 441800;
            if(viewArea > areaMinimumTablet) {
                deviceForm = "tablet";
            } else {
                deviceForm = "phone";
            }
            
            deviceId = SellatoUtils.getDeviceId(sellatoView.getRootView().getContext());
        }
        JSONObject settingsJSON = new JSONObject();
        try {
            settingsJSON.put("apiVersion", 4);
            settingsJSON.put("deviceId", deviceId);
            settingsJSON.put("appId", SellatoProperties.SELLATO_APPLICATION_ID);
            settingsJSON.put("deviceType", android.os.Build.MODEL);
            settingsJSON.put("manufacturer", android.os.Build.MANUFACTURER);
            settingsJSON.put("deviceSdkVersion", "" + Build.VERSION.SDK_INT);
            settingsJSON.put("deviceForm", deviceForm);
            settingsJSON.put("platform", "android");
        } catch(JSONException e) {
            Log.e("Sellato", "Error while creating settings JSON: " + e.getMessage());
        }
        
        String settings = settingsJSON.toString();

        loadUrl("javascript:sellato.init(" + settings + ");");

        // Set only after the init URL is loaded, so commands queued earlier reach the page only
        // through processJavascriptCommandLog.
        _webState = SellatoWebState.Ready;
    }

    public void requestViewPreparation(SellatoViewMode.SellatoViewType view) {
        // A null properties argument leaves the second JavaScript argument out.
        requestViewPreparation(view, null);
    }

    /**
     * Calls made while Initializing are queued rather than lost; a null view does nothing.
     */
    public void requestViewPreparation(SellatoViewMode.SellatoViewType view, JSONObject properties) {
        if(view != null) {
            // Assumes SellatoView.viewhandler is set and returns non-null state for this view;
            // otherwise this log line throws.
            Log.d("Sellato", "requestViewPreparation started: " + view.toString() + ", " + SellatoView.viewhandler.getViewModeState(view).toString());
            
            String cmd = createViewCommand("prepareView", view, properties);
            if(getWebState() == SellatoWebState.Ready) {

                loadUrl("javascript:" + cmd);
            } else {
                Log.d("Sellato", "Pushing to javascript command log");
                pushToJavascriptCommandLog(cmd);
            }
        }
    }

    public void requestViewChange(SellatoViewMode.SellatoViewType view) {
        requestViewChange(view, null);
    }
    
    public void requestViewChange(SellatoViewMode.SellatoViewType view, JSONObject properties) {
        // Unlike preparation, a change requested before Ready is dropped, not queued.
        if(view != null && getWebState() == SellatoWebState.Ready) {
            String cmd = createViewCommand("requestView", view, properties);

            loadUrl("javascript: " + cmd);
        }
    }
    
    public void reportFrameTransitionDone(ISellatoFrameHandler.SellatoFrameType frameType) {
        if(frameType != null) {
            // The frame name comes from the enum's toString and is quoted, for example
            // 'Fullscreen'.
            loadUrl("javascript:sellato.frameTransitionComplete('" + frameType.toString() + "');");
        }
    }
    
    /**
     * Returns false only when there is no SellatoView instance; it does not report whether the
     * script ran.
     */
    private boolean loadUrl(String url) {
        boolean success = false;
        
        if(SellatoView.instance != null) {
            SellatoView.instance.loadUrl(url);
            
            success = true;
        }
        
        return success;
    }
    
    
    /**
     * Builds e.g. sellato.prepareView('X', {"a":1}); the properties argument is left out when
     * null. Returns null if cmd or view is null.
     */
    private String createViewCommand(String cmd, SellatoViewMode.SellatoViewType view, JSONObject properties) {
        String output = null;
        if(cmd != null && view != null) {
            output = "sellato.";
            
            String propertiesString = null;
            
            output = output + cmd;
            output = output + "('";
            output = output + view.toString();
            output = output + "'";
            
            if(properties != null) {
                propertiesString = properties.toString();
            }
            
            if(propertiesString != null) {
                output = output + ", " + propertiesString;
            }
            
            
            output = output + ");";
        }
        
        return output;
    }
}
