/*
 * Turns page calls into app state. pay() parses an order and hands it to one PayHelper per JsApi,
 * which is initialized on the first payment. login() and logout() write or clear the stored access
 * token and the UserSession user, setWebVersion records the page's version, and postBatch passes
 * trace objects to the pingback tracker. Malformed JSON is logged and dropped, and nothing is
 * returned to the page.
 */
package com.dratavia.KidReading.bookbook.jsapi;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.dratavia.KidReading.bookbook.jsapi.model.PlaceOrder;
import com.dratavia.KidReading.bookbook.payment.PayHelper;
import com.dratavia.kidreading.basic.UserSession;
import com.dratavia.kidreading.basic.base.BaseApplication;
import com.dratavia.kidreading.basic.dsbridge.DWebView;
import com.dratavia.kidreading.basic.log.Logger;
import com.dratavia.kidreading.basic.utils.PreferenceHelper;
import com.dratavia.kidreading.pingback.PingbackClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.disposables.CompositeDisposable;

/**
 * The page's way into the app (window.JsApi). The page calls these on a WebView thread; an
 * answer that comes later goes back through DWebView.invokeCallback under the id the page gave.
 */
public class JsApi {
    private static final String TAG = "JsApi";

    private final Activity activity;
    private final DWebView webView;
    private final CompositeDisposable disposables;
    private final PayHelper payHelper = new PayHelper();
    /**
     * Read and set only inside pay's UI-thread runnable, so payHelper.init runs before the first
     * pay and is skipped on every later one.
     */
    private boolean payInitialized;

    public JsApi(Activity activity, DWebView webView, CompositeDisposable disposables) {
        this.activity = activity;
        this.webView = webView;
        this.disposables = disposables;
    }

    public PayHelper getPayHelper() {
        return payHelper;
    }

    /**
     * @param json {"goodsId": 1, "payment": "wechat", "callBackId": 7}; the result goes to window.dscb7
     */
    @JavascriptInterface
    public void pay(String json) {
        // The whole order step, init included, runs on the UI thread, which also keeps every read
        // and write of payInitialized on one thread.
        activity.runOnUiThread(() -> {
            try {
                JSONObject order = new JSONObject(json);
                if (!payInitialized) {
                    payHelper.init(activity, webView, disposables);
                    payInitialized = true;
                }
                payHelper.pay(new PlaceOrder(order.getInt("goodsId"), order.getString("payment"), order.getInt("callBackId")), null);
            } catch (JSONException e) {
                Logger.tag(TAG).error(e, "pay: bad order " + json);
            }
        });
    }

    /**
     * @param json {"access_token": "..", "uid": "..", "vip": 0, "reg_days": 0, "utype": 0}
     */
    @JavascriptInterface
    public void login(String json) {
        try {
            JSONObject user = new JSONObject(json);
            // getString throws when access_token is missing, so such a login is rejected whole and
            // the session stays as it was. The other fields use opt* and fall back to an empty
            // string or 0.
            PreferenceHelper.put(BaseApplication.getContext(), "access_token", user.getString("access_token"));
            UserSession.getInstance().setUser(new UserSession.User(user.optString("uid"), user.optInt("vip"),
                    user.optInt("reg_days"), user.optInt("utype")));
        } catch (JSONException e) {
            Logger.tag(TAG).error(e, "login: bad user " + json);
        }
    }

    @JavascriptInterface
    public void logout() {
        // Logout stores an empty token rather than removing the key.
        PreferenceHelper.put(BaseApplication.getContext(), "access_token", "");
        UserSession.getInstance().setUser(null);
    }

    @JavascriptInterface
    public void setWebVersion(String version) {
        UserSession.getInstance().setWebVersion(version);
    }

    /**
     * @param array JSON array of the page's own trace objects
     */
    @JavascriptInterface
    public void postBatch(String targetUrl, String array) {
        try {
            PingbackClient.PingbackTracker.getInstance().postBatch(targetUrl, new JSONArray(array));
        } catch (JSONException e) {
            Logger.tag(TAG).error(e, "postBatch: bad array " + array);
        }
    }
}
