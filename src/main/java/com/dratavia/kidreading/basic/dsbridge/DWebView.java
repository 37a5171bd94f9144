package com.dratavia.kidreading.basic.dsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.dratavia.kidreading.basic.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The web view the site runs in. The page calls the app through the object registered with
 * addJavascriptObject (window.JsApi) and gets asynchronous answers through invokeCallback(...): the page's
 * callback for an id is the function window.dscb&lt;id&gt;, handed {status, msg, data}.
 */
public class DWebView extends WebView {
    public static final String BRIDGE_NAME = "JsApi";

    /**
     * Answers a request of the page before it goes to the network; null lets it go on.
     */
    public interface RequestInterceptor {
        WebResourceResponse intercept(WebResourceRequest request);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile RequestInterceptor requestInterceptor;

    public DWebView(Context context) {
        this(context, null);
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
    }

    public void addJavascriptObject(Object api) {
        addJavascriptInterface(api, BRIDGE_NAME);
    }

    public void setRequestInterceptor(RequestInterceptor requestInterceptor) {
        this.requestInterceptor = requestInterceptor;
    }

    public RequestInterceptor getRequestInterceptor() {
        return requestInterceptor;
    }

    /**
     * Hands {status, msg, data} to the page's callback for callbackId, on the main thread.
     */
    public void invokeCallback(int callbackId, int status, String msg, JSONObject data) {
        JSONObject result = new JSONObject();
        try {
            result.put("status", status);
            result.put("msg", msg == null ? "" : msg);
            result.put("data", data == null ? JSONObject.NULL : data);
        } catch (JSONException e) {
            Logger.tag("DWebView").error(e, "callback " + callbackId + ": " + e.getMessage());
            return;
        }
        String callback = "window.dscb" + callbackId;
        String script = callback + "&&" + callback + "(" + result + ")";
        if (Looper.myLooper() == Looper.getMainLooper()) {
            evaluateJavascript(script, null);
        } else {
            mainHandler.post(() -> evaluateJavascript(script, null));
        }
    }
}
